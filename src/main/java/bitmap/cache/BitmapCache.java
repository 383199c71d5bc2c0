/*
 * Keeps bitmaps in memory under int ids through one lazily created shared instance. The first
 * bitmap stored under an id stays, later puts for that id are ignored, and the map has no size
 * limit.
 */
package bitmap.cache;

import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapCache {

    private HashMap bitmaps;
    private static BitmapCache instance;

    public BitmapCache()
    {
        instance = null;
        if(bitmaps == null)
        {
            // an eighth of the available memory in kilobytes, not used by the map
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;

            bitmaps = new HashMap();
        }
    }

    public static BitmapCache getInstance()
    {
        if(instance == null) instance = new BitmapCache();
        return instance;
    }

    public void putBitmap(int id, Bitmap bitmap)
    {
        if(getBitmap(id) == null)
        {
            bitmaps.put(id, bitmap);
        }
    }

    public Bitmap getBitmap(int id)
    {
        // Returns null when nothing is stored under the id, which is the test putBitmap uses to
        // skip existing entries.
        return (Bitmap)bitmaps.get(id);
    }
}
