package online;

import android.content.Context;

import java.util.List;

import app.model.PhotoDownloadAdapter;

/** PhotoDownloadAdapter under the name that the photo editor uses. */
public class PremiumStickerAdapter extends PhotoDownloadAdapter {
    public PremiumStickerAdapter(List items, Context context, StickerDownloader.Listener listener, SourceType type) {
        super(items, context, listener, type);
    }
}
