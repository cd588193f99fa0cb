// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest: holds the AdMob network extras it was built with.
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class AdRequest {
    private final Bundle mExtras;

    private AdRequest(Bundle extras) {
        mExtras = extras;
    }

    public Bundle getNetworkExtrasBundle() {
        return mExtras;
    }

    public static class Builder {
        private Bundle mExtras = new Bundle();

        public Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapter, Bundle extras) {
            mExtras = extras;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mExtras);
        }
    }
}
