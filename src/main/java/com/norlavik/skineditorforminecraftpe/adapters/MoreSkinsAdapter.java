/*
 * Shows a grid of community skin previews whose data arrives in chunks of 50, kept in a map from
 * chunk number to that chunk's list. The row count is set separately with setCountSkins. Rows
 * whose chunk has not arrived bind with no image and fill in when addItems replaces the map and
 * refreshes that chunk's 50 positions. Tapping a loaded preview opens FullMoreSkinFragment for
 * that skin's id, unless a fragment tagged preview is already present, and posts an event asking
 * the main activity to show an ad.
 */
package com.norlavik.skineditorforminecraftpe.adapters;

import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.eventbus.NotifyShowAdsInMainActivity;
import com.norlavik.skineditorforminecraftpe.fragments.FullMoreSkinFragment;
import com.norlavik.skineditorforminecraftpe.network.ApiClient;
import com.norlavik.skineditorforminecraftpe.network.SkinsData;
import com.norlavik.skineditorforminecraftpe.utils.PicassoSkins;
import com.norlavik.skineditorforminecraftpe.viewmodels.MoreSkinsViewModel;
import com.squareup.picasso.MemoryPolicy;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MoreSkinsAdapter extends RecyclerView.Adapter<MoreSkinsAdapter.MoreSkinsHolder> {


    private FragmentActivity mContext;
    /**
     * Rows the list reports, independent of how many skins are loaded.
     */
    private int mCount = 0;
    /**
     * Chunk number to its skins; position p is item p % 50 of chunk MoreSkinsViewModel.toChunk(p).
     */
    private HashMap<Integer, List<SkinsData>> mItems;

    public MoreSkinsAdapter(FragmentActivity context) {
        super();
        mItems = new HashMap<>();
        mContext = context;
    }

    public interface ViewHolderClicks {
        void onClickCard(int position);
    }

    public class MoreSkinsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView mImageView;
        public CardView mCard;
        public ViewHolderClicks mListener;

        public MoreSkinsHolder(final View itemView, final ViewHolderClicks listener) {
            super(itemView);
            mListener = listener;
            mCard = itemView.findViewById(R.id.card_main);
            mImageView = itemView.findViewById(R.id.image_skin);
            mImageView.setOnClickListener(this);
            // Before Lollipop the card shadow is turned off by setting elevation to 0.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mCard.setCardElevation(0F);
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == mImageView.getId()) {
                mListener.onClickCard(getAdapterPosition());
            }
        }
    }


    @NonNull
    @Override
    public MoreSkinsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View listItem = layoutInflater.inflate(R.layout.card_skin, parent, false);

        return new MoreSkinsHolder(listItem, new ViewHolderClicks() {
            @Override
            public void onClickCard(int position) {
                // NO_POSITION means the holder is no longer attached to a position, so the tap
                // is ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                int chunk = MoreSkinsViewModel.toChunk(position);

                // A tap on a row whose chunk or item has not loaded yet does nothing.
                if (!mItems.containsKey(chunk)) {
                    return;
                }

                // Turns the adapter position into an index within its chunk; for example 123
                // becomes 23.
                position %= 50;

                if (position < mItems.get(chunk).size()) {
                    // The skin id is held as a string and parsed here; parseInt throws
                    // NumberFormatException if it is not a whole number.
                    int key = Integer.parseInt(mItems.get(chunk).get(position).id);
                    Fragment fragment = mContext.getSupportFragmentManager().findFragmentByTag("preview");
                    // An existing preview fragment blocks a second one, so repeated taps open it
                    // once.
                    if (fragment == null) {
                        FragmentTransaction fr = mContext.getSupportFragmentManager()
                                .beginTransaction();
                        fr.add(FullMoreSkinFragment.newInstance(key, true, false), "preview");
                        // Allowing state loss lets the commit go through even after the activity
                        // has saved its state; the fragment may then be lost on restore.
                        fr.commitAllowingStateLoss();
                        EventBus.getDefault().post(new NotifyShowAdsInMainActivity(1));


                    }
                }
            }
        });

    }

    /**
     * An empty map is ignored. Otherwise the whole map replaces the old one, and only positions
     * chunk*50 to chunk*50+49 are refreshed; for chunk 2 that is 100 to 149.
     */
    public void addItems(int chunk, HashMap<Integer, List<SkinsData>> items) {
        if (!items.isEmpty()) {
            Log.e("check update chunk", String.valueOf(chunk));
            mItems = items;
            notifyItemRangeChanged(chunk * 50, 50);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull final MoreSkinsHolder holder, final int position) {
        int chunk = MoreSkinsViewModel.toChunk(position);
        if (mItems.containsKey(chunk)) {
            final int realPos = position % 50;
            if (mItems.get(chunk).size() > realPos) {
                // While the locker flag in MyApp is on, the image is cleared instead of loaded.
                if (!MyApp.getPicassoHolderLocker()) {
                    // NO_STORE keeps each loaded preview out of Picasso's memory cache.
                    PicassoSkins.get()
                            .load(ApiClient.host("https://gallery.example/") + "community/Preview/" + mItems.get(chunk).get(position % 50).preview)
                            .memoryPolicy(MemoryPolicy.NO_STORE)
                            .into(holder.mImageView);
                } else {
                    holder.mImageView.setImageBitmap(null);
                }
            } else {
                // Clearing here keeps a recycled holder from showing another skin when its item is
                // missing.
                holder.mImageView.setImageBitmap(null);
            }
        } else {
            holder.mImageView.setImageBitmap(null);
        }


    }


    @Override
    public int getItemCount() {
        return mCount;
    }

    public void setCountSkins(int countSkins) {
        mCount = countSkins;
    }

}
