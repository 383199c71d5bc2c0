/*
 * Keeps an ordered list of stickers and draws them above the child views, because dispatchDraw
 * paints the children first. A touch-down that hits a corner icon or a sticker is taken from the
 * children by onInterceptTouchEvent; onTouchEvent then runs a small mode machine (none, drag,
 * zoom, icon). Down and pointer-down snapshot the sticker matrix, centre, distance and angle, and
 * each later move rebuilds the matrix from that snapshot, so a move is only meaningful after one
 * of them. Up decides between click, double tap and drag finish. The public methods act on the
 * selected sticker and redraw.
 */
package com.dravidex.collagemaker.v;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import sticker.Sticker;
import sticker.StickerIcon;
import sticker.TextSticker;

/**
 * Draws its stickers in list order over its child views and lets the user pick, drag, pinch,
 * rotate and use the corner icons of the selected (handling) sticker.
 */
public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onTouchDown(float x, float y);

        void onTouchMove(float x, float y);

        void onTouchUp(float x, float y);

        /** A touch that hit no sticker and no icon; the selection is cleared. */
        default void onTouchOutside() {
            onStickerUnselected();
        }

        default void onStickerUnselected() {
        }
    }

    /**
     * The gesture that ACTION_MOVE applies: set on down or pointer-down, and reset to MODE_NONE on
     * pointer-up and up.
     */
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_ZOOM = 2, MODE_ICON = 3;

    /** The stickers, bottom first. */
    public final List<Sticker> stickers = new ArrayList<>();
    /**
     * Drawn and hit-tested only around the selected sticker, and only those that isIconShown
     * allows.
     */
    private final List<StickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The selected sticker's matrix as it was when the gesture began; every move starts again from
     * it, so changes never pile up from one move to the next.
     */
    private final android.graphics.Matrix downMatrix = new android.graphics.Matrix();
    /**
     * Scratch matrix, reused for each move to avoid allocating one per event.
     */
    private final android.graphics.Matrix moveMatrix = new android.graphics.Matrix();
    /**
     * Pivot for scale and rotation: the midpoint of two fingers for a pinch, or the sticker's
     * mapped centre for a single touch or an icon.
     */
    private final PointF midPoint = new PointF();
    /**
     * Movement below this many pixels on both axes counts as a tap rather than a drag.
     */
    private final int touchSlop;
    /**
     * handlingSticker is the selection; lastHandlingSticker is what restoreHandlingSticker brings
     * back; lastClickedSticker and lastClickTime together detect a double tap.
     */
    private Sticker handlingSticker, lastHandlingSticker, lastClickedSticker;
    private StickerIcon currentIcon;
    private OnStickerOperationListener listener;
    private boolean locked, constrained;
    private int mode = MODE_NONE;
    /**
     * oldDistance and oldRotation are measured from midPoint at gesture start, and scale and angle
     * are compared against them.
     */
    private float downX, downY, oldDistance, oldRotation;
    private long lastClickTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStrokeWidth(2f);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawStickers(canvas);
    }

    protected void drawStickers(Canvas canvas) {
        for (Sticker sticker : stickers) {
            drawSticker(canvas, sticker);
        }
        // The border and icons are drawn only for a visible selection in an unlocked view.
        if (handlingSticker == null || locked || !handlingSticker.isVisible()) return;
        // Eight floats holding four corners, corner g at c[2g], c[2g+1]. The lines join corners
        // 0–1, 0–2, 1–3 and 2–3, so 0 and 3 are opposite.
        float[] c = handlingSticker.getMappedCorners();
        borderPaint.setColor(handlingSticker instanceof TextSticker ? ((TextSticker) handlingSticker).getHighlightColor() : Color.WHITE);
        canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
        canvas.drawLine(c[0], c[1], c[4], c[5], borderPaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
        canvas.drawLine(c[4], c[5], c[6], c[7], borderPaint);
        for (StickerIcon icon : icons) {
            if (isIconShown(icon, handlingSticker)) {
                // An icon sits on the corner given by its gravity; for example, gravity 3 draws at
                // c[6], c[7].
                icon.draw(canvas, c[icon.getGravity() * 2], c[icon.getGravity() * 2 + 1]);
            }
        }
    }

    protected void drawSticker(Canvas canvas, Sticker sticker) {
        if (sticker.isVisible()) sticker.draw(canvas);
    }

    /** Two icons share a corner: EDIT and ROTATE show on text stickers, FLIP and ZOOM on the others. */
    private boolean isIconShown(StickerIcon icon, Sticker sticker) {
        boolean text = sticker instanceof TextSticker;
        switch (icon.getTag()) {
            case "EDIT":
            case "ROTATE":
                return text;
            case "FLIP":
            case "ZOOM":
                return !text;
            default:
                return true;
        }
    }

    private StickerIcon findIconAt(float x, float y) {
        if (handlingSticker == null || !handlingSticker.isVisible()) return null;
        float[] c = handlingSticker.getMappedCorners();
        for (StickerIcon icon : icons) {
            // Only the icons that drawStickers shows can be hit, tested against the same corner
            // positions.
            if (isIconShown(icon, handlingSticker) && icon.contains(c[icon.getGravity() * 2], c[icon.getGravity() * 2 + 1], x, y)) {
                return icon;
            }
        }
        return null;
    }

    /** The topmost visible, unlocked sticker under (x, y). */
    private Sticker findStickerAt(float x, float y) {
        // Walks from the end of the list because later stickers are drawn on top, so the first hit
        // is the one the user sees.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            if (sticker.isVisible() && !sticker.isLocked() && sticker.contains(new float[]{x, y})) return sticker;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Claims the down only when it lands on an icon or a sticker, so other touches still reach
        // the child views.
        if (!locked && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return findIconAt(event.getX(), event.getY()) != null || findStickerAt(event.getX(), event.getY()) != null;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, the sticker logic is skipped entirely.
        if (locked) return super.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch only if it also lands on the selected sticker and
                // no icon gesture is running.
                if (handlingSticker != null && mode != MODE_ICON
                        && handlingSticker.contains(new float[]{event.getX(1), event.getY(1)})) {
                    midPoint.set((x + event.getX(1)) / 2, (y + event.getY(1)) / 2);
                    oldDistance = distance(x, y, event.getX(1), event.getY(1));
                    oldRotation = angle(x, y, event.getX(1), event.getY(1));
                    // Re-snapshots the matrix so the pinch starts from wherever the drag left the
                    // sticker.
                    downMatrix.set(handlingSticker.getMatrix());
                    mode = MODE_ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                if (listener != null) listener.onTouchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the pinch, and later moves do nothing until the next
                // down.
                if (mode == MODE_ZOOM) onZoomFinished();
                mode = MODE_NONE;
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            default:
                break;
        }
        // Consumes every event so the rest of the gesture keeps arriving here.
        return true;
    }

    private void onTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        mode = MODE_DRAG;
        // Icons are tested before stickers, so an icon overlapping another sticker wins; an icon
        // hit keeps the current selection.
        currentIcon = findIconAt(downX, downY);
        if (currentIcon != null) {
            mode = MODE_ICON;
        } else {
            // A miss sets the selection to null, which is what the onTouchOutside branch reports.
            handlingSticker = findStickerAt(downX, downY);
        }
        if (handlingSticker != null) {
            PointF center = handlingSticker.getMappedCenter();
            midPoint.set(center.x, center.y);
            // Example: a down 50 px from the centre gives oldDistance 50; moving the zoom icon to
            // 100 px later yields scale 2 in zoomAndRotateCurrentSticker.
            oldDistance = distance(center.x, center.y, downX, downY);
            oldRotation = angle(center.x, center.y, downX, downY);
            downMatrix.set(handlingSticker.getMatrix());
            if (listener != null) listener.onStickerTouchedDown(handlingSticker);
            if (currentIcon != null && currentIcon.getIconEvent() != null) currentIcon.getIconEvent().onActionDown(this, event);
        } else if (listener != null) {
            listener.onTouchOutside();
        }
        if (listener != null) listener.onTouchDown(downX, downY);
        invalidate();
    }

    private void onTouchMove(MotionEvent event) {
        if (handlingSticker == null) return;
        if (mode == MODE_DRAG) {
            moveMatrix.set(downMatrix);
            // The offset is measured from the down point, not the last move, because the matrix
            // restarts from downMatrix.
            moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
            handlingSticker.setMatrix(moveMatrix);
            if (constrained) constrainSticker(handlingSticker);
        } else if (mode == MODE_ZOOM && event.getPointerCount() > 1) {
            // Example: fingers 100 px apart at pointer-down and 150 px now give scale 1.5; an
            // angle going from 0° to 30° rotates by 30°, both about midPoint.
            float scale = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) / oldDistance;
            moveMatrix.set(downMatrix);
            moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
            moveMatrix.postRotate(angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - oldRotation, midPoint.x, midPoint.y);
            handlingSticker.setMatrix(moveMatrix);
        } else if (mode == MODE_ICON && currentIcon != null && currentIcon.getIconEvent() != null) {
            currentIcon.getIconEvent().onActionMove(this, event);
        }
    }

    private void onTouchUp(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (mode == MODE_ICON && currentIcon != null && currentIcon.getIconEvent() != null && handlingSticker != null) {
            currentIcon.getIconEvent().onActionUp(this, event);
        } else if (mode == MODE_DRAG && handlingSticker != null && listener != null) {
            // Within touchSlop on both axes this is a tap; anything further finishes a drag.
            if (Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop) {
                // A second tap on the same sticker within the double-tap timeout is a double tap.
                // Clearing lastClickedSticker stops a third tap from counting as another.
                if (handlingSticker == lastClickedSticker
                        && event.getEventTime() - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                    lastClickedSticker = null;
                    listener.onStickerDoubleTapped(handlingSticker);
                } else {
                    lastClickedSticker = handlingSticker;
                    lastClickTime = event.getEventTime();
                    listener.onStickerClicked(handlingSticker);
                }
            } else {
                listener.onStickerDragFinished(handlingSticker);
            }
        }
        mode = MODE_NONE;
        currentIcon = null;
        if (listener != null) listener.onTouchUp(x, y);
        invalidate();
    }

    /** Keeps the sticker's centre inside the view. */
    private void constrainSticker(Sticker sticker) {
        PointF c = sticker.getMappedCenter();
        // Example: a centre at x = -20 gives dx = 20; at width + 10 it gives dx = -10; inside the
        // view it gives 0.
        float dx = c.x < 0 ? -c.x : c.x > getWidth() ? getWidth() - c.x : 0;
        float dy = c.y < 0 ? -c.y : c.y > getHeight() ? getHeight() - c.y : 0;
        sticker.getMatrix().postTranslate(dx, dy);
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // In degrees in (-180, 180], measured clockwise from the +x axis because screen y points
        // down.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /** For the zoom icon: scales and turns the sticker as the finger moves about its centre. */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        // With no distance at down there is nothing to scale against, and this guard avoids
        // dividing by zero.
        if (handlingSticker == null || oldDistance == 0) return;
        float scale = distance(midPoint.x, midPoint.y, event.getX(), event.getY()) / oldDistance;
        moveMatrix.set(downMatrix);
        moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
        moveMatrix.postRotate(angle(midPoint.x, midPoint.y, event.getX(), event.getY()) - oldRotation, midPoint.x, midPoint.y);
        handlingSticker.setMatrix(moveMatrix);
    }

    public void onZoomFinished() {
        if (handlingSticker != null && listener != null) listener.onStickerZoomFinished(handlingSticker);
    }

    public boolean removeCurrentSticker() {
        Sticker sticker = handlingSticker;
        if (sticker == null || !stickers.remove(sticker)) return false;
        handlingSticker = null;
        if (lastHandlingSticker == sticker) lastHandlingSticker = null;
        if (listener != null) listener.onStickerDeleted(sticker);
        invalidate();
        return true;
    }

    public void flipCurrentSticker() {
        if (handlingSticker == null) return;
        // preScale mirrors the sticker about its own unscaled centre before the existing
        // transform, so it flips in place without moving on screen.
        handlingSticker.getMatrix().preScale(-1, 1, handlingSticker.getWidth() / 2f, handlingSticker.getHeight() / 2f);
        if (listener != null) listener.onStickerFlipped(handlingSticker);
        invalidate();
    }

    public void editCurrentSticker() {
        if (handlingSticker != null && listener != null) listener.onStickerDoubleTapped(handlingSticker);
    }

    public void alignHorizontally() {
        if (handlingSticker == null) return;
        // Example: width 1000 and a mapped centre x of 300 move the sticker 200 px right; y is
        // unchanged.
        handlingSticker.getMatrix().postTranslate(getWidth() / 2f - handlingSticker.getMappedCenter().x, 0);
        invalidate();
    }

    /** Adds the sticker on top and selects it. One that has no position yet (identity matrix) is placed by placeIn. */
    public void addSticker(Sticker sticker) {
        // Placing needs a laid-out size; a sticker added before layout keeps its identity matrix.
        if (sticker.getMatrix().isIdentity() && getWidth() > 0 && getHeight() > 0) {
            sticker.placeIn(getWidth(), getHeight());
        }
        stickers.add(sticker);
        handlingSticker = sticker;
        if (listener != null) listener.onStickerAdded(sticker);
        invalidate();
    }

    /** Adds the sticker on top as it is: no placing, selecting or callback. */
    public void addStickerQuietly(Sticker sticker) {
        stickers.add(sticker);
        invalidate();
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    /** Selects the sticker (null: none); the one selected before is kept for restoreHandlingSticker. */
    public void setHandlingSticker(Sticker sticker) {
        // A null selection is not stored, so lastHandlingSticker holds the last non-null
        // selection.
        if (handlingSticker != null) lastHandlingSticker = handlingSticker;
        handlingSticker = sticker;
        invalidate();
    }

    public Sticker getLastHandlingSticker() {
        return lastHandlingSticker;
    }

    /** Shows and selects again the sticker that was selected before the last setHandlingSticker. */
    public void restoreHandlingSticker() {
        if (lastHandlingSticker != null) {
            lastHandlingSticker.setVisible(true);
            handlingSticker = lastHandlingSticker;
        }
        invalidate();
    }

    public void updateSticker(Sticker sticker) {
        invalidate();
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    /** A locked view draws its stickers but takes no touches for them. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    /** When constrained, a dragged sticker's centre stays inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }
}
