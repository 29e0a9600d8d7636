/*
 * Deletes, on a background thread, the last_images rows whose pathfile matches the first string
 * passed to execute, opening and closing its own helper for that one statement.
 */
package com.velrania.photo.editor.tattoomyphoto.imageutil;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.velrania.photo.editor.tattoomyphoto.db.LastImageDbHelper;

public final class DeleteThumbnail extends AsyncTask<String, Void, Void> {
    private Context context;

    public DeleteThumbnail(Context context) {
        this.context = context;
    }

    @Override
    protected final Void doInBackground(final String... params) {
        return deleteFromDb(params);
    }

    @Override
    protected final void onPostExecute(final Void result) {
    }

    private Void deleteFromDb(String... params) {
        LastImageDbHelper mDbHelper = new LastImageDbHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The path is bound as a parameter, and under LIKE any % or _ in it acts as a wildcard and
        // ASCII letter case is ignored.
        String SQL_DELETE_ENTRIES = "DELETE FROM " + "last_images" + " where "
                + "pathfile" + " LIKE" + " ?";
        try {
            // Only params[0] is read, so execute must be called with at least one argument.
            db.execSQL(SQL_DELETE_ENTRIES, new Object[] { params[0] });
        } catch (SQLException ex) {
        }
        // The database and the helper are closed even when the delete fails, so each task releases
        // its connection.
        db.close();
        mDbHelper.close();
        return null;
    }

}
