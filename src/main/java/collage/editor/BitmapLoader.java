/*
 * Keeps a list of drawable resource IDs and decodes them into bitmaps lazily, in list order, so
 * getBitmap(i) returns the bitmap for resourceIds.get(i). The loaded flag changes only through
 * setLoaded; load never sets it.
 */
package collage.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravidex.collagemaker.v.DrawingView;

import java.util.ArrayList;
import java.util.List;

public class BitmapLoader {

    private final List<Integer> resourceIds;
    /**
     * Null until the first load; clear empties it so the next getBitmap or load decodes every
     * resource again.
     */
    private List<Bitmap> bitmaps;
    private final int count;
    private final boolean enabled;
    private final Context context;
    private final List<DrawingView.Stamp> bitmapPool = new ArrayList<>(100);
    private boolean loaded;

    public BitmapLoader(int count, List<Integer> resourceIds, boolean enabled, Context context) {
        this.count = count;
        this.resourceIds = resourceIds;
        this.enabled = enabled;
        this.context = context;
    }

    public void clear() {
        if (bitmaps != null && !bitmaps.isEmpty()) {
            bitmaps.clear();
        }
    }

    public Bitmap getBitmap(int index) {
        if (bitmaps == null || bitmaps.isEmpty()) {
            load();
        }
        // An index outside the resource list throws IndexOutOfBoundsException.
        return bitmaps.get(index);
    }

    public void load() {
        if (bitmaps == null || bitmaps.isEmpty()) {
            bitmaps = new ArrayList<>();
            for (Integer id : resourceIds) {
                // decodeResource returns null for a resource it cannot decode, and that null is
                // stored at its index.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
                bitmaps.add(bitmap);
            }
        }
    }

    public List<Integer> getResourceIds() {
        return resourceIds;
    }

    public int getCount() {
        return count;
    }

    public List<DrawingView.Stamp> getBitmapPool() {
        return bitmapPool;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

}
