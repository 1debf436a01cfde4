/*
 * Opens saveurl.db at version 1 through SQLiteAssetHelper, which installs the database from the
 * app's packaged assets on first use.
 */
package com.ElteTra.linksaversaveurl.db;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseOpenHelper extends SQLiteAssetHelper {
    public static final String DATABASE_NAME = "saveurl.db";
    public static final int DATABASE_VERSION = 1;

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

}
