package com.velrania.photo.editor.tattoomyphoto.items;

public final class OneElement {
    public int elementId;
    public String thumbResId;
    public String name;

    public OneElement(int elementId, String name, String thumbResId) {
        this.elementId = elementId;
        this.name = name;
        this.thumbResId = thumbResId;
    }
}
