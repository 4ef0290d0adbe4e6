/*
 * Reads saved download tasks from the download_tasksmanger table that TaskDbHelper creates. The
 * constructor opens a writable database once through the application context and keeps it for the
 * object's life. loadTasks scans every row in one query and builds one DownloadTask per row from
 * id, track_code and album_code.
 */
package com.renveren.ototoy.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.models.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class TaskDatabase {
    public static final String TAG = "d";
    private final SQLiteDatabase database;

    public TaskDatabase() {
        database = new TaskDbHelper(OTOTOYApplication.getContext()).getWritableDatabase();
    }

    public final List<DownloadTask> loadTasks() {
        Cursor cursor = database.rawQuery("SELECT * FROM " + "download_tasksmanger", null);
        List<DownloadTask> output = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                DownloadTask task = new DownloadTask();
                task.id = cursor.getInt(cursor.getColumnIndex("id"));
                task.trackCode = cursor.getInt(cursor.getColumnIndex("track_code"));
                task.albumCode = cursor.getInt(cursor.getColumnIndex("album_code"));
                output.add(task);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // With no rows the loop never runs, so the result is an empty list, not null.
        return output;
    }
}
