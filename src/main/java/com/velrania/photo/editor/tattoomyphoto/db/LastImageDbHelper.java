/*
 * Opens the SQLite database LastImage.db at schema version 1 and owns its last_images table, where
 * each row pairs a thumbnail path with a full file path and an integer date. A version change in
 * either direction drops the table and builds it again empty, so stored rows do not survive a
 * version bump.
 */
package com.velrania.photo.editor.tattoomyphoto.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class LastImageDbHelper extends SQLiteOpenHelper {
    public LastImageDbHelper(final Context context) {
        super(context, "LastImage.db", null, 1);
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        // _id as INTEGER PRIMARY KEY is SQLite's rowid, so inserts that leave it out get a new id.
        db.execSQL("CREATE TABLE " + "last_images" + " (" + "_id"
                + " INTEGER PRIMARY KEY," + "paththb" + " TEXT"
                + "," + "pathfile" + " TEXT" + ","
                + "date" + " INT" + " )");
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Upgrade policy: discard the data and start over
        db.execSQL("DROP TABLE IF EXISTS " + "last_images");
        // The table is recreated right after the drop, so later queries still find it.
        onCreate(db);
    }

    @Override
    public final void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
