/*
 * Shows a dialog for choosing the sort order of a skin collection among three radio buttons. The
 * buttons map to SortBy modes 0 (up), 1 (most) and 2 (down). Opening the dialog checks and
 * highlights the button for the current mode. Picking another button only restyles the buttons.
 * The apply button commits the checked choice: if it differs from the current mode, the image
 * cache is cleared, the mode is stored in SortBy and a NotifyChangedSort event carries the new
 * mode number, after which the dialog closes.
 */
package com.norlavik.skineditorforminecraftpe.fragments;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyChangedSort;
import com.norlavik.skineditorforminecraftpe.managers.SortBy;
import com.norlavik.skineditorforminecraftpe.utils.PicassoSkins;

import org.greenrobot.eventbus.EventBus;

public class SortCollectionHDSkins extends AppCompatDialogFragment {

    private AppCompatRadioButton mUpRadio, mDownRadio, mMostRadio;
    private RadioGroup mRadioGroup;

    /**
     * The checked button gets the primary tint and bold text, and the other two get grey and
     * regular text; an id matching none of them leaves all styles unchanged.
     */
    private void setCheckedStyle(int id) {

        ColorStateList bluePrimaryTint = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        ColorStateList greyDarkTint = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.grey_dark));

        /* Up */
        if (id == mUpRadio.getId()) {
            mUpRadio.setTextColor(bluePrimaryTint);
            mUpRadio.setCompoundDrawableTintList(bluePrimaryTint);
            mUpRadio.setTypeface(Typeface.DEFAULT_BOLD);

            mMostRadio.setTextColor(greyDarkTint);
            mMostRadio.setCompoundDrawableTintList(greyDarkTint);
            mMostRadio.setTypeface(Typeface.DEFAULT);

            mDownRadio.setTextColor(greyDarkTint);
            mDownRadio.setCompoundDrawableTintList(greyDarkTint);
            mDownRadio.setTypeface(Typeface.DEFAULT);
            /* Most */
        } else if (id == mMostRadio.getId()) {
            mUpRadio.setTypeface(Typeface.DEFAULT);
            mUpRadio.setTextColor(greyDarkTint);
            mUpRadio.setCompoundDrawableTintList(greyDarkTint);

            mMostRadio.setTextColor(bluePrimaryTint);
            mMostRadio.setCompoundDrawableTintList(bluePrimaryTint);
            mMostRadio.setTypeface(Typeface.DEFAULT_BOLD);

            mDownRadio.setTextColor(greyDarkTint);
            mDownRadio.setCompoundDrawableTintList(greyDarkTint);
            mDownRadio.setTypeface(Typeface.DEFAULT);
            /* Down */
        } else if (id == mDownRadio.getId()) {
            mUpRadio.setTextColor(greyDarkTint);
            mUpRadio.setCompoundDrawableTintList(greyDarkTint);
            mUpRadio.setTypeface(Typeface.DEFAULT);

            mMostRadio.setTextColor(greyDarkTint);
            mMostRadio.setCompoundDrawableTintList(greyDarkTint);
            mMostRadio.setTypeface(Typeface.DEFAULT);

            mDownRadio.setTextColor(bluePrimaryTint);
            mDownRadio.setCompoundDrawableTintList(bluePrimaryTint);
            mDownRadio.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /**
     * Does nothing when the choice equals the current mode or when no button is checked (-1), so
     * the cache is kept and no event is sent.
     */
    private void setCurrentModeByChecked(int id) {
        if (id == mUpRadio.getId()) {
            if (SortBy.getCurrentMode() != 0) {
                // The cache is cleared before the new mode is stored and announced.
                PicassoSkins.clearCache();
                SortBy.setCurrentMode(0);
                EventBus.getDefault().post(new NotifyChangedSort(0));
            }
        } else if (id == mMostRadio.getId()) {
            if (SortBy.getCurrentMode() != 1) {
                PicassoSkins.clearCache();
                SortBy.setCurrentMode(1);
                EventBus.getDefault().post(new NotifyChangedSort(1));
            }
        } else if (id == mDownRadio.getId()) {
            if (SortBy.getCurrentMode() != 2) {
                PicassoSkins.clearCache();
                SortBy.setCurrentMode(2);
                EventBus.getDefault().post(new NotifyChangedSort(2));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.RateDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sort_hd_skins, container, false);
        // Back presses and outside taps don't close the dialog, so the apply button is the way
        // out.
        setCancelable(false);

        mRadioGroup = root.findViewById(R.id.sort_radio_group);
        mUpRadio = root.findViewById(R.id.sort_up);
        mDownRadio = root.findViewById(R.id.sort_down);
        mMostRadio = root.findViewById(R.id.sort_most);

        // A mode outside 0 to 2 leaves no button checked and keeps the layout's styles; apply then
        // changes nothing.
        int currentId = 0;
        switch (SortBy.getCurrentMode()) {
            case 0 :
                currentId = mUpRadio.getId();

                // check() runs before the group listener is attached, so the style is applied
                // explicitly here.
                mRadioGroup.check(currentId);
                setCheckedStyle(currentId);
                break;
            case 1 :
                currentId = mMostRadio.getId();

                mRadioGroup.check(currentId);
                setCheckedStyle(currentId);
                break;
            case 2 :
                currentId = mDownRadio.getId();

                mRadioGroup.check(currentId);
                setCheckedStyle(currentId);
                break;
        }

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only restyles; the mode changes when apply is pressed.
                setCheckedStyle(group.getCheckedRadioButtonId());
            }
        });

        root.findViewById(R.id.sort_apply_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is committed before the dialog is dismissed.
                setCurrentModeByChecked(mRadioGroup.getCheckedRadioButtonId());
                dismiss();
            }
        });

        return root;
    }
}
