/*
 * Adapts the four BackgroundAdapter.BackgroundListener callbacks to four differently named
 * methods. An implementer of Listener writes only the new methods, and each default override
 * passes its arguments on unchanged.
 */
package online;

import android.graphics.Bitmap;

import app.model.BackgroundAdapter;

/** The premium-sticker grid reports through BackgroundAdapter.BackgroundListener; Listener gives its calls the photo editor's names. */
public final class StickerDownloader {

    /**
     * The constructor is private and there is no factory, so the class only holds Listener.
     */
    private StickerDownloader() {
    }

    public interface Listener extends BackgroundAdapter.BackgroundListener {
        void onStickerDownloaded(Bitmap bitmap, String path, int color);

        void onDownloadsChanged();

        void onDownloadProgress(int index);

        /**
         * The second flag comes from setBusy's changeIcon argument and is passed on as cancelable.
         */
        void onLoadingChanged(boolean loading, boolean cancelable);

        @Override
        default void onBackgroundSelected(Bitmap background, String path, int color) {
            onStickerDownloaded(background, path, color);
        }

        @Override
        default void onReset() {
            onDownloadsChanged();
        }

        @Override
        default void onSpecialSelected(int index) {
            onDownloadProgress(index);
        }

        @Override
        default void setBusy(boolean enable, boolean changeIcon) {
            onLoadingChanged(enable, changeIcon);
        }
    }
}
