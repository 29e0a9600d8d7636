/*
 * Declares one no-argument callback, onLoadInstanceComplete, with no result.
 */
package com.velrania.photo.editor.tattoomyphoto.interfaces;

public interface OnLoadInstanceDone {
    public void onLoadInstanceComplete();
}
