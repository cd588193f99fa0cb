/*
 * Bottom-sheet dialog that saves an edited skin, passed in as base64 text, either as a new stored
 * record or as an update to an existing one. onCreate reads the arguments and the DAO.
 * onCreateView binds the views and starts a background decode that fills mMainBitmap and the "new"
 * preview; for an existing id it also loads the stored row and renders its "old" preview. The save
 * and download buttons do nothing until mMainBitmap is set. mId is the shared switch: -1 means not
 * yet stored, and after the first insert it holds the stored id, so later saves take the update
 * path.
 */
package com.norlavik.skineditorforminecraftpe.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.FragmentTransaction;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.activities.SkinEditor;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifySavedItems;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyWhenMakeSomeNoise;
import com.norlavik.skineditorforminecraftpe.fragments.ads.TemplateView;
import com.norlavik.skineditorforminecraftpe.managers.CacheImages;
import com.norlavik.skineditorforminecraftpe.minecraftskinrender.SkinRender;
import com.norlavik.skineditorforminecraftpe.model.modelSkins2;
import com.norlavik.skineditorforminecraftpe.model.modelSkins2Dao;
import com.norlavik.skineditorforminecraftpe.utils.Base64Util;
import com.norlavik.skineditorforminecraftpe.utils.DownloadBitmapToGallery;
import com.norlavik.skineditorforminecraftpe.utils.GeneratorHashIcon;
import com.norlavik.skineditorforminecraftpe.utils.GetScreenXY;
import com.norlavik.skineditorforminecraftpe.utils.MyConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class SaveAdvancedEdit extends BottomSheetDialogFragment {

	/**
	 * Skin image as base64 text. It is what gets stored, what is compared against the saved
	 * record, and what is decoded into mMainBitmap.
	 */
	private String base64Skin;
	private boolean mType;
	/**
	 * -1 marks a skin with no stored record; onCreate replaces this default with the "id"
	 * argument.
	 */
	private int mId = -1;
	private String mName;
	/**
	 * Key of the cached icon, kept between saves so that updates overwrite the same cache entry.
	 */
	private String mHash;
	private modelSkins2Dao mSkinDao;
	/**
	 * Last saved state of the record; the save button compares against it to skip writes that
	 * would change nothing.
	 */
	private modelSkins2 mParse;
	/**
	 * Decoded skin, written from a background thread by GetPreviewSkins and null until that task
	 * finishes.
	 */
	private Bitmap mMainBitmap;
	
	private TextView mCurrentDate;
	private TextView mOldDate;
	private ContentLoadingProgressBar mNewLoader;
	private ContentLoadingProgressBar mOldLoader;
	private ContentLoadingProgressBar mProgress;
	private LinearLayout mLayout;
	private ImageButton mGuide;
	private EditText mEditText;
	private MaterialButton mSaveButton;
	private MaterialButton mDownloadButton;
	private ImageView mNew;
	private ImageView mOld;
	private TemplateView adView;
	private AdLoader adLoader;
	private BottomSheetBehavior bottomSheetBehavior;//for bottom sheet
	
	/**
	 * Built with no Looper argument, so it posts to the looper of the thread that constructs the
	 * fragment.
	 */
	Handler handler = new Handler();
	/**
	 * Refreshes the current-date label once per second. It reposts only while the fragment is
	 * added, so the loop ends on the first tick after the fragment is detached.
	 */
	final Runnable dateRunnable = new Runnable() {
        @Override 
        public void run() {
        	if(isAdded()) {
        		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm - dd MMM yyyy", Locale.getDefault());
            	String dateString = sdf.format(new Date());

            	mCurrentDate.setText(dateString);

            	handler.postDelayed(this, 1000);
        	}
        }
    };

	/**
	 * Plays the error shake on the given view; both buttons use it when the name field is empty.
	 */
	private void animErrorMessage(View editText) {
		Animation animShake = AnimationUtils.loadAnimation(getContext(), R.anim.error_anim);
		editText.startAnimation(animShake);
	}
	
	/**
	 * The template stays hidden until an ad arrives; only then is it shown. The loader is hidden
	 * once the ad arrives or fails to load.
	 */
	private void loadNative(Context context, TemplateView template) {
		AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000");

		builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

			@Override
			public void onNativeAdLoaded(NativeAd ad) {
				template.setVisibility(View.VISIBLE);
				template.setNativeAd(ad);
				mProgress.setVisibility(View.GONE);
			}
		});

		AdListener adListener = new AdListener(){
			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				super.onAdFailedToLoad(error);
				mProgress.setVisibility(View.GONE);
			}
		};

		builder.withAdListener(adListener);
		// Places the AdChoices icon in the bottom-right corner of the ad.
		NativeAdOptions adOptions =
				new NativeAdOptions.Builder().
						setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT).
						build();
		builder.withNativeAdOptions(adOptions);

		adLoader = builder.build();
		adLoader.loadAd(MyConfig.getAds(context));
	}

	/**
	 * Packs every value into arguments so they survive fragment re-creation; a caller passes -1 as
	 * id for a skin that has never been stored.
	 */
	public static SaveAdvancedEdit newInstance(String base64skin, boolean type, int id, String name, String hash) {
		SaveAdvancedEdit fragment = new SaveAdvancedEdit();
		Bundle bundle = new Bundle();
		bundle.putString("base64_skin", base64skin);
		bundle.putBoolean("type", type);
		bundle.putInt("id", id);
		bundle.putString("name", name);
		bundle.putString("hash", hash);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Inserts a new record with a fresh icon hash from GeneratorHashIcon.CreateHash(14) and caches
	 * the rendered icon under that hash. It then switches the sheet to update mode by setting mId
	 * from the stored record. The "old" preview and date then show what was just saved, and
	 * listeners receive the id, name and hash through EventBus.
	 */
	private void createNewCollection() {
		mParse = new modelSkins2();
		mParse.setB64(base64Skin);
		mParse.setName(mEditText.getText().toString());
		mParse.setType(mType);
		String hash = GeneratorHashIcon.CreateHash(14);
		mParse.setHashIcon(hash);
		mHash = hash;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm - dd MMM yyyy", Locale.getDefault());
		String dateString = sdf.format(new Date());
		mParse.setLastUpdate(dateString);
		Bitmap head = SkinRender.renderBodyFront(mMainBitmap);
		Bitmap bm = SkinRender.renderBackFront(mMainBitmap);
		new CacheImages(getActivity()).saveBitmapToDiskCache(hash, SkinRender.overlay(head, bm));
		mSkinDao.insertOrReplace(mParse);
		// Read after insertOrReplace, so the id of the stored record becomes the sheet's id; the
		// next tap on save then goes to updateCollection.
		mId = mParse.getId().intValue();
		EventBus.getDefault().post(new NotifyWhenMakeSomeNoise(mParse.getId(), mEditText.getText().toString(), hash));
		mOldDate.setText(dateString);
		new GetPreviewOldSkin().execute(base64Skin);
		Toast.makeText(getContext(), R.string.saved_successful, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Writes a fresh model that carries the same id and icon hash, so the stored row and the
	 * cached icon are replaced in place rather than duplicated.
	 */
	private void updateCollection() {
		modelSkins2 newModel = new modelSkins2();
		newModel.setId((long)mId);
		newModel.setB64(base64Skin);
		newModel.setName(mEditText.getText().toString());
		newModel.setType(mType);
		// mParse is refreshed too, so the next unchanged-content check compares against this save.
		mParse.setB64(base64Skin);
		mParse.setName(newModel.getName());
		newModel.setHashIcon(mHash);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm - dd MMM yyyy", Locale.getDefault());
		String dateString = sdf.format(new Date());
		newModel.setLastUpdate(dateString);
		Bitmap head = SkinRender.renderBodyFront(mMainBitmap);
		Bitmap bm = SkinRender.renderBackFront(mMainBitmap);
		new CacheImages(getActivity()).saveBitmapToDiskCache(mHash, SkinRender.overlay(head, bm));
		mSkinDao.update(newModel);
		mOldDate.setText(dateString);
		new GetPreviewOldSkin().execute(base64Skin);
		// Posted sticky, so a subscriber that registers later still receives the latest saved
		// model.
		EventBus.getDefault().postSticky(new NotifySavedItems(newModel));
		Toast.makeText(getContext(), R.string.saved_successful, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(BottomSheetDialogFragment.STYLE_NO_TITLE, R.style.ItemsSkinOptionsFragment);
		base64Skin = getArguments().getString("base64_skin");
		mType = getArguments().getBoolean("type");
		// Replaces the field default, so a caller that wants create mode must pass -1 here.
		mId = getArguments().getInt("id");
		mName = getArguments().getString("name");
		mHash = getArguments().getString("hash");
		mSkinDao = MyApp.getDaoSession().getModelSkins2Dao();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.save_advanced_in_edit, container, false);
		mCurrentDate = view.findViewById(R.id.advanced_current_date);
		mOldDate = view.findViewById(R.id.advanced_old_date);
		adView = view.findViewById(R.id.template_view_native);
		mNewLoader = view.findViewById(R.id.advanced_loader_new);
		mOldLoader = view.findViewById(R.id.advanced_loader_old);
		mLayout = view.findViewById(R.id.advanced_main_layout);
		mGuide = view.findViewById(R.id.advanced_open_guide);
		mEditText = view.findViewById(R.id.advanced_name_edit);
		mSaveButton = view.findViewById(R.id.advanced_button_save);
		mDownloadButton = view.findViewById(R.id.advanced_button_download);
		mProgress = view.findViewById(R.id.advanced_type_loader);
		mNew = view.findViewById(R.id.advanced_preview_new);
		mOld = view.findViewById(R.id.advanced_preview_old);
		// With no stored record, the suggested name is prefilled; otherwise the name, date and old
		// preview come from the row that matches mId.
		if(mId == -1) {
			mEditText.setText(mName);
		}else {
			mParse = mSkinDao.queryBuilder().where(modelSkins2Dao.Properties.Id.eq(mId)).unique();
			new GetPreviewOldSkin().execute(mParse.getB64());
			mOldDate.setText(mParse.getLastUpdate());
			mEditText.setText(mParse.getName());
		}
		mGuide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag check stops repeated taps from stacking several guide fragments.
				if(getChildFragmentManager().findFragmentByTag("guide_skins") == null) {
					FragmentTransaction t = getChildFragmentManager().beginTransaction();
					t.add(new InfoGuide(), "guide_skins");
					// commitAllowingStateLoss lets the add go through even after state has been
					// saved; the transaction may then be lost on restore.
					t.commitAllowingStateLoss();
				}
			}
		});
		mDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty name shakes the field instead of downloading. A null mMainBitmap means
				// decoding has not finished, so the tap does nothing.
				if(mEditText.getText().length() == 0) {
					animErrorMessage(mEditText);
					return;
				}
				if(mMainBitmap == null) return;
				// Millisecond timestamp formatted with Locale.US so its digits do not vary with
				// the device locale; it is passed to the download along with the name.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);
				String s = sdf.format(new Date());
				DownloadBitmapToGallery.startDownload(mEditText.getText().toString(), getActivity(), mMainBitmap, s, mType);
				// The host is cast to SkinEditor, and the ad call is skipped when the fragment has
				// no activity.
				SkinEditor editor = (SkinEditor) getActivity();
				if(editor != null) editor.showAds();
			}
		});
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mEditText.getText().length() == 0) {
					animErrorMessage(mEditText);
					return;
				}
				if(mMainBitmap == null) return;
				// -1 means nothing is stored yet, so this tap inserts; afterwards mId holds the
				// stored id and later taps update.
				if(mId == -1) {
					createNewCollection();
				}else {
					// An unchanged skin and name are not written again.
					if(base64Skin.equals(mParse.getB64()) && mEditText.getText().toString().equals(mParse.getName())) {
						Toast.makeText(getContext(), R.string.nothing_to_update, Toast.LENGTH_SHORT).show();
						return;
					}
					updateCollection();
				}
			}
		});
		// Hidden until a native ad arrives, so an empty template never shows.
		adView.setVisibility(View.GONE);
		loadNative(getContext(), adView);
		ViewTreeObserver vto2 = view.getViewTreeObserver();
		// Runs on every layout pass. It opens the sheet at full screen height with the collapsed
		// state skipped, and sizes the main layout to the screen height divided by 1.2, for
		// example 1920 / 1.2 = 1600 px.
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				View bottomSheet = getDialog().findViewById(R.id.design_bottom_sheet);
				bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
				int screenHeight = GetScreenXY.getHeight(getContext());
				bottomSheetBehavior.setSkipCollapsed(true);
				bottomSheetBehavior.setPeekHeight(screenHeight);
				LinearLayout.LayoutParams l_params = (LinearLayout.LayoutParams) mLayout.getLayoutParams();
				double endHeight = screenHeight / 1.2;
				// setLayoutParams triggers another layout pass, so returning when the height
				// already matches stops an endless relayout loop.
				if (l_params.height == (int) endHeight) return;
				l_params.height = (int) endHeight;
				mLayout.setLayoutParams(l_params);
			}
		});
		view.findViewById(R.id.advanced_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		// Decodes the current skin in the background; save and download wait on its result.
		new GetPreviewSkins().execute(base64Skin);
		// Starts the once-a-second clock, which stops itself after the fragment is detached.
		handler.post(dateRunnable);
		return view;
	}
	
	/**
	 * Decodes the working skin into mMainBitmap off the main thread and returns the front and back
	 * renders overlaid for the "new" preview.
	 */
	class GetPreviewSkins extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			mMainBitmap = Base64Util.decodeBase64WithoutSubString(params[0]);
			return SkinRender.overlay(SkinRender.renderBodyFront(mMainBitmap, mType), SkinRender.renderBackFront(mMainBitmap, mType));
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// The fragment may be gone when the task ends, so the views are touched only while it
			// is still added.
			if(isAdded()) {
				mNew.setImageBitmap(bitmap);
				mNewLoader.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mNewLoader.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Renders a stored skin for the "old" preview without touching mMainBitmap. It runs for the
	 * record loaded on open and again after each save.
	 */
	class GetPreviewOldSkin extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap b = Base64Util.decodeBase64WithoutSubString(params[0]);
			return SkinRender.overlay(SkinRender.renderBodyFront(b, mType), SkinRender.renderBackFront(b, mType));
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if(isAdded()) {
				mOld.setVisibility(View.VISIBLE);
				mOld.setImageBitmap(bitmap);
				mOldLoader.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// INVISIBLE keeps the preview's space in the layout while the loader shows, so the
			// sheet does not shift.
			mOld.setVisibility(View.INVISIBLE);
			mOldLoader.setVisibility(View.VISIBLE);
		}
	}
}
