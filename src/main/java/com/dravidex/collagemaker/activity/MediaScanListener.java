/*
 * Implements the media scanner client callbacks with empty bodies, so connection and
 * scan-completion events are received and ignored.
 */
package com.dravidex.collagemaker.activity;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
    MediaScanListener(PhotoEditorActivity photoEditorActivity) {
    }

    @Override
    public void onMediaScannerConnected() {
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }
}
