/*
 * Shows one stored palette's colors in a six-column grid inside a dialog, and lets the user pick,
 * edit, delete, copy, paste and reorder them. onCreate loads the palette entity and its color rows
 * through the app's DAO session, and onCreateView wires the buttons and drag handling around the
 * adapter. Selection is not taken from a click listener here; it arrives as a
 * NotifyWhenChooseColor event. Each change goes to the adapter list and the database. When this
 * palette's id equals the "id_palette_mode" preference, the change is also broadcast as a
 * NotifyColorsFromPalette list of the palette's non-null colors. Events are received only between
 * onStart and onStop, and palette id 1 gets only the copy button and no dragging.
 */
package com.norlavik.skineditorforminecraftpe.palette.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.activities.SkinEditor;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyColorsFromPalette;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyPaletteColor;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyWhenChooseColor;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyWhenCopyColorToItems;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyWhenCreateColor;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyWhenEditColor;
import com.norlavik.skineditorforminecraftpe.fragments.AdvancedColorPicker;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColorsDao;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDb;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDbDao;
import com.norlavik.skineditorforminecraftpe.palette.recycle.PaletteColorsAdapter;
import com.norlavik.skineditorforminecraftpe.utils.MakeVibration;
import com.norlavik.skineditorforminecraftpe.utils.RecyclerItemClickListener;
import com.norlavik.skineditorforminecraftpe.utils.RoundedCornerLayout;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaletteFragment extends AppCompatDialogFragment {
    private int lastItem = -1;
    //Main elements
    private MaterialButton mAppleButton;
    /**
     * The background of this view is the preview swatch. The apply handler casts it back to a
     * ColorDrawable, so it must only ever be set with setBackgroundColor.
     */
    private RoundedCornerLayout mPalettePreview;
    private TextView mCloseButton;
    private AppCompatImageButton mEditColor;
    private AppCompatImageButton mDeleteColor;
    private AppCompatImageButton mCopyColor;

    //Variables
    private int mId;
    private static final long MAX_PALETTE_ITEMS = 30;
    /**
     * Matches "#" followed by exactly six or exactly three hex digits of either case, such as
     * "#1a2B3c" or "#FA0".
     */
    private static final String HEX_PATTERN = "^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$";

    //Recycle
    private RecyclerView mRecycleView;
    private PaletteColorsAdapter mAdapter;
    /**
     * Reassigned from the adapter's getItemsInsta before each add or delete, and from the palette
     * entity after a drag.
     */
    private List<PaletteColors> mParse;
    /**
     * The row most recently chosen through NotifyWhenChooseColor. Null means nothing is selected,
     * and the edit, copy and delete handlers then return early.
     */
    private PaletteColors selectedItem;

    //Database
    private PaletteDbDao mPaletteDao;
    /**
     * Loaded once in onCreate. Its id is compared with the "id_palette_mode" preference to decide
     * whether changes are broadcast.
     */
    PaletteDb mPalette;
    private PaletteColorsDao mColorsDao;

    //Other variables
    private int firstColor;

    //Copy colors
    private void addCopyItems(final String message){
        // Adds a row holding the given color string. The adapter list's last entry is dropped
        // first and the new row is appended, so the length is unchanged: eight entries stay eight,
        // with the new color last. The row is built with a null id and this palette's id, shown in
        // the grid, and only then inserted into the database. Both pasting a copied color and
        // creating a new one end here.
        mParse = mAdapter.getItemsInsta();
        mParse.remove(mParse.size() - 1);
        PaletteColors item = new PaletteColors(null, Long.valueOf(mId), message);
        mParse.add(item);
        // The broadcast list skips rows whose color is null, so it holds only real colors in grid
        // order.
        if(mPalette.getId() == MyApp.getSharedPreferences().getInt("id_palette_mode", -1)) {
            ArrayList<String> colors = new ArrayList<>();
            for(int i = 0; i < mParse.size(); ++i){
                if(mParse.get(i).getColor() != null)
                    colors.add(mParse.get(i).getColor());
            }
            EventBus.getDefault().post(new NotifyColorsFromPalette(colors));
        }
        mAdapter.setItems(mParse);
        mAdapter.notifyDataSetChanged();
        MyApp.getDaoSession().insert(item);
    }

    /**
     * Construct palette fragment
     * @param id is id palette from database
     * @return instance of fragment
     */
    public static PaletteFragment newInstance(int id) {
        // The palette id travels under the key "color". onCreate reads it back from the arguments,
        // so a fragment built without this method has no id to load.
        PaletteFragment f = new PaletteFragment();
        Bundle args = new Bundle();
        args.putInt("color", id);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores lastItem from the "item" key that onSaveInstanceState writes.
        if (savedInstanceState != null)
            lastItem = savedInstanceState.getInt("item");
    }

    /**
     * Loads the palette before any view exists, so that onCreateView can hand mParse straight to
     * the adapter. unique() yields the single palette with this id. resetColors drops the cached
     * colors relation, so getColors queries the current rows.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.RateDialog);
        mId = getArguments().getInt("color");
        // The apply handler compares the preview color with this value and only dismisses on a
        // match.
        firstColor = mId;
        mPaletteDao =  MyApp.getDaoSession().getPaletteDbDao();
        mColorsDao = MyApp.getDaoSession().getPaletteColorsDao();
        mPalette =  mPaletteDao.queryBuilder().where(PaletteDbDao.Properties.Id.eq(mId)).unique();
        mPalette.resetColors();
        mParse = mPalette.getColors();
    }




    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.palette_fragment, container,false);
        mAppleButton = root.findViewById(R.id.buttonApplePalette);
        mPalettePreview = root.findViewById(R.id.palettePreviewImage);
        mCloseButton = root.findViewById(R.id.paletteClose);
        mEditColor = root.findViewById(R.id.palette_item_color_edit);
        mDeleteColor = root.findViewById(R.id.palette_item_color_delete);
        mCopyColor = root.findViewById(R.id.palette_item_color_copy);
        mDeleteColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedItem == null)
                    return;
                // The confirmation dialog is non-cancelable, so the user must choose yes or no.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.palette_delete_color_title))
                        .setMessage(getString(R.string.palette_delete_color_message))
                        .setIcon(R.drawable.ic_trash)
                        .setCancelable(false)
                        .setPositiveButton(R.string.edit_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Removes the adapter list's last entry and the selected
                                        // row, so the list shrinks by two, for example from ten to
                                        // eight.
                                        mParse = mAdapter.getItemsInsta();
                                        mParse.remove(mParse.size() - 1);
                                        mParse.remove(selectedItem);
                                        if(mPalette.getId() == MyApp.getSharedPreferences().getInt("id_palette_mode", -1)) {
                                            ArrayList<String> colors = new ArrayList<>();
                                            for(int i = 0; i <  mParse.size(); ++i){
                                                if(mParse.get(i).getColor() != null)
                                                    colors.add(mParse.get(i).getColor());
                                            }
                                            EventBus.getDefault().post(new NotifyColorsFromPalette(colors));
                                        }
                                        mAdapter.setItems(mParse);
                                        // After the database delete, selection moves to whatever
                                        // row now sits at the adapter's selected index, if that
                                        // row has a color. Otherwise the selection is cleared, the
                                        // preview turns transparent, all three action buttons hide
                                        // and the adapter index becomes -1.
                                        MyApp.getDaoSession().delete(selectedItem);
                                        //Selecting item
                                        if(mAdapter.getItemsInsta().get(mAdapter.getSelectedItem()).getColor() != null) {
                                            selectedItem =  mAdapter.getItemsInsta().get(mAdapter.getSelectedItem());
                                            mPalettePreview.setBackgroundColor(Color.parseColor(mAdapter.getItemsInsta().get(mAdapter.getSelectedItem()).getColor()));
                                        }
                                        else {
                                            selectedItem = null;
                                            mPalettePreview.setBackgroundColor(Color.TRANSPARENT);
                                            mDeleteColor.setVisibility(View.GONE);
                                            mEditColor.setVisibility(View.GONE);
                                            mCopyColor.setVisibility(View.GONE);
                                            mAdapter.setSelectedItem(-1);
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
                                })
                        .setNegativeButton(R.string.edit_no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        mEditColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedItem == null || selectedItem.getColor() == null)
                    return;
                // The tag check keeps a repeated tap from stacking a second picker while one is
                // still attached. commitAllowingStateLoss lets the add go through even after state
                // has been saved.
                if(getChildFragmentManager().findFragmentByTag("palette_create_colors") == null){
                    FragmentTransaction chooseTransaction = getChildFragmentManager().beginTransaction();
                    chooseTransaction.add(PaletteColorPicker.newInstance(0, Color.parseColor(selectedItem.getColor())), "palette_create_colors");
                    chooseTransaction.commitAllowingStateLoss();
                }
            }
        });
        mCopyColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedItem == null || selectedItem.getColor() == null)
                    return;
                ((SkinEditor)getActivity()).setClipboard(selectedItem.getColor());
                // The copied color is kept in three places: the system clipboard via the activity,
                // the "copy_color" preference read by onStart and the apply button, and a sticky
                // event that subscribers registering later still receive.
                MyApp.getSharedPreferences().edit().putString("copy_color", selectedItem.getColor()).apply();
                EventBus.getDefault().postSticky(new NotifyWhenCopyColorToItems(1, Color.parseColor(selectedItem.getColor())));
                dismiss();
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // With cancel disabled, back presses and outside taps leave the dialog open. Only close,
        // apply and copy dismiss it.
        setCancelable(false);
        mRecycleView = root.findViewById(R.id.palette_colors_recycle);
        //Get Adapter
        mAdapter = new PaletteColorsAdapter(mParse, mId, getChildFragmentManager());
        mRecycleView.setAdapter(mAdapter);
        mRecycleView.setLayoutManager(new GridLayoutManager(getContext(), 6));
        // onMove shifts items live while the finger moves, and clearView writes the final order
        // once the drag ends. posFrom keeps the first source position of a drag, posTo the latest
        // target, and posSelected the selected row's index before the first move.
        ItemTouchHelper itemTouchHelperCallback = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            int posFrom = -1, posTo = -1,posSelected = -1;

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                // NO_POSITION and cells without a color get no movement flags, so they cannot be
                // dragged. Only drag flags are returned, so a swipe never starts.
                if(position == RecyclerView.NO_POSITION) return 0;
                if(mAdapter.getItemsInsta().get(position).getColor() == null) return 0;
                return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }
            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView,
                                  @NonNull RecyclerView.ViewHolder source,
                                  @NonNull RecyclerView.ViewHolder target) {
                int position = source.getAdapterPosition();
                int targPos = target.getAdapterPosition();
                // A target cell without a color refuses the move, so a colored cell is never
                // dropped onto an empty one.
                if(mAdapter.getItemsInsta().get(target.getAdapterPosition()).getColor() == null)  return false;
                //ADD WHEN FIRST MOVED
                if(posFrom == -1) posFrom = position;
                posTo = targPos;
                Log.e("POS FROM", String.valueOf(posFrom));
                if(selectedItem != null && posSelected == -1) posSelected = mAdapter.getItemsInsta().indexOf(selectedItem);
                Log.e("POS TO", String.valueOf(posTo));
                Log.e("POS SELECTED", String.valueOf(posSelected));
                // Adjacent swaps have the same effect as a remove and an insert. Moving 2 to 5
                // swaps (2,3), (3,4) and (4,5), so the dragged item lands at 5 and former items 3
                // to 5 each move back by one.
                if(position < targPos){
                    for(int i = position; i< targPos; ++i){
                        Collections.swap(mAdapter.getItemsInsta(),i,i + 1);
                    }
                } else {
                    for (int i = position; i >= targPos + 1; --i) {
                        Collections.swap(mAdapter.getItemsInsta(), i, i - 1);
                    }
                }
                // Reports just this single move to the grid rather than a full data change.
                mAdapter.notifyItemMoved(position, targPos);
                return true;
            }
            @Override
            public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
                super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
                // onMoved runs only after onMove has returned true, and by then both positions are
                // set, so every accepted step of a drag vibrates.
                if(posTo != -1 && posFrom != -1) MakeVibration.make(getContext());
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // A drag with no accepted move leaves posFrom at -1, so nothing is saved.
                if(posTo != -1 && posFrom != -1) {
                    ArrayList<String> colors = new ArrayList<>();
                    List<PaletteColors> paletteColors = mAdapter.getItemsInsta();
                    // Rows are reloaded from the database and keep their ids. Only their color
                    // strings are rewritten in the new on-screen order. For example, rows A=red,
                    // B=green, C=blue shown as blue, red, green become A=blue, B=red, C=green. The
                    // loop needs at least as many non-null colors as there are rows.
                    mPalette.resetColors();
                    mParse = mPalette.getColors();
                    for (int i = 0; i < paletteColors.size(); ++i) {
                        if (paletteColors.get(i).getColor() != null) {
                            colors.add(paletteColors.get(i).getColor());
                        }
                    }
                    for (int i = 0; i < mParse.size(); ++i) {
                        mParse.get(i).setColor(colors.get(i));
                    }
                    if (mPalette.getId() == MyApp.getSharedPreferences().getInt("id_palette_mode", -1)) {
                        EventBus.getDefault().post(new NotifyColorsFromPalette(colors));
                    }
                    MakeVibration.make(getActivity());
                    Log.e("END: ", "Succsess");
                    // Posted, so that swapping the list and fixing the selection run on a later
                    // main-thread pass, after clearView has returned.
                    mRecycleView.post(new Runnable() {
                        @Override
                        public void run () {
                            mAdapter.setItems(mParse);
                            if (selectedItem != null) {
                                // If the dragged row was the selected one, selection follows it to
                                // posTo. Otherwise a selection lying between the two ends shifts
                                // by one. Dragging 5 to 1 with row 3 selected moves the selection
                                // to 4; dragging 1 to 5 moves it to 2.
                                if (mParse.get(posFrom) == selectedItem) {
                                    selectedItem = mAdapter.getItemsInsta().get(posTo);
                                    mAdapter.setSelectedItem(posTo);
                                }
                                else {
                                    if (posFrom >= posSelected && posSelected >= posTo) {
                                        selectedItem = mAdapter.getItemsInsta().get(mAdapter.getSelectedItem() + 1);
                                        mAdapter.setSelectedItem(mAdapter.getSelectedItem() + 1);
                                    }
                                    if (posSelected >= posFrom && posTo >= posSelected) {
                                        selectedItem = mAdapter.getItemsInsta().get(mAdapter.getSelectedItem() - 1);
                                        mAdapter.setSelectedItem(mAdapter.getSelectedItem() - 1);
                                    }
                                }
                            }
                            // posFrom returns to -1, so the next drag records a fresh start
                            // position and a drag without moves saves nothing.
                            posFrom = -1;
                            posSelected = -1;
                            mAdapter.notifyDataSetChanged();
                            // Writes all rewritten rows in one transaction. Because the ids are
                            // kept, existing rows are replaced rather than added.
                            mColorsDao.insertOrReplaceInTx(mParse);
                        }
                    });
                }
            }
        });
        //Palette with id 1 cannot be reordered
        if(mId != 1) {
            // Drag reordering and long-press vibration are attached only for palettes other than
            // id 1, so that palette's grid keeps its stored order.
            itemTouchHelperCallback.attachToRecyclerView(mRecycleView);
            mRecycleView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), mRecycleView ,new RecyclerItemClickListener.OnItemClickListener() {
                @Override public void onItemClick(View view, AppCompatImageView colorView, int position) {}
                @Override public void onItemLongClick(View view, int position) {
                    if(position == RecyclerView.NO_POSITION) return;
                    MakeVibration.make(getContext());
                }
            }));
        }
        // Transparent means nothing is chosen yet, and the apply handler treats it as a plain
        // dismiss.
        mPalettePreview.setBackgroundColor(Color.TRANSPARENT);
        mAppleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorDrawable colorDrawable = (ColorDrawable) mPalettePreview.getBackground();
                if(firstColor == colorDrawable.getColor() || colorDrawable.getColor() == Color.TRANSPARENT) {
                    dismiss();
                    return;
                }
                EventBus.getDefault().post(new NotifyPaletteColor(colorDrawable.getColor()));
                // A pending copied color ends the flow here. Otherwise the sibling "palette_items"
                // dialog in the parent AdvancedColorPicker closes together with this one, and a
                // toast appears if it cannot be found. The parent must be an AdvancedColorPicker,
                // or the cast fails.
                if(MyApp.getSharedPreferences().getString("copy_color", null) != null) {
                    dismiss();
                    return;
                }
                AdvancedColorPicker parentFragment = (AdvancedColorPicker)getParentFragment();
                PaletteItems items = (PaletteItems) parentFragment.getChildFragmentManager().findFragmentByTag("palette_items");
                if(items != null) {
                    items.dismiss();
                    dismiss();
                } else {
                    Toast.makeText(getContext(), "Error 10", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return root;
    }

    /**
     * Before detaching, asks the "palette_items" sibling to refresh its adapter, so that edits
     * made here show there. A missing parent or sibling is simply skipped.
     */
    @Override
    public void onDetach() {
        //Force update
        AdvancedColorPicker parentFragment =(AdvancedColorPicker)getParentFragment();
        if(parentFragment != null) {
            PaletteItems items = (PaletteItems) parentFragment.getChildFragmentManager().findFragmentByTag("palette_items");
            if(items != null)
                items.notifyAdapter();
        }
        super.onDetach();
    }

    /**
     * Runs on the main thread, so views can be touched directly. The item's color must be a string
     * Color.parseColor accepts, such as "#FF0000". Palette 1 shows only the copy button, while
     * other palettes also show delete and edit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyWhenChooseColor event) {
        selectedItem = event.item;
        mPalettePreview.setBackgroundColor(Color.parseColor(event.item.getColor()));
        if(mId == 1)
            mCopyColor.setVisibility(View.VISIBLE);
        else {
            mDeleteColor.setVisibility(View.VISIBLE);
            mEditColor.setVisibility(View.VISIBLE);
            mCopyColor.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyWhenCreateColor event) {
        // A newly created color clears any pending paste, so onStart will not add the copied color
        // again later.
        if(MyApp.getSharedPreferences().getString("copy_color", null) != null)
            MyApp.getSharedPreferences().edit().putString("copy_color", null).apply();
        addCopyItems(event.message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NotifyWhenEditColor event) {
        // Edits the selected row in place and writes it with update; without a selection nothing
        // changes. The selected row must be present in mParse, because indexOf returns -1 for a
        // missing row.
        if(selectedItem != null) {
            PaletteColors item = mParse.get(mParse.indexOf(selectedItem));
            item.setColor(event.message);
            if(mPalette.getId() == MyApp.getSharedPreferences().getInt("id_palette_mode", -1)) {
                ArrayList<String> colors = new ArrayList<>();
                for(int i = 0; i <  mParse.size(); ++i){
                    if(mParse.get(i).getColor() != null)
                        colors.add(mParse.get(i).getColor());
                }
                EventBus.getDefault().post(new NotifyColorsFromPalette(colors));
            }
            mAdapter.notifyDataSetChanged();
            mPalettePreview.setBackgroundColor(Color.parseColor(event.message));
            MyApp.getDaoSession().update(item);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // lastItem round-trips through the "item" key.
        outState.putInt("item", lastItem);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so the subscribers above fire only while the
        // dialog is started.
        EventBus.getDefault().register(this);
        if(mId != 1) {
            // Pastes a pending copied color into this palette as it opens. The preference is then
            // cleared, so the color is added only once, and a sticky NotifyWhenCopyColorToItems(0,
            // -1) is posted for later subscribers.
            if(MyApp.getSharedPreferences().getString("copy_color", null) != null) {
                addCopyItems(MyApp.getSharedPreferences().getString("copy_color", null));
                MyApp.getSharedPreferences().edit().putString("copy_color", null).apply();
                EventBus.getDefault().postSticky(new NotifyWhenCopyColorToItems(0, -1));
            }
        }
    }

    @Override public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
