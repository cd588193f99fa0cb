package com.norlavik.skineditorforminecraftpe.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

/** The picker with an alpha bar: getColor keeps the chosen alpha. */
public class ColorPickerAdvancedTransparent extends ColorPickerAdvanced {

    public ColorPickerAdvancedTransparent(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShowAlpha = true;
    }
}
