/*
 * Holds one element's integer id, display name and thumbnail path, the path ArrayAdapterElements
 * passes to the image loader.
 */
package com.velrania.photo.editor.tattoomyphoto.items;

public final class OneElement {
    public int elementId;
    public String thumbPath;
    public String name;

    /**
     * Arguments come as name then thumbPath, the reverse of the field order.
     */
    public OneElement(int elementId, String name, String thumbPath) {
        this.elementId = elementId;
        this.name = name;
        this.thumbPath = thumbPath;
    }
}
