/*
 * Shows switches with the stored preview options and sends each change straight to SkinEditor;
 * this dialog writes no preferences itself. The colour button opens ColorPickerDialog with the
 * stored background colour, or #F84343 when none is stored, and passes the pick to the editor. The
 * host must be SkinEditor, because the activity is cast to it.
 */
package com.norlavik.skineditorforminecraftpe.fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.SwitchCompat;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.activities.SkinEditor;
import com.norlavik.skineditorforminecraftpe.skineditornew.ColorPickerDialog;

/**
 * Options of the editor's 3D preview: body, overlay, running and background colour.
 */
public class OptionsSettings extends AppCompatDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SkinEditor editor = (SkinEditor) requireActivity();
        SharedPreferences prefs = MyApp.getSharedPreferences();
        View v = requireActivity().getLayoutInflater().inflate(R.layout.options_settings, null);
        SwitchCompat body = v.findViewById(R.id.options_body);
        SwitchCompat overlay = v.findViewById(R.id.options_overlay);
        SwitchCompat run = v.findViewById(R.id.options_run);
        SwitchCompat background = v.findViewById(R.id.options_background);
        // When nothing is stored, body and overlay start on and running and background start off.
        body.setChecked(prefs.getBoolean("show_body", true));
        overlay.setChecked(prefs.getBoolean("show_overlay", true));
        run.setChecked(prefs.getBoolean("show_run", false));
        background.setChecked(prefs.getBoolean("show_color", false));
        // The listeners are set after setChecked, so filling in the stored state does not call
        // back into the editor.
        body.setOnCheckedChangeListener((b, checked) -> editor.showBody(checked));
        overlay.setOnCheckedChangeListener((b, checked) -> editor.showOverlay(checked));
        run.setOnCheckedChangeListener((b, checked) -> editor.showRun(checked));
        background.setOnCheckedChangeListener((b, checked) -> editor.showBackgroundColor(checked));
        v.findViewById(R.id.options_background_color).setOnClickListener(view ->
                new ColorPickerDialog(requireContext(),
                        Color.parseColor(prefs.getString("show_color_current", "#F84343")),
                        editor::setCurrentColorBackgroundOptions).show());
        // OK only closes, since every change has already been applied.
        return new AlertDialog.Builder(requireContext())
                .setView(v)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
