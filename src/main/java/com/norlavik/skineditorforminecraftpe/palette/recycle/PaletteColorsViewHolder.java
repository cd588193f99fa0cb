/*
 * Holds one color row's card and add button and routes both views' clicks through onClick to the
 * ColorsHolderClicks callback, passing the holder's current adapter position, which can be
 * RecyclerView.NO_POSITION.
 */
package com.norlavik.skineditorforminecraftpe.palette.recycle;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.skineditorforminecraftpe.R;
import com.google.android.material.card.MaterialCardView;

public class PaletteColorsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public AppCompatImageButton mAdd;
    public MaterialCardView mCardView;

    public ColorsHolderClicks mListener;

    public PaletteColorsViewHolder(View itemView, ColorsHolderClicks listener) {
        super(itemView);
        mListener = listener;

        mAdd = itemView.findViewById(R.id.palette_add_more_colors);
        mCardView = itemView.findViewById(R.id.palette_colors);

        mAdd.setOnClickListener(this);
        mCardView.setOnClickListener(this);
    }

    public interface ColorsHolderClicks {
        void onClickCard(int item);
        void onClickAdd(int item);
    }

    /**
     * The two ids are checked separately, so a click reaches only the callback for the tapped
     * view, as long as the card and add button have different ids.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == mCardView.getId())
            mListener.onClickCard(getAdapterPosition());

        if (v.getId() == mAdd.getId())
            mListener.onClickAdd(getAdapterPosition());
    }
}
