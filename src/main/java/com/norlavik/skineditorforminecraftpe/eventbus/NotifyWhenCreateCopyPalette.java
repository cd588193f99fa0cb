/*
 * Holds one public int, set by the constructor.
 */
package com.norlavik.skineditorforminecraftpe.eventbus;

public class NotifyWhenCreateCopyPalette {
    public int item;

    public NotifyWhenCreateCopyPalette(int item) {
        this.item = item;
    }
}
