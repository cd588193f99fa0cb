// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdError (type only).
package com.google.android.gms.ads;

public class AdError {
}
