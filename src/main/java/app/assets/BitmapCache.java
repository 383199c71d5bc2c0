/*
 * Keeps decoded bitmaps in memory under URL keys, evicting least recently used entries once their
 * combined size passes one eighth of the heap limit. The budget and each entry's cost are both
 * counted in kilobytes. put skips keys already present, and it rebuilds the cache when the cache's
 * reported size disagrees with its contents.
 */
package app.assets;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
    LruCache cache;

    public BitmapCache() {
        // Budget in KiB: a 256 MB heap limit gives 262144 / 8 = 32768 KiB.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;

        cache = new LruCache(cacheSize) {
            @Override
            protected int sizeOf(Object key, Object bitmap) {
                return sizeOfBitmap((String) key, (Bitmap) bitmap);
            }

            protected int sizeOfBitmap(String key, Bitmap bitmap) {

                // Cost in KiB, the budget's unit; a 1000x1000 ARGB_8888 bitmap costs 4000000 /
                // 1024 = 3906.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void put(String url, Bitmap bitmap) {

        try {
            if (url != null && bitmap != null) {
                // An existing key is left as it is, and this lookup also marks it most recently
                // used.
                if (get(url) != null) return;
                // An empty snapshot with a non-zero size, or a negative size, means the counts are
                // inconsistent. In that case the cache is replaced by a new empty one of the same
                // budget, and this entry is not stored on this call.
                if ((cache.snapshot().isEmpty() && cache.size() != 0) || cache.size() < 0) {
                    // Reset cache
                    final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
                    cache = new LruCache(cacheSize) {
                        @Override
                        protected int sizeOf(Object key, Object bitmap) {
                            return sizeOfBitmap((String) key, (Bitmap) bitmap);
                        }

                        protected int sizeOfBitmap(String key, Bitmap bitmap) {
                            return bitmap.getByteCount() / 1024;
                        }
                    };

                } else {
                    cache.put(url, bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        try {
            cache.evictAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap get(String url) {
        return (Bitmap) cache.get(url);
    }
}
