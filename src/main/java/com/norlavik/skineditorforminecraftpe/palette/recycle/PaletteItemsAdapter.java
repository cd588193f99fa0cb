/*
 * Shows the saved palettes as a list, each row with the palette's name and a strip of colour
 * swatches, and carries out the row actions. onCreateViewHolder gives every holder a
 * PaletteHolderClicks implementation that opens the palette editor, copies, deletes or renames a
 * palette, or sends its colours to the colour panel. Each action writes through the DAOs taken
 * from MyApp's DAO session, then changes or reloads mParse and notifies the RecyclerView. Every
 * callback receives the holder's adapter position and uses it as an index into mParse, so the list
 * and the displayed rows must stay in step.
 */
package com.norlavik.skineditorforminecraftpe.palette.recycle;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyMoveColorsToPanel;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyPaletteModeEnabled;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyWhenCreateCopyPalette;
import com.norlavik.skineditorforminecraftpe.fragments.AdvancedColorPicker;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColors;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteColorsDao;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDb;
import com.norlavik.skineditorforminecraftpe.palette.db.PaletteDbDao;
import com.norlavik.skineditorforminecraftpe.palette.fragments.PaletteFragment;
import com.norlavik.skineditorforminecraftpe.palette.fragments.PaletteItems;
import com.norlavik.skineditorforminecraftpe.utils.RoundedCornerLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PaletteItemsAdapter extends RecyclerView.Adapter<PaletteItemsViewHolder> {

    /**
     * Backing list, indexed by adapter position; it may be null, and getItemCount then reports 0.
     * The delete action removes entries in place, so a list passed in here or through setItems has
     * to support remove.
     */
    private List<PaletteDb> mParse;
    private PaletteDbDao mPaletteDao;
    private PaletteColorsDao mColorsDao;
    private FragmentActivity mContext;
    private Fragment mFragment;


    public PaletteItemsAdapter(List<PaletteDb> parse, FragmentActivity context, Fragment fragment) {
        this.mParse = parse;
        // Both DAOs are fetched once, when the adapter is built, and reused by every action.
        mPaletteDao = MyApp.getDaoSession().getPaletteDbDao();
        mColorsDao = MyApp.getDaoSession().getPaletteColorsDao();
        mContext = context;
        mFragment = fragment;
    }

    @Override
    public int getItemCount() {
        if (mParse != null)
            return mParse.size();
        else
            return 0;

    }

    /**
     * Unlike getItemCount, this never returns less than 1: null or an empty list gives 1, and
     * three palettes give 3.
     */
    public int getItems() {
        if(mParse == null)
            return 1;
        else if (mParse.size() == 0)
            return 1;
        else
            return mParse.size();
    }

    /**
     * Returns the adapter's own list reference, so changes made through it affect what the adapter
     * binds.
     */
    public List<PaletteDb> getItemsInsta() {
        return mParse;
    }

    /**
     * One params object is shared by every swatch view added in onBindViewHolder, and it is
     * rebuilt each time a holder is created.
     */
    private LinearLayoutCompat.LayoutParams mLayoutParams;

    /**
     * Uses the system display density and truncates toward zero; at density 2.75, 24 dp gives 66
     * px and 8 dp gives 22 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public PaletteItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_palette, parent, false);


        // Swatches are 24 dp squares with an 8 dp gap on their right.
        int size = dpToPx(24);
        mLayoutParams = new LinearLayoutCompat.LayoutParams(size, size);
        mLayoutParams.setMargins(0, 0, dpToPx(8), 0);


        return new PaletteItemsViewHolder(v, new PaletteItemsViewHolder.PaletteHolderClicks() {
            @Override
            public void onClickCard(int position) {
                // A holder that is no longer bound reports NO_POSITION, which would fail as a list
                // index.
                if (position == RecyclerView.NO_POSITION)
                    return;

                // The editor is added only when no fragment with this tag exists yet, so repeated
                // taps do not stack several editors.
                Fragment fragment = mFragment.getParentFragmentManager().findFragmentByTag("palette_edit_colors");

                if (fragment == null) {
                    FragmentTransaction transaction = mFragment.getParentFragmentManager().beginTransaction();
                    // The editor receives the palette's database id, narrowed to int, not the list
                    // position.
                    transaction.add(PaletteFragment.newInstance(mParse.get(position).getId().intValue()), "palette_edit_colors");
                    transaction.commitAllowingStateLoss();
                }
            }

            @Override
            public void onClickCreateCopy(int position) {
                if (position == RecyclerView.NO_POSITION)
                    return;

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.menu_create_copy))
                        .setMessage(mContext.getString(R.string.from_palette) + ": " + mParse.get(position).getName())
                        .setIcon(R.drawable.ic_content_copy_grey_24dp)
                        .setCancelable(false)
                        .setPositiveButton(R.string.edit_yes,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {

                                        // The copy is named after the source palette with a
                                        // suffix, and it is inserted before its colours so that
                                        // its id can be read for them.
                                        PaletteDb db = new PaletteDb();
                                        db.setName(mParse.get(position).getName() + " - " + mContext.getString(R.string.create_copy_text));
                                        mPaletteDao.insert(db);

                                        List<PaletteColors> insert = new ArrayList<>();

                                        long paletteId = db.getId();
                                        // Only non-null colour strings are copied; each new colour
                                        // row has a null id and points at the copy's palette id,
                                        // and all of them are written in a single transaction.
                                        for (int i = 0; i < mParse.get(position).getColors().size(); i++) {

                                            String color = mParse.get(position).getColors().get(i).getColor();
                                            if (color != null)
                                                insert.add(new PaletteColors(null, paletteId, color));

                                        }
                                        mColorsDao.insertOrReplaceInTx(insert);

                                        // The whole list is reloaded from the database instead of
                                        // appending the copy, so rows follow loadAll's order, and
                                        // the full refresh matches that.
                                        mParse = mPaletteDao.loadAll();
                                        notifyDataSetChanged();
                                        EventBus.getDefault().post(new NotifyWhenCreateCopyPalette(1));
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

            @Override
            public void onClickRemove(int position) {
                if (position == RecyclerView.NO_POSITION)
                    return;

                // The default palette cannot be deleted
                if (mParse.get(position).getId() == 1) {
                    Toast.makeText(mContext, mContext.getString(R.string.error_delete_default_palette), Toast.LENGTH_SHORT).show();
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getString(R.string.palette_delete))
                        .setMessage(mParse.get(position).getName())
                        .setIcon(R.drawable.ic_trash)
                        .setCancelable(false)
                        .setPositiveButton(R.string.edit_yes,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {

                                        // Colour rows are deleted one at a time, skipping those
                                        // without a palette id, before the palette row itself is
                                        // deleted.
                                        if (mParse.get(position).getColors().size() != 0) {
                                            List<PaletteColors> colors = mParse.get(position).getColors();

                                            for(int i = 0; i < colors.size(); i++) {
                                                if (colors.get(i).getPaletteId() != null) {
                                                    mColorsDao.delete(colors.get(i));
                                                }
                                            }
                                        }
                                        mParse.get(position).resetColors();

                                        // If the palette being deleted is the one stored as the
                                        // active palette mode, the mode is switched off in
                                        // preferences and a sticky event with -1 is posted, so
                                        // subscribers that register later also receive it.
                                        int id_mode = MyApp.getSharedPreferences().getInt("id_palette_mode", -1);
                                        if (id_mode == mParse.get(position).getId()) {
                                            SharedPreferences.Editor editor = MyApp.getSharedPreferences().edit();
                                            editor.putInt("id_palette_mode", -1);
                                            editor.putBoolean("enabled_palette_mode", false);
                                            editor.apply();

                                            EventBus.getDefault().postSticky(new NotifyPaletteModeEnabled(-1));
                                        }

                                        // The database row is deleted first, then the entry at the
                                        // same index is removed from the list, and the full
                                        // refresh redraws every row.
                                        mPaletteDao.delete(mParse.get(position));
                                        mParse.remove(position);

                                        notifyDataSetChanged();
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

            @Override
            public void onClickRename(int position) {
                if (position == RecyclerView.NO_POSITION)
                    return;

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                final EditText edittext = new EditText(mContext);
                edittext.setSingleLine(true);
                builder.setTitle(mContext.getString(R.string.rename_palette));
                builder.setMessage(mContext.getString(R.string.current_name) + ": " + mParse.get(position).getName());
                builder.setView(edittext);

                builder.setPositiveButton(mContext.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // An empty name is rejected with a centred toast; any name with at
                                // least one character, spaces included, is accepted.
                                if (edittext.getText().toString().length() < 1) {
                                    Toast mToast = Toast.makeText(mContext, mContext.getString(R.string.alert_error), Toast.LENGTH_SHORT);
                                    mToast.setGravity(Gravity.CENTER, 0, 0);
                                    mToast.show();
                                    return;
                                }

                                String newName = edittext.getText().toString();
                                // The entity is changed in place and persisted, so only this one
                                // row needs rebinding.
                                mParse.get(position).setName(newName);
                                mPaletteDao.update(mParse.get(position));
                                notifyItemChanged(position);

                            }
                        });

                builder.setNegativeButton(mContext.getString(R.string.cancel_options),
                        new DialogInterface.OnClickListener() {
                            // Left empty; the dialog closes without any change.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                builder.show();
            }

            @Override
            public void onClickColorsToMain(int position) {
                if(position == RecyclerView.NO_POSITION)
                    return;

                // The colours are only sent when the palette list fragment is found under this tag
                // in the same fragment manager, and that fragment is dismissed afterwards.
                PaletteItems fragment_items = (PaletteItems) mFragment.getParentFragmentManager().findFragmentByTag("palette_items");
                if (fragment_items != null) {

                    if (mParse.get(position).getColors().size() == 0) {
                        Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Null entries are skipped and each remaining string is parsed with
                    // Color.parseColor, so "#FF0000" becomes 0xFFFF0000, and a string it cannot
                    // parse throws.
                    ArrayList<Integer> colors = new ArrayList<>();
                    for(int i = 0; i < mParse.get(position).getColors().size(); i++) {
                        if (mParse.get(position).getColors().get(i).getColor() == null)
                            continue;

                        String color = mParse.get(position).getColors().get(i).getColor();
                        colors.add(Color.parseColor(color));
                        Log.e("check colors", color);
                    }
                    EventBus.getDefault().post(new NotifyMoveColorsToPanel(colors));

                    // After the colours are posted, the parent colour picker (if any) is closed
                    // along with the palette list.
                    AdvancedColorPicker advancedColor = (AdvancedColorPicker) mFragment.getParentFragment();
                    if (advancedColor != null)
                        advancedColor.dismiss();

                    fragment_items.dismiss();

                }
                else
                    Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBindViewHolder(PaletteItemsViewHolder holder, int position) {
        // Holders are recycled, so the old swatches are cleared first; otherwise a reused row
        // would keep the previous palette's colours.
        holder.mName.setText(mParse.get(position).getName());
        holder.mLayoutCompat.removeAllViews();

        // Null colours are skipped here exactly as in the copy and send actions, so the swatch
        // count can be smaller than the colour list's size.
        for (int i = 0; i < mParse.get(position).getColors().size(); i++) {
            if (mParse.get(position).getColors().get(i).getColor() == null)
                continue;

            RoundedCornerLayout element = new RoundedCornerLayout(holder.mLayoutCompat.getContext());
            element.setLayoutParams(mLayoutParams);
            element.setBackgroundColor(Color.parseColor(mParse.get(position).getColors().get(i).getColor()));

            holder.mLayoutCompat.addView(element);
        }
    }

    /**
     * Swaps the list without notifying the RecyclerView, so the caller has to trigger a refresh
     * itself.
     */
    public void setItems(List<PaletteDb> parse) {
        mParse = parse;
    }


}
