/*
 * A RecyclerView touch listener that passes every touch through a GestureDetector and turns what
 * the detector reports into item callbacks. Taps are found in onInterceptTouchEvent, and long
 * presses come from the detector's own callback.
 */
package com.norlavik.skineditorforminecraftpe.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on RecyclerView items with the item's adapter position (-1 when
 * unknown); the image view of a tap is null, as no listener reads it. Touches still reach the
 * item's own views.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, AppCompatImageView imageView, int position);

        void onItemLongClick(View view, int position);
    }

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report true for the up event that ends a
                // single tap, and onInterceptTouchEvent uses that value as its tap signal.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Reports the long press only for the child under the press point, so a press in
                // the gap between items is dropped.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null)
                    mListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
        // Every event of a gesture goes through the detector, so it sees the down before the up it
        // has to judge.
        boolean tap = mGestureDetector.onTouchEvent(e);
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && tap)
            mListener.onItemClick(child, null, view.getChildAdapterPosition(child));
        // The listener never claims the gesture, so the RecyclerView and the item views keep
        // handling every event and this class's onTouchEvent is never called.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
