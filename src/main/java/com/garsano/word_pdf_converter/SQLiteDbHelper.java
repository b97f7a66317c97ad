/*
 * Stores three lists in SQLite: recently opened files in tblfilesce, a file list in tblfiles, and
 * a last-viewed page per key in tblfilespa. Each method opens the database through the helper, and
 * most close it before returning. Dates are written as text in the US-locale pattern MMM dd, yyyy
 * and parsed back on reads, so only the day survives. No table has a unique constraint, so callers
 * such as the viewer screen check for an existing row before adding.
 */
package com.garsano.word_pdf_converter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class SQLiteDbHelper extends SQLiteOpenHelper {
    /**
     * Used for both writes and reads; what it formats must parse back with the same pattern, or
     * getRecents and getFAAll throw ParseException.
     */
    private final SimpleDateFormat sdf;
    private final Context context;

    public SQLiteDbHelper(Context context) {
        // Raising the schema version runs onUpgrade, which drops and recreates tables and
        // discards their rows.
        super(context, Data.DBNAME, null, Data.DBVERSION);
        this.sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table gets an autoincrement eid, which the list queries sort descending to put the
        // latest insert first.
        String qry = "CREATE TABLE tblfilesce(eid INTEGER PRIMARY KEY AUTOINCREMENT,filename TEXT,filepath TEXT,filesize TEXT,modifydate TEXT)";
        db.execSQL(qry);

        String qry2 = "CREATE TABLE tblfiles(eid INTEGER PRIMARY KEY AUTOINCREMENT,filename TEXT,filepath TEXT,filesize TEXT,modifydate TEXT)";
        db.execSQL(qry2);

        String qry3 = "CREATE TABLE tblfilespa(eid INTEGER PRIMARY KEY AUTOINCREMENT,filename TEXT,lpv INTEGER DEFAULT 0)";
        db.execSQL(qry3);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets each drop be skipped when that table is absent, including tblfilesfa,
        // which onCreate does not create.
        db.execSQL("DROP TABLE IF EXISTS tblfilesfa");
        db.execSQL("DROP TABLE IF EXISTS tblfiles");
        db.execSQL("DROP TABLE IF EXISTS tblfilesce");
        db.execSQL("DROP TABLE IF EXISTS tblfilespa");
        onCreate(db);
    }

    public void addRecent(FileModel fm) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("filename", fm.getFilename());
            cv.put("filepath", fm.getFilepath());
            cv.put("filesize", fm.getFsize());
            cv.put("modifydate", sdf.format(fm.getCalendar().getTime()));
            // insert returns the new row id, or -1 when the insert fails; both outcomes are only
            // logged.
            long inserted = db.insert("tblfilesce", null, cv);
            if (inserted != -1) {
                Log.e("inserted=", inserted + "");
            } else {
                Log.e("inserted=", inserted + "fail");
            }
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("errror=", e.getMessage() + "");
        }
    }

    public void addFile(FileModel fm) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("filename", fm.getFilename());
        cv.put("filepath", fm.getFilepath());
        cv.put("filesize", fm.getFsize());
        cv.put("modifydate", sdf.format(fm.getCalendar().getTime()));
        // Unlike addRecent, failures here are not caught and reach the caller.
        db.insert("tblfiles", null, cv);
        db.close();
    }

    /**
     * fname is whatever key the caller uses; the viewer passes the document URI string, and lpv
     * holds a zero-based page.
     */
    public void addPage(String fname, int pageNumber) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("filename", fname);
            cv.put("lpv", pageNumber);
            db.insert("tblfilespa", null, cv);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("errror=", e.getMessage() + "");
        }
    }

    public int deleteFile(String name) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Returns the number of rows removed, every row with exactly this name, or -1 when the
            // database call throws.
            return db.delete("tblfiles", "filename=?", new String[]{name});
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void deleteFileAll() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // A null where-clause deletes every row in tblfiles.
            db.delete("tblfiles", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int deleteRecent(String name) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Same contract as deleteFile, applied to the recents table.
            return db.delete("tblfilesce", "filename=?", new String[]{name});
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns recents newest first by eid, or an empty list for an empty table; a stored date that
     * does not match the pattern throws ParseException out of the loop.
     */
    public List<FileModel> getRecents() throws ParseException {
        List<FileModel> fileModels = new ArrayList<>();
        String[] columns_to_return = new String[]{"eid", "filename", "filepath", "filesize", "modifydate"};
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("tblfilesce", columns_to_return, null, null, null, null, "eid DESC", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String filename = cursor.getString(cursor.getColumnIndex("filename"));
                    String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
                    String filesize = cursor.getString(cursor.getColumnIndex("filesize"));
                    String modifydate = cursor.getString(cursor.getColumnIndex("modifydate"));

                    Date date = sdf.parse(modifydate);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);

                    fileModels.add(new FileModel(c, filename, filepath, filesize));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        db.close(); // Closing database connection
        return fileModels;
    }

    public List<FileModel> getFAAll() throws ParseException {
        List<FileModel> fileModels = new ArrayList<>();
        String[] columns_to_return = new String[]{"eid", "filename", "filepath", "filesize", "modifydate"};
        SQLiteDatabase db = this.getReadableDatabase();
        // LIKE with %docx% keeps names containing docx anywhere; SQLite's default LIKE ignores
        // ASCII case, so a.DOCX matches and notes.pdf does not.
        Cursor cursor = db.query("tblfiles", columns_to_return, "filename LIKE '%docx%'", null, null, null, "eid DESC", null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String filename = cursor.getString(cursor.getColumnIndex("filename"));
                    String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
                    String filesize = cursor.getString(cursor.getColumnIndex("filesize"));
                    String modifydate = cursor.getString(cursor.getColumnIndex("modifydate"));

                    Date date = sdf.parse(modifydate);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);

                    fileModels.add(new FileModel(c, filename, filepath, filesize));

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        db.close(); // Closing database connection
        return fileModels;
    }

    /**
     * True when at least one tblfilespa row has this key; more than one can exist because addPage
     * does not check first.
     */
    public boolean isExistPage(String fname) {
        boolean bexist = false;
        String[] columns_to_return = new String[]{"filename"};
        SQLiteDatabase db = this.getReadableDatabase();
        String whereclause = "filename=?";
        Cursor cursor = db.query("tblfilespa", columns_to_return, whereclause, new String[]{fname}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bexist = true;
            }
            cursor.close();
        } else {
            Log.e("row=", "bexist");
        }
        db.close(); // Closing database connection
        return bexist;
    }

    /**
     * Returns lpv of the first matching row, or 0 when none exists, which looks the same as a
     * saved first page.
     */
    public int getPage(String fname) {
        int lpg = 0;
        String[] columns_to_return = new String[]{"lpv"};
        SQLiteDatabase db = this.getReadableDatabase();
        String whereclause = "filename=?";
        Cursor cursor = db.query("tblfilespa", columns_to_return, whereclause, new String[]{fname}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lpg = cursor.getInt(cursor.getColumnIndex("lpv"));
            }
            cursor.close();
        }
        db.close(); // Closing database connection
        return lpg;
    }

    /**
     * Exact-name check on tblfiles, for callers to run before addFile.
     */
    public boolean isExistList(String fname) {
        boolean bexist = false;
        String[] columns_to_return = new String[]{"filename"};
        SQLiteDatabase db = this.getReadableDatabase();
        String whereclause = "filename=?";
        Cursor cursor = db.query("tblfiles", columns_to_return, whereclause, new String[]{fname}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bexist = true;
            }
            cursor.close();
        } else {
            Log.e("row=", "bexist");
        }
        db.close(); // Closing database connection
        return bexist;
    }

    /**
     * Exact-name check on tblfilesce, which the viewer runs before addRecent.
     */
    public boolean isExistRecent(String fname) {
        boolean bexist = false;
        String[] columns_to_return = new String[]{"filename"};
        SQLiteDatabase db = this.getReadableDatabase();
        String whereclause = "filename=?";
        Cursor cursor = db.query("tblfilesce", columns_to_return, whereclause, new String[]{fname}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bexist = true;
            }
            cursor.close();
        } else {
            Log.e("row=", "bexist");
        }
        db.close(); // Closing database connection
        return bexist;
    }

    /**
     * Renames every tblfiles row whose name equals fname, setting both name and path; size and
     * date stay unchanged.
     */
    public void updateAll(String fname, String newFileName, String newFilePath) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("filename", newFileName);
        cv.put("filepath", newFilePath);
        db.update("tblfiles", cv, "filename=?", new String[]{fname});
        db.close();
    }

    /**
     * Sets lpv on every row with this key; with no matching row nothing changes, so callers insert
     * with addPage first.
     */
    public void updatePage(String fname, int lpge) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("lpv", lpge);
        db.update("tblfilespa", cv, "filename=?", new String[]{fname});
        db.close();
    }

    /**
     * Same rename as updateAll, applied to the recents table.
     */
    public void updateRecent(String fname, String newFileName, String newFilePath) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("filename", newFileName);
        cv.put("filepath", newFilePath);
        db.update("tblfilesce", cv, "filename=?", new String[]{fname});
        db.close();
    }
}
