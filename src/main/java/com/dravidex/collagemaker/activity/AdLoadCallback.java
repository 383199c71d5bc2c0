package com.dravidex.collagemaker.activity;

import aderror.LoadError;

import openad.LoadCallback;
import openad.SpiralsAdapter;

class AdLoadCallback extends LoadCallback {
    final MainActivity activity;

    AdLoadCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }


    @Override
    public void onLoadFailed(LoadError loadAdError) {
        MainActivity.setAdLoader(activity, null);
    }

    @Override
    public void onLoadSucceeded(Object appOpenAd) {
        storeLoadedResult((SpiralsAdapter) appOpenAd);
    }

    public void storeLoadedResult(SpiralsAdapter appOpenAd) {
        MainActivity.setAdLoader(activity, appOpenAd);
    }
}
