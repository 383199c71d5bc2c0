package common;

import app.assets.ImageFileUtils;

/** ImageFileUtils under the name that the photo editor uses. */
public final class FileUtils extends ImageFileUtils {
    private FileUtils() {
    }
}
