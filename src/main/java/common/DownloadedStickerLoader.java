package common;

import android.content.Context;

import java.io.File;
import java.util.List;

import app.assets.CacheFileScanner;

/** CacheFileScanner under the names that the photo editor uses: the downloaded ".cache" stickers. */
public class DownloadedStickerLoader extends CacheFileScanner {
    public List load(File dir, Context context) {
        return listCacheFiles(dir, context);
    }
}
