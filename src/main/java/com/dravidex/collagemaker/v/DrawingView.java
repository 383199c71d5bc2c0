/*
 * Lets the user draw freehand strokes, glowing strokes, erasing strokes or trails of random stamp
 * images over a photo, and later flattens them onto a source bitmap. Touch events go through
 * startStroke, extendStroke and finishStroke, which build a Path or a list of stamps. These are
 * committed as DrawAction entries to drawnItems, the list that onDraw and renderToBitmap replay in
 * order. Each finished gesture is also pushed as one group onto undoStack, so undo and redo move
 * whole groups between drawnItems and the two history stacks. The paints are shared mutable state:
 * the setters change drawMode, colour, size or opacity and then reapply them through
 * applyBrushPaints.
 */
package com.dravidex.collagemaker.v;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

import brushes.MagicBrushRegistry;

import app.assets.Palettes;
import app.assets.ImageUtils;
import collage.editor.BitmapLoader;
import brush.BrushViewListener;

/**
 * Provides DrawingView class functions, and handles
 * touch input through the view
 */

public class DrawingView extends View {

    /**
     * Every committed action in paint order, replayed bottom to top. Undo removes entries by
     * identity, since DrawAction keeps Object equality.
     */
    private final Stack<DrawAction> drawnItems = new Stack<>();

    /**
     * Each entry is the group of actions one gesture produced, so one undo or redo moves a whole
     * stroke (core plus glow) or a whole stamp trail at once. startStroke empties redoStack.
     */
    private final Stack<List<DrawAction>> redoStack = new Stack<>();
    private final Stack<List<DrawAction>> undoStack = new Stack<>();

    private Paint bitmapPaint;
    private Paint brushPaint;
    private Canvas offscreenCanvas;

    /**
     * Stroke widths in pixels; eraserSize is applied only by enableEraser.
     */
    private float brushSize = 25, eraserSize = 50;
    /**
     * The stamp edge and the gap are dp values converted to pixels. getContext() is usable here
     * because field initialisers run after the View constructor has stored the context.
     */
    private int stampSize = ImageUtils.dpToPx(getContext(), 25);
    private final int stampSpacing = ImageUtils.dpToPx(getContext(), 3);
    private int opacity = 255;

    private boolean brushDrawingMode;


    /**
     * Last control point of the in-progress path. In stamp mode it stays at the touch-down point,
     * so the 4 px check in extendStroke then measures from there.
     */
    private float lastX, lastY;
    /**
     * Position of the last stamp placed. finishStroke resets it to 0,0, so the first stamp of a
     * trail needs the finger beyond stampSize + stampSpacing from the origin on one axis.
     */
    private float lastStampX, lastStampY ;

    /**
     * Stamps placed during the current gesture, gathered so finishStroke can push them as one undo
     * group.
     */
    private final List<DrawAction> stamps = new ArrayList<>();


    private BrushViewListener brushViewChangeListener;

    // 1: plain brush, 2: glow brush, 3: magic brush stamps, 4: eraser
    private int drawMode;
    private Paint glowPaint;
    private BitmapLoader magicBrush;
    private final Rect stampBounds = new Rect();
    /**
     * In-progress stroke, drawn live by onDraw and copied into a PathStroke when the gesture ends.
     */
    private Path path;


    public DrawingView(Context context) {
        this(context, null);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public int getBrushColor() {
        return brushPaint.getColor();
    }

    public boolean getBrushDrawingMode() {
        return brushDrawingMode;
    }

    public float getBrushSize() {
        return brushSize;
    }

    public float getEraserSize() {
        return eraserSize;
    }

    public void setBrushViewChangeListener(BrushViewListener brushViewChangeListener) {
        this.brushViewChangeListener = brushViewChangeListener;
    }

    /**
     * Must be called before stamp mode 3 is used, because extendStroke reads the bitmap pool and
     * resource ids from this loader. Marking it loaded lets clearAll reset it.
     */
    public void setCurrentMagicBrush(BitmapLoader action) {
        magicBrush = action;
        action.setLoaded(true);
    }

    /**
     * Exactly one of stroke or stamp is set, depending on the constructor used. The draw loops
     * test stamp first.
     */
    static class DrawAction{

        PathStroke stroke;
        Stamp stamp ;

        DrawAction(PathStroke path) {
            stroke = path;
        }

        DrawAction(Stamp stamp) {
            this.stamp = stamp;
        }
    }

    /**
     * Destination rectangle for a stamp bitmap, plus the image index it came from. extendStroke
     * uses that index to avoid picking the same image twice in a row.
     */
    public static final class Stamp {
        public int left, top;
        int right, bottom ;
        public Bitmap bitmap ;
        int index;

        Stamp(int left, int top, int right, int bottom, int index, Bitmap bitmap) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.index = index;
            this.bitmap = bitmap;
        }
    }


    public static class PathStroke{
        private final Paint paint;
        private final Path path;

        /**
         * Copies both arguments, so later changes to the shared brush paint or the live path don't
         * alter strokes already committed. An eraser stroke therefore keeps its CLEAR mode.
         */
        public PathStroke(Path path, Paint paint){
            this.paint = new Paint(paint);
            this.path = new Path(path);
        }

        public Paint getPaint() {
            return paint;
        }

        public Path getPath() {
            return path;
        }
    }




    /**
     * Reapplies the current size and opacity to all three paints and marks the view as drawing. It
     * also puts SRC_OVER back on brushPaint, so enableEraser has to be called after any setter
     * that ends here.
     */
    private void applyBrushPaints() {
        brushDrawingMode = true;

        // Discards any unfinished path, so the new settings start from an empty stroke.
        path = new Path();

        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeWidth(brushSize);
        // Opacity runs from 0 to 255 and is set again on every call, because setColor elsewhere
        // replaces the alpha with the colour's own.
        brushPaint.setAlpha(opacity);
        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));


        glowPaint.setAntiAlias(true);
        glowPaint.setDither(true);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        // OUTER blur draws only the halo outside the stroke shape, so the glow never covers the
        // core line drawn by brushPaint.
        glowPaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.OUTER));
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        // The glow is 10% wider than the core: with brushSize 25 the glow stroke is 27.5 px.
        glowPaint.setStrokeWidth(brushSize * 1.1f);
        glowPaint.setAlpha(opacity);
        glowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));


        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        bitmapPaint.setStrokeWidth(brushSize);
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }





    private void initPaints() {
        // The second call leaves the view on a software layer, which the glow paint's blur mask
        // filter relies on.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        brushPaint = new Paint();
        path = new Path();

        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        // Both paints start with the first palette colour.
        brushPaint.setColor(Color.parseColor(Palettes.getColorPalette().get(0)));
        brushPaint.setStyle(Paint.Style.FILL);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeWidth(brushSize);
        brushPaint.setAlpha(opacity);
        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));


        glowPaint = new Paint();
        glowPaint.setAntiAlias(true);
        glowPaint.setDither(true);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.OUTER));
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setStrokeWidth(brushSize * 1.1f);
        glowPaint.setColor(Color.parseColor(Palettes.getColorPalette().get(0)));
        glowPaint.setAlpha(opacity);
        glowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));


        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        bitmapPaint.setStrokeWidth(brushSize);
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        // Hidden until setBrushDrawingMode(true) makes it visible.
        setVisibility(View.GONE);
    }


    /**
     * Called for every ACTION_MOVE. Moves under 4 px on both axes are dropped, which keeps the
     * path smooth and the stamp count low. Path modes add a quadratic segment ending at the
     * midpoint of the last and new points. For last (10,10) and new (20,14) that is
     * quadTo(10,10,15,12), which rounds corners instead of joining raw samples.
     */
    private void extendStroke(int eventX, int eventY) {
        float dx = Math.abs(eventX - lastX);
        float dy = Math.abs(eventY - lastY);

        if (dx < 4 && dy < 4)
            return;
        if (drawMode != 3) {
            path.quadTo(lastX, lastY, (eventX + lastX) / 2, (eventY + lastY) / 2);
            lastX = eventX;
            lastY = eventY;
        } else {
            // A stamp is placed only once the finger has moved more than stampSize + stampSpacing
            // on one axis from the previous stamp. With stampSize 75 px and spacing 9 px, that
            // means 85 px or more.
            if (Math.abs(eventX - lastStampX) > (stampSize + stampSpacing) || Math.abs(eventY - lastStampY) >  (stampSize + stampSpacing) ) {

                Stamp stamp ;
                Random random = new Random();
                int brushIndex ;
                List<Stamp> offscreenStamps = magicBrush.getBitmapPool();
                // prevIndex comes from the loader's pool rather than this gesture's list, so the
                // no-repeat rule also spans the join between trails. When the pool is empty it is
                // -1, which accepts any index.
                int prevIndex = offscreenStamps.size() > 0 ? offscreenStamps.get(offscreenStamps.size() - 1).index : -1;
                // pick a stamp image different from the previous one
                do {
                    brushIndex = random.nextInt(magicBrush.getResourceIds().size());
                } while (brushIndex == prevIndex);

                // The stamp is a stampSize square with its top-left corner on the touch point.
                stamp = new Stamp(eventX, eventY, eventX + stampSize, eventY + stampSize, brushIndex, magicBrush.getBitmap(brushIndex));
                offscreenStamps.add(stamp);

                DrawAction action = new DrawAction(stamp);
                // Pushed straight into drawnItems so it shows at once, and into stamps so the
                // gesture's undo group can be built later.
                drawnItems.push(action);
                stamps.add(action);


                lastStampX = eventX;
                lastStampY = eventY;
            }
        }
    }

    /**
     * A new stroke clears the redo history, so redo can never reinsert groups on top of newer
     * drawing.
     */
    private void startStroke(float eventX, float eventY) {
        redoStack.clear();
        path.reset();
        path.moveTo(eventX, eventY);

        lastX = eventX;
        lastY = eventY;

        if (brushViewChangeListener != null)
            brushViewChangeListener.onStartDrawing();

        // Starts a fresh undo group for this stamp trail.
        if(drawMode == 3)
            stamps.clear();
    }

    /**
     * Runs on ACTION_UP or ACTION_CANCEL. Path modes commit the brush stroke and, in glow mode 2,
     * a glow copy of the same path, pushed after the core. Stamps are already in drawnItems, so
     * only their undo group is pushed here.
     */
    private void finishStroke() {
        if (drawMode != 3){
            List<DrawAction> layer = new ArrayList<>();

            DrawAction action = new DrawAction(new PathStroke(path, brushPaint ));
            drawnItems.push(action);
            layer.add(action);

            if(drawMode == 2){
                action = new DrawAction(new PathStroke(path, glowPaint ));
                drawnItems.push(action);
                layer.add(action);
            }
            undoStack.push(layer);
        }
        else{
            undoStack.push(new ArrayList<>(stamps));
            stamps.clear();
        }


        // Clears the live preview; the committed PathStroke holds its own copy of the path.
        path = new Path();

        if (brushViewChangeListener != null) {
            brushViewChangeListener.onStopDrawing();
            brushViewChangeListener.onViewAdd(this);
        }


        lastStampX = lastStampY = 0;
    }



    /**
     * CLEAR blending makes committed strokes remove whatever was drawn beneath them on this layer.
     * Both the width and the mode are overwritten by the next applyBrushPaints.
     */
    public void enableEraser() {
        brushDrawingMode = true;
        drawMode = 4;
        brushPaint.setStrokeWidth(eraserSize);
        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Empties all three action stacks and resets every magic brush loader marked loaded, so stamp
     * pools start fresh. Undo cannot bring anything back afterwards.
     */
    public void clearAll() {
        redoStack.clear();
        drawnItems.clear();
        undoStack.clear();

        for (BitmapLoader action : MagicBrushRegistry.brushes) {
            if(action.isLoaded()) {
                action.clear();
                action.setLoaded(false);
            }
        }

        if (offscreenCanvas != null) {
            offscreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        invalidate();
    }


    /**
     * Scales src to the view's size, replays drawnItems onto a separate transparent layer, then
     * lays that layer over the photo, so CLEAR-mode eraser strokes remove only drawing and never
     * photo pixels. The view must already be laid out, because a zero width or height makes
     * Bitmap.createBitmap throw.
     */
    public Bitmap renderToBitmap(Bitmap src){
        int w = getWidth(), h = getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas destCanvas = new Canvas(output);

        destCanvas.drawBitmap(src, null, new RectF(0, 0, w, h), null );

        Bitmap stamp ;
        Canvas stampCanvas = new Canvas(stamp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));

        for (DrawAction action : drawnItems) {
            if(action.stamp != null){
                stampBounds.set(action.stamp.left, action.stamp.top, action.stamp.right, action.stamp.bottom);
                stampCanvas.drawBitmap(action.stamp.bitmap, null, stampBounds, bitmapPaint);
            } else if (action.stroke != null) {
                stampCanvas.drawPath(action.stroke.getPath(), action.stroke.getPaint());
            }
        }

        destCanvas.drawBitmap(stamp, null, new RectF(0, 0, w, h), null);


        return output;
    }


    public Bitmap createMergedBitmap(Bitmap src) {
        return renderToBitmap(src);
    }

    /**
     * Moves the most recently undone group back into drawnItems in its original order and onto
     * undoStack. The listener is notified even when nothing was redone. Returns whether further
     * redo steps remain.
     */
    public boolean redo() {
        if (!redoStack.empty()) {
            List<DrawAction> elements = redoStack.pop();
            for (DrawAction o : elements){
                drawnItems.push(o);
            }
            undoStack.push(elements);
            invalidate();
        }

        if (brushViewChangeListener != null)
            brushViewChangeListener.onViewAdd(this);

        return !redoStack.empty();
    }

    /**
     * Moves the newest group to redoStack and removes its actions from drawnItems wherever they
     * sit. Returns whether more undo steps remain.
     */
    public boolean undo() {
        if (!undoStack.empty()) {
            List<DrawAction> elements = undoStack.pop();
            redoStack.push(elements);
            drawnItems.removeAll(elements);
            invalidate();
        }

        if (brushViewChangeListener != null)
            brushViewChangeListener.onViewRemoved(this);

        return !undoStack.empty();
    }

    /**
     * Replays committed actions, then the live path. In glow mode the halo is drawn first, so the
     * white core sits on top of it.
     */
    @Override
    public void onDraw(Canvas canvas) {
        for(DrawAction action : drawnItems){
            if(action.stamp != null){
                stampBounds.set(action.stamp.left, action.stamp.top, action.stamp.right, action.stamp.bottom);
                if(action.stamp.bitmap != null)
                    canvas.drawBitmap(action.stamp.bitmap, null, stampBounds, bitmapPaint);
            } else if (action.stroke != null) {
                canvas.drawPath(action.stroke.getPath(), action.stroke.getPaint());
            }
        }

        if(drawMode == 2){
            canvas.drawPath(path, glowPaint);
        }
        canvas.drawPath(path, brushPaint);
    }


    /**
     * Allocates a fresh ARGB buffer for each non-zero size; clearAll wipes it.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w <= 0 || h <= 0) {
            return;
        }

        Bitmap offscreenBuffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        offscreenCanvas = new Canvas(offscreenBuffer);
    }

    /**
     * Returning false while drawing is off lets touches reach the views underneath. Coordinates
     * are truncated to whole pixels, and the view is redrawn after every event so the live path
     * tracks the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!brushDrawingMode)
            return false;

        int action = event.getAction();
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startStroke(eventX, eventY);
                break;
            case MotionEvent.ACTION_MOVE:
                extendStroke(eventX, eventY);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishStroke();
                break;

        }

        invalidate();

        return true;
    }


    /**
     * Mode 1 recolours the stroke, and mode 2 recolours the halo while the core stays white; other
     * modes keep their colour. The trailing call reapplies opacity, which setColor would otherwise
     * replace with the colour's own alpha.
     */
    public void setBrushColor(int color) {
        if(drawMode == 1)
            brushPaint.setColor(color);
        else if(drawMode == 2)
            glowPaint.setColor(color);
        setBrushDrawingMode(true);
    }


    public void setBrushDrawingMode(boolean brushDrawingMode) {
        this.brushDrawingMode = brushDrawingMode;
        if (brushDrawingMode) {
            setVisibility(View.VISIBLE);
            applyBrushPaints();
        }
    }

    public void setBrushEraserColor(int color) {
        brushPaint.setColor(color);
        setBrushDrawingMode(true);
    }

    public void setBrushEraserSize(float eraserSize) {
        this.eraserSize = eraserSize;
        setBrushDrawingMode(true);
    }

    /**
     * In stamp mode the size is read as dp and changes only the edge of future stamps, e.g. 30 at
     * 3x density gives 90 px. In other modes it becomes the stroke width and is applied at once.
     */
    public void setBrushSize(float size) {
        if (drawMode == 3)
            stampSize = ImageUtils.dpToPx(getContext(), (int) size);
        else {
            brushSize = size;
            setBrushDrawingMode(true);
        }
    }

    /**
     * Mode 2 pairs a white core with a halo in the first palette colour; every other mode resets
     * brushPaint to that colour. Passing 4 here does not set up erasing; enableEraser does.
     */
    public void setDrawMode(int mode){
        drawMode = mode;
        if(drawMode == 2) {
            brushPaint.setColor(Color.WHITE);
            glowPaint.setColor(Color.parseColor(Palettes.getColorPalette().get(0)));
            applyBrushPaints();
        }
        else {
            brushPaint.setColor(Color.parseColor(Palettes.getColorPalette().get(0)));
            applyBrushPaints();
        }
    }


    /**
     * Takes 0 to 255, used as the alpha of both stroke paints.
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        setBrushDrawingMode(true);
    }

}
