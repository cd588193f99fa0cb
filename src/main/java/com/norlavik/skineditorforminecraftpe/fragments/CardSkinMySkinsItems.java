/*
 * Shows a bottom sheet of actions for one saved skin and carries them out. onCreate loads the skin
 * row from the DAO by the id in the arguments, and onCreateView uses that row to fill the labels
 * and feed a GL renderer. While the fragment is added, a Handler loop keeps the model spinning.
 * Every action button goes to the one onClick, which can edit, rename, convert the model type,
 * show a full view, save to the gallery, build and open a skin pack, or delete. Changes go back to
 * the DAO and are announced over EventBus with the list position so the caller's list can redraw
 * that row.
 */
package com.norlavik.skineditorforminecraftpe.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.activities.SkinEditor;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyAds;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyDeleteItems;
import com.norlavik.skineditorforminecraftpe.eventbus.RefreshPositionMySkins;
import com.norlavik.skineditorforminecraftpe.managers.CacheImages;
import com.norlavik.skineditorforminecraftpe.minecraftskinrender.MinecraftSkinRenderer;
import com.norlavik.skineditorforminecraftpe.minecraftskinrender.MinecraftUtils;
import com.norlavik.skineditorforminecraftpe.minecraftskinrender.SkinGLSurfaceView;
import com.norlavik.skineditorforminecraftpe.minecraftskinrender.SkinRender;
import com.norlavik.skineditorforminecraftpe.model.modelSkins2;
import com.norlavik.skineditorforminecraftpe.model.modelSkins2Dao;
import com.norlavik.skineditorforminecraftpe.utils.Base64Util;
import com.norlavik.skineditorforminecraftpe.utils.DownloadBitmapToGallery;
import com.norlavik.skineditorforminecraftpe.utils.MakeSkinPack;
import com.norlavik.skineditorforminecraftpe.utils.RequestPermission;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Listens for all seven action views; onClick tells them apart by view id and then dismisses the
 * sheet.
 */
public class CardSkinMySkinsItems extends BottomSheetDialogFragment implements View.OnClickListener {
    private modelSkins2Dao mSkinDao;
    private CacheImages mCacheImages;
    /**
     * Skin row loaded in onCreate; every action reads and writes this one entity object.
     */
    private modelSkins2 mParse;
    /**
     * mId selects the row, while mPosition is the row's index in the caller's list and is only
     * passed on inside EventBus events.
     */
    private int mId, mPosition;
    private TextView mName, mType;
    private NestedScrollView mNestedScroll;
    private SkinGLSurfaceView mGLSurfaceView;
    private MinecraftSkinRenderer mRenderer;
    /**
     * Current Y rotation of the preview in degrees, advanced by the runnable and kept across
     * recreation through onSaveInstanceState.
     */
    private float degress = -30.0f;
    private Handler handlerCountTime = new Handler();
    /**
     * Assigned only when the dialog's show listener runs.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Spins the preview 0.5 degrees every 5 ms. Starting from -30, 780 steps land exactly on 360
     * because halves are exact in float, so the equality test resets the angle to 0 instead of
     * letting it grow.
     */
    private Runnable runnableCountTime = new Runnable() {
        @Override
        public void run() {
            // Once the fragment is no longer added the runnable does not repost itself, which is
            // what ends the loop.
            if (isAdded()) {
                degress += 0.5;
                if (degress == 360f) {
                    degress = 0;
                }
                mRenderer.setYRotate(degress);
                handlerCountTime.postDelayed(this, 5);
            }
        }
    };
    @Override
    public void onClick(View view) {
        if (view.getId()== R.id.textCard_edit) {
            // Если скин не в старом 64x32 формате - запускаем редактор, иначе выдаем уведомление
            Intent intent = new Intent(getActivity(), SkinEditor.class);
            // checkSameParts gets the decoded bitmap; only a 64x64 result goes to the editor,
            // re-encoded as Base64 together with the DAO key, name, model flag and icon hash.
            Bitmap bitmap = SkinRender.checkSameParts(Base64Util.decodeBase64WithoutSubString(mParse.getB64()));
            if (bitmap.getHeight() == 64 && bitmap.getWidth() == 64) {
                intent.putExtra("base64_skin", Base64Util.encodeBase64(bitmap));
                intent.putExtra("type_of_skins", mParse.getType());
                intent.putExtra("id_of_current_edit_skin", mSkinDao.getKey(mParse));
                intent.putExtra("name_of_skin",mParse.getName());
                intent.putExtra("hash_icon", mParse.getHashIcon());
                intent.putExtra("show_ads_on_start", true);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(),R.string.alert_error,Toast.LENGTH_SHORT).show();
            }
        }

        // Asks for a new name in a single-line field; an empty entry shows an error toast and
        // leaves the row unchanged.
        if (view.getId() == R.id.textCard_rename) {
            final String name = mParse.getName();
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            final EditText edittext = new EditText(getContext());
            edittext.setSingleLine(true);
            alert.setTitle(getString(R.string.rename_skin));
            alert.setMessage(getString(R.string.current_name)+": "+name);
            alert.setView(edittext);
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (edittext.getText().toString().length()<1) {
                        // Uses the dialog's context because the sheet itself is dismissed at the
                        // end of onClick while this dialog stays open.
                        Toast toast = Toast.makeText(alert.getContext(), alert.getContext().getString(R.string.alert_error), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        return;
                    }
                    final String value = edittext.getText().toString();
                    mParse.setName(value);
                    mSkinDao.update(mParse);
                    // A sticky post keeps the last event in EventBus, so a subscriber that
                    // registers later still receives it.
                    EventBus.getDefault().postSticky(new RefreshPositionMySkins(mPosition));
                }
            });
            alert.setNegativeButton(getString(R.string.cancel_options), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            alert.show();
        }
        if (view.getId()==R.id.textCard_full) {
            FragmentTransaction fragmentTransaction =
                    getFragmentManager().beginTransaction();
            // Opens the full view as a separate dialog fragment added by tag;
            // commitAllowingStateLoss avoids the exception a plain commit throws after state has
            // been saved.
            Fragment prev = FullMoreSkinFragment.newInstance(mParse.getB64(), false, mParse.getType());
            fragmentTransaction.add(prev, "skin12");
            fragmentTransaction.commitAllowingStateLoss();
        }
        if (view.getId() == R.id.textCard_convert) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
            String type;
            // Target type shown in the title
            if (mParse.getType()) {
                type = "Steve";
            } else {
                type = "Alex";
            }
            dialogBuilder.setTitle(getString(R.string.convert_to)+" "+type)
                    .setMessage(R.string.convert_message)
                    .setIcon(R.drawable.ic_repeat_black_24dp)
                    .setCancelable(false)
                    .setPositiveButton(R.string.edit_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            // Flips the model flag; onCreateView shows true as Alex and false as
                            // Steve.
                            if (mParse.getType()){
                                mParse.setType(false);
                            } else {
                                mParse.setType(true);
                            }

                            // The cached icon for this row is removed and its hash set to the
                            // literal string "null" before saving, so the row no longer points at
                            // that cache entry.
                            mCacheImages.deleteBitmapFromDiskCache(mParse.getHashIcon());
                            mParse.setHashIcon("null");
                            mSkinDao.update(mParse);
                            // Unlike rename, this is a plain post, delivered only to subscribers
                            // registered at this moment.
                            EventBus.getDefault().post(new RefreshPositionMySkins(mPosition));
                        }
                    })
                    .setNegativeButton(R.string.edit_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }

        if (view.getId() == R.id.textCard_download) {
            // Without write permission the request is started and the method returns. That also
            // skips the observer registration and the dismiss at the end, so the sheet stays open.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    !=  PackageManager.PERMISSION_GRANTED) {
                RequestPermission.setWriteExternalPermission(getContext());
                return;
            } else {
                EventBus.getDefault().post(new NotifyAds(1));
                // Millisecond timestamp in a fixed US locale, so its digits do not depend on the
                // device language. It is passed to startDownload with the name, bitmap and model
                // flag.
                SimpleDateFormat dateFormatFull = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);
                String currentDate = dateFormatFull.format(new Date());
                DownloadBitmapToGallery.startDownload(mParse.getName(), getContext(), Base64Util.decodeBase64WithoutSubString(mParse.getB64()), currentDate, mParse.getType());
                Toast.makeText(requireContext(),R.string.download_skin,Toast.LENGTH_SHORT).show();
            }
        }

        if (view.getId() == R.id.textCard_install) {
            // isJobDoing and setJobDoing guard pack building: while a build is marked as running,
            // further taps on install do nothing.
            if (!MakeSkinPack.isJobDoing()) {
                MakeSkinPack.setJobDoing();
                // The pack holds just this skin, built from the decoded bitmap and named with the
                // row id as a string.
                MinecraftUtils.killMinecraft(getActivity());
                Toast.makeText(getContext(),R.string.collect_pack, Toast.LENGTH_SHORT).show();
                ArrayList<Bitmap> skinList = new ArrayList<>();
                skinList.add(Base64Util.decodeBase64WithoutSubString(mParse.getB64()));
                MakeSkinPack.makePack("Skins Editor(Crone)", String.valueOf(mParse.getId()), MyApp.getAppContext(), skinList);
                EventBus.getDefault().post(new NotifyAds(1));
            }
        }
        // Registered on every click that reaches this line, with this fragment as lifecycle owner,
        // so LiveData drops the observer once the fragment is destroyed. Only the Uri in the pair
        // is used; the Integer is ignored.
        MakeSkinPack.getUriAfterCreatePack().observe(this, new Observer<Pair<Uri, Integer>>() {
            @Override
            public void onChanged(Pair<Uri, Integer> uriIntegerPair) {
                // A null value means no pack is waiting. A non-null one opens a chooser with
                // ACTION_VIEW and read and write grants on the Uri.
                if (uriIntegerPair != null) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // A pack has no MIME type of its own, so it goes as generic binary data.
                        intent.setDataAndType(uriIntegerPair.first, "application/octet-stream");

                        startActivity(Intent.createChooser(intent, getString(R.string.choose_minecraft)));
                        Toast.makeText(requireContext(), R.string.skin_collected, Toast.LENGTH_SHORT).show();
                    } catch (ActivityNotFoundException e){
                        e.printStackTrace();
                        Toast.makeText(requireContext(),R.string.error_install_pack,Toast.LENGTH_SHORT).show();
                    }
                    // Clearing the value after handling it stops the same Uri from reaching a
                    // later observer again.
                    MakeSkinPack.resetUriAfterCreatePack();
                }
            }
        });

        if (view.getId()==R.id.textCard_delete) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.delete_skins)
                    .setTitle(mParse.getName())
                    .setPositiveButton(R.string.edit_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the cached icon and the row, then posts the position
                            // together with the entity so the list can drop that item.
                            mCacheImages.deleteBitmapFromDiskCache(mParse.getHashIcon());
                            mSkinDao.delete(mParse);
                            EventBus.getDefault().post(new NotifyDeleteItems(mPosition, mParse));
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.edit_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        // Closes the sheet after any click that gets here; the alert dialogs opened above are
        // separate windows and remain on screen.
        dismiss();
    }

    private static final String SKIN_ID = "skin_id";
    private static final String SKIN_POSITION = "skin_position";
    /**
     * Puts the row id and list position in the arguments Bundle, which the framework restores when
     * it recreates the fragment.
     */
    public static CardSkinMySkinsItems newInstance(int id, int position) {
        CardSkinMySkinsItems startSkinOptionsDialog = new CardSkinMySkinsItems();
        Bundle args = new Bundle();
        args.putInt(SKIN_ID, id);
        args.putInt(SKIN_POSITION, position);
        startSkinOptionsDialog.setArguments(args);
        return startSkinOptionsDialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run here, before onCreateDialog builds the dialog with this style.
        setStyle(STYLE_NO_TITLE, R.style.ItemsSkinOptionsFragment);
        mSkinDao = MyApp.getDaoSession().getModelSkins2Dao();
        mPosition = getArguments().getInt(SKIN_POSITION);
        mId = getArguments().getInt(SKIN_ID);
        // greenDAO's unique() returns the single row whose Id equals mId.
        mParse = mSkinDao.queryBuilder().where(modelSkins2Dao.Properties.Id.eq(mId)).unique();
        mCacheImages = new CacheImages(getContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Pans the window rather than resizing it when the keyboard opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_items_my_skins, container, false);
        // Restores the saved angle so the spin continues where it stopped.
        if (savedInstanceState!=null) {
            degress = savedInstanceState.getFloat("degress");
        }
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                View bottomSheetInternal = d.findViewById(R.id.design_bottom_sheet);
                // Opens fully expanded; with skipCollapsed, a drag down hides the sheet rather
                // than stopping at the peek height.
                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetInternal);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setSkipCollapsed(true);
            }
        });
        mGLSurfaceView = view.findViewById(R.id.imageHead_card);
        mNestedScroll = view.findViewById(R.id.nested_my_skins);
        mName = view.findViewById(R.id.skinName_card);
        mType = view.findViewById(R.id.skinType_card);
        view.findViewById(R.id.textCard_edit).setOnClickListener(this);
        view.findViewById(R.id.textCard_rename).setOnClickListener(this);
        view.findViewById(R.id.textCard_convert).setOnClickListener(this);
        view.findViewById(R.id.textCard_full).setOnClickListener(this);
        view.findViewById(R.id.textCard_install).setOnClickListener(this);
        view.findViewById(R.id.textCard_download).setOnClickListener(this);
        view.findViewById(R.id.textCard_delete).setOnClickListener(this);
        // true shows Alex and false Steve, the reverse of the convert dialog's title, which names
        // the target type.
        mType.setText(mParse.getType()?"Alex":"Steve");
        mName.setText(mParse.getName());
        mRenderer = new MinecraftSkinRenderer(getContext(), R.raw.nullchar, mParse.getType());
        // Asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil, matching the
        // RGBA_8888 surface format. Ordering the surface on top lets transparent pixels show the
        // sheet beneath.
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGLSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        mGLSurfaceView.setZOrderOnTop(true);
        mGLSurfaceView.setRenderer(mRenderer, getResources().getDisplayMetrics().density);
        // The texture comes from the same stored Base64 data, and the current angle is set before
        // the spin loop starts.
        mRenderer.updateTexture(Base64Util.decodeBase64WithoutSubString(mParse.getB64()));
        mRenderer.setYRotate(degress);

        // Returning true consumes every touch on the preview before the view's own touch handling
        // sees it.
        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ((TextView)view.findViewById(R.id.skinType_date)).setText(mParse.getLastUpdate());
        // Starts the spin loop on the Handler created with the fragment.
        handlerCountTime.post(runnableCountTime);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreateView reads back.
        outState.putFloat("degress", degress);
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
