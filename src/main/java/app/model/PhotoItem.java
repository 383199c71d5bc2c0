/*
 * Holds one grid entry: an id, a path (a local file or a download address, depending on the
 * adapter), a thumbnail url, a name and a cache key.
 */
package app.model;

import android.content.Context;

import app.assets.AppConfig;

public class PhotoItem {

    private final Integer id;
    private final String path;
    private final String url;
    private final String name;

    public boolean selected;
    public String cacheKey;
    Context context;

    public PhotoItem(Integer id, String path, String url, String name, String cacheKey, Context context) {
        selected = false;
        this.id = id;
        this.path = path;
        this.url = url;
        this.name = name;
        this.cacheKey = cacheKey;
        this.context = context;

    }

    /**
     * Returns false whenever AppConfig.premiumExpired is set, whatever the stored flag.
     */
    public boolean isSelected() {

        if (AppConfig.premiumExpired) {
            return false;
        } else {
            return selected;
        }

    }

    public String getPath() {
        return this.path;
    }

    public String getUrl() {
        return this.url;
    }

}
