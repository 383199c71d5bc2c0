// Stand-in for the Google Mobile Ads SDK (no ad service here): start-up status.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
