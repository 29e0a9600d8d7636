/*
 * Declares one no-argument callback, onDispatch, returning a boolean.
 */
package com.velrania.photo.editor.tattoomyphoto.interfaces;

public interface DispatchTouchEventListener {
    public boolean onDispatch();
}
