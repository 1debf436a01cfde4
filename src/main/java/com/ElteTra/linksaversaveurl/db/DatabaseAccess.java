/*
 * Reads and writes the save_url table through one shared SQLiteDatabase handle opened by
 * DatabaseOpenHelper. The database field is null until open() runs, so callers open before any
 * query or write and close afterwards. Both read methods map cursor columns by position, 0 to 5,
 * into LinkModel as id, title, link, description, fav and date.
 */
package com.ElteTra.linksaversaveurl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ElteTra.linksaversaveurl.model.LinkModel;

import java.util.ArrayList;

public class DatabaseAccess {
    private SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    /**
     * Created on the first getInstance call. Later calls return it and ignore their context.
     */
    private static DatabaseAccess instance;

    public DatabaseAccess(Context context) {
        openHelper = new DatabaseOpenHelper(context);
    }

    public static DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseAccess(context);
        }
        return instance;
    }

    public void open() {
        // Every call fetches the helper's writable database, which is also used for reads.
        this.database = openHelper.getWritableDatabase();
    }

    public void close() {
        // The null check lets close run safely before any open.
        if (database != null) {
            this.database.close();
        }
    }

    /**
     * Returns true when insert yields a row id, since SQLiteDatabase.insert returns -1 on failure.
     * fav is always stored as "0".
     */
    public boolean insertLink(String link_title, String link, String link_description, String date) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("link_title", link_title);
        Log.d("devtag", "database,,,," + link_title);
        contentValues.put("link", link);
        contentValues.put("link_description", link_description);
        contentValues.put("fav", "0");
        contentValues.put("date", date);

        boolean success = database.insert("save_url", null, contentValues) != -1;
        Log.e("data", "insertProduct: " + contentValues);
        return success;
    }

    public void updateLink(String id, String link_title, String link, String link_description) {

        ContentValues args = new ContentValues();
        args.put("link_title", link_title);
        args.put("link", link);
        args.put("link_description", link_description);

        // The id is bound through the placeholder. An id with no matching row changes nothing.
        database.update("save_url", args, "id=?", new String[]{id});

    }

    public boolean deleteItem(String link_id) {
        // True only when at least one row was removed.
        return database.delete("save_url", "id=?", new String[]{link_id}) > 0;

    }

    public ArrayList<LinkModel> getLink() {
        ArrayList<LinkModel> models = new ArrayList<>();
        // Sorted by id descending, so the highest id comes first.
        String query = "SELECT * FROM save_url order by id desc";
        Cursor cursor = database.rawQuery(query, null);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // Reads by column index, which depends on the table's column order.
            String id = cursor.getString(0);
            String link_title = cursor.getString(1);
            String link = cursor.getString(2);
            String link_description = cursor.getString(3);
            String fav = cursor.getString(4);
            String date = cursor.getString(5);

            LinkModel model = new LinkModel(id, link_title, link, link_description, fav, date);
            models.add(model);
            cursor.moveToNext();
        }
        cursor.close();
        return models;
    }

    public ArrayList<LinkModel> getLinkbyId(String link_id) {
        ArrayList<LinkModel> models = new ArrayList<>();
        String query = "SELECT * FROM save_url WHERE id=?";
        // Returns every matching row, or an empty list when none matches.
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(link_id)});

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String id = cursor.getString(0);
            String link_title = cursor.getString(1);
            String link = cursor.getString(2);
            String link_description = cursor.getString(3);
            String fav = cursor.getString(4);
            String date = cursor.getString(5);

            LinkModel model = new LinkModel(id, link_title, link, link_description, fav, date);
            models.add(model);
            cursor.moveToNext();
        }
        cursor.close();
        return models;
    }

}
