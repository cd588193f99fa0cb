/*
 * Shows a dialog, hosted by the SkinEditor activity, where the user picks a drawing color and a
 * drawing tool. The color is held in three views: the picker widget, a hex text field and a
 * preview card. Picker changes rewrite the hex text with the text watcher detached, and valid hex
 * typed by the user is pushed back into the picker and the preview. Tool buttons highlight one of
 * four choices and forward it to SkinEditor, and the select button hands the color back and
 * dismisses the dialog. onStart and onStop pair up the EventBus registration, the optional
 * rotation listener and the palette hint tooltip, while palette-color events from EventBus update
 * the picker.
 */
package com.norlavik.skineditorforminecraftpe.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.activities.MainActivity;
import com.norlavik.skineditorforminecraftpe.activities.SkinEditor;
import com.norlavik.skineditorforminecraftpe.colorpicker.ColorPickerAdvancedTransparent;
import com.norlavik.skineditorforminecraftpe.colorpicker.OnColorChangedListener;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyPaletteColor;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColorsDao;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDb;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDbDao;
import com.norlavik.skineditorforminecraftpe.palette.fragments.PaletteItems;
import com.norlavik.skineditorforminecraftpe.utils.SimpleOrientationListener;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdvancedColorPicker extends AppCompatDialogFragment {
    /**
     * Root of the inflated layout, assigned in onCreateView.
     */
    View v;
    /**
     * Kept as a field so the picker listener can detach it and reattach the same instance around
     * its own setText call.
     */
    private TextWatcher textWatcher;
    ColorPickerAdvancedTransparent mColorPicker;
    private MaterialCardView mCurrentColor;
    private AppCompatEditText mHexColor;
    private PaletteDbDao mPaletteDao;
    private PaletteColorsDao mColorsDao;
    Activity mActivity;
    private AppCompatImageButton pen;
    private AppCompatImageButton brush;
    private AppCompatImageButton bucket;
    private AppCompatImageButton smart;
    private AppCompatImageButton palette;
    RelativeLayout main;
    /**
     * True on large or extra-large screens; it selects the rotation table used when the device
     * turns.
     */
    boolean mTablet;

    private ViewTooltip.TooltipView mToolTipViewCreate;
    private ViewTooltip.TooltipView mToolTipViewDraw;
    private ViewTooltip mToolTipCreate;
    private ViewTooltip mToolTipDraw;
    private SimpleOrientationListener mOrientationListener;

    /**
     * Multiplies by screen density and truncates; at density 2.0, dpToPx(4) returns 8, and at
     * density 1.5, dpToPx(3) returns 4 rather than 4.5.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Masks the size bits of screenLayout; because the size constants are ordered, LARGE and
     * XLARGE both pass the >= test.
     */
    private boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Reads the live picker value, so it is only usable between onCreateView and onDestroy, which
     * sets mColorPicker to null.
     */
    public int getColor() {
        return mColorPicker.getColor();
    }


    /**
     * Maps orientation codes 0 to 3 to a rotation of the root layout; any other code is ignored.
     * Tablets get 0, -90, -180 and -270 for codes 0, 1, 2 and 3, while phones get each of those
     * angles shifted by -90 modulo 360. For code 2, for example, -180 - 90 = -270, which is the
     * same as the phone's 90. The listener built in onStart repeats this table.
     */
    public void makeAnimateRotate(int orientation) {
        if (main == null) {
            return;
        }
        if (orientation == 0) {
            if (mTablet) {
                main.animate().rotation(0).start();
            } else {
                main.animate().rotation(-90).start();
            }
        } else if (orientation == 2) {
            if (mTablet) {
                main.animate().rotation(-180).start();
            } else {
                main.animate().rotation(90).start();
            }
        } else if (orientation == 1) {
            if (mTablet) {
                main.animate().rotation(-90).start();
            } else {
                main.animate().rotation(-180).start();
            }
        } else if (orientation == 3) {
            if (mTablet) {
                main.animate().rotation(-270).start();
            } else {
                main.animate().rotation(0).start();
            }
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Non-Activity contexts leave mActivity unset.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Untitled dialog with the RateDialog theme; it must run before the dialog is created,
        // which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.RateDialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.color_picker, container, false);
        main = v.findViewById(R.id.mainAdvancedColorPicker);
        mColorPicker = v.findViewById(R.id.advancedPicker);
        mHexColor = v.findViewById(R.id.palette_color_edit_text);
        mCurrentColor = v.findViewById(R.id.color_picker_current_color);
        // The host must be SkinEditor; any other activity fails this cast with ClassCastException,
        // as do the tool and select handlers below.
        int current = ((SkinEditor) getContext()).getMainColor();
        mColorPicker.setColor(current);
        mCurrentColor.setCardBackgroundColor(current);
        // The mask drops alpha, so 0x80FF8000 shows as "FF8000"; the field starts with six digits
        // even for a translucent color.
        String colorString = String.format("%06X", (0xFFFFFF & current));
        mHexColor.setText(colorString);
        mTablet = isTablet(getActivity());
        // Back presses and outside touches do not close the dialog.
        setCancelable(false);
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Acts only when six or eight characters are present and all are hex digits. For
                // example, "FF8000" becomes "#FF8000", which parses as opaque 0xFFFF8000. Other
                // lengths or partial input leave the preview untouched.
                if ((s.length() == 6 || s.length() == 8) && !Pattern.compile("[^0-9A-Fa-f]")
                        .matcher(s).find()) {
                    String colorHex = s.toString();
                    // Color.parseColor reads eight digits as AARRGGBB, so "80FF0000" gives
                    // half-transparent red, while six digits are always opaque.
                    int color = Color.parseColor("#" + colorHex);
                    if (mCurrentColor != null) {
                        mCurrentColor.setCardBackgroundColor(color);
                        mColorPicker.setColor(color);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Strips every non-hex character; "FF-80" becomes "FF80". setText fires the
                // watcher again, but that second pass finds nothing to strip, so it does not loop.
                Pattern special = Pattern.compile ("[^0-9A-Fa-f]");
                Matcher hasSpecial = special.matcher (s);
                if (hasSpecial.find())
                {
                    String filterString = s.toString();
                    filterString = filterString.replaceAll("[^0-9A-Fa-f]", "");
                    mHexColor.setText(filterString);
                }

            }
        };

        mColorPicker.setListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // Same alpha-free six-digit form as the initial text.
                String colorString = String.format("%06X", (0xFFFFFF & color));
                // The transparency alert appears once per install: the first non-opaque color
                // shows it and stores the flag, and later ones skip it.
                boolean shown_transparent_info = MyApp.getSharedPreferences().getBoolean("info_about_trans", false);
                if (!shown_transparent_info)
                    if (Color.alpha(color) != 255) {
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(getActivity());
                        String title = getString(R.string.trans_not_working_in_pe);
                        builder.setTitle(title);
                        Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.ic_info_outline_black_24dp));
                        DrawableCompat.setTint(icon, ContextCompat.getColor(getContext(), R.color.accent));
                        builder.setIcon(icon);
                        builder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                        MyApp.getSharedPreferences().edit().putBoolean("info_about_trans", true).apply();
                    }
                // Clearing focus before rewriting keeps the programmatic text from landing under
                // an active edit.
                if (mHexColor.hasFocus()) {
                    mHexColor.clearFocus();
                }
                // With the watcher attached, the six-digit text would be parsed back as an opaque
                // color and pushed into the picker, replacing a translucent pick such as
                // 0x80FF0000 with 0xFFFF0000.
                mHexColor.removeTextChangedListener(textWatcher);
                mHexColor.setText(colorString);
                mHexColor.addTextChangedListener(textWatcher);
                mCurrentColor.setCardBackgroundColor(color);
            }
        });
        mHexColor.addTextChangedListener(textWatcher);
        // Both DAOs come from the app-wide session and are used only by the default-palette check
        // at the end of this method.
        mPaletteDao = MyApp.getDaoSession().getPaletteDbDao();
        mColorsDao = MyApp.getDaoSession().getPaletteColorsDao();

        // Applies the current picker color to the editor, then dismisses; this is the dismissal
        // path the handlers here provide, since the dialog is not cancelable.
        MaterialButton selColor = v.findViewById(R.id.buttonAppleColorPickAdv);
        selColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SkinEditor) getContext()).setColorAdvanced(mColorPicker.getColor());
                getDialog().dismiss();
            }
        });

        pen = v.findViewById(R.id.penAdvanced);
        brush = v.findViewById(R.id.brushAdvanced);
        bucket = v.findViewById(R.id.bucketAdvanced);
        smart = v.findViewById(R.id.smartAdvanced);
        palette = v.findViewById(R.id.paletechoosecolor);
        // Each tool handler highlights its own button with the pick background, resets the other
        // three, and then tells SkinEditor the new tool; the palette button stays outside this
        // group.
        pen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pen.setBackgroundResource(R.drawable.roundedadvancedpick);
                brush.setBackgroundResource(R.drawable.roundedadvanced);
                bucket.setBackgroundResource(R.drawable.roundedadvanced);
                smart.setBackgroundResource(R.drawable.roundedadvanced);
                ((SkinEditor) getContext()).setPen();
            }
        });
        brush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brush.setBackgroundResource(R.drawable.roundedadvancedpick);
                pen.setBackgroundResource(R.drawable.roundedadvanced);
                bucket.setBackgroundResource(R.drawable.roundedadvanced);
                smart.setBackgroundResource(R.drawable.roundedadvanced);
                ((SkinEditor) getContext()).setBrush();
            }
        });
        bucket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bucket.setBackgroundResource(R.drawable.roundedadvancedpick);
                brush.setBackgroundResource(R.drawable.roundedadvanced);
                pen.setBackgroundResource(R.drawable.roundedadvanced);
                smart.setBackgroundResource(R.drawable.roundedadvanced);
                ((SkinEditor) getContext()).setBucket();
            }
        });
        smart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smart.setBackgroundResource(R.drawable.roundedadvancedpick);
                brush.setBackgroundResource(R.drawable.roundedadvanced);
                pen.setBackgroundResource(R.drawable.roundedadvanced);
                bucket.setBackgroundResource(R.drawable.roundedadvanced);
                ((SkinEditor) getContext()).setSmartBrush();
                // Smart mode also opens a SmartSettings child seeded with the current color.
                // Committing while allowing state loss keeps the commit from throwing if the state
                // is already saved.
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.add(SmartSettings.newInstance(mColorPicker.getColor()), "smart_settings");
                ft.commitAllowingStateLoss();
            }
        });
        palette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the palette list as a child fragment with argument 0.
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.add(PaletteItems.newInstance(0), "palette_items");
                ft.commitAllowingStateLoss();
            }
        });

        // Restores the highlight from the editor's mode: 0 pen, 1 brush, 2 bucket, 3 smart. Other
        // values keep the backgrounds from the layout.
        int mode = ((SkinEditor) getContext()).getCurrentMode();
        switch (mode) {
            case 0:
                pen.setBackgroundResource(R.drawable.roundedadvancedpick);
                brush.setBackgroundResource(R.drawable.roundedadvanced);
                bucket.setBackgroundResource(R.drawable.roundedadvanced);
                smart.setBackgroundResource(R.drawable.roundedadvanced);
                break;
            case 1:
                brush.setBackgroundResource(R.drawable.roundedadvancedpick);
                pen.setBackgroundResource(R.drawable.roundedadvanced);
                bucket.setBackgroundResource(R.drawable.roundedadvanced);
                smart.setBackgroundResource(R.drawable.roundedadvanced);
                break;
            case 2:
                bucket.setBackgroundResource(R.drawable.roundedadvancedpick);
                brush.setBackgroundResource(R.drawable.roundedadvanced);
                pen.setBackgroundResource(R.drawable.roundedadvanced);
                smart.setBackgroundResource(R.drawable.roundedadvanced);
                break;
            case 3:
                smart.setBackgroundResource(R.drawable.roundedadvancedpick);
                bucket.setBackgroundResource(R.drawable.roundedadvanced);
                brush.setBackgroundResource(R.drawable.roundedadvanced);
                pen.setBackgroundResource(R.drawable.roundedadvanced);
                break;
        }

        // default palette
        PaletteDb paletteDb = mPaletteDao.queryBuilder()
                .where(PaletteDbDao.Properties.Id.eq(1L)
                ).unique();
        // When no palette has id 1, one is created under that fixed id and filled with the default
        // colors. insertOrReplace means a repeated run overwrites the rows rather than duplicating
        // them.
        if (paletteDb == null) {
            PaletteDb db = new PaletteDb();
            db.setName(getString(R.string.create_default_palette));
            db.setId(1L);
            mPaletteDao.insertOrReplace(db);
            List<PaletteColors> colors = MainActivity.createDefaultPalette(db.getId());
            for (int i = 0; i < colors.size(); i++)
                mColorsDao.insertOrReplace(colors.get(i));
        }
        return v;
    }

    @Override
    public void onDestroy() {
        // After this, getColor and onMessageEvent would dereference null. EventBus delivery has
        // already stopped in onStop, which runs first.
        textWatcher = null;
        mColorPicker = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Tooltips exist only if onStart created them, hence the null checks.
        if (mToolTipCreate != null)
            mToolTipCreate.close();
        if (mToolTipDraw != null)
            mToolTipDraw.close();
        super.onDetach();
    }

    /**
     * Delivered on the main thread, and only while registered, from onStart to onStop. It updates
     * the picker and the preview directly without writing the hex text itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyPaletteColor event) {
        mColorPicker.setColor(event.message);
        mCurrentColor.setCardBackgroundColor(event.message);
    }

    @Override
    public void onResume() {
        // Adds nothing beyond the superclass.
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must be matched by the unregister in onStop; EventBus throws if the same subscriber is
        // registered twice, which would happen on the next onStart otherwise.
        EventBus.getDefault().register(this);
        // Rotation follows the device only when the "enable_rotate" preference is on; otherwise
        // the listener stays null and onStop skips it.
        if (MyApp.getSharedPreferences().getBoolean("enable_rotate", false)) {
            mOrientationListener = new SimpleOrientationListener(getContext()) {
                @Override
                public void onSimpleOrientationChanged(int orientation) {
                    if (main != null) {
                        if (orientation == 0) {
                            if (mTablet) {
                                main.animate().rotation(0).start();
                            } else {
                                main.animate().rotation(-90).start();
                            }
                        } else if (orientation == 2) {
                            if (mTablet) {
                                main.animate().rotation(-180).start();
                            } else {
                                main.animate().rotation(90).start();
                            }
                        } else if (orientation == 1) {
                            if (mTablet) {
                                main.animate().rotation(-90).start();
                            } else {
                                main.animate().rotation(-180).start();
                            }
                        } else if (orientation == 3) {
                            if (mTablet) {
                                main.animate().rotation(-270).start();
                            } else {
                                main.animate().rotation(0).start();
                            }
                        }
                    }
                }
            };
            // The listener reports nothing until enabled, and onStop disables it.
            mOrientationListener.enable();
        }

        // The hint keeps returning on each start until the user taps it, which stores false under
        // this key.
        if (MyApp.getSharedPreferences().getBoolean("show_hint_create_palette", true)) {
            mToolTipCreate = ViewTooltip.on(getActivity(), main, palette)
                    .corner(30)
                    .autoHide(false, 10)
                    .withShadow(false)
                    .color(ContextCompat.getColor(getContext(), R.color.bubbleView_light_text_color))
                    .position(ViewTooltip.Position.LEFT)
                    .text(getString(R.string.hint_create_palettes))
                    .textColor(Color.WHITE);
            // Shown at once to create the view, then hidden until it can be positioned.
            mToolTipViewCreate = mToolTipCreate.show();
            mToolTipViewCreate.setVisibility(View.INVISIBLE);
            // After 500 ms the positioning is posted to the tooltip itself so it runs after
            // layout, when getWidth is measured. The isAdded checks stop the work if the fragment
            // was removed during the delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    mToolTipViewCreate.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }

                            Rect rect = new Rect();
                            palette.getGlobalVisibleRect(rect);
                            int x = rect.left;
                            int y = rect.top;
                            // Puts the tooltip's right edge 4 dp left of the palette button. With
                            // the button at left 900, a tooltip width of 400 and density 2, x =
                            // 900 - 400 - 8 = 492.
                            int drawerContentX = x - mToolTipViewCreate.getWidth() - dpToPx(4);
                            mToolTipViewCreate.setTranslationX(drawerContentX);
                            mToolTipViewCreate.setTranslationY(y);
                            mToolTipViewCreate.setVisibility(View.VISIBLE);
                            mToolTipViewCreate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Tapping closes the hint and stores the flag that suppresses
                                    // it on later starts.
                                    mToolTipCreate.close();
                                    SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                                    editor.putBoolean("show_hint_create_palette", false);
                                    editor.apply();
                                }
                            });
                        }
                    });
                }
            }, 500);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here keeps palette events from reaching a stopped dialog and lets onStart
        // register again without error.
        EventBus.getDefault().unregister(this);
        // onStart makes a new listener and shows the hint again.
        if (mOrientationListener != null)
            mOrientationListener.disable();
        // Closes the hint each stop so the next onStart can show a fresh one if the flag is still
        // set.
        if (mToolTipCreate != null)
            mToolTipCreate.close();
    }


}
