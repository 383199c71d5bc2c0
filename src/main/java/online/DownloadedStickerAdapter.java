/*
 * Only passes the item list, context, StickerDownloader listener and source type to
 * LocalPhotoAdapter. It adds no behaviour of its own.
 */
package online;

import android.content.Context;

import java.util.List;

import app.model.LocalPhotoAdapter;
import app.model.PhotoDownloadAdapter;

/** LocalPhotoAdapter under the name that the photo editor uses. */
public class DownloadedStickerAdapter extends LocalPhotoAdapter {
    public DownloadedStickerAdapter(List items, Context context, StickerDownloader.Listener listener,
                                    PhotoDownloadAdapter.SourceType type) {
        super(items, context, listener, type);
    }
}
