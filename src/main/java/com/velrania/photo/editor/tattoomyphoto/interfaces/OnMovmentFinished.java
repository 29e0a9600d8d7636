/*
 * Declares one callback, onMovementAt, taking a single int named vector.
 */
package com.velrania.photo.editor.tattoomyphoto.interfaces;

public interface OnMovmentFinished {
    public void onMovementAt(int vector);
}
