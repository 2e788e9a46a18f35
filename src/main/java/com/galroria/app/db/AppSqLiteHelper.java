/*
 * Opening the database creates the single shopcart table on first use. Raising the version makes
 * onUpgrade drop the table and create it empty, so cart rows stored before an upgrade are lost.
 */
package com.galroria.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the shopcart table ShopcartDao reads and writes (price holds the discount price).
 */
public class AppSqLiteHelper extends SQLiteOpenHelper {

    public AppSqLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each row is one cart line: the product, its chosen specs, the quantity in amount, and
        // stockAmount alongside.
        db.execSQL("create table shopcart (id integer primary key autoincrement, productId text, productName text,"
                + " price real, amount integer, previewPicUrl text, specsType text, specsValue text, stockAmount integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists shopcart");
        onCreate(db);
    }
}
