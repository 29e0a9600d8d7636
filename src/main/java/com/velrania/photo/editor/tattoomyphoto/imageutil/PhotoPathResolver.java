package com.velrania.photo.editor.tattoomyphoto.imageutil;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the file path of a picked image.
 */
public final class PhotoPathResolver {

    /**
     * @return the path of a file Uri, the DATA column of a content Uri's row, or null
     */
    public static String getPath(Context context, Uri uri) {
        // A null Uri gives null, the same answer as a Uri that nothing resolves.
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Only the DATA column is asked for. A provider that leaves it out, or has no row,
            // gives null.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // getColumnIndex gives -1 when the cursor lacks DATA, so that case is checked
                    // before reading.
                    if (column >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(column);
                    }
                } finally {
                    // Runs on every path, including the early return of the found path.
                    cursor.close();
                }
            }
        }
        // Any other scheme ends here too.
        return null;
    }
}
