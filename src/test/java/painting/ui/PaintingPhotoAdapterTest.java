/*
 * Drives PaintingPhotoAdapter in a 3-column grid with a MisaRoHost stub that logs events.
 * Downloads go to a LocalServer whose URL is put into AppConfig.paintingsUrl, and fetched files
 * are cached under AppConfig.filesDirPath. The tests poll the event log with waitFor until the
 * expected entry appears. The third test checks the search and facet filters against the adapter's
 * items list.
 */
package painting.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.assets.AppConfig;
import app.misaro.MisaRoHost;
import model.PhotoItem;
import testutil.DialogTests;
import testutil.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PaintingPhotoAdapterTest {
    /**
     * Order matters: the first test compares the whole list.
     */
    final List<String> events = new ArrayList<>();
    final MisaRoHost host = new MisaRoHost() {
        public void onEffectSelected(int position) { events.add("selected " + position); }
        public void setSortShown(boolean shown) { }
        // Logged as "premium" because in these tests a tap on a highlighted item is what triggers
        // it.
        public void onSaveRequested() { events.add("premium"); }
        public void setLoading(boolean loading) { events.add("loading " + loading); }
        public void setBusy(boolean busy) { }
    };

    RecyclerView grid(AppCompatActivity activity, PaintingPhotoAdapter adapter) {
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        grid.setAdapter(adapter);
        FrameLayout root = new FrameLayout(activity);
        root.addView(grid, 480, 800);
        activity.setContentView(root);
        // Raw ints passed as measure specs carry the unspecified mode in their high bits, so the
        // sizes come from the grid's 480x800 layout params inside the root.
        root.measure(480, 800);
        root.layout(0, 0, 480, 800);
        return grid;
    }

    @Test
    public void tappedPaintingIsFetchedFromTheServerCachedAndSelected() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        Context context = activity;
        try (LocalServer server = new LocalServer()) {
            byte[] painting = {1, 2, 3, 4};
            server.files.put("/get_file.php", painting);
            AppConfig.paintingsUrl = server.url();
            AppConfig.filesDirPath = context.getFilesDir().getAbsolutePath();
            PhotoItem free = new PhotoItem(7, "Sunflowers", "Vincent", "1888", "oil", context);
            PhotoItem premium = new PhotoItem(8, "Water Lilies", "Claude", "1906", "oil", context);
            // Highlighted marks this item as premium, so tapping it reports a save request and
            // fetches nothing.
            premium.setHighlighted(true);
            PaintingPhotoAdapter adapter = new PaintingPhotoAdapter(new ArrayList<>(Arrays.asList(free, premium)), host, context);
            RecyclerView grid = grid(activity, adapter);

            // The premium item is tapped first, so "premium" leads the log ahead of the free
            // item's loading events.
            grid.findViewHolderForAdapterPosition(1).itemView.performClick();
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            DialogTests.waitFor(() -> events.contains("selected -1"));

            assertEquals(Arrays.asList("premium", "loading true", "loading false", "selected -1"), events);
            // The server logs each request as method, path and body, so the body carries the
            // tapped item's id.
            assertTrue(server.requests.contains("POST /get_file.php id=7"));
            File cached = new File(adapter.getSelectedFilePath());
            // The file is cached under the files dir as cache/p/<id>.cache.
            assertEquals(new File(AppConfig.filesDirPath, "cache/p/7.cache"), cached);
            // The downloaded bytes are stored unchanged.
            assertArrayEquals(painting, Files.readAllBytes(cached.toPath()));
        }
    }

    @Test
    public void failedDownloadSelectsNothingAndIsFetchedOnTheNextTap() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // No file is registered yet, so the first fetch fails.
        try (LocalServer server = new LocalServer()) {
            AppConfig.paintingsUrl = server.url();
            AppConfig.filesDirPath = activity.getFilesDir().getAbsolutePath();
            PaintingPhotoAdapter adapter = new PaintingPhotoAdapter(
                    new ArrayList<>(Arrays.asList(new PhotoItem(9, "Nighthawks", "Edward", "1942", "oil", activity))), host, activity);
            RecyclerView grid = grid(activity, adapter);
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            DialogTests.waitFor(() -> events.contains("loading false"));
            // A failed download selects nothing.
            assertFalse(events.contains("selected -1"));
            // The downloading flag is cleared after the failure, so the next tap starts a new
            // fetch.
            assertFalse(adapter.downloading);

            // Registering the file now lets the second tap succeed.
            server.files.put("/get_file.php", new byte[]{5});
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            DialogTests.waitFor(() -> events.contains("selected -1"));
        }
    }

    @Test
    public void searchMatchesNameOrArtistAndFacetsFilterTheirField() {
        Context context = Robolectric.setupActivity(AppCompatActivity.class);
        PaintingPhotoAdapter adapter = new PaintingPhotoAdapter(new ArrayList<>(Arrays.asList(
                new PhotoItem(1, "Starry Night", "Vincent", "1889", "oil", context),
                new PhotoItem(2, "The Kiss", "Gustav", "1908", "gold leaf", context))), host, context);
        // The query is trimmed and matched without case, and it matches the artist field.
        adapter.filterByNameAndArtist("  VINC ");
        assertEquals(1, adapter.items.get(0).getId());
        adapter.filterByNameAndArtist("kiss");
        assertEquals(2, adapter.items.get(0).getId());
        // Only the second item's material contains "gold", so one item remains.
        adapter.filterByMaterial("gold");
        assertEquals(1, adapter.items.size());
        // With an empty artist filter both items are listed again.
        adapter.filterByArtist("");
        assertEquals(2, adapter.items.size());
    }
}
