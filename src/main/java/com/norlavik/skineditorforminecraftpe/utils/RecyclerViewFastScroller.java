/*
 * A fast scroller placed beside a RecyclerView. setViewsToUse inflates the bubble and the handle,
 * setRecyclerView makes list scrolls move the handle, and setActions supplies the bubble text and
 * the start and end callbacks. onTouchEvent uses all three, so all three calls must come before
 * the first touch. The handle's selected state marks a drag in progress and stops scroll updates
 * from moving it.
 */
package com.norlavik.skineditorforminecraftpe.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A handle at the right edge of a list (and a bubble beside it) that follows the scroll position;
 * dragging it scrolls the list to the same proportion.
 */
public class RecyclerViewFastScroller extends LinearLayout {

    public interface BubbleTextGetter {
        /** Text for the bubble at that position, or null for no bubble. */
        String getTextToShowInBubble(int pos);

        void whenActionStart();

        void whenActionEnd();
    }

    private TextView mBubble;
    private View mHandle;
    private RecyclerView mRecyclerView;
    private BubbleTextGetter mActions;

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // With child clipping off, the bubble and the handle can draw past their own bounds.
        setClipChildren(false);
    }

    public void setViewsToUse(int layoutRes, int bubbleId, int handleId, int color) {
        LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
        mBubble = findViewById(bubbleId);
        mHandle = findViewById(handleId);
        mBubble.setVisibility(INVISIBLE);
        // The bubble and the handle are tinted with the same colour.
        ViewCompat.setBackgroundTintList(mBubble, ColorStateList.valueOf(color));
        ViewCompat.setBackgroundTintList(mHandle, ColorStateList.valueOf(color));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // During a drag the handle already follows the finger, and scroll events would
                // move it a second time.
                if (mHandle.isSelected()) return;
                // The scrollable distance. For example, range 1000 and extent 400 give 600, and
                // offset 300 gives 0.5. A list no taller than the view gives 0 or less, and the
                // handle stays at the top.
                int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                setPosition(range <= 0 ? 0 : (float) rv.computeVerticalScrollOffset() / range);
            }
        });
    }

    public void setActions(BubbleTextGetter actions) {
        mActions = actions;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch left of the handle returns false, so this view takes no part of that
                // gesture.
                if (event.getX() < mHandle.getX()) return false;
                mHandle.setSelected(true);
                mActions.whenActionStart();
                // fall through: the list jumps to where the handle was touched
            case MotionEvent.ACTION_MOVE:
                // The finger's y as a fraction of this view's height, clamped to 0..1 because a
                // drag can leave the view.
                float proportion = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
                setPosition(proportion);
                int count = mRecyclerView.getAdapter().getItemCount();
                // For example, 50 items at 0.5 give item 25, and at 1.0 the clamp keeps it at 49.
                // With an empty adapter count - 1 is -1, and the outer max gives 0.
                int position = Math.max(0, Math.min(count - 1, (int) (proportion * count)));
                ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                String text = mActions.getTextToShowInBubble(position);
                mBubble.setText(text);
                // A null from getTextToShowInBubble hides the bubble for that position.
                mBubble.setVisibility(text == null ? INVISIBLE : VISIBLE);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandle.setSelected(false);
                mBubble.setVisibility(INVISIBLE);
                mActions.whenActionEnd();
                return true;
        }
        // Other actions get LinearLayout's default handling.
        return super.onTouchEvent(event);
    }

    private void setPosition(float proportion) {
        // The handle travels the height minus its own, so at 1.0 its bottom meets this view's
        // bottom. The bubble shares its top, clamped so it stays inside the view.
        float y = proportion * (getHeight() - mHandle.getHeight());
        mHandle.setY(y);
        mBubble.setY(Math.max(0, Math.min(y, getHeight() - mBubble.getHeight())));
    }
}
