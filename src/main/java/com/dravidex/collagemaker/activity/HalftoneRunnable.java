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

    private void updateSeparatorHeight(final ValueAnimator animation) {
        editor.findViewById(R.id.separator_layout).getLayoutParams().height = PhotoEditorActivity.getAnimatedHeight(editor, editor.separatorAnimator);
        editor.findViewById(R.id.separator_layout).requestLayout();
    }

    @Override
    public void run() {
        try {
            if (editor.sourceImage.isEmpty()) {
                PhotoEditorActivity.showProgress(editor, false, 0);
                editor.finish();
                return;
            }
            PerformanceTracer perfTracer = PerformanceTracer.getInstance();
            perfTracer.start();
            editor.imageHandler = new CGEImageHandler();
            editor.imageHandler.initWithBitmap(editor.sourceImage.getBitmap());
            editor.imageHandler.setFilterWithConfig("@style halftone 1.2");

            editor.imageHandler.setFilterIntensity(1.0f, true);
            Bitmap newBitmap = Bitmap.createBitmap(editor.sourceImage.getBitmap().getWidth(),
                    editor.sourceImage.getBitmap().getHeight(), editor.sourceImage.getBitmap().getConfig());
            Canvas canvas = new Canvas(newBitmap);

            canvas.drawBitmap(editor.imageHandler.getResultBitmap(), 0, 0,
                    null);


            canvas.drawBitmap(BlendUtils.applyMask(editor.sourceImage.getBitmap(),
                    editor.sourceImage.getLayerMask(), editor.sourceImage.getLayerPosition(), true), 0, 0, null);
            editor.imageHandler.release();
            perfTracer.stop();
            if (editor.findViewById(R.id.separator_container) != null) {
                editor.photoView.setVisibility(View.GONE);
                editor.photoHeight = editor.photoView.getHeight();
                editor.photoWidth = editor.photoView.getWidth();

                ImageView separatorImage = (ImageView) editor.findViewById(R.id.temp_image);
                editor.findViewById(R.id.separator_container).getLayoutParams().height = editor.photoHeight;
                editor.findViewById(R.id.separator_layout).getLayoutParams().height = editor.photoHeight;

                editor.findViewById(R.id.separator_layout).requestLayout();
                separatorImage.getLayoutParams().height = editor.photoHeight;
                separatorImage.getLayoutParams().width = editor.photoWidth;
                separatorImage.setImageBitmap(newBitmap);
                editor.photoView.setVisibility(View.VISIBLE);
                editor.separatorAnimator = ValueAnimator.ofFloat(0, editor.photoHeight);
                editor.separatorAnimator.setRepeatCount(1);
                editor.separatorAnimator.setDuration(1000L);
                editor.separatorAnimator.addUpdateListener(this::updateSeparatorHeight);
                editor.separatorAnimator.addListener(new SeparatorAnimationListener(this, newBitmap));
                PhotoEditorActivity.getProgressOverlay(editor).setVisibility(View.GONE);
                editor.separatorAnimator.start();
            } else {
                PhotoEditorActivity.showProgress(editor, false, 0);
            }
        } catch (Exception e) {
            PhotoEditorActivity.showProgress(editor, false, 0);
            e.printStackTrace();
        }

    }

}
