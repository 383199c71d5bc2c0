/*
 * Draws a handle as a drawable centred on a view point and hit-tests it as a circle of that same
 * radius. The gravity tells the caller which corner it belongs to, and the attached event is held
 * for the caller to run on touches.
 */
package sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** A handle drawn at one corner of the selected sticker: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom. */
public class StickerIcon {

    private final Drawable drawable;
    private final int gravity;
    private final String tag;
    private StickerIconEvent iconEvent;
    private final float radius;

    public StickerIcon(Drawable drawable, int gravity, String tag) {
        this.drawable = drawable;
        this.gravity = gravity;
        this.tag = tag;
        // The radius is half the intrinsic width, so a 48 px wide drawable gives 24. A drawable
        // with no intrinsic width (0 or -1) falls back to 30 px.
        radius = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() / 2f : 30f;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public int getGravity() {
        return gravity;
    }

    public String getTag() {
        return tag;
    }

    /** Draws the icon centred on (x, y) in view px. */
    public void draw(Canvas canvas, float x, float y) {
        drawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
        drawable.draw(canvas);
    }

    /**
     * A touch counts if it lies within the radius of the icon centre. With a radius of 24, a point
     * 20 px right and 15 px down (distance 25) misses.
     */
    public boolean contains(float centerX, float centerY, float x, float y) {
        return Math.hypot(x - centerX, y - centerY) <= radius;
    }
}
