package com.garrivia.chickenfree.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The meal plans in SQLite: one row per plan, with its recipe, date, time and image. Callers
 * open() before use and close() after.
 */
public class mealplanner_SqlOperations {
    private static final String TABLE = "mealplans";
    private final SQLiteOpenHelper dbHelper;
    private SQLiteDatabase database;

    public mealplanner_SqlOperations(Context context) {
        dbHelper = new SQLiteOpenHelper(context, "mealplanner.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT NOT NULL,"
                        + " recipe_name TEXT, code TEXT, event_date TEXT, event_time TEXT, img_url TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public boolean checkPlannerExist(String event) {
        Cursor cursor = database.rawQuery("SELECT 1 FROM " + TABLE + " WHERE event = ?", new String[]{event});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void insert_mealplan(String event, String recipeName, String code, String date, String time, String imgUrl) {
        ContentValues values = new ContentValues();
        values.put("event", event);
        values.put("recipe_name", recipeName);
        values.put("code", code);
        values.put("event_date", date);
        values.put("event_time", time);
        values.put("img_url", imgUrl);
        database.insert(TABLE, null, values);
    }
}
