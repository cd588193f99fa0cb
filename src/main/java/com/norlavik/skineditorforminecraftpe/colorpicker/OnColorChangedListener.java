/*
 * Receives the ARGB colour after each touch on the picker.
 */
package com.norlavik.skineditorforminecraftpe.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
