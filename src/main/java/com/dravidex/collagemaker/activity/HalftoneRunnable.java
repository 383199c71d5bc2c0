/*
 * Builds a halftone version of the editor's photo with the foreground cut-out drawn back on top,
 * then plays a reveal animation of that result over the editor view. The halftone filter runs
 * through CGEImageHandler, the foreground is masked by BlendUtils.applyMask, and both layers are
 * composited onto a new bitmap of the photo's size. When the separator container exists, a
 * temporary image view is sized to the editor view and a ValueAnimator drives the separator
 * height, with SeparatorAnimationListener cleaning up at the end; otherwise only the progress
 * indicator is hidden. Any exception restores the editor view and hides progress.
 */
package com.dravidex.collagemaker.activity;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.dravidex.collagemaker.R;

import imaging.BlendUtils;

import org.wysaid.nativePort.CGEImageHandler;

import tracing.PerformanceTracer;

class HalftoneRunnable implements Runnable {
    final PhotoEditorActivity editor;

    HalftoneRunnable(PhotoEditorActivity activity) {
        editor = activity;
    }

    /**
     * Animator update listener: each frame sets the separator layout height from
     * PhotoEditorActivity.getAnimatedHeight for the editor's current animator and requests a new
     * layout.
     */
    private void updateSeparatorHeight(final ValueAnimator animation) {
        editor.findViewById(R.id.separator_layout).getLayoutParams().height = PhotoEditorActivity.getAnimatedHeight(editor, editor.heightAnimator);
        editor.findViewById(R.id.separator_layout).requestLayout();
    }

    @Override
    public void run() {
        try {
            // A recycled source bitmap cannot be filtered, so progress is hidden and the editor
            // closes.
            if (editor.imageState.isRecycled()) {
                PhotoEditorActivity.showProgress(editor, false, 0);
                editor.finish();
                return;
            }
            PerformanceTracer perfTracer = PerformanceTracer.getInstance();
            perfTracer.start();
            // A fresh handler is made on each run and released once its result has been drawn.
            editor.imageHandler = new CGEImageHandler();
            editor.imageHandler.initWithBitmap(editor.imageState.getBitmap());
            editor.imageHandler.setFilterWithConfig("@style halftone 1.2");

            editor.imageHandler.setFilterIntensity(1.0f, true);
            // The output bitmap matches the source size and config so both layers can be drawn at
            // offset 0,0.
            Bitmap newBitmap = Bitmap.createBitmap(editor.imageState.getBitmap().getWidth(),
                    editor.imageState.getBitmap().getHeight(), editor.imageState.getBitmap().getConfig());
            Canvas canvas = new Canvas(newBitmap);

            canvas.drawBitmap(editor.imageHandler.getResultBitmap(), 0, 0,
                    null);


            // The masked foreground is drawn after the halftone layer, so the subject sits
            // unfiltered on top of the halftone background.
            canvas.drawBitmap(BlendUtils.applyMask(editor.imageState.getBitmap(),
                    editor.imageState.getForeground(), editor.imageState.getForegroundMatrix(), true), 0, 0, null);
            editor.imageHandler.release();
            perfTracer.stop();
            // The overlay is set up only while the separator container is still in the view tree;
            // SeparatorAnimationListener removes it when the animation ends.
            if (editor.findViewById(R.id.separator_container) != null) {
                editor.pictureEditorView.setVisibility(View.GONE);
                // The editor view's current height and width size the container, the separator and
                // the temporary image so the overlay covers the photo.
                editor.maxAnimatedValue = editor.pictureEditorView.getHeight();
                int photoWidth = editor.pictureEditorView.getWidth();

                ImageView separatorImage = (ImageView) editor.findViewById(R.id.temp_image);
                editor.findViewById(R.id.separator_container).getLayoutParams().height = editor.maxAnimatedValue;
                editor.findViewById(R.id.separator_layout).getLayoutParams().height = editor.maxAnimatedValue;

                editor.findViewById(R.id.separator_layout).requestLayout();
                separatorImage.getLayoutParams().height = editor.maxAnimatedValue;
                separatorImage.getLayoutParams().width = photoWidth;
                separatorImage.setImageBitmap(newBitmap);
                editor.pictureEditorView.setVisibility(View.VISIBLE);
                // Animates from 0 to the full height over 1000 ms; a repeat count of 1 plays it
                // twice, and the listener sets reverseAnimation before the second pass.
                editor.heightAnimator = ValueAnimator.ofFloat(0, editor.maxAnimatedValue);
                editor.heightAnimator.setRepeatCount(1);
                editor.heightAnimator.setDuration(1000L);
                editor.heightAnimator.addUpdateListener(this::updateSeparatorHeight);
                editor.heightAnimator.addListener(new SeparatorAnimationListener(this, newBitmap));
                // The progress overlay is hidden just before the animation starts.
                PhotoEditorActivity.getProgressOverlay(editor).setVisibility(View.GONE);
                editor.heightAnimator.start();
            } else {
                PhotoEditorActivity.showProgress(editor, false, 0);
            }
        } catch (Exception e) {
            // The editor view may have been hidden above, so it is made visible again and the
            // photo stays on screen.
            if (editor.pictureEditorView != null) {
                editor.pictureEditorView.setVisibility(View.VISIBLE);
            }
            PhotoEditorActivity.showProgress(editor, false, 0);
            e.printStackTrace();
        }

    }

}
