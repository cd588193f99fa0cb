/*
 * Holds two ints, item and color, both set by the constructor.
 */
package com.norlavik.skineditorforminecraftpe.eventbus;

public class NotifyWhenCopyColorToItems {
    public int item;
    public int color;

    public NotifyWhenCopyColorToItems(int item, int color) {
        this.item = item;
        this.color = color;
    }
}
