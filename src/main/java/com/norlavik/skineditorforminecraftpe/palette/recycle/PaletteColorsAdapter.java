/*
 * Binds a palette's color rows to cards and turns taps into selection and add actions. Unless the
 * palette id is 1, the constructor and setItems append a placeholder row with a null color, which
 * binds as an add button instead of a card; id 1 locks the palette, so it gets no placeholder and
 * add taps are ignored. A card tap marks its row as selected, rebinds every row so that only that
 * row has a red stroke, and posts the chosen color. An add tap pastes the color stored under
 * "copy_color" if there is one; otherwise it opens a single color picker, seeded from the selected
 * row or with no color.
 */
package com.norlavik.skineditorforminecraftpe.palette.recycle;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyWhenChooseColor;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyWhenCopyColorToItems;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyWhenCreateColor;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColorsDao;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDbDao;
import com.norlavik.skineditorforminecraftpe.palette.fragments.PaletteColorPicker;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PaletteColorsAdapter extends RecyclerView.Adapter<PaletteColorsViewHolder> {
    private List<PaletteColors> mParse;
    private PaletteDbDao mPaletteDao;
    private PaletteColorsDao mColorsDao;
    private FragmentManager mChildFragmentManage;
    private boolean lockPalette;
    /**
     * Adapter position of the highlighted card, or -1 for none; it also decides how the picker
     * opens on add.
     */
    private int selectedItem = -1;


    public PaletteColorsAdapter(List<PaletteColors> mParse, long id_palette, FragmentManager mChildFragmentManage) {
        this.mParse = mParse;
        this.mPaletteDao = MyApp.getDaoSession().getPaletteDbDao();
        this.mColorsDao = MyApp.getDaoSession().getPaletteColorsDao();

        // Palette id 1 is read-only. For other ids the add placeholder is appended to the caller's
        // own list, not to a copy.
        if (id_palette == 1) {
            lockPalette = true;
        } else {
            this.mParse.add(new PaletteColors(null, null, null));
        }

        this.mChildFragmentManage = mChildFragmentManage;
    }

    @NonNull
    @Override
    public PaletteColorsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PaletteColorsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.element_palette_color, parent, false),
                new PaletteColorsViewHolder.ColorsHolderClicks() {
                    @Override
                    public void onClickCard(int item) {
                        // NO_POSITION comes from a holder whose position is unknown and is ignored.
                        if (item == RecyclerView.NO_POSITION)
                            return;

                        selectedItem = item;
                        // A full refresh, because both the previously selected row and the new one
                        // must repaint their stroke.
                        notifyDataSetChanged();

                        EventBus.getDefault().post(new NotifyWhenChooseColor(mParse.get(item)));
                    }

                    @Override
                    public void onClickAdd(int item) {
                        if (item == RecyclerView.NO_POSITION)
                            return;

                        if (lockPalette)
                            return;

                        // A stored copied color takes priority: it is posted as a new color, and a
                        // sticky copy-to-items event is posted for the palette list dialog.
                        if (MyApp.getSharedPreferences().getString("copy_color", null) != null) {
                            EventBus.getDefault().post(new NotifyWhenCreateColor(MyApp.getSharedPreferences().getString("copy_color", null)));
                            EventBus.getDefault().postSticky(new NotifyWhenCopyColorToItems(0, -1));
                        } else {
                            if (selectedItem != -1) {
                                // The tag check stops a second tap from stacking another picker
                                // while one is open; commitAllowingStateLoss avoids an exception
                                // when the tap comes after state is saved. Mode 2 seeds the picker
                                // with the selected row's color parsed to an int, and mode 1 with
                                // -1 is used when nothing is selected.
                                if (mChildFragmentManage.findFragmentByTag("palette_create_colors") == null) {
                                    FragmentTransaction ft = mChildFragmentManage.beginTransaction();
                                    PaletteColorPicker mCreatDialog = PaletteColorPicker.newInstance(2, Color.parseColor(mParse.get(selectedItem).getColor()));
                                    ft.add(mCreatDialog, "palette_create_colors");
                                    ft.commitAllowingStateLoss();
                                }
                            } else {
                                if (mChildFragmentManage.findFragmentByTag("palette_create_colors") == null) {
                                    FragmentTransaction ft = mChildFragmentManage.beginTransaction();
                                    PaletteColorPicker mCreatDialog = PaletteColorPicker.newInstance(1, -1);
                                    ft.add(mCreatDialog, "palette_create_colors");
                                    ft.commitAllowingStateLoss();
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onBindViewHolder(PaletteColorsViewHolder holder, int position) {
        // The null-color row is the placeholder and shows only the add button, while colored rows
        // show only the card; both views are set either way because holders are recycled.
        if (!lockPalette) {
            if (mParse.get(position).getColor() != null) {
                holder.mCardView.setVisibility(View.VISIBLE);
                holder.mCardView.setCardBackgroundColor(Color.parseColor(mParse.get(position).getColor()));
                holder.mAdd.setVisibility(View.GONE);
            } else {
                holder.mCardView.setVisibility(View.GONE);
                holder.mAdd.setVisibility(View.VISIBLE);
            }
        } else {
            // Locked palettes keep the layout's default visibility and are only tinted.
            if (mParse.get(position).getColor() != null) {
                holder.mCardView.setCardBackgroundColor(Color.parseColor(mParse.get(position).getColor()));
            }
        }

        // The stroke is set on every bind, so a recycled holder never keeps a stale red outline.
        if (selectedItem == position)
            holder.mCardView.setStrokeColor(Color.RED);
        else
            holder.mCardView.setStrokeColor(Color.TRANSPARENT);
    }


    @Override
    public int getItemCount() {
        return mParse != null ? mParse.size() : 0;
    }

    /**
     * Never returns less than 1: a null or empty list gives 1, so a caller that scrolls to
     * getItems() - 1 gets 0, not -1.
     */
    public int getItems() {
        if (mParse == null)
            return 1;

        if (mParse.size() == 0)
            return 1;

        return mParse.size();
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * Returns the live list, with the placeholder included when the palette is unlocked, so
     * changes to it affect the adapter directly.
     */
    public List<PaletteColors> getItemsInsta() {
        return mParse;
    }

    /**
     * Replaces the list and re-adds the placeholder when unlocked; the caller still has to notify
     * the adapter afterwards.
     */
    public void setItems(List<PaletteColors> mParse) {
        this.mParse = mParse;

        if (!lockPalette) {
            this.mParse.add(new PaletteColors(null, null, null));
        }
    }


}
