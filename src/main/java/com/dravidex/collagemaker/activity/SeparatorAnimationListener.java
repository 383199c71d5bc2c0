/*
 * Finishes the halftone reveal that HalftoneRunnable starts: before the animation's second pass it
 * sets the editor's reverseAnimation flag, and at the end it removes the separator overlay and
 * recycles the composited bitmap.
 */
package com.dravidex.collagemaker.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;

import com.dravidex.collagemaker.R;

import app.assets.ImageUtils;

class SeparatorAnimationListener extends AnimatorListenerAdapter {

    final HalftoneRunnable runnable;
    final Bitmap bitmap;

    SeparatorAnimationListener(HalftoneRunnable runnable, Bitmap bitmap) {
        this.runnable = runnable;
        this.bitmap = bitmap;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // The overlay showing the bitmap is removed before the bitmap is recycled, and recycling
        // happens only when ImageUtils.isUsable accepts it.
        runnable.editor.rootView.removeView(runnable.editor.findViewById(R.id.separator_container));
        if (ImageUtils.isUsable(bitmap))
            bitmap.recycle();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        super.onAnimationRepeat(animation);
        runnable.editor.reverseAnimation = true;
    }
}
