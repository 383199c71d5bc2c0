/*
 * Robolectric tests that open the retouch screen on a generated two-tone JPEG and drive its tools,
 * sliders, dialogs, saving and paywall through real views and touch events. The deform filter's
 * native methods are shadowed so each bloat, wrinkle or forward call is recorded as an array, and
 * the tests check counts, positions, radii and intensities from that list. MediaStore decoding is
 * shadowed to read the real file, and one test swaps in a rewarded ad that pays out at once. Each
 * test must call one of the open helpers first, then tool to switch tools and clear the record,
 * before asserting on DeformRecorder.calls.
 */
package com.dravidex.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.DialogTests.drag;
import static testutil.DialogTests.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.DialogFragment;


import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.widget.sticker.MarkerSticker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.wysaid.nativePort.CGEDeformFilterWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.assets.AppConfig;
import common.Preferences;

/** The retouch screen, started as the system would: SELECTED_PHOTO names a photo file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = {RetouchActivityTest.DeformRecorder.class, RetouchActivityTest.ImageDecoding.class}, instrumentedPackages = "org.wysaid")
public class RetouchActivityTest {

    /** Records the deform calls on the mesh since its last restore (the renderer draws nothing here). */
    @Implements(CGEDeformFilterWrapper.class)
    public static class DeformRecorder {
        /**
         * Synchronized because the test thread polls it in waitFor while deform calls are added
         * wherever the filter is driven; cleared by restore, by setUp and by tool.
         */
        static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
        /**
         * Never reset between tests, so tests compare it with a value they read earlier rather
         * than with an absolute count.
         */
        static int restores;

        @Implementation
        protected void restore() {
            // Clearing on restore makes the list hold only the deforms applied since the mesh was
            // last reset, which is how an absolute slider yields a fresh count after each move.
            restores++;
            calls.clear();
        }

        @Implementation
        protected void bloatDeform(float x, float y, float w, float h, float radius, float intensity) {
            // Bloat and wrinkle records hold name, x, y, radius and intensity, so index 3 is the
            // radius and 4 the intensity; w and h are dropped.
            calls.add(new Object[]{"bloat", x, y, radius, intensity});
        }

        @Implementation
        protected void wrinkleDeform(float x, float y, float w, float h, float radius, float intensity) {
            calls.add(new Object[]{"wrinkle", x, y, radius, intensity});
        }

        @Implementation
        protected void forwardDeform(float x0, float y0, float x1, float y1, float w, float h, float radius, float intensity) {
            // Forward records hold name, x0, y0, x1, y1, radius and intensity, so index 1 is the
            // start x, 3 the end x, 5 the radius and 6 the intensity.
            calls.add(new Object[]{"forward", x0, y0, x1, y1, radius, intensity});
        }
    }

    /** MediaStore's photo decoding as Android does it (Robolectric's own answers a blank 100x100 bitmap). */
    @Implements(MediaStore.Images.Media.class)
    public static class ImageDecoding {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // A missing file makes openInputStream throw FileNotFoundException, an IOException,
            // which the screen reports as an unreadable photo.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** A rewarded ad that loads and, when shown, grants its reward (the ads stand-in never does). */
    @Implements(RewardedAd.class)
    public static class RewardingAd {
        @Implementation
        protected static void load(Context context, String unit, AdRequest request, RewardedAdLoadCallback callback) {
            // The callback runs synchronously inside load, so the ad counts as loaded as soon as
            // the screen asks for one.
            callback.onAdLoaded(new RewardedAd() {
                public void setFullScreenContentCallback(FullScreenContentCallback c) {
                }

                public void show(Activity activity, OnUserEarnedRewardListener listener) {
                    // The reward arrives during show with a null reward item, so the screen's
                    // reward handler runs before show returns.
                    listener.onUserEarnedReward(null);
                }
            });
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private RetouchActivity activity;

    @Before
    public void setUp() {
        DeformRecorder.calls.clear();
        // These flags are static and survive between tests, so a purchase or reward in one test
        // would otherwise leak into the next.
        AppConfig.premiumActive = AppConfig.premiumExpired = AppConfig.watermarkRemoved = false;
        // The tutorials have been seen.
        for (String key : new String[]{"first_seekbar_tutorial", "first_waist_tutorial", "first_freehand_tutorial"}) {
            // A false flag marks a tutorial as already seen; the tutorial test sets one back to
            // true to make it show.
            Preferences.setFlag(RuntimeEnvironment.getApplication(), false, key);
        }
    }

    /** A 400x300 JPEG: white top half, black bottom half. */
    private File photo(int width, int height, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The whole bitmap is painted black, then the clip limits the white fill to rows above
        // height / 2; for height 300 rows 0 to 149 are white and row 150 onward stays black.
        bitmap.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, width, height / 2);
        canvas.drawColor(Color.WHITE);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The orientation is written into the saved file after compression, so only the EXIF tag
        // turns the picture; the pixels stay in their given width and height.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    private RetouchActivity open(String path) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RetouchActivity.class).putExtra("SELECTED_PHOTO", path);
        // setup runs the activity through create, start and resume; window focus is then delivered
        // as it would be for a shown screen.
        activity = Robolectric.buildActivity(RetouchActivity.class, intent).setup().windowFocusChanged(true).get();
        return activity;
    }

    private RetouchActivity open() throws Exception {
        open(photo(400, 300, ExifInterface.ORIENTATION_NORMAL).getPath());
        // The screen opens on the face tool, whose single chin marker is the one sticker expected
        // here once the mesh exists.
        waitFor(() -> activity.deformFilter != null && activity.pictureEditor.getStickers().size() == 1);
        return activity;
    }

    /** Taps a tool and waits until its bake of the current edit is done. */
    private void tool(int id) throws Exception {
        activity.findViewById(id).performClick();
        waitFor(() -> activity.loadingView.getVisibility() == View.GONE);
        // Clearing after the bake lets each test count only the deforms its own slide or drag
        // causes.
        DeformRecorder.calls.clear();
    }

    private void slide(int value) {
        View bar = activity.findViewById(R.id.intensityTwoDirection);
        // Maps -100..100 onto the bar between 10 px insets; with a 340 px bar, value 40 gives x =
        // 10 + 320 × 140 / 200 = 234. The drag starts at the bar's middle, the zero point.
        float pad = 10, x = pad + (bar.getWidth() - 2 * pad) * (value + 100) / 200f;
        drag(bar, bar.getWidth() / 2f, 10, x, 10, x, 10);
    }

    private Object[] call(int index) {
        return DeformRecorder.calls.get(index);
    }

    private MarkerSticker marker(int index) {
        return (MarkerSticker) activity.pictureEditor.getStickers().get(index);
    }

    @Test
    public void opensThePhotoDownscaledAndTurnedByItsExif() throws Exception {
        open(photo(3000, 1000, ExifInterface.ORIENTATION_ROTATE_90).getPath());
        waitFor(() -> activity.deformFilter != null);
        Bitmap shown = activity.pictureEditor.getCurrentBitmap();
        // The 3000x1000 photo turned by 90 degrees is 1000x3000 upright; 640x1920 keeps that 1:3
        // shape at a smaller size.
        assertEquals(640, shown.getWidth());
        assertEquals(1920, shown.getHeight());
        // The editor takes the size of the drawn image; the face tool is open with its chin marker.
        waitFor(() -> activity.pictureEditor.getStickers().size() == 1);
        // The editor's height may differ from the renderer's viewport height by at most one pixel,
        // allowing for rounding.
        assertEquals(activity.renderView.getRenderViewport().height, activity.pictureEditor.getLayoutParams().height, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.intensityTwoDirection).getVisibility());
    }

    @Test
    public void anUnreadablePhotoIsReportedAndTheScreenCloses() throws Exception {
        open(new File(folder.getRoot(), "missing.jpg").getPath());
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast appears before the screen finishes, so both are awaited in that order.
        assertEquals(activity.getString(R.string.image_cant_be_loaded), ShadowToast.getTextOfLatestToast());
        waitFor(() -> activity.isFinishing());
    }

    @Test
    public void breastHipAndFaceSlidersDeformAtTheirMarkers() throws Exception {
        open();
        tool(R.id.showBreast);
        assertEquals(2, activity.pictureEditor.getStickers().size());
        PointF left = marker(0).getCenter(), right = marker(1).getCenter();
        assertTrue(left.x < right.x);
        slide(40);
        // The slider is absolute: each step one pass of 0.03 per marker, from the restored mesh.
        assertEquals(80, DeformRecorder.calls.size());
        RectF box = marker(0).getBoundRect();
        assertEquals("bloat", call(0)[0]);
        assertEquals(left.x, (float) call(0)[1], 0.01f);
        assertEquals(box.width() / 2, (float) call(0)[3], 0.01f);
        // The intensity must match exactly, hence the zero tolerance.
        assertEquals(0.03f, (float) call(0)[4], 0f);
        assertEquals(right.x, (float) call(79)[1], 0.01f);
        slide(-100);
        // The earlier 80 calls are gone because the mesh is restored first: 100 steps times two
        // markers gives 200, and the negative side wrinkles instead of bloating.
        assertEquals(200, DeformRecorder.calls.size());
        assertEquals("wrinkle", call(199)[0]);

        tool(R.id.showHip);
        assertEquals(1, activity.pictureEditor.getStickers().size());
        box = marker(0).getBoundRect();
        slide(10);
        // One marker and two calls per step, right edge then left edge, gives 10 × 2 = 20 calls.
        assertEquals(20, DeformRecorder.calls.size());
        // Widening drags the marker's right edge outward, then its left edge.
        assertEquals(box.right - 20, (float) call(0)[1], 0.01f);
        assertEquals(box.right + 20, (float) call(0)[3], 0.01f);
        assertEquals(box.left - 20, (float) call(1)[3], 0.01f);
        assertEquals((float) marker(0).getRadius(), (float) call(0)[5], 0f);
        assertEquals(0.01f, (float) call(0)[6], 0f);
        slide(-10);
        // After the negative slide the first call moves the right edge inward, to 20 px left of
        // the same start.
        assertEquals(box.right - 20, (float) call(0)[3], 0.01f);

        tool(R.id.showFace);
        box = marker(0).getBoundRect();
        int push = marker(0).getRadius() / 2;
        slide(5);
        // Five steps give 30 calls, so each step makes six forward calls along the jaw.
        assertEquals(30, DeformRecorder.calls.size());
        // Narrowing pulls the jaw's right top corner inward.
        assertEquals(box.right, (float) call(0)[1], 0.01f);
        // The push distance is half the marker's radius, taken before sliding.
        assertEquals(box.right - push, (float) call(0)[3], 0.01f);
        assertEquals(0.002f, (float) call(0)[6], 0f);
        slide(-5);
        assertEquals(box.right + push, (float) call(0)[3], 0.01f);
    }

    @Test
    public void waistAndFreehandDragsDeformAndResetRestores() throws Exception {
        open();
        tool(R.id.showWaist);
        assertTrue(activity.pictureEditor.getStickers().isEmpty());
        drag(activity.pictureEditor, 100, 100, 130, 120, 160, 140, 160, 140);
        // The four touch points produce two forward calls: one from x 100 to 130 and one starting
        // at 130; the repeated last point adds none.
        assertEquals(2, DeformRecorder.calls.size());
        assertEquals("forward", call(0)[0]);
        assertEquals(100f, (float) call(0)[1], 0f);
        assertEquals(130f, (float) call(0)[3], 0f);
        assertEquals(130f, (float) call(1)[1], 0f);
        assertEquals(100f, (float) call(0)[5], 0f);
        assertEquals(0.05f, (float) call(0)[6], 0f);
        int restores = DeformRecorder.restores;
        activity.findViewById(R.id.resetWaist).performClick();
        // Reset restores the mesh exactly once, and the shadow's restore empties the call list.
        assertEquals(restores + 1, DeformRecorder.restores);
        assertTrue(DeformRecorder.calls.isEmpty());

        tool(R.id.showFreehand);
        // The freehand brush radius is 30% of half the viewport width; a 360 px wide viewport
        // gives 54.
        float radius = activity.renderView.getRenderViewport().width / 2f * 0.3f;
        activity.findViewById(R.id.freehandDeformBtn).performClick();
        drag(activity.pictureEditor, 50, 50, 60, 70, 60, 70);
        assertEquals(1, DeformRecorder.calls.size());
        assertEquals(radius, (float) call(0)[5], 0.01f);
        assertEquals(0.05f, (float) call(0)[6], 0f);

        activity.findViewById(R.id.resetFreehandBtn).performClick();
        activity.findViewById(R.id.freehandWrinkleBtn).performClick();
        // A held finger keeps wrinkling where it rests until it lifts.
        long time = SystemClock.uptimeMillis();
        activity.pictureEditor.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 80, 90, 0));
        waitFor(() -> DeformRecorder.calls.size() >= 3);
        activity.pictureEditor.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 80, 90, 0));
        // Waiting after the lift lets any deform already under way land, so the count read next is
        // settled.
        Thread.sleep(50);
        int held = DeformRecorder.calls.size();
        Thread.sleep(50);
        // An unchanged count over the next 50 ms shows the repeating wrinkle stopped when the
        // finger lifted.
        assertEquals(held, DeformRecorder.calls.size());
        assertEquals("wrinkle", call(0)[0]);
        assertEquals(80f, (float) call(0)[1], 0f);
        // For a wrinkle record index 3 is the radius, the same freehand radius as the deform
        // brush.
        assertEquals(radius, (float) call(0)[3], 0.01f);
        assertEquals(0.01f, (float) call(0)[4], 0f);
    }

    @Test
    public void beautifyShowsTheSmoothedPhotoAtTheSlidersLevelAlsoAfterFreehand() throws Exception {
        open();
        tool(R.id.showBeautify);
        View bar = activity.findViewById(R.id.smoothSkinSeekBar);
        // Start and end are the same point, so the drag amounts to a touch at 60% along the bar.
        drag(bar, bar.getWidth() * 0.6f, 5, bar.getWidth() * 0.6f, 5, bar.getWidth() * 0.6f, 5);
        Bitmap source = activity.pictureEditor.getCurrentBitmap();
        Bitmap shown = activity.renderView.getImageHandler().getResultBitmap();
        // Just below the white/black edge the smoothed photo is lighter.
        int before = Color.red(source.getPixel(200, 151)), after = Color.red(shown.getPixel(200, 151));
        assertTrue(before + " -> " + after, after > before + 20);
        tool(R.id.showFreehand);
        drag(activity.pictureEditor, 50, 50, 60, 70, 60, 70);
        tool(R.id.showBeautify);
        // At level 0 the photo shows as freehand left it, with the first smoothing baked in (the renderer here draws no deform).
        drag(bar, 0, 5, 0, 5, 0, 5);
        Bitmap current = activity.pictureEditor.getCurrentBitmap();
        shown = activity.renderView.getImageHandler().getResultBitmap();
        // Equal pixels show that level 0 adds no further smoothing over the bitmap freehand left
        // behind.
        assertEquals(current.getPixel(200, 151), shown.getPixel(200, 151));
    }

    @Test
    public void compareResetAllAndDiscardDoWhatTheirDialogsSay() throws Exception {
        open();
        View compare = activity.findViewById(R.id.compare);
        long time = SystemClock.uptimeMillis();
        compare.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holding compare hides the rendered result so the original shows; releasing brings it
        // back.
        assertEquals(0f, activity.renderView.getAlpha(), 0f);
        compare.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1f, activity.renderView.getAlpha(), 0f);

        slide(20);
        Bitmap before = activity.pictureEditor.getCurrentBitmap();
        CGEDeformFilterWrapper mesh = activity.deformFilter;
        activity.findViewById(R.id.resetAllBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_reset_title), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming reset restores the mesh, and the shadow's restore clears the recorded calls.
        assertTrue(DeformRecorder.calls.isEmpty());
        // The photo is read from its file again, on a new mesh.
        waitFor(() -> activity.pictureEditor.getCurrentBitmap() != before && activity.deformFilter != mesh);

        activity.findViewById(R.id.exitEditMode).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_discard_title), shadowOf(dialog).getMessage().toString());
        // The negative button keeps the screen open; only the positive one, tried next, finishes
        // it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.exitEditMode).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWritesAWatermarkedJpegAndOpensTheSaveScreen() throws Exception {
        open();
        activity.findViewById(R.id.save).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SaveActivity.class.getName(), next[0].getComponent().getClassName());
        File saved = new File(next[0].getStringExtra("path"));
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(400, image.getWidth());
        // Badge (120x40) scaled to 400 / 10 px high, half opaque, 5 px from the bottom-right corner.
        int inside = Color.red(image.getPixel(400 - 5 - 60, 300 - 5 - 20));
        assertTrue("red " + inside, inside > 90 && inside < 160);
        // x 270 lies left of the badge (which spans 275 to 394) and y 250 lies above it (255 to
        // 294), so both stay black; the corner pixel falls inside the 5 px margin.
        assertTrue(Color.red(image.getPixel(400 - 5 - 125, 300 - 5 - 20)) < 30);
        assertTrue(Color.red(image.getPixel(400 - 5 - 60, 300 - 5 - 45)) < 30);
        assertTrue(Color.red(image.getPixel(400 - 2, 300 - 2)) < 30);
    }

    @Test
    public void theBadgesPaywallNeverRewardsAndSaysWhenAPlanCantBeBought() throws Exception {
        open();
        View badge = activity.findViewById(R.id.photomo_sticker);
        badge.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SubscriptionDialog");
        assertNotNull(offer);
        View watchAd = offer.getView().findViewById(R.id.watchAdToRemoveWatermarkLayout);
        // The watch-ad option is hidden, and the click on its button next must not grant a reward.
        assertEquals(View.GONE, watchAd.getVisibility());
        offer.getView().findViewById(R.id.btnWatchAdToRemoveWatermark).performClick();
        offer.getView().findViewById(R.id.btnYearly).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Buying the yearly plan fails in this environment, and the screen says so with this
        // toast.
        assertEquals(activity.getString(R.string.problem_on_iap), ShadowToast.getTextOfLatestToast());
        offer.getView().findViewById(R.id.exitSubscriptionDialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppConfig.watermarkRemoved);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    @Config(shadows = RewardingAd.class)
    public void aWatchedAdDropsTheBadgeAndTheSavedWatermark() throws Exception {
        open();
        View badge = activity.findViewById(R.id.photomo_sticker);
        badge.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SubscriptionDialog");
        offer.getView().findViewById(R.id.btnWatchAdToRemoveWatermark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The badge is hidden at once, yet the user does not become premium.
        assertEquals(View.GONE, badge.getVisibility());
        assertFalse(AppConfig.isPremium());
        activity.findViewById(R.id.save).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Bitmap image = BitmapFactory.decodeFile(next[0].getStringExtra("path"));
        // At the badge's centre the saved photo stays black, so no watermark was drawn.
        assertTrue(Color.red(image.getPixel(400 - 5 - 60, 300 - 5 - 20)) < 30);
    }

    @Test
    public void premiumIsCheckedAgainstTheStoreAtStart() throws Exception {
        AppConfig.premiumActive = true;
        open();
        // The store owns nothing for this user, so the earlier premium state is dropped.
        assertFalse(AppConfig.isPremium());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photomo_sticker).getVisibility());
    }

    @Test
    public void aTutorialShowsOnceAndClosesWhenItsAnimationEnds() throws Exception {
        Preferences.setFlag(RuntimeEnvironment.getApplication(), true, "first_seekbar_tutorial");
        open();
        // The face tool opens with its tutorial, which closes when its clip has played.
        waitFor(() -> activity.tutorialDialog != null && !activity.tutorialDialog.isShowing());
        // Showing the tutorial clears its flag, so it will not show a second time.
        assertFalse(Preferences.getFlag(activity, "first_seekbar_tutorial"));
        AlertDialog first = activity.tutorialDialog;
        tool(R.id.showHip);
        // Switching tools leaves the same dialog object in place, so no new tutorial was built.
        assertSame(first, activity.tutorialDialog);
    }
}
