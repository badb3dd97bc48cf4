/*
 * Opens a SQLite database named "subject" at version 1; on first creation it builds subjectTable
 * with an autoincrement integer id and a text subjectId.
 */
package com.draletia.buildingexam.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

public class DBHelper extends SQLiteOpenHelper {
    public DBHelper(@Nullable Context context) {
        super(context, "subject", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table subjectTable (id integer primary key autoincrement,subjectId text)";
        db.execSQL(sql);
    }

    /**
     * Left empty, so a raised version number keeps the old schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
