/*
 * Shows an AlertDialog with a single-choice list: the current colour first, then the fixed
 * presets. Tapping a row passes that row's colour to the listener and closes the dialog, while
 * Cancel closes it without calling the listener.
 */
package com.norlavik.skineditorforminecraftpe.skineditornew;

import android.content.Context;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import com.norlavik.skineditorforminecraftpe.R;

/**
 * A small dialog listing the current colour and a few preset colours to choose from.
 */
public class ColorPickerDialog {
    /**
     * Opaque ARGB colours, appended after the current colour in list order.
     */
    private static final int[] PRESETS = {0xFF666666, 0xFF000000, 0xFFFFFFFF, 0xFFF84343,
            0xFFFF9800, 0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0};

    private final Context mContext;
    private final int mInitialColor;
    private final OnColorSelectedListener mListener;

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        mContext = context;
        mInitialColor = initialColor;
        mListener = listener;
    }

    public void show() {
        // One slot more than the presets for the current colour. Ten presets give eleven rows, and
        // row 0 is the initial colour.
        final int[] colors = new int[PRESETS.length + 1];
        colors[0] = mInitialColor;
        System.arraycopy(PRESETS, 0, colors, 1, PRESETS.length);
        CharSequence[] items = new CharSequence[colors.length];
        for (int i = 0; i < colors.length; i++) {
            // The mask drops the alpha byte, so 0xFF4CAF50 is shown as "#4CAF50".
            String hex = String.format("#%06X", 0xFFFFFF & colors[i]);
            // The dot is drawn in the row's own colour by an HTML font tag, followed by the hex
            // text.
            items[i] = Html.fromHtml("<font color='" + hex + "'>⬤</font> " + hex);
        }
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.choose_colour)
                .setSingleChoiceItems(items, 0, (dialog, which) -> {
                    mListener.onColorSelected(colors[which]);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel_options, null)
                .show();
    }
}
