/*
 * An icon action whose only work happens on release, where it asks the sticker view to align the
 * current sticker. Press and drag pass through unchanged.
 */
package stickerevent;

import android.view.MotionEvent;

import com.dravidex.collagemaker.v.StickerView;

import sticker.StickerIconEvent;

/** Centres the selected sticker horizontally in the view. */
public class AlignIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        // Acting on up alone means one tap aligns once.
        stickerView.alignHorizontally();
    }
}
