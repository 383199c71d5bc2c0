/*
 * Draws a magnifier in the top-left or top-right corner of the screen while the user erases. It
 * paints a background image, a circle filled by the supplied paint, an outline of the brush and a
 * ring bitmap on top, in that order. The brush outline is a circle with a crosshair in modes 2 and
 * 3 of BrushView.currentMode, and a plain circle or square otherwise. Each setMagnifier call
 * stores the new state and triggers a redraw.
 */
package com.dravidex.collagemaker.v;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatImageView;

import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.activity.EraseActivity;

import app.assets.ImageUtils;

public class EraseSView extends AppCompatImageView {

    private Context context;
    /**
     * The magnifier is a 150 dp square with a 75 dp circle inscribed in it, so in the left corner
     * the circle's centre is (circleRadius, circleRadius).
     */
    int circleRadius;
    int cursorSize;
    private int brushRadius;
    private boolean showCursor = false;
    private Bitmap cursorBitmap;
    private Paint outlinePaint = null;
    Paint crossPaint = new Paint();
    private boolean squareShape = false;

    private int screenWidth;
    private Paint backgroundPaint = null;

    private boolean leftAligned = false;


    public EraseSView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The context must be an Activity, because the screen width is read from its window; that
     * width positions the right-hand magnifier.
     */
    public void init(Context context) {
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        cursorSize = ImageUtils.dpToPx(context, 150);
        circleRadius = ImageUtils.dpToPx(context, 75);

        crossPaint.setColor(Color.RED);
        crossPaint.setStrokeWidth((float) (ImageUtils.dpToPx(getContext(), 1) * 1.5));

        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(Color.RED);

        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.MITER);

        outlinePaint.setStrokeWidth((float) (ImageUtils.dpToPx(getContext(), 2) * 1.5));

        cursorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.circle1);

        try {
            // If the resource fails to decode, scaling throws, the exception is caught and
            // cursorBitmap stays null. onDraw catches the matching failure so the rest of the
            // magnifier still draws.
            cursorBitmap = Bitmap.createScaledBitmap(cursorBitmap, cursorSize, cursorSize, true);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Set by TouchImageView on each touch: whether to draw the magnifier, the paint that draws the
     * magnified image into its circle, the brush outline radius and the corner it sits in.
     */
    public void setMagnifier(boolean showCursor, Paint backgroundPaint, int brushRadius, boolean leftAligned) {
        this.showCursor = showCursor;
        this.backgroundPaint = backgroundPaint;
        this.brushRadius = brushRadius;
        this.leftAligned = leftAligned;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until setMagnifier supplies a paint and turns the cursor on.
        if(showCursor && backgroundPaint != null) {


            if (leftAligned) {
                // The drawing order gives the layering: background, magnified circle, brush
                // outline, then the ring bitmap over everything.
                canvas.drawBitmap(EraseActivity.backgroundBitmap, 0f, 0, null);
                canvas.drawCircle(circleRadius, circleRadius, circleRadius, backgroundPaint);

                // Modes 2 and 3 add a crosshair that spans the brush diameter through the circle
                // centre.
                if (BrushView.currentMode == 2 || BrushView.currentMode == 3) {
                    canvas.drawCircle(circleRadius, circleRadius, brushRadius, outlinePaint);
                    canvas.drawLine(circleRadius - brushRadius, circleRadius, circleRadius + brushRadius, circleRadius, crossPaint);
                    canvas.drawLine(circleRadius, circleRadius - brushRadius, circleRadius, circleRadius + brushRadius, crossPaint);
                } else {
                    // squareShape picks a square outline with the same half-width as the brush
                    // radius.
                    if (squareShape)
                        canvas.drawRect(circleRadius - brushRadius, circleRadius - brushRadius, circleRadius + brushRadius,
                                circleRadius + brushRadius, outlinePaint);
                    else
                        canvas.drawCircle(circleRadius, circleRadius, brushRadius, outlinePaint);

                }

                try {
                    canvas.drawBitmap(cursorBitmap, 0f, 0, null);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            } else {
                // Right-hand version: on a 1080 px screen with a 450 px magnifier, the image
                // starts at x 630 and the circle centre is at x 855.
                canvas.drawBitmap(EraseActivity.backgroundBitmap, screenWidth - cursorSize, 0f, null);
                canvas.drawCircle(screenWidth - circleRadius, circleRadius, circleRadius, backgroundPaint);

                if (BrushView.currentMode == 2 || BrushView.currentMode == 3) {
                    canvas.drawCircle(screenWidth - circleRadius, circleRadius, brushRadius, outlinePaint);
                    canvas.drawLine(screenWidth - circleRadius - brushRadius, circleRadius,
                            screenWidth - circleRadius + brushRadius, circleRadius, crossPaint);
                    canvas.drawLine(screenWidth - circleRadius, circleRadius - brushRadius,
                            screenWidth - circleRadius, circleRadius + brushRadius, crossPaint);
                } else {
                    if (squareShape)
                        canvas.drawRect(screenWidth - circleRadius - brushRadius, circleRadius - brushRadius, screenWidth - circleRadius + brushRadius,
                                circleRadius + brushRadius, outlinePaint);
                    else
                        canvas.drawCircle(screenWidth - circleRadius, circleRadius, brushRadius, outlinePaint);
                }
                try {
                    canvas.drawBitmap(cursorBitmap, screenWidth - cursorSize, 0f, null);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

        }
    }


}
