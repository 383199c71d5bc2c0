/*
 * Robolectric tests for the home screen and the batch chooser it opens. Each test builds the
 * activity, drives its buttons, dialogs and permission callbacks, and then checks view visibility,
 * toasts, started intents and the premium flag. The helpers drain the main looper after each
 * action so that posted work finishes before the assertions run. The gallery permission is granted
 * or denied on the application shadow before the activity starts, and that decides whether an
 * entry opens the picker at once or asks first. Premium state is kept in preferences, so the
 * purchase test resets it in a finally block.
 */
package com.dravidex.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import com.dravidex.collagemaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.assets.AppConfig;
import app.assets.PrefsHelper;
import testutil.DialogTests;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Builds the activity through setup (create, start, resume, visible) and then runs every
     * queued main-looper task, so work the activity posts at start-up is done before the caller
     * looks at views.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Grants only READ_MEDIA_IMAGES, the one permission these entries check, on the application
     * shadow; call it before start() so the activity sees it when a button is tapped.
     */
    private static void grantGallery() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /**
     * Used right after a permission request to prove that the tap did not already open the
     * GET_CONTENT picker.
     */
    private static void assertNotPicker(ShadowActivity.IntentForResult started) {
        assertFalse(Intent.ACTION_GET_CONTENT.equals(started.intent.getAction()));
    }

    @Test
    public void startShowsEntriesAndSubscribeWhileUnpaid() {
        MainActivity activity = start();
        for (int id : new int[]{R.id.btnCollage, R.id.btnBatch, R.id.btnTemplate, R.id.btnEditor, R.id.subscribeLayout}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.subscribedLayout).getVisibility());
        assertFalse(AppConfig.isPremium());
    }

    @Test
    public void savedPremiumShowsBadgeWhichToastsActive() {
        // The premium flag is saved before the activity is built, because the
        // badge-versus-subscribe choice is read from preferences when the activity starts.
        PrefsHelper.savePremiumState(RuntimeEnvironment.getApplication(), true, 1);
        MainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.subscribeLayout).getVisibility());
        activity.findViewById(R.id.subscribedLayout).performClick();
        // Idling lets the click's toast be posted, so the latest toast is the one from this tap.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.photomo_premium_subscription_active), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paywallPlanAnswersUnpaidAndCloses() {
        MainActivity activity = start();
        activity.findViewById(R.id.subscribeLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment paywall = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SubscriptionDialog");
        View view = DialogTests.layout(paywall);
        assertEquals(AppConfig.lifetimePriceLabel, ((TextView) view.findViewById(R.id.btnOneTimePurchasePriceText)).getText().toString());

        view.findViewById(R.id.btnYearly).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.try_again_purchasing_contact), ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfig.isPremium());

        // Closing the paywall removes its fragment, and the home screen stays open with the
        // subscribe row still shown.
        view.findViewById(R.id.exitSubscriptionDialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SubscriptionDialog"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subscribeLayout).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void boughtPlanShowsTheSuccessAndBadgeClips() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.subscribeLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View paywall = DialogTests.layout((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SubscriptionDialog"));
        // The billing stand-in sells nothing: a yearly plan bought, as the purchase listener would hand it over.
        List<BillingResult> ok = new ArrayList<>();
        // queryPurchasesAsync answers through its callback, and the idle below lets that callback
        // run, so ok holds one BillingResult before ok.get(0) reads it.
        BillingClient.newBuilder(activity).build().queryPurchasesAsync(null, (result, none) -> ok.add(result));
        shadowOf(Looper.getMainLooper()).idle();
        // The anonymous Purchase overrides only what the dispatch reads here: state PURCHASED,
        // product "photomo_yearly", not yet acknowledged, and a token.
        MainActivity.dispatchPendingPurchases(activity, ok.get(0), Collections.singletonList(new Purchase() {
            public int getPurchaseState() { return PurchaseState.PURCHASED; }
            public List<String> getProducts() { return Collections.singletonList("photomo_yearly"); }
            public boolean isAcknowledged() { return false; }
            public String getPurchaseToken() { return "token"; }
        }));
        // Two animation views live in the paywall layout and the third is the home screen's
        // subscribed badge; a purchase is expected to show all three.
        LottieAnimationView[] clips = {paywall.findViewById(R.id.animConfetti), paywall.findViewById(R.id.animSuccess),
                activity.findViewById(R.id.btnPremiumSubscribedAnimation)};
        try {
            // isShown is true only if the view and every ancestor are visible, so this also proves
            // the badge container became visible.
            for (LottieAnimationView clip : clips) assertTrue(clip.isShown());
            // Lottie loads compositions asynchronously, so each clip is polled until its
            // composition is set.
            for (LottieAnimationView clip : clips) DialogTests.waitFor(() -> clip.getComposition() != null);
        } finally {
            // Runs even if an assertion fails, so tests that follow in the same process start
            // unpaid.
            PrefsHelper.savePremiumState(RuntimeEnvironment.getApplication(), false, 0);
        }
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity activity = start();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Taps a gallery entry without the permission: it asks; the answer "granted" goes on to what it started. */
    private static ShadowActivity.IntentForResult tapAndGrant(int entry) {
        // Denying first makes the tap request the permission instead of opening the picker. The
        // grant is then passed back with the request's own code and permissions, as the system
        // would, and the method returns whatever that grant starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity activity = start();
        activity.findViewById(entry).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        assertNotPicker(shadow.getNextStartedActivityForResult());

        grantGallery();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        return shadow.getNextStartedActivityForResult();
    }

    @Test
    public void editorAndTemplateContinueOnceGalleryPermissionIsGranted() {
        // The editor picks one photo with request code 10003. The extra is read with a default of
        // true, so the test fails unless the extra is present and false.
        ShadowActivity.IntentForResult picker = tapAndGrant(R.id.btnEditor);
        assertEquals(10003, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertFalse(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        // The template entry resumes the same way, with request code 10002.
        assertEquals(10002, tapAndGrant(R.id.btnTemplate).requestCode);
    }

    @Test
    public void collageContinuesOnceGalleryPermissionIsGranted() {
        ShadowActivity.IntentForResult picker = tapAndGrant(R.id.btnCollage);
        assertEquals(10001, picker.requestCode);
        // The collage picker uses request code 10001 and allows several photos; the default of
        // false means the extra must be set to true.
        assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    }

    @Test
    public void templateAndBatchEntries() {
        // With the permission granted before start, the template tap goes straight to its picker.
        // The batch tap starts BatchPhotoChooserActivity with a plain startActivity and no request
        // code.
        grantGallery();
        MainActivity activity = start();
        activity.findViewById(R.id.btnTemplate).performClick();
        assertEquals(10002, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        activity.findViewById(R.id.btnBatch).performClick();
        Intent batch = shadowOf(activity).getNextStartedActivity();
        assertEquals(BatchPhotoChooserActivity.class.getName(), batch.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void batchChooserShowsThePickedPhotos() throws Exception {
        BatchPhotoChooserActivity activity = Robolectric.buildActivity(BatchPhotoChooserActivity.class).setup().get();
        // The chooser opens its own multi-select picker during setup, so the first
        // started-for-result intent is that picker.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Uri photo = PhotoEditorActivityTest.photo(400, true);
        // newRawUri creates the clip with one item and addItem adds the same URI again, so the
        // result carries 2 photos and the count text is formatted with 2.
        ClipData photos = ClipData.newRawUri("photos", photo);
        photos.addItem(new ClipData.Item(photo));
        Intent result = new Intent();
        result.setClipData(photos);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        assertEquals(activity.getString(R.string.batch_selected_count, 2),
                ((TextView) activity.findViewById(R.id.selectedCount)).getText().toString());
        android.widget.GridView grid = activity.findViewById(R.id.selectedPhotos);
        // Index 1 exists only if both clip items reached the grid's adapter.
        assertNotNull(grid.getAdapter().getItem(1));
        // The 300x400 photo is decoded at the 100 px cell's size.
        DialogTests.waitFor(() -> grid.getChildAt(0) != null && ((android.widget.ImageView) grid.getChildAt(0)).getDrawable() != null);
        assertEquals(100, ((android.widget.ImageView) grid.getChildAt(0)).getDrawable().getIntrinsicWidth());
    }
}
