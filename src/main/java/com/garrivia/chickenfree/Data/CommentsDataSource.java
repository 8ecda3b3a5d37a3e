package com.garrivia.chickenfree.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The shopping list in SQLite. Each entry is one ingredient of one recipe, keyed by the
 * ingredient text and the recipe name, with the recipe's short code. Callers open() before use
 * and close() after.
 */
public class CommentsDataSource {
    private static final String TABLE = "shopping_list";
    private final SQLiteOpenHelper dbHelper;
    private SQLiteDatabase database;

    public CommentsDataSource(Context context) {
        dbHelper = new SQLiteOpenHelper(context, "shoppinglist.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ingredient TEXT NOT NULL,"
                        + " recipe_name TEXT NOT NULL, code TEXT, UNIQUE(ingredient, recipe_name))");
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

    /**
     * Adds the ingredient of the recipe; an entry that is already there is kept as it is.
     */
    public void createComment(String ingredient, String recipeName, String shortCode) {
        ContentValues values = new ContentValues();
        values.put("ingredient", ingredient);
        values.put("recipe_name", recipeName);
        values.put("code", shortCode);
        database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteComment(String recipeName, String ingredient) {
        database.delete(TABLE, "recipe_name = ? AND ingredient = ?", new String[]{recipeName, ingredient});
    }

    public void deleteAllComments(String recipeName) {
        database.delete(TABLE, "recipe_name = ?", new String[]{recipeName});
    }

    public boolean checkDuplicate(String ingredient, String recipeName) {
        return count("ingredient = ? AND recipe_name = ?", ingredient, recipeName) > 0;
    }

    public boolean checkRecipeInShoppingList(String recipeName) {
        return count("recipe_name = ?", recipeName) > 0;
    }

    private long count(String where, String... args) {
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE " + where, args);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Every entry as {ingredient, recipe name, short code}, grouped by recipe in the order added.
     */
    public ArrayList<String[]> getAllComments() {
        ArrayList<String[]> entries = new ArrayList<>();
        Cursor cursor = database.query(TABLE, new String[]{"ingredient", "recipe_name", "code"},
                null, null, null, null, "recipe_name, _id");
        try {
            while (cursor.moveToNext()) {
                entries.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        } finally {
            cursor.close();
        }
        return entries;
    }
}
