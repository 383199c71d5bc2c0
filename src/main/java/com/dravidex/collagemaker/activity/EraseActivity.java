/*
 * Runs a background-removal editor over one photo. The photo comes from the launching intent and
 * is scaled to the screen. Three bitmaps share the work: scaledBitmap keeps the untouched pixels,
 * baseBitmap is the state that history is replayed onto, and workingBitmap is drawn through
 * drawCanvas and shown by imageView. EraseTouchListener maps each touch from screen to bitmap
 * coordinates using the zoom, the image offset and topOffset, then applies an erase or restore
 * stroke, a lasso cut, a crop shape, a flood fill or a segmentation mask. Every edit appends to
 * five parallel history lists that undo, redo and redrawCanvas walk. Saving builds outputBitmap,
 * writes a PNG on a worker thread, then returns the path to the caller or opens SaveActivity.
 */
package com.dravidex.collagemaker.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.labo.kaji.relativepopupwindow.RelativePopupWindow;
import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.v.BrushView;
import com.dravidex.collagemaker.v.EraseSView;
import com.dravidex.collagemaker.v.TouchImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.Executors;

import segmentation.BlendUtils;
import segmentation.DialogHost;
import threading.AsyncRunner;
import app.assets.AppConfig;
import app.assets.BitmapCache;
import app.assets.ImageFileUtils;
import app.assets.ImageUtils;

public class EraseActivity extends AppCompatActivity implements DialogHost {

    /**
     * Static, so it outlives this activity instance. It is replaced whenever onCreate or
     * chooseBgPattern builds a new pattern through createBackgroundPattern.
     */
    public static Bitmap backgroundBitmap;
    /**
     * Brush width in screen pixels. WidthSeekBarListener sets it to progress plus MIN_BRUSH_WIDTH,
     * so the default of 70 matches the seek bar's initial progress of 50.
     */
    public static float brushWidth = 70.0f;
    /**
     * Screen pixels subtracted from every touch y before it is mapped into the bitmap, so the
     * edited point lies this far above the finger. Ranges from 0 to MAX_OFFSET through
     * offsetSeekBar.
     */
    public static int topOffset = 250;
    /**
     * Brush width in bitmap pixels, found as brushWidth divided by the current zoom. For example,
     * 70 at zoom 2 gives 35. Recomputed at each stroke start and each width change.
     */
    public static float scaledStrokeWidth;
    /**
     * Tool modes. Most of these values also serve as history entry types, except that both
     * target-area and color-remove edits are recorded as TYPE_FLOOD.
     */
    final int MODE_RESTORE = 2;
    final int MODE_ERASE = 1;
    final int TYPE_ERASE = 1;
    final int MODE_LASSO = 7;
    final int MODE_COLOR_REMOVE = 3;
    final int MODE_NONE = 0;
    final int TYPE_RESTORE = 2;
    final int TYPE_FLOOD = 6;
    final int MODE_TARGET_AREA = 4;
    final int MODE_CROP_IN = 5;
    final int MODE_CROP_OUT = 15;
    /**
     * Remembers whether crop shapes last cut in (5) or out (15), so that reopening the crop tool
     * resumes that choice.
     */
    public int cropShapeMode = 5;
    final int MODE_AUTO_REMOVE = 16;
    /**
     * Upper bound for offsetSeekBar, which means topOffset never exceeds 350 screen pixels.
     */
    final int MAX_OFFSET = 350;
    final int BG_PATTERN_SIZE = 150;
    /**
     * Maximum colour tolerance on thresholdSeekBar. Each target-area tap starts from half of it,
     * 25.
     */
    final int MAX_THRESHOLD = 50;
    final float MIN_BRUSH_WIDTH = 20.0f;
    /**
     * Current tool. It decides how touches are handled and which history type pushHistory records.
     * Starts as MODE_ERASE.
     */
    int mode = 1;
    /**
     * Counts move events in the current gesture, up to moveThreshold. Once 20 moves are reached,
     * moveThresholdReached is set and a second finger no longer turns the gesture into a pan or
     * zoom.
     */
    int moveCount = 0;
    int moveThreshold = 20;
    boolean moveThresholdReached;
    /**
     * 0 means no gesture is active, 1 means a one-finger edit is in progress, and 5 means events
     * are being passed to imageView for panning. Undo, redo, save and fit-to-screen act only when
     * it is 0.
     */
    int touchState = 0;
    /**
     * Largest difference allowed per RGB channel for colorsMatch to count two colours as the same.
     */
    int colorTolerance = 50;
    /**
     * Once this many edits are stored, pushHistory merges the oldest into baseBitmap before adding
     * a new one.
     */
    int maxHistory = 20;
    /**
     * blurProgress is the edge softness in screen units (seek progress divided by 10). blurRadius
     * is that value divided by the zoom at stroke start, which puts it in bitmap units.
     */
    float blurProgress = 0.0f;
    float blurRadius = 20.0f;
    /**
     * Set by ThresholdSeekBarListener so that runFloodFill first removes the previous flood entry.
     * A new tolerance then replaces the last fill instead of stacking on top of it.
     */
    boolean needsFloodUndo;
    /**
     * True after a flood fill or magic-wand tap actually changed pixels. A threshold change
     * refills only while it is set.
     */
    boolean touchInsideImage;
    /**
     * Set by scaleSourceBitmap only when it made a smaller copy. prepareOutputBitmap then carries
     * the edits back onto the full-size source.
     */
    boolean scaledSourceReady;
    /**
     * Becomes true once a move lands strictly inside the bitmap. Only then is the stroke drawn and
     * recorded on release.
     */
    boolean strokeStarted;
    public boolean panning = false;
    /**
     * Set when the launching intent came from the photo editor to refine a foreground or sky mask.
     * Saving then returns a result instead of opening SaveActivity.
     */
    boolean comeFromForeground = false;
    boolean comeFromSky = false;
    /**
     * Bitmap coordinates where a lasso began.
     */
    int startX, startY;
    /**
     * Bitmap coordinates of the last flood or magic-wand seed. A threshold change reuses them.
     */
    int lastX, lastY;
    int screenWidth, screenHeight, density;
    /**
     * Brush view mode restored when pan mode ends. highlightTool sets it for each tool.
     */
    int defaultMode = 1;
    float lastTouchX = 100.0f;
    float lastTouchY = 100.0f;
    Point screenSize;
    /**
     * PNG written by prepareForegroundFile. It is read by saveResult and scanAndOpenSaved.
     */
    File outputFile = null;
    TouchImageView imageView;
    RelativeLayout imageViewContainer;
    BrushView brushView;
    ImageButton backButton, resetButton, saveButton;
    public Bitmap outputBitmap;
    /**
     * sourceBitmap is the decoded photo. scaledBitmap is its screen-sized copy and supplies pixels
     * for restoring. baseBitmap is what history replays start from, and old edits are baked into
     * it. workingBitmap is the displayed result. foregroundBitmap and skyBitmap are masks supplied
     * by the editor.
     */
    Bitmap baseBitmap,
            sourceBitmap,
            workingBitmap,
            scaledBitmap,
            foregroundBitmap,
            skyBitmap;
    ImageButton undoButton, redoButton, blurButton;
    LinearLayout widthContainer;
    LinearLayout cropShapesContainer;
    LinearLayout thresholdContainer;
    LinearLayout topBar;
    LinearLayout navigationBarDetails;
    LinearLayout navigationBar;
    LinearLayout cropShapesButton;
    LinearLayout lassoButton, eraseButton, removeBgButton, restoreButton, targetAreaButton;
    LinearLayout currentBgButton, selectBgBar;
    /**
     * Canvas over workingBitmap. setupEditor creates it, and every live edit and replay draws
     * through it.
     */
    Canvas drawCanvas;
    /**
     * Shared by blurBitmapMask. Its mask filter stays set between calls until the next call
     * replaces it.
     */
    Paint blurPaint = new Paint();
    VerticalSeekBar blurSeekBar;
    ProgressDialog progressDialog;
    SeekBar widthSeekBar = null, thresholdSeekBar = null, offsetSeekBar = null;
    Vector<Vector<Point>> unusedVector;
    /**
     * Parallel history: index i in pointLists, paths, historyEntries, strokeWidths and blurRadii
     * describes the same edit. pushHistory appends to all five, and undo, redo and
     * bakeOldestStroke move or drop the same index in each. The redo lists mirror them for undone
     * edits.
     */
    ArrayList<Vector<Point>> pointLists = new ArrayList<>();
    ArrayList<Vector<Point>> redoPointLists = new ArrayList<>();
    ArrayList<Path> paths = new ArrayList<>();
    private final ArrayList<Path> redoPaths = new ArrayList<>();
    Vector<Float> strokeWidths = new Vector<>();
    Vector<Float> redoStrokeWidths = new Vector<>();
    Vector<Float> blurRadii = new Vector<>();
    Vector<Float> redoBlurRadii = new Vector<>();
    Vector<HistoryEntry> historyEntries = new Vector<>();
    Vector<HistoryEntry> redoEntries = new Vector<>();
    /**
     * Path being built in bitmap coordinates. pushHistory stores this object and assigns a fresh
     * Path, so the stored one is never extended afterwards.
     */
    Path currentPath;
    /**
     * Pixels cleared by flood fill, magic wand or a segmentation mask. Like currentPath, it is
     * handed to history and then replaced.
     */
    Vector<Point> touchedPoints;
    AlertDialog dialog;
    private RelativeLayout aiLoadingView;
    private ProgressBar loadingBar;
    /**
     * Created by runSegmentation. onDestroy stops its analyzer.
     */
    BlendUtils segmenter;
    /**
     * Holds a snapshot of workingBitmap for each history entry, keyed by the string stored in
     * HistoryEntry.key. redrawCanvas draws the snapshot directly when one is found, outside restore.
     */
    BitmapCache bitmapCache;

    /**
     * Opens the shape panel and switches to the remembered crop mode. When leaving restore, mode
     * is changed before the redraw is posted, so the deferred redraw skips the green restore
     * overlay.
     */
    private void onCropShapesClick(View view) {
        widthContainer.setVisibility(View.GONE);
        thresholdContainer.setVisibility(View.GONE);
        cropShapesContainer.setVisibility(View.VISIBLE);
        if (mode == MODE_RESTORE) {
            mode = cropShapeMode;
            scheduleRedraw();
        }
        highlightTool(cropShapeMode);
        brushView.setMode(cropShapeMode);
        mode = cropShapeMode;
        brushView.invalidate();
    }

    /**
     * Toggles pan mode with the zoom buttons. While panning, the brush view gets mode 0; when
     * panning ends it gets defaultMode back.
     */
    private void onEyeDropperClick(View view) {
        if (findViewById(R.id.eyeDropperZoomButtons).getVisibility() == View.GONE) {
            findViewById(R.id.eyeDropperZoomButtons).setVisibility(View.VISIBLE);
            imageView.setPan(true);
            panning = true;
            brushView.setMode(0);
        } else {
            findViewById(R.id.eyeDropperZoomButtons).setVisibility(View.GONE);
            imageView.setPan(false);
            panning = false;
            brushView.setMode(defaultMode);
        }

        brushView.invalidate();
    }

    /**
     * Leaves pan mode. The zoom is reset only when no gesture is in progress, so a fit request
     * cannot disturb an active touch.
     */
    private void fitEyeDropperToScreen(View view) {
        if (touchState == 0) imageView.resetZoom();

        findViewById(R.id.eyeDropperZoomButtons).setVisibility(View.GONE);
        imageView.setPan(false);
        panning = false;
        brushView.setMode(defaultMode);
        brushView.invalidate();
    }

    private void onBgButtonsToggle(View view) {
        if (findViewById(R.id.bgButtons).getVisibility() == View.VISIBLE) {
            findViewById(R.id.bgButtons).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bgButtons).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scanline flood fill. Each queued point that still matches spreads left from itself and right
     * from the next column, replacing matching pixels and queuing matching neighbours above and
     * below. Every replaced pixel goes into touchedPoints so history can replay it and
     * undoFloodFill can restore it. With replaceColor 0, as at its only call, filled pixels no
     * longer match, so duplicate queue entries are skipped when polled.
     */
    private void floodFill(Bitmap bmPass, Point pt, int targetColor, int replaceColor) {
        // If the user clicked directly on the transparent part, do
        // nothing!
        if (targetColor == 0) {
            // Leaving this false tells runFloodFill that nothing changed, so no history entry is
            // pushed.
            touchInsideImage = false;
            return;
        }

        Queue<Point> pointQueue = new LinkedList<>();
        pointQueue.add(pt);
        while (pointQueue.size() > 0) {
            Point p = pointQueue.poll();
            // A point may have been filled by another row's scan after it was queued; this check
            // drops it.
            if (colorsMatch(bmPass.getPixel(p.x, p.y), targetColor)) {
                Point wp = new Point(p.x + 1, p.y);

                // Look to the left of the target point for a pixel
                // that does not match the target color
                while (p.x >= 0
                        && colorsMatch(bmPass.getPixel(p.x, p.y), targetColor)) {
                    bmPass.setPixel(p.x, p.y, replaceColor);
                    touchedPoints.add(new Point(p.x, p.y));
                    if (p.y > 0
                            && colorsMatch(bmPass.getPixel(p.x, p.y - 1),
                            targetColor)) {
                        pointQueue.add(new Point(p.x, p.y - 1));
                    }
                    if (p.y < bmPass.getHeight() - 1
                            && colorsMatch(bmPass.getPixel(p.x, p.y + 1),
                            targetColor)) {
                        pointQueue.add(new Point(p.x, p.y + 1));
                    }
                    p.x--;
                }

                // Look to the right of the target for a pixel
                // that does not match the target color
                while (wp.x < bmPass.getWidth()
                        && colorsMatch(bmPass.getPixel(wp.x, wp.y), targetColor)) {
                    bmPass.setPixel(wp.x, wp.y, replaceColor);
                    touchedPoints.add(new Point(wp.x, wp.y));
                    if (wp.y > 0
                            && colorsMatch(bmPass.getPixel(wp.x, wp.y - 1),
                            targetColor)) {
                        pointQueue.add(new Point(wp.x, wp.y - 1));
                    }
                    if (wp.y < bmPass.getHeight() - 1
                            && colorsMatch(bmPass.getPixel(wp.x, wp.y + 1),
                            targetColor)) {
                        pointQueue.add(new Point(wp.x, wp.y + 1));
                    }
                    wp.x++;
                }
            }
        }
    }

    /**
     * Moves the newest entry of each of the five history lists onto its redo list, then rebuilds
     * the image. redrawCanvas draws the cached snapshot of the entry that is now last, or replays
     * from baseBitmap when no entry or snapshot remains. setLoading(false) hides the spinner that
     * startUndo showed.
     */
    private void undo() {
        touchInsideImage = false;
        // The size of paths is used as the index into all five lists, which relies on them always
        // having the same length.
        int historySize = paths.size();
        if (historySize != 0) {
            if (historySize == 1) {
                undoButton.setEnabled(false);
            }

            redoPointLists.add(pointLists.remove(historySize - 1));
            redoPaths.add(paths.remove(historySize - 1));
            redoEntries.add(historyEntries.remove(historySize - 1));
            redoStrokeWidths.add(strokeWidths.remove(historySize - 1));
            redoBlurRadii.add(blurRadii.remove(historySize - 1));

            if (!redoButton.isEnabled()) {
                redoButton.setEnabled(true);
            }

            redrawCanvas(false, false);
            setLoading(false);
        }
    }

    /**
     * Records the edit just made. At the limit, the oldest entry is first baked into baseBitmap
     * and only then removed, because bakeOldestStroke reads index 0. The first entry enables undo
     * and disables redo. A mutable copy of workingBitmap is cached under a key built from its
     * generation id.
     */
    private void pushHistory() {
        if (paths.size() >= maxHistory) {
            bakeOldestStroke();
            pointLists.remove(0);
            paths.remove(0);
            historyEntries.remove(0);
            strokeWidths.remove(0);
            blurRadii.remove(0);
        }
        if (paths.size() == 0) {
            undoButton.setEnabled(true);
            redoButton.setEnabled(false);
        }
        // A copy is needed because workingBitmap keeps changing after this point.
        Bitmap snapshot = workingBitmap.copy(workingBitmap.getConfig(), true);
        String cacheKey = "key_" + snapshot.getGenerationId();
        bitmapCache.put("key_" + snapshot.getGenerationId(), snapshot);

        // Converts the tool into a replay type. Target-area and colour-remove edits both become
        // TYPE_FLOOD, because replay only needs the cleared pixel list.
        if (mode == MODE_ERASE) historyEntries.add(new HistoryEntry(MODE_ERASE, cacheKey));
        else if (mode == MODE_RESTORE)
            historyEntries.add(new HistoryEntry(MODE_RESTORE, cacheKey));
        else if (mode == MODE_TARGET_AREA || mode == MODE_COLOR_REMOVE)
            historyEntries.add(new HistoryEntry(TYPE_FLOOD, cacheKey));
        else if (mode == MODE_LASSO)
            historyEntries.add(new HistoryEntry(MODE_LASSO, cacheKey));
        else if (mode == MODE_CROP_IN)
            historyEntries.add(new HistoryEntry(MODE_CROP_IN, cacheKey));
        else if (mode == MODE_CROP_OUT)
            historyEntries.add(new HistoryEntry(MODE_CROP_OUT, cacheKey));
        else if (mode == MODE_AUTO_REMOVE)
            historyEntries.add(new HistoryEntry(MODE_AUTO_REMOVE, cacheKey));

        // Stores the width and blur in bitmap units, so a replay reproduces the stroke at its
        // original size whatever the zoom is later.
        strokeWidths.add(scaledStrokeWidth);
        blurRadii.add(blurRadius);

        paths.add(currentPath);
        currentPath = new Path();

        pointLists.add(touchedPoints);
        touchedPoints = new Vector<>();
    }

    /**
     * Passing true for forGreenScreen skips the cached snapshot and replays all history onto
     * baseBitmap. The overlay is added again only if the current mode is restore.
     */
    private void finishRedraw() {
        redrawCanvas(false, true);
        setLoading(false);
    }

    /**
     * Cuts the working image with the selected shape. The two crop corners are converted from
     * screen to bitmap coordinates; topOffset is not applied here. The shape is filled on a
     * cleared canvas, then the saved copy is drawn with SRC_IN to keep pixels inside or SRC_OUT to
     * keep pixels outside. For example, corners (100,300) and (300,500) with offset (0,100) at
     * zoom 2 give a 100×100 box at (50,100).
     */
    private void applyShape() {
        Bitmap bmMask = workingBitmap.copy(workingBitmap.getConfig(), true);
        drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        float scale = getCurrentZoom();
        PointF off = getImageOffset();
        float minX = (brushView.cropStartX - off.x) / scale;
        float minY = (brushView.cropStartY - off.y) / scale;
        float maxX = (brushView.cursorX - off.x) / scale;
        float maxY = (brushView.cursorY - off.y) / scale;
        RectF bounds = new RectF(minX, minY, maxX, maxY);
        float w = bounds.right - bounds.left;
        float h = bounds.bottom - bounds.top;
        switch (brushView.getCropMode()) {
            // Circle: the longer side is trimmed to the shorter. For example, dw 100 and dh 60 set
            // maxX to minX+60, which gives a radius of 30 centred in that square.
            case 1:
                float dw = maxX - minX;
                float dh = maxY - minY;
                if (dw < dh) maxY = minY + dw;
                else if (dw > dh) maxX = minX + dh;
                float cx = (maxX + minX) / 2;
                float cy = (maxY + minY) / 2;
                float radius = Math.abs(minX - maxX) / 2;
                currentPath.addCircle(cx, cy, radius, Path.Direction.CCW);
                break;
            case 2:
                currentPath.addOval(bounds, Path.Direction.CCW);
                break;
            // Heart built from four cubic curves. It starts at the bottom centre and meets at a
            // dip 0.2h below the top centre.
            case 3:
                currentPath.moveTo(0.5f * w, h);
                currentPath.cubicTo(0.75f * w, 0.875f * h, 1.3199999f * w, 0, 0.75f * w, 0);
                currentPath.cubicTo(0.625f * w, 0, 0.5f * w, 0.1f * h, 0.5f * w, 0.2f * h);
                currentPath.cubicTo(0.5f * w, 0.1f * h, 0.375f * w, 0, 0.25f * w, 0);
                currentPath.cubicTo(-0.32f * w, 0, 0.25f * w, 0.875f * h, 0.5f * w, h);
                currentPath.close();
                break;
            // Isosceles triangle with its apex at the top centre of the w×h box.
            case 4:
                currentPath.moveTo(0.5f * w, 0);
                currentPath.lineTo(w, h);
                currentPath.lineTo(0, h);
                currentPath.close();
                break;
            // Right triangle with its right angle at the bottom-left corner.
            case 5:
                currentPath.moveTo(0, 0);
                currentPath.lineTo(0, h);
                currentPath.lineTo(w, h);
                currentPath.close();
                break;
            // Star, matching the cropStar button. Vertices are given as fractions of the box and
            // passed with w and h. Cases 6 to 10 replace currentPath with the returned path
            // instead of adding to the existing one.
            case 6:
                currentPath = BrushView.createPolygonPath(
                                new float[]{
                                        0.5f, 0.61f, 1f, 0.7f, 0.8f, 0.5f, 0.2f, 0.3f, 0f, 0.39f
                                    }, // x
                                new float[]{
                                        0f, 0.38f, 0.38f, 0.61f, 1f, 0.76f, 1f, 0.61f, 0.38f, 0.38f
                                    }, // y
                                w,
                                h);
                break;
            // Rhombus with vertices at the midpoints of the box edges.
            case 7:
                currentPath = BrushView.createPolygonPath(
                                new float[]{
                                        0.5f, 1f, 0.5f, 0
                                    }, // x
                                new float[]{
                                        0f, 0.5f, 1f, 0.5f
                                    }, // y
                                w,
                                h);
                break;
            // Pentagon, with its upper vertices at 38% of the height.
            case 8:
                currentPath =
                        BrushView.createPolygonPath(
                                new float[]{
                                        0.5f, 1f, 0.8f, 0.2f, 0
                                    }, // x
                                new float[]{
                                        0f, 0.38f, 1f, 1f, 0.38f
                                    }, // y
                                w,
                                h);
                break;
            // Hexagon with flat top and bottom edges between 25% and 75% of the width.
            case 9:
                currentPath = BrushView.createPolygonPath(
                                new float[]{0.25f, 0.75f, 1f, 0.75f, 0.25f, 0f},
                                new float[]{0f, 0f, 0.5f, 1f, 1f, 0.5f},
                                w,
                                h);
                break;
            // Octagon with corners cut at 30% and 70% of each side.
            case 10:
                currentPath = BrushView.createPolygonPath(
                                new float[]{
                                        0.3f, 0.7f, 1f, 1f, 0.7f, 0.3f, 0f, 0f
                                    }, // x
                                new float[]{
                                        0f, 0f, 0.3f, 0.7f, 1f, 1f, 0.7f, 0.3f
                                    }, // y
                                w,
                                h);
                break;
            // Speech bubble, with a tail that ends near the bottom-left corner.
            case 11:
                currentPath.moveTo(0.1f * w, 0.8f * h);
                currentPath.cubicTo(0.1f * w, 0.73f * h, 0.05f * w, 0.67f * h, 0.03f * w, 0.6f * h);
                currentPath.cubicTo(
                        -0.02f * w, 0.47f * h, 0.02f * w, 0.3f * h, 0.08f * w, 0.21f * h);
                currentPath.cubicTo(0.23f * w, 0, 0.56f * w, -0.04f * h, 0.73f * w, 0.05f * h);
                currentPath.cubicTo(0.88f * w, 0.12f * h, w, 0.27f * h, w, 0.47f * h);
                currentPath.cubicTo(w, 0.67f * h, 0.86f * w, 0.83f * h, 0.69f * w, 0.89f * h);
                currentPath.cubicTo(0.51f * w, 0.95f * h, 0.34f * w, 0.9f * h, 0.23f * w, 0.92f * h);
                currentPath.cubicTo(0.14f * w, 0.93f * h, 0.09f * w, 0.97f * h, 0.02f * w, 0.99f * h);
                currentPath.cubicTo(0.04f * w, 0.94f * h, 0.1f * w, 0.86f * h, 0.1f * w, 0.8f * h);
                break;
            default:
                break;
        }
        // Circle and oval are built from absolute coordinates. The other shapes were built at the
        // origin, so they are shifted to the box's top-left corner.
        if (brushView.getCropMode() != 1
                && brushView.getCropMode() != 2)
            currentPath.offset(bounds.left, bounds.top);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        try {
            // The blur mask filter softens the shape's edge, so the cut fades over blurRadius
            // bitmap pixels.
            if (blurRadius > 0.0f) paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        } catch (Exception e) {
            e.printStackTrace();
        }
        drawCanvas.drawPath(currentPath, paint);
        paint = new Paint();
        paint.setAntiAlias(true);

        // MODE_CROP_IN keeps the image inside the shape; every other mode here keeps the part
        // outside it.
        if (mode == MODE_CROP_IN) paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        else paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        drawCanvas.drawBitmap(bmMask, 0, 0, paint);
        imageView.invalidate();
        // Undo is enabled here because the touch handler pushes this cut into history right after.
        undoButton.setEnabled(true);
    }

    /**
     * Maps a target-area tap into bitmap coordinates and schedules a fresh fill. The flag is
     * cleared first so that a tap outside the image leaves touchInsideImage false. needsFloodUndo
     * is false because a new tap starts a new fill instead of refining the last one.
     */
    private void setFloodPoint(float x, float y) {
        touchInsideImage = false;
        float scale = getCurrentZoom();
        y -= topOffset;
        PointF offset = getImageOffset();
        int fx = (int) ((x - offset.x) / scale);
        int fy = (int) ((y - offset.y) / scale);
        if (fx < 0 || fx >= workingBitmap.getWidth() || fy < 0 ||
                fy >= workingBitmap.getHeight()) return;
        touchInsideImage = true;
        lastX = fx;
        lastY = fy;
        needsFloodUndo = false;
        scheduleFloodFill();
    }

    /**
     * Adds a touch point to the current stroke. For example, a touch at (220,550) with topOffset
     * 250, offset (20,100) and zoom 2 maps to (100,100). Points outside the bitmap are still added
     * so the path stays continuous, but strokeStarted is set only by a point strictly inside it.
     */
    private void extendStroke(Bitmap bm, float x, float y) {
        if (moveCount < moveThreshold && ++moveCount == moveThreshold) moveThresholdReached = true;

        float scale = getCurrentZoom();
        y -= topOffset;
        PointF offset = getImageOffset();
        int fx = (int) ((x - offset.x) / scale);
        int fy = (int) ((y - offset.y) / scale);
        if (!strokeStarted && fx > 0 && fx < bm.getWidth() && fy > 0 && fy < bm.getHeight()) strokeStarted = true;

        currentPath.lineTo(fx, fy);
    }

    /**
     * Hides the threshold bar and disables its seek bar while the fill runs. The fill is posted
     * 100 ms later on the main looper, after these view changes and the spinner have been queued.
     */
    private void scheduleFloodFill() {
        thresholdContainer.setVisibility(View.INVISIBLE);
        setLoading(true);
        thresholdSeekBar.setEnabled(false);
        new Handler().postDelayed(this::runFloodFill, 100);
    }

    /**
     * When the editor works on a scaled copy, the edits are carried back to full resolution. An
     * opaque white sheet of source size has the working image stretched over it with DST_OUT,
     * leaving it opaque only where the work is transparent. That sheet then cuts the source with
     * DST_OUT. Without scaling, the output is a copy of workingBitmap.
     */
    private void prepareOutputBitmap() {
        if (scaledSourceReady) {
            Bitmap edge = Bitmap.createBitmap(
                    sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(),
                    sourceBitmap.getConfig());
            Canvas canvas = new Canvas(edge);
            Paint paint = new Paint();
            paint.setColor(Color.argb(255, 255, 255, 255));
            Rect workingRect =
                    new Rect(0, 0, workingBitmap.getWidth(), workingBitmap.getHeight());
            Rect sourceRect =
                    new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            canvas.drawRect(sourceRect, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // Stretches workingBitmap to source size. For example, 1080×1440 over 3000×4000 makes
            // each working pixel cover about 2.8 source pixels on a side.
            canvas.drawBitmap(workingBitmap, workingRect, sourceRect, paint);
            outputBitmap = null;
            outputBitmap = Bitmap.createBitmap(
                    sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(),
                    sourceBitmap.getConfig());
            Canvas outCanvas = new Canvas(outputBitmap);
            outCanvas.drawBitmap(sourceBitmap, 0, 0, null);
            Paint cut = new Paint();
            cut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            outCanvas.drawBitmap(edge, 0, 0, cut);
            if (!edge.isRecycled()) edge.recycle();
        } else {
            outputBitmap = null;
            outputBitmap =
                    workingBitmap.copy(workingBitmap.getConfig(), true);
        }
    }

    /**
     * Lasso cut: keeps only pixels inside the closed lasso path. The path is filled with the
     * optional blur on a cleared canvas. The blur is removed before the saved copy is drawn with
     * SRC_IN, so only the boundary is softened, not the image.
     */
    private void drawBlurredPath() {
        Bitmap bmMask = workingBitmap.copy(workingBitmap.getConfig(), true);
        drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        Paint paint = new Paint();

        try {
            if (blurRadius > 0.0f) paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        } catch (Exception e) {
            e.printStackTrace();
        }
        paint.setAntiAlias(true);
        drawCanvas.drawPath(currentPath, paint);
        paint.setMaskFilter(null);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        drawCanvas.drawBitmap(bmMask, 0, 0, paint);
        imageView.invalidate();
    }

    /**
     * Starts a stroke at the touch point in bitmap coordinates and discards any redo history.
     * Width and blur are converted to bitmap units once here, so they stay fixed for the whole
     * stroke even if the zoom changes.
     */
    private void startStroke(float x, float y) {
        float scale = getCurrentZoom();
        y -= topOffset;
        if (redoPaths.size() > 0) clearRedoHistory();

        PointF offset = getImageOffset();
        int fx = (int) ((x - offset.x) / scale);
        int fy = (int) ((y - offset.y) / scale);
        currentPath.moveTo(fx, fy);
        if (mode == MODE_LASSO) {
            startX = fx;
            startY = fy;
        }
        // Convert screen sizes to bitmap sizes at the current zoom
        scaledStrokeWidth = (brushWidth / scale);
        blurRadius = (blurProgress / scale);
    }

    /**
     * Magic wand: clears every pixel in the whole bitmap that matches the tapped colour, whether
     * or not it is connected to the tap. A tap outside the image or on a transparent pixel does
     * nothing. History is pushed only when at least one pixel changed.
     */
    private void magicWandSelect(float x, float y) {
        touchInsideImage = false;
        float scale = getCurrentZoom();
        y -= topOffset;
        PointF offset = getImageOffset();
        int fx = (int) ((x - offset.x) / scale);
        int fy = (int) ((y - offset.y) / scale);
        if (fx < 0 || fx > workingBitmap.getWidth() || fy < 0 ||
                fy > workingBitmap.getHeight() || workingBitmap.getPixel(fx, fy) == 0)
            return;

        lastX = fx;
        lastY = fy;
        replaceColor(
                workingBitmap,
                workingBitmap.getPixel(fx, fy),
                0);
        if (touchedPoints.size() == 0) return;
        touchInsideImage = true;
        if (redoPaths.size() > 0) clearRedoHistory();
        pushHistory();
    }

    /**
     * Applies a segmentation or editor mask that is the same size as workingBitmap. Pixels whose
     * mask alpha is below 140 (sky) or 160 (other masks) are recorded as cleared for later
     * replays. The optionally blurred mask is applied through BlendUtils.applyMask. The commit is
     * posted to the UI thread because this can run on a worker thread.
     */
    private void applyForegroundMask(Bitmap mask) {
        if (mask == null || workingBitmap == null) return;
        Bitmap source = workingBitmap.copy(workingBitmap.getConfig(), true);
        int threshold;
        // A sky mask also sets blur to zero, so the recorded entry and later strokes start with
        // hard edges.
        if (comeFromSky) {
            blurRadius = 0f;
            blurProgress = 0f;
            threshold = 140;
        } else {
            threshold = 160;
        }
        for (int x = 0; x < mask.getWidth(); x++) {
            for (int y = 0; y < mask.getHeight(); y++) {
                if (Color.alpha(mask.getPixel(x, y)) < threshold)
                    touchedPoints.add(new Point(x, y));
            }
        }
        Bitmap processedMask = mask;
        if (blurRadius > 0f) processedMask = blurBitmapMask(mask, blurRadius);
        drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        drawCanvas.drawBitmap(BlendUtils.applyMask(source, processedMask), 0, 0, null);
        // pushHistory records whatever mode is current, and callers set MODE_AUTO_REMOVE
        // beforehand, so the entry replays as an auto-remove.
        runOnUiThread(this::commitTouched);
    }

    /**
     * Draws the finished erase or restore stroke into the working image. Erase writes colour 0
     * with SRC along a round-capped line, making those pixels transparent. Restore strokes with a
     * shader over scaledBitmap, which has the same size, so each pixel gets back its original
     * value at the same coordinates.
     */
    private void drawCurrentPath() {
        Paint paint = new Paint();

        try {
            if (blurRadius > 0.0f) paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mode == MODE_ERASE) {
            paint.setStrokeWidth(scaledStrokeWidth);
            paint.setColor(0);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else if (mode == MODE_RESTORE) {
            paint.setStrokeWidth(scaledStrokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            BitmapShader shader =
                    new BitmapShader(
                            scaledBitmap,
                            Shader.TileMode.REPEAT,
                            Shader.TileMode.REPEAT);
            paint.setColor(-1);
            paint.setShader(shader);
        }
        drawCanvas.drawPath(currentPath, paint);
        imageView.invalidate();
    }

    /**
     * Rotates the bitmap by the orientation stored in MediaStore. For example, 90 turns a
     * 4000×3000 bitmap into 3000×4000. When no positive angle is found, the same bitmap object is
     * returned.
     */
    public static Bitmap rotateByExif(Context context, Uri uri, Bitmap bitmap) {
        int deg = readExifOrientation(context, uri);
        if (deg <= 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(deg);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Returns the ORIENTATION column of the single matching row, or -1 when the query gives no
     * cursor or a row count other than one.
     */
    private static int readExifOrientation(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        if (cursor == null) return -1;
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            int index = cursor.getInt(0);
            cursor.close();
            return index;
        }
        cursor.close();
        return -1;
    }

    /**
     * Shows the threshold bar again only in target-area mode, because magic-wand mode also ends up
     * here.
     */
    private void hideFloodProgress() {
        if (mode == MODE_TARGET_AREA) thresholdContainer.setVisibility(View.VISIBLE);
        thresholdSeekBar.setEnabled(true);
        setLoading(false);
    }

    /**
     * Shows or hides the overlay used during segmentation. setLoading does the same for the small
     * progress bar. Both set window flag 16 while showing and clear it when hiding.
     */
    private void setLoadingVisible(boolean show) {
        if (show) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            aiLoadingView.setVisibility(View.VISIBLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            aiLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Performs a scheduled fill. When refining, the previous flood entry is first removed and its
     * pixels restored. The fill reads the seed colour from the current working image and uses the
     * current tolerance. Exceptions are printed and the fill is skipped. A fill that changed
     * pixels is pushed and clears redo. The progress UI is hidden 100 ms later.
     */
    private void runFloodFill() {
        if (needsFloodUndo) {
            try {
                undoFloodFill();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (lastY < workingBitmap.getHeight()) {
            try {
                floodFill(
                        workingBitmap,
                        new Point(lastX, lastY),
                        workingBitmap.getPixel(lastX, lastY),
                        0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (touchInsideImage) {
            pushHistory();
            clearRedoHistory();
            undoButton.setEnabled(true);
            redoButton.setEnabled(false);
        }
        new Handler().postDelayed(this::hideFloodProgress, 100);
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Trims fully transparent borders. Four scans find, in turn, the first column, first row, last
     * column and last row that hold a non-transparent pixel. The later scans start from the bounds
     * already found, to skip areas known to be empty. If every pixel is transparent, the bounds
     * stay at the full image. Any exception returns the source unchanged.
     */
    static Bitmap cropToContent(Bitmap source) {
        try {
            int left = 0;
            int top = 0;
            int right = source.getWidth();
            int bottom = source.getHeight();
            int[] pixels = new int[source.getWidth() * source.getHeight()];
            source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
            outer:
            for (int x = 0; x < source.getWidth(); x++) {
                for (int y = 0; y < source.getHeight(); y++) {
                    if (pixels[x + y * source.getWidth()] != Color.TRANSPARENT) {
                        left = x;
                        break outer;
                    }
                }
            }
            outer:
            for (int y = 0; y < source.getHeight(); y++) {
                for (int x = left; x < source.getWidth(); x++) {
                    if (pixels[x + y * source.getWidth()] != Color.TRANSPARENT) {
                        top = y;
                        break outer;
                    }
                }
            }
            outer:
            for (int x = source.getWidth() - 1; x >= left; x--) {
                for (int y = source.getHeight() - 1; y >= top; y--) {
                    if (pixels[x + y * source.getWidth()] != Color.TRANSPARENT) {
                        right = x + 1;
                        break outer;
                    }
                }
            }
            outer:
            for (int y = source.getHeight() - 1; y >= top; y--) {
                for (int x = source.getWidth() - 1; x >= left; x--) {
                    if (pixels[x + y * source.getWidth()] != Color.TRANSPARENT) {
                        bottom = y + 1;
                        break outer;
                    }
                }
            }
            return Bitmap.createBitmap(source, left, top, right - left, bottom - top);
        } catch (Exception e) {
            e.printStackTrace();
            return source;
        }
    }

    /**
     * Runs on a worker thread when a mask arrives. An exception while applying it is printed, and
     * the loading overlay is hidden on the main thread either way.
     */
    private void processSegmentation(Bitmap mask) {
        try {
            applyForegroundMask(mask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AsyncRunner.runOnMainThread(this::hideLoadingOnFinish);
    }

    /**
     * Called on the UI thread when segmentation produced no mask. It hides the overlay, shows a
     * message and falls back to the erase tool.
     */
    private void onSegmentationFailed() {
        setLoadingVisible(false);
        ImageUtils.showToastOnUiThread(this, getString(R.string.foreground_cant_separated), 0);
        selectErase();
    }

    /**
     * Mirror of undo. It moves the newest entry from each redo list back to its main list and
     * rebuilds the image. The size of redoPaths is used as the index into all five redo lists.
     */
    private void redo() {
        touchInsideImage = false;
        int redoSize = redoPaths.size();
        if (redoSize != 0) {
            if (redoSize == 1) redoButton.setEnabled(false);

            pointLists.add(redoPointLists.remove(redoSize - 1));
            paths.add(redoPaths.remove(redoSize - 1));
            historyEntries.add(redoEntries.remove(redoSize - 1));
            strokeWidths.add(redoStrokeWidths.remove(redoSize - 1));
            blurRadii.add(redoBlurRadii.remove(redoSize - 1));

            if (!undoButton.isEnabled()) undoButton.setEnabled(true);

            redrawCanvas(false, false);
            setLoading(false);
        }
    }

    /**
     * Commits cleared mask pixels as one history entry, and only when some were recorded.
     */
    private void commitTouched() {
        if (touchedPoints.size() == 0) return;
        touchInsideImage = true;
        if (redoPaths.size() > 0) clearRedoHistory();
        pushHistory();
    }

    /**
     * Starts segmentation of the current working image, with this activity as host.
     * onSegmentationResult receives the outcome. If segment throws, segmentFallback is tried, and
     * the overlay is hidden whenever an attempt fails.
     */
    private void runSegmentation() {
        segmenter = new BlendUtils(this, this, null);
        try {
            segmenter.segment(workingBitmap);
        } catch (Exception e) {
            try {
                segmenter.segmentFallback(workingBitmap);
            } catch (Exception e2) {
                e2.printStackTrace();
                AsyncRunner.runOnMainThread(this::hideLoadingOnFinish);
            }
            e.printStackTrace();
            AsyncRunner.runOnMainThread(this::hideLoadingOnFinish);
        }
    }

    /**
     * Starts over from the scaled original. All history is cleared, scaledBitmap is drawn into the
     * working canvas, and baseBitmap is replaced by a fresh copy, because bakeOldestStroke may
     * have changed the old one.
     */
    private void resetEditing(DialogInterface dialog, int which) {
        clearHistory();
        drawCanvas.drawBitmap(scaledBitmap, 0, 0, null);
        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        baseBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), true);
        imageView.invalidate();
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        touchInsideImage = false;
    }

    /**
     * Runs on the main thread after the file is written. A caller from the editor gets the path
     * under a key that depends on its origin, and the activity finishes. Otherwise the file is
     * scanned and SaveActivity opens.
     */
    private void saveResult() {
        dismissDialog(progressDialog);
        if (comeFromForeground || comeFromSky) {
            Intent intent = new Intent();
            if (comeFromForeground)
                intent.putExtra("editedForegroundFilePath", outputFile.getAbsolutePath());
            else intent.putExtra("editedSkyFilePath", outputFile.getAbsolutePath());
            setResult(RESULT_OK, intent);
            finish();
        } else scanAndOpenSaved();
    }

    /**
     * Runs on a worker thread. In restore mode the image is first rebuilt without the green
     * overlay so the output is clean, and the overlay is then painted again for display. Editor
     * callers get the uncropped PNG in the cache. Otherwise the result is cropped to its content
     * and saved, falling back to the full image if the cropped file is missing or saving throws.
     */
    private void prepareForegroundFile() {
        if (mode == MODE_RESTORE) {
            redrawCanvas(true, true);
            prepareOutputBitmap();
            Bitmap temp = workingBitmap.copy(workingBitmap.getConfig(), false);
            drawCanvas.drawBitmap(scaledBitmap, 0, 0, null);
            drawCanvas.drawColor(Color.argb(150, 0, 255, 20));
            drawCanvas.drawBitmap(temp, 0, 0, null);
        } else prepareOutputBitmap();
        if (comeFromForeground || comeFromSky)
            outputFile = ImageFileUtils.saveBitmapToCache(this, "editedForegroundCameFromPhotoEditor", outputBitmap, AppConfig.ImageFormat.PNG);
        else
            try {
                Bitmap edgeBitmap = cropToContent(outputBitmap);
                outputFile = ImageFileUtils.saveBitmap(this, edgeBitmap, AppConfig.ImageFormat.PNG);
                if (!outputFile.exists())
                    outputFile = ImageFileUtils.saveBitmap(this, outputBitmap, AppConfig.ImageFormat.PNG);
            } catch (Exception e) {
                e.printStackTrace();
                outputFile = ImageFileUtils.saveBitmap(this, outputBitmap, AppConfig.ImageFormat.PNG);
            }

        AsyncRunner.runOnMainThread(this::saveResult);
    }

    /**
     * Rebuilds workingBitmap. The fast path draws the cached snapshot of the newest entry, unless
     * forGreenScreen is true, restore is the current tool, the newest entry is a restore stroke
     * (its snapshot holds the green overlay) or no snapshot is found. The slow path clears the
     * canvas, draws baseBitmap, and replays each entry in order with its recorded width and blur.
     * forPattern true skips the restore overlay and the view refresh.
     */
    public void redrawCanvas(boolean forPattern, boolean forGreenScreen) {
        boolean restoreFromCache =
                historyEntries.size() > 0
                        && bitmapCache.get(historyEntries.lastElement().key)
                        != null;
        if (restoreFromCache && !forGreenScreen && mode != MODE_RESTORE
                && historyEntries.lastElement().mode != MODE_RESTORE) {
            drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            drawCanvas.drawBitmap(bitmapCache.get(historyEntries.lastElement().key), 0, 0, null);
        } else {
            drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            drawCanvas.drawBitmap(baseBitmap, 0, 0, null);
            for (int i = 0; i < paths.size(); i++) {

                float strokeWidth = strokeWidths.get(i);
                // This local shadows the blurRadius field, so the replay uses the recorded value
                // and leaves the live brush setting unchanged.
                float blurRadius = blurRadii.get(i);

                int type = historyEntries.get(i).mode;
                Paint paint = new Paint();
                if (blurRadius > 0.0f) {
                    try {
                        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Uses the same erase paint as drawCurrentPath, so a replayed stroke matches the
                // one originally drawn.
                if (type == MODE_ERASE) {
                    paint.setStrokeWidth(strokeWidth);
                    paint.setColor(0);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    drawCanvas.drawPath(paths.get(i), paint);
                } else if (type == MODE_RESTORE) {

                    paint.setStrokeWidth(strokeWidth);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    BitmapShader shader =
                            new BitmapShader(
                                    scaledBitmap,
                                    Shader.TileMode.REPEAT,
                                    Shader.TileMode.REPEAT);
                    paint.setColor(-1);
                    paint.setShader(shader);
                    drawCanvas.drawPath(paths.get(i), paint);

                } else if (type == MODE_LASSO) {
                    // Lasso replay keeps only the pixels inside the recorded path. A snapshot is
                    // taken, the working bitmap is cleared, the path is filled, and the snapshot
                    // is drawn with SRC_IN.
                    Bitmap bmMask = workingBitmap.copy(workingBitmap.getConfig(), true);
                    Canvas newCanvas = new Canvas(workingBitmap);
                    newCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    Paint p = new Paint();

                    if (blurRadius > 0.0f) {
                        try {
                            p.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    newCanvas.drawPath(paths.get(i), p);
                    p.setMaskFilter(null);
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    newCanvas.drawBitmap(bmMask, 0, 0, p);

                } else if (type == TYPE_FLOOD) {
                    // Flood and magic-wand entries replay by clearing their recorded pixels. This
                    // gives the same result without filling again, whatever the current tolerance
                    // is.
                    Vector<Point> pointList = pointLists.get(i);
                    for (int j = 0; j < pointList.size(); j++) {
                        Point p = pointList.get(j);
                        workingBitmap.setPixel(p.x, p.y, 0);
                    }
                } else if (type == MODE_CROP_IN) {
                    Bitmap bmMask = workingBitmap.copy(workingBitmap.getConfig(), true);
                    Canvas newCanvas = new Canvas(workingBitmap);
                    newCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    Paint p = new Paint();
                    if (blurRadius > 0.0f) {
                        try {
                            p.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    newCanvas.drawPath(paths.get(i), p);
                    p.setMaskFilter(null);
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    newCanvas.drawBitmap(bmMask, 0, 0, p);

                } else if (type == MODE_CROP_OUT) {

                    // Crop-out replay differs from crop-in only in using SRC_OUT, which keeps what
                    // lies outside the shape.
                    Bitmap bmMask = workingBitmap.copy(workingBitmap.getConfig(), true);
                    Canvas newCanvas = new Canvas(workingBitmap);
                    newCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    Paint p = new Paint();
                    p.setAntiAlias(true);
                    if (blurRadius > 0.0f) {
                        try {
                            p.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    newCanvas.drawPath(paths.get(i), p);
                    p.setMaskFilter(null);
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                    newCanvas.drawBitmap(bmMask, 0, 0, p);

                } else if (type == MODE_AUTO_REMOVE) {
                    // Auto-remove replay clears the recorded low-alpha pixels in a copy,
                    // optionally blurs that copy as a mask, applies it to a second copy through
                    // BlendUtils.applyMask, and puts the result on a cleared canvas.
                    Bitmap bmMask = workingBitmap.copy(workingBitmap.getConfig(), true);

                    Bitmap scaledBackground =
                            workingBitmap.copy(workingBitmap.getConfig(), true);
                    Vector<Point> pointList = pointLists.get(i);
                    for (int j = 0; j < pointList.size(); j++) {
                        Point p = pointList.get(j);
                        bmMask.setPixel(p.x, p.y, 0);
                    }
                    if (blurRadius > 0.0f) {

                        bmMask = blurBitmapMask(bmMask, blurRadius);
                    }
                    Bitmap compositeImage =
                            Bitmap.createBitmap(
                                    scaledBackground.getWidth(),
                                    scaledBackground.getHeight(),
                                    Bitmap.Config.ARGB_8888);

                    Canvas vs = new Canvas(compositeImage);
                    vs.drawBitmap(
                            BlendUtils.applyMask(scaledBackground, bmMask), 0, 0, null);
                    drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    drawCanvas.drawBitmap(compositeImage, 0, 0, null);
                }
            }
            // The restore overlay is built in three layers: the original scaled photo, a green
            // tint with alpha 150, then the current result. Erased areas therefore show as tinted
            // original. The result is copied first because drawing into workingBitmap would
            // overwrite it.
            if (!forPattern) {

                if (mode == MODE_RESTORE) {
                    Bitmap bmMask = workingBitmap.copy(workingBitmap.getConfig(), false);
                    drawCanvas.drawBitmap(scaledBitmap, 0, 0, null);
                    drawCanvas.drawColor(Color.argb(150, 0, 255, 20));
                    drawCanvas.drawBitmap(bmMask, 0, 0, null);
                }
                imageView.invalidate();
            }
        }
    }

    /**
     * Applies the oldest history entry permanently to baseBitmap, so it can be dropped while
     * replays still give the same image. The per-type logic matches redrawCanvas but draws on
     * baseBitmap. It must run before index 0 is removed from the lists.
     */
    public void bakeOldestStroke() {
        Canvas newCanvas = new Canvas(baseBitmap);

        float strokeWidth = strokeWidths.get(0);
        float blurRadius = blurRadii.get(0);

        int type = historyEntries.get(0).mode;
        Paint paint = new Paint();
        if (blurRadius > 0.0f) {
            try {
                paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (type == MODE_ERASE) {
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(0);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            newCanvas.drawPath(paths.get(0), paint);
        } else if (type == MODE_RESTORE) {

            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            BitmapShader shader =
                    new BitmapShader(
                            scaledBitmap,
                            Shader.TileMode.REPEAT,
                            Shader.TileMode.REPEAT);
            paint.setColor(-1);
            paint.setShader(shader);
            newCanvas.drawPath(paths.get(0), paint);

        } else if (type == MODE_LASSO) {
            Bitmap bmMask = baseBitmap.copy(baseBitmap.getConfig(), true);
            Canvas c = new Canvas(baseBitmap);
            c.drawColor(0, PorterDuff.Mode.CLEAR);
            Paint p = new Paint();
            p.setAntiAlias(true);
            if (blurRadius > 0.0f) {
                try {
                    p.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            c.drawPath(paths.get(0), p);
            p.setMaskFilter(null);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            c.drawBitmap(bmMask, 0, 0, p);

        } else if (type == TYPE_FLOOD) {
            Vector<Point> pointList = pointLists.get(0);
            for (int j = 0; j < pointList.size(); j++) {
                Point p = pointList.get(j);
                baseBitmap.setPixel(p.x, p.y, 0);
            }

        } else if (type == MODE_CROP_IN) {
            Bitmap bmMask = baseBitmap.copy(baseBitmap.getConfig(), true);
            Canvas c = new Canvas(baseBitmap);
            c.drawColor(0, PorterDuff.Mode.CLEAR);
            Paint p = new Paint();
            p.setAntiAlias(true);
            if (blurRadius > 0.0f) {
                try {
                    p.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            c.drawPath(paths.get(0), p);
            p.setMaskFilter(null);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            c.drawBitmap(bmMask, 0, 0, p);

        } else if (type == MODE_CROP_OUT) {
            Bitmap bmMask = baseBitmap.copy(baseBitmap.getConfig(), true);
            Canvas c = new Canvas(baseBitmap);
            c.drawColor(0, PorterDuff.Mode.CLEAR);
            Paint p = new Paint();
            p.setAntiAlias(true);
            if (blurRadius > 0.0f) {
                try {
                    p.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            c.drawPath(paths.get(0), p);
            p.setMaskFilter(null);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            c.drawBitmap(bmMask, 0, 0, p);

        } else if (type == MODE_AUTO_REMOVE) {
            Bitmap bmMask = baseBitmap.copy(baseBitmap.getConfig(), true);
            Bitmap scaledBackground = baseBitmap.copy(baseBitmap.getConfig(), true);
            Canvas c = new Canvas(baseBitmap);
            c.drawColor(0, PorterDuff.Mode.CLEAR);
            Vector<Point> pointList = pointLists.get(0);
            for (int j = 0; j < pointList.size(); j++) {
                Point p = pointList.get(j);
                bmMask.setPixel(p.x, p.y, 0);
            }

            if (blurRadius > 0.0f) {

                bmMask = blurBitmapMask(bmMask, blurRadius);
            }
            Bitmap compositeImage =
                    Bitmap.createBitmap(
                            scaledBackground.getWidth(),
                            scaledBackground.getHeight(),
                            Bitmap.Config.ARGB_8888);

            Canvas vs = new Canvas(compositeImage);
            vs.drawBitmap(BlendUtils.applyMask(scaledBackground, bmMask), 0, 0, null);
            c.drawBitmap(compositeImage, 0, 0, null);
        }
    }

    /**
     * Switches to the lasso tool with brush view mode 3. When leaving restore, mode changes before
     * the redraw is posted, so the overlay is removed.
     */
    public void selectLasso() {
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.GONE);
        cropShapesContainer.setVisibility(View.GONE);
        if (mode == MODE_RESTORE) {
            mode = MODE_LASSO;
            scheduleRedraw();
        }
        imageView.setPan(false);
        panning = false;
        mode = MODE_LASSO;
        highlightTool(MODE_LASSO);
        brushView.setMode(3);
        brushView.invalidate();
    }

    /**
     * Entering restore paints the green overlay right away, so erased areas become visible as
     * tinted original before the first stroke.
     */
    public void selectRestore() {
        if (mode != MODE_RESTORE && scaledBitmap != null) {
            Bitmap bmMask = workingBitmap.copy(workingBitmap.getConfig(), false);
            try {
                drawCanvas.drawBitmap(scaledBitmap, 0, 0, null);
                drawCanvas.drawColor(Color.argb(150, 0, 255, 20));
                drawCanvas.drawBitmap(bmMask, 0, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.GONE);
        cropShapesContainer.setVisibility(View.GONE);
        imageView.setPan(false);
        panning = false;
        mode = MODE_RESTORE;
        highlightTool(MODE_RESTORE);
        brushView.setMode(1);
        brushView.invalidate();
    }

    /**
     * Returns a copy of src kept only where texture has alpha. src is drawn first, then texture is
     * drawn with DST_IN. The result has src's size.
     */
    public Bitmap maskBitmap(Bitmap src, Bitmap texture) {
        Bitmap result =
                Bitmap.createBitmap(
                        src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint pp = new Paint(Paint.ANTI_ALIAS_FLAG);
        pp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(texture, 0, 0, pp);
        pp.setXfermode(null);
        return result;
    }

    /**
     * Acts only when no gesture is in progress. The spinner is shown, then redo is posted with
     * zero delay so it runs after the current event has finished.
     */
    public void startRedo() {
        if (touchState == 0) {
            setLoading(true);
            new Handler().postDelayed(this::redo, 0);
        }
    }

    /**
     * Resets all tool buttons to the plain style, then marks the chosen one. It also sets
     * defaultMode, the brush view mode restored after panning. Auto-remove hides the details bar.
     * Pan mode always ends here.
     */
    public void highlightTool(int mode) {
        lassoButton.setBackgroundResource(R.drawable.eraser_bottom_button);
        eraseButton.setBackgroundResource(R.drawable.eraser_bottom_button);
        targetAreaButton.setBackgroundResource(R.drawable.eraser_bottom_button);
        restoreButton.setBackgroundResource(R.drawable.eraser_bottom_button);
        cropShapesButton.setBackgroundResource(R.drawable.eraser_bottom_button);
        navigationBarDetails.setVisibility(View.VISIBLE);
        if (mode == MODE_LASSO) {
            lassoButton.setBackgroundResource(R.drawable.eraser_bottom_button_selected);
            defaultMode = 3;
        } else if (mode == MODE_ERASE) {
            eraseButton.setBackgroundResource(R.drawable.eraser_bottom_button_selected);
            defaultMode = 1;
        } else if (mode == MODE_TARGET_AREA) {
            targetAreaButton.setBackgroundResource(R.drawable.eraser_bottom_button_selected);
            defaultMode = 2;
        } else if (mode == MODE_RESTORE) {
            restoreButton.setBackgroundResource(R.drawable.eraser_bottom_button_selected);
            defaultMode = 1;
        } else if (mode == MODE_CROP_IN || mode == MODE_CROP_OUT) {
            cropShapesButton.setBackgroundResource(R.drawable.eraser_bottom_button_selected);
            defaultMode = 0;
        } else if (mode == MODE_AUTO_REMOVE) {
            defaultMode = 0;
            navigationBarDetails.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.eyeDropperZoomButtons).setVisibility(View.GONE);
        imageView.setPan(false);
        panning = false;
    }

    /**
     * Builds the blur popup. The seek bar runs from 0 to 500 in tenths of a screen pixel, so the
     * stored blurProgress 3.0 shows as 30. The popup is shown only when the activity is at least
     * RESUMED.
     */
    public void showBlurPopup() {
        RelativePopupWindow popupWindow = new RelativePopupWindow(this);
        LayoutInflater inflater =
                (LayoutInflater)
                        this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.blur_popup, null);
        blurSeekBar = layout.findViewById(R.id.seekbar_volume);
        blurSeekBar
                .getThumb()
                .setColorFilter(
                        ContextCompat.getColor(this, R.color.colorAccent),
                        PorterDuff.Mode.SRC_IN);
        blurSeekBar
                .getProgressDrawable()
                .setColorFilter(
                        ContextCompat.getColor(this, R.color.colorPrimary),
                        PorterDuff.Mode.SRC_IN);
        blurSeekBar.setMax(500);
        blurSeekBar.setProgress((int) (blurProgress * 10));
        blurSeekBar.setOnSeekBarChangeListener(new BlurSeekBarListener());
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(layout);
        if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            popupWindow.showOnAnchor(
                    blurButton,
                    2,
                    0);
        }
    }

    /**
     * Switches to automatic background removal. The view is left in pan mode, the overlay is
     * shown, and segmentation runs on a new single-thread executor. When leaving restore, the
     * canvas is rebuilt without the overlay first.
     */
    public void selectBackground() {

        highlightTool(MODE_AUTO_REMOVE);
        brushView.setMode(0);
        brushView.invalidate();
        touchInsideImage = false;
        if (mode == MODE_RESTORE) {

            mode = MODE_AUTO_REMOVE;
            redrawCanvas(false, true);
        }
        imageView.setPan(true);
        panning = true;
        mode = MODE_AUTO_REMOVE;

        setLoadingVisible(true);
        AsyncRunner.runInBackground(this::runSegmentation, Executors.newSingleThreadExecutor());
    }

    /**
     * A fully transparent zero pixel never matches, so cleared pixels cannot be matched again.
     * Otherwise each RGB channel must differ by at most colorTolerance, and alpha is ignored. With
     * tolerance 25, (200,100,50) matches (220,90,70) with differences of 20, 10 and 20, but not
     * (230,100,50) with a difference of 30.
     */
    public boolean colorsMatch(int c1, int c2) {
        if (c1 == 0 || c2 == 0) return false;
        if (c1 == c2) return true;

        int diffRed = Math.abs(Color.red(c1) - Color.red(c2));
        int diffGreen = Math.abs(Color.green(c1) - Color.green(c2));
        int diffBlue = Math.abs(Color.blue(c1) - Color.blue(c2));
        return diffRed <= colorTolerance && diffGreen <= colorTolerance
                && diffBlue
                <= colorTolerance;
    }

    /**
     * Scans the whole bitmap column by column, not only pixels connected to a seed. Every pixel
     * matching targetColor is replaced and recorded in touchedPoints.
     */
    public void replaceColor(Bitmap bm, int targetColor, int replaceColor) {

        for (int w = 0; w < bm.getWidth(); w++) {
            for (int h = 0; h < bm.getHeight(); h++) {

                if (colorsMatch(bm.getPixel(w, h), targetColor)) {
                    bm.setPixel(w, h, replaceColor);
                    touchedPoints.add(new Point(w, h));
                }
            }
        }

        imageView.invalidate();
    }

    public Bitmap createColorBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        Paint p = new Paint();
        p.setColor(color);
        c.drawRect(0, 0, width, height, p);
        return bitmap;
    }

    /**
     * Builds the confirmation dialog and keeps it in dialog so onDestroy can dismiss it. OK runs
     * resetEditing, and cancel closes the dialog.
     */
    public void confirmReset() {
        dialog =
                new AlertDialog.Builder(this)
                        .setTitle(R.string.reset)
                        .setMessage(R.string.sure_to_restart_erasing)
                        .setPositiveButton(
                                android.R.string.cancel,
                                (dialog, which) -> dialog.cancel())
                        .setNegativeButton(
                                android.R.string.ok,
                                this::resetEditing)
                        .show();
    }

    /**
     * Sets the progressDialog field to null after a successful dismiss, whichever dialog was
     * passed in. An IllegalArgumentException during dismiss is ignored.
     */
    public void dismissDialog(ProgressDialog torDismiss) {
        if (torDismiss != null && torDismiss.isShowing()) {
            try {
                torDismiss.dismiss();
                progressDialog = null;
            } catch (IllegalArgumentException e) {
                // ignored
            }
        }
    }

    /**
     * Empties all ten history and redo lists and disables both buttons. Cached snapshots are left
     * in bitmapCache.
     */
    public void clearHistory() {
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        pointLists.clear();
        redoPointLists.clear();
        paths.clear();
        strokeWidths.clear();
        blurRadii.clear();
        historyEntries.clear();
        redoPaths.clear();
        redoStrokeWidths.clear();
        redoBlurRadii.clear();
        redoEntries.clear();
    }

    public void clearRedoHistory() {
        redoButton.setEnabled(false);
        redoPointLists.clear();
        redoPaths.clear();
        redoStrokeWidths.clear();
        redoBlurRadii.clear();
        redoEntries.clear();
    }

    /**
     * Switches to the erase brush with brush view mode 1. When leaving restore, mode changes
     * before the redraw is posted, so the overlay is removed.
     */
    public void selectErase() {
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.GONE);
        cropShapesContainer.setVisibility(View.GONE);
        if (mode == MODE_RESTORE) {
            mode = MODE_ERASE;
            scheduleRedraw();
        }
        imageView.setPan(false);
        panning = false;
        mode = MODE_ERASE;
        highlightTool(MODE_ERASE);
        brushView.setMode(1);
        brushView.invalidate();
    }

    /**
     * Fits the photo to the screen along its longer side. Landscape photos take the screen width,
     * others take the screen height. For example, 4000×3000 on a 1080-wide screen gives 1080×810
     * at scale 0.27, and 3000×4000 on a 2000-high screen gives 1500×2000. If either target side
     * exceeds the source, the source itself is returned and no scaling is recorded.
     */
    public Bitmap scaleSourceBitmap() {
        if (sourceBitmap == null) {
            final String text = getResources().getString(R.string.out_of_memory_error);
            ImageUtils.showToastOnUiThread(this, text, 1);
            return null;
        }
        float bitmapWidth = (float) sourceBitmap.getWidth();
        float bitmapHeight = (float) sourceBitmap.getHeight();
        float scaledWidth;
        float scaledHeight;
        if (bitmapWidth > bitmapHeight) {
            scaledWidth = (float) screenWidth;
            scaledHeight = scaledWidth * bitmapHeight / bitmapWidth;
        } else {
            scaledHeight = (float) (screenHeight);
            scaledWidth = scaledHeight * bitmapWidth / bitmapHeight;
        }
        if (scaledWidth > bitmapWidth || scaledHeight > bitmapHeight)
            return sourceBitmap;

        Bitmap bitmap = null;
        try {
            bitmap =
                    Bitmap.createBitmap((int) scaledWidth, (int) scaledHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            final String text = getResources().getString(R.string.out_of_memory_error);
            ImageUtils.showToastOnUiThread(this, text, 1);
            e.printStackTrace();
            throw e;
        }
        // Scale the source into the new bitmap, centered vertically
        Canvas canvas = new Canvas(bitmap);
        float scale = scaledWidth / bitmapWidth;
        Matrix transformation = new Matrix();
        float xTranslation = 0.0f;
        // Vertical centring offset. With aspect preserved it is about zero: 810 minus 3000×0.27
        // gives 0.
        float yTranslation = (scaledHeight - bitmapHeight * scale) / 2.0f;
        transformation.postTranslate(xTranslation, yTranslation);
        transformation.preScale(scale, scale);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(sourceBitmap, transformation, paint);
        scaledSourceReady = true;
        return bitmap;
    }

    /**
     * Makes the background pattern. A square of 150 dp in pixels is filled with the given texture,
     * or with the resource max tiled when none is given, and then cut to the circle drawable by
     * maskBitmap.
     */
    public Bitmap createBackgroundPattern(
            Context context, int max, Bitmap texture) {

        int size = ImageUtils.dpToPx(
                getApplicationContext(),
                150);
        Bitmap tiledTexture =
                texture == null
                        ? createTiledBitmap(context, max, size, size)
                        : texture;

        Bitmap bgPattern =
                Bitmap.createScaledBitmap(
                        BitmapFactory.decodeResource(
                                context.getResources(),
                                R.drawable.circle),
                        size,
                        size,
                        true);
        return maskBitmap(tiledTexture, bgPattern);
    }

    /**
     * Posts finishRedraw with zero delay, so the full replay runs after the current handler
     * returns and the spinner has been requested.
     */
    public void scheduleRedraw() {
        setLoading(true);
        new Handler().postDelayed(this::finishRedraw, 0);
    }

    /**
     * A non-null mask is applied on a new worker thread. A null mask is reported as a failure on
     * the UI thread.
     */
    @Override
    public void onSegmentationResult(Bitmap mask) {
        if (mask != null) {
            AsyncRunner.runInBackground(
                    () -> processSegmentation(mask), Executors.newSingleThreadExecutor());
        } else runOnUiThread(this::onSegmentationFailed);
    }

    /**
     * Acts only when no gesture is in progress. A non-cancellable progress dialog is shown, unless
     * the activity is finishing, while prepareForegroundFile runs on a worker thread and posts
     * saveResult back.
     */
    public void startSave() {
        if (touchState == 0) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            if (!this.isFinishing()) progressDialog.show();
            progressDialog.setCancelable(false);
            AsyncRunner.runInBackground(this::prepareForegroundFile, Executors.newSingleThreadExecutor());
        }
    }

    /**
     * Builds a soft mask from the alpha channel of src. The extracted alpha is drawn with
     * blurPaint, whose colour is fixed and whose blur filter is set when radius is positive and
     * removed otherwise. The result is a new ARGB bitmap the size of src.
     */
    public Bitmap blurBitmapMask(Bitmap src, float radius) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap extractedAlpha = src.extractAlpha();

        Canvas canvas = new Canvas(result);
        canvas.save();

        blurPaint.setDither(true);
        blurPaint.setAntiAlias(true);
        blurPaint.setColor(-16777216);

        try {
            if (radius > 0.0f) {
                blurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
            } else blurPaint.setMaskFilter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.drawBitmap(extractedAlpha, new Rect(0, 0, width, height),
                new Rect(0, 0, width, height), blurPaint);
        return result;
    }

    /**
     * Shows a message and stops if nothing was saved. Otherwise it asks the media scanner to index
     * the file and opens SaveActivity with its path. A failure to start the scan is printed and
     * does not stop SaveActivity from opening.
     */
    public void scanAndOpenSaved() {
        if (outputFile == null || !outputFile.exists()) {
            ImageUtils.showToastOnUiThread(
                    this, getString(R.string.toast_1), 0);
            return;
        }
        Intent intent;
        try {
            MediaScannerConnection.MediaScannerConnectionClient client =
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onMediaScannerConnected() {
                        }

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    };
            MediaScannerConnection.scanFile(
                    getApplicationContext(),
                    new String[]{outputFile.getAbsolutePath()},
                    null,
                    client);
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent = new Intent(this, SaveActivity.class);
        intent.putExtra("path", outputFile.getAbsolutePath());
        startActivity(intent);
    }

    /**
     * Sets the chosen background drawable on both the preview button and the image container, and
     * rebuilds backgroundBitmap. The transparent option tiles a resource, while black and white
     * use solid 150 dp squares.
     */
    @SuppressLint("NonConstantResourceId")
    public void chooseBgPattern(View view) {
        int size =
                ImageUtils.dpToPx(
                        getApplicationContext(),
                        150);
        switch (view.getId()) {

            case R.id.bgTransparent:
                findViewById(R.id.currentBgImageView)
                        .setBackgroundResource(
                                R.drawable.background_checkers);
                imageViewContainer.setBackgroundResource(R.drawable.background_checkers);
                backgroundBitmap =
                        createBackgroundPattern(
                                this,
                                R.drawable.transparent_background,
                                null);
                break;
            case R.id.bgBlack:
                findViewById(R.id.currentBgImageView)
                        .setBackgroundResource(R.drawable.black_pattern);
                imageViewContainer.setBackgroundResource(R.drawable.black_pattern);
                backgroundBitmap =
                        createBackgroundPattern(
                                this,
                                0,
                                createColorBitmap(size, size, Color.BLACK));
                break;
            case R.id.bgWhite:
                findViewById(R.id.currentBgImageView)
                        .setBackgroundResource(R.drawable.white_pattern);
                imageViewContainer.setBackgroundResource(R.drawable.white_pattern);
                backgroundBitmap =
                        createBackgroundPattern(
                                this,
                                0,
                                createColorBitmap(size, size, Color.WHITE));
                break;
            default:
                break;
        }
    }

    /**
     * Resets every shape button, highlights the tapped one, and sets the brush view crop mode.
     * These numbers select the shape cases in applyShape.
     */
    @SuppressLint("NonConstantResourceId")
    public void chooseCropShape(View view) {
        findViewById(R.id.cropCircle).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropOval).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropHeart).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropTriangle).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropRightTriangle)
                .setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropStar).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropRhomb).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropPentagon).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropHexagon).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropOctagon).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(R.id.cropBubble).setBackgroundResource(R.drawable.eraser_bottom_button);
        findViewById(view.getId())
                .setBackgroundResource(R.drawable.eraser_bottom_button_selected);
        switch (view.getId()) {
            case R.id.cropBubble:
                brushView.setCropMode(11);
                break;
            case R.id.cropCircle:
                brushView.setCropMode(1);
                break;
            case R.id.cropHeart:
                brushView.setCropMode(3);
                break;
            case R.id.cropHexagon:
                brushView.setCropMode(9);
                break;
            case R.id.cropOctagon:
                brushView.setCropMode(10);
                break;
            case R.id.cropOval:
                brushView.setCropMode(2);
                break;
            case R.id.cropPentagon:
                brushView.setCropMode(8);
                break;
            case R.id.cropRhomb:
                brushView.setCropMode(7);
                break;
            case R.id.cropRightTriangle:
                brushView.setCropMode(5);
                break;
            case R.id.cropStar:
                brushView.setCropMode(6);
                break;
            case R.id.cropTriangle:
                brushView.setCropMode(4);
                break;
            default:
                break;
        }
    }

    /**
     * Prepares bitmaps for a new photo. Old scaled and working bitmaps are recycled, and the
     * source is scaled. baseBitmap becomes a mutable copy, and workingBitmap starts as a blank
     * bitmap of that size with the base drawn into it. An EraseSView overlay is added and linked
     * to imageView. Editor masks are scaled to the base size so their pixel coordinates match in
     * applyForegroundMask.
     */
    public void setupEditor() {
        scaledSourceReady = false;
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }

        if (workingBitmap != null) {
            workingBitmap.recycle();
            workingBitmap = null;
        }

        drawCanvas = null;
        scaledBitmap = scaleSourceBitmap();
        baseBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        workingBitmap =
                Bitmap.createBitmap(
                        baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(workingBitmap);
        drawCanvas.drawBitmap(baseBitmap, 0, 0, null);
        imageView.setImageBitmap(workingBitmap);
        RelativeLayout layout = findViewById(R.id.imageViewContainer);
        EraseSView eraseSView = new EraseSView(this);
        eraseSView.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        layout.addView(eraseSView);

        imageView.setEraseSView(eraseSView);
        if (foregroundBitmap != null)
            foregroundBitmap =
                    Bitmap.createScaledBitmap(
                            foregroundBitmap,
                            baseBitmap.getWidth(),
                            baseBitmap.getHeight(),
                            true);
        if (skyBitmap != null)
            skyBitmap =
                    Bitmap.createScaledBitmap(
                            skyBitmap,
                            baseBitmap.getWidth(),
                            baseBitmap.getHeight(),
                            true);
        clearHistory();
        selectErase();
    }

    /**
     * Wires every button to its handler. It also sets the initial blur to 3 screen pixels,
     * converted at the current zoom.
     */
    public void bindListeners() {
        backButton.setOnClickListener(this::onBackClick);
        resetButton.setOnClickListener(this::onResetClick);
        undoButton.setOnClickListener(this::onUndoButtonClick);
        redoButton.setOnClickListener(this::onRedoButtonClick);
        saveButton.setOnClickListener(this::onSaveButtonClick);
        lassoButton.setOnClickListener(this::onLassoButtonClick);
        eraseButton.setOnClickListener(this::onEraseButtonClick);
        removeBgButton.setOnClickListener(this::onBackgroundButtonClick);
        restoreButton.setOnClickListener(this::onRestoreButtonClick);
        targetAreaButton.setOnClickListener(this::onTargetAreaButtonClick);
        cropShapesButton.setOnClickListener(this::onCropShapesClick);
        ((ImageButton) findViewById(R.id.eyeDropperZoomButton))
                .setOnClickListener(this::onEyeDropperClick);
        findViewById(R.id.eyeDropperZoomIn).setOnClickListener(this::onZoomInClick);
        findViewById(R.id.eyeDropperZoomOut).setOnClickListener(this::onZoomOutClick);
        findViewById(R.id.eyeDropperFitToScreen).setOnClickListener(this::fitEyeDropperToScreen);
        currentBgButton.setOnClickListener(this::onBgButtonsToggle);

        blurButton = findViewById(R.id.blurButton);
        blurButton.setOnClickListener(this::onBlurClick);

        blurProgress = 3.0f;
        blurRadius = 3.0f / getCurrentZoom();
    }

    /**
     * Tiles a resource over a w×h bitmap. inScaled is false so each tile keeps its native pixel
     * size instead of being adjusted for screen density.
     */
    public Bitmap createTiledBitmap(Context ctx, int resId, int w, int h) {
        Rect rect = new Rect(0, 0, w, h);
        Paint paint = new Paint();
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), resId, opt);
        paint.setShader(new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawRect(rect, paint);
        return result;
    }

    /**
     * Image translation inside the view. Every screen-to-bitmap conversion here computes (screen −
     * offset) / zoom.
     */
    public PointF getImageOffset() {
        return imageView.getTransForm();
    }

    /**
     * Records the display size that scaleSourceBitmap fits the photo to. Density is truncated to
     * an integer.
     */
    public void measureScreen() {
        getWindowManager().getDefaultDisplay().getSize(screenSize = new Point());
        density = (int) getResources().getDisplayMetrics().density;
        getWindow().getDecorView().getWindowVisibleDisplayFrame(new Rect());
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
    }

    public float getCurrentZoom() {
        return imageView.getCurrentZoom();
    }

    /**
     * Shows or hides the small progress bar. It also sets window flag 16 while showing and clears
     * it when hiding.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingBar.setVisibility(View.VISIBLE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to target-area fill with brush view mode 2. touchInsideImage is kept when already
     * in this mode, so moving the threshold can still refine the previous fill.
     */
    public void selectThreshold() {
        if (mode != MODE_TARGET_AREA) touchInsideImage = false;
        widthContainer.setVisibility(View.GONE);
        thresholdContainer.setVisibility(View.VISIBLE);
        cropShapesContainer.setVisibility(View.GONE);
        if (mode == MODE_RESTORE) {
            mode = MODE_TARGET_AREA;
            redrawCanvas(false, true);
        }
        brushView.setMode(2);
        mode = MODE_TARGET_AREA;
        highlightTool(MODE_TARGET_AREA);
        imageView.setPan(false);
        panning = false;
        brushView.invalidate();
    }

    /**
     * Acts only when no gesture is in progress. The spinner is shown, then undo is posted so it
     * runs after the current event.
     */
    public void startUndo() {
        if (touchState == 0) {
            setLoading(true);
            new Handler().postDelayed(this::undo, 0);
        }
    }

    /**
     * Removes the newest entry only if it is a flood fill. Each recorded pixel gets back its value
     * from scaledBitmap, and the entry is dropped from all five lists without being placed on the
     * redo lists.
     */
    public void undoFloodFill() {
        int removedItem = paths.size() - 1;
        if (historyEntries.get(removedItem).mode == TYPE_FLOOD) {

            Vector<Point> points = pointLists.get(removedItem);

            for (int i = 0; i < points.size(); i++) {
                Point p = points.get(i);
                workingBitmap.setPixel(
                        p.x,
                        p.y,
                        scaledBitmap.getPixel(p.x, p.y));
            }

            pointLists.remove(removedItem);
            paths.remove(removedItem);
            historyEntries.remove(removedItem);
            strokeWidths.remove(removedItem);
            blurRadii.remove(removedItem);
        }
    }

    /**
     * Moves the brush cursor to the given screen point. Its radius is half the screen brush width,
     * and its offset is the current topOffset.
     */
    public void updateBrushCursor(float x, float y) {
        brushView.offset = topOffset;

        brushView.cursorX = x;
        brushView.cursorY = y;
        brushView.radius = brushWidth / 2f;
        brushView.invalidate();
    }

    /**
     * Shifts the cursor by the change in offset. Going from 250 to 300 moves it 50 pixels down,
     * matching the new mapping of touches.
     */
    public void shiftCursorOffset() {
        final int newY = topOffset;
        float change = newY - brushView.offset;
        brushView.cursorY += change;
        brushView.offset = newY;
        brushView.invalidate();
    }

    public void resetCursorSize() {
        brushView.radius = brushWidth / 2f;
        brushView.invalidate();
    }

    /**
     * Back never closes the screen directly. It shows a non-cancelable dialog whose text depends
     * on where the user came from, and OK finishes the activity.
     */
    @Override
    public void onBackPressed() {

        String alertMessage = getString(R.string.exit_eraser);
        if (comeFromForeground || comeFromSky)
            alertMessage = getString(R.string.go_back_to_editor_from_eraser);
        dialog =
                new AlertDialog.Builder(this)
                        .setMessage(alertMessage)
                        .setCancelable(false)
                        .setPositiveButton(
                                android.R.string.ok,
                                this::onExitConfirmed)
                        .setNegativeButton(
                                android.R.string.cancel,
                                (dialog, which) -> dialog.cancel())
                        .show();
    }

    /**
     * The order matters here. Views are found first, measureScreen runs before setupEditor needs
     * the screen size, and bindListeners reads the zoom from imageView. The photo is then decoded
     * from the intent, the editor is set up, the seek bars are configured, and the starting tool
     * is chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase);
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        brushView = findViewById(R.id.brushContainingView);
        widthContainer = findViewById(R.id.widthcontainer);
        cropShapesContainer = findViewById(R.id.cropShapesContainer);
        cropShapesContainer.setVisibility(View.GONE);
        thresholdContainer = findViewById(R.id.thresholdContainer);
        thresholdContainer.setVisibility(View.GONE);
        imageView = findViewById(R.id.drawingImageView);
        undoButton = findViewById(R.id.undoBtn);
        redoButton = findViewById(R.id.redoBtn);
        loadingBar = findViewById(R.id.progressBar);
        loadingBar.setVisibility(View.INVISIBLE);
        aiLoadingView = findViewById(R.id.aiLoadingView);
        aiLoadingView.setVisibility(View.GONE);
        currentPath = new Path();
        touchedPoints = new Vector<>();

        topBar = findViewById(R.id.topBar);
        navigationBarDetails = findViewById(R.id.navigationBarDetails);
        navigationBar = findViewById(R.id.navigationBar);
        imageViewContainer = findViewById(R.id.imageViewContainer);
        backButton = findViewById(R.id.backBtn);
        resetButton = findViewById(R.id.resetBtn);
        saveButton = findViewById(R.id.buttonSave);
        lassoButton = findViewById(R.id.lassoBtn);
        eraseButton = findViewById(R.id.eraseBtn);
        removeBgButton = findViewById(R.id.removeBgBtn);
        restoreButton = findViewById(R.id.restoreBtn);
        targetAreaButton = findViewById(R.id.targetAreaBtn);
        offsetSeekBar = findViewById(R.id.offsetSeekBar);
        widthSeekBar = findViewById(R.id.widthSeekBar);
        thresholdSeekBar = findViewById(R.id.thresholdSeekBar);
        cropShapesButton = findViewById(R.id.cropShapesButton);
        currentBgButton = findViewById(R.id.currentBgButton);
        selectBgBar = findViewById(R.id.selectBgBar);
        bitmapCache = new BitmapCache();

        measureScreen();
        bindListeners();

        Intent recreationIntent = getIntent();
        // SELECTED_PHOTO comes from the editor and may carry foreground or sky mask files. A
        // missing input stream is rethrown as a RuntimeException.
        if (recreationIntent.hasExtra("SELECTED_PHOTO")) {
            Uri uri =
                    (Uri)
                            recreationIntent.getExtras().get("SELECTED_PHOTO");
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                sourceBitmap =
                        BitmapFactory.decodeStream(in);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (recreationIntent.hasExtra("comeToEditForeground"))
                comeFromForeground = true;
            if (recreationIntent.hasExtra("foregroundFilePath")) {
                comeFromForeground = true;
                BitmapFactory.Options options = new BitmapFactory.Options();
                foregroundBitmap =
                        BitmapFactory.decodeFile(
                                recreationIntent.getStringExtra(
                                        "foregroundFilePath"),
                                options);
            }

            if (recreationIntent.hasExtra("comeToEditSky"))
                comeFromSky = true;
            if (recreationIntent.hasExtra("skyFilePath")) {
                comeFromSky = true;
                BitmapFactory.Options options = new BitmapFactory.Options();
                skyBitmap =
                        BitmapFactory.decodeFile(
                                recreationIntent.getStringExtra(
                                        "skyFilePath"),
                                options);
            }
        } else if (recreationIntent.hasExtra("ERASER_SELECTED_PHOTO")) {
            Uri uri =
                    (Uri)
                            recreationIntent
                                    .getExtras()
                                    .get("ERASER_SELECTED_PHOTO");
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                sourceBitmap =
                        BitmapFactory.decodeStream(in);
                sourceBitmap =
                        rotateByExif(
                                this.getApplicationContext(),
                                uri,
                                sourceBitmap);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                final String text = getResources().getString(R.string.out_of_memory_error);
                ImageUtils.showToastOnUiThread(this, text, 1);
                e.printStackTrace();
            }
        }
        // Without a decoded photo, setupEditor is skipped and only the out-of-memory message is
        // shown.
        if (sourceBitmap != null)
            try {
                setupEditor();
            } catch (OutOfMemoryError e) {
                final String text = getResources().getString(R.string.out_of_memory_error);
                ImageUtils.showToastOnUiThread(this, text, 1);
                e.printStackTrace();
            }
        else {
            final String text = getResources().getString(R.string.out_of_memory_error);
            ImageUtils.showToastOnUiThread(this, text, 1);
        }

        backgroundBitmap =
                createBackgroundPattern(
                        this,
                        R.drawable.transparent_background,
                        null);
        updateBrushCursor(screenSize.x / 2, screenSize.y / 2);
        imageView.setOnTouchListener(new EraseTouchListener());

        // The width bar runs from 0 to 150, which maps to a brush of 20 to 170 screen pixels. It
        // starts at 50 to match the default width of 70.
        widthSeekBar.setMax(150);
        widthSeekBar.setProgress((int) (brushWidth - 20f));
        widthSeekBar.setOnSeekBarChangeListener(new WidthSeekBarListener());

        offsetSeekBar.setMax(MAX_OFFSET);
        offsetSeekBar.setProgress(topOffset);
        offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekBarListener());

        // The threshold bar runs from 0 to 50 and starts at 25, the same value each target-area
        // tap resets it to.
        thresholdSeekBar.setMax(MAX_THRESHOLD);
        thresholdSeekBar.setProgress(MAX_THRESHOLD / 2);
        thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdSeekBarListener());

        // Editor callers start in MODE_AUTO_REMOVE so that applying their mask is recorded as an
        // auto-remove entry. A foreground mask leads to the erase tool. A sky mask leads to the
        // restore tool, and the remove-background button is hidden with the weight sum reduced to
        // 5.
        if (comeFromForeground || comeFromSky) {
            mode = MODE_AUTO_REMOVE;
            String msg =
                    getResources()
                            .getString(
                                    R.string
                                            .erase_everything_but_foreground);
            if (comeFromForeground) {
                if (foregroundBitmap != null)
                    applyForegroundMask(foregroundBitmap);
                selectErase();
            } else {
                if (skyBitmap != null) {
                    applyForegroundMask(skyBitmap);
                    selectRestore();
                } else selectErase();
                removeBgButton.setVisibility(View.GONE);
                navigationBar.setWeightSum(
                        5.0f);
                msg =
                        getResources()
                                .getString(R.string.erase_everything_but_sky);
            }
            ImageUtils.showToastOnUiThread(this, msg, 0);
        } else selectBackground();

        if (getFilesDir().getAbsolutePath() != null)
            AppConfig.filesDirPath = getFilesDir().getAbsolutePath();
    }

    /**
     * Switches crop shapes between cutting in and cutting out. The local mode shadows the field,
     * which is assigned explicitly, and cropShapeMode keeps the choice for later reopening.
     */
    public void onCropShapeModeChange(View view) {
        int mode;
        if (view.getId() == R.id.cropShapesCropOut) {
            findViewById(R.id.cropShapesCropOut)
                    .setBackgroundResource(R.drawable.eraser_toggle_btn_selected);
            findViewById(R.id.cropShapesCropIn).setBackgroundResource(R.drawable.eraser_toggle_btn);
            mode = MODE_CROP_OUT;
        } else {
            findViewById(R.id.cropShapesCropOut).setBackgroundResource(R.drawable.eraser_toggle_btn);
            findViewById(R.id.cropShapesCropIn)
                    .setBackgroundResource(R.drawable.eraser_toggle_btn_selected);
            mode = MODE_CROP_IN;
        }

        cropShapeMode = mode;

        highlightTool(mode);
        brushView.setMode(mode);
        this.mode = mode;
        brushView.invalidate();
    }

    /**
     * Stops the segmentation analyzer if one exists, empties the snapshot cache, and dismisses any
     * dialog still showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (segmenter != null && segmenter.analyzer != null) {
            try {
                segmenter.analyzer.stop();

            } catch (IOException e) {
                e.printStackTrace();
            }
            segmenter.analyzer = null;
        }
        if (bitmapCache != null) bitmapCache.clear();
        final Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) this.dialog.dismiss();
    }

    private void onRestoreButtonClick(View view) {
        selectRestore();
    }

    private void onTargetAreaButtonClick(View view) {
        selectThreshold();
    }

    /**
     * Each tap changes the zoom by 0.2.
     */
    private void onZoomInClick(View view) {
        imageView.setZoom(imageView.zoom + 0.2f);
    }

    private void onZoomOutClick(View view) {
        imageView.setZoom(imageView.zoom - 0.2f);
    }

    private void onBlurClick(View view) {
        showBlurPopup();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onResetClick(View view) {
        confirmReset();
    }

    private void hideLoadingOnFinish() {
        setLoadingVisible(false);
    }

    private void onUndoButtonClick(View view) {
        startUndo();
    }

    private void onRedoButtonClick(View view) {
        startRedo();
    }

    private void onSaveButtonClick(View view) {
        startSave();
    }

    private void onLassoButtonClick(View view) {
        selectLasso();
    }

    private void onEraseButtonClick(View view) {
        selectErase();
    }

    private void onBackgroundButtonClick(View view) {
        selectBackground();
    }

    /**
     * Pairs a replay type with the key of the snapshot cached when the edit was recorded.
     */
    private static class HistoryEntry {

        int mode;
        String key;

        public HistoryEntry(int mode, String key) {
            this.mode = mode;
            this.key = key;
        }
    }

    /**
     * Updates the brush while the bar moves. For example, progress 30 gives width 50, which is
     * 33.3 bitmap pixels at zoom 1.5.
     */
    class WidthSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            brushWidth = i + MIN_BRUSH_WIDTH;
            scaledStrokeWidth = (brushWidth / getCurrentZoom());
            resetCursorSize();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Two branches. Edits are handled when the view is not panning and either one finger is down
     * or 20 moves have passed. Otherwise events go to imageView for pan or zoom, and any partial
     * stroke is discarded.
     */
    class EraseTouchListener implements View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            lastTouchX = event.getX();
            // lastTouchY is stored with topOffset already removed, in the same space the edit
            // functions use.
            lastTouchY = event.getY() - topOffset;

            if (!panning &&
                    (event.getPointerCount() == 1 || moveThresholdReached)) {
                // Starts a gesture and resets the move counters. Brush and lasso tools begin a
                // path and pass their width, blur and mode to the view's preview. The layer type
                // chosen here stays until the stroke ends.
                if (action == MotionEvent.ACTION_DOWN) {
                    strokeStarted = false;
                    imageView.onTouchEvent(event);
                    touchState = 1;
                    moveCount = 0;
                    moveThresholdReached = false;
                    if ((mode == MODE_ERASE) || (mode == MODE_RESTORE) ||
                            (mode == MODE_LASSO)) {
                        startStroke(event.getX(), event.getY());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            imageView.setLayerType(
                                    View.LAYER_TYPE_HARDWARE,
                                    null);
                        else imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        imageView.setBrushPreview(
                                scaledStrokeWidth,
                                blurRadius,
                                mode,
                                scaledBitmap);
                    }
                    if (mode == MODE_LASSO) {
                        brushView.startLasso(event.getX(), event.getY());
                    }

                    // The crop start is kept in screen coordinates for applyShape. moveCount is
                    // counted on press, so a crop made without any move still passes the moveCount
                    // check on release.
                    if (mode == MODE_CROP_IN || mode == MODE_CROP_OUT) {
                        brushView.cropping = true;
                        brushView.cropStartX = event.getX();
                        brushView.cropStartY = event.getY();
                        if (redoPaths.size() > 0) clearRedoHistory();
                        if (moveCount < moveThreshold && ++moveCount == moveThreshold)
                            moveThresholdReached = true;
                    }
                    updateBrushCursor(event.getX(), event.getY());
                } else if (action == MotionEvent.ACTION_MOVE) {
                    float curX = event.getX();
                    float curY = event.getY();
                    if (touchState == 1) {
                        if (mode == MODE_LASSO) {
                            brushView.addLassoPoint(curX, curY);
                        }
                        updateBrushCursor(curX, curY);
                        if (mode == MODE_ERASE || mode == MODE_RESTORE ||
                                mode == MODE_LASSO) {
                            extendStroke(workingBitmap, curX, curY);
                            if (mode != MODE_LASSO) {
                                imageView.setPreviewPath(
                                        currentPath, true);
                                imageView.invalidate();
                            }
                        }
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                    if (touchState == 1) {
                        if (mode == MODE_TARGET_AREA) {
                            colorTolerance = MAX_THRESHOLD / 2;
                            thresholdSeekBar.setProgress(MAX_THRESHOLD / 2);
                            setFloodPoint(event.getX(), event.getY());

                        } else if (mode == MODE_COLOR_REMOVE) {
                            try {
                                magicWandSelect(event.getX(), event.getY());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ((mode == MODE_ERASE || mode == MODE_RESTORE ||
                                mode == MODE_LASSO || mode == MODE_CROP_IN || mode == MODE_CROP_OUT)
                                && moveCount > 0) {
                            if (mode == MODE_LASSO) {
                                brushView.lassoPath.reset();
                                brushView.invalidate();

                                if (strokeStarted) drawBlurredPath();
                            }
                            if (mode == MODE_CROP_IN || mode == MODE_CROP_OUT) {
                                brushView.cropping = false;
                                applyShape();
                                brushView.invalidate();
                                pushHistory();
                            }
                            imageView.setPreviewPath(null, false);
                            imageView.setLayerType(View.LAYER_TYPE_NONE, null);
                            // Erase and restore are drawn for real only now, and lasso was cut
                            // above. In all three cases the edit is recorded once, and only if the
                            // path entered the image.
                            if (strokeStarted) {
                                if (mode == MODE_ERASE || mode == MODE_RESTORE) drawCurrentPath();
                                pushHistory();
                            }
                        }
                    }
                    // Clearing the move counters here keeps the next gesture from inheriting
                    // multi-touch permission.
                    moveThresholdReached = false;
                    moveCount = 0;
                    touchState = 0;
                }
            } else {
                // First, check whether we've drawn/erased pixels.
                if (moveCount > 0) {
                    // A second finger in the middle of a stroke cancels it. The canvas is rebuilt
                    // from history and the unfinished path is cleared, while a lasso only loses
                    // its outline.
                    if (mode == MODE_ERASE || mode == MODE_RESTORE) {
                        redrawCanvas(false, false);
                        currentPath.reset();
                    } else if (mode == MODE_LASSO) {
                        brushView.lassoPath.reset();
                        brushView.invalidate();
                        currentPath.reset();
                    }
                    moveCount = 0;
                }
                imageView.onTouchEvent(event);
                touchState = 5;
            }

            // Any release returns the state to idle, so undo, redo, save and fit-to-screen can run
            // again.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
                touchState = 0;
            return true;
        }
    }

    /**
     * Acts only when the user lets go of the bar, so a fill does not run for every intermediate
     * value.
     */
    class ThresholdSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Target-area mode marks the last fill for removal and fills again with the new
            // tolerance. Colour-remove mode runs replaceColor using the current pixel at the last
            // seed.
            if (mode == MODE_COLOR_REMOVE || mode == MODE_TARGET_AREA) {
                colorTolerance = seekBar.getProgress();
                if (!touchInsideImage) return;
                if (mode == MODE_TARGET_AREA) {
                    // Redo the last fill with the new tolerance
                    needsFloodUndo = true;
                    scheduleFloodFill();
                } else if (mode == MODE_COLOR_REMOVE) {
                    try {
                        replaceColor(workingBitmap, workingBitmap.getPixel(lastX, lastY), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Progress is in tenths of a screen pixel. For example, 45 gives 4.5, which is 3.0 bitmap
     * pixels at zoom 1.5.
     */
    class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            blurRadius = (blurProgress = progress / 10f) / getCurrentZoom();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Changes the touch-to-edit offset and moves the cursor by the same amount as the bar slides.
     */
    class OffsetSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            topOffset = i;
            shiftCursorOffset();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

}
