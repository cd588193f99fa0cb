/*
 * Custom View that draws one dot for each page of the attached ViewPager, in a centred row, with
 * the current page's dot darker. setViewPager stores the pager and registers a page listener that
 * redraws the view on each page change. onDraw sizes the dots from the view's height and reads the
 * page count and current item from the pager every time it draws.
 */
package com.norlavik.skineditorforminecraftpe.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot darker.
 */
public class CircleIndicator extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Without this listener the dots would show the old page until something else redrew the
        // view.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until a pager with an adapter is set.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        // Radius is a quarter of the height, and centres are four radii apart. For height 40,
        // width 200 and 3 pages: radius 10, step 40, start (200 − 80) / 2 = 60, so the dots sit at
        // x = 60, 100 and 140.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float start = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mViewPager.getCurrentItem() ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(start + step * i, getHeight() / 2f, radius, mPaint);
        }
    }
}
