/*
 * Shows the stored skins from the greenDAO table in a RecyclerView and lets the user open, select,
 * delete, export and import them. A long press starts an ActionMode with this activity as its
 * callback. While that mode is open, taps toggle database ids in selectedIds, and the delete and
 * save actions match database rows against those ids. Export writes the chosen skins as Gson JSON
 * to a .se64 file in the app's Downloads folder, opens a share chooser and posts a notification;
 * the options menu can instead export every skin or open LoadsFragment for import. mItems and
 * selectedIds are kept across recreation through Bridge, so a first launch loads from the database
 * while a recreated activity reuses the saved lists, and EventBus events received between onStart
 * and onStop show interstitial ads and keep the list in step with edits, deletions and imports.
 */
package com.norlavik.skineditorforminecraftpe.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.adapters.ArtistAdapter;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyAds;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyDeleteItems;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyLoadsSkins;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifySavedItems;
import com.norlavik.skineditorforminecraftpe.eventbus.RefreshPositionMySkins;
import com.norlavik.skineditorforminecraftpe.fragments.CardSkinMySkinsItems;
import com.norlavik.skineditorforminecraftpe.fragments.LoadsFragment;
import com.norlavik.skineditorforminecraftpe.model.modelSkins2;
import com.norlavik.skineditorforminecraftpe.model.modelSkins2Dao;
import com.norlavik.skineditorforminecraftpe.utils.MakeVibration;
import com.norlavik.skineditorforminecraftpe.utils.MyConfig;
import com.norlavik.skineditorforminecraftpe.utils.RecyclerItemClickListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.livefront.bridge.Bridge;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;

import icepick.State;

/**
 * The activity is its own ActionMode.Callback, so the selection mode started on a long press calls
 * back into onCreateActionMode, onPrepareActionMode, onActionItemClicked and onDestroyActionMode
 * below.
 */
public class SavedSkinsActivity extends AppCompatActivity implements ActionMode.Callback {
    /**
     * Set only while the selection mode is open; onDestroyActionMode sets it back to null, and
     * multiSelect changes nothing while it is null.
     */
    private ActionMode actionMode;
    private MenuItem mSavedItem, mImportItem;
    private RecyclerView mRecycleView;
    private ArtistAdapter mArtistAdapter;
    /**
     * True while taps toggle selection instead of opening a skin card; set on a long press or when
     * a non-empty selection is brought back, and cleared in onDestroyActionMode.
     */
    private boolean isMultiSelect = false;
    /**
     * Holds a loaded interstitial until it is shown or fails to show; each callback in
     * loadInterstitial resets it to null, so one loaded ad is shown at most once.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Database ids of the selected skins as ints, not list positions; deletion and export match
     * database rows against these ids.
     */
    @State
    ArrayList<Integer> selectedIds = new ArrayList<>();
    /**
     * The list the adapter shows and that taps index into; it is replaced as a whole on the first
     * load, on import and on restore.
     */
    @State
    ArrayList<modelSkins2> mItems = new ArrayList<>();

    private modelSkins2Dao mModelSkins;
    private AdView mAdView;
    /**
     * Channel id used both to create the channel on API 26 and above and to build the export
     * notification; the two uses must match, or the notification has no channel to post to.
     */
    private String CHANNEL = ("skins_editor_3");

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only request code 1 is handled, and success needs exactly one result that is granted; super
     * is called only on the failure branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Fail", Toast.LENGTH_SHORT).show();
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brings back the @State fields before the code below reads mItems and selectedIds to
        // decide how to fill the list.
        Bridge.restoreInstanceState(this, savedInstanceState);
        setContentView(R.layout.activity_saved_skins);

        mRecycleView = findViewById(R.id.recycle);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.my_skins));

        // The adapter is created before any data exists; setItems later supplies either the
        // database result or the restored list.
        mArtistAdapter = new ArtistAdapter(null, this);
        mRecycleView.setAdapter(mArtistAdapter);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecycleView.setLayoutManager(linearLayoutManager);
        mRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Taps and long presses on rows arrive through RecyclerItemClickListener rather than
        // through the adapter.
        mRecycleView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecycleView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AppCompatImageView imageView, int position) {
                // NO_POSITION carries no item position, so the tap is ignored.
                if (position == RecyclerView.NO_POSITION) return;
                // In selection mode a tap toggles the row; otherwise it opens a card fragment for
                // that skin, passing its database id and its list position.
                if (isMultiSelect) {
                    multiSelect(position);
                } else {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // Indexes mItems by the adapter position, so mItems must be the same list the
                    // adapter was given in setItems.
                    transaction.add(CardSkinMySkinsItems.newInstance(mItems.get(position).getId().intValue(), position), "card_skins");
                    // commitAllowingStateLoss does not throw if the tap arrives after state was
                    // saved, but the added fragment can then be lost on recreation.
                    transaction.commitAllowingStateLoss();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (position == RecyclerView.NO_POSITION)
                    return;
                if (!isMultiSelect) {
                    // A fresh list is started before the first selection, so ids left over from an
                    // earlier mode are not counted.
                    selectedIds = new ArrayList<>();
                    isMultiSelect = true;

                    // The action mode is started only once; later long presses just toggle more
                    // rows.
                    if (actionMode == null) {
                        actionMode = startSupportActionMode(SavedSkinsActivity.this);
                    }
                }
                // The long-pressed row itself is toggled, so it becomes the first selected entry.
                multiSelect(position);
            }
        }));
        // The fall-down layout animation is set only on a first launch, not when the list is
        // rebuilt after recreation.
        if (savedInstanceState == null) {
            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);

            mRecycleView.setLayoutAnimation(animation);
        }
        // The DAO serves the synchronous reads and deletes in the menu and event handlers; the
        // first list load goes through the async session instead.
        mModelSkins = MyApp.getDaoSession().getModelSkins2Dao();

        mAdView = findViewById(R.id.adViewEdit3d_saved);

        mAdView.loadAd(MyConfig.getAds(this));
        loadInterstitial();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner becomes visible only after an ad has loaded into it.
                mAdView.setVisibility(View.VISIBLE);
                mAdView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so the layout params are
                        // replaced once per loaded ad rather than on every layout pass.
                        mAdView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Keeps the banner's current width, wraps its height, centres it
                        // horizontally and adds a 5 px margin above and below.
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mAdView.getLayoutParams().width, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
                        lp.setMargins(0,5,0,5);
                        mAdView.setLayoutParams(lp);
                    }
                });
            }

            @Override
            public void onAdOpened() {

            }
        });

        // On a first launch the list is read from the database asynchronously; after recreation
        // mItems and selectedIds come from saved state and no query is made.
        if (savedInstanceState == null) {
            AsyncSession asyncSession = MyApp.getAsyncSession();
            // The listener is set before loadAll is queued, so the result of that load reaches it.
            asyncSession.setListener(new AsyncOperationListener() {
                @Override
                public void onAsyncOperationCompleted(final AsyncOperation operation) {
                    // The completion callback can arrive off the main thread, so the result is
                    // handed to the UI thread before the adapter or action mode is touched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The loaded list becomes mItems, so later taps index into the same
                            // list the adapter shows.
                            mItems = (ArrayList<modelSkins2>) operation.getResult();
                            mArtistAdapter.setItems(mItems);
                            // If ids are already selected, selection mode and the action mode come
                            // back with the count as the title; otherwise the adapter just
                            // redraws.
                            if (selectedIds.size() > 0) {
                                mArtistAdapter.setSelectedIds(selectedIds);
                                isMultiSelect = true;
                                if (actionMode == null) {
                                    actionMode = startSupportActionMode(SavedSkinsActivity.this);
                                    actionMode.setTitle(String.valueOf(selectedIds.size()));
                                }
                            } else {
                                mArtistAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
            asyncSession.loadAll(modelSkins2.class);
        } else {
            // Same steps as the async callback, but done at once with the saved list; for example,
            // a saved selection of 3 ids reopens the action mode titled "3".
            mArtistAdapter.setItems(mItems);
            if (selectedIds.size() > 0) {
                mArtistAdapter.setSelectedIds(selectedIds);
                isMultiSelect = true;
                if (actionMode == null) {
                    actionMode = startSupportActionMode(SavedSkinsActivity.this);
                    actionMode.setTitle(String.valueOf(selectedIds.size()));
                }
            } else {
                mArtistAdapter.notifyDataSetChanged();
            }
        }
    }

    private void loadInterstitial() {
        // A new load starts only when no ad is held, so repeated requests never replace an ad that
        // is already loaded.
        if (mInterstitialAd == null) {
            InterstitialAd.load(this,
                    "ca-app-pub-0000000000000000/0000000000",MyConfig.getAds(this), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The loaded ad is stored first and then given callbacks that drop it
                            // once it is shown, dismissed or fails to show, so the next request
                            // starts a fresh load.
                            mInterstitialAd = interstitialAd;
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    mInterstitialAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    mInterstitialAd = null;
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                    // Cleared as soon as the ad shows, so a request that arrives
                                    // while it is on screen loads a new ad instead of showing this
                                    // one again.
                                    mInterstitialAd = null;
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Nothing is retried here; the next NotifyAds request calls
                            // loadInterstitial again.
                            mInterstitialAd = null;
                        }
                    });
        }

    }


    // Toggles selection of the item at the given position in action mode
    private void multiSelect(int position) {
        // The adapter's item at the position is turned into its database id, and that id is
        // toggled in selectedIds; a null item or a closed action mode leaves everything unchanged.
        modelSkins2 data = mArtistAdapter.getItem(position);
        if (data != null) {
            if (actionMode != null) {
                if (selectedIds.contains(data.getId().intValue()))
                    selectedIds.remove(selectedIds.indexOf(data.getId().intValue()));
                else {
                    // Only adding a row vibrates; removing one does not.
                    MakeVibration.make(SavedSkinsActivity.this);
                    selectedIds.add(data.getId().intValue());
                }
                // The title shows the count, for example "2" after two rows are picked. Removing
                // the last one finishes the mode, which runs onDestroyActionMode and leaves
                // selection mode.
                if (selectedIds.size() > 0) {
                    actionMode.setTitle(String.valueOf(selectedIds.size()));
                }
                else {
                    actionMode.setTitle("");
                    actionMode.finish();
                }
                // The updated list is passed on so the adapter can redraw the selected rows.
                mArtistAdapter.setSelectedIds(selectedIds);
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater menuInflater = mode.getMenuInflater();
        menuInflater.inflate(R.menu.menu_select, menu);
        return true;
    }

    /**
     * Returning false tells the framework the menu did not change, so the menu inflated in
     * onCreateActionMode stays as it is.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            // Deletion asks first, and the dialog message ends with the selected count, for
            // example ": 4".
            case R.id.action_delete: {
                AlertDialog.Builder builder = new AlertDialog.Builder(SavedSkinsActivity.this);
                builder.setMessage(getString(R.string.selected_items_delete) + ": " + String.valueOf(selectedIds.size()))
                        .setTitle(getString(R.string.deleted_skins))
                        .setPositiveButton(R.string.edit_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                List<modelSkins2> mList = new ArrayList<>();
                                // Rows are read fresh from the database and matched by id; each
                                // match is removed from the adapter one by one, then all of them
                                // are deleted together in one transaction.
                                for (modelSkins2 item : mModelSkins.loadAll()) {
                                    if (selectedIds.contains(item.getId().intValue())) {
                                        mList.add(item);
                                        mArtistAdapter.deleteItem(item);
                                    }

                                }
                                // One full refresh after the loop covers every removal.
                                mArtistAdapter.notifyDataSetChanged();
                                mModelSkins.deleteInTx(mList);
                                Toast.makeText(SavedSkinsActivity.this, getString(R.string.deleted_items), Toast.LENGTH_SHORT).show();
                                // Finishing the mode clears selectedIds and the adapter's
                                // selection through onDestroyActionMode.
                                if (actionMode != null)
                                    actionMode.finish();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.edit_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .show();

                // Returns true at once; the deletion itself happens later in the dialog's button
                // handler.
                return true;
            }
            case R.id.action_save: {
                // With nothing selected, an error toast is shown instead of the export dialog.
                if (selectedIds.size() != 0) {
                    List<modelSkins2> mList = new ArrayList<>();
                    for (modelSkins2 skin : mModelSkins.loadAll()) {
                        if (selectedIds.contains(skin.getId().intValue())) {
                            mList.add(skin);
                        }
                    }
                    // The JSON is built when the dialog opens, so the file holds the skins as they
                    // were at that moment, even if OK is pressed later.
                    String data = new Gson().toJson(mList);
                    AlertDialog.Builder aletDialog = new AlertDialog.Builder(SavedSkinsActivity.this);
                    final EditText edittext = new EditText(SavedSkinsActivity.this);
                    aletDialog.setTitle(getString(R.string.export_skins) + " - " + String.valueOf(mList.size()));
                    aletDialog.setMessage(getString(R.string.info_export_custom));
                    aletDialog.setView(edittext);
                    aletDialog.setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty name shows a centred error toast and writes nothing; the
                            // dialog still closes, because this is its positive button.
                            if (edittext.getText().toString().length() < 1) {
                                Toast toast = Toast.makeText(SavedSkinsActivity.this, R.string.alert_error, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                File myFile = null;
                                String fileName = edittext.getText().toString();
                                try {
                                    // The file goes under Save in the app's own Downloads folder,
                                    // named from the typed text plus .se64; for example, "pack"
                                    // becomes Save/pack.se64.
                                    File myPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                                    myPath.mkdirs();

                                    File dir = new File(myPath, "Save");
                                    dir.mkdirs();
                                    myFile = new File(dir, fileName + ".se64");

                                    // An existing file with the same name is overwritten, because
                                    // FileWriter truncates the file when it opens.
                                    myFile.createNewFile();
                                    // try-with-resources closes the writer even if append throws,
                                    // and the IOException then lands in the catch below.
                                    try (FileWriter writer = new FileWriter(myFile)) {
                                        writer.append(data);

                                        writer.flush();
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(SavedSkinsActivity.this, R.string.alert_error, Toast.LENGTH_SHORT).show();
                                    // A failed write shows neither the share chooser nor the
                                    // notification.
                                    return;
                                }
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("*/*");

                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SavedSkinsActivity.this, "com.norlavik.skineditorforminecraftpe.provider", myFile));
                                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_skins)));
                                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                // Channels exist only from API 26; calling this again with the
                                // same id does not make a second channel, so it runs on every
                                // export, with the channel's sound turned off.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    String name = getString(R.string.app_name);
                                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL, name, importance);
                                    notificationChannel.setSound(null, null);
                                    notificationManager.createNotificationChannel(notificationChannel);
                                }

                                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(SavedSkinsActivity.this, CHANNEL)
                                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_save_black_24dp))
                                        .setWhen(System.currentTimeMillis())
                                        .setAutoCancel(true)

                                        .setContentTitle(getString(R.string.successful_export))
                                        .setContentText(getString(R.string.content_export) + " " + fileName + ".se64");

                                // Both export paths post with the same notification id, so a newer
                                // export notification replaces the older one.
                                notificationManager.notify(2443, mBuilder.build());
                                Toast.makeText(SavedSkinsActivity.this, R.string.successful, Toast.LENGTH_SHORT).show();
                                // After a successful export the selection ends. After an empty
                                // name or a failed write it stays open.
                                if (actionMode != null) {
                                    actionMode.setTitle("");
                                    actionMode.finish();
                                }
                            }
                        }
                    });
                    // Cancel only closes the dialog, and the selection stays as it was.
                    aletDialog.setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    aletDialog.show();
                } else
                    Toast.makeText(SavedSkinsActivity.this, R.string.alert_error, Toast.LENGTH_SHORT).show();
                // Returns true whether or not the dialog opened, which marks the click as handled.
                return true;
            }
        }

        // Any other action item is left unhandled.
        return false;
    }

    /**
     * Runs however the mode ends, whether by the finish calls above or by the user closing it, and
     * resets all selection state so the next long press starts clean.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        isMultiSelect = false;
        selectedIds = new ArrayList<>();
        mArtistAdapter.setSelectedIds(new ArrayList<Integer>());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // The export and import items get their own click listeners here instead of going through
        // onOptionsItemSelected.
        mSavedItem = menu.findItem(R.id.action_export);
        mImportItem = menu.findItem(R.id.action_import);
        mSavedItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {


                // Export-all serialises every stored skin from the database, not just the shown
                // list; an empty table gives an error toast instead of the dialog.
                if (mModelSkins.loadAll().size() != 0) {
                    String data = new Gson().toJson(mModelSkins.loadAll());
                    final AlertDialog.Builder aletDialog = new AlertDialog.Builder(SavedSkinsActivity.this);
                    final EditText edittext = new EditText(SavedSkinsActivity.this);
                    edittext.setSingleLine(true);
                    aletDialog.setTitle(getString(R.string.export_skins));
                    aletDialog.setMessage(getString(R.string.info_export));
                    aletDialog.setView(edittext);
                    aletDialog.setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (edittext.getText().toString().length() < 1) {
                                Toast toast = Toast.makeText(SavedSkinsActivity.this, R.string.alert_error, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {

                                // Same write, share and notify steps as the selection export, but
                                // nothing is finished afterwards, because no action mode is
                                // involved.
                                File myFile = null;
                                String fileName = edittext.getText().toString();
                                try {
                                    File myPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                                    myPath.mkdirs();

                                    File dir = new File(myPath, "Save");
                                    dir.mkdirs();
                                    myFile = new File(dir, fileName + ".se64");

                                    myFile.createNewFile();
                                    try (FileWriter writer = new FileWriter(myFile)) {
                                        writer.append(data);
                                        writer.flush();
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(SavedSkinsActivity.this, R.string.alert_error, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("*/*");

                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SavedSkinsActivity.this, "com.norlavik.skineditorforminecraftpe.provider", myFile));
                                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_skins)));

                                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    String name = getString(R.string.app_name);
                                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL, name, importance);
                                    notificationChannel.setSound(null, null);
                                    notificationManager.createNotificationChannel(notificationChannel);
                                }

                                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(SavedSkinsActivity.this, CHANNEL)
                                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_save_black_24dp))
                                        .setWhen(System.currentTimeMillis())
                                        .setAutoCancel(true)

                                        .setContentTitle(getString(R.string.successful_export))
                                        .setContentText(getString(R.string.content_export) + " " + fileName + ".se64");

                                notificationManager.notify(2443, mBuilder.build());

                                Toast.makeText(SavedSkinsActivity.this, R.string.successful, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    aletDialog.setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    aletDialog.show();

                } else Toast.makeText(SavedSkinsActivity.this, R.string.alert_error, Toast.LENGTH_SHORT).show();

                // Returning false leaves the click unconsumed, so normal menu handling still runs
                // for this item.
                return false;
            }
        });

        mImportItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Import is left to LoadsFragment, which is added without a layout container and
                // committed even after state was saved.
                transaction.add(new LoadsFragment(), "loadsskins");
                transaction.commitAllowingStateLoss();
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the state Bridge stored for this activity.
        Bridge.clear(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events reach this activity only between onStart and onStop; a pending sticky
        // NotifySavedItems is delivered as soon as it registers.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Bridge stores the @State fields after super has saved the view state.
        Bridge.saveInstanceState(this, outState);
    }


    /*   ==================== EventBus  ====================  */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyAds event) {
        // Message 1 asks for an interstitial: an ad already held is shown; otherwise a load starts
        // and this request shows nothing.
        if (event.message == 1) { // Проверим пришел ли запрос
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            } else loadInterstitial();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshPositionMySkins event) {
        // -1 means no position; any other value redraws just that row.
        if (event.pos != -1) { // Проверим пришел ли запрос
            mArtistAdapter.notifyItemChanged(event.pos);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyDeleteItems event) {
        // A position other than -1 notifies the adapter that the row at event.pos was removed,
        // then drops the item object from both mItems and the adapter.
        if (event.pos != -1) { // Проверим пришел ли запрос
            mArtistAdapter.notifyItemRemoved(event.pos);
            mItems.remove(event.item);
            mArtistAdapter.deleteItem(event.item);
        }
    }

    /**
     * Sticky, so an update posted while this activity was stopped arrives when it registers again
     * in onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(NotifySavedItems event) {
        if (event.message != null) { // Проверим пришел ли запрос
            long id = event.message.id;

            // Every entry with the same id is replaced by the saved copy, and then the whole list
            // is redrawn.
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i).id == id) {
                    mItems.set(i, event.message);
                }
            }
            mArtistAdapter.setItems(mItems);
            mArtistAdapter.notifyDataSetChanged();
            // Clearing all sticky events, not only this type, keeps the same update from arriving
            // again on the next onStart.
            EventBus.getDefault().removeAllStickyEvents();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyLoadsSkins event) {
        if (event.message == 1) { // Проверим пришел ли запрос
            // The list is reloaded synchronously on the main thread and scrolled to its last row;
            // for example, with 12 skins it scrolls to position 11.
            mItems = (ArrayList<modelSkins2>) mModelSkins.loadAll();
            mArtistAdapter.setItems(mItems);
            mArtistAdapter.notifyDataSetChanged();
            mRecycleView.scrollToPosition(mArtistAdapter.getItemCount() - 1);
        }
    }
}
