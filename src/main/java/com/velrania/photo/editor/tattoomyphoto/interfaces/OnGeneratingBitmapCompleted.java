/*
 * Receives a string result; ProcessBitmap calls it with the saved file path.
 */
package com.velrania.photo.editor.tattoomyphoto.interfaces;

public interface OnGeneratingBitmapCompleted {
    public void onBitmapPrepareFinished(String result);
}
