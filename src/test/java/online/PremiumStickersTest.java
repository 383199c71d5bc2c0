/*
 * Serves one solid 30x30 PNG from LocalServer under two paths, builds a PremiumStickerAdapter with
 * one free and one locked sticker in a 4-column grid, taps them, and records the listener events.
 * Downloads finish away from the click, so the test polls until downloaded is set. The server's
 * request log counts the fetches, and the cache directory is checked for the stored file.
 */
package online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.util.NpaGridLayoutManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.PhotoDownloadAdapter;
import testutil.DialogTests;
import testutil.LocalServer;

/** Premium sticker grid: a locked item asks for premium, a free one downloads once into the cache (the editor's list: PhotoEditorActivityTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumStickersTest {
    /**
     * Holds only the premium and loading callbacks, plus "changed", in the order they fire.
     */
    final List<String> events = new ArrayList<>();
    LocalServer server;
    Bitmap downloaded;

    @After
    public void tearDown() {
        // server stays null if the test failed before serve ran.
        if (server != null) server.close();
    }

    String serve(int color) throws Exception {
        // The same bytes are registered for both sticker paths.
        byte[] png = LocalServer.solidPng(30, 30, color);
        server = new LocalServer();
        server.files.put("/s.png", png);
        server.files.put("/t.png", png);
        return server.url();
    }

    View row(RecyclerView list, int position) {
        // 480 | 0x40000000 and 800 | 0x40000000 pack exact-mode measure specs; measuring and
        // laying out before each lookup makes the grid bind its rows.
        list.measure(480 | 0x40000000, 800 | 0x40000000);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void lockedItemAsksForPremiumOthersDownloadOnce() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        String url = serve(Color.MAGENTA);
        StickerDownloader.Listener listener = new StickerDownloader.Listener() {
            public void onStickerDownloaded(Bitmap bitmap, String path, int color) { downloaded = bitmap; }
            public void onDownloadsChanged() { events.add("changed"); }
            public void onDownloadProgress(int index) { }
            public void onLoadingChanged(boolean loading, boolean cancelable) { events.add("loading " + loading); }
            public void onPremiumRequired() { events.add("premium"); }
        };
        PremiumSticker free = new PremiumSticker(1, url + "s.png", url + "t.png", "", "free", activity);
        PremiumSticker locked = new PremiumSticker(2, url + "s.png", url + "t.png", "", "locked", activity);
        // Setting selected is what makes this sticker ask for premium instead of downloading.
        locked.selected = true;
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new NpaGridLayoutManager(activity, 4));
        grid.setAdapter(new PremiumStickerAdapter(Arrays.asList(free, locked), activity, listener,
                PhotoDownloadAdapter.SourceType.PREMIUM_STICKER));
        // The locked sticker is tapped first, so "premium" is logged before any loading event.
        row(grid, 1).performClick();
        row(grid, 0).performClick();
        DialogTests.waitFor(() -> downloaded != null);
        assertEquals(Color.MAGENTA, downloaded.getPixel(15, 15));
        // Cleared so the wait below can only pass on the second delivery.
        downloaded = null;
        row(grid, 0).performClick();
        DialogTests.waitFor(() -> downloaded != null);
        // The second tap is served from the cache: the server saw one GET for the sticker image.
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("GET /s.png")).count());
        // Only the first three events are compared; any later ones, such as "changed", are not
        // checked.
        assertEquals(Arrays.asList("premium", "loading true", "loading false"), events.subList(0, 3));
        // The cache file is named after the sticker's name, "free".
        assertTrue(new File(activity.getCacheDir(), "PremiumStickers/Cache/free.cache").exists());
    }
}
