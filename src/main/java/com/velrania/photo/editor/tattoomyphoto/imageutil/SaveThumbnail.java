package com.velrania.photo.editor.tattoomyphoto.imageutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.velrania.photo.editor.tattoomyphoto.db.LastImageDbHelper;

import java.util.Calendar;

/**
 * Records a thumbnail for a file: params[0] is the thumbnail path and params[1] the file path. It
 * updates matching rows, or inserts one if none match.
 */
public final class SaveThumbnail extends AsyncTask<String, Void, Void> {
    private Context context;

    public SaveThumbnail(Context context) {
        this.context = context;
    }

    @Override
    protected final Void doInBackground(final String... params) {
        // Create database helper
        LastImageDbHelper mDbHelper = new LastImageDbHelper(context);
        // Gets the data repository in write mode
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("paththb", params[0]);
        // The timestamp is milliseconds since the epoch, stored in the INT date column.
        values.put("date", Calendar.getInstance().getTimeInMillis());
        String[] selectionArgs = {
            params[1]
        };
        // Every row whose pathfile matches params[1] under LIKE gets the new thumbnail and date.
        // Any % or _ in the path act as wildcards.
        int rows = db.update("last_images", values, "pathfile" + " LIKE ?", selectionArgs);
        // Nothing matched, so a full row is inserted, including pathfile.
        if (rows <= 0) {
            // Create a new map of values, where column names are the keys
            ContentValues newValues = new ContentValues();
            newValues.put("paththb", params[0]);
            newValues.put("pathfile", params[1]);
            newValues.put("date", Calendar.getInstance().getTimeInMillis());
            // Insert the new row
            db.insert("last_images", null, newValues);
        }
        db.close();
        mDbHelper.close();
        return null;
    }

    @Override
    protected final void onPostExecute(final Void result) {
    }

}
