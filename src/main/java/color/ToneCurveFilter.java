package color;

import android.graphics.Point;

import base.EffectRenderTask;

/**
 * Tone curves through control points (0..255) for all channels together and for red, green and blue.
 */
public class ToneCurveFilter extends EffectRenderTask {
    private final Point[] rgbPoints;
    private final Point[] redPoints;
    private final Point[] greenPoints;
    private final Point[] bluePoints;

    public ToneCurveFilter(Point[] rgbPoints, Point[] redPoints, Point[] greenPoints, Point[] bluePoints) {
        this.rgbPoints = rgbPoints;
        this.redPoints = redPoints;
        this.greenPoints = greenPoints;
        this.bluePoints = bluePoints;
    }
}
