package app.assets;

import android.graphics.Bitmap;

public class BitmapCache {
    q.e_2 cache;

    public BitmapCache() {
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;

        cache = new q.e_2(cacheSize) {
            @Override
            protected int i(Object key, Object bitmap) {
                return sizeOfBitmap((String) key, (Bitmap) bitmap);
            }

            protected int sizeOfBitmap(String key, Bitmap bitmap) {

                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void put(String url, Bitmap bitmap) {

        try {
            if (url != null && bitmap != null) {
                if (get(url) != null) return;
                if ((cache.j().isEmpty() && cache.h() != 0) || cache.h() < 0) {
                    // Reset cache
                    final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
                    cache = new q.e_2(cacheSize) {
                        @Override
                        protected int i(Object key, Object bitmap) {
                            return sizeOfBitmap((String) key, (Bitmap) bitmap);
                        }

                        protected int sizeOfBitmap(String key, Bitmap bitmap) {
                            return bitmap.getByteCount() / 1024;
                        }
                    };

                } else {
                    cache.e(url, bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        try {
            cache.c();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap get(String url) {
        return (Bitmap) cache.d(url);
    }
}
