// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest: holds the network extras it was built with.
package com.google.android.gms.ads;

import android.os.Bundle;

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

        public Builder addNetworkExtrasBundle(Bundle extras) {
            mExtras = extras;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mExtras);
        }
    }
}
