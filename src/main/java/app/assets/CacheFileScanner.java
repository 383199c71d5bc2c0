/*
 * Collects the files directly inside a directory whose paths end in .cache and wraps each one in a
 * PhotoItem, numbering them in the order listFiles returns them.
 */
package app.assets;

import android.content.Context;

import app.model.PhotoItem;

import java.io.File;
import java.util.ArrayList;

public class CacheFileScanner {

    public ArrayList listCacheFiles(File cacheDir, Context context) {
        ArrayList<PhotoItem> cacheItems = new ArrayList<>();
        File[] files = cacheDir.listFiles();
        if (files != null) {
            // The counter goes up only for matching files, so the ids run 0, 1, 2 with no gaps.
            int i = 0;
            for (File file : files) {
                String path = file.getPath();
                if (path.endsWith(".cache")) {
                    cacheItems.add(new PhotoItem(Integer.valueOf(i), path, path, "", file.getName(), context));
                    i++;
                }
            }
        }
        return cacheItems;
    }
}
