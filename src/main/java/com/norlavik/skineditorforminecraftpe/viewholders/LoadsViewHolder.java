/*
 * Wires the row's radio, share and trash controls to ViewHolderClicks. Each control reports the
 * adapter position read at click time, so the value stays right after rows above it are added or
 * removed.
 */
package com.norlavik.skineditorforminecraftpe.viewholders;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.skineditorforminecraftpe.R;

/**
 * One saved pack file: a radio with its name, its date, and share and trash buttons.
 */
public class LoadsViewHolder extends RecyclerView.ViewHolder {
    public RadioButton radio;
    public TextView date;

    /**
     * Each method gets the adapter position, which is -1 when the holder is no longer bound.
     */
    public interface ViewHolderClicks {
        void onClickRadio(int position);

        void onClickShare(int position);

        void onClickTrash(int position);
    }

    public LoadsViewHolder(View itemView, final ViewHolderClicks clicks) {
        super(itemView);
        radio = itemView.findViewById(R.id.loads_radio);
        date = itemView.findViewById(R.id.loads_date);
        radio.setOnClickListener(v -> clicks.onClickRadio(getAdapterPosition()));
        itemView.findViewById(R.id.loads_share).setOnClickListener(v -> clicks.onClickShare(getAdapterPosition()));
        itemView.findViewById(R.id.loads_trash).setOnClickListener(v -> clicks.onClickTrash(getAdapterPosition()));
    }
}
