/*
 * Builds a vertical two-line ad view in code, with a bold headline above a plain body text. The
 * constructor adds both views, and setNativeAd fills them from the ad.
 */
package com.norlavik.skineditorforminecraftpe.fragments.ads;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Shows the headline and body of a native ad.
 */
public class TemplateView extends LinearLayout {
    private final TextView mHeadline;
    private final TextView mBody;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeadline = new TextView(context);
        mHeadline.setTypeface(Typeface.DEFAULT_BOLD);
        mBody = new TextView(context);
        addView(mHeadline);
        addView(mBody);
    }

    /**
     * Each call replaces both texts, so the same view can show a later ad.
     */
    public void setNativeAd(NativeAd ad) {
        mHeadline.setText(ad.getHeadline());
        mBody.setText(ad.getBody());
    }
}
