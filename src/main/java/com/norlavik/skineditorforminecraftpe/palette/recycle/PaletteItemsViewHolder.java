/*
 * Holds the views of one palette row and turns taps into calls on a PaletteHolderClicks listener.
 * Taps on the card or on the colour strip open the palette; the options button shows a popup menu
 * whose four entries each pass the holder's current adapter position to the listener. The holder
 * makes no decision about the palette itself, and the listener has to handle NO_POSITION.
 */
package com.norlavik.skineditorforminecraftpe.palette.recycle;

import android.content.Context;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.skineditorforminecraftpe.R;
import com.google.android.material.card.MaterialCardView;

public class PaletteItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Every method receives getAdapterPosition(), which can be RecyclerView.NO_POSITION if the row
     * has been removed or is not yet laid out.
     */
    public interface PaletteHolderClicks {
        void onClickCard(int position);
        void onClickRemove(int position);
        void onClickRename(int position);
        void onClickCreateCopy(int position);
        void onClickColorsToMain(int position);
    }

    public TextView mName;
    public LinearLayoutCompat mLayoutCompat;
    public MaterialCardView mCard;
    public AppCompatImageButton options;

    public PaletteHolderClicks mListener;

    private PopupMenu menu;
    private MenuPopupHelper menuHelper;

    public PaletteItemsViewHolder(View itemView, PaletteHolderClicks listener) {
        super(itemView);

        mListener = listener;
        mName = itemView.findViewById(R.id.paletteName);
        mLayoutCompat = itemView.findViewById(R.id.palette_items_layout_colors);
        options = itemView.findViewById(R.id.paletteOptions);
        mCard = itemView.findViewById(R.id.palette_card_view);

        mLayoutCompat.setOnClickListener(this);
        options.setOnClickListener(this);
        mCard.setOnClickListener(this);
        // Raised above its siblings so the button is drawn on top of the card.
        options.bringToFront();

        // The menu is built once per holder; its item ids and orders 1 to 4 fix the displayed
        // order as rename, copy, send colours, delete. Each handler returns false, leaving the
        // click to the menu's default handling.
        menu = new PopupMenu(itemView.getContext(), options);
        menu.getMenu().add(0, 1, 1, R.string.menu_rename)
                .setIcon(R.drawable.ic_text_fields_black_24dp)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mListener.onClickRename(getAdapterPosition());
                        return false;
                    }
                });
        menu.getMenu().add(0, 2, 2, R.string.menu_create_copy)
                .setIcon(R.drawable.ic_content_copy_grey_24dp)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mListener.onClickCreateCopy(getAdapterPosition());
                        return false;
                    }
                });
        menu.getMenu().add(0, 3, 3, R.string.move_color_to_main)
                .setIcon(R.drawable.ic_reply_white_24dp)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mListener.onClickColorsToMain(getAdapterPosition());
                        return false;
                    }
                });
        menu.getMenu().add(0, 4, 4, R.string.menu_delete)
                .setIcon(R.drawable.ic_trash)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        mListener.onClickRemove(getAdapterPosition());
                        return false;
                    }
                });

        // Helper so the popup menu shows item icons
        menuHelper = new MenuPopupHelper(itemView.getContext(), (MenuBuilder) menu.getMenu(), options);
        menuHelper.setForceShowIcon(true);
    }

    @Override
    public void onClick(View v) {
        // The menu opens only if it is not already showing, with a 50 ms vibration as feedback;
        // this branch returns early, so the options button never also counts as a card tap.
        if (v.getId() == options.getId() && !menuHelper.isShowing()) {
            menuHelper.show();
            ((Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
            return;
        }
        // The card and the colour strip share one action, so a tap anywhere on the row outside the
        // options button opens the palette.
        if (v.getId() == mCard.getId() || mLayoutCompat.getId() == v.getId()) {
            mListener.onClickCard(getAdapterPosition());
        }
    }
}
