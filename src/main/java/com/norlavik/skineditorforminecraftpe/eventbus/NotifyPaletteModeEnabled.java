/*
 * Holds one public int, set by the constructor.
 */
package com.norlavik.skineditorforminecraftpe.eventbus;

public class NotifyPaletteModeEnabled {
    public int item;

    public NotifyPaletteModeEnabled(int item) {
        this.item = item;
    }
}
