/*
 * Fills a RecyclerView with search results, inflating one skin card per result and loading its
 * preview image from the network through the app's Picasso wrapper. setItems replaces the whole
 * list and redraws every row. Tapping a card's image adds a full-skin fragment, keyed by the
 * result's numeric id, to the hosting activity under the tag "preview".
 */
package com.norlavik.skineditorforminecraftpe.fragments.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.skineditorforminecraftpe.MyApp;
import com.norlavik.skineditorforminecraftpe.R;
import com.norlavik.skineditorforminecraftpe.fragments.FullMoreSkinFragment;
import com.norlavik.skineditorforminecraftpe.network.ApiClient;
import com.norlavik.skineditorforminecraftpe.utils.PicassoSkins;
import com.squareup.picasso.MemoryPolicy;

import java.util.ArrayList;

/** Search results shown as the community grid shows skins; a tap opens the skin's full view. */
public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final FragmentActivity mContext;
    private ArrayList<SearchQuery> mItems;

    public SearchAdapter(FragmentActivity context) {
        mContext = context;
    }

    public void setItems(ArrayList<SearchQuery> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_skin, parent, false);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) { };
        view.findViewById(R.id.image_skin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // The position is NO_POSITION while the row is being removed or rebound. An
                // existing "preview" fragment blocks a second one, for example from a double tap.
                if (position == RecyclerView.NO_POSITION || mContext.getSupportFragmentManager().findFragmentByTag("preview") != null) return;
                // The id string is parsed with Integer.parseInt, so a non-numeric id throws here.
                // commitAllowingStateLoss lets the add go through even after the activity has
                // saved its state.
                mContext.getSupportFragmentManager().beginTransaction()
                        .add(FullMoreSkinFragment.newInstance(Integer.parseInt(mItems.get(position).id), true, false), "preview")
                        .commitAllowingStateLoss();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageView image = holder.itemView.findViewById(R.id.image_skin);
        // While the app-wide locker flag is set, the image is cleared instead of loaded.
        if (MyApp.getPicassoHolderLocker()) {
            image.setImageBitmap(null);
        } else {
            // NO_STORE keeps these previews out of Picasso's memory cache.
            PicassoSkins.get()
                    .load(ApiClient.host("https://gallery.example/") + "community/Preview/" + mItems.get(position).preview)
                    .memoryPolicy(MemoryPolicy.NO_STORE)
                    .into(image);
        }
    }

    @Override
    public int getItemCount() {
        // The adapter shows zero rows until setItems is first called.
        return mItems == null ? 0 : mItems.size();
    }
}
