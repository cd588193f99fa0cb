/*
 * Shows a dialog of settings for the editor's smart color mode and previews up to 16 swatches of
 * the result. Two seek bars set the step and saturation, and a switch turns palette mode on or
 * off. All three write straight to the app's shared preferences, which are read again whenever the
 * view is rebuilt. The field mId holds the mode that every path shares. A value of -1 means
 * swatches are generated from the color given to newInstance. Any other value is a palette row id,
 * which can also change through a sticky event received while the fragment is started. In palette
 * mode the drawn colors are also posted on the event bus.
 */
package com.norlavik.skineditorforminecraftpe.fragments;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.activities.SkinEditor;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyColorsFromPalette;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyPaletteModeEnabled;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDb;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDbDao;
import com.norlavik.skineditorforminecraftpe.palette.fragments.PaletteItems;
import com.norlavik.skineditorforminecraftpe.utils.SmartColorUtils;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.github.florent37.viewtooltip.ViewTooltip.Position;
import com.github.florent37.viewtooltip.ViewTooltip.TooltipView;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmartSettings extends AppCompatDialogFragment {

    private SwitchCompat mTogglePalette;
    private SeekBar mStep, mSaturation;
    private TextView mCountStep, mCountSaturation;
    private MaterialButton mCloseButton;
    private MaterialButton mRestButton;
    /**
     * The 16 preview swatch views in index order, filled once in onCreateView; manipulateColors
     * and resetImages index into this list.
     */
    private List<ImageView> mImagesView = new ArrayList<>();
    private PaletteDbDao mPaletteDao;
    private AppCompatTextView mUsedName;
    private int mColor;
    /**
     * -1 selects bands generated from mColor; any other value is a palette id, read from
     * preferences or from a NotifyPaletteModeEnabled event.
     */
    private int mId = -1;
    /**
     * Colors of the palette last loaded by manipulateColors; only set in palette mode.
     */
    private List<PaletteColors> mColors;
    /**
     * The tooltip builder and its view, kept so the delayed positioning and onDetach can reach
     * them; both stay null when the hint is turned off.
     */
    private ViewTooltip mToolTipDraw;
    private TooltipView mToolTipViewDraw;

    /**
     * Redraws the preview swatches for the current mode. mId of -1 means generated bands from
     * mColor; any other value is a palette row id. In palette mode, drawing stops at the end of
     * the stored colors or at the first null color, and the colors taken are posted; at most 16 are
     * drawn. Example: count 8 with a 5-color palette draws 5 swatches, leaves 3 cleared and posts a
     * list of 5.
     */
    private void manipulateColors(int count) {
        resetImages();
        if (mId != -1) {
            // Looks up the single palette row whose id equals mId and takes its stored colors.
            PaletteDb db = mPaletteDao.queryBuilder()
                    .where(PaletteDbDao.Properties.Id.eq(mId)).unique();
            mColors = db.getColors();

            ArrayList<String> colors = new ArrayList<>();

            for (int i = 0; i < count; i++) {
                if (i == mColors.size()) {
                    break;
                }
                if (mColors.get(i).getColor() == null) {
                    break;
                }
                colors.add(mColors.get(i).getColor());

                // There are only 16 preview views; the colors past them are posted undrawn.
                if (i < 16)
                    mImagesView.get(i).setBackgroundColor(Color.parseColor(mColors.get(i).getColor()));
            }
            mUsedName.setText(db.getName());

            // Posted even when the list is empty, for example when the first stored color is null.
            EventBus.getDefault().post(new NotifyColorsFromPalette(colors));
        } else {
            for (int i = 0; i < count; i++) {
                if (i < 16) {
                    // Band i of the colors generated from mColor, so getColorBands must return at
                    // least min(count, 16) entries.
                    mImagesView.get(i).setBackgroundColor(SmartColorUtils.getColorBands(mColor).get(i));
                } else {
                    break;
                }
            }
        }
    }

    public static SmartSettings newInstance(int color) {

        // The color goes into the arguments so it survives re-creation of the fragment; onCreate
        // reads it back into mColor.
        SmartSettings frag = new SmartSettings();
        Bundle args = new Bundle();
        args.putInt("color", color);
        frag.setArguments(args);

        return frag;
    }

    private void resetImages() {
        // Clears all 16 views so swatches past the new count don't keep old colors; a step
        // dropping from 10 to 6 leaves views 6 to 9 transparent.
        for (int i = 0; i < mImagesView.size(); i++) {
            mImagesView.get(i).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.RateDialog);
        mColor = getArguments().getInt("color");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.smart_settings, container, false);

        mTogglePalette = root.findViewById(R.id.toggle_palette_in_smart);
        mPaletteDao = MyApp.getDaoSession().getPaletteDbDao();

        mUsedName = root.findViewById(R.id.name_of_palette_used_now);

        mStep = root.findViewById(R.id.step_settings);
        mSaturation = root.findViewById(R.id.saturation_settings);
        mCountSaturation = root.findViewById(R.id.count_saturation_smart);
        mCountStep = root.findViewById(R.id.count_step_smart);
        mCloseButton = root.findViewById(R.id.buttonAppleSmartSettings);
        mRestButton = root.findViewById(R.id.buttonAppleSmartReset);

        // Views named smart_preview_0 to smart_preview_15 are resolved by name at runtime, and
        // their list position is the swatch index.
        for (int i = 0; i < 16; i++) {
            String id = "smart_preview_" + String.valueOf(i);
            ImageView view = root.findViewById(getResources().getIdentifier(id, "id", getActivity().getPackageName()));
            mImagesView.add(view);
        }

        // Each flip stores the mode, sets mId, tints the palette button, enables or disables
        // saturation, redraws and tells the host; the cast needs the dialog's context to be a
        // SkinEditor.
        mTogglePalette.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {

                    SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                    editor.putBoolean("enabled_palette_mode", false);
                    editor.apply();
                    ColorStateList tint = ColorStateList.valueOf(Color.parseColor("#757575"));
                    mRestButton.setBackgroundTintList(tint);
                    // mId is cleared before the redraw so manipulateColors takes the
                    // generated-bands branch.
                    mId = -1;

                    mSaturation.setEnabled(true);
                    mUsedName.setVisibility(View.GONE);

                    manipulateColors(MyApp.getSharedPreferences()
                            .getInt("step_smart", 8));

                    ((SkinEditor) getContext()).setCurrentPaletteDrawingMode(false);

                } else {
                    ColorStateList tint = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorAccent));
                    mRestButton.setBackgroundTintList(tint);

                    SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                    editor.putBoolean("enabled_palette_mode", true);
                    editor.apply();

                    // Falls back to palette id 1 when no id is stored.
                    mId = MyApp.getSharedPreferences()
                            .getInt("id_palette_mode", 1);
                    mUsedName.setVisibility(View.VISIBLE);
                    mSaturation.setEnabled(false);
                    manipulateColors(MyApp.getSharedPreferences()
                            .getInt("step_smart", 8));

                    ((SkinEditor) getContext()).setCurrentPaletteDrawingMode(true);
                }
            }
        });

        // Sets the same state as the listener, because setChecked below only calls the listener
        // when it changes the switch's state.
        if (MyApp.getSharedPreferences().getBoolean("enabled_palette_mode", false)) {

            ColorStateList tint = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorAccent));
            mRestButton.setBackgroundTintList(tint);


            mId = MyApp.getSharedPreferences()
                    .getInt("id_palette_mode", 1);

            mSaturation.setEnabled(false);

        } else {
            ColorStateList tint = ColorStateList.valueOf(Color.parseColor("#757575"));
            mRestButton.setBackgroundTintList(tint);

            mId = -1;
            mSaturation.setEnabled(true);
        }

        // The listener is already attached, so if this changes the switch, it runs and writes the
        // preference and notifies SkinEditor again.
        mTogglePalette.setChecked(MyApp.getSharedPreferences().getBoolean("enabled_palette_mode", false));

        // Progress is set before the seek bar listeners exist, so no callback fires here and the
        // first preview is drawn explicitly below; the defaults are 8 for step and 24 for
        // saturation.
        mStep.setProgress(MyApp.getSharedPreferences().getInt("step_smart", 8));
        mSaturation.setProgress(MyApp.getSharedPreferences().getInt("saturation_smart", 24));

        mCountStep.setText(getString(R.string.step_smart) + " - " +
                String.valueOf(MyApp.getSharedPreferences().getInt("step_smart", 8)));
        mCountSaturation.setText(getString(R.string.saturation_smart) + " - " +
                String.valueOf(MyApp.getSharedPreferences().getInt("saturation_smart", 24)));

        manipulateColors(MyApp.getSharedPreferences()
                .getInt("step_smart", 8));

        mStep.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move shows the new step, stores it, and redraws with that many swatches in
                // the current mode.
                mCountStep.setText(getString(R.string.step_smart) + " - " +
                        String.valueOf(progress));

                SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                editor.putInt("step_smart", progress);
                editor.apply();

                manipulateColors(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                mCountSaturation.setText(getString(R.string.saturation_smart) + " - " +
                        String.valueOf(progress));

                SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                editor.putInt("saturation_smart", progress);
                editor.apply();

                // Saturation is disabled in palette mode, so this redraw always uses bands
                // generated from mColor, counted by the stored step and capped at 16.
                resetImages();

                for (int i = 0; i < MyApp.getSharedPreferences().getInt("step_smart", 8); i++) {
                    if (i >= 16) {
                        break;
                    }
                    mImagesView.get(i).setBackgroundColor(SmartColorUtils.getColorBands(mColor).get(i));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mRestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The palette picker only opens in palette mode; otherwise the tap does nothing.
                if (!MyApp.getSharedPreferences().getBoolean("enabled_palette_mode", false)) {
                    return;
                }

                FragmentTransaction ft = getFragmentManager().beginTransaction();

                // Adds the picker without a container under the tag palette_items;
                // executePendingTransactions runs the add at once rather than later.
                PaletteItems paletteItems = PaletteItems.newInstance(1);
                ft.add(paletteItems, "palette_items");

                ft.commitAllowingStateLoss();
                getFragmentManager().executePendingTransactions();
            }
        });


        // The hint appears on every opening until the user taps it once, which stores false.
        if (MyApp.getSharedPreferences().getBoolean("show_hint_select_palette", true)) {
            mToolTipDraw = ViewTooltip
                    .on(getActivity(), root, mTogglePalette)
                    .corner(30)
                    .autoHide(false, 10L)
                    .withShadow(false)
                    .color(ContextCompat.getColor(getContext(), R.color.bubbleView_light_text_color))
                    .position(Position.TOP)
                    .text(getString(R.string.hint_select_palettes))
                    .textColor(Color.WHITE);

            // Shown invisible so it gets laid out and measured before being moved into place.
            mToolTipViewDraw = mToolTipDraw.show();

            mToolTipViewDraw.setVisibility(View.INVISIBLE);

            // Waits 500 ms and then one more post on the view so its width and height are known;
            // the isAdded checks stop the work if the fragment has left.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (!isAdded()) {
                        return;
                    }

                    mToolTipViewDraw.post(new Runnable() {
                        @Override
                        public void run() {

                            if (!isAdded()) {
                                return;
                            }

                            Rect selectPaletteRect = new Rect();
                            mTogglePalette.getGlobalVisibleRect(selectPaletteRect);

                            // Centers the tooltip over the switch: with left 100, a tooltip width
                            // of 200 and a switch width of 60, x = 100 - 100 + 30 = 30; y puts its
                            // bottom at the switch top, so top 400 and height 80 give 320.
                            int x = selectPaletteRect.left -
                                    mToolTipViewDraw.getWidth()/2 +
                                    mTogglePalette.getWidth()/2;
                            int y = selectPaletteRect.top - mToolTipViewDraw.getHeight();

                            mToolTipViewDraw.setTranslationX(x);
                            mToolTipViewDraw.setTranslationY(y);
                            mToolTipViewDraw.setVisibility(View.VISIBLE);

                            mToolTipViewDraw.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mToolTipDraw.close();

                                    SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                                    editor.putBoolean("show_hint_select_palette", false);
                                    editor.apply();
                                }
                            });
                        }
                    });
                }
            }, 500L);
        }

        return root;
    }

    @Override
    public void onDetach() {

        // Closes the hint with the fragment; the field is null when the hint was never built.
        if (mToolTipDraw != null) {
            mToolTipDraw.close();
        }

        super.onDetach();
    }

    /**
     * Sticky, so a palette choice posted while this fragment was stopped is delivered on register
     * in onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyPaletteModeEnabled event) {
        // Only a changed id updates mId, and -1 is stored without a redraw.
        if (mId != event.item) {
            mId = event.item;

            if (event.item != -1) {
                manipulateColors(MyApp.getSharedPreferences().getInt("step_smart", 8));
            }
        }
        // Removing the event makes it handled once and not re-delivered on the next register.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits event delivery to the started
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
