package online;

import android.content.Context;

import app.model.PhotoItem;

/** PhotoItem under the name that the photo editor uses; a premium (locked) item is a selected one. */
public class PremiumSticker extends PhotoItem {
    public PremiumSticker(Integer id, String path, String url, String name, String cacheKey, Context context) {
        super(id, path, url, name, cacheKey, context);
    }
}
