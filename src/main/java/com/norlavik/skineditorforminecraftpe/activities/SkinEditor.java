/*
 * Runs the pixel-level skin editor: a WebView loads a bundled HTML page that does the painting,
 * and a GL preview in the end drawer renders the same skin in 3D. The skin arrives as base64 from
 * the launching Intent, from the "saved_bitmap" preference, or from a raw resource. The page calls
 * back through the "Android" JavaScript interface: each painted cell goes into mDataList for undo,
 * the updated image goes into mMainBitmap and preferences, and picked colors go into the
 * recent-colors RecyclerView. Tool buttons set currentMode (0 pen, 1 brush, 2 bucket, 3 smart
 * brush) and push matching flags into the page through javascript: URLs. When the page finishes
 * loading, onPageFinished applies the current mode, color and body part to it. Fragments and
 * EventBus events call the public setters back into this activity, and interstitial ads are shown
 * once certain open counters are reached.
 */
package com.norlavik.skineditorforminecraftpe.activities;

import android.annotation.SuppressLint;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.webkit.WebViewClientCompat;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyColorsFromPalette;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyMoveColorsToPanel;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyNamesOfNewSkins;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyWhenMakeSomeNoise;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyWhenPurchase;
import com.norlavik.skineditorforminecraftpe.fragments.AdvancedColorPicker;
import com.norlavik.skineditorforminecraftpe.fragments.ModelsSkins;
import com.norlavik.skineditorforminecraftpe.fragments.OptionsSettings;
import com.norlavik.skineditorforminecraftpe.fragments.RateDialog;
import com.norlavik.skineditorforminecraftpe.fragments.SaveAdvancedEdit;
import com.norlavik.skineditorforminecraftpe.minecraftskinrender.BodyPart;
import com.norlavik.skineditorforminecraftpe.minecraftskinrender.MinecraftSkinRenderer;
import com.norlavik.skineditorforminecraftpe.minecraftskinrender.SkinGLSurfaceView;
import com.norlavik.skineditorforminecraftpe.minecraftskinrender.SkinRender;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColorsDao;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDb;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDbDao;
import com.norlavik.skineditorforminecraftpe.skineditornew.Backward;
import com.norlavik.skineditorforminecraftpe.skineditornew.ResourceInterface;
import com.norlavik.skineditorforminecraftpe.utils.AnimatorScale;
import com.norlavik.skineditorforminecraftpe.utils.Base64Util;
import com.norlavik.skineditorforminecraftpe.utils.GetScreenXY;
import com.norlavik.skineditorforminecraftpe.utils.MyConfig;
import com.norlavik.skineditorforminecraftpe.utils.SaveFileInToDisk;
import com.norlavik.skineditorforminecraftpe.utils.SimpleOrientationListener;
import com.norlavik.skineditorforminecraftpe.utils.SmartColorUtils;
import com.norlavik.skineditorforminecraftpe.viewholders.ColorViewHolder;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.github.florent37.viewtooltip.ViewTooltip.ALIGN;
import com.github.florent37.viewtooltip.ViewTooltip.Position;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationView;
import com.livefront.bridge.Bridge;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("SetJavaScriptEnabled")
public class SkinEditor extends AppCompatActivity {
    /**
     * Icon on the draw button; it is swapped to match currentMode, and to a palette icon in smart
     * mode when palette mode is on.
     */
    private AppCompatImageView mDrawingIcon;
    /**
     * One minute. After the draw-panel path shows an ad, mIfNeedShowAds stays true this long, so
     * that path shows no second ad inside the window.
     */
    private static final long TIME_OF_LOAD_ADS = DateUtils.MINUTE_IN_MILLIS;
    private ContentLoadingProgressBar progress1;
    /**
     * Zoom value sent to the page's window.zoomIn. ZoomIn and ZoomOut move it in steps of 5: it
     * can rise to 100 at most, and it can fall to 10 only while it is above 10. The editor resets
     * it to 25 and then calls ZoomIn, so a freshly loaded or re-picked part is shown at 30.
     */
    private double mCurrentZoom = 45;
    private TextView textView;
    /**
     * ARGB colors shown in the recent-colors panel. ColorAdapter reads and changes this list
     * directly, so any change to it must be followed by an adapter notify call.
     */
    ArrayList<Integer> mParse = new ArrayList<>();
    private ColorAdapter mColorAdapter;
    /**
     * Formats the alpha fraction for CSS rgba(). The US symbols with '.' as separator keep the
     * decimal point a dot on every device locale, so the generated JavaScript stays valid.
     */
    private DecimalFormat formatter;
    private DecimalFormatSymbols otherSymbols;
    private DrawerLayout drawerLayout;
    /**
     * When true, alex.html or alexold.html is loaded instead of the steve pages. The value is also
     * passed to the GL renderer and to SaveAdvancedEdit.
     */
    boolean mAlexOrSteave;
    private NavigationView navigationView;
    private RecyclerView mRecycleView;
    private ImageButton mResetCamera, mChooseModel;
    private RelativeLayout mainLayout;
    private String mNameOfSkin, mHashIcon;
    private Animation animShake;
    private CardView mColorContainer;
    private TextView mColorOk;
    /**
     * View scale of the GL preview. The zoom buttons change it in steps of 0.1 and stop at about
     * 2.1 on the way up and about 0.7 on the way down.
     */
    private float mScalePreview = 1.0f;
    /**
     * Index of the body part shown in the page: 0 to 5 are the base parts and 6 to 11 their
     * overlays (see setStatePick). ModelsSkins receives it so it can open on the current part.
     */
    int mStatePick;
    private ConstraintLayout mNavLayout;
    /**
     * Set once the scroll hint has been added. The global-layout listener fires on every layout
     * pass, and without this flag it would add a new hand image each time.
     */
    boolean checkHeightScroll;
    /**
     * Id of the skin being edited, or -1 when the Intent has none. NotifyWhenMakeSomeNoise can
     * replace it, and the save dialog reads it.
     */
    private long mIdOfSkin;
    private boolean isFirstLoad = false;
    /**
     * Counts openings of the 3D preview. On the fourth opening and later, a rate dialog may
     * appear.
     */
    private int countBack;
    private ImageButton open3d;
    private SimpleOrientationListener mOrientationListener;
    /**
     * Ad counters: mCountOpenFull counts 3D-preview openings and mCountOpenParts counts body-part
     * chooser openings.
     */
    private int mCountOpenFull, mCountOpenParts;
    /**
     * Undo step counter. onClickItem raises it by one per paint tap, each Backward entry carries
     * the value current when it was added, and the back button lowers it by one to find the
     * entries to restore.
     */
    int countClick;
    private boolean mTablet;
    private InterstitialAd mInterstitialAd;
    private InterstitialAd mInterstitialVideo;
    /**
     * Keeps the rate dialog to at most one showing for this activity instance, from either
     * trigger.
     */
    private boolean ifRated;
    /**
     * Skin PNG as bare base64 with no data-URI prefix. It is injected into the page on load and
     * handed to the save dialog.
     */
    String mDecodeBitmap;
    /**
     * Undo log of painted cells: cell name and the color to restore. Entries are tagged with
     * countClick values and are added and removed only on the main thread.
     */
    ArrayList<Backward> mDataList = new ArrayList<>();
    private ImageButton mLocker;
    /**
     * True while the locker has told the page to stop rotation (and the pen, unless old controls
     * are on).
     */
    private boolean mCurrentLock;
    private View mSaveButton;
    private View mBackButton;
    private View mEraseButton;
    private View mPickButton;
    private View mDrawButton;
    private View mCloseButton;
    /**
     * Latest decoded skin bitmap; it is uploaded to the GL renderer when the preview opens or the
     * activity restarts.
     */
    private Bitmap mMainBitmap;
    private SharedPreferences sharedPreferences;
    /**
     * Active drawing color, returned by getMainColor(). Red until the user picks a color.
     */
    int mCurrentColor = Color.RED;
    private MaterialCardView colorPanel;
    private SkinGLSurfaceView mGLSurfaceView;
    private ResourceInterface resourceInterface;
    private WebView webView;
    /**
     * The tool button currently shown as selected. Touch handlers reset its background before
     * another button takes its place; it starts as the draw button.
     */
    private View lastView;
    /**
     * Hex color strings from NotifyColorsFromPalette. The smart brush cycles through them when
     * palette mode is on.
     */
    ArrayList<String> mPaletteColor = new ArrayList<>();
    /**
     * Set by pick and erase mode. The next draw-button tap then only clears this flag instead of
     * opening the color picker.
     */
    private boolean afterPick;
    /**
     * Main-thread handler that drives the continuous GL render loop and nothing else.
     */
    private Handler handlerGL = new Handler(Looper.getMainLooper());

    private MinecraftSkinRenderer mRenderer;
    /**
     * Active drawing tool: 0 pen, 1 brush, 2 bucket, 3 smart brush. Brush is the default.
     */
    int currentMode = 1;
    /**
     * True while the color panel is in edit mode, where colors can be deleted or the panel
     * dragged; taps on colors are ignored then.
     */
    private boolean ifColors;
    /**
     * Makes the 3D-preview tooltip check run once per activity instance, even if the preference
     * was already set.
     */
    boolean showToolTipPreview;
    /**
     * Short 50 ms haptic tick, used for panel edit actions.
     */
    private void makeVibrate() {
        Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibe.vibrate(50);//50ms
    }
    private PaletteDbDao mDao;
    private boolean ifLongPressed;
    private PaletteColorsDao mColorsDao;

    /**
     * mIfNeedShowAdsOnlyLast is set after the first color-picker opening, so an ad from the draw
     * button is possible only from the second opening on. mIfNeedShowAds blocks further ads for
     * TIME_OF_LOAD_ADS after one is shown.
     */
    boolean mIfNeedShowAds, mIfNeedShowAdsOnlyLast;
    private RelativeLayout mHelperLayout;
    private RelativeLayout mLeftLayout;


    /**
     * Enters panel edit mode once per press. ifLongPressed stays true until the finger is lifted
     * (onLongPressedUp), which stops repeated long-press callbacks from re-entering. Because
     * ifColors is set first, toggleScroll acts and flips isScrollEnabled to false: it starts the
     * shake animation and makes the container draggable.
     */
    private void onPressedLongColors() {
        if (ifLongPressed || ifColors) return;
        ifColors = true;
        toggleScroll();
        mColorOk.setVisibility(View.VISIBLE);
        ifLongPressed = true;
    }

    /**
     * Leaves panel edit mode and puts every edit-mode field back to its default. The pointer
     * counters are zeroed so the next drag starts from a clean count, and an empty panel is hidden
     * rather than left as an empty box.
     */
    private void onPressedOkColors() {
        mColorOk.setVisibility(View.GONE);
        mDeleteAllColors.setVisibility(View.GONE);
        mColorContainer.clearAnimation();
        mRecycleView.setVerticalScrollBarEnabled(true);
        mColorAdapter.showDeleters(false);
        ifColors = false;
        mCounterPointer = 0;
        mOtherPointer = 0;
        isScrollEnabled = true;
        if (mParse.size() == 0)
            mColorContainer.setVisibility(View.GONE);
    }


    private void onLongPressedUp() {
        ifLongPressed = false;
    }

    private GestureDetector mGestureDetector;

    /**
     * Added to mCounterPointer when deciding whether a drag is multi-touch; it is reset to zero
     * when edit mode ends.
     */
    private float mOtherPointer;

    /**
     * Offset between the finger's raw X and the container's translation, captured at the start of
     * a drag so the container does not jump under the finger.
     */
    private float mMotionDownX;

    private float mMotionDownY;

    /**
     * Approximate number of fingers on the panel. It is set from each touch event and adjusted on
     * down and up in the item listener; a value above one stops the drag.
     */
    private int mCounterPointer;

    boolean mHelperBlock, mHelperDraw;


    private AppCompatImageButton mDeleteAllColors;

    /**
     * False while the panel is in the draggable shake state. The layout manager then refuses to
     * scroll, and the top button saves the panel as a palette instead of clearing it.
     */
    private boolean isScrollEnabled = true;


    /**
     * Re-posts itself every millisecond, so the preview keeps redrawing even though the surface
     * uses RENDERMODE_WHEN_DIRTY. Drawer close, onStop and onDestroy remove it; without that
     * removal it would keep rendering in the background.
     */
    private Runnable runnableGL = new Runnable() {
        @Override
        public void run() {
            mGLSurfaceView.requestRender();
            handlerGL.postDelayed(this, 1);
        }
    };
    /**
     * Scratch flag for the duplicate-color check. It is set to false again after every check, so a
     * result never carries over to the next color.
     */
    private boolean isHasColor;

    /**
     * Builds the whole editor. It restores state, wires every view and listener, picks the skin
     * source, sets up the GL preview and finally starts the WebView. onWebViewInit runs last
     * because the page load needs mDecodeBitmap, resourceInterface and currentMode to be ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Restores the state that Bridge.saveInstanceState wrote in onSaveInstanceState. It runs
        // before any field is read, so the recreation branches below see the restored values.
        Bridge.restoreInstanceState(this, savedInstanceState);
        setContentView(R.layout.skin_editor);
        sharedPreferences = MyApp.getSharedPreferences();
        Intent intent = getIntent();
        // Only a fresh start takes the Intent skin. On recreation the field keeps its current
        // value; if it is still null, the fallback chain further down fills it.
        if (savedInstanceState == null)
            mDecodeBitmap = intent.getStringExtra("base64_skin");
        mDrawingIcon = findViewById(R.id.drawing_icon_editor);
        textView = findViewById(R.id.textView);
        progress1 = findViewById(R.id.progress_1);
        mColorContainer = findViewById(R.id.material_colors_conteiner);
        mColorOk = findViewById(R.id.palette_colors_ok);
        mLeftLayout = findViewById(R.id.linearLayout);
        mDeleteAllColors = findViewById(R.id.delete_all_colors);
        mNavLayout = findViewById(R.id.relative_edit);
        mHelperLayout = findViewById(R.id.helper_layout);
        // Locks the activity to the orientation it started in, so turning the device does not
        // recreate the editor. SimpleOrientationListener rotates the icons instead.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // code for portrait mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // code for landscape mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // One button with two meanings, chosen by isScrollEnabled. With scrolling on (trash icon),
        // it confirms and clears all panel colors. With the panel in drag mode (palette icon), it
        // asks for a name and stores the panel colors as a new palette.
        mDeleteAllColors.setOnClickListener(v -> {
            if (isScrollEnabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SkinEditor.this);
                builder.setTitle(getString(R.string.delete_all_colors_title))
                        .setPositiveButton(R.string.edit_yes, (dialog, which) -> {
                            mParse.clear();
                            mColorAdapter.notifyDataSetChanged();
                        })
                        .setNegativeButton(R.string.edit_no, (dialog, which) -> dialog.cancel());
                builder.show();
            } else {
                AlertDialog.Builder builderpal = new AlertDialog.Builder(SkinEditor.this);
                EditText edittext = new EditText(this);
                edittext.setSingleLine(true);
                builderpal.setTitle(getString(R.string.create_palette));
                builderpal.setMessage(getString(R.string.enter_name));
                builderpal.setView(edittext);
                // Set up the buttons
                builderpal.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    // An empty name only shows an error toast; the dialog closes anyway and
                    // nothing is stored.
                    if (edittext.getText().toString().length() < 1) {
                        Toast toast = Toast.makeText(SkinEditor.this, getString(R.string.alert_error), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        String newName = edittext.getText().toString();
                        // The palette row is inserted before the colors are built, because each
                        // PaletteColors row takes newPalette.getId() as its link.
                        PaletteDb newPalette = new PaletteDb();
                        newPalette.setName(newName);
                        mDao.insert(newPalette);
                        List<PaletteColors> colors = new ArrayList<>();
                        for (int i = 0; i < mParse.size(); i++) {
                            // Alpha is masked off before formatting: for example 0x8000FF00
                            // becomes "00FF00" and is stored as "#00FF00".
                            String newColor = String.format("%06X", (0xFFFFFF & mParse.get(i)));
                            colors.add(new PaletteColors(null, newPalette.getId(), "#" + newColor));
                        }
                        // All color rows are written in one insertInTx call rather than one insert
                        // per color.
                        mColorsDao.insertInTx(colors);
                        Toast.makeText(SkinEditor.this, R.string.successfull_created, Toast.LENGTH_SHORT)
                                .show();
                    }

                });
                builderpal.setNegativeButton(getString(R.string.cancel_options), (dialog, which) -> {

                });

                builderpal.show();
            }
            makeVibrate();
        });

        otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');
        // "##.##" keeps at most two decimals and drops trailing zeros: 0.50196 becomes "0.5" and
        // 1.0 becomes "1".
        formatter = new DecimalFormat("##.##", otherSymbols);


        // Cutout handling, on by default. Only in landscape with ROTATION_90 is the left tool
        // column pushed down by the status-bar inset and right by the height of the first cutout
        // rectangle; other rotations keep the layout margins.
        if (MyApp.getSharedPreferences().getBoolean("enable_cutout_move_panel", true)) {
            ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> {
                int statusBar = insets.getSystemWindowInsetTop();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation() ==
                                Surface.ROTATION_90) {
                    // The margins are applied in a global-layout callback, because the layout
                    // params of mLeftLayout are only final after layout. A listener is added each
                    // time the insets are dispatched in this rotation.
                    mLeftLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    final RelativeLayout.LayoutParams lp =
                                            (RelativeLayout.LayoutParams) mLeftLayout.getLayoutParams();
                                    int right = 0;
                                    // Display cutouts exist only from API 28 on, so older devices
                                    // keep a horizontal margin of 0.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        if (insets.getDisplayCutout() != null) {
                                            right = insets.getDisplayCutout().getBoundingRects().get(0).height();
                                        }
                                    }
                                    lp.setMargins(right, statusBar, 0, 0);
                                    mLeftLayout.setLayoutParams(lp);
                                }
                            });
                }
                // Passes the insets on to the default handling, so the decor view still applies
                // them after this listener reads them.
                ViewCompat.onApplyWindowInsets(v, insets);
                return insets;
            });
        }
        // Hides the navigation bar unless the user turned this off; the default is hidden.
        // onResume, onWindowFocusChanged and onPageFinished repeat the call because the system can
        // bring the bar back.
        if (MyApp.getSharedPreferences().getBoolean("disable_nav_bar", true)) {
            MyConfig.hideNavigationBar(getWindow());
        }
        mColorOk.setOnClickListener(v -> onPressedOkColors());
        colorPanel = findViewById(R.id.color_preview);

        mTablet = isTablet(this);
        // On recreation, rebuilds the parts of the UI that depend on restored fields: the
        // draw-button icon for currentMode, the panel visibility and color, and the undo counter.
        if (savedInstanceState != null) {
            switch (currentMode) {
                case 0:
                    mDrawingIcon.setImageResource(R.drawable.panel_pen);
                    break;
                case 1:
                    mDrawingIcon.setImageResource(R.drawable.panel_brush);
                    break;
                case 2:
                    mDrawingIcon.setImageResource(R.drawable.panel_pickup);
                    break;
                case 3:
                    // Smart mode with palette mode hides the single-color preview, because colors
                    // then come from mPaletteColor and not from mCurrentColor.
                    if (MyApp.getSharedPreferences().getBoolean("enabled_palette_mode", false)) {
                        mDrawingIcon.setImageResource(R.drawable.paleteicon);
                        colorPanel.setVisibility(View.INVISIBLE);
                    } else {
                        mDrawingIcon.setImageResource(R.drawable.panel_brush_stars);
                        colorPanel.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            if (mParse != null) {
                if (mParse.size() != 0) {
                    mColorContainer.setVisibility(View.VISIBLE);
                    colorPanel.setCardBackgroundColor(mCurrentColor);
                }
            }
            // The undo counter shows the number of logged cells. From 1000 on, for example, the
            // text shrinks from 10 to 8 so four digits fit the badge.
            textView.setText(String.valueOf(mDataList.size()));
            if (Integer.valueOf(textView.getText().toString()) > 999) {
                textView.setTextSize(8f);
            } else textView.setTextSize(10f);
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.main_drawer);
        // The preview drawer cannot be swiped open. It opens only through open3d and closes with
        // its close button, the back key or closeDrawers.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mChooseModel = findViewById(R.id.chooseModel);
        mResetCamera = findViewById(R.id.resetCamera);
        mainLayout = findViewById(R.id.main_content);
        loadInterstitial();
        ImageButton imageButton = findViewById(R.id.imageButtonClosePreview);
        imageButton.setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.END, true);
        });
        // Listens to physical rotation while the activity itself is locked. Only when
        // "enable_rotate" is set are the buttons and the GL preview turned to follow the device.
        mOrientationListener = new SimpleOrientationListener(SkinEditor.this) {
            @Override
            public void onSimpleOrientationChanged(int orientation) {
                if (sharedPreferences.getBoolean("enable_rotate", false)) {
                    makeAnimateRotate(mLocker, orientation);
                    makeAnimateRotate(mDrawButton, orientation);
                    makeAnimateRotate(mSaveButton, orientation);
                    makeAnimateRotate(mBackButton, orientation);
                    makeAnimateRotate(mPickButton, orientation);
                    makeAnimateRotate(mEraseButton, orientation);
                    makeAnimateRotate(mCloseButton, orientation);
                    if (mGLSurfaceView != null)
                        rotateGlSurfaceView(orientation);

                    makeAnimateRotate(mChooseModel, orientation);

                }

            }
        };
        mOrientationListener.enable();
        progress1.setMax(100);
        progress1.setProgress(0);
        mRecycleView = findViewById(R.id.colorItems);
        mColorAdapter = new ColorAdapter();
        mRecycleView.setAdapter(mColorAdapter);
        // The layout manager asks isScrollEnabled on every scroll attempt, so switching the flag
        // stops or allows scrolling at once with no new adapter or manager.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                if (isScrollEnabled) {
                    return super.canScrollVertically();
                } else return false;
            }
        };
        mRecycleView.setLayoutManager(layoutManager);
        mRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Long press on the empty list area enters panel edit mode; item views report their own
        // long presses through ColorViewHolder.
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return super.onDown(motionEvent);
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
                onPressedLongColors();
                super.onLongPress(motionEvent);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                return super.onSingleTapConfirmed(motionEvent);
            }
        });
        // A confirmed single tap flips between scroll mode and drag mode. Outside edit mode
        // toggleScroll does nothing, so this tap has no effect there.
        mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                toggleScroll();
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
        // Each event that reaches the list itself sets the pointer count again from scratch, which
        // stops the running count in the item listener from drifting.
        mRecycleView.setOnTouchListener((v, event) -> {
            mCounterPointer = event.getPointerCount();
            return mGestureDetector.onTouchEvent(event);
        });
        mRecycleView.setVerticalScrollBarEnabled(true);
        mRecycleView.setVerticalFadingEdgeEnabled(false);
        // This listener returns false on every path, so it never takes over the touch stream:
        // items still get their clicks, and the listener only watches events to count fingers, end
        // long presses and drag the container.
        final RecyclerView.OnItemTouchListener itemTouchListener = new RecyclerView.OnItemTouchListener() {
            private boolean isDown;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    mCounterPointer = mCounterPointer + e.getPointerCount();
                }
                // On up or cancel the long-press guard is cleared and the drag anchor is released,
                // so the next move starts a new drag with fresh offsets.
                if ((e.getAction() == MotionEvent.ACTION_UP) || (e.getAction() == MotionEvent.ACTION_CANCEL)) {
                    onLongPressedUp();
                    isDown = false;
                    mCounterPointer--;
                }

                // while editing the panel, dragging with a single finger moves the whole color container
                if (ifColors && (e.getAction() == MotionEvent.ACTION_MOVE)) {
                    if (!isDown) {
                        isDown = true;
                        // Example: container translationX 40 and finger raw X 300 give
                        // mMotionDownX 260; when the finger moves to 350, the translation becomes
                        // 350 - 260 = 90.
                        mMotionDownX = e.getRawX() - mColorContainer.getTranslationX();
                        mMotionDownY = e.getRawY() - mColorContainer.getTranslationY();
                    }
                    // A second finger stops moving the container, so multi-touch gestures do not
                    // fling the panel.
                    if (mCounterPointer + mOtherPointer > 1) {
                        return false;
                    }
                    // Drag mode only: while scrolling is on, move events are left to the
                    // RecyclerView to scroll the list.
                    if (isScrollEnabled)
                        return false;
                    mColorContainer.setTranslationX(e.getRawX() - mMotionDownX);
                    mColorContainer.setTranslationY(e.getRawY() - mMotionDownY);
                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        };
        mRecycleView.addOnItemTouchListener(itemTouchListener);

        // Opens the body-part chooser as a headless fragment. commitAllowingStateLoss lets the tap
        // work even after state was saved.
        mChooseModel.setOnClickListener(v -> {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            ModelsSkins newFragment = ModelsSkins.newInstance(mStatePick);
            transaction.add(newFragment, "models_skins");
            transaction.commitAllowingStateLoss();
            mCountOpenParts++;
            // From the ninth opening on, each tap tries an ad. The first interstitial slot is
            // preferred; if it is empty, loadInterstitial starts loads for empty slots and the
            // second slot is shown if already loaded. The counter is reset only when an ad is
            // shown, so later taps keep trying.
            if (mCountOpenParts >= 9) {
                if (mInterstitialVideo != null) {
                    mInterstitialVideo.show(SkinEditor.this);
                    mCountOpenParts = 0;
                } else {
                    loadInterstitial();
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(SkinEditor.this);
                        mCountOpenParts = 0;
                    } else {
                        loadInterstitial();
                    }
                }
            }
        });
        // Asks the page to reset its camera to the default view, if the page exists.
        mResetCamera.setOnClickListener(v -> {
            if (webView != null) {
                webView.loadUrl("javascript:(function() { window.resetCamera();})();");
            }
        });
        // First-run scroll hint for the tool column. A pulsing hand appears only if the column is
        // taller than the screen. Tapping it or scrolling to the bottom stores "scroll_helper", so
        // it never appears again.
        if (!sharedPreferences.getBoolean("scroll_helper", false)) {
            final NestedScrollView scrollView = findViewById(R.id.scrollView);

            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if ((scrollView.getChildAt(0).getHeight() > GetScreenXY.getHeight(SkinEditor.this)) && !checkHeightScroll) {
                                checkHeightScroll = true;
                                final ImageView scrollHelper = new ImageView(SkinEditor.this);
                                scrollHelper.setBackgroundResource(R.drawable.hand_helper);
                                // The hint is 48 by 102 dp, converted to pixels, placed right of
                                // the tool column and vertically centered.
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                                                getResources().getDisplayMetrics())), Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 102,
                                        getResources().getDisplayMetrics())));
                                params.addRule(RelativeLayout.RIGHT_OF, mLeftLayout.getId());
                                params.addRule(RelativeLayout.CENTER_VERTICAL, mLeftLayout.getId());
                                params.rightMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                                        getResources().getDisplayMetrics()));
                                scrollHelper.setLayoutParams(params);
                                mainLayout.addView(scrollHelper);
                                PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.2f);
                                PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.2f);
                                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(scrollHelper, holderX, holderY);
                                animator.setRepeatCount(ObjectAnimator.INFINITE);
                                animator.setRepeatMode(ObjectAnimator.REVERSE);
                                animator.setDuration(1500);
                                animator.start();
                                scrollHelper.setOnClickListener(v -> {
                                    scrollHelper.clearAnimation();
                                    scrollHelper.setVisibility(View.GONE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("scroll_helper", true);
                                    editor.apply();
                                });
                                scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                                    @Override
                                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                        // The bottom is reached when scrollY equals the content
                                        // height minus the viewport height: for example 1800 -
                                        // 1200 = 600.
                                        if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                                            scrollHelper.clearAnimation();
                                            scrollHelper.setVisibility(View.GONE);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putBoolean("scroll_helper", true);
                                            editor.apply();
                                        }
                                    }
                                });
                            }
                        }
                    });

        }
        // Ties the render loop and the texture to the drawer. Closing stops the loop. When the
        // drawer is settling and not fully open, for example right after openDrawer, the latest
        // mMainBitmap is uploaded so the preview shows the current edits.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                handlerGL.removeCallbacks(runnableGL);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_SETTLING && !drawerLayout.isDrawerOpen(GravityCompat.END))
                    mRenderer.updateTexture(mMainBitmap);
            }

        });
        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
        // Skin identity taken from the Intent; NotifyWhenMakeSomeNoise can replace these values
        // later, and the save dialog uses them.
        mIdOfSkin = intent.getLongExtra("id_of_current_edit_skin", -1);
        mHashIcon = intent.getStringExtra("hash_icon");
        mNameOfSkin = intent.getStringExtra("name_of_skin");
        open3d = findViewById(R.id.imageButtonB);
        // Opens the 3D preview and starts the render loop. From the fourth opening on, a rate
        // dialog appears if the app has been launched fewer than 3 times and none is already
        // shown. From the fifth opening on, each tap tries an interstitial using the same slot
        // order as the chooser.
        open3d.setOnClickListener(v -> {
            drawerLayout.openDrawer(GravityCompat.END);
            handlerGL.post(runnableGL);
            countBack++;
            if (countBack > 3 && !ifRated) {
                if (sharedPreferences.getInt("count_launch", 0) < 3) {
                    if (getSupportFragmentManager().findFragmentByTag("rateus") == null) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        RateDialog newFragment = new RateDialog();
                        transaction.add(newFragment, "rateus");
                        transaction.commitAllowingStateLoss();
                        ifRated = true;
                    }
                }
            }
            mCountOpenFull++;
            if (mCountOpenFull > 4) {
                if (mInterstitialVideo != null) {
                    mInterstitialVideo.show(SkinEditor.this);
                    mCountOpenParts = 0;
                } else {
                    loadInterstitial();
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(SkinEditor.this);
                        mCountOpenParts = 0;
                    } else {
                        loadInterstitial();
                    }
                }
            }
        });
        // Zoom on the preview's view scale, only once a skin bitmap exists. Starting at 1.0,
        // eleven taps reach about 2.1, and after that taps do nothing.
        View optionZoomIn = findViewById(R.id.optionZoomIn);
        optionZoomIn.setOnClickListener(v -> {
            if (mMainBitmap != null) {
                if (mScalePreview < 2.1f) {
                    mScalePreview += 0.1f;
                    mGLSurfaceView.setScaleX(mScalePreview);
                    mGLSurfaceView.setScaleY(mScalePreview);
                } else return;
            }
        });
        View optionZoomOut = findViewById(R.id.optionZoomOut);
        optionZoomOut.setOnClickListener(v -> {
            if (mMainBitmap != null) {
                if (mScalePreview > 0.7f) {
                    mScalePreview -= 0.1f;
                    mGLSurfaceView.setScaleX(mScalePreview);
                    mGLSurfaceView.setScaleY(mScalePreview);
                } else return;
            }
        });
        // Palette DAOs from the app-wide session, used to store a panel as a palette.
        mDao = MyApp.getDaoSession().getPaletteDbDao();
        mColorsDao = MyApp.getDaoSession().getPaletteColorsDao();

        // Callbacks from the page's "Android" JavaScript object. WebView calls them on its own
        // background thread, not the main thread, which is why view updates and changes to
        // mDataList and countClick are posted with runOnUiThread.
        resourceInterface = new ResourceInterface(new ResourceInterface.MyBlockClickListener() {
            @Override
            public void arrayOfPaint(String name, String newColor) {
                // Each painted cell is tagged with the current countClick value, so one undo step
                // later restores every cell painted during that click. The list is kept in
                // insertion order, and changed on the main thread only, where undo reads it.
                runOnUiThread(() -> {
                    Backward backward = new Backward();
                    backward.id = countClick;
                    backward.name = name.toCharArray();
                    backward.color = newColor.toCharArray();
                    mDataList.add(backward);
                    // Caps the undo log. When it passes 2000 entries the oldest 1000 are removed,
                    // so 2001 entries become 1001, and the removed steps can no longer be undone.
                    if (mDataList.size() > 2000) {
                        mDataList.subList(0, 1000).clear();

                    }
                });
            }

            // Receives the page's current skin as a data URI. decodeBase64 drops the first 22
            // characters before decoding. A valid image replaces mMainBitmap, and the same trimmed
            // string becomes mDecodeBitmap and the "saved_bitmap" preference; an input too short
            // to decode leaves everything unchanged.
            @Override
            public void getBitmapFromSkin(String b64) {
                Bitmap bmp = decodeBase64(b64);
                if (bmp != null) {
                    mMainBitmap = bmp;
                    mDecodeBitmap = b64.substring(22);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("saved_bitmap", mDecodeBitmap);
                    editor.apply();
                }
            }

            // A color picked inside the page becomes the current color and is added to the panel.
            // The duplicate check is skipped when "duplicate_mode_panel" is on; a duplicate only
            // shows a toast and is not added.
            @Override
            public void onClickBlock(String colorHex) {
                runOnUiThread(() -> {
                    int newcolor = Color.parseColor(colorHex);
                    colorPanel.setCardBackgroundColor(newcolor);
                    mCurrentColor = newcolor;
                    if (!MyApp.getSharedPreferences().getBoolean("duplicate_mode_panel", false)) {
                        for (int i = 0; i < mParse.size(); i++) {
                            if (mParse.get(i).equals(newcolor)) {
                                isHasColor = true;
                            }
                        }
                    }
                    if (!isHasColor) {
                        setAnimateColor();
                        mColorAdapter.addItem(newcolor, true);
                        mColorContainer.setVisibility(View.VISIBLE);
                        // Scrolls to the new last item so the color just added is visible.
                        mRecycleView.scrollToPosition(mParse.size() - 1);
                    } else Toast.makeText(SkinEditor.this, R.string.already_have_color, Toast.LENGTH_SHORT).show();
                    isHasColor=false;
                });

            }

            // Called for each paint tap. It opens a new undo step and, in smart mode, advances the
            // color cycle, then updates the counter and may show the preview tooltip or the rate
            // dialog.
            @Override
            public void onClickItem(String name) {

                runOnUiThread(() -> countClick++);
                int finalNewcolor;
                if (currentMode == 3) {
                    if (!MyApp.getSharedPreferences().getBoolean("enabled_palette_mode", false)) {
                        // Without palette mode the smart brush walks the shade bands of the main
                        // color: with "step_smart" 8 the index goes 0 to 7 and then wraps back to
                        // 0.
                        if (mCountColor >= sharedPreferences.getInt("step_smart", 8)) {
                            mCountColor = 0;
                        }
                        finalNewcolor = SmartColorUtils.getColorBands(getMainColor()).get(mCountColor);
                    } else {
                        // With palette mode the index wraps at the step count or at the palette
                        // size, whichever comes first. With 3 palette colors and step 8 it goes 0,
                        // 1, 2, then 3 equals the size and it wraps to 0. An empty palette falls
                        // back to the shade bands.
                        if (mCountColor >= sharedPreferences.getInt("step_smart", 8)
                                || mCountColor == mPaletteColor.size()) {
                            mCountColor = 0;
                        }
                        if (mPaletteColor.size() != 0) {
                            finalNewcolor = Color.parseColor(mPaletteColor.get(mCountColor));
                        } else
                            finalNewcolor = SmartColorUtils.getColorBands(getMainColor()).get(mCountColor);
                    }
                    mCountColor++;
                    runOnUiThread(() -> {
                        setColorToWebView(finalNewcolor);
                    });
                }

                runOnUiThread(() -> {
                    textView.setText(String.valueOf(mDataList.size()));
                    if (Integer.valueOf(textView.getText().toString()) > 999) {
                        textView.setTextSize(8f);
                    } else textView.setTextSize(10f);
                    if (!showToolTipPreview) {
                        // The preview tooltip is considered after more than 5 paint taps, and at
                        // most once per instance. Tapping it stores "threed_helper" so it is not
                        // shown in later sessions.
                        if (countClick > 5) {
                            if (!sharedPreferences.getBoolean("threed_helper", false)) {
                                ViewTooltip.on(SkinEditor.this, webView, open3d)
                                        .corner(30)
                                        .autoHide(false, 10)
                                        .withShadow(false)
                                        .color(ContextCompat.getColor(SkinEditor.this, R.color.bubbleView_light_text_color))
                                        .align(ALIGN.CENTER)
                                        .position(Position.LEFT)
                                        .text(getString(R.string.skin_preview_helper))
                                        .textColor(Color.WHITE)
                                        .show().setOnClickListener(view -> {
                                    view.setVisibility(View.GONE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("threed_helper", true);
                                    editor.apply();
                                });
                            }
                            showToolTipPreview = true;
                        }
                    }
                    // A long session, more than 170 taps, can also open the rate dialog, under the
                    // same launch-count and tag checks as the preview button.
                    if (countClick > 170) {
                        if (!ifRated) {
                            if (sharedPreferences.getInt("count_launch", 0) < 3) {
                                if (getSupportFragmentManager().findFragmentByTag("rateus") == null) {
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    RateDialog newFragment = new RateDialog();
                                    transaction.add(newFragment, "rateus");
                                    transaction.commitAllowingStateLoss();
                                    ifRated = true;
                                }
                            }
                        }
                    }
                });
            }


            // Start of a stroke in smart mode. The cycle is reset to index 0, that color is sent,
            // and the index moves to 1 so the next cell of the stroke takes the next color.
            @Override
            public void onTouchItem(String name) {
                int finalNewcolor;
                if (currentMode == 3) {
                    mCountColor = 0;
                    if (!MyApp.getSharedPreferences().getBoolean("enabled_palette_mode", false)) {
                        finalNewcolor = SmartColorUtils.getColorBands(getMainColor()).get(mCountColor);
                    } else {
                        if (mPaletteColor.size() != 0) {
                            finalNewcolor = Color.parseColor(mPaletteColor.get(mCountColor));
                        } else
                            finalNewcolor = SmartColorUtils.getColorBands(getMainColor()).get(mCountColor);

                    }
                    mCountColor++;
                    runOnUiThread(() -> {
                        setColorToWebView(finalNewcolor);

                    });

                }

            }

            // End of a stroke in smart mode. The page is set back to the first color and
            // mCountColor stays at 0, so the next stroke starts from the beginning of the cycle.
            @Override
            public void onTouchEnd() {

                int finalNewcolor;
                if (currentMode == 3) {
                    mCountColor = 0;
                    if (!MyApp.getSharedPreferences().getBoolean("enabled_palette_mode", false)) {
                        finalNewcolor = SmartColorUtils.getColorBands(getMainColor()).get(mCountColor);
                    } else {
                        if (mPaletteColor.size() != 0) {
                            finalNewcolor = Color.parseColor(mPaletteColor.get(mCountColor));
                        } else
                            finalNewcolor = SmartColorUtils.getColorBands(getMainColor()).get(mCountColor);

                    }
                    runOnUiThread(() -> {
                        setColorToWebView(finalNewcolor);
                    });

                }

            }

            // Page load progress, forwarded to the main thread; setInvisibleLoad scales it and
            // finishes setup once loading is done.
            @Override
            public void onLoaded(int progress) {
                runOnUiThread(() -> setInvisibleLoad(progress));
            }

        });
        lastView = findViewById(R.id.editButton);
        ImageButton button = findViewById(R.id.optionSetting);
        button.setOnClickListener(v -> {
            FragmentTransaction transactionOptions = getSupportFragmentManager().beginTransaction();
            OptionsSettings newFragmentOptpns = new OptionsSettings();
            transactionOptions.add(newFragmentOptpns, "options_skins");
            transactionOptions.commitAllowingStateLoss();
        });
        mLocker = findViewById(R.id.locker);
        // Toggles the lock. With the new controls, unlocking enables both rotation and the pen and
        // locking disables both; with old controls only rotation is toggled. Any tap also ends the
        // first-run locker hint.
        mLocker.setOnClickListener(v -> {
            disableBlockHelper();


            if (mCurrentLock) {
                mLocker.setBackgroundResource(R.drawable.unlock);
                mCurrentLock = false;
                if (!MyApp.getSharedPreferences().getBoolean("old_control", false)) {
                    if (webView != null) {
                        if (webView != null) {
                            webView.loadUrl("javascript:(function() { window.enabledRotate();window.enabledPen();})();");
                        }
                    }
                } else {
                    webView.loadUrl("javascript:(function() { window.enabledRotate();})();");
                }
            } else {
                mLocker.setBackgroundResource(R.drawable.lock);
                mCurrentLock = true;
                if (!MyApp.getSharedPreferences().getBoolean("old_control", false)) {
                    if (webView != null) {
                        webView.loadUrl("javascript:(function() { window.disabledRotate();window.disabledPen();})();");
                    }

                } else if (webView != null) {
                    webView.loadUrl("javascript:(function() { window.disabledRotate();})();");
                }
            }
        });
        // Fallback chain for the skin: the Intent extra first, then the "saved_bitmap" preference,
        // and only if that is missing the bundled raw skin encoded to base64.
        if (mDecodeBitmap == null) {
            if (getIntent().getStringExtra("base64_skin") != null) {
                mDecodeBitmap = getIntent().getStringExtra("base64_skin");
            } else {
                InputStream steve = getResources().openRawResource(R.raw.steve_skin);
                Bitmap bitmap = BitmapFactory.decodeStream(steve);
                try {
                    steve.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String base64 = Base64Util.encodeBase64(bitmap);
                mDecodeBitmap = sharedPreferences.getString("saved_bitmap", base64);
            }

        }

        // mDecodeBitmap holds bare base64, so it is decoded whole, unlike the data URIs from the
        // page.
        mMainBitmap = decodeBase64WithoutSubString(mDecodeBitmap);
        // An explicit "type_of_skins" extra wins. Otherwise the type is inferred from the bitmap:
        // a skin that SkinRender does not recognize as steve is treated as alex.
        if (getIntent().hasExtra("type_of_skins"))
            mAlexOrSteave = getIntent().getBooleanExtra("type_of_skins", false);
        else mAlexOrSteave = !SkinRender.isSteveSkin(mMainBitmap);

        mGLSurfaceView = findViewById(R.id.previewEdit);
        mRenderer = new MinecraftSkinRenderer(this, R.raw.nullchar, mAlexOrSteave);
        mRenderer.mCharacter.SetRunning(false);
        // 8-bit RGBA with a 16-bit depth buffer and no stencil. Together with the RGBA_8888 format
        // and Z-order on top, the surface has an alpha channel and sits above the window.
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        mGLSurfaceView.setZOrderOnTop(true);
        mGLSurfaceView.setRenderer(mRenderer, getResources().getDisplayMetrics().density);
        // Frames are drawn only on request, either from runnableGL while the drawer is open or
        // from explicit requestRender calls.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGLSurfaceView.setPreserveEGLContextOnPause(true);
        mRenderer.updateTexture(mMainBitmap);
        // The stored visibility choices are applied to the renderer, with ResetRunForBody called
        // before each change, matching the order used by the option setters further down.
        if (sharedPreferences.getBoolean("show_body", true)) {
            mRenderer.mCharacter.ResetRunForBody();
            ShowBody();
        } else {
            mRenderer.mCharacter.ResetRunForBody();
            HideBody();
        }
        if (sharedPreferences.getBoolean("show_overlay", true)) {
            mRenderer.mCharacter.ResetRunForBody();
            ShowBodyOverLay();
        } else {
            mRenderer.mCharacter.ResetRunForBody();
            HideBodyOverlay();
        }
        if (sharedPreferences.getBoolean("show_run", false))
            mRenderer.mCharacter.SetRunning(true);
        else
            mRenderer.mCharacter.SetRunning(false);
        if (sharedPreferences.getBoolean("show_color", false)) {
            int color = Color.parseColor(sharedPreferences.getString("show_color_current",
                    "#F84343"));
            mNavLayout.setBackgroundColor(color);
        } else {
            int color = Color.parseColor("#F9F9F9");
            mNavLayout.setBackgroundColor(color);
        }
        // Posted so it runs after the first layout, when the screen size can be read: the drawer
        // is set to half the screen width and brought in front of the editor.
        navigationView.post(() -> {
            final DrawerLayout.LayoutParams paramsNav = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
            paramsNav.width = (int) Math.round(GetScreenXY.getWidth(SkinEditor.this) * 0.5);
            navigationView.setLayoutParams(paramsNav);
            navigationView.bringToFront();
        });
        mSaveButton = findViewById(R.id.saveButton);
        mBackButton = findViewById(R.id.backButton);
        mEraseButton = findViewById(R.id.eraseButton);
        mPickButton = findViewById(R.id.pickButton);
        mDrawButton = lastView;
        mCloseButton = findViewById(R.id.closeButton);
        setButtonClicker();
        // Stores the starting skin and marks the session as not yet saved; only the "yes" answer
        // of the exit dialog sets "exit_without_save" back to false.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("saved_bitmap", mDecodeBitmap);
        editor.putBoolean("exit_without_save", true);
        editor.apply();

        if (!sharedPreferences.getBoolean("enable_joystick", false)) {
            mLocker.setVisibility(View.VISIBLE);

        }


        // Loads the editor page only now that the skin, the tool mode and the JavaScript bridge
        // are ready.
        onWebViewInit();


    }

    /**
     * Hides the GL surface, destroys the app-open ads, stops the render loop and turns off the
     * orientation listener before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        mGLSurfaceView.setVisibility(View.GONE);
        mGLSurfaceView.refreshDrawableState();
        mGLSurfaceView.requestLayout();
        mGLSurfaceView.requestFocusFromTouch();
        MyApp.getOpenAds().destroyAds();
        handlerGL.removeCallbacks(runnableGL);
        mOrientationListener.disable();
        super.onDestroy();
        Bridge.clear(this);
    }

    /**
     * Lets Bridge store the fields that onCreate restores with Bridge.restoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bridge.saveInstanceState(this, outState);
    }

    /**
     * First-run hint, shown one second after loading if "first_helper" is still true. The draw
     * button pulses and every other button in the column is dimmed to 0.1 alpha. The isFinishing
     * check skips it if the user has already left.
     */
    private void setDrawingHelper() {
        if (MyApp.getSharedPreferences().getBoolean("first_helper", true)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        mHelperDraw = true;
                        mHelperLayout.setVisibility(View.VISIBLE);
                        ViewCompat.setZ(mHelperLayout, 5);
                        final LinearLayout scrollLayout = findViewById(R.id.scroll_layout);
                        ViewCompat.setZ(mLeftLayout, 6);
                        final TextView textView = findViewById(R.id.textinput_helper_text);
                        textView.setText(R.string.open_a_draw_panel_and_select_a_color);
                        AnimatorScale.setScaleAnim(true, mDrawButton, 1200, 1.1f);
                        for (int i = 0; i < scrollLayout.getChildCount(); i++) {
                            if (mDrawButton != scrollLayout.getChildAt(i))
                                scrollLayout.getChildAt(i).setAlpha(0.1f);
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * Undoes setDrawingHelper when the draw button is used: the overlay is hidden, the pulse stops
     * and full alpha is restored. The mHelperDraw guard makes extra calls do nothing.
     */
    private void disableDrawingHelper() {
        if (mHelperDraw) {
            ViewCompat.setZ(mHelperLayout, 0);
            mHelperLayout.setVisibility(View.GONE);
            final LinearLayout scrollLayout = findViewById(R.id.scroll_layout);
            AnimatorScale.setScaleAnim(false, mDrawButton, 10, 1.0f);
            for (int i = 0; i < scrollLayout.getChildCount(); i++) {
                if (mDrawButton != scrollLayout.getChildAt(i))
                    scrollLayout.getChildAt(i).setAlpha(1f);
            }
            mHelperDraw = false;
        }
    }

    /**
     * Second first-run hint, which makes the locker pulse. setColorAdvanced schedules it two
     * seconds after a color is chosen while "first_helper" is true.
     */
    private void setBlockHelper() {
        mHelperBlock = true;
        mHelperLayout.setVisibility(View.VISIBLE);
        ViewCompat.setZ(mHelperLayout, 5);
        ViewCompat.setZ(mLeftLayout, 5);
        ViewCompat.setZ(mLocker, 6);
        final TextView textView = findViewById(R.id.textinput_helper_text);
        textView.setText(R.string.unblock_skin);
        AnimatorScale.setScaleAnim(true, mLocker, 1200, 1.3f);
    }

    /**
     * Ends the locker hint and clears "first_helper", so neither first-run hint is scheduled in
     * later sessions.
     */
    private void disableBlockHelper() {
        if (mHelperBlock) {
            mHelperLayout.setVisibility(View.GONE);
            ViewCompat.setZ(mHelperLayout, 0);
            AnimatorScale.setScaleAnim(false, mLocker, 10, 1.0f);
            mHelperBlock = false;
            MyApp.getSharedPreferences().edit().putBoolean("first_helper", false).apply();
        }
    }

    private int mCountColor;

    /**
     * Wires the touch handlers of the tool column. Tool buttons (erase, pick, draw) become
     * lastView and keep the textlines2 background. Action buttons (save, back, close) only flash
     * it and do not change the selected tool.
     */
    private void setButtonClicker() {
        lastView.setBackgroundResource(R.drawable.textlines2);
        // Save opens SaveAdvancedEdit with the current base64, model type, id, name and icon hash.
        // The tag check stops repeated taps from stacking dialogs.
        mSaveButton.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundResource(R.drawable.textlines2);
                    break;
                case MotionEvent.ACTION_UP:
                    if (lastView != null) {
                        lastView.setBackgroundResource(R.drawable.textlines2);
                    }
                    v.setBackgroundResource(R.drawable.textlines);
                    if (getSupportFragmentManager().findFragmentByTag("save_advanced") == null) {
                        FragmentTransaction transactionAdvance = getSupportFragmentManager().beginTransaction();
                        SaveAdvancedEdit advancedEdit = SaveAdvancedEdit.newInstance(mDecodeBitmap, mAlexOrSteave, (int) mIdOfSkin, mNameOfSkin, mHashIcon);
                        transactionAdvance.add(advancedEdit, "save_advanced");
                        transactionAdvance.commitAllowingStateLoss();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.setBackgroundResource(R.drawable.textlines);
                    break;
            }
            return true;
        });
        Handler handler = new Handler(Looper.getMainLooper());
        // undoes one step every 100 ms while the back button is held
        Runnable repeatTask = new Runnable() {
            @Override
            public void run() {
                // One undo step: countClick drops by one, every entry tagged with the new value is
                // replayed through setBackward, and then those entries are removed. For example,
                // at countClick 5 with entries tagged 4, the step goes to 4 and those cells get
                // their old colors back. At step 0 the whole log is cleared.
                if (countClick <= 0) return;
                if (countClick > 0)
                    countClick--;
                for (int i = 0; i < mDataList.size(); i++) {
                    if (mDataList.get(i).id == countClick) {
                        setBackward(mDataList.get(i).name,
                                String.valueOf(mDataList.get(i).color));
                    }
                }
                for (int i = 0; i < mDataList.size(); i++) {
                    if (mDataList.get(i).id == countClick) {
                        mDataList.remove(i);
                        i--;
                    }
                }
                if (countClick == 0) mDataList.clear();
                textView.setText(String.valueOf(mDataList.size()));
                if (Integer.valueOf(textView.getText().toString()) > 999) {
                    textView.setTextSize(8f);
                } else textView.setTextSize(10f);
                // Asks the page to send its image back through getBitmapFromSkin, so mMainBitmap
                // and the saved skin follow the undo.
                webView.loadUrl("javascript:(function() { Android.getBitmapFromSkin($(\"#SkinImage\").attr(\"src\"));})();");
                handler.postDelayed(this, 100);
            }
        };
        // A long press starts the repeating undo. Up and cancel remove every pending callback on
        // this handler, which stops the repetition.
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                handler.post(repeatTask);
            }
        });
        mBackButton.setOnTouchListener((v, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundResource(R.drawable.textlines2);
                    break;
                // A normal release undoes exactly one step, with the same steps as the repeating
                // task; after a long press, this release also stops the repetition.
                case MotionEvent.ACTION_UP:
                    if (lastView != null) {
                        lastView.setBackgroundResource(R.drawable.textlines2);
                    }
                    handler.removeCallbacksAndMessages(null);
                    if (countClick > 0)
                        countClick--;
                    for (int i = 0; i < mDataList.size(); i++) {
                        if (mDataList.get(i).id == countClick) {
                            setBackward(mDataList.get(i).name,
                                    String.valueOf(mDataList.get(i).color));
                        }
                    }
                    for (int i = 0; i < mDataList.size(); i++) {
                        if (mDataList.get(i).id == countClick) {
                            mDataList.remove(i);
                            i--;
                        }
                    }
                    if (countClick == 0) mDataList.clear();
                    textView.setText(String.valueOf(mDataList.size()));
                    if (Integer.valueOf(textView.getText().toString()) > 999) {
                        textView.setTextSize(8f);
                    } else textView.setTextSize(10f);
                    webView.loadUrl("javascript:(function() { Android.getBitmapFromSkin($(\"#SkinImage\").attr(\"src\"));})();");
                    v.setBackgroundResource(R.drawable.textlines);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.setBackgroundResource(R.drawable.textlines);
                    handler.removeCallbacksAndMessages(null);
                    break;
            }
            return gestureDetector.onTouchEvent(event);
        });
        // Erase first puts the page into plain paint mode and then sets the erase flag. afterPick
        // is set, so the next draw-button tap does not open the color picker.
        mEraseButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundResource(R.drawable.textlines2);
                    break;
                case MotionEvent.ACTION_UP:
                    if (lastView != null) {
                        lastView.setBackgroundResource(R.drawable.textlines);
                    }
                    lastView = v;
                    setPenMode();
                    EraseMode();
                    v.setBackgroundResource(R.drawable.textlines2);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (lastView != v)
                        v.setBackgroundResource(R.drawable.textlines);
                    break;

            }
            return true;
        });
        // Pick mode lets the page sample a cell's color; the result comes back through
        // onClickBlock.
        mPickButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundResource(R.drawable.textlines2);
                    break;
                case MotionEvent.ACTION_UP:
                    if (lastView != null) {
                        lastView.setBackgroundResource(R.drawable.textlines);
                    }
                    lastView = v;
                    setPickColorMode();
                    v.setBackgroundResource(R.drawable.textlines2);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (lastView != v)
                        v.setBackgroundResource(R.drawable.textlines);
                    break;
            }

            return true;
        });
        // Draw applies the tool stored in currentMode and sends the current color to the page.
        // Then, unless the last tool was pick or erase, it opens AdvancedColorPicker. After pick
        // or erase, that tap only clears afterPick, so returning to drawing keeps the sampled
        // color without the picker.
        mDrawButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundResource(R.drawable.textlines2);
                    break;
                case MotionEvent.ACTION_UP:
                    if (lastView != null) {
                        lastView.setBackgroundResource(R.drawable.textlines);
                    }
                    lastView = v;
                    disableDrawingHelper();
                    switch (currentMode) {
                        case 0:
                            setPen();
                            break;
                        case 1:
                            setBrush();
                            break;
                        case 2:
                            setBucket();
                            break;
                        case 3:
                            setSmartBrush();
                            break;

                    }
                    setColorToWebView(getMainColor());
                    if (!afterPick) {

                        if (getSupportFragmentManager().findFragmentByTag("colorpick") == null) {
                            FragmentTransaction transactionColorPick = getSupportFragmentManager().beginTransaction();
                            AdvancedColorPicker advancedColorPicker = new AdvancedColorPicker();
                            transactionColorPick.add(advancedColorPicker, "colorpick");
                            transactionColorPick.commitAllowingStateLoss();
                            // The ad block runs only when a new picker is actually added. The
                            // first time it only sets mIfNeedShowAdsOnlyLast. On later openings a
                            // loaded ad from either slot is shown, and mIfNeedShowAds then holds
                            // off further ads from this path for one minute.
                            if (!mIfNeedShowAds) {
                                if (mIfNeedShowAdsOnlyLast) {
                                    if (mInterstitialVideo != null) {
                                        mInterstitialVideo.show(SkinEditor.this);
                                        mIfNeedShowAds = true;
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!isFinishing())
                                                    mIfNeedShowAds = false;
                                            }
                                        }, TIME_OF_LOAD_ADS);
                                    } else {
                                        if (mInterstitialAd != null) {
                                            loadInterstitial();
                                            mInterstitialAd.show(SkinEditor.this);
                                            mIfNeedShowAds = true;
                                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!isFinishing())
                                                        mIfNeedShowAds = false;
                                                }
                                            }, TIME_OF_LOAD_ADS);
                                        } else {
                                            loadInterstitial();
                                        }
                                    }
                                }
                            }
                            mIfNeedShowAdsOnlyLast = true;
                        }

                    } else {
                        afterPick = false;
                    }


                    v.setBackgroundResource(R.drawable.textlines2);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (lastView != v)
                        v.setBackgroundResource(R.drawable.textlines);
                    break;

            }

            return true;
        });
        // Close asks for confirmation. "Yes" marks the session as deliberately left and finishes;
        // "no" keeps editing.
        mCloseButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundResource(R.drawable.textlines2);
                    break;
                case MotionEvent.ACTION_UP:

                    AlertDialog.Builder builder = new AlertDialog.Builder(SkinEditor.this);
                    builder.setTitle(getString(R.string.edit_save_edit))
                            .setPositiveButton(R.string.edit_yes, (dialog, which) -> {
                                dialog.cancel();
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("exit_without_save", false);
                                editor.apply();
                                finish();
                            })
                            .setNegativeButton(R.string.edit_no, (dialog, which) -> dialog.cancel());
                    builder.show();
                    v.setBackgroundResource(R.drawable.textlines);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.setBackgroundResource(R.drawable.textlines);
                    break;

            }

            return true;
        });
    }

    /**
     * Converts the color to a CSS rgba() on the page's color trigger. Alpha 0 to 255 becomes a
     * fraction: 128 / 2.55 / 100 = 0.50196, formatted as "0.5", and 255 becomes "1".
     */
    private void setColorToWebView(int newColor) {
        int red = Color.red(newColor);
        int green = Color.green(newColor);
        int blue = Color.blue(newColor);
        int alpha = Color.alpha(newColor);
        String colorA = formatter.format(((double) alpha / 2.55) / 100);
        Log.e("CHECK APLA to JS", String.valueOf(colorA));
        webView.loadUrl("javascript:(function() { $('.miniColors-trigger').css('background-color', 'rgba("
                + red + "," + green + "," + blue + "," + colorA + ")');})();");
    }


    /**
     * Short pop from 1.5x back to 1x on the color preview, to signal a color change.
     */
    private void setAnimateColor() {
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.5f, 1.0f);
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.5f, 1.0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(colorPanel, holderX, holderY);
        animator.setDuration(200);
        animator.start();
    }


    /**
     * Calls hideBodyPart with false for each of the six base parts; ShowBody passes true for the
     * same six.
     */
    private void HideBody() {
        mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_LEG, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_LEG, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_ARM, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.HEAD, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.BODY, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_ARM, false);
    }

    /**
     * Same as HideBody for the six overlay parts (hat, jacket, sleeves, leg overlays).
     */
    private void HideBodyOverlay() {
        mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_LEG_OVERLAY, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_LEG_OVERLAY, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_SLEEVE, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.HAT, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.JACKET, false);
        mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_SLEEVE, false);

    }

    private void ShowBody() {
        mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_LEG, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_LEG, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_ARM, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.HEAD, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.BODY, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_ARM, true);
    }

    private void ShowBodyOverLay() {
        mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_LEG_OVERLAY, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_LEG_OVERLAY, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.LEFT_SLEEVE, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.HAT, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.JACKET, true);
        mRenderer.mCharacter.hideBodyPart(BodyPart.RIGHT_SLEEVE, true);
    }

    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * The active color. The smart brush uses it as the base for its shade bands.
     */
    public int getMainColor() {
        return mCurrentColor;
    }

    /**
     * Puts text on the system clipboard as plain text under a fixed label.
     */
    public void setClipboard(String text) {
        ClipboardManager clipboard =
                (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip =
                ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Builds the page function name from the part key: "head" becomes window.sethead(), and
     * "leftarmoverlay" becomes window.setleftarmoverlay().
     */
    private void loadBody(String newbody) {
        webView.loadUrl("javascript:(function() { window.set" + newbody + "();})();");
    }


    /**
     * Loads each of the two interstitial slots only if it is empty. A slot is emptied again when
     * loading fails or when its ad is shown, dismissed or fails to show, so each loaded ad is used
     * once and the next call starts a new load for it.
     */
    private void loadInterstitial() {
        if (mInterstitialVideo == null) {
            InterstitialAd.load(
                    this,
                    "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    MyConfig.getAds(this),
                    new InterstitialAdLoadCallback() {


                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            mInterstitialVideo = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            mInterstitialVideo = interstitialAd;
                            mInterstitialVideo.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    mInterstitialVideo = null;
                                    // Called when fullscreen content is dismissed.
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    mInterstitialVideo = null;
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                    mInterstitialVideo = null;
                                }
                            });
                        }
                    });

        }

        if (mInterstitialAd == null) {
            InterstitialAd.load(
                    this,
                    "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY",
                    MyConfig.getAds(this),
                    new InterstitialAdLoadCallback() {


                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            mInterstitialAd = null;

                        }

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    mInterstitialAd = null;
                                    // Called when fullscreen content is dismissed.
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    mInterstitialAd = null;
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                    mInterstitialAd = null;
                                }
                            });
                        }
                    });

        }
    }


    /**
     * Back first closes an open preview drawer. Otherwise it shows the same save-and-exit
     * confirmation as the close button.
     */
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(SkinEditor.this);
        builder.setTitle(getString(R.string.edit_save_edit))
                .setPositiveButton(R.string.edit_yes, (dialog, which) -> {
                    dialog.cancel();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("exit_without_save", false);
                    editor.apply();
                    finish();
                })
                .setNegativeButton(R.string.edit_no, (dialog, which) -> dialog.cancel());
        builder.show();
    }

    /**
     * Registers for EventBus events while visible. If the preview drawer was left open, the render
     * loop is restarted and the texture uploaded again, because onStop stopped the loop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        mGLSurfaceView.onResume();
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            handlerGL.post(runnableGL);
            mGLSurfaceView.requestRender();
            mGLSurfaceView.mRenderer.updateTexture(mMainBitmap);
        }
        MyApp.getOpenAds().showAdIfAvailable(this);
    }

    /**
     * Mirrors onStart: it unregisters from EventBus, pauses the GL surface and stops the render
     * loop if the drawer is open.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        mGLSurfaceView.onPause();
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            handlerGL.removeCallbacks(runnableGL);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Pen mode (0): plain painting flags, the lock state reset to unlocked, and smart painting
     * off. With old controls, the page's pen is enabled explicitly.
     */
    public void setPen() {
        currentMode = 0;
        setPenMode();
        if (mCurrentLock) {
            mLocker.setBackgroundResource(R.drawable.unlock);
            mCurrentLock = false;
        }
        mDrawingIcon.setImageResource(R.drawable.panel_pen);
        if (webView != null) {
            if (!MyApp.getSharedPreferences().getBoolean("old_control", false)) {
                webView.loadUrl("javascript:(function() { $.smartPainting = false;})();");
            } else {
                webView.loadUrl("javascript:(function() { window.enabledPen();$.smartPainting = false;})();");
            }
        }
    }

    /**
     * Brush mode (1): marks the paint button in the page, clears the pick, erase and smart flags,
     * and with old controls disables the page's pen.
     */
    public void setBrush() {
        currentMode = 1;
        colorPanel.setVisibility(View.VISIBLE);
        mDrawingIcon.setImageResource(R.drawable.panel_brush);
        if (webView != null) {
            if (!MyApp.getSharedPreferences().getBoolean("old_control", false)) {
                webView.loadUrl("javascript:(function() { $('.button.paint').addClass('selected');$('.button.fill').removeClass('selected');$('.button.color-dropper').removeClass('selected');$.getcolor = false;$.erase = false;$.smartPainting = false;})();");
            } else {
                webView.loadUrl("javascript:(function() { window.disabledPen();$('.button.paint').addClass('selected');$('.button.fill').removeClass('selected');$('.button.color-dropper').removeClass('selected');$.getcolor = false;$.erase = false;$.smartPainting = false;})();");
            }

        }


    }

    /**
     * Bucket mode (2). setPenMode runs first and setFillMode second, so the fill button ends up as
     * the one selected.
     */
    public void setBucket() {
        currentMode = 2;
        setPenMode();
        setFillMode();
        colorPanel.setVisibility(View.VISIBLE);
        mDrawingIcon.setImageResource(R.drawable.panel_pickup);
        if (webView != null) {
            if (!MyApp.getSharedPreferences().getBoolean("old_control", false)) {
                webView.loadUrl("javascript:(function() { $.getcolor = false;$.erase = false;$.smartPainting = false;})();");

            } else {
                webView.loadUrl("javascript:(function() { window.enabledPen();$.getcolor = false;$.erase = false;$.smartPainting = false;})();");
            }
        }
    }

    /**
     * Marks the dropper as selected and turns on the page's $.getcolor. afterPick stops the next
     * draw tap from opening the color picker.
     */
    private void setPickColorMode() {
        webView.loadUrl("javascript:(function() { $('.button.paint').removeClass('selected');$('.button.fill').removeClass('selected');$('.button.color-dropper').addClass('selected');})();");
        webView.loadUrl("javascript:(function() { $.getcolor = true;$.erase = false;$.smartPainting = false;})();");
        afterPick = true;
    }

    private void setPenMode() {
        webView.loadUrl("javascript:(function() { $('.button.paint').addClass('selected');$('.button.fill').removeClass('selected');$('.button.color-dropper').removeClass('selected');})();");
        webView.loadUrl("javascript:(function() { $.getcolor = false;$.erase = false;$.smartPainting = false;})();");
    }

    private void setFillMode() {
        webView.loadUrl("javascript:(function() { $('.button.paint').removeClass('selected');$('.button.color-dropper').removeClass('selected');$('.button.fill').addClass('selected');})();");
        webView.loadUrl("javascript:(function() { $.getcolor = false;$.erase = false;})();");
    }

    /**
     * Smart brush mode (3): same page state as the brush, with $.smartPainting on. With palette
     * mode, the single-color preview is hidden because colors come from the palette.
     */
    public void setSmartBrush() {
        currentMode = 3;
        if (MyApp.getSharedPreferences().getBoolean("enabled_palette_mode", false)) {
            mDrawingIcon.setImageResource(R.drawable.paleteicon);
            colorPanel.setVisibility(View.INVISIBLE);
        } else {
            mDrawingIcon.setImageResource(R.drawable.panel_brush_stars);
            colorPanel.setVisibility(View.VISIBLE);
        }
        if (webView != null) {
            if (!MyApp.getSharedPreferences().getBoolean("old_control", false)) {
                webView.loadUrl("javascript:(function() { $('.button.paint').addClass('selected');$('.button.fill').removeClass('selected');$('.button.color-dropper').removeClass('selected');$.getcolor = false;$.erase = false;$.smartPainting = true;})();");
            } else {
                webView.loadUrl("javascript:(function() { window.disabledPen();$('.button.paint').addClass('selected');$('.button.fill').removeClass('selected');$('.button.color-dropper').removeClass('selected');$.getcolor = false;$.erase = false;$.smartPainting = true;})();");
            }
        }
    }

    private void setSmartPainting() {
        webView.loadUrl("javascript:(function() { $('.button.paint').addClass('selected');$('.button.fill').removeClass('selected');$('.button.color-dropper').removeClass('selected');})();");
        webView.loadUrl("javascript:(function() { $.getcolor = false;$.erase = false;$.smartPainting = true;})();");
    }

    /**
     * Applies a color chosen in the picker: preview, current color and page. In palette mode with
     * the smart brush it stops before touching the panel, because the panel is not used there.
     * Otherwise the color is added unless already present, with no duplicate-mode check here.
     */
    public void setColorAdvanced(int newColor) {
        // On first run, the locker hint appears two seconds later unless the activity is finishing
        // by then.
        if (MyApp.getSharedPreferences().getBoolean("first_helper", true)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing())
                        setBlockHelper();
                }
            }, 2000);
        }
        colorPanel.setCardBackgroundColor(newColor);
        mCurrentColor = newColor;
        setColorToWebView(newColor);
        if (MyApp.getSharedPreferences().getBoolean("enabled_palette_mode", false)) {
            switch (currentMode) {
                case 0:
                case 1:
                case 2:
                    break;
                case 3:
                    return;
            }
        }
        for (int i = 0; i < mParse.size(); i++) {
            if (mParse.get(i).equals(newColor)) {
                isHasColor = true;
            }
        }
        if (!isHasColor) {
            mColorAdapter.addItem(newColor, true);
            mColorContainer.setVisibility(View.VISIBLE);
            mRecycleView.scrollToPosition(mParse.size() - 1);
        }
        isHasColor = false;

        setAnimateColor();
    }

    /**
     * Turns on erase in the page and sets afterPick, but only if the WebView exists.
     */
    private void EraseMode() {
        if (webView != null) {
            webView.loadUrl("javascript:(function() { $.getcolor = false;$.erase = true;$.smartPainting = false;})();");
            afterPick = true;
        }
    }


    /**
     * Expects a data URI. Input of 22 characters or fewer returns null, and the caller then keeps
     * its current bitmap.
     */
    private static Bitmap decodeBase64(String input) {
        if (input.length() > 22) {
            byte[] decodedBytes = Base64.decode(
                    input.substring(22, input.length())
                    , 0);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } else return null;
    }

    /**
     * Keeps only base64 characters, so line breaks or quotes cannot break the single-quoted
     * JavaScript string the result is placed in.
     */
    private static String base64Alphabet(String input) {
        if (input == null) return null;
        return input.replaceAll("[^A-Za-z0-9+/=]", "");
    }

    private static Bitmap decodeBase64WithoutSubString(String input) {
        byte[] decodedBytes = Base64.decode(
                input
                , 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Shows an interstitial on request, using the same slot order as the chooser and preview
     * buttons.
     */
    public void showAds() {
        if (mInterstitialVideo != null) {
            mInterstitialVideo.show(SkinEditor.this);
        } else {
            loadInterstitial();
            if (mInterstitialAd != null) {
                mInterstitialAd.show(SkinEditor.this);
            } else {
                loadInterstitial();
            }
        }
    }

    /**
     * Colors the tool panel with the stored custom color or the default #F9F9F9, and stores the
     * choice so onCreate applies it next time.
     */
    public void showBackgroundColor(boolean isChecked) {
        if (isChecked) {
            int color = Color.parseColor(sharedPreferences.getString("show_color_current",
                    "#F84343"));
            mNavLayout.setBackgroundColor(color);
        } else {
            int color = Color.parseColor("#F9F9F9");
            mNavLayout.setBackgroundColor(color);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_color", isChecked);
        editor.apply();
    }

    /**
     * Stores the option and applies it to the renderer now; onCreate reads the same key on the
     * next start.
     */
    public void showBody(boolean isChecked) {
        if (isChecked) {
            mRenderer.mCharacter.ResetRunForBody();
            ShowBody();
        } else {
            mRenderer.mCharacter.ResetRunForBody();
            HideBody();
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_body", isChecked);
        editor.apply();

    }

    public void showOverlay(boolean isChecked) {
        if (isChecked) {
            mRenderer.mCharacter.ResetRunForBody();
            ShowBodyOverLay();
        } else {
            mRenderer.mCharacter.ResetRunForBody();
            HideBodyOverlay();
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_overlay", isChecked);
        editor.apply();
    }

    /**
     * Starts or stops the running animation of the preview model and stores the choice as
     * "show_run".
     */
    public void showRun(boolean isChecked) {
        if (isChecked)
            mRenderer.mCharacter.SetRunning(true);
        else
            mRenderer.mCharacter.SetRunning(false);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("show_run", isChecked);
        editor.apply();
    }

    /**
     * Stores the panel color as "#RRGGBB" without alpha, for example 0xFF123456 becomes "#123456".
     */
    public void setCurrentColorBackgroundOptions(int newcolor) {
        String hex = String.format("#%06X", 0xFFFFFF & newcolor);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("show_color_current", hex);
        editor.apply();
        mNavLayout.setBackgroundColor(newcolor);
    }

    /**
     * Shows the given body part in the page and stores it in mStatePick, so onPageFinished can
     * apply it again after a reload. The camera is reset, old controls are unlocked, and the zoom
     * becomes 30 (25 plus one ZoomIn step).
     */
    public void setStatePick(int newPick) {
        mStatePick = newPick;
        switch (newPick) {
            case 0:
                loadBody("head");
                break;
            case 1:
                loadBody("body");
                break;
            case 2:
                loadBody("leftarm");
                break;
            case 3:
                loadBody("rightarm");
                break;
            case 4:
                loadBody("leftleg");
                break;
            case 5:
                loadBody("rightleg");
                break;
            case 6:
                loadBody("headoverlay");
                break;
            case 7:
                loadBody("bodyoverlay");
                break;
            case 8:
                loadBody("leftarmoverlay");
                break;
            case 9:
                loadBody("rightarmoverlay");
                break;
            case 10:
                loadBody("leftlegoverlay");
                break;
            case 11:
                loadBody("rightlegoverlay");
                break;
        }
        if (webView != null) {
            webView.loadUrl("javascript:(function() { window.resetCamera();})();");
            if (MyApp.getSharedPreferences().getBoolean("old_control", false)) {
                mLocker.setBackgroundResource(R.drawable.unlock);
                mCurrentLock = false;
                if (webView != null) {
                    webView.loadUrl("javascript:(function() { window.enabledRotate();})();");
                }
            }
        }
        mCurrentZoom = 25;
        ZoomIn();

    }


    /**
     * Page progress is divided by 0.64, so a report of 64 gives 100 and 32 gives 50. When the
     * value passes 99 (at 64 and above), the bar is hidden and touches reach the page. The stored
     * part and zoom are then applied, and the first-run hints are scheduled.
     */
    public void setInvisibleLoad(int progress) {

        final double pr = progress / 0.64;
        progress1.setProgress((int) pr);
        if (pr > 99) {
            if (!MyApp.getSharedPreferences().getBoolean("old_control", false)) {
                setDrawingHelper();
            }
            progress1.setVisibility(View.GONE);
            // Removing the blocking listener from onWebViewInit is what enables painting; before
            // this point, every touch on the page is swallowed.
            if (webView != null) webView.setOnTouchListener(null);
            if (mStatePick != 0)
                setStatePick(mStatePick);
            mCurrentZoom = 25;
            ZoomIn();
            if (!sharedPreferences.getBoolean("parts_helper", false)) {
                new Handler(Looper.getMainLooper())
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    ViewTooltip.on(SkinEditor.this, webView, mChooseModel)
                                            .corner(30)
                                            .autoHide(false, 10)
                                            .withShadow(false)
                                            .color(ContextCompat.getColor(SkinEditor.this, R.color.bubbleView_light_text_color))
                                            .position(Position.BOTTOM)
                                            .align(ALIGN.CENTER)
                                            .text(getString(R.string.bodyparts))
                                            .textColor(Color.WHITE)
                                            .show().setOnClickListener(view -> {
                                        view.setVisibility(View.GONE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putBoolean("parts_helper", true);
                                        editor.apply();
                                    });
                                }
                            }
                        }, 2000);
            }

        }
    }

    /**
     * Steps the zoom up by 5 while below 100, then sends it to the page. At 100 the same value is
     * sent again.
     */
    private void ZoomIn() {
        if (mCurrentZoom < 100) {
            mCurrentZoom += 5;
        }
        webView.loadUrl("javascript:(function() { window.zoomIn(" + mCurrentZoom + ");})();");
    }

    /**
     * Steps the zoom down by 5 while above 10, then sends it to the page.
     */
    private void ZoomOut() {
        if (mCurrentZoom > 10) {
            mCurrentZoom -= 5;
        }
        webView.loadUrl("javascript:(function() { window.zoomIn(" + mCurrentZoom + ");})();");
    }

    /**
     * Inclusive on both ends: (1, 3) returns 1, 2 or 3.
     */
    private int getRandomFrom(int min, int max) {
        return new Random().nextInt(max - min + 1) + min;
    }

    /**
     * True for large and xlarge screen layouts. The rotation tables use it because such devices
     * have a different natural orientation.
     */
    private boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Restores one cell for undo: sets the page's $.fbc to the saved color, then calls the page's
     * $.br with the cell name.
     */
    private void setBackward(char[] names, String color) {
        webView.loadUrl("javascript:(function() { $.fbc = '" + color + "';var cer = $('.cell." +
                String.valueOf(names) + "');$.br('" + String.valueOf(names) + "');})();");
    }

    /**
     * Adapter over the activity's mParse list with no copy of its own. The last flag makes items
     * animate in while bound, until the final position has been bound.
     */
    class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
        private boolean last;
        private boolean mShowDelete;

        /**
         * Appends a color and notifies only that insertion. showLast turns on the grow-in
         * animation for bindings that follow.
         */
        public void addItem(Integer color, boolean showLast) {
            mParse.add(color);
            last = showLast;
            notifyItemInserted(mParse.size() - 1);
        }

        /**
         * Replaces the list reference itself, so later reads of mParse see the new list; the
         * adapter is not notified here.
         */
        public void setItems(ArrayList<Integer> paletteItems) {
            mParse = paletteItems;
        }

        /**
         * Shows or hides the delete badges and rebinds every item so the change appears at once.
         */
        public void showDeleters(boolean enabled) {
            mShowDelete = enabled;
            notifyDataSetChanged();
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.element_color, parent, false);
            return new ColorViewHolder(view, new ColorViewHolder.IMyViewHolderClicks() {
                @Override
                public void onClickLong(int counter) {
                    onPressedLongColors();
                }

                @Override
                public void onDoubleTap(int clickDouble) {
                    toggleScroll();

                }

                // Choosing a color is ignored in edit mode. Otherwise the color becomes current,
                // is sent to the page, and both the item and the preview animate.
                @Override
                public void onClickColor(int counterClick, View view) {
                    if (ifColors) return;
                    int newParse = mParse.get(counterClick);
                    colorPanel.setCardBackgroundColor(newParse);
                    setColorToWebView(newParse);
                    mCurrentColor = newParse;
                    PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f, 1.0f);
                    PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f, 1.0f);
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, holderX, holderY);
                    animator.setDuration(200);
                    animator.start();
                    setAnimateColor();
                }

                // Confirms deletion with a dot in the color itself. Deleting the last color leaves
                // edit mode and hides the panel.
                @Override
                public void onDeleteColor(int counterDel) {
                    String hex = String.format("#%06X", (0xFFFFFF & mParse.get(counterDel)));
                    final String delete_color = getString(R.string.delete_color);
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(view.getContext());
                    builder.setMessage(Html.fromHtml(delete_color + " <font color='" + hex + "'>⬤</font>"))
                            .setPositiveButton(R.string.edit_yes, (dialog, which) -> {
                                mParse.remove(counterDel); // remove the item from list
                                if (mParse.size() == 0) {
                                    onPressedOkColors();
                                    mColorContainer.setVisibility(View.INVISIBLE);
                                }
                                notifyDataSetChanged();
                                dialog.dismiss();

                            })
                            .setNegativeButton(R.string.edit_no, (dialog, which) -> {
                                dialog.dismiss();

                            })
                            .show();
                }

            });
        }

        /**
         * The item background must be a GradientDrawable; its fill is set to the color at this
         * position.
         */
        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            ((GradientDrawable) holder.mColor.getBackground()).setColor(mParse.get(position));
            if (mShowDelete)
                holder.mDeleteColor.setVisibility(View.VISIBLE);
            else holder.mDeleteColor.setVisibility(View.GONE);
            // While last is true, each bound item grows from 0.15x to full size. Binding the final
            // position turns the flag off, so older items animate only in the same pass as a new
            // one.
            if (last) {
                PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.15f, 1.0f);
                PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.15f, 1.0f);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(holder.mColor, holderX, holderY);
                animator.setDuration(400);
                animator.start();
                if (position == mParse.size() - 1)
                    last = false;
            }
        }

        @Override
        public int getItemCount() {
            // Return how many items we should add in the Recyclerview
            if (mParse != null)
                return mParse.size();
            else return 0;
        }
    }

    /**
     * Works only in edit mode. It flips between scroll mode (trash icon, delete badges, scrollbar)
     * and drag mode (shake, palette icon, no badges).
     */
    private void toggleScroll() {
        if (ifColors) {
            mDeleteAllColors.setVisibility(View.VISIBLE);
            isScrollEnabled = !isScrollEnabled;
            mColorContainer.requestLayout();
            if (isScrollEnabled) {
                mColorContainer.clearAnimation();
                mRecycleView.setVerticalScrollBarEnabled(true);
                mDeleteAllColors.setImageResource(R.drawable.ic_trash_menu);
                mColorAdapter.showDeleters(true);
            } else {
                mColorContainer.startAnimation(animShake);
                mDeleteAllColors.setImageResource(R.drawable.paleteicon);
                mRecycleView.setVerticalScrollBarEnabled(false);
                mColorAdapter.showDeleters(false);
            }
            mRecycleView.requestLayout();
            makeVibrate();
        }

    }

    /**
     * Sets up the WebView and loads the page that matches the model type and control style.
     * onPageFinished then pushes the current skin and editor state into the page.
     */
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    private void onWebViewInit() {
        webView = findViewById(R.id.webView);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAllowContentAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // touches are swallowed until the editor reports that loading is complete
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Returning true consumes long clicks, so the WebView's own long-press handling does not
        // run over the grid.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }
        });
        // The page reaches resourceInterface under the name "Android", which is the name used in
        // calls such as Android.getBitmapFromSkin.
        webView.addJavascriptInterface(resourceInterface, "Android");
        if (!mAlexOrSteave) {
            if (MyApp.getSharedPreferences().getBoolean("old_control", false)) {
                webView.loadUrl("file:///android_asset/steveold.html");
            } else
                webView.loadUrl("file:///android_asset/steve.html");

        } else {
            if (MyApp.getSharedPreferences().getBoolean("old_control", false)) {
                webView.loadUrl("file:///android_asset/alexold.html");
            } else
                webView.loadUrl("file:///android_asset/alex.html");
        }

        webView.setWebViewClient(new WebViewClientCompat() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The skin goes in first as a PNG data URI, so the state applied after it works on
                // the loaded image.
                view.loadUrl("javascript:(function() { $('#SkinLoader').attr('src', 'data:image/png;base64," + base64Alphabet(mDecodeBitmap) + "');})();");
                switch (currentMode) {
                    case 0:
                        setPen();
                        break;
                    case 1:
                        setBrush();
                        break;
                    case 2:
                        setBucket();
                        break;
                    case 3:
                        setSmartBrush();
                        break;
                }
                // Optional grid borders: every .cell becomes 28px square with a 1px solid border
                // in "border_key", default #666666.
                if (sharedPreferences.getBoolean("border_enabled", false)) {
                    webView.loadUrl("javascript:(function() { $('.cell').each(function() {" +
                            "$( this ).css('width', '28px');" +
                            "$( this ).css('height', '28px');" +
                            "$( this ).css('border', 'solid " + sharedPreferences.getString("border_key", "#666666") + "');" +
                            "$( this ).css('border-width', '1px');" +
                            "});})();");
                }
                setColorToWebView(getMainColor());
                if (mStatePick != 0)
                    setStatePick(mStatePick);
                // With the new controls, rotation and the pen start enabled after every page load,
                // whatever the lock state was.
                if (!MyApp.getSharedPreferences().getBoolean("old_control", false)) {
                    webView.loadUrl("javascript:(function() { window.enabledRotate();window.enabledPen();})();");
                }
                String patch = SaveFileInToDisk.getPatch(SkinEditor.this);
                webView.loadUrl("javascript:(function() { window.setBG('" + patch + "');})();");
                if (MyApp.getSharedPreferences().getBoolean("disable_nav_bar", true))
                    MyConfig.hideNavigationBar(getWindow());
            }

        });
    }

    /**
     * Maps the four orientation values to a renderer angle and a rotate mode for the surface.
     * Tablets and phones use different tables: orientation 0 gives 0 on a tablet and 90 on a
     * phone.
     */
    private void rotateGlSurfaceView(int orientation) {
        if (orientation == 0) {
            if (mTablet) {
                mGLSurfaceView.mRenderer.setmRotate(0);
                mGLSurfaceView.setRotateMode(0);
            } else {
                mGLSurfaceView.mRenderer.setmRotate(90);
                mGLSurfaceView.setRotateMode(1);

            }
        } else if (orientation == 2) {
            if (mTablet) {
                mGLSurfaceView.mRenderer.setmRotate(180);
                mGLSurfaceView.setRotateMode(3);

            } else {
                mGLSurfaceView.mRenderer.setmRotate(-90);
                mGLSurfaceView.setRotateMode(2);

            }
        } else if (orientation == 1) {
            if (mTablet) {
                mGLSurfaceView.mRenderer.setmRotate(90);
                mGLSurfaceView.setRotateMode(1);
            } else {
                mGLSurfaceView.mRenderer.setmRotate(-180);
                mGLSurfaceView.setRotateMode(3);

            }
        } else if (orientation == 3) {
            if (mTablet) {
                mGLSurfaceView.mRenderer.setmRotate(270);
                mGLSurfaceView.setRotateMode(2);
            } else {
                mGLSurfaceView.mRenderer.setmRotate(0);
                mGLSurfaceView.setRotateMode(0);

            }
        }
    }


    /**
     * Turns a tool button to match the device orientation, with a different table for tablets.
     * Orientation 2 gives -180 on a tablet and 90 on a phone.
     */
    private void makeAnimateRotate(View view, int orientation) {
        if (orientation == 0) {
            if (mTablet) {
                view.animate().rotation(0).start();
                return;
            }
            view.animate().rotation(-90).start();
        } else if (orientation == 2) {
            if (mTablet) {
                view.animate().rotation(-180).start();
                return;
            }
            view.animate().rotation(90).start();
        } else if (orientation == 1) {
            if (mTablet) {
                view.animate().rotation(-90).start();
                return;
            }
            view.animate().rotation(-180).start();
        } else if (orientation == 3) {
            if (mTablet) {
                view.animate().rotation(-270).start();
                return;
            }
            view.animate().rotation(0).start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Handles only request code 1: a single granted result shows a success toast, anything else a
     * failure toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:

                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Fail", Toast.LENGTH_SHORT).show();
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
        }
    }

    /**
     * Stores the palette used by the smart brush and sends its first color to the page right away.
     * An empty list or a null first entry leaves the page unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyColorsFromPalette event) {
        mPaletteColor = event.message;
        if (mPaletteColor.size() != 0)
            if (mPaletteColor.get(0) != null) {
                setColorToWebView(Color.parseColor(mPaletteColor.get(0)));
            }
    }

    private boolean isCurrentAddColors;

    /**
     * Adds the incoming colors to the panel one every 200 ms, scrolling to each. While a batch is
     * running, a second event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyMoveColorsToPanel event) {
        if (event.colors != null) {
            if (!isCurrentAddColors) {
                mColorContainer.setVisibility(View.VISIBLE);
                isCurrentAddColors = true;
                Handler handler = new Handler(Looper.getMainLooper());
                // adds the colors to the panel one by one, 200 ms apart
                handler.post(new Runnable() {
                    int count = 0;

                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            // With 3 colors they are added at 0, 200 and 400 ms; the next run
                            // finds count equal to the size and clears the flag, which then allows
                            // a new batch.
                            if (count == event.colors.size()) {
                                isCurrentAddColors = false;
                            } else {
                                mColorAdapter.addItem(event.colors.get(count), true);
                                mRecycleView.scrollToPosition(mParse.size() - 1);
                                handler.postDelayed(this, 200);
                            }
                            count++;
                        }
                    }
                });

            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyNamesOfNewSkins event) {
    }

    /**
     * Updates the skin identity, so the next save passes the new name, id and hash to
     * SaveAdvancedEdit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyWhenMakeSomeNoise event) {
        if (event != null) {
            mNameOfSkin = event.name;
            mIdOfSkin = event.id;
            mHashIcon = event.hash;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The navigation bar is hidden again on every resume, because the system may show it while
        // the activity is in the background.
        if (MyApp.getSharedPreferences().getBoolean("disable_nav_bar", true)) {
            MyConfig.hideNavigationBar(getWindow());
        }
    }

    /**
     * Sticky subscription: a NotifyWhenPurchase posted before registration is still delivered when
     * onStart registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyWhenPurchase event) {
        final int message = event.message;
    }

    /**
     * Regaining focus, for example after a dialog closes, hides the navigation bar again when that
     * preference is on.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (hasFocus) {
                if (MyApp.getSharedPreferences().getBoolean("disable_nav_bar", true)) {
                    MyConfig.hideNavigationBar(getWindow());
                }
            }
        }
    }

    /**
     * Switches the draw icon and the preview between palette mode and the smart-brush shade mode,
     * matching setSmartBrush.
     */
    public void setCurrentPaletteDrawingMode(boolean checked) {
        if (checked) {
            mDrawingIcon.setImageResource(R.drawable.paleteicon);
            colorPanel.setVisibility(View.INVISIBLE);

        } else {
            mDrawingIcon.setImageResource(R.drawable.panel_brush_stars);
            colorPanel.setVisibility(View.VISIBLE);

        }
    }
}
