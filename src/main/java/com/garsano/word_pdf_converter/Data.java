/*
 * Holds the names used for the app's SQLite database: its name and version, three table names,
 * their column names, and the CREATE TABLE statements built from them. The statements are built by
 * string concatenation, so renaming a column constant changes the schema text too.
 */
package com.garsano.word_pdf_converter;

class Data {
    public static final int DBVERSION = 1;
    public static final String DBNAME = "filesdb";

    public static final String TASK_TABLE_F = "tblfilesfa";


    public static final String _ID = "eid";
    public static final String FILE_NAME = "filename";
    public static final String FILE_PATH = "filepath";
    public static final String FILE_SIZE = "filesize";
    public static final String MODIFY_DATE = "modifydate";
    public static final String LAST_PAGE_VIEW = "lpv";

    //table for All
    public static final String TASK_TABLE_FA = "tblfiles";

    //table for Recent
    public static final String TASK_TABLE_C = "tblfilesce";

    //table for page view
    public static final String TASK_TABLE_PA = "tblfilespa";

    /**
     * The all-files table and the recent table below have identical columns: an autoincrement id,
     * then name, path, size and modify date, all stored as TEXT.
     */
    public static final String CREATE_TABLE_FILES= "CREATE TABLE " + TASK_TABLE_FA + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            FILE_NAME + " TEXT," + FILE_PATH + " TEXT," + FILE_SIZE + " TEXT," + MODIFY_DATE + " TEXT)";

    public static final String CREATE_TABLE_FILES_RECENT= "CREATE TABLE " + TASK_TABLE_C + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            FILE_NAME + " TEXT," + FILE_PATH + " TEXT," + FILE_SIZE + " TEXT," + MODIFY_DATE + " TEXT)";

    /**
     * Each row pairs a file name with an integer page number, which is 0 when none is given.
     */
    public static final String CREATE_TABLE_PAGE= "CREATE TABLE " + TASK_TABLE_PA + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            FILE_NAME + " TEXT," + LAST_PAGE_VIEW + " INTEGER DEFAULT 0)";



}
