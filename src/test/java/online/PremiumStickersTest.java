package online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import common.DownloadedStickerLoader;
import testutil.DialogTests;
import testutil.LocalServer;

/** Premium stickers as the editor lists them: categories, a locked item, download from the server and the downloaded tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumStickersTest {
    final List<String> events = new ArrayList<>();
    LocalServer server;
    Bitmap downloaded;

    @After
    public void tearDown() {
        if (server != null) server.close();
    }

    String serve(int color) throws Exception {
        byte[] png = LocalServer.solidPng(30, 30, color);
        server = new LocalServer();
        server.files.put("/s.png", png);
        server.files.put("/t.png", png);
        return server.url();
    }

    View row(RecyclerView list, int position) {
        list.measure(480 | 0x40000000, 800 | 0x40000000);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void lockedItemAsksForPremiumOthersDownloadOnceAndListAsDownloaded() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        String url = serve(Color.MAGENTA);
        StickerDownloader.Listener listener = new StickerDownloader.Listener() {
            public void onStickerDownloaded(Bitmap bitmap, String path, int color) { downloaded = bitmap; }
            public void onDownloadsChanged() { events.add("changed"); }
            public void onDownloadProgress(int index) { }
            public void onLoadingChanged(boolean loading, boolean cancelable) { events.add("loading " + loading); }
            public void onPremiumRequired() { events.add("premium"); }
        };
        RecyclerView categories = new RecyclerView(activity);
        categories.setLayoutManager(new LinearLayoutManager(activity));
        StickerCategoryAdapter categoryAdapter = new StickerCategoryAdapter(activity, new ArrayList<>(Arrays.asList("All")),
                category -> events.add("category " + category));
        categories.setAdapter(categoryAdapter);
        categoryAdapter.setCategories(Arrays.asList("All", "Hearts"));
        categoryAdapter.notifyDataSetChanged();
        row(categories, 1).performClick();

        PremiumSticker free = new PremiumSticker(1, url + "s.png", url + "t.png", "", "free", activity);
        PremiumSticker locked = new PremiumSticker(2, url + "s.png", url + "t.png", "", "locked", activity);
        locked.selected = true;
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new NpaGridLayoutManager(activity, 4));
        grid.setAdapter(new PremiumStickerAdapter(Arrays.asList(free, locked), activity, listener,
                PhotoDownloadAdapter.SourceType.PREMIUM_STICKER));
        row(grid, 1).performClick();
        row(grid, 0).performClick();
        DialogTests.waitFor(() -> downloaded != null);
        assertEquals(Color.MAGENTA, downloaded.getPixel(15, 15));
        downloaded = null;
        row(grid, 0).performClick();
        DialogTests.waitFor(() -> downloaded != null);
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("GET /s.png")).count());
        assertEquals(Arrays.asList("category Hearts", "premium", "loading true", "loading false"), events.subList(0, 4));

        File cache = new File(activity.getCacheDir(), "PremiumStickers/Cache");
        List items = new DownloadedStickerLoader().load(cache, activity);
        assertEquals(1, items.size());
        RecyclerView downloadedList = new RecyclerView(activity);
        downloadedList.setLayoutManager(new NpaGridLayoutManager(activity, 4));
        downloadedList.setAdapter(new DownloadedStickerAdapter(items, activity, listener, PhotoDownloadAdapter.SourceType.PREMIUM_STICKER));
        downloaded = null;
        row(downloadedList, 0).performClick();
        assertEquals(Color.MAGENTA, downloaded.getPixel(15, 15));
        assertTrue(new File(cache, "free.cache").exists());
    }
}
