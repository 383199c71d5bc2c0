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
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.model.PhotoDownloadAdapter;
import common.DownloadedStickerLoader;
import testutil.DialogTests;

/** Premium stickers as the editor lists them: categories, a locked item, download from the server and the downloaded tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumStickersTest {
    final AtomicInteger requests = new AtomicInteger();
    final List<String> events = new ArrayList<>();
    HttpServer server;
    Bitmap downloaded;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    String serve(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/s.png")) requests.incrementAndGet();
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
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
        assertEquals(1, requests.get());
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
