/*
 * Builds an alert with two buttons. The positive one passes this app's package name to
 * ShowOnMarket; the negative one has no listener and only closes the dialog.
 */
package com.norlavik.skineditorforminecraftpe.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.utils.ShowOnMarket;

/**
 * Asks for a rating: "rate" opens the app's store page, "later" only closes.
 */
public class RateDialog extends AppCompatDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.rate_title)
                .setPositiveButton(R.string.rate_now, (dialog, which) ->
                        ShowOnMarket.show(requireContext(), requireContext().getPackageName()))
                .setNegativeButton(R.string.rate_later, null)
                .create();
    }
}
