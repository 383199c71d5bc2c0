package collage.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.activity.BaseActivity;
import com.dravidex.collagemaker.activity.PhotoEditorActivity;
import com.dravidex.collagemaker.activity.PhotoEditorActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;


import app.assets.AppConfig;
import app.assets.PhotoState;
import app.model.PhotoItem;
import collage.tools.ToolType;
import testutil.DialogTests;
import testutil.LocalServer;
import testutil.RealMediaStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoubleExposureDialogTest {
    /**
     * saved, source, matrix and blend keep the last onExposureApplied call; blend starts at -1 so
     * that a missing call is visible.
     */
    Bitmap saved;
    String source;
    Matrix matrix;
    int blend = -1;
    boolean premiumAsked;
    /**
     * Static because Robolectric creates the Gallery provider itself; the test sets the path
     * before registering the provider.
     */
    static String galleryPhoto;
    /**
     * Used both as the served photo's colour and as the expected background and edited pixel, so
     * those checks compare exact ARGB values.
     */
    static final int BLUE = 0xFF0000F8; // a colour that Palette's 5-bit buckets keep as it is

    /** The device gallery as MediaStore answers it: one photo file. */
    public static class Gallery extends ContentProvider {
        /**
         * Every query, whatever its Uri, selection or order, returns the same one-row cursor with
         * a single _data column holding galleryPhoto; getType, insert, delete and update change
         * nothing.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{galleryPhoto});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * All of these are static fields, so each test sets them before the dialog reads them; the
     * URLs end in the paths the server maps, "categories" and "photos".
     */
    static void serve(LocalServer server, Activity activity) {
        AppConfig.photoBaseUrl = server.url();
        AppConfig.dxPhotoCategoriesUrl = server.url() + "categories";
        AppConfig.dxPhotosUrl = server.url() + "photos";
        AppConfig.filesDirPath = new File(activity.getFilesDir(), "dx-test").getPath();
        AppConfig.cachedFontPath = AppConfig.tempStickerPath = "offline"; // set at start, as MainActivity does
        AppConfig.fontCachePath = "en";
    }

    /**
     * The cut-out is red everywhere except a single transparent pixel at (5,5); the listener's
     * arguments are kept in the test's fields.
     */
    DoubleExposureDialog open(BaseActivity activity, LocalServer server) {
        serve(server, activity);
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        PhotoState state = new PhotoState(photo);
        Bitmap cutOut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cutOut.eraseColor(Color.RED);
        cutOut.setPixel(5, 5, Color.TRANSPARENT);
        state.setOverlayBitmap(cutOut);
        DoubleExposureDialog dialog = DoubleExposureDialog.show(activity, state, () -> premiumAsked = true, new DoubleExposureDialog.OnExposureListener() {
            public void onForegroundEdited(Bitmap result) { }
            public void onRendererReady() { }
            public void onExposureApplied(Bitmap bitmap, String name, Matrix m, int index) {
                saved = bitmap;
                source = name;
                matrix = m;
                blend = index;
            }
        });
        DialogTests.layout(dialog);
        return dialog;
    }

    /** A row of the list as the dialog's window lays it out. */
    static View row(DoubleExposureDialog dialog, int list, int position) {
        RecyclerView recycler = dialog.getView().findViewById(list);
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The editor's double-exposure dialog with its web photos ("+") open and listed. */
    static DoubleExposureDialog webPhotos(LocalServer server) throws Exception {
        PhotoEditorActivity editor = PhotoEditorActivityTest.open(true);
        serve(server, editor);
        PhotoEditorActivityTest.tool(editor, ToolType.DOUBLE_EXPOSURE);
        DoubleExposureDialog dialog = (DoubleExposureDialog) PhotoEditorActivityTest.dialog(editor);
        row(dialog, R.id.rvDoubleExposure, dialog.blendAdapter.getItemCount() - 1).performClick(); // "+": web photos
        RecyclerView categories = dialog.getView().findViewById(R.id.rvRoyaltyFreePhotosCategories);
        DialogTests.waitFor(() -> dialog.photoItems.size() > 0 && categories.getAdapter().getItemCount() == 2);
        settle(dialog);
        return dialog;
    }

    /**
     * One second of main-looper time, so posted and delayed main-thread work has run before the
     * next check.
     */
    static void settle(DoubleExposureDialog dialog) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = RealMediaStore.class) // the launcher's: the photo panel is 100 dp
    public void webPhotoFromTheServerIsBlendedAndSavedWithPathMatrixAndBlend() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // Both keys are set to the server's key so that the dialog can read what
            // LocalServer.encrypted produced.
            AppConfig.dxCategoriesKey = AppConfig.dxPhotosKey = LocalServer.KEY;
            server.files.put("/categories", LocalServer.encrypted("{\"categories\":[{\"name\":\"All\"},{\"name\":\"City\"}]}"));
            // A one-photo page whose original and thumbnail both point at /p.png, a 40x30 blue
            // PNG; its encoded_name p1 becomes the cache file name p1.cache checked below.
            server.files.put("/photos", LocalServer.encrypted("{\"photos\":[{\"id\":1,\"original\":\"" + server.url() + "p.png\","
                    + "\"thumbnail\":\"" + server.url() + "p.png\",\"tag\":\"city\",\"encoded_name\":\"p1\"}]}"));
            server.files.put("/p.png", LocalServer.solidPng(40, 30, BLUE));
            DoubleExposureDialog dialog = webPhotos(server);
            // Choosing category 1 ("City") must send a request containing cat=City and refill the
            // photo list.
            row(dialog, R.id.rvRoyaltyFreePhotosCategories, 1).performClick();
            DialogTests.waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("cat=City")) && dialog.photoItems.size() > 0);
            settle(dialog);

            assertTrue(dialog.photoRecycler.getHeight() > 0);
            // After the tap the blend list's selection must move to 3, the entry for the
            // downloaded photo, and the view must hold a blend bitmap; the download must also be
            // cached under Photomo/PhotoCache/p1.cache.
            row(dialog, R.id.photoRecyclerView, 0).performClick(); // downloads, then blends
            DialogTests.waitFor(() -> dialog.blendAdapter.getSelectedPosition() == 3 && dialog.dxView.hasBlendBitmap());
            assertTrue(new File(dialog.requireActivity().getCacheDir(), "Photomo/PhotoCache/p1.cache").exists());
            row(dialog, R.id.rvDoubleExposureTypes, 1).performClick(); // Screen
            View intensity = dialog.getView().findViewById(R.id.doubleExposureIntensitySeekBar);
            // Dragging the intensity bar from its middle to a quarter of its width lowers the
            // value stored in dataModel, read through getQuality, to below 40.
            DialogTests.drag(intensity, intensity.getWidth() / 2f, 5, intensity.getWidth() / 4f, 5, intensity.getWidth() / 4f, 5);
            assertTrue(dialog.dataModel.getQuality() < 40);
            DialogTests.waitFor(() -> dialog.bgColor == BLUE); // background from the photo's palette

            // Saving writes into the editor's PhotoState: pixel (5,5) must be blue, getFontName
            // holds the cache path, a transform is set, getOrientation equals 1 like the Screen
            // row tapped above, and the dialog is gone.
            dialog.getView().findViewById(R.id.imgSave).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            PhotoState edited = dialog.dataModel; // the editor's own state
            assertEquals(300, edited.getEditBitmap().getWidth());
            assertEquals(BLUE, edited.getEditBitmap().getPixel(5, 5));
            assertTrue(edited.getFontName().endsWith("Photomo/PhotoCache/p1.cache"));
            assertNotNull(edited.getTransform());
            assertEquals(1, edited.getOrientation());
            assertNull(dialog.getDialog());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = RealMediaStore.class)
    public void aPageThatLandsAfterTheCategoryChangedIsDropped() throws Exception {
        // The City page is served only while City is being requested; as soon as the server logs
        // cat=City, the All page is put back and All is tapped. Every item finally listed must
        // carry a cache key starting "all", so a City page that lands late must neither replace
        // nor join the list.
        try (LocalServer server = new LocalServer()) {
            AppConfig.dxCategoriesKey = AppConfig.dxPhotosKey = LocalServer.KEY;
            server.files.put("/categories", LocalServer.encrypted("{\"categories\":[{\"name\":\"All\"},{\"name\":\"City\"}]}"));
            server.files.put("/p.png", LocalServer.solidPng(40, 30, BLUE));
            // Pages of 300 photos, named after the category each is served for.
            Function<String, String> page = name -> "{\"photos\":[" + IntStream.range(0, 300).mapToObj(i -> "{\"id\":" + i
                    + ",\"original\":\"" + server.url() + "p.png\",\"thumbnail\":\"" + server.url() + "p.png\",\"tag\":\"" + name
                    + "\",\"encoded_name\":\"" + name + i + "\"}").collect(Collectors.joining(",")) + "]}";
            // Each page is encrypted once and swapped into server.files as the test moves between
            // categories.
            byte[] allPage = LocalServer.encrypted(page.apply("all")), cityPage = LocalServer.encrypted(page.apply("city"));
            server.files.put("/photos", allPage);
            DoubleExposureDialog dialog = webPhotos(server);
            // The All row's view is kept before City is tapped, so it can be clicked again later
            // without scrolling.
            View all = row(dialog, R.id.rvRoyaltyFreePhotosCategories, 0);
            server.files.put("/photos", cityPage);
            row(dialog, R.id.rvRoyaltyFreePhotosCategories, 1).performClick();
            // Back to "All" as soon as the City page is asked for, before it lands.
            long end = System.currentTimeMillis() + 10_000;
            while (server.requests.stream().noneMatch(r -> r.contains("cat=City")) && System.currentTimeMillis() < end) Thread.onSpinWait();
            server.files.put("/photos", allPage);
            all.performClick();
            DialogTests.waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("cat=All")) && dialog.photoItems.size() > 0);
            settle(dialog);
            // cacheKey follows the encoded_name, which page builds as the category name plus the
            // index, so a City item would start with "city".
            for (Object item : dialog.photoItems) assertTrue(((PhotoItem) item).cacheKey, ((PhotoItem) item).cacheKey.startsWith("all"));
        }
    }

    @Test
    public void galleryPhotoWithPremiumBlendAsksForPremiumInsteadOfSaving() throws Exception {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        // The gallery file is a 40x30 yellow PNG, and its path is what Gallery returns for every
        // query.
        File file = new File(activity.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file); LocalServer server = new LocalServer()) {
            out.write(LocalServer.solidPng(40, 30, Color.YELLOW));
            galleryPhoto = file.getPath();
            // Registers Gallery under the "media" authority, which MediaStore content Uris use, so
            // the dialog's gallery queries reach it.
            Robolectric.setupContentProvider(Gallery.class, "media");
            DoubleExposureDialog dialog = open(activity, server);
            row(dialog, R.id.rvDoubleExposure, 2).performClick(); // chooser: gallery or web
            // Item 0 of the chooser menu opens the device gallery list.
            dialog.powerMenu.getMenuListView().performItemClick(null, 0, 0);
            DialogTests.waitFor(() -> dialog.galleryAdapter.getItemCount() > 0);
            settle(dialog);
            // Gallery returns the same single row for every query, so the list must hold one item
            // after settling.
            assertEquals(1, dialog.galleryAdapter.getItemCount()); // later pages add no copies
            row(dialog, R.id.gelleryPhotoRecyclerView, 0).performClick();
            DialogTests.waitFor(() -> dialog.dxView.hasBlendBitmap());
            // The picked gallery path becomes entry 3 of the blend list, the same slot a web photo
            // takes.
            assertEquals(file.getPath(), dialog.blendAdapter.items.get(3));

            row(dialog, R.id.rvDoubleExposureTypes, 5).performClick(); // Soft Light, premium
            // With a premium mode chosen, save calls no listener and leaves the dialog open; a
            // popup appears instead, and its getPremium button calls the premium callback.
            dialog.getView().findViewById(R.id.imgSave).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(saved);
            assertNotNull(dialog.getDialog());
            shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.getPremium).performClick();
            assertTrue(premiumAsked);
        }
    }

    @Test
    public void backClosesThePhotoPanelThenAsksThenClosesWithoutResult() throws Exception {
        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        try (LocalServer server = new LocalServer()) {
            DoubleExposureDialog dialog = open(activity, server);
            // The last blend entry ("+") opens the photo panel; the first back press must close
            // only that panel, and backThroughThePrompt then handles the prompt, with nothing
            // saved.
            row(dialog, R.id.rvDoubleExposure, dialog.blendAdapter.getItemCount() - 1).performClick();
            settle(dialog);
            dialog.getDialog().onBackPressed();
            settle(dialog);
            assertFalse(dialog.photoListLayout.isShown());
            DialogTests.backThroughThePrompt(dialog);
            assertNull(saved);
        }
    }
}
