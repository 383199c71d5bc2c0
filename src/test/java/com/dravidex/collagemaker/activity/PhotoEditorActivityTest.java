/*
 * Robolectric tests for the photo editor, run with native graphics and the RealMediaStore shadow
 * so that bitmaps and saved files hold real pixels. open() reaches the editor the way a user
 * would: grant the gallery permission, tap the home screen's editor entry, answer the picker with
 * a generated PNG, and build PhotoEditorActivity from the intent the home screen started. The
 * tests then drive tools through the tool strip, bottom panels and dialog fragments, and check
 * bitmap pixels, the undo and redo stacks, and the intents the editor starts. Loading, cut-out
 * detection and dialogs finish asynchronously, so the helpers poll with DialogTests.waitFor and
 * move the main looper's clock forward. Features that need a server get a LocalServer, and every
 * other test has the server URLs pointed at a local address.
 */
package com.dravidex.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.assets.AppConfig;
import collage.tools.ToolAdapter;
import collage.tools.ToolType;
import testutil.DialogTests;
import testutil.LocalServer;
import testutil.RealMediaStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RealMediaStore.class)
public class PhotoEditorActivityTest {
    /**
     * Backdrop colour of every generated photo; pixels equal to it are untouched backdrop, and its
     * red channel of 38 is what the watermark checks compare against.
     */
    static final int TEAL = Color.rgb(38, 166, 154);

    /**
     * Runs before each test: it points the sticker category and photo URLs at a local address and
     * sets watermarkRemoved to false, so each editor opens with the watermark shown.
     */
    @Before
    public void noServers() {
        AppConfig.photoCategoriesUrl = AppConfig.photosUrl = "http://127.0.0.1:9/";
        AppConfig.watermarkRemoved = false;
    }

    /**
     * Writes into the app's cache directory under a fixed name, so each call overwrites the
     * previous file of that name. The quality of 100 has no effect on PNG, which is lossless.
     */
    static File write(String name, Bitmap bitmap) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A photo 300 wide and height tall: a yellow disc (the subject) on a plain teal backdrop, or all teal. */
    public static Uri photo(int height, boolean subject) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(TEAL);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(255, 202, 40));
        // The disc is centred at (150, 220) with radius 90, so it covers x 60..240 and y 130..310;
        // it fits the 300-wide, 400-tall photos used here, and its corners stay teal.
        if (subject) canvas.drawCircle(150, 220, 90, paint);
        return Uri.fromFile(write("picked.png", bitmap));
    }

    /**
     * Moves the looper clock forward by ms and runs every task due by then, including delayed
     * ones.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Home screen, editor entry, the picked photo: the editor as the home screen starts it, loaded. */
    public static PhotoEditorActivity open(boolean subject) throws Exception {
        return open(photo(400, subject), subject);
    }

    public static PhotoEditorActivity open(Uri photo, boolean subject) throws Exception {
        // The permission is granted first, so the editor tap opens the picker directly, without a
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnEditor).performClick();
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        // Answers the picker with a single-photo result whose data is the photo URI.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        Intent started = shadowOf(home).getNextStartedActivity();
        while (shadowOf(home).getNextStartedActivityForResult() != null || shadowOf(home).getNextStartedActivity() != null) ;
        // Building from the started intent gives the editor the same extras the home screen sent.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, started).setup().get();
        ((ShadowViewRootImpl) Shadow.extract(editor.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        // The last term parses as (findViewById(...) == null) == subject. With a subject, the
        // separator container must be gone; without one it must still be present. Together with
        // imageState being set and the loading view gone, this marks the load as finished.
        DialogTests.waitFor(() -> editor.imageState != null && editor.findViewById(R.id.aiLoadingView).getVisibility() == View.GONE
                && editor.findViewById(R.id.separator_container) == null == subject);
        idle(1000);
        return editor;
    }

    /** Taps the tool strip's item for the tool. */
    public static void tool(PhotoEditorActivity editor, ToolType type) {
        // Looks for the tool by type from position 0, so the type must be in the strip. The strip
        // scrolls first because findViewHolderForAdapterPosition returns null for positions that
        // are not laid out. The final idle lets the panel animation settle.
        RecyclerView strip = editor.toolsList;
        ToolAdapter adapter = (ToolAdapter) strip.getAdapter();
        int position = 0;
        while (adapter.items.get(position).type != type) position++;
        strip.scrollToPosition(position);
        idle(100);
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(500);
    }

    public static DialogFragment dialog(PhotoEditorActivity editor) throws Exception {
        // Polls until a dialog fragment is showing and then returns the topmost one.
        DialogTests.waitFor(() -> topDialog(editor) != null);
        return topDialog(editor);
    }

    public static DialogFragment topDialog(PhotoEditorActivity editor) {
        // Fragments are visited in the manager's order and the last one with a live dialog wins.
        // Dismissed dialog fragments have no dialog and are skipped, so this returns null when
        // none is showing.
        DialogFragment top = null;
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) top = (DialogFragment) fragment;
        }
        return top;
    }

    /** Taps a view of the open dialog, then waits until the photo has one more undo step. */
    static void applyIn(PhotoEditorActivity editor, int viewId) throws Exception {
        // The undo size is taken before the tap, so the wait below ends only when exactly one step
        // has been added and the dialog has closed. Only suitable for dialogs that close when they
        // apply.
        int steps = editor.undoStack.size();
        DialogFragment dialog = dialog(editor);
        DialogTests.waitFor(() -> dialog.getView() != null);
        idle(1000);
        DialogTests.layout(dialog).findViewById(viewId).performClick();
        DialogTests.waitFor(() -> editor.undoStack.size() == steps + 1 && topDialog(editor) == null);
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(100);
    }

    @Test
    public void openFitsThePhotoUnderTheWatermarkAndRevealsTheCutOut() throws Exception {
        PhotoEditorActivity editor = open(true);
        // The 300 px photo keeps its width. The 300x400 picture gives a photo view whose height is
        // width × 4/3, within 2 px, and it fills the wrapper along one side.
        assertEquals(300, editor.pictureEditorView.getCurrentBitmap().getWidth());
        assertEquals(View.VISIBLE, editor.pictureEditorView.getVisibility());
        View photo = editor.pictureEditorView;
        assertEquals(photo.getWidth() * 4 / 3f, photo.getHeight(), 2);
        assertTrue(photo.getWidth() == editor.wrapPhotoView.getWidth() || photo.getHeight() == editor.wrapPhotoView.getHeight());
        assertEquals(View.VISIBLE, editor.watermarkSticker.getVisibility());
        Bitmap cutOut = editor.imageState.getForeground();
        // The cut-out keeps the disc opaque at its centre (150, 220) and makes the teal corner at
        // (10, 10) fully transparent.
        assertEquals(255, Color.alpha(cutOut.getPixel(150, 220)));
        assertEquals(0, Color.alpha(cutOut.getPixel(10, 10)));
        // At open, the current snapshot's bitmap is cached and there are no undo steps yet.
        assertTrue(editor.bitmapCache.contains(editor.currentSnapshot.bitmapKey));
        assertTrue(editor.undoStack.isEmpty());
    }

    @Test
    public void withoutCutOutAPopupOffersTheEraser() throws Exception {
        // The all-teal photo has no subject, so the foreground is null. The popup's edit button
        // opens the eraser with the photo, "comeToEditForeground" set to YES and no foreground
        // file path.
        PhotoEditorActivity editor = open(false);
        assertNull(editor.imageState.getForeground());
        tool(editor, ToolType.REPLACE_BG); // as after loading, which may end before the window shows in a test
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.editForeground).performClick();
        DialogTests.waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        Intent eraser = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(EraseActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals("YES", eraser.getStringExtra("comeToEditForeground"));
        assertNotNull(eraser.getParcelableExtra("SELECTED_PHOTO"));
        assertNull(eraser.getStringExtra("foregroundFilePath"));
    }

    /** The eraser screen started through the activity launcher: hands back a layer with one red pixel. */
    static Intent eraserReturns(PhotoEditorActivity editor, String resultExtra) throws Exception {
        // Waits for the editor to start the eraser and checks its class. It then replies RESULT_OK
        // with the path of a transparent 300x400 PNG that has one red pixel at (5, 5), stored
        // under resultExtra. The eraser intent is returned so the caller can check what was sent.
        DialogTests.waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        Intent eraser = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(EraseActivity.class.getName(), eraser.getComponent().getClassName());
        Bitmap edited = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        edited.setPixel(5, 5, Color.RED);
        String path = write("edited.png", edited).getAbsolutePath();
        shadowOf(editor).receiveResult(eraser, Activity.RESULT_OK, new Intent().putExtra(resultExtra, path));
        idle(100);
        return eraser;
    }

    @Test
    public void eraserRoundTripsReplaceTheCutOutAndTheSkyAsUndoSteps() throws Exception {
        // The filter panel's foreground button sends the current cut-out to the eraser; the file
        // it sent still has the opaque disc. The returned layer becomes the foreground as one undo
        // step, and back then closes the filter panel.
        PhotoEditorActivity editor = open(true);
        tool(editor, ToolType.FILTER);
        editor.findViewById(R.id.editForeground).performClick();
        Intent eraser = eraserReturns(editor, "editedForegroundFilePath");
        assertEquals("YES", eraser.getStringExtra("comeToEditForeground"));
        Bitmap sent = BitmapFactory.decodeFile(eraser.getStringExtra("foregroundFilePath"));
        assertEquals(255, Color.alpha(sent.getPixel(150, 220)));
        assertEquals(Color.RED, editor.imageState.getForeground().getPixel(5, 5));
        assertEquals(1, editor.undoStack.size());
        editor.onBackPressed();

        tool(editor, ToolType.REPLACE_SKY); // the stand-in finds the teal backdrop as sky; the reveal, then the sky dialog
        // editSkyFromObveLio is the sky dialog's button for sending the sky layer to the eraser.
        DialogTests.layout(dialog(editor)).findViewById(R.id.editSkyFromObveLio).performClick();
        // The returned red pixel becomes the sky and adds the second undo step.
        assertEquals("YES", eraserReturns(editor, "editedSkyFilePath").getStringExtra("comeToEditSky"));
        assertEquals(Color.RED, editor.imageState.getSky().getPixel(5, 5));
        assertEquals(2, editor.undoStack.size());
    }

    @Test
    public void eachToolOfTheStripOpensItsPanelOrDialog() throws Exception {
        PhotoEditorActivity editor = open(true);
        // panels[i] belongs to panelTools[i]; STICKER and PREMIUM_STICKER share stickerLayout.
        // Every tool in the strip but these seven is expected to open a dialog.
        View[] panels = {editor.findViewById(R.id.brushLayout), editor.filterLayout, editor.overlayLayout,
                editor.findViewById(R.id.adjustLayout), editor.findViewById(R.id.stickerLayout), editor.findViewById(R.id.stickerLayout),
                editor.findViewById(R.id.textControl)};
        ToolType[] panelTools = {ToolType.BRUSH, ToolType.FILTER, ToolType.OVERLAY, ToolType.ADJUST, ToolType.STICKER,
                ToolType.PREMIUM_STICKER, ToolType.TEXT};
        ToolAdapter adapter = (ToolAdapter) editor.toolsList.getAdapter();
        // The strip holds 18 tools, and each one is tapped in strip order.
        assertEquals(18, adapter.getItemCount());
        for (ToolAdapter.ToolItem item : adapter.items) {
            tool(editor, item.type);
            int panel = java.util.Arrays.asList(panelTools).indexOf(item.type);
            if (panel >= 0) {
                // An open panel sits at translation 0 while the tool strip slides away, so its
                // translation is not 0. The tool's name is the failure message, which shows which
                // tool failed.
                assertEquals(item.type.name(), 0f, panels[panel].getTranslationY(), 0f);
                assertNotEquals(0f, editor.toolsList.getTranslationY());
                if (item.type == ToolType.PREMIUM_STICKER) assertEquals(View.VISIBLE, editor.wrapPremiumStickerList.getVisibility());
                // TEXT opens a text dialog on top of its panel, and it is dismissed before back
                // closes the panel.
                if (item.type == ToolType.TEXT) dialog(editor).dismiss();
                editor.onBackPressed();
                idle(500);
                assertEquals(ToolType.NONE, editor.currentMode);
            } else {
                // Dialog tools are given time to load, then dismissed, and the loop waits until no
                // dialog is left before the next tool.
                DialogFragment dialog = dialog(editor);
                idle(1000);
                dialog.dismiss();
                DialogTests.waitFor(() -> topDialog(editor) == null);
            }
        }
    }

    @Test
    public void premiumStickersListFromTheServerAndATapAddsTheDownloadedSticker() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // LocalServer.encrypted serves bodies for the shared KEY, which both endpoints are set
            // to use. Every sticker's original and thumbnail point at the same 30x30 magenta PNG.
            AppConfig.photoCategoriesKey = AppConfig.photosKey = LocalServer.KEY;
            AppConfig.photoCategoriesUrl = server.url() + "categories";
            AppConfig.photosUrl = server.url() + "photos";
            server.files.put("/categories", LocalServer.encrypted("{\"categories\":[{\"name\":\"All\"},{\"name\":\"Hearts\"}]}"));
            StringBuilder page = new StringBuilder("{\"photos\":[");
            for (int id = 1; id <= 60; id++) { // more than a screen and the load-ahead threshold: one page loads at a time
                page.append(id > 1 ? "," : "").append("{\"id\":").append(id).append(",\"original\":\"").append(server.url())
                        .append("s.png\",\"thumbnail\":\"").append(server.url()).append("s.png\",\"encoded_name\":\"s")
                        .append(id).append("\",\"is_premium\":0}");
            }
            server.files.put("/photos", LocalServer.encrypted(page + "]}"));
            server.files.put("/s.png", LocalServer.solidPng(30, 30, Color.MAGENTA));
            PhotoEditorActivity editor = open(true);
            tool(editor, ToolType.PREMIUM_STICKER);
            RecyclerView categories = editor.findViewById(R.id.rvPremiumStickerCategories);
            // Two categories ("All" and "Hearts") and a non-empty first page must arrive before
            // scrolling.
            DialogTests.waitFor(() -> categories.getAdapter().getItemCount() == 2 && !editor.premiumStickers.isEmpty());
            idle(100);
            // A scroll far past the end reaches the load-ahead point, and the wait below expects
            // the request for the "all" page 1 with an empty tag.
            editor.premiumStickerList.scrollBy(0, 100_000);
            DialogTests.waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("tag=&cat=all&page=1&"))
                    && editor.findViewById(R.id.loadingView).getVisibility() == View.GONE); // no page loads when the search starts
            ((android.widget.SearchView) editor.findViewById(R.id.premiumStickerSearchView)).setQuery("love", true);
            DialogTests.waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("tag=love"))
                    && editor.findViewById(R.id.loadingView).getVisibility() == View.GONE);
            editor.premiumStickerList.scrollToPosition(0); // the list stays where it was: back to its top, then down
            idle(100);
            editor.premiumStickerList.scrollBy(0, 100_000); // the search's next page is 1
            DialogTests.waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("tag=love") && !r.contains("&page=0&")));
            // The search's first load-more asks for page 1, not for the next page of the earlier
            // "all" listing.
            assertTrue(server.requests.stream().anyMatch(r -> r.contains("tag=love&cat=all&page=1&")));
            // Position 1 is the "Hearts" category, and tapping it requests that category.
            categories.findViewHolderForAdapterPosition(1).itemView.performClick();
            DialogTests.waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("cat=Hearts")) && !editor.premiumStickers.isEmpty());
            idle(100);
            int stickers = editor.pictureEditorView.getStickerCount();
            // Tapping the first sticker downloads it and adds one sticker to the photo, and the
            // downloaded list then holds that one sticker.
            editor.premiumStickerList.findViewHolderForAdapterPosition(0).itemView.performClick();
            DialogTests.waitFor(() -> editor.pictureEditorView.getStickerCount() == stickers + 1);
            editor.findViewById(R.id.downloadedPremiumStickersButton).performClick();
            assertEquals(1, editor.downloadedStickerAdapter.getItemCount());
        }
    }

    /** Photo pixel under view point (fx, fy), given as fractions of the photo view's size. */
    static int pixel(PhotoEditorActivity editor, float fx, float fy) {
        // Fractions are applied to the bitmap's size, which matches the view's since the photo
        // keeps its aspect. For example, (0.5, 0.1) on 300x400 reads pixel (150, 40).
        Bitmap bitmap = editor.imageState.getBitmap();
        return bitmap.getPixel((int) (fx * bitmap.getWidth()), (int) (fy * bitmap.getHeight()));
    }

    @Test
    public void panelAppliesChangeThePhotoAsUndoStepsThatUndoAndRedoWalk() throws Exception {
        // Each of six tools is applied once and the undo stack is checked after each (1 to 6).
        // Undoing all six brings back the teal pixel and fills the redo stack, and one redo brings
        // back the brush stroke.
        PhotoEditorActivity editor = open(true);
        tool(editor, ToolType.BRUSH);
        View photo = editor.pictureEditorView;
        float y = photo.getHeight() * 0.1f;
        // The brush stroke runs across the view at 10% of its height, from x = 10 to 240 view
        // pixels.
        DialogTests.drag(photo, 10, y, 40, y, 80, y, 120, y, 160, y, 200, y, 240, y, 240, y);
        editor.findViewById(R.id.erase).performClick(); // the eraser's lower panel leaves the photo view its aspect
        idle(100);
        ((android.widget.SeekBar) editor.findViewById(R.id.eraseSize)).setProgress(30); // the eraser stays on
        // The eraser, at size 30, then wipes from x = 10 to 70 on the same line, so the paint at x
        // = 40 is gone and the pixel there is teal again.
        DialogTests.drag(photo, 10, y, 40, y, 70, y, 70, y);
        editor.findViewById(R.id.imgSaveBrush).performClick();
        DialogTests.waitFor(() -> editor.undoStack.size() == 1);
        Bitmap drawn = editor.imageState.getBitmap();
        // The saved bitmap keeps its 3:4 shape, within 2 px, so the eraser panel did not resize
        // the photo.
        assertEquals(drawn.getWidth() * 4 / 3f, drawn.getHeight(), 2);
        assertNotEquals(TEAL, pixel(editor, 0.5f, 0.1f));
        assertEquals(TEAL, pixel(editor, 40f / photo.getWidth(), 0.1f)); // erased, nothing painted

        tool(editor, ToolType.FILTER);
        ((RecyclerView) editor.findViewById(R.id.rvFilterView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        editor.findViewById(R.id.imgSaveFilter).performClick();
        DialogTests.waitFor(() -> editor.undoStack.size() == 2);

        tool(editor, ToolType.ADJUST); // with a cut-out it starts on the background; the bar switches, compare hides the edit
        // With a cut-out, the adjust tool starts on the background layer, and the top bar's
        // foreground button switches it to the foreground.
        assertEquals(AppConfig.LayerTarget.BACKGROUND, editor.applyTarget);
        String neutral = editor.adjustAdapter.getFilterConfig();
        ((RecyclerView) editor.findViewById(R.id.rvAdjustView)).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(neutral, editor.adjustAdapter.getFilterConfig()); // tapping Saturation leaves it at 1
        editor.adjustTopBar.findViewById(R.id.applyActionForeground).performClick();
        assertEquals(AppConfig.LayerTarget.FOREGROUND, editor.applyTarget);
        View compare = editor.findViewById(R.id.compareAdjust);
        // While compare is held down, the GL surface's alpha is 0, which hides the edit; releasing
        // it sets the alpha back to 1.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(0f, editor.pictureEditorView.getGLSurfaceView().getAlpha(), 0f);
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(1f, editor.pictureEditorView.getGLSurfaceView().getAlpha(), 0f);
        ((android.widget.SeekBar) editor.findViewById(R.id.adjustLevel)).setProgress(80);
        editor.findViewById(R.id.imgSaveAdjust).performClick();
        DialogTests.waitFor(() -> editor.undoStack.size() == 3);

        tool(editor, ToolType.OVERLAY);
        ((RecyclerView) editor.findViewById(R.id.rvOverlayView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        editor.findViewById(R.id.imgSaveOverlay).performClick();
        DialogTests.waitFor(() -> editor.undoStack.size() == 4);

        tool(editor, ToolType.TEXT);
        View text = dialog(editor).getView();
        ((android.widget.EditText) text.findViewById(R.id.textInput)).setText("Hi");
        text.findViewById(R.id.textDone).performClick();
        idle(100);
        editor.findViewById(R.id.imgSaveText).performClick();
        DialogTests.waitFor(() -> editor.undoStack.size() == 5);

        tool(editor, ToolType.STICKER);
        RecyclerView stickers = (RecyclerView) ((android.view.ViewGroup) editor.findViewById(R.id.sticker_viewpaper)).getChildAt(0);
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap leaves two stickers on the photo view.
        assertEquals(1, editor.pictureEditorView.getStickerCount() - 1);
        editor.findViewById(R.id.imgSaveSticker).performClick();
        // After the save tap, the first menu entry is chosen.
        editor.powerMenu.getListView().performItemClick(null, 0, 0);
        DialogTests.waitFor(() -> editor.undoStack.size() == 6);
        // Once applied, the stickers are merged into the photo, so the view holds none.
        assertTrue(editor.pictureEditorView.getStickers().isEmpty());

        for (int i = 0; i < 6; i++) editor.findViewById(R.id.undoBtn).performClick();
        DialogTests.waitFor(() -> pixel(editor, 0.5f, 0.1f) == TEAL);
        assertEquals(6, editor.redoStack.size());
        editor.findViewById(R.id.redoBtn).performClick();
        DialogTests.waitFor(() -> pixel(editor, 0.5f, 0.1f) != TEAL);
        assertEquals(1, editor.undoStack.size());
    }

    @Test
    public void dialogAppliesAddUndoStepsAndResetStartsOver() throws Exception {
        PhotoEditorActivity editor = open(true);
        try (LocalServer server = new LocalServer()) {
            // One 60x40 solid blue PNG is served as both the sky image and its thumbnail under the
            // base URL. The files directory is set so the download has somewhere to go.
            byte[] png = LocalServer.solidPng(60, 40, Color.BLUE);
            server.files.put("/sky/blue/1.jpg", png);
            server.files.put("/sky/thumbnails/blue/1.jpg", png);
            AppConfig.photoBaseUrl = server.url();
            AppConfig.filesDirPath = editor.getFilesDir().getPath();
            tool(editor, ToolType.REPLACE_SKY);
            View sky = DialogTests.layout(dialog(editor));
            idle(200);
            // The layout is run again after idling so the sky list's rows are bound before
            // position 1 is tapped.
            DialogTests.layout(dialog(editor));
            ((RecyclerView) sky.findViewById(R.id.rvSky)).findViewHolderForAdapterPosition(1).itemView.performClick();
            DialogTests.waitFor(() -> ((com.dravidex.collagemaker.v.ReplaceSkyView) sky.findViewById(R.id.replaceSkyView)).getBackgroundSticker() != null);
            applyIn(editor, R.id.imgSave);
        }
        // Pixel (0.05, 0.02), which is (15, 8) on 300x400, lies in the teal backdrop above the
        // disc and now shows the blue sky.
        assertEquals(Color.BLUE, pixel(editor, 0.05f, 0.02f));
        editor.findViewById(R.id.cropBtn).performClick();
        applyIn(editor, R.id.imgSave);
        tool(editor, ToolType.FIT);
        applyIn(editor, R.id.fitSave);
        for (ToolType splash : new ToolType[]{ToolType.SPLASH, ToolType.BLUR, ToolType.MOSAIC}) {
            tool(editor, splash);
            applyIn(editor, R.id.imgSave);
        }
        tool(editor, ToolType.COLOR);
        ((RecyclerView) DialogTests.layout(dialog(editor)).findViewById(R.id.rvColorOverlay))
                .findViewHolderForAdapterPosition(1).itemView.performClick();
        applyIn(editor, R.id.imgSave);
        tool(editor, ToolType.EFFECT);
        DialogTests.waitFor(() -> dialog(editor).getView() != null);
        // Each row holds a tab id, a list position, and the premium badge visibility expected on
        // that row.
        int[][] badges = {{R.id.effectTabFilters, 1, View.GONE}, {R.id.effectTabCurves, 1, View.GONE},
                {R.id.effectTabPresets, 2, View.VISIBLE}}; // the premium badge on premium entries only (Watercolor)
        for (int[] tab : badges) {
            DialogTests.layout(dialog(editor)).findViewById(tab[0]).performClick();
            RecyclerView list = DialogTests.layout(dialog(editor)).findViewById(R.id.effectList);
            View row = list.findViewHolderForAdapterPosition(tab[1]).itemView;
            assertEquals(tab[2], row.findViewById(R.id.premiumDiamondBadge).getVisibility());
        }
        applyIn(editor, R.id.effectApply);
        tool(editor, ToolType.REPLACE_BG);
        applyIn(editor, R.id.replaceBackgroundSave);
        // Sky, crop, fit, splash, blur, mosaic, colour, effect and background replacement each add
        // one step, which makes 9.
        assertEquals(9, editor.undoStack.size());

        editor.findViewById(R.id.resetAllBtn).performClick();
        // Confirming reset closes this editor, which the destroyed check proves.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isDestroyed());
    }

    @Test
    public void artStyleStylesThePhotoAtEachOpening() throws Exception {
        PhotoEditorActivity editor = open(true);
        // Style transfer runs at two separate openings, and each time the backdrop pixel at (0.05,
        // 0.05), which is (15, 20), must change.
        for (int i = 0; i < 2; i++) {
            int before = pixel(editor, 0.05f, 0.05f);
            tool(editor, ToolType.STYLE_TRANSFER);
            View art = DialogTests.layout(dialog(editor));
            ((RecyclerView) art.findViewById(R.id.rvEffect)).findViewHolderForAdapterPosition(2).itemView.performClick();
            // The style result arrives asynchronously, and this wait ends when the loading view is
            // hidden.
            DialogTests.waitFor(() -> art.findViewById(R.id.misaRoLoadingView).getVisibility() == View.GONE);
            applyIn(editor, R.id.imgSave);
            assertNotEquals(before, pixel(editor, 0.05f, 0.05f));
        }
    }

    @Test
    public void saveWritesJpegOrPngWithTheWatermarkAndOpensTheSaveScreen() throws Exception {
        PhotoEditorActivity editor = open(true);
        // Menu item 0 saves as JPEG and item 1 as PNG. Each save starts SaveActivity with the file
        // path, and the file keeps the photo's 300 px width.
        for (String format : new String[]{".jpg", ".png"}) {
            editor.findViewById(R.id.save).performClick();
            editor.powerMenu.getListView().performItemClick(null, format.equals(".jpg") ? 0 : 1, 0);
            DialogTests.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
            Intent next = shadowOf(editor).getNextStartedActivity();
            assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
            String path = next.getStringExtra("path");
            assertTrue(path.endsWith(format));
            Bitmap saved = BitmapFactory.decodeFile(path);
            assertEquals(300, saved.getWidth());
            // Teal has red 38. In the corner at (250, 380), a red channel above 100 shows the
            // white watermark, while the plain backdrop at (20, 20) stays below 60.
            assertTrue(Color.red(saved.getPixel(250, 380)) > 100); // the white watermark over the teal corner
            assertTrue(Color.red(saved.getPixel(20, 20)) < 60);
        }
    }

    @Test
    public void watermarkTapOpensThePaywallAndUnpaidKeepsIt() throws Exception {
        PhotoEditorActivity editor = open(true);
        // Tapping the watermark opens the same paywall as the home screen. A yearly tap that
        // completes no purchase keeps premium off, and closing the paywall leaves the watermark
        // visible.
        editor.watermarkSticker.performClick();
        idle(100);
        DialogFragment paywall = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("SubscriptionDialog");
        View view = DialogTests.layout(paywall);
        view.findViewById(R.id.btnYearly).performClick();
        idle(100);
        assertFalse(AppConfig.isPremium());
        view.findViewById(R.id.exitSubscriptionDialog).performClick();
        idle(100);
        assertEquals(View.VISIBLE, editor.watermarkSticker.getVisibility());
    }

    @Test
    @Config(shadows = {RealMediaStore.class, RetouchActivityTest.RewardingAd.class})
    public void aWatchedAdDropsTheBadgeAndTheSavedWatermark() throws Exception {
        PhotoEditorActivity editor = open(true);
        editor.watermarkSticker.performClick();
        idle(100);
        DialogFragment offer = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("SubscriptionDialog");
        DialogTests.layout(offer).findViewById(R.id.btnWatchAdToRemoveWatermark).performClick();
        idle(100);
        assertEquals(View.GONE, editor.watermarkSticker.getVisibility());
        assertFalse(AppConfig.isPremium());
        editor.findViewById(R.id.save).performClick();
        editor.powerMenu.getListView().performItemClick(null, 1, 0);
        DialogTests.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(editor).getNextStartedActivity().getStringExtra("path"));
        assertEquals(TEAL, saved.getPixel(250, 380));
    }

    @Test
    public void backClosesTheOpenToolThenAsksToDiscard() throws Exception {
        // With a tool open, back only closes it: the mode becomes NONE, the strip returns to
        // translation 0, the filter panel slides away and no dialog appears. With no tool open,
        // exit and back both ask first; negative keeps the editor and positive finishes it.
        PhotoEditorActivity editor = open(true);
        tool(editor, ToolType.FILTER);
        editor.onBackPressed();
        idle(500);
        assertEquals(ToolType.NONE, editor.currentMode);
        assertEquals(0f, editor.toolsList.getTranslationY(), 0f);
        assertNotEquals(0f, editor.filterLayout.getTranslationY());
        assertNull(ShadowDialog.getLatestDialog());

        editor.findViewById(R.id.exitEditMode).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
    }
}
