/*
 * Handles the consent form that MainActivity.loadConsentForm builds: it shows the form once loaded
 * and, for EEA or unknown locations, turns the user's choice into the shared adConsentLevel and
 * saves it.
 */
package com.dravidex.collagemaker.activity;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import app.assets.PrefsHelper;

class ConsentFormHandler extends ConsentFormListener {
    final MainActivity activity;
    ConsentFormHandler(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onConsentFormLoaded() {
        // Consent form was loaded.
        if (!activity.isFinishing()) activity.consentForm.show();
    }

    @Override
    public void onConsentFormOpened() {
    }

    @Override
    public void onConsentFormClosed(ConsentStatus status, Boolean userPrefsPers) {
        if (ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown()) {
            // Non-personalized maps to level 1 and personalized to level 2; an unknown status with
            // no ad-free preference saves the level unchanged.
            if (status == ConsentStatus.NON_PERSONALIZED) {
                MainActivity.adConsentLevel = 1;
            } else if (status == ConsentStatus.PERSONALIZED) {
                MainActivity.adConsentLevel = 2;
            } else if (status == ConsentStatus.UNKNOWN && userPrefsPers) {
                // The ad-free path saves its own level and opens the premium dialog, so returning
                // here skips the save below.
                activity.onAdFreeChosen();
                return;
            }

            PrefsHelper.saveAdConsentLevel(activity.getApplicationContext(), MainActivity.adConsentLevel);
        }
    }

    @Override
    public void onConsentFormError(String errorDescription) {
    }
}
