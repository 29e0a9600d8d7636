package com.velrania.photo.editor.tattoomyphoto;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * Mends the host: Robolectric lists the files below an asset folder of the resource apk as
 * "folder/file", where Android lists only the folder's own entries ("folder").
 */
@Implements(AssetManager.class)
public class ShadowAssetFolders extends ShadowArscAssetManager14 {

    /**
     * Takes the place of the native listing for AssetManager wherever this shadow is in use.
     */
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        // An ordered set drops the repeats that the files of one folder give and keeps the
        // first-seen order.
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
            // Keeps only the first path segment, so "folder/file" becomes "folder".
            names.add(name.split("/")[0]);
        }
        return names.toArray(new String[0]);
    }
}
