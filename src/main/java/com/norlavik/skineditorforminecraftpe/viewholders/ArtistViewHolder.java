/*
 * Holds the views of one My skins card, looked up by id once when the holder is made, so the
 * adapter can fill them on each bind without searching the row again.
 */
package com.norlavik.skineditorforminecraftpe.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.norlavik.skineditorforminecraftpe.R;

/**
 * One row of My skins: the card, the name, the model, the preview and the last update.
 */
public class ArtistViewHolder extends RecyclerView.ViewHolder {
    public MaterialCardView cardView;
    public TextView artistName;
    /**
     * Bound to the row's type view, which the row uses to show the model.
     */
    public TextView artistGenres;
    public ImageView artistPreview;
    public TextView lastUpdate;

    public ArtistViewHolder(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.my_skins_card);
        artistName = itemView.findViewById(R.id.my_skins_name);
        artistGenres = itemView.findViewById(R.id.my_skins_type);
        artistPreview = itemView.findViewById(R.id.my_skins_preview);
        lastUpdate = itemView.findViewById(R.id.my_skins_date);
    }
}
