// Stand-in for the Google Mobile Ads SDK (no ad service here): why an ad failed.
package com.google.android.gms.ads;

public class AdError {
}
