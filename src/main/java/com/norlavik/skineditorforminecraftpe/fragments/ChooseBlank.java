/*
 * A dialog that starts the skin editor from a blank template. newInstance stores a boolean in the
 * arguments, and onCreate reads it back. True selects the Steve images and text, false the Alex
 * ones. The switch swaps the preview between the plain template and a transparent one. The accept
 * button decodes the matching raw skin, Base64-encodes it, passes it to SkinEditor and dismisses.
 */
package com.norlavik.skineditorforminecraftpe.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.activities.SkinEditor;
import com.norlavik.skineditorforminecraftpe.utils.Base64Util;

import java.io.IOException;
import java.io.InputStream;

public class ChooseBlank extends AppCompatDialogFragment {

    private boolean mType;
    private SwitchCompat mSwitch;
    private AppCompatImageView mSteveSelect;

    public ChooseBlank() {
    }

    /**
     * Use this factory rather than the bare constructor, since onCreate reads the "type" argument
     * it puts in the bundle.
     */
    public static ChooseBlank newInstance(boolean type) {
        ChooseBlank f = new ChooseBlank();
        Bundle args = new Bundle();
        args.putBoolean("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RateDialog);
        // The framework restores the arguments bundle on recreation, so mType survives rotation
        // without saved state.
        mType = getArguments().getBoolean("type");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.choose_blank, container, false);
        // Back presses and outside touches cannot close this dialog; only the close and accept
        // buttons do.
        setCancelable(false);
        mSwitch = v.findViewById(R.id.choose_blank_select);
        mSteveSelect = v.findViewById(R.id.choose_type_blank);
        if (mType) {
            mSteveSelect.setImageResource(R.drawable.steve_blank);
            ((TextView) v.findViewById(R.id.choose_blank_desc)).setText(getString(R.string.steve_6_px_arm));
        } else {
            mSteveSelect.setImageResource(R.drawable.alex_blank);
            ((TextView) v.findViewById(R.id.choose_blank_desc)).setText(getString(R.string.alex_4_px_arm));
        }

        v.findViewById(R.id.choose_blank_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The preview tracks the switch; the accept handler reads isChecked again, so preview and
        // result stay in step.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mType) {
                    if (b) {
                        mSteveSelect.setImageResource(R.drawable.trans_steve);
                    } else {
                        mSteveSelect.setImageResource(R.drawable.steve_blank);
                    }
                } else {
                    if (b) {
                        mSteveSelect.setImageResource(R.drawable.trans_alex);
                    } else {
                        mSteveSelect.setImageResource(R.drawable.alex_blank);
                    }
                }
            }
        });
        v.findViewById(R.id.button_blank_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assigned in each of the four branches, so it is always set when it is closed
                // below.
                InputStream skin;
                if (mType) {
                    if (mSwitch.isChecked()) {
                        Intent intent = new Intent(getActivity(), SkinEditor.class);
                        // A checked switch uses the same nullchar resource for both models; only
                        // the unchecked path uses the model's own skin.
                        Bitmap bm = BitmapFactory.decodeStream(skin = getResources().openRawResource(R.raw.nullchar));
                        // type_of_skins is the inverse of mType: the Steve path sends false and
                        // the Alex path sends true.
                        intent.putExtra("type_of_skins", false);
                        // The skin travels as a Base64 string extra, so the editor rebuilds the
                        // bitmap from text instead of a resource id.
                        intent.putExtra("base64_skin", Base64Util.encodeBase64(bm));
                        intent.putExtra("show_ads_on_start", true);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), SkinEditor.class);
                        Bitmap bm = BitmapFactory.decodeStream(skin = getResources().openRawResource(R.raw.steve_skin));
                        intent.putExtra("type_of_skins", false);
                        intent.putExtra("base64_skin", Base64Util.encodeBase64(bm));
                        intent.putExtra("show_ads_on_start", true);
                        startActivity(intent);
                    }
                } else {
                    if (mSwitch.isChecked()) {
                        Intent intent = new Intent(getActivity(), SkinEditor.class);
                        Bitmap bm = BitmapFactory.decodeStream(skin = getResources().openRawResource(R.raw.nullchar));
                        intent.putExtra("type_of_skins", true);
                        intent.putExtra("base64_skin", Base64Util.encodeBase64(bm));
                        intent.putExtra("show_ads_on_start", true);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), SkinEditor.class);
                        Bitmap bm = BitmapFactory.decodeStream(skin = getResources().openRawResource(R.raw.alex_skin));
                        intent.putExtra("type_of_skins", true);
                        intent.putExtra("base64_skin", Base64Util.encodeBase64(bm));
                        intent.putExtra("show_ads_on_start", true);
                        startActivity(intent);
                    }
                }
                try {
                    // Closed only after the decode above has read it; an IOException is printed
                    // and dismiss still runs.
                    skin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });
        return v;
    }
}
