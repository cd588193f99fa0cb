/*
 * Draws an HSV colour picker and turns touches into a colour. onSizeChanged lays out a
 * saturation/value square, a hue bar at its right and, when mShowAlpha is set, an alpha bar below;
 * onDraw paints them from mHsv and mAlpha. onTouchEvent changes those values and rebuilds mColor
 * from them, and setColor does the reverse, so the three always describe one colour. mShowAlpha
 * has to be set before the first layout because onSizeChanged reads it.
 */
package com.norlavik.skineditorforminecraftpe.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Saturation/value square with a hue bar at its right; the transparent subclass adds an alpha bar
 * below. A touch picks the colour and fires the listener; setColor does not.
 */
public class ColorPickerAdvanced extends View {
    private static final int[] HUES = {Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN,
            Color.GREEN, Color.YELLOW, Color.RED};
    protected boolean mShowAlpha;
    /**
     * Hue in degrees 0..360, then saturation and value in 0..1; the start is pure red.
     */
    private final float[] mHsv = {0f, 1f, 1f};
    private int mAlpha = 255;
    private int mColor = Color.RED;
    /**
     * 0 none, 1 square, 2 hue bar, 3 alpha bar; set on ACTION_DOWN and kept for the whole gesture,
     * so a drag that leaves a control still edits it.
     */
    private int mTouchArea;
    private OnColorChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mSv = new RectF();
    private final RectF mHue = new RectF();
    private final RectF mAlphaBar = new RectF();

    public ColorPickerAdvanced(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        // Without the alpha bar the colour is forced opaque, for example 0x40FF0000 becomes
        // 0xFFFF0000.
        mColor = mShowAlpha ? color : color | 0xFF000000;
        mAlpha = Color.alpha(mColor);
        // colorToHSV drops alpha, which is why mAlpha keeps it on its own.
        Color.colorToHSV(mColor, mHsv);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Padding of 8dp and bars three paddings thick; at density 2 that is 16px and 48px.
        float pad = 8 * getResources().getDisplayMetrics().density;
        float bar = 3 * pad;
        // With density 2, h = 400 and the alpha bar shown: bottom = 400 - 16 - (48 + 16) = 320.
        float bottom = h - pad - (mShowAlpha ? bar + pad : 0);
        // The square ends one padding left of the hue bar.
        mSv.set(pad, pad, w - 2 * pad - bar, bottom);
        mHue.set(w - pad - bar, pad, w - pad, bottom);
        // Always laid out, but drawn and hit-tested only when mShowAlpha is set.
        mAlphaBar.set(pad, h - pad - bar, w - pad, h - pad);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pure = Color.HSVToColor(new float[]{mHsv[0], 1f, 1f});
        mPaint.setStyle(Paint.Style.FILL);
        // White to the pure hue from left to right gives saturation; the transparent-to-black
        // overlay below adds value.
        mPaint.setShader(new LinearGradient(mSv.left, 0, mSv.right, 0, Color.WHITE, pure, Shader.TileMode.CLAMP));
        canvas.drawRect(mSv, mPaint);
        mPaint.setShader(new LinearGradient(0, mSv.top, 0, mSv.bottom, 0, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(mSv, mPaint);
        // The colours run top to bottom from hue 360 to 0, matching the marker and the touch
        // mapping.
        mPaint.setShader(new LinearGradient(0, mHue.top, 0, mHue.bottom, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(mHue, mPaint);
        if (mShowAlpha) {
            // Runs from the current colour fully transparent to fully opaque.
            mPaint.setShader(new LinearGradient(mAlphaBar.left, 0, mAlphaBar.right, 0,
                    mColor & 0xFFFFFF, mColor | 0xFF000000, Shader.TileMode.CLAMP));
            canvas.drawRect(mAlphaBar, mPaint);
        }
        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.STROKE);
        // mSv.left equals the padding, so the ring is a padding wide in radius and a third of it
        // thick.
        mPaint.setStrokeWidth(mSv.left / 3);
        // A dark ring on bright colours and a light one on dark colours.
        mPaint.setColor(mHsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(mSv.left + mHsv[1] * mSv.width(), mSv.top + (1 - mHsv[2]) * mSv.height(), mSv.left, mPaint);
        mPaint.setColor(Color.BLACK);
        // For example hue 90 on a 320px bar puts the marker 240px below the top.
        float y = mHue.top + (1 - mHsv[0] / 360f) * mHue.height();
        canvas.drawRect(mHue.left, y - 2, mHue.right, y + 2, mPaint);
        if (mShowAlpha) {
            // For example alpha 128 on a 200px bar puts the marker about 100px from the left edge.
            float x = mAlphaBar.left + mAlpha / 255f * mAlphaBar.width();
            canvas.drawRect(x - 2, mAlphaBar.top, x + 2, mAlphaBar.bottom, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchArea = mSv.contains(x, y) ? 1 : mHue.contains(x, y) ? 2
                    : mShowAlpha && mAlphaBar.contains(x, y) ? 3 : 0;
            // Keeps a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (mTouchArea == 1) {
            mHsv[1] = clamp((x - mSv.left) / mSv.width());
            mHsv[2] = 1 - clamp((y - mSv.top) / mSv.height());
        } else if (mTouchArea == 2) {
            // A touch a quarter of the way down gives hue 270.
            mHsv[0] = 360f * (1 - clamp((y - mHue.top) / mHue.height()));
        } else if (mTouchArea == 3) {
            // A touch at the middle gives round(127.5) = 128.
            mAlpha = Math.round(255 * clamp((x - mAlphaBar.left) / mAlphaBar.width()));
        } else {
            // A gesture that began outside every control changes nothing.
            return true;
        }
        // Without the alpha bar mAlpha stays at the value setColor left, 255 for the opaque
        // colours it allows.
        mColor = Color.HSVToColor(mAlpha, mHsv);
        invalidate();
        if (mListener != null)
            mListener.onColorChanged(mColor);
        return true;
    }

    /**
     * Pins values to 0..1, so dragging past an edge keeps the extreme.
     */
    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
