/*
 * Paints soft shadows from one base color: drawCorner uses a radial gradient around a rounded
 * corner, drawEdge a linear gradient along a side, each under a caller's matrix between canvas
 * save and restore. setColors derives the three alpha shades both use, and fillPaint gets the
 * darkest. The static gradient arrays are shared by every instance and refilled on each draw; both
 * draw methods modify the RectF passed in.
 */
package ui.shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowDrawer {
    private final Path cornerPath = new Path();
    private final Paint pathPaint;
    private final Paint cornerPaint;
    private final Paint edgePaint;
    private final Paint fillPaint;
    private int darkColor;
    private int mediumColor;
    private int lightColor;
    private static final int[] linearColors = new int[3];
    private static final float[] linearPositions = new float[]{0.0f, 0.5f, 1.0f};
    private static final int[] radialColors = new int[4];
    private static final float[] radialPositions = new float[]{0.0f, 0.0f, 0.5f, 1.0f};


    public ShadowDrawer() {
        this(-16777216);
    }

    public ShadowDrawer(int shadowColor) {
        this.fillPaint = new Paint();
        this.pathPaint = new Paint();
        this.setColors(shadowColor);
        this.pathPaint.setColor(0);
        this.cornerPaint = new Paint(4);
        this.cornerPaint.setStyle(Paint.Style.FILL);
        this.edgePaint = new Paint(this.cornerPaint);
    }

    public void drawCorner(Canvas canvas, Matrix matrix, RectF bounds, int offset, float startAngle, float sweepAngle) {
        // A negative sweep reverses the shades and skips the wedge, clip and inset below.
        boolean mirror = sweepAngle < 0.0F;
        Path arcShadow = this.cornerPath;
        if (mirror) {
            radialColors[0] = 0;
            radialColors[1] = this.lightColor;
            radialColors[2] = this.mediumColor;
            radialColors[3] = this.darkColor;
        } else {
            arcShadow.rewind();
            arcShadow.moveTo(bounds.centerX(), bounds.centerY());
            arcShadow.arcTo(bounds, startAngle, sweepAngle);
            arcShadow.close();
            float inset = -((float) offset);
            // A negative inset grows the rect by offset on every side: 0..20 with offset 4 becomes
            // -4..24.
            bounds.inset(inset, inset);
            radialColors[0] = 0;
            radialColors[1] = this.darkColor;
            radialColors[2] = this.mediumColor;
            radialColors[3] = this.lightColor;
        }
        float radiusX = bounds.width() / 2.0F;
        // A non-positive width draws nothing, which also keeps the division below and the
        // RadialGradient radius valid.
        if (radiusX > 0.0F) {
            // For radiusX 14 and offset 4, stop is about 0.714 and the next position about 0.857.
            float stop = 1.0F - (float) offset / radiusX;
            radialPositions[1] = stop;
            radialPositions[2] = stop + (1.0F - stop) / 2.0F;
            RadialGradient radialGradient = new RadialGradient(bounds.centerX(), bounds.centerY(), radiusX, radialColors, radialPositions, Shader.TileMode.CLAMP);
            this.cornerPaint.setShader(radialGradient);
            canvas.save();
            canvas.concat(matrix);
            // Scaling y by height over width turns the round gradient into an ellipse; a rect 28
            // wide and 14 high scales y by 0.5.
            canvas.scale(1.0F, bounds.height() / bounds.width());
            if (!mirror) {
                // The DIFFERENCE clip keeps the shadow out of the wedge covering the original
                // corner.
                canvas.clipPath(arcShadow, Region.Op.DIFFERENCE);
                canvas.drawPath(arcShadow, this.pathPaint);
            }

            canvas.drawArc(bounds, startAngle, sweepAngle, true, this.cornerPaint);
            canvas.restore();
        }
    }

    public void drawEdge(Canvas canvas, Matrix matrix, RectF bounds, int offset) {
        // Top moves up by offset while bottom ends where it was: top 10, bottom 20, offset 4 gives
        // top 6, bottom 20.
        bounds.bottom += (float) offset;
        bounds.offset(0.0F, (float) (-offset));
        linearColors[0] = this.lightColor;
        linearColors[1] = this.mediumColor;
        linearColors[2] = this.darkColor;
        this.edgePaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, linearColors, linearPositions, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(bounds, this.edgePaint);
        canvas.restore();
    }

    public void setColors(int shadowColor) {
        // Alphas 68, 20 and 0 out of 255, with the color's RGB kept.
        darkColor = ColorUtils.setAlphaComponent(shadowColor, 68);
        mediumColor = ColorUtils.setAlphaComponent(shadowColor, 20);
        lightColor = ColorUtils.setAlphaComponent(shadowColor, 0);
        fillPaint.setColor(darkColor);
    }

    public Paint getFillPaint() {
        return fillPaint;
    }
}
