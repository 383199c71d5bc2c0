/*
 * Full-screen paywall dialog with price buttons, a staggered reveal of five promotional
 * screenshots and, in one mode, a rewarded ad that removes the watermark. newInstance sets mode
 * and listener before showing the dialog, because onCreateView reads mode to decide whether to
 * load an ad. Price button clicks pass product ids to the listener's launchPurchase without
 * closing the dialog; showSuccess closes it later. Back press, the close button, success and an
 * earned reward each close through paths that report to listener.onDialogClosed with a success
 * flag and the mode.
 */
package app.assets;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.dravidex.collagemaker.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class SubscriptionDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Holds a loaded ad that is ready to show. It is null before loading, once showing starts, and
     * after a load or show fails; showRewardedAd does nothing while it is null.
     */
    private RewardedAd rewardedAd;
    /**
     * Read by onCreateView and passed back to the listener unchanged; newInstance sets it before
     * the dialog is shown.
     */
    DialogMode mode;
    SubscriptionListener listener;
    /**
     * Captured in onCreateView and written by showSuccess; it stays null if onCreateView returned
     * early.
     */
    TextView subscriptionTypeView;

    /**
     * Only WATCH_AD_TO_REMOVE_WATERMARK changes behaviour here; BASIC and AFTER_EU_CONSENT both
     * hide the rewarded-ad row and request no ad.
     */
    public enum DialogMode {
        BASIC, WATCH_AD_TO_REMOVE_WATERMARK, AFTER_EU_CONSENT
    }

    public interface SubscriptionListener {
        /**
         * dialogSuccess is true after showSuccess or an earned reward, and false for back press or
         * the close button.
         */
        void onDialogClosed(boolean dialogSuccess, DialogMode mode);

        /**
         * Receives one of the ids "photomo_monthly", "photomo_yearly" or "one_time_purchase"; this
         * class ignores the BillingResult it returns.
         */
        com.android.billingclient.api.BillingResult launchPurchase(String id);
    }

    /**
     * Runs from a delayed Handler post, so it checks getContext() first; if the fragment has
     * detached, the screenshot stays hidden. fadeInPromo2 to fadeInPromo5 do the same for ss_2 to
     * ss_5.
     */
    private void fadeInPromo1(View view) {
        if (getContext() != null) {
            view.findViewById(R.id.ss_1).setVisibility(View.VISIBLE);

            Animation fadeInBounce = AnimationUtils.loadAnimation(getContext(), R.anim.fadein_bounce);
            view.findViewById(R.id.ss_1).setAnimation(fadeInBounce);

            fadeInBounce.start();
        }
    }

    private void fadeInPromo2(View view) {
        if (getContext() != null) {
            view.findViewById(R.id.ss_2).setVisibility(View.VISIBLE);

            Animation fadeInBounce = AnimationUtils.loadAnimation(getContext(), R.anim.fadein_bounce);
            view.findViewById(R.id.ss_2).setAnimation(fadeInBounce);

            fadeInBounce.start();
        }
    }

    /**
     * Does nothing when no ad is loaded or the activity is absent or finishing, so a tap before
     * the load completes has no effect.
     */
    private void showRewardedAd(View view) {
        if (rewardedAd != null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                rewardedAd.show(getActivity(), rewardItem -> onUserEarnedReward(rewardItem));
            }
        }
    }

    private void fadeInPromo3(View view) {
        if (getContext() != null) {
            view.findViewById(R.id.ss_3).setVisibility(View.VISIBLE);

            Animation fadeInBounce = AnimationUtils.loadAnimation(getContext(), R.anim.fadein_bounce);
            view.findViewById(R.id.ss_3).setAnimation(fadeInBounce);

            fadeInBounce.start();
        }
    }

    private void fadeInPromo4(View view) {
        if (getContext() != null) {
            view.findViewById(R.id.ss_4).setVisibility(View.VISIBLE);

            Animation fadeInBounce = AnimationUtils.loadAnimation(getContext(), R.anim.fadein_bounce);
            view.findViewById(R.id.ss_4).setAnimation(fadeInBounce);

            fadeInBounce.start();
        }
    }

    private void fadeInPromo5(View view) {
        if (getContext() != null) {
            view.findViewById(R.id.ss_5).setVisibility(View.VISIBLE);

            Animation fadeInBounce = AnimationUtils.loadAnimation(getContext(), R.anim.fadein_bounce);
            view.findViewById(R.id.ss_5).setAnimation(fadeInBounce);

            fadeInBounce.start();
        }
    }

    /**
     * Sets the global flag before notifying the listener, so the listener already sees
     * watermarkRemoved as true; the dialog closes last.
     */
    private void onUserEarnedReward(RewardItem rewardItem) {
        ImageUtils.showToast(getString(R.string.watermark_has_been_removed), getActivity(), Toast.LENGTH_SHORT);
        AppConfig.watermarkRemoved = true;
        listener.onDialogClosed(true, mode);
        dismiss();
    }

    private void dismissWithSuccess() {
        if (getActivity() != null) {
            dismissDialog(true);
        }
    }

    /**
     * Overridden without calling super, so this fragment writes nothing to the saved-state bundle,
     * including the dialog's own state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press goes to dismissDialog(false) instead of the default cancel, so the listener
        // receives it as an unsuccessful close.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                dismissDialog(false);
            }
        };

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the dialog at once under the tag "SubscriptionDialog" and returns it, so the caller
     * can later call showSuccess or dismissDialog on it. Mode and listener are set before show, so
     * they are in place when onCreateView runs.
     */
    public static SubscriptionDialog newInstance(AppCompatActivity activity, SubscriptionListener listener, DialogMode mode) {
        SubscriptionDialog sdialog = new SubscriptionDialog();

        sdialog.setMode(mode);
        sdialog.setListener(listener);
        sdialog.show(activity.getSupportFragmentManager(), "SubscriptionDialog");

        return sdialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs on each start, after the dialog window exists; MATCH_PARENT on both axes with a
            // white background makes the dialog cover the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null) {
            // Sets the style used for the window's enter and exit animations.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationForTools;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Needs an attached activity that is not finishing; otherwise nothing is dismissed and the
     * listener is not told. The dialog closes first, then the listener, if set, receives success
     * and mode.
     */
    public void dismissDialog(boolean success) {
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                dismiss();

                if (listener != null) {
                    listener.onDialogClosed(success, mode);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the activity, context or dialog is missing, the method returns null and the fragment
        // has no view.
        if (getActivity() != null)
            if (getContext() != null)
                if (getDialog() != null) {

                    // requestFeature must run before the window receives its content, which
                    // DialogFragment sets after onCreateView returns; a later call would throw.
                    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    final View view = inflater.inflate(R.layout.subscription_layout, container, false);

                    subscriptionTypeView = view.findViewById(R.id.subscriptionType);
                    TextView subscriptionNameView = view.findViewById(R.id.subscription_name);

                    // SPECIAL FONT
                    subscriptionNameView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/PassionOne-Regular.ttf"));

                    // BENEFITS SETTINGS
                    ViewGroup premiumBenefitsView = view.findViewById(R.id.premium_benefits_layout);
                    ImageUtils.setTypefaceRecursive(premiumBenefitsView, Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf"));

                    // SCREEN SHOTS
                    // fade in animation on screen shots
                    view.findViewById(R.id.ss_1).setVisibility(View.INVISIBLE);
                    // INVISIBLE, unlike GONE, keeps each screenshot's layout space, so the later
                    // reveals do not shift the rest of the layout.
                    view.findViewById(R.id.ss_2).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.ss_3).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.ss_4).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.ss_5).setVisibility(View.INVISIBLE);

                    // Staggered reveal: the five screenshots appear 500 ms apart, at 0, 500, 1000,
                    // 1500 and 2000 ms. Each fade-in checks getContext() itself, so a callback that runs
                    // after the fragment detaches does nothing.
                    new Handler().postDelayed(() -> fadeInPromo1(view), 0);
                    // A Handler built with no argument binds to the calling thread's looper, which
                    // here is the main thread, so each fade-in runs on the UI thread.
                    new Handler().postDelayed(() -> fadeInPromo2(view), 500);
                    new Handler().postDelayed(() -> fadeInPromo3(view), 1000);
                    new Handler().postDelayed(() -> fadeInPromo4(view), 1500);
                    new Handler().postDelayed(() -> fadeInPromo5(view), 2000);

                    // SUBSCRIPTION BUTTON SETTINGS
                    view.findViewById(R.id.btnMonthly).setOnClickListener(v -> onMonthlyClick(v));
                    view.findViewById(R.id.btnYearly).setOnClickListener(v -> onYearlyClick(v));
                    view.findViewById(R.id.btnOneTimePurchase).setOnClickListener(v -> onOneTimeClick(v));

                    TextView btnMonthlyMonthlyPriceView = view.findViewById(R.id.btnMonthlyMonthlyPriceText);
                    TextView btnMonthlyTotalPriceView = view.findViewById(R.id.btnMonthlyTotalPriceText);

                    // Prices are read from static AppConfig fields once, at inflation; later
                    // changes to those fields do not update an open dialog.
                    btnMonthlyMonthlyPriceView.setText(AppConfig.monthlyPriceLabel);
                    btnMonthlyTotalPriceView.setText(AppConfig.monthlyFormattedPrice);

                    TextView btnYearlyMonthlyPriceSlashedView = view.findViewById(R.id.btnYearlyMonthlyPriceTextSlashed);
                    TextView btnYearlyMonthlyPriceView = view.findViewById(R.id.btnYearlyMonthlyPriceText);
                    TextView btnYearlyTotalPriceView = view.findViewById(R.id.btnYearlyTotalPriceText);
                    TextView btnYearlySavedView = view.findViewById(R.id.btnYearlySaved);

                    // The yearly button shows the monthly label struck through beside
                    // yearlyFormattedPrice, then the yearly total, and a savings line built from
                    // yearlySavingsPercent through the saved_percentage string.
                    btnYearlyMonthlyPriceSlashedView.setText(AppConfig.monthlyPriceLabel);
                    // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the paint flags already set on the
                    // view.
                    btnYearlyMonthlyPriceSlashedView.setPaintFlags(btnYearlyMonthlyPriceSlashedView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    btnYearlyMonthlyPriceView.setText(AppConfig.yearlyFormattedPrice);
                    btnYearlyTotalPriceView.setText(AppConfig.yearlyTotalLabel);
                    btnYearlySavedView.setText(getActivity().getResources().getString(R.string.saved_percentage, AppConfig.yearlySavingsPercent));

                    TextView btnOneTimePurchasePriceView = view.findViewById(R.id.btnOneTimePurchasePriceText);

                    btnOneTimePurchasePriceView.setText(AppConfig.lifetimePriceLabel);

                    // EXIT DIALOG SETTINGS
                    view.findViewById(R.id.exitSubscriptionDialog).setOnClickListener(v -> onExitClick(v));

                    // EXIT DIALOG VIA REWARDED VIDEO SETTINGS
                    if (mode == DialogMode.WATCH_AD_TO_REMOVE_WATERMARK) {

                        AdRequest adRequest = new AdRequest.Builder().build();
                        String adUnitId = getString(R.string.admob_reward_id);

                        // An ad is loaded only in this mode, and the watermark row is made visible
                        // only after an ad arrives. Later reloads go through loadRewardedAd, which
                        // also checks AppConfig.shouldLoadAds().
                        RewardedAd.load(getActivity(), adUnitId, adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(RewardedAd ad) {
                                view.findViewById(R.id.watchAdToRemoveWatermarkLayout).setVisibility(View.VISIBLE);

                                rewardedAd = ad;

                                // When the ad is dismissed or fails to show, the field is cleared
                                // and a new ad is requested. Clearing it as soon as showing starts
                                // keeps the same ad from being shown twice.
                                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        rewardedAd = null;
                                        loadRewardedAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        rewardedAd = null;
                                        loadRewardedAd();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        rewardedAd = null;
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                rewardedAd = null;
                            }
                        });

                        view.findViewById(R.id.btnWatchAdToRemoveWatermark).setOnClickListener(v -> showRewardedAd(v));

                    } else {
                        view.findViewById(R.id.watchAdToRemoveWatermarkLayout).setVisibility(View.GONE);
                    }

                    return view;
                }

        return null;
    }

    /**
     * Maps choice 0, 1 and 2 to the monthly, yearly and one-time strings; any other value leaves
     * the label as laid out. For example, showSuccess(1) sets R.string.yearly, plays both
     * animations and, 2500 ms later, calls dismissDialog(true), which reports success with the
     * current mode. It returns early once the view no longer exists.
     */
    public void showSuccess(int choice) {
        // Show subscription success message in the animated ui
        View thisView = getView();
        if (thisView == null) {
            return;
        }

        getView().findViewById(R.id.subscribedSuccessfullyLayout).setVisibility(View.VISIBLE);

        if (choice == 0) {
            subscriptionTypeView.setText(getString(R.string.monthly));

        } else if (choice == 1) {
            subscriptionTypeView.setText(getString(R.string.yearly));

        } else if (choice == 2) {
            subscriptionTypeView.setText(getString(R.string.one_time));
        }

        ((LottieAnimationView) getView().findViewById(R.id.animConfetti)).playAnimation();
        ((LottieAnimationView) getView().findViewById(R.id.animSuccess)).playAnimation();

        // dismissWithSuccess checks getActivity(), so a delayed call after detach closes nothing and does
        // not notify the listener.
        new Handler().postDelayed(() -> dismissWithSuccess(), 2500);
    }

    /**
     * Requests an ad only when ads are enabled and an activity is attached. On success it stores
     * the ad with the same reload-on-dismiss callbacks and leaves the row's visibility unchanged.
     */
    public void loadRewardedAd() {
        if (AppConfig.shouldLoadAds() && getActivity() != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            String adUnitId = getString(R.string.admob_reward_id);

            RewardedAd.load(getActivity(), adUnitId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    rewardedAd = ad;

                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            rewardedAd = null;
                            loadRewardedAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            rewardedAd = null;
                            loadRewardedAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            rewardedAd = null;
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    rewardedAd = null;
                }
            });
        }
    }

    /**
     * The click only starts the purchase; the dialog stays open until showSuccess or another close
     * path.
     */
    private void onMonthlyClick(View view) {
        listener.launchPurchase("photomo_monthly");
    }

    private void onYearlyClick(View view) {
        listener.launchPurchase("photomo_yearly");
    }

    private void onOneTimeClick(View view) {
        listener.launchPurchase("one_time_purchase");
    }

    /**
     * Takes the same path as back press: an unsuccessful close.
     */
    private void onExitClick(View view) {
        dismissDialog(false);
    }

    public void setListener(SubscriptionListener listener) {
        this.listener = listener;
    }

    public void setMode(DialogMode mode) {
        this.mode = mode;
    }
}
