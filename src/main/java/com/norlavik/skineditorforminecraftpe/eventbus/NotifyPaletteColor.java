/*
 * Holds one public int, set by the constructor.
 */
package com.norlavik.skineditorforminecraftpe.eventbus;

public class NotifyPaletteColor {
    public int message;

    public NotifyPaletteColor(int message) {
        this.message = message;
    }
}
