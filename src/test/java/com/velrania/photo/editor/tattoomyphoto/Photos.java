package com.velrania.photo.editor.tattoomyphoto;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Makes the real photo files that the tests feed to the app. */
public final class Photos {

    /** Writes a 400x300 JPEG of one colour and returns its path. */
    public static String write(File file, int color) throws IOException {
        // Landscape 400x300, so a turned photo shows as swapped sides.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Creates missing folders such as DCIM so the stream can open.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps a flat colour close after JPEG loss. Tests still compare colours
            // within a margin.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }
}
