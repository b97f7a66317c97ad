/*
 * Holds one listed file's date, display name, URI string and size label in final fields that the
 * constructor sets and the getters read back.
 */
package com.garsano.word_pdf_converter;

import java.util.Calendar;

/**
 * One stored or recent file: its date, display name, URI string and size label.
 */
public class FileModel {
    /**
     * The Calendar is kept exactly as it was passed in and is returned as is, so changing it from
     * outside changes this record's date.
     */
    private final Calendar calendar;
    private final String filename;
    private final String filepath;
    private final String fsize;

    public FileModel(Calendar calendar, String filename, String filepath, String fsize) {
        this.calendar = calendar;
        this.filename = filename;
        this.filepath = filepath;
        this.fsize = fsize;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFsize() {
        return fsize;
    }
}
