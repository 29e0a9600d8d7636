/*
 * Declares one callback that receives a TattooEditorView.StickerItem as currentItem.
 */
package com.velrania.photo.editor.tattoomyphoto.interfaces;

import com.velrania.photo.editor.tattoomyphoto.view.TattooEditorView;

public interface OnElementSelectedListener {
    public void onElementSelected(TattooEditorView.StickerItem currentItem);
}
