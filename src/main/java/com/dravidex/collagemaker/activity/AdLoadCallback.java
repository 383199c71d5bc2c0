/*
 * Receives the result of MainActivity's app-open ad load and hands it to the activity through
 * setAdLoader, so onResume only has an ad to show after a load succeeded.
 */
package com.dravidex.collagemaker.activity;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

class AdLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    final MainActivity activity;

    AdLoadCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }


    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // A failed load clears the stored ad, so onResume skips showing one.
        MainActivity.setAdLoader(activity, null);
    }

    @Override
    public void onAdLoaded(AppOpenAd appOpenAd) {
        storeLoadedResult(appOpenAd);
    }

    public void storeLoadedResult(AppOpenAd appOpenAd) {
        MainActivity.setAdLoader(activity, appOpenAd);
    }
}
