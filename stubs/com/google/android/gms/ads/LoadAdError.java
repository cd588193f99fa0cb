// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError (type only): every stand-in load ends with one.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
