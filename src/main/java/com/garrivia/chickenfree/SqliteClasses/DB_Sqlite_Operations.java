package com.garrivia.chickenfree.SqliteClasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;

import java.util.ArrayList;

/**
 * The app's own SQLite data: favourites with their synced state, collections and the recipes in
 * them, the collection memberships the server has accepted, and followed categories.
 * Some callers open and close around a call and some call without opening, so every method gets
 * the database from the helper itself; openReadable/openWritable only open it early and close
 * releases it until the next call.
 */
public class DB_Sqlite_Operations {
    private final SQLiteOpenHelper dbHelper;

    public DB_Sqlite_Operations(Context context) {
        dbHelper = new SQLiteOpenHelper(context, "recipes.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE favourites (code TEXT PRIMARY KEY, name TEXT, img_url TEXT,"
                        + " servings TEXT, ingredients TEXT, status INTEGER, synced INTEGER)");
                db.execSQL("CREATE TABLE collections (name TEXT PRIMARY KEY, img_url TEXT, added_time TEXT)");
                db.execSQL("CREATE TABLE collection_recipes (collection TEXT, code TEXT, img_url TEXT,"
                        + " recipe_name TEXT, added_time TEXT, UNIQUE(collection, code))");
                db.execSQL("CREATE TABLE synced_collections (collection TEXT, code TEXT, UNIQUE(collection, code))");
                db.execSQL("CREATE TABLE following (dbname TEXT PRIMARY KEY, name TEXT, follow INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void openReadable() {
        dbHelper.getReadableDatabase();
    }

    public void openWritable() {
        dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    private SQLiteDatabase db() {
        return dbHelper.getWritableDatabase();
    }

    private ArrayList<String> strings(String sql, String... args) {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = db().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Stores the recipe under its short code with status 1 (favourite) or 0 (unfavourited) and
     * whether the server has that state (synced 1) or not yet (0).
     */
    public void insertFavourite(Recipe recipe, int status, int synced) {
        ContentValues values = new ContentValues();
        values.put("code", recipe.getShortCode());
        values.put("name", recipe.getRecipeName());
        values.put("img_url", recipe.getImgUrl());
        values.put("servings", recipe.getServings());
        values.put("ingredients", recipe.getIngredients());
        values.put("status", status);
        values.put("synced", synced);
        db().insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isFavourited(Recipe recipe) {
        return !strings("SELECT code FROM favourites WHERE code = ? AND status = 1", recipe.getShortCode()).isEmpty();
    }

    public boolean isSynced(Recipe recipe) {
        return !strings("SELECT code FROM favourites WHERE code = ? AND synced = 1", recipe.getShortCode()).isEmpty();
    }

    /**
     * Stores the scaled ingredients (JSON array text) and servings of a stored recipe.
     */
    public void updateIngredientsServings(String ingredients, String servings, String code) {
        ContentValues values = new ContentValues();
        values.put("ingredients", ingredients);
        values.put("servings", servings);
        db().update("favourites", values, "code = ?", new String[]{code});
    }

    public ArrayList<String> getAllCollectionNames() {
        return strings("SELECT name FROM collections ORDER BY name");
    }

    /**
     * Creates the collection and puts the recipe in it.
     */
    public void insertCollection(Collection col, String imgUrl, String code, String recipeName, String addedTime) {
        ContentValues values = new ContentValues();
        values.put("name", col.getName());
        values.put("img_url", imgUrl);
        values.put("added_time", addedTime);
        db().insertWithOnConflict("collections", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        insertRecipeToCollection(col.getName(), code, imgUrl, recipeName, addedTime);
    }

    /**
     * Puts the recipe in the collection; the collection then shows this recipe's image and time.
     */
    public void insertRecipeToCollection(String collection, String code, String imgUrl, String recipeName, String addedTime) {
        ContentValues values = new ContentValues();
        values.put("collection", collection);
        values.put("code", code);
        values.put("img_url", imgUrl);
        values.put("recipe_name", recipeName);
        values.put("added_time", addedTime);
        db().insertWithOnConflict("collection_recipes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        ContentValues latest = new ContentValues();
        latest.put("img_url", imgUrl);
        latest.put("added_time", addedTime);
        db().update("collections", latest, "name = ?", new String[]{collection});
    }

    public void deleteRecipeFromCollection(String collection, String code) {
        db().delete("collection_recipes", "collection = ? AND code = ?", new String[]{collection, code});
        db().delete("synced_collections", "collection = ? AND code = ?", new String[]{collection, code});
    }

    public void deleteRecipeFromAllCollections(String code) {
        db().delete("collection_recipes", "code = ?", new String[]{code});
        db().delete("synced_collections", "code = ?", new String[]{code});
    }

    /**
     * Names of the collections that hold the recipe.
     */
    public ArrayList<String> getCollectionsofRecipe(String code) {
        return strings("SELECT collection FROM collection_recipes WHERE code = ?", code);
    }

    /**
     * Every collection with its image, time of last addition and recipe count. The ones holding
     * code come first; then the most recently added to first when latestFirst is set, else by name.
     */
    public ArrayList<Collection> readAllCollections(boolean latestFirst, String code) {
        ArrayList<Collection> collections = new ArrayList<>();
        Cursor cursor = db().rawQuery("SELECT c.name, c.img_url, c.added_time,"
                + " (SELECT COUNT(*) FROM collection_recipes r WHERE r.collection = c.name),"
                + " EXISTS (SELECT 1 FROM collection_recipes r WHERE r.collection = c.name AND r.code = ?) AS holds"
                + " FROM collections c ORDER BY holds DESC, "
                + (latestFirst ? "CAST(c.added_time AS INTEGER) DESC" : "c.name"), new String[]{code == null ? "" : code});
        try {
            while (cursor.moveToNext()) {
                Collection collection = new Collection();
                collection.setName(cursor.getString(0));
                collection.setImgUrl(cursor.getString(1));
                collection.setAdded_time(cursor.getString(2));
                collection.setRecipeCount(cursor.getInt(3));
                collections.add(collection);
            }
        } finally {
            cursor.close();
        }
        return collections;
    }

    /**
     * Records that the server has accepted the recipe in the collection.
     */
    public void insertSyncedCollections(String collection, String code) {
        ContentValues values = new ContentValues();
        values.put("collection", collection);
        values.put("code", code);
        db().insertWithOnConflict("synced_collections", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public boolean isFollowing(String dbname) {
        return !strings("SELECT dbname FROM following WHERE dbname = ? AND follow = 1", dbname).isEmpty();
    }

    public void insertFollowing(String dbname, String name, boolean follow) {
        ContentValues values = new ContentValues();
        values.put("dbname", dbname);
        values.put("name", name);
        values.put("follow", follow ? 1 : 0);
        db().insertWithOnConflict("following", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
