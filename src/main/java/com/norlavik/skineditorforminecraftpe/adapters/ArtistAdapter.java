/*
 * Shows the user's stored skins as cards with name, model type, last update and a rendered
 * preview, and outlines the cards whose ids are selected. Previews come from a disk cache keyed by
 * each skin's hash icon. On a cache miss the row binds with no image and gets a fresh hash. A
 * background task then decodes the skin's Base64 data, renders front and back views, caches the
 * result under that hash, saves the new hash to the database and rebinds the row. CacheImages also
 * marks positions as busy or done, so a busy position is not started again.
 */
package com.norlavik.skineditorforminecraftpe.adapters;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.managers.CacheImages;
import com.norlavik.skineditorforminecraftpe.minecraftskinrender.SkinRender;
import com.norlavik.skineditorforminecraftpe.model.modelSkins2;
import com.norlavik.skineditorforminecraftpe.model.modelSkins2Dao;
import com.norlavik.skineditorforminecraftpe.utils.Base64Util;
import com.norlavik.skineditorforminecraftpe.utils.GeneratorHashIcon;
import com.norlavik.skineditorforminecraftpe.viewholders.ArtistViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter<ArtistViewHolder>{


    private FragmentActivity mContext;
    private CacheImages mCacheImages;
    private modelSkins2Dao mSkinDao;

    private List<modelSkins2> mParse;
    /**
     * Compared against each skin's id as an int; replaced wholesale by setSelectedIds.
     */
    private List<Integer> selectedIds = new ArrayList<>();

    public ArtistAdapter(List<modelSkins2> items, FragmentActivity context) {
        super();
        this.mParse = items;
        this.mContext = context;
        mCacheImages = new CacheImages(mContext);
        // Needs MyApp.onCreate to have run, since the DAO session comes from there.
        mSkinDao = MyApp.getDaoSession().getModelSkins2Dao();
    }

    @NonNull
    @Override
    public ArtistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View listItem = layoutInflater.inflate(R.layout.element_my_skins, parent, false);

        return new ArtistViewHolder(listItem);

    }

    /**
     * mPos is the adapter position captured at bind time, and mItem the item bound there. The
     * worker renders and stores mItem, so rows removed or moved while it runs do not matter.
     */
    private class CargarImagen extends AsyncTask<String, String, Bitmap> {

        int mPos;
        modelSkins2 mItem;
        CargarImagen(int pos) {
            mPos = pos;
            mItem = mParse.get(pos);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Bitmap doInBackground(String... urls) {
            // urls[0] is the skin's Base64 string passed to executeOnExecutor.
            Bitmap bitmap = Base64Util.decodeBase64WithoutSubString(urls[0]);
            Bitmap image;

            if (bitmap != null) {
                // The item's type picks the body model, false for Steve and true for Alex,
                // matching the labels set in onBindViewHolder.
                Bitmap iface = SkinRender.renderBodyFront(bitmap, mItem.getType());
                Bitmap back = SkinRender.renderBackFront(bitmap, mItem.getType());
                image = SkinRender.overlay(iface, back);
            } else {
                image = bitmap;
            }

            // Stored under the hash assigned just before the task was started, which is the key
            // onBindViewHolder looks up.
            mCacheImages.saveBitmapToDiskCache(mItem.getHashIcon(), image);
            return image;
        }

        /**
         * Runs only after a successful render. It marks the position done and, while the item is
         * still listed, writes the new hash icon to the database and rebinds the item's row, which
         * then finds the bitmap in the cache.
         */
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                mCacheImages.setAlreadyDoneBitmap(mPos);
                // The list can change while the task runs, so the row is looked up again; a
                // deleted item is neither saved nor rebound.
                int pos = mParse.indexOf(mItem);
                if (pos != -1) {
                    mSkinDao.update(mItem);
                    notifyItemChanged(pos);
                }
            }
            super.onPostExecute(bitmap);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ArtistViewHolder holder, final int position) {

        int currentId = mParse.get(position).getId().intValue();

        // A selected skin gets the primary-color stroke and any other a transparent one, which
        // also clears a stroke left on a recycled card.
        if (selectedIds.contains(currentId)) {
            holder.cardView.setStrokeColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        } else {
            holder.cardView.setStrokeColor(ContextCompat.getColor(mContext, android.R.color.transparent));
        }

        holder.artistName.setText(mParse.get(position).getName());

        if (!mParse.get(position).getType()) {
            holder.artistGenres.setText("Steve");
        } else {
            holder.artistGenres.setText("Alex");
        }

        Bitmap bit = mCacheImages.getBitmapFromKey(mParse.get(position).getHashIcon());
        if (bit != null) {
            holder.artistPreview.setImageBitmap(bit);
        } else {
            holder.artistPreview.setImageBitmap(null);
            // A miss at a position already marked busy starts nothing, so rebinding during a
            // render does not queue a duplicate.
            if (!mCacheImages.ifAlreadyDoingBitmap(position)) {
                mCacheImages.setAlreadyDoingBitmap(position);
                // The new hash lives only on the in-memory item until onPostExecute saves it, so a
                // render that yields no bitmap leaves the stored hash unchanged.
                String hash = GeneratorHashIcon.CreateHash(14);
                mParse.get(position).setHashIcon(hash);
                // The thread pool lets several previews render at once instead of one after
                // another on the serial executor.
                new CargarImagen(position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mParse.get(position).getB64());
            }
        }

        // When lastUpdate is null, the text is cleared, so a reused row shows no earlier date.
        if (mParse.get(position).getLastUpdate() != null) {
            holder.lastUpdate.setText(mParse.get(position).getLastUpdate());
        } else {
            holder.lastUpdate.setText("");
        }

    }

    public modelSkins2 getItem(int position) {
        return mParse.get(position);
    }

    @Override
    public int getItemCount() {
        if (mParse != null)
            return mParse.size();
        return 0;
    }

    /**
     * Neither setItems nor deleteItem notifies the adapter; the caller must do that after changing
     * the list.
     */
    public void setItems(List<modelSkins2> items) {
        mParse = items;
    }

    public void deleteItem(modelSkins2 skin) {
        mParse.remove(skin);
    }

    public void setSelectedIds(List<Integer> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }
}
