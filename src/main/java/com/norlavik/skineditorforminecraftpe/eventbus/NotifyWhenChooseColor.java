/*
 * Holds the chosen PaletteColors entry, as given to the constructor.
 */
package com.norlavik.skineditorforminecraftpe.eventbus;

import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColors;

public class NotifyWhenChooseColor {
    public PaletteColors item;

    public NotifyWhenChooseColor(PaletteColors item) {
        this.item = item;
    }
}
