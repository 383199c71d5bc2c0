// Stand-in for the Google Mobile Ads SDK (no ad service here). Every load fails with NO_FILL,
// answered on the main thread; no ad is ever handed out.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** Used by the stand-in's load methods: there is no ad service, so nothing fills (NO_FILL). */
    public static void failLater(AdLoadCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError()));
    }
}
