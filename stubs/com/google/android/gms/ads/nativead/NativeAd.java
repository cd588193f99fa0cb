// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAd (never delivered by the stand-in loader).
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
