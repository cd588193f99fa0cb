/*
 * Builds a plain alert with the guide's title and text; OK has no listener, so it only closes the
 * dialog.
 */
package com.norlavik.skineditorforminecraftpe.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norlavik.skineditorforminecraftpe.R;

/**
 * How to put a saved skin into the game, as text.
 */
public class InfoGuide extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.guide_title)
                .setMessage(R.string.guide_text)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
