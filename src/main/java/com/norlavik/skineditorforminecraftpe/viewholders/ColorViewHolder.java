/*
 * Each swatch row builds its own GestureDetector, fed by the swatch's touch listener. The
 * detector's callbacks pass the holder's current adapter position to the IMyViewHolderClicks
 * owner, and the delete icon uses a plain click listener.
 */
package com.norlavik.skineditorforminecraftpe.viewholders;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.skineditorforminecraftpe.R;

/**
 * One colour of the editor's panel: reports taps, double taps and long presses on the swatch and
 * clicks on its delete icon.
 */
public class ColorViewHolder extends RecyclerView.ViewHolder {
    public View mColor;
    public View mDeleteColor;

    /**
     * Each method gets getAdapterPosition() at the moment of the gesture, which is -1 when the
     * holder is no longer bound to an item.
     */
    public interface IMyViewHolderClicks {
        void onClickLong(int counter);

        void onDoubleTap(int clickDouble);

        void onClickColor(int counterClick, View view);

        void onDeleteColor(int counterDel);
    }

    public ColorViewHolder(View itemView, IMyViewHolderClicks clicks) {
        super(itemView);
        mColor = itemView.findViewById(R.id.element_color_swatch);
        mDeleteColor = itemView.findViewById(R.id.element_color_delete);
        // Each swatch gets its own drawable state, so setColor does not recolour the others.
        mColor.getBackground().mutate();
        GestureDetector detector = new GestureDetector(itemView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Claiming the down is needed because otherwise the swatch gets no further
                        // events of the gesture, and no tap or long press is reported.
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        clicks.onClickColor(getAdapterPosition(), mColor);
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        clicks.onDoubleTap(getAdapterPosition());
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        clicks.onClickLong(getAdapterPosition());
                    }
                });
        // The detector's answer is the touch listener's return value, and touches it consumes skip
        // the swatch's own touch handling.
        mColor.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        mDeleteColor.setOnClickListener(v -> clicks.onDeleteColor(getAdapterPosition()));
    }
}
