/*
 * Clips everything it draws, background included, to a rounded rectangle. The path is rebuilt on
 * each size change and applied in draw.
 */
package com.norlavik.skineditorforminecraftpe.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame whose background and children are clipped to rounded corners. */
public class RoundedCornerLayout extends FrameLayout {
    private final Path mPath = new Path();

    public RoundedCornerLayout(Context context) {
        super(context);
        // A ViewGroup that will not draw can have its children drawn without draw() being called,
        // and that would skip the clip. Clearing the flag keeps the clip in effect.
        setWillNotDraw(false);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 6 dp radius, so on a density 3 screen the corners are 18 pixels.
        float r = 6 * getResources().getDisplayMetrics().density;
        mPath.reset();
        mPath.addRoundRect(0, 0, w, h, r, r, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        // The clip is undone after drawing, so nothing drawn after this view is cut.
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
