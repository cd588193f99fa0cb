// Stand-in for Google Mobile Ads' com.google.ads.mediation.admob.AdMobAdapter (type only: the key of AdMob's network extras).
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public class AdMobAdapter implements MediationExtrasReceiver {
}
