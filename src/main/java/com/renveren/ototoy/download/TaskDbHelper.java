/*
 * Creates and versions the SQLite file that stores download tasks: one table with an integer
 * primary key id plus track and album codes. SQLiteOpenHelper calls onCreate for a new file and
 * onUpgrade when the stored version is below VER.
 */
package com.renveren.ototoy.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TaskDbHelper extends SQLiteOpenHelper {

    public static final String TAG = "e";
    private static final String NAME = "ot_download_tasksmanager.db";
    private static final int VER = 2;

    public TaskDbHelper(Context context) {
        super(context, NAME, null, VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String SQL = "CREATE TABLE IF NOT EXISTS " + "download_tasksmanger" + String.format("(%s INTEGER PRIMARY KEY, %s INTEGER, %s INTEGER)",
                "id",
                "track_code",
                "album_code");
        db.execSQL(SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // Any upgrade drops the table and rebuilds it, so every saved task is lost; the old and
        // new version numbers are not checked.
        db.execSQL("DROP TABLE IF EXISTS " + "download_tasksmanger");
        onCreate(db);
    }
}
