/*
 * Drives the save screen under Robolectric with a real PNG written to shared storage in setUp and
 * handed to the activity by absolute path. Every test starts a fresh activity through start(),
 * clicks its buttons and reads what it launched from the shadow's started-activity queue; each
 * getNextStartedActivity call pops one intent. Content uris handed out are checked by opening them
 * through the content resolver, snackbar messages by searching the decor view, and installed apps
 * are faked through the shadow package manager. Launch count, rating and premium state are read
 * back through PrefsHelper.
 */
package com.dravidex.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.dravidex.collagemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import app.assets.AppConfig;
import app.assets.ImageFileUtils;
import app.assets.PrefsHelper;
import testutil.DialogTests;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
    /**
     * One application object per test instance; preferences, the package manager and the content
     * resolver all come from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The saved picture, 40 by 30 pixels; one test deletes it to make the screen find no image.
     */
    private File image;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache, but each test has its own app folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private, so it is opened by reflection; clearing it makes the
        // provider build its roots again from this test's folders before any uri is resolved.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Reads the premium state from this test's preferences before any activity is built.
        PrefsHelper.loadPremiumState(app);
        // Saved as the editors save (Pictures/CollageMaker on shared storage).
        image = ImageFileUtils.saveBitmap(app, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), AppConfig.ImageFormat.PNG);
    }

    /**
     * Builds the activity with the saved file's absolute path in the "path" extra, runs it through
     * create, start and resume, then drains the main looper so posted work has run before the test
     * looks.
     */
    private SaveActivity start() {
        Intent intent = new Intent(app, SaveActivity.class).putExtra("path", image.getAbsolutePath());
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private ShadowPackageManager packages() {
        return shadowOf(app.getPackageManager());
    }

    /** An app that takes images by SEND, ATTACH_DATA and VIEW. */
    private void installImageApp() {
        // CATEGORY_DEFAULT is added because implicit intents passed to startActivity only match
        // filters that declare it.
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.Main");
        packages().addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_ATTACH_DATA);
        filter.addAction(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        packages().addIntentFilterForActivity(viewer, filter);
    }

    /** The stream behind a handed-out uri is the saved picture. */
    private void assertReadable(Uri uri) throws Exception {
        // The uri must carry the app's FileProvider authority; opening it goes through that
        // provider, and a decoded width of 40 confirms it is the bitmap written in setUp.
        assertEquals("com.dravidex.collagemaker.provider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(40, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    private static String snackbarText(View view) {
        // Depth-first search of the view tree for the snackbar's message view, returning the first
        // match's text, or null when no snackbar is attached; the match is cast to TextView.
        if (view.getId() == R.id.snackbar_text) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = snackbarText(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    @Test
    public void previewShowsTheSavedImageSquareAndNoAd() throws Exception {
        SaveActivity activity = start();
        ImageView preview = activity.findViewById(R.id.previewStylishImage);
        // The preview is filled after start, so the test waits until a drawable appears rather
        // than checking at once.
        DialogTests.waitFor(() -> preview.getDrawable() != null);
        View container = activity.findViewById(R.id.img_final_container);
        // The saved image is 40 by 30, yet the container's height equals its width, so the square
        // comes from the layout, not from the picture.
        assertEquals(container.getWidth(), container.getLayoutParams().height);
        // Opening the screen by itself must not start any other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void previewTapOpensTheImageThroughTheFileProvider() throws Exception {
        installImageApp();
        SaveActivity activity = start();
        activity.findViewById(R.id.img_final_container).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertReadable(view.getData());
        // Without the read grant the receiving app could not open the content uri.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareToOneAppOnlyWhenInstalled() throws Exception {
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = AppConfig.instagramPackage;
        // Only this package is installed, so its button shows while btnFacebook, whose app is
        // absent, stays hidden.
        packages().installPackage(instagram);
        SaveActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnInstagram).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnFacebook).getVisibility());

        activity.findViewById(R.id.btnInstagram).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send is aimed at that one package rather than offered through a chooser.
        assertEquals(AppConfig.instagramPackage, send.getPackage());
        assertReadable(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Removing the package after start leaves the button visible, so the click itself must
        // find the app gone: it shows toast_5 in a snackbar and opens the store page for that
        // package instead.
        packages().deletePackage(AppConfig.instagramPackage);
        activity.findViewById(R.id.btnInstagram).performClick();
        // The snackbar appears through posted work, so the looper is drained before searching for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.toast_5), snackbarText(activity.getWindow().getDecorView()));
        assertEquals(Uri.parse("market://details?id=" + AppConfig.instagramPackage), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void shareMoreAndWallpaperUseChoosersOrSayThereIsNoImage() throws Exception {
        installImageApp();
        SaveActivity activity = start();
        activity.findViewById(R.id.btnShareMore).performClick();
        // Share more wraps its SEND in a chooser, so the real intent sits in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertReadable(send.getParcelableExtra(Intent.EXTRA_STREAM));
        activity.findViewById(R.id.btnWallpaper).performClick();
        chooser = shadowOf(activity).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The type matches the PNG format setUp saved the picture in.
        assertEquals("image/png", attach.getType());
        assertReadable(attach.getData());

        // With the file deleted each button reports its own message, toast_3 for sharing and
        // toast_4 for wallpaper, and neither launches anything; the two chooser intents above were
        // already popped from the queue.
        assertTrue(image.delete());
        activity.findViewById(R.id.btnShareMore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.toast_3), snackbarText(activity.getWindow().getDecorView()));
        activity.findViewById(R.id.btnWallpaper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.toast_4), snackbarText(activity.getWindow().getDecorView()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newReturnsHomeAndBackLeaves() {
        SaveActivity activity = start();
        activity.findViewById(R.id.btn_new).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP returns to an existing home screen in the task instead of stacking a new one
        // above this screen.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        activity.findViewById(R.id.btnBackShare).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void starsRecordRatedAndOpenTheStore() {
        SaveActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rate_request_layout).getVisibility());
        ((RatingBar) activity.findViewById(R.id.rb_stars)).setRating(5);
        assertTrue(PrefsHelper.isRated(app));
        assertEquals("market://details?id=com.dravidex.collagemaker", shadowOf(activity).getNextStartedActivity().getDataString());
        // A second save screen reads the rated flag and hides the request.
        assertEquals(View.GONE, start().findViewById(R.id.rate_request_layout).getVisibility());
    }

    @Test
    public void everyTenthSaveScreenAsksForARating() {
        // Nine launches recorded directly; the first start below brings the count to 10 with no
        // dialog, and only the following start shows the rating dialog.
        for (int i = 0; i < 9; i++) PrefsHelper.recordLaunch(app);
        start();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(10, PrefsHelper.getLaunchCount(app));

        SaveActivity activity = start();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // The positive button, like five stars, sets the rated flag and opens the store page.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefsHelper.isRated(app));
        assertEquals("market://details?id=com.dravidex.collagemaker", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void premiumOpensThePaywallWhichAnswersUnpaid() {
        SaveActivity activity = start();
        activity.findViewById(R.id.btnPremium).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The paywall is a DialogFragment found by its tag; its content view is reached through
        // DialogTests.layout.
        DialogFragment paywall = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SubscriptionDialog");
        // The monthly button ends in a toast, not a purchase, so premium stays off and the premium
        // button stays visible.
        DialogTests.layout(paywall).findViewById(R.id.btnMonthly).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.out_of_memory_error), ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfig.isPremium());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPremium).getVisibility());

        // A paid plan saved to preferences hides the premium button on the next screen; it is then
        // set back to unpaid so no later test starts as premium.
        PrefsHelper.setPremiumPlan(app, true, 2);
        assertEquals(View.GONE, start().findViewById(R.id.btnPremium).getVisibility());
        PrefsHelper.setPremiumPlan(app, false, 0);
    }
}
