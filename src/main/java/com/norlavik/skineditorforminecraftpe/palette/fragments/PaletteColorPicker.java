/*
 * A dialog for picking a palette color, either with the ColorPickerAdvanced view or by typing a
 * six-digit hex code, which reports the chosen color over EventBus. newInstance stores the code
 * and starting color as arguments, and onCreate reads them back. onCreateView links the picker and
 * the text field so that a change in either one updates the other and the preview. The code
 * decides which event the apply button posts, and code 1 also replaces the starting color with one
 * taken from elsewhere.
 */
package com.norlavik.skineditorforminecraftpe.palette.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.activities.SkinEditor;
import com.norlavik.skineditorforminecraftpe.colorpicker.ColorPickerAdvanced;
import com.norlavik.skineditorforminecraftpe.colorpicker.OnColorChangedListener;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyWhenCopyColorToItems;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyWhenCreateColor;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyWhenEditColor;
import com.norlavik.skineditorforminecraftpe.fragments.AdvancedColorPicker;
import com.norlavik.skineditorforminecraftpe.utils.RoundedCornerLayout;
import com.google.android.material.button.MaterialButton;

import org.greenrobot.eventbus.EventBus;

public class PaletteColorPicker extends AppCompatDialogFragment {
    private ColorPickerAdvanced mColorPicker;
    private RoundedCornerLayout mPreviewEdit;
    private EditText mEditText;
    private int mColor;
    private int mCode;
    private TextWatcher textWatcher;


    private View rootView;

    /**
     * Building the dialog through this factory puts both "color" and "code" into the arguments,
     * which onCreate reads without a null check.
     */
    public static PaletteColorPicker newInstance(int code, int color) {
        PaletteColorPicker fragment = new PaletteColorPicker();
        Bundle bundle = new Bundle();
        bundle.putInt("color", color);
        bundle.putInt("code", code);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.RateDialog);
        mColor = getArguments().getInt("color");
        mCode = getArguments().getInt("code");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.palette_color_picker, container, false);


        mColorPicker = rootView.findViewById(R.id.palette_color_picker);
        // For code 1 the starting color is chosen in this order: a hex string saved under
        // "copy_color" in shared preferences, then the color of an open "colorpick" fragment, then
        // the editor's main color.
        if (mCode == 1) {

            if (MyApp.getSharedPreferences().getString("copy_color", null) != null) {
                mColor = Color.parseColor(MyApp.getSharedPreferences().getString("copy_color", null));
                // The copied color is used first, and only after that is the sticky
                // NotifyWhenCopyColorToItems(0, -1) event posted.
                EventBus.getDefault().postSticky(new NotifyWhenCopyColorToItems(0, -1));
            } else if (getActivity().getSupportFragmentManager().findFragmentByTag("colorpick") != null) {
                mColor = (((AdvancedColorPicker) getActivity().getSupportFragmentManager().findFragmentByTag("colorpick")).getColor());
            } else mColor = ((SkinEditor) getContext()).getMainColor();

        }
        mColorPicker.setColor(mColor);


        mEditText = rootView.findViewById(R.id.palette_edit_color);
        mPreviewEdit = rootView.findViewById(R.id.palette_preview_color_edit);


        // The mask drops the alpha byte and pads the result to six uppercase hex digits, so
        // 0xFF00FF80 becomes "00FF80".
        final String colorHex = String.format("%06X", (0xFFFFFF & mColor));
        mEditText.setText(colorHex);
        rootView.findViewById(R.id.palette_edit_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        mColorPicker.setListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {

                final String colorHex = String.format("%06X", (0xFFFFFF & color));
                mPreviewEdit.setBackgroundColor(Color.parseColor("#" + colorHex));
                // The watcher is detached while the picker writes the text. Otherwise setText
                // would fire onTextChanged, which would push the same color back into the picker.
                mEditText.removeTextChangedListener(textWatcher);
                mEditText.setText(colorHex);
                mEditText.addTextChangedListener(textWatcher);

            }
        });
        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Parsing happens only once six or more characters are present, so partial input
                // while typing never reaches Color.parseColor.
                if (s.length() > 5) {
                    int color = Color.parseColor("#" + s.toString());
                    mPreviewEdit.setBackgroundColor(color);

                    mColorPicker.setColor(color);
                    mColorPicker.invalidate();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        // The watcher is attached here, after mColorPicker.setColor has already run, so the
        // initial setText at the top does not pass through it.
        mEditText.addTextChangedListener(textWatcher);


        // Back presses and taps outside do not close the dialog, so only the close and apply
        // buttons dismiss it.
        setCancelable(false);

        MaterialButton apply = rootView.findViewById(R.id.palette_button_apple_pick_color);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEditText.getText() != null) {
                    // Text shorter than six characters shows a toast and returns early, so the
                    // dialog stays open for correction.
                    if (mEditText.getText().length() < 6) {
                        Toast.makeText(getContext(), "Bad Color", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Codes 1 and 2 post NotifyWhenCreateColor, and every other code posts
                        // NotifyWhenEditColor, each with a "#" prefix added to the typed text.
                        if (mCode == 1 || mCode == 2) {
                            EventBus.getDefault().post(new NotifyWhenCreateColor("#" + mEditText.getText()));
                        } else {
                            EventBus.getDefault().post(new NotifyWhenEditColor("#" + mEditText.getText()));
                        }
                    }
                }
                dismiss();

            }
        });

        return rootView;
    }


    /**
     * The lifecycle overrides from here down only call through to the superclass.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

    }



    @Override
    public void onStop() {
        super.onStop();

    }


}
