/*
 * Lists saved packs as radio rows with a date, keeping at most one checked, and lets the user
 * share or delete each pack's file. A pack named N lives at Save/N.se64 under the app's external
 * Downloads directory, and both share and delete build that path. Row clicks arrive through the
 * callbacks given to each LoadsViewHolder, and getSelectedFileName reports the checked pack's name
 * to the caller.
 */
package com.norlavik.skineditorforminecraftpe.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.skineditorforminecraftpe.BuildConfig;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.model.LoadsType;
import com.norlavik.skineditorforminecraftpe.viewholders.LoadsViewHolder;

import java.io.File;
import java.util.ArrayList;

public class LoadsAdapter extends RecyclerView.Adapter<LoadsViewHolder> {

    private ArrayList<LoadsType> mData;
    private Context mContext;
    /**
     * Index of the checked row, or -1 when none is checked.
     */
    private int lastCheckedPosition = -1;
    /**
     * The most recently inflated row; its context starts the share chooser and supplies the dialog
     * text.
     */
    private View view;

    public LoadsAdapter(Context context) {
        this.mContext = context;

    }

    @Override
    public int getItemCount() {
        if (mData != null)
            return mData.size();
        return 0;
    }

    public String getSelectedFileName() {
        if (lastCheckedPosition == -1) {
            return null;
        }

        return mData.get(lastCheckedPosition).name;

    }

    @Override
    public void onBindViewHolder(@NonNull final LoadsViewHolder holder, final int position) {

        holder.radio.setText(mData.get(position).name);
        holder.date.setText(mData.get(position).date);
        // Only the row at lastCheckedPosition is checked, so checking one row unchecks the others
        // once they rebind.
        holder.radio.setChecked(position == lastCheckedPosition);

    }

    @NonNull
    @Override
    public LoadsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View listItem = layoutInflater.inflate(R.layout.loads_items, parent, false);
        view = listItem;
        return new LoadsViewHolder(listItem, new LoadsViewHolder.ViewHolderClicks() {
            @Override
            public void onClickRadio(int postion) {
                lastCheckedPosition = postion;
                // Every row is rebound so the previously checked radio is cleared.
                notifyDataSetChanged();
            }

            @Override
            public void onClickShare(int position) {
                File downLdDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                downLdDir.mkdirs();
                File SaveSkinFolder = new File(downLdDir, "Save");
                File file = new File(SaveSkinFolder, mData.get(position).name + ".se64");
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/*");
                // The content URI comes from the FileProvider registered under the application id
                // plus .provider; the file must lie in a path that provider serves, or
                // getUriForFile throws.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, BuildConfig.APPLICATION_ID + ".provider", file));
                view.getContext().startActivity(Intent.createChooser(share, "Share Pack"));
            }

            @Override
            public void onClickTrash(int position) {
                // Deletion runs only after the user confirms; the negative button just closes the
                // dialog.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.delete_pack)
                        .setMessage(view.getContext().getString(R.string.sure_delete_pack) + " " + mData.get(position).name + "?")
                        .setPositiveButton(R.string.edit_yes, (dialog, which) -> {
                            File downLdDir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                            downLdDir.mkdirs();
                            File SaveSkinFolder = new File(downLdDir, "Save");
                            File file = new File(SaveSkinFolder, mData.get(position).name + ".se64");
                            Log.e("FILE NAME", mData.get(position).name + ".se64");
                            file.delete();

                            // The file is deleted before the row is removed. The position is the
                            // one captured when the trash icon was tapped. The selection follows
                            // its pack, and is cleared when that pack is the one removed.
                            notifyItemRemoved(position);
                            mData.remove(position);
                            // For example, with pack 3 checked, removing pack 1 moves the check to
                            // 2, removing pack 3 sets it to -1, and removing pack 5 leaves it at
                            // 3.
                            if (lastCheckedPosition == position) lastCheckedPosition = -1;
                            else if (lastCheckedPosition > position) lastCheckedPosition--;
                            dialog.dismiss();

                        })
                        .setNegativeButton(R.string.edit_no, (dialog, which) -> dialog.dismiss()
                        ).show();
            }
        });
    }

    public void setItems(ArrayList<LoadsType> items) {
        mData = items;
        notifyDataSetChanged();
    }

}
