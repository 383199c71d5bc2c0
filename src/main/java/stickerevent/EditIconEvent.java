package stickerevent;

import android.view.MotionEvent;

import com.dravidex.collagemaker.v.StickerView;

import sticker.StickerIconEvent;

/** Opens the selected (text) sticker for editing, as a double tap does. */
public class EditIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.editCurrentSticker();
    }
}
