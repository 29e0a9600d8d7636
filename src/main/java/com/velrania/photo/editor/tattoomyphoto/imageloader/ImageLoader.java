/*
 * Keeps one shared loader that decodes asset images through Tools and shows them in image views.
 * Every decoded bitmap stays in a map keyed by asset path until clearCache empties it.
 */
package com.velrania.photo.editor.tattoomyphoto.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.velrania.photo.editor.tattoomyphoto.common.Tools;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows asset images in image views, keeping the decoded bitmaps in a memory cache.
 */
public final class ImageLoader {
    private static ImageLoader instance;
    /**
     * Holds one bitmap per asset path. A second display of the same path reuses the entry and does
     * not decode the asset again.
     */
    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public final void displayImage(String assetPath, ImageView imageView) {
        Bitmap bitmap = cache.get(assetPath);
        if (bitmap == null) {
            bitmap = Tools.loadAssetBitmap(imageView.getContext(), assetPath);
            // A failed load is not stored, so the next call for that path tries to decode it
            // again.
            if (bitmap != null) {
                cache.put(assetPath, bitmap);
            }
        }
        imageView.setImageBitmap(bitmap);
    }

    public final void clearCache() {
        cache.clear();
    }
}
