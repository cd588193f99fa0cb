// Stand-in for florent37 ViewTooltip: shows a coloured text bubble beside a target view and removes it on close().
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ViewTooltip {

    public enum ALIGN { CENTER }

    /**
     * The library also has RIGHT; here any position other than LEFT or TOP puts the bubble below
     * the target.
     */
    public enum Position { LEFT, TOP, BOTTOM }

    private final View mRoot;
    private final View mTarget;
    private final TooltipView mTooltip;
    private Position mPosition = Position.TOP;

    private ViewTooltip(Activity activity, View root, View target) {
        mRoot = root;
        mTarget = target;
        mTooltip = new TooltipView(activity);
    }

    public static ViewTooltip on(Activity activity, View rootView, View target) {
        return new ViewTooltip(activity, rootView, target);
    }

    public ViewTooltip corner(int radius) {
        mTooltip.mBackground.setCornerRadius(radius);
        return this;
    }

    // The app turns auto-hide and the shadow off, which is how the bubble always is here.
    public ViewTooltip autoHide(boolean autoHide, long duration) {
        // Both arguments are ignored; in the library autoHide(true, duration) closes the bubble
        // after that time, but here it stays until close().
        return this;
    }

    public ViewTooltip withShadow(boolean shadow) {
        // A true argument is ignored here, whereas the library draws a shadow.
        return this;
    }

    public ViewTooltip color(int color) {
        mTooltip.mBackground.setColor(color);
        return this;
    }

    // Only CENTER exists: the bubble is centred on the target along its side.
    public ViewTooltip align(ALIGN align) {
        return this;
    }

    public ViewTooltip position(Position position) {
        mPosition = position;
        return this;
    }

    public ViewTooltip text(String text) {
        mTooltip.mBubble.setText(text);
        return this;
    }

    public ViewTooltip textColor(int color) {
        mTooltip.mBubble.setTextColor(color);
        return this;
    }

    public TooltipView show() {
        ViewGroup parent = (ViewGroup) mRoot;
        parent.addView(mTooltip, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTooltip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = mTooltip.getMeasuredWidth();
        int h = mTooltip.getMeasuredHeight();
        int[] root = new int[2];
        int[] target = new int[2];
        parent.getLocationInWindow(root);
        mTarget.getLocationInWindow(target);
        int left = target[0] - root[0];
        int top = target[1] - root[1];
        if (mPosition == Position.LEFT) {
            mTooltip.setTranslationX(left - w);
            mTooltip.setTranslationY(top + (mTarget.getHeight() - h) / 2f);
        } else {
            mTooltip.setTranslationX(left + (mTarget.getWidth() - w) / 2f);
            mTooltip.setTranslationY(mPosition == Position.TOP ? top - h : top + mTarget.getHeight());
        }
        return mTooltip;
    }

    public void close() {
        ViewGroup parent = (ViewGroup) mTooltip.getParent();
        if (parent != null) parent.removeView(mTooltip);
    }

    /**
     * The bubble is a padded text view with no arrow, unlike the library's tooltip, which points
     * at its target.
     */
    public static class TooltipView extends FrameLayout {
        private final TextView mBubble;
        private final GradientDrawable mBackground = new GradientDrawable();

        public TooltipView(Context context) {
            super(context);
            int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
            mBubble = new TextView(context);
            mBubble.setPadding(pad * 2, pad, pad * 2, pad);
            mBubble.setBackground(mBackground);
            addView(mBubble);
        }
    }
}
