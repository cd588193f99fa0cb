/*
 * A full-screen dialog for picking the editor background and setting editor preferences. A
 * ViewPager of eight pages is filled by the inner adapter. Page 0 is titled as the current
 * background, pages 1 to 6 show bundled images, and page 7 lets the user pick a gallery image. The
 * picked image's Uri is kept in yourSelectedImage and survives recreation through the saved-state
 * bundle. It is drawn into the view tagged tb7 when the picker returns or when page 7 is selected.
 * The save card writes the chosen picture through SaveFileInToDisk and then dismisses. Each switch
 * reads its starting state from MyApp's shared preferences and writes every change straight back.
 */
package com.norlavik.skineditorforminecraftpe.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyWhenPurchase;
import com.norlavik.skineditorforminecraftpe.skineditornew.ColorPickerDialog;
import com.norlavik.skineditorforminecraftpe.utils.AnimatorScale;
import com.norlavik.skineditorforminecraftpe.utils.BitmapFromAssets;
import com.norlavik.skineditorforminecraftpe.utils.CircleIndicator;
import com.norlavik.skineditorforminecraftpe.utils.MyConfig;
import com.norlavik.skineditorforminecraftpe.utils.SaveFileInToDisk;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseBackground extends AppCompatDialogFragment {

    private ViewPager pager;
    private MyFragmentPagerAdapter pagerAdapter;
    /**
     * With eight pages the positions run 0 to 7, so 7 is the last page; the title, indicator and
     * save logic below treat positions 0 and 7 as special.
     */
    private int PAGE_COUNT = 8;
    /**
     * Request code for the image chooser, matched again in onActivityResult.
     */
    private static final int SELECT_PHOTO = 1;
    View v;
    private CircleIndicator indicator;
    /**
     * Uri of the gallery image the user picked, null until a pick succeeds; the save button and
     * page 7 both branch on it.
     */
    Uri yourSelectedImage;
    /**
     * Holds the asset bitmap decoded by the save button, so onDestroy can recycle it.
     */
    private Bitmap bitmap;
    private ImageView guideMove;
    private RelativeLayout borderColor, relativeCutOut;

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters in onStop to match the registration in onStart, so events reach the fragment
        // only while it is started.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * As a sticky subscriber it also receives the last posted NotifyWhenPurchase as soon as it
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyWhenPurchase event) {
        int yourMessage = event.message;
        int yourMessage2 = event.message;
        int yourMessage3 = event.message;
        // Removing the sticky event stops it from being delivered again on the next onStart.
        EventBus.getDefault().removeStickyEvent(event);
    }

    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets a fresh PageFragment built from its index; the state adapter may
            // destroy and recreate these fragments as the user swipes.
            return PageFragment.newInstance(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded so a bitmap that was never decoded, or was already recycled, is not recycled
        // again.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (yourSelectedImage != null) {
            // The key "bitmap" carries the picked Uri, not pixels; onCreate reads it back under
            // the same key.
            outState.putParcelable("bitmap", yourSelectedImage);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            yourSelectedImage = savedInstanceState.getParcelable("bitmap");
        }

        // Style is set in onCreate so it is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.ContainerMoreSkins);
    }

    public ChooseBackground() {

    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AppCompatDialog dialog = (AppCompatDialog) super.onCreateDialog(savedInstanceState);
        // Stretches the window to the full screen with a transparent background, so the layout's
        // own root view fills the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case SELECT_PHOTO:
                // A cancelled pick returns a result other than RESULT_OK and is ignored, so any
                // earlier selection stays.
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = intent.getData();
                    InputStream imageStream = null;
                    try {
                        // The stream is only opened and closed; an IOException here is printed and
                        // the image is still handed to Picasso below.
                        imageStream = getActivity().getContentResolver().openInputStream(selectedImage);
                        imageStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ImageView myImageViewLay = v.findViewWithTag("tb7");
                    yourSelectedImage = selectedImage;
                    // NO_CACHE skips the memory-cache lookup and NO_STORE keeps the result out of
                    // it, so every load decodes the Uri again.
                    Picasso.get()
                            .load(yourSelectedImage)
                            .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                            .fit().centerCrop().into(myImageViewLay);
                }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.choose_background, container, false);
        pager = v.findViewById(R.id.pager);
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        indicator = v.findViewById(R.id.indicator);
        pager.setAdapter(pagerAdapter);
        indicator.setViewPager(pager);
        RelativeLayout closeDialog = v.findViewById(R.id.choose_main);
        // Tapping the root layout around the content dismisses the dialog.
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        relativeCutOut = v.findViewById(R.id.panel_cutout);
        SharedPreferences pr = MyApp.getSharedPreferences();
        // The cutout panel is only made visible here; when the flag is false it keeps whatever
        // visibility the layout gives it.
        if (pr.getBoolean("enable_cutout_check", false)) {
            relativeCutOut.setVisibility(View.VISIBLE);
        }
        SwitchCompat cutOutCheck = v.findViewById(R.id.switch_cutout);
        cutOutCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor pref = MyApp.getSharedPreferences().edit();
                pref.putBoolean("enable_cutout_move_panel", isChecked);
                pref.apply();
            }
        });
        // The listener is attached first, so if this call changes the switch state the value read,
        // or the default true, is written back to preferences.
        cutOutCheck.setChecked(pr.getBoolean("enable_cutout_move_panel", true));


        SwitchCompat old = v.findViewById(R.id.switch_old);
        old.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor pref = MyApp.getSharedPreferences().edit();
                pref.putBoolean("old_control", isChecked);
                pref.apply();
            }
        });
        old.setChecked(pr.getBoolean("old_control", false));


        SwitchCompat dc = v.findViewById(R.id.switch_dc);
        dc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor pref = MyApp.getSharedPreferences().edit();
                pref.putBoolean("duplicate_mode_panel", isChecked);
                pref.apply();
            }
        });
        dc.setChecked(pr.getBoolean("duplicate_mode_panel", false));


        NestedScrollView scrollMain = v.findViewById(R.id.scrollNested);
        // An empty click listener makes the scroll view clickable, so taps on the content are
        // consumed and do not reach the dismissing root layout.
        scrollMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        final TextView title = v.findViewById(R.id.backgroundTitile);
        if (savedInstanceState != null && PAGE_COUNT == 7 && yourSelectedImage != null) {
            ImageView myImageViewLay = v.findViewWithTag("tb6");
            Picasso.get()
                    .load(yourSelectedImage)
                    .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                    .fit().centerCrop().into(myImageViewLay);
        }
        SharedPreferences preff = MyApp.getSharedPreferences();
        // The swipe hint shows until the first page change stores guide_move; guideMove is
        // assigned only in this branch.
        if (!preff.getBoolean("guide_move", false)) {
            guideMove = v.findViewById(R.id.guideMove);
            guideMove.setVisibility(View.VISIBLE);
            AnimatorScale.setScaleLoopAnim(guideMove, 1000);
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                SharedPreferences sp = MyApp.getSharedPreferences();
                // This reads the same flag checked at view creation, so guideMove is set whenever
                // this block runs.
                if (!sp.getBoolean("guide_move", false)) {
                    SharedPreferences.Editor ed = MyApp.getSharedPreferences().edit();
                    ed.putBoolean("guide_move", true);
                    ed.apply();
                    // Stops the looping scale animation before hiding the hint, so it does not
                    // keep running on a gone view.
                    guideMove.getAnimation().reset();
                    guideMove.getAnimation().cancel();
                    guideMove.clearAnimation();
                    guideMove.setAnimation(null);
                    guideMove.setVisibility(View.GONE);
                }
                if (position == 0) {
                    title.setText(getString(R.string.background_title_current));
                } else if (position == 7) {
                    title.setText(getString(R.string.background_title_select));
                    ImageView myImageViewLay = v.findViewWithTag("tb7");
                    if (yourSelectedImage != null) {
                        Picasso.get()
                                .load(yourSelectedImage)
                                .memoryPolicy(MemoryPolicy.NO_STORE, MemoryPolicy.NO_CACHE)
                                .fit().centerCrop().into(myImageViewLay);
                    } else {
                        myImageViewLay.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.get_image));
                    }

                    // The listener is set again each time page 7 is selected, replacing the
                    // previous one.
                    myImageViewLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent photoPickerIntent = new Intent();
                            photoPickerIntent.setType("image/*");
                            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                            // Started from the fragment, so the result comes back to this
                            // fragment's onActivityResult with SELECT_PHOTO.
                            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), SELECT_PHOTO);
                        }
                    });
                    indicator.setVisibility(View.GONE);
                } else {
                    title.setText(getString(R.string.background_title));
                    indicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        borderColor = v.findViewById(R.id.chooseColorBorder);
        // The border preview's background must be a GradientDrawable; its fill comes from
        // border_key, "#666666" when unset.
        final GradientDrawable draw = (GradientDrawable) borderColor.getBackground();
        draw.setColor(Color.parseColor(MyApp.getSharedPreferences().getString("border_key", "#666666")));

        borderColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getContext(), Color.parseColor(MyApp.getSharedPreferences().getString("border_key", "#666666")),
                        new ColorPickerDialog.OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int color) {
                                draw.setColor(color);
                                // Alpha is masked off before formatting; for example 0xFF3366CC
                                // becomes "#3366CC", which Color.parseColor reads back as opaque.
                                String sColor = String.format("#%06X", (0xFFFFFF & color));
                                SharedPreferences.Editor pref = MyApp.getSharedPreferences().edit();
                                pref.putString("border_key", sColor);
                                pref.apply();
                            }
                        });
                colorPickerDialog.show();
            }
        });

        SwitchCompat border = v.findViewById(R.id.switch1);
        border.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor pref = MyApp.getSharedPreferences().edit();
                pref.putBoolean("border_enabled", isChecked);
                pref.apply();
            }
        });
        // The switch is only set when the stored value is true; otherwise it keeps the layout's
        // default state.
        if (MyApp.getSharedPreferences().getBoolean("border_enabled", false)) {
            border.setChecked(true);
        }


        SwitchCompat hideNav = v.findViewById(R.id.switch_nav);
        hideNav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is true only for a user touch, so the programmatic setChecked below
                // neither rewrites the preference nor changes the window.
                if (buttonView.isPressed()) {
                    SharedPreferences.Editor pref = MyApp.getSharedPreferences().edit();
                    pref.putBoolean("disable_nav_bar", isChecked);
                    pref.apply();
                    if (isChecked) {
                        // Applies the choice to the host activity's window right away instead of
                        // waiting for the next launch.
                        MyConfig.hideNavigationBar(getActivity().getWindow());
                    } else {
                        MyConfig.showNavigationBar(getActivity().getWindow());
                    }
                    Log.e("Checked", "true");
                }
            }
        });
        // The default is true, so the switch starts checked when the key was never written.
        hideNav.setChecked(MyApp.getSharedPreferences().getBoolean("disable_nav_bar", true));


        CardView save = v.findViewById(R.id.buttonAppleColorPick);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages 1 to 6 save a bundled image: page 4 decodes the drawable back4, and the
                // others load an asset named by position, for example page 3 gives
                // "Images/back3.jpg".
                if (pager.getCurrentItem() != 0 && pager.getCurrentItem() != 7) {
                    if (pager.getCurrentItem() == 4) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.back4);
                        SaveFileInToDisk.putBitmapInDiskCache(getContext(), bitmap);
                    } else {
                        // Stored in the field so onDestroy can recycle it; the page-4 bitmap above
                        // is local and is not.
                        bitmap = BitmapFromAssets.getAssetImage(getContext(), "Images/back" + pager.getCurrentItem() + ".jpg");
                        SaveFileInToDisk.putBitmapInDiskCache(getContext(), bitmap);
                    }
                } else if (yourSelectedImage != null) {
                    // A picked gallery image is written only on pages 0 and 7, so it does not
                    // overwrite the bundled image of the page shown.
                    Bitmap bitmap2;
                    try {
                        // If decoding the picked Uri throws, an error toast is shown and the
                        // return skips both the saved toast and dismiss, so the dialog stays open.
                        bitmap2 = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), yourSelectedImage);
                        SaveFileInToDisk.putBitmapInDiskCache(getContext(), bitmap2);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "Error!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // && binds tighter than ||, so the toast shows when an image was picked or a
                // bundled page is shown; on page 0 with no pick nothing is written and the dialog
                // just closes.
                if (yourSelectedImage != null || pager.getCurrentItem() != 0 && pager.getCurrentItem() != 7) {
                    Toast.makeText(getContext(), R.string.edit_saved, Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }
        });

        RelativeLayout npaAdsButton = v.findViewById(R.id.npa_ads_button);
        npaAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag lookup keeps a second SetAgeDialog from being added while one is already
                // attached to the activity.
                Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("set_age");
                if (f == null) {
                    FragmentManager fm1;
                    FragmentTransaction ft1;
                    fm1 = getActivity().getSupportFragmentManager();
                    ft1 = fm1.beginTransaction();
                    ft1.add(new SetAgeDialog(), "set_age");
                    // commitAllowingStateLoss lets the transaction go through even after the
                    // activity saved its state, at the cost of it being lost if that state is
                    // restored.
                    ft1.commitAllowingStateLoss();
                }
            }
        });

        SwitchCompat enableJoystick = v.findViewById(R.id.switch4);
        enableJoystick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor pref = MyApp.getSharedPreferences().edit();
                pref.putBoolean("enable_joystick", isChecked);
                pref.apply();
            }
        });
        // Attached before setChecked, as with the other switches, so a state change writes the
        // stored value or the default false back.
        enableJoystick.setChecked(MyApp.getSharedPreferences().getBoolean("enable_joystick", false));

        SwitchCompat notification = v.findViewById(R.id.switch5);
        notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor pref = MyApp.getSharedPreferences().edit();
                pref.putBoolean("enable_notification", isChecked);
                pref.apply();
            }
        });
        notification.setChecked(MyApp.getSharedPreferences().getBoolean("enable_notification", false));

        return v;
    }
}
