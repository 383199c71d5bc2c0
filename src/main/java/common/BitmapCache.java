package common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bitmaps of the undo history kept as files in one folder. A key counts as stored as soon as put
 * returns; files are written and read in order on one worker thread, and callbacks come on the
 * main thread.
 */
public class BitmapCache {

    public interface Callback<T> {
        void onResult(T value);
    }

    private final File dir;
    private final boolean jpeg;
    private final Set<String> keys = ConcurrentHashMap.newKeySet();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** jpeg: store lossy JPEG files instead of PNG. */
    public BitmapCache(File dir, boolean jpeg) {
        this.dir = dir;
        this.jpeg = jpeg;
        dir.mkdirs();
    }

    /** Stores a copy of the bitmap; onStored gets the key once the file is written (null if it failed). */
    public void put(String key, Bitmap bitmap, Callback<String> onStored) {
        if (bitmap == null || bitmap.isRecycled()) return;
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        keys.add(key);
        executor.execute(() -> {
            boolean written = false;
            try (OutputStream out = new FileOutputStream(new File(dir, key))) {
                written = copy.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!written) keys.remove(key);
            String result = written ? key : null;
            mainHandler.post(() -> onStored.onResult(result));
        });
    }

    /** Decodes the bitmap stored under key; the callback gets null when there is none. */
    public void get(String key, Callback<Bitmap> callback) {
        executor.execute(() -> {
            File file = new File(dir, key);
            Bitmap bitmap = keys.contains(key) && file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
            mainHandler.post(() -> callback.onResult(bitmap));
        });
    }

    public boolean contains(String key) {
        return key != null && keys.contains(key);
    }

    /** Forgets every key and deletes their files. */
    public void clear() {
        keys.clear();
        executor.execute(() -> {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) file.delete();
            }
        });
    }
}
