/*
 * Shows the body parts as a single-choice list with the current state_pick checked. A tap passes
 * the chosen index to SkinEditor.setStatePick and closes at once, so there is no confirm step. The
 * host must be SkinEditor, because the activity is cast to it.
 */
package com.norlavik.skineditorforminecraftpe.fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.activities.SkinEditor;

/**
 * The body-part chooser of the editor; the choices follow SkinEditor.setStatePick (0..11).
 */
public class ModelsSkins extends AppCompatDialogFragment {

    /**
     * The index has to lie within the body_parts array; -1 would leave nothing checked.
     */
    public static ModelsSkins newInstance(int statePick) {
        ModelsSkins fragment = new ModelsSkins();
        Bundle args = new Bundle();
        args.putInt("state_pick", statePick);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.bodyparts)
                .setSingleChoiceItems(R.array.body_parts, requireArguments().getInt("state_pick"),
                        (dialog, which) -> {
                            ((SkinEditor) requireActivity()).setStatePick(which);
                            // Closes on the first tap; the choice has already been passed on.
                            dismiss();
                        })
                .create();
    }
}
