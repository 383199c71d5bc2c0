/*
 * Runs a photo retouch screen. It loads the image path from the intent extras on a worker thread,
 * shrinks the image to a size limit and applies its EXIF rotation, then hands it to the picture
 * editor and its GL render view, where a native deform filter is built on the GL thread. Tool
 * buttons change editMode, the visible panels and the marker stickers. The two-way intensity bar
 * replays bloat, wrinkle or forward deforms around those markers, and touch callbacks deform under
 * the finger in waist and freehand modes. Most tool switches and the save button first export the
 * current render back into the editor as the new source and restore the filter, so edits stack.
 * Saving then writes a JPEG on another thread, stamped with the badge unless premium or
 * watermark-removed, and opens SaveActivity.
 */
package com.dravidex.collagemaker.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import iap.billing.core.IapConnector;
import iap.billing.core.IapError;
import iap.billing.core.IapListener;
import iap.billing.core.PurchaseInfo;
import iap.billing.core.SkuInfo;

import com.airbnb.lottie.LottieAnimationView;
import com.amnix.skinsmoothness.AmniXSkinSmooth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravidex.collagemaker.R;
import collage.editor.BitmapCallback;
import com.dravidex.collagemaker.util.AdUtils;
import common.AppConstants;
import common.AppUtils;
import common.FileUtils;
import common.Preferences;
import com.dravidex.collagemaker.v.CustomSeekBar;
import com.dravidex.collagemaker.v.PictureEditorView;
import com.dravidex.collagemaker.v.StickerView;
import com.dravidex.collagemaker.widget.sticker.MarkerSticker;
import sticker.Sticker;
import sticker.StickerIcon;
import stickerevent.ZoomIconEvent;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.wysaid.common.Viewport;
import org.wysaid.nativePort.CGEDeformFilterWrapper;
import org.wysaid.nativePort.CGEImageHandler;
import org.wysaid.view.ImageGLSurfaceView;

/**
 * The activity implements RewardListener so that AdUtils can report a finished rewarded ad back
 * through onRewardResult.
 */
@SuppressLint("StaticFieldLeak")
public class RetouchActivity extends BaseActivity implements AdUtils.RewardListener {
    /**
     * These are the values of editMode. MODE_WAIST and MODE_FREEHAND are also written into
     * pictureEditor.touchMode. MODE_WAIST shares the value 3 with MODE_WRINKLE, but the two are
     * kept in different fields (editMode and deformMode), so they never meet in one comparison.
     */
    private static final int MODE_WAIST = 3;
    private static final int MODE_FACE = 4;
    private static final int MODE_BREAST = 7;
    private static final int MODE_HIP = 9;
    private static final int MODE_BEAUTIFY = 10;
    private static final int MODE_FREEHAND = 11;

    /**
     * Both ids go to the connector as subscription ids and are matched again in
     * onPurchasedProductsFetched, where monthly stores premium type 0 and yearly stores type 1.
     */
    private static final String SKU_SUBSCRIPTION_MONTHLY = "photomo_monthly";
    private static final String SKU_SUBSCRIPTION_YEARLY = "photomo_yearly";

    /**
     * pictureEditor owns the stickers and reports touches, and renderView is its GL surface, which
     * draws the image through deformFilter.
     */
    public PictureEditorView pictureEditor;
    public ImageGLSurfaceView renderView;

    public ProgressBar loadingView;

    /**
     * The intensity bar runs in two directions. Once a marker tool sets its range to -100..100,
     * the absolute value of its degrees is the number of deform passes run per marker, and the
     * sign picks the direction.
     */
    private CustomSeekBar intensitySeekBar;
    private RelativeLayout resetLayout;


    /**
     * The badge shows only for users who are neither premium nor have the watermark removed.
     * Tapping it offers a rewarded ad.
     */
    public ImageView photomoSticker;

    /**
     * The field starts at the face value 4, which matches the showFaceMode(false) call that
     * layoutEditor makes once the image is laid out.
     */
    public int editMode = 4;

    /**
     * The filter is built in createDeformFilter, queued on the GL thread after an image is set, so
     * it is null until then. That is why every runnable that uses it checks for null first.
     * onDestroy releases it.
     */
    public CGEDeformFilterWrapper deformFilter;

    /**
     * lastX and lastY hold the start of the next forward-deform segment. lastTouchX and lastTouchY
     * hold the latest finger position, which the bloat and wrinkle loop reads on each pass.
     */
    public float lastX, lastY;
    float lastTouchX, lastTouchY;
    private float brushRadius;

    /**
     * One listener serves every tool button and dispatches on the view id. resetSurfaceFormat runs
     * first so that on API 26 the surface leaves its on-top transparent setup at the first tap.
     */
    View.OnClickListener toolClickListener = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View view) {
            resetSurfaceFormat();
            switch (view.getId()) {
                case R.id.showBreast:
                    showBreastMode();
                    // Leaving beautify drops the cached smoothing source, so the next beautify
                    // session captures a fresh bitmap that includes the deforms made since.
                    // Beautify itself does not recycle it.
                    recycleSkinBitmap();
                    break;

                case R.id.showHip:
                    showHipMode();
                    recycleSkinBitmap();
                    break;

                case R.id.showWaist:
                    showWaistMode();
                    recycleSkinBitmap();
                    break;

                case R.id.showFace:
                    showFaceMode(true);
                    recycleSkinBitmap();
                    break;
                case R.id.showBeautify:
                    showBeautifyMode();
                    break;

                case R.id.showFreehand:
                    showFreehandMode();
                    recycleSkinBitmap();
                    break;

                // These three buttons only change the freehand sub-mode and its highlight. Unlike
                // the tool buttons, they do not export or reset the image.
                case R.id.freehandBloatBtn:
                    selectDeformMode(MODE_BLOAT);
                    break;

                case R.id.freehandDeformBtn:
                    selectDeformMode(MODE_DEFORM);
                    break;

                case R.id.freehandWrinkleBtn:
                    selectDeformMode(MODE_WRINKLE);
                    break;

                // Both reset buttons undo only the deforms made since the last export, by
                // restoring the filter and re-rendering. Earlier exported edits stay, unlike the
                // reset-all dialog, which reloads the photo.
                case R.id.resetWaist:
                case R.id.resetFreehandBtn:
                    // The restore and the render request run inside the render view's flush
                    // callback rather than directly from this click handler.
                    renderView.flush(true,
                            () -> {
                                if (deformFilter != null) {
                                    deformFilter.restore();
                                    renderView.requestRender();
                                }
                            });
                    break;
            }
        }
    };

    private LinearLayout beautifyLayout;
    private SeekBar smoothSkinSeekBar;


    private LinearLayout freehandLayout;
    private SeekBar freehandSeekBar;

    /**
     * The skin smoothing singleton is shared. skinBitmap caches the base image, so that repeated
     * drags of the smoothing slider start from the same pixels instead of smoothing an already
     * smoothed result.
     */
    private final AmniXSkinSmooth skinSmoother = AmniXSkinSmooth.getInstance();
    Bitmap skinBitmap = null;


    /**
     * The path is kept so that the reset-all dialog can reload the original photo.
     */
    String photoPath;
    /**
     * The items are filled in onCreate in the order breast, waist, hip, face, beautify, freehand.
     * highlightTool indexes depend on that order.
     */
    private List<ToolItem> toolItems;


    /**
     * Breast button
     */
    public void showBreastMode() {
        // Hiding the panels first and then calling beginProcessing bakes the current deforms into
        // the source before this mode's markers are placed. The loading view that hideAllPanels
        // hides is shown again by beginProcessing.
        hideAllPanels();
        beginProcessing();
        intensitySeekBar.setVisibility(View.VISIBLE);
        intensitySeekBar.setRange(-100, 100);

        resetLayout.setVisibility(View.GONE);
        pictureEditor.setDrawCirclePoint(false);

        highlightTool(0);
        editMode = MODE_BREAST;
        // The bar returns to zero, so the new markers start with no deformation applied.
        intensitySeekBar.setCurrentDegrees(0);
        // The stickers are cleared before the two circle markers (ids 0 and 1) are added, so the
        // onScroll breast branch loops over exactly these two markers.
        pictureEditor.getStickers().clear();
        pictureEditor.addSticker(new MarkerSticker(RetouchActivity.this, 0, ContextCompat.getDrawable(this, R.drawable.retouch_marker_circle)));
        pictureEditor.addSticker(new MarkerSticker(RetouchActivity.this, 1, ContextCompat.getDrawable(this, R.drawable.retouch_marker_circle)));
        showSeekbarTutorial();
    }

    /**
     * Waist button
     */
    public void showWaistMode() {
        // Waist mode shows no intensity bar. Dragging on the image drives forwardDeform, a 15dp
        // circle marks the touch point, and the reset button becomes visible.
        hideAllPanels();
        beginProcessing();
        highlightTool(1);
        pictureEditor.setHandlingSticker(null);
        pictureEditor.setDrawCirclePoint(true);


        resetLayout.setVisibility(View.VISIBLE);
        // touchMode on the editor and editMode here both take the waist value. onTouchMove
        // branches only on editMode.
        pictureEditor.touchMode = MODE_WAIST;
        editMode = MODE_WAIST;
        intensitySeekBar.setCurrentDegrees(0);
        brushRadius = AppUtils.dpToPx(getApplicationContext(), 15);
        pictureEditor.setCircleRadius((int) brushRadius);
        // With no stickers left, onScrollStart and the cast loops in onScroll have nothing to
        // iterate.
        pictureEditor.getStickers().clear();
        showTouchTutorial("first_waist_tutorial");
    }


    /**
     * Hip button
     */
    public void showHipMode() {
        // Hip mode places one hip marker (id 2). The onScroll hip branch pushes horizontally at
        // both of its side edges.
        hideAllPanels();
        beginProcessing();
        intensitySeekBar.setVisibility(View.VISIBLE);
        intensitySeekBar.setRange(-100, 100);

        pictureEditor.setDrawCirclePoint(false);
        highlightTool(2);
        intensitySeekBar.setCurrentDegrees(0);
        editMode = MODE_HIP;
        pictureEditor.getStickers().clear();
        pictureEditor.addSticker(new MarkerSticker(RetouchActivity.this, 2, ContextCompat.getDrawable(this, R.drawable.retouch_marker_hip)));
        showSeekbarTutorial();
    }


    /**
     * Face button
     */
    public void showFaceMode(boolean doProcessing) {
        // doProcessing is false only when layoutEditor calls this method on a freshly loaded
        // image, where there are no deforms yet to export.
        hideAllPanels();
        if (doProcessing) {
            beginProcessing();
        }
        intensitySeekBar.setVisibility(View.VISIBLE);
        intensitySeekBar.setRange(-100, 100);
        resetLayout.setVisibility(View.GONE);
        pictureEditor.setDrawCirclePoint(false);
        highlightTool(3);
        editMode = MODE_FACE;
        intensitySeekBar.setCurrentDegrees(0);
        pictureEditor.getStickers().clear();
        // The single chin marker (id 4) is the shape from which the onScroll face branch derives
        // six push points.
        pictureEditor.addSticker(new MarkerSticker(RetouchActivity.this, 4, ContextCompat.getDrawable(this, R.drawable.retouch_marker_chin)));
        showSeekbarTutorial();

    }

    /**
     * Every tool method calls this first and then shows only its own panels again.
     */
    public void hideAllPanels() {
        intensitySeekBar.setVisibility(View.GONE);
        resetLayout.setVisibility(View.GONE);
        beautifyLayout.setVisibility(View.GONE);
        freehandLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }


    // IAP
    IapConnector iapConnector;

    /**
     * Connects billing with the two subscription ids and auto-acknowledges purchases. The listener
     * below writes premium state to Preferences and refreshes the badge.
     */
    public void initIap() {
        ArrayList<String> subsSkuList = new ArrayList<>();
        subsSkuList.add(SKU_SUBSCRIPTION_MONTHLY);
        subsSkuList.add(SKU_SUBSCRIPTION_YEARLY);
        iapConnector = new IapConnector(getApplicationContext(), getString(R.string.licensing_key))
                .setSubscriptionIds(subsSkuList)
                .autoAcknowledge()
                .connect();
        iapConnector.setBillingEventListener(new IapListener() {
            @Override
            public void onPurchasesChecked(boolean isPurchased) {
                Preferences.setPremium(getApplicationContext(), false, 0);
                updatePhotomoSticker();
            }

            @Override
            public void onPurchaseAcknowledged(PurchaseInfo purchase) {

            }

            @Override
            public void onProductsFetched(List<SkuInfo> skuDetailList) {

            }

            @Override
            public void onSubscriptionsFetched(List<SkuInfo> skuDetailList) {
                // Stores the details of each fetched subscription through AppUtils. An empty list
                // stores nothing.
                for (SkuInfo skuInfo : skuDetailList
                ) {
                    AppUtils.saveSkuInfo(skuInfo, getApplicationContext());
                }
            }

            @Override
            public void onBillingError(IapConnector connector, IapError errorCode) {

            }

            @Override
            public void onPurchasedProductsFetched(List<PurchaseInfo> purchases) {
                // For each owned purchase, premium is set with type 0 for monthly or 1 for yearly.
                // If both are owned, the later one in the list sets the type last. Unknown ids are
                // ignored, and the badge is refreshed even when the list is empty.
                for (PurchaseInfo p : purchases
                ) {
                    if (p.getSkuId().equals(SKU_SUBSCRIPTION_MONTHLY)) {
                        Preferences.setPremium(getApplicationContext(), true, 0);
                    } else if (p.getSkuId().equals(SKU_SUBSCRIPTION_YEARLY)) {
                        Preferences.setPremium(getApplicationContext(), true, 1);
                    }
                }
                updatePhotomoSticker();
            }
        });

    }



    /**
     * Beautify button
     */
    public void showBeautifyMode() {
        // Beautify shows no markers and no brush circle. The slider is set back to 0, and
        // smoothing runs only when a drag on the slider ends.
        hideAllPanels();
        beginProcessing();
        highlightTool(4);
        pictureEditor.setHandlingSticker(null);
        pictureEditor.setDrawCirclePoint(false);
        editMode = MODE_BEAUTIFY;
        pictureEditor.getStickers().clear();
        smoothSkinSeekBar.setProgress(0);
        beautifyLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Freehand button
     */
    public void showFreehandMode() {
        // Freehand starts in the bloat sub-mode. The brush circle radius is half the viewport
        // width times the slider percentage. For example, a 1080px viewport with the slider at 40
        // gives 540 × 0.4 = 216px.
        hideAllPanels();
        beginProcessing();
        highlightTool(5);
        pictureEditor.setHandlingSticker(null);
        pictureEditor.setDrawCirclePoint(true);
        pictureEditor.touchMode = MODE_FREEHAND;
        editMode = MODE_FREEHAND;
        selectDeformMode(MODE_BLOAT);
        intensitySeekBar.setCurrentDegrees(0);
        brushRadius = AppUtils.dpToPx(getApplicationContext(), 15);
        pictureEditor.setFreehandCircleRadius((int) (renderView.getRenderViewport().width / 2.0f * (freehandSeekBar.getProgress() / 100.0f)));
        pictureEditor.getStickers().clear();
        freehandLayout.setVisibility(View.VISIBLE);
        showTouchTutorial("first_freehand_tutorial");
    }

    private static final int MODE_BLOAT = 1;
    private static final int MODE_DEFORM = 2;
    private static final int MODE_WRINKLE = 3;

    int deformMode = MODE_BLOAT;

    private RelativeLayout freehandBtn;
    private RelativeLayout deformBtn;
    private RelativeLayout wrinkleBtn;

    /**
     * Records the sub-mode and gives only the matching button the selected background. A value
     * outside the three constants still updates deformMode but leaves all backgrounds unchanged.
     */
    void selectDeformMode(int mode) {
        deformMode = mode;

        switch (mode) {
            case MODE_BLOAT:
                freehandBtn.setBackgroundResource(R.drawable.retouch_freehand_btn_selected);
                deformBtn.setBackgroundResource(R.drawable.retouch_freehand_btn);
                wrinkleBtn.setBackgroundResource(R.drawable.retouch_freehand_btn);
                break;
            case MODE_DEFORM:
                freehandBtn.setBackgroundResource(R.drawable.retouch_freehand_btn);
                deformBtn.setBackgroundResource(R.drawable.retouch_freehand_btn_selected);
                wrinkleBtn.setBackgroundResource(R.drawable.retouch_freehand_btn);
                break;
            case MODE_WRINKLE:
                freehandBtn.setBackgroundResource(R.drawable.retouch_freehand_btn);
                deformBtn.setBackgroundResource(R.drawable.retouch_freehand_btn);
                wrinkleBtn.setBackgroundResource(R.drawable.retouch_freehand_btn_selected);
                break;
        }
    }


    /**
     * The bitmap is recycled and set to null, so the next smoothing drag captures a new base from
     * the editor.
     */
    private void recycleSkinBitmap() {
        if (skinBitmap != null) {
            skinBitmap.recycle();
            skinBitmap = null;
        }
    }


    /**
     * The tool at index gets its selected icon and colour, and every other tool is reset. An index
     * outside 0..5 leaves all tools unselected.
     */
    private void highlightTool(int index) {

        for (int idx = 0; idx < toolItems.size(); idx++) {

            if (idx == index) {
                ToolItem item = toolItems.get(idx);
                item.iconView.setImageResource(item.selectedIcon);
                item.labelView.setTextColor(ContextCompat.getColor(this, R.color.retouch_item_selected));
            } else {
                ToolItem item = toolItems.get(idx);
                item.iconView.setImageResource(item.normalIcon);
                item.labelView.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
        }
    }

    /**
     * Pairs a tool's icon view and label with its normal and selected drawables, so that
     * highlightTool can switch between them.
     */
    static class ToolItem {
        TextView labelView;
        ImageView iconView;
        int normalIcon;
        int selectedIcon;

        ToolItem(ImageView imageView, TextView text, int normal, int hightlighted) {
            this.normalIcon = normal;
            this.selectedIcon = hightlighted;
            this.iconView = imageView;
            this.labelView = text;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_retouch);


        // Billing connects early so that iapConnector exists before the badge can be tapped.
        initIap();

        photomoSticker = (ImageView) findViewById(R.id.photomo_sticker);
        photomoSticker.setOnClickListener(view -> onPhotoStickerClick(view));


        intensitySeekBar = (CustomSeekBar) findViewById(R.id.intensityTwoDirection);
        // This starting range is replaced with -100..100 by each marker tool before the bar is
        // shown.
        intensitySeekBar.setRange(-20, 20);

        pictureEditor = (PictureEditorView) findViewById(R.id.pictureEditorView);
        renderView = pictureEditor.getGLSurfaceView();
        // On API 26 exactly, the GL surface starts on top with a transparent format.
        // resetSurfaceFormat undoes this once, at the first tool tap or after layout.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            renderView.setZOrderOnTop(true);
            renderView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        }
        loadingView = (ProgressBar) findViewById(R.id.loadingView);
        ImageView breasIconVew = (ImageView) findViewById(R.id.breast);
        RelativeLayout breastBtn = (RelativeLayout) findViewById(R.id.showBreast);
        breastBtn.setOnClickListener(toolClickListener);
        TextView breastTextView = (TextView) findViewById(R.id.tvBoobs);

        ImageView waistView = (ImageView) findViewById(R.id.waist);
        RelativeLayout waistBtn = (RelativeLayout) findViewById(R.id.showWaist);
        waistBtn.setOnClickListener(toolClickListener);
        TextView waistTextView = (TextView) findViewById(R.id.tvWaist);


        resetLayout = (RelativeLayout) findViewById(R.id.resetWaist);
        resetLayout.setOnClickListener(toolClickListener);
        ImageView hipIconView = (ImageView) findViewById(R.id.seat);
        RelativeLayout hipBtn = (RelativeLayout) findViewById(R.id.showHip);
        hipBtn.setOnClickListener(toolClickListener);
        TextView hipTextView = (TextView) findViewById(R.id.tvSeat);


        ImageView faceIconView = (ImageView) findViewById(R.id.face);
        RelativeLayout faceBtn = (RelativeLayout) findViewById(R.id.showFace);
        faceBtn.setOnClickListener(toolClickListener);
        TextView faceTextView = (TextView) findViewById(R.id.tvFace);

        ImageView beautifyIconView = (ImageView) findViewById(R.id.beautify);
        RelativeLayout beautifyBtn = (RelativeLayout) findViewById(R.id.showBeautify);
        beautifyBtn.setOnClickListener(toolClickListener);
        TextView beautifyTextView = (TextView) findViewById(R.id.tvBeautify);

        beautifyLayout = (LinearLayout) findViewById(R.id.beautifyLayout);
        smoothSkinSeekBar = (SeekBar) findViewById(R.id.smoothSkinSeekBar);
        // Smoothing runs only when the drag stops, so the native SDK runs once per drag rather
        // than once per progress step.
        smoothSkinSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The base bitmap is captured on the first drag only. Later drags in the same
                // session smooth that same base, so the newest level replaces the previous one
                // instead of adding to it.
                if (skinBitmap == null) {
                    skinBitmap = pictureEditor.getCurrentBitmap();
                }
                // The SDK runs a full store, init, smooth, read and uninit cycle on every drag.
                // The result is only shown on the render view and reaches the editor source at the
                // next export.
                skinSmoother.storeBitmap(skinBitmap, false);
                skinSmoother.initSdk();
                skinSmoother.startSkinSmoothness(seekBar.getProgress());
                Bitmap smoothedBmp = skinSmoother.getBitmap();
                skinSmoother.unInitSdk();
                renderView.setImageBitmap(smoothedBmp);

            }
        });

        freehandLayout = (LinearLayout) findViewById(R.id.freehandLayout);
        ImageView freehandIconView = (ImageView) findViewById(R.id.freehand);
        RelativeLayout freehandBtn = (RelativeLayout) findViewById(R.id.showFreehand);
        freehandBtn.setOnClickListener(toolClickListener);
        TextView freehandTextView = (TextView) findViewById(R.id.tvFreehand);
        freehandSeekBar = (SeekBar) findViewById(R.id.freehandSeekbar);
        freehandSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Uses the same radius formula as showFreehandMode, so the on-screen circle
                // follows the slider while it is dragged.
                pictureEditor.setFreehandCircleRadius((int) (renderView.getRenderViewport().width / 2.0f * (freehandSeekBar.getProgress() / 100.0f)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The explicit this is needed because the local freehandBtn declared above, the tool
        // button, hides the field that holds the bloat sub-mode button.
        this.freehandBtn = (RelativeLayout) findViewById(R.id.freehandBloatBtn);
        this.deformBtn = (RelativeLayout) findViewById(R.id.freehandDeformBtn);
        this.wrinkleBtn = (RelativeLayout) findViewById(R.id.freehandWrinkleBtn);

        final View resetFreehandBtn = findViewById(R.id.resetFreehandBtn);
        resetFreehandBtn.setOnClickListener(toolClickListener);

        this.freehandBtn.setOnClickListener(toolClickListener);
        this.deformBtn.setOnClickListener(toolClickListener);
        this.wrinkleBtn.setOnClickListener(toolClickListener);


        // The order of these items defines the indexes that the show*Mode methods pass to
        // highlightTool (0 breast to 5 freehand).
        toolItems = new ArrayList<ToolItem>();
        toolItems.add(new ToolItem(breasIconVew, breastTextView, R.drawable.retouch_breast, R.drawable.retouch_breast_selected));
        toolItems.add(new ToolItem(waistView, waistTextView, R.drawable.retouch_waist, R.drawable.retouch_waist_selected));
        toolItems.add(new ToolItem(hipIconView, hipTextView, R.drawable.retouch_hip, R.drawable.retouch_hip_selected));
        toolItems.add(new ToolItem(faceIconView, faceTextView, R.drawable.retouch_face, R.drawable.retouch_face_selected));
        toolItems.add(new ToolItem(beautifyIconView, beautifyTextView, R.drawable.retouch_beautify, R.drawable.retouch_beautify_selected));
        toolItems.add(new ToolItem(freehandIconView, freehandTextView, R.drawable.retouch_freehand, R.drawable.retouch_freehand_selected));

        pictureEditor.setBackgroundColor(Color.BLACK);
        pictureEditor.setLocked(false);
        pictureEditor.setConstrained(true);

        intensitySeekBar.setScrollingListener(new CustomSeekBar.ScrollingListener() {
            @Override
            public void onScrollStart() {
                // Each marker saves its position at the start of a scroll. The unchecked cast
                // assumes every sticker is a MarkerSticker, which holds because non-marker modes
                // clear the list.
                List<MarkerSticker> stickerList = (List<MarkerSticker>) (List) pictureEditor.getStickers();
                for (MarkerSticker dst : stickerList
                ) {
                    dst.savePosition();
                }
            }

            @Override
            public void onScrollEnd() {
                // One final render is requested after the scroll ends, after the per-step lazy
                // flushes.
                renderView.requestRender();
            }

            @Override
            public void onScroll(int currentDegrees) {


                // The viewport size is passed as the canvas size to every deform call below.
                final Viewport viewport = renderView.getRenderViewport();
                final float x = viewport.width;
                final float y = viewport.height;


                if (editMode == MODE_BREAST) {
                    // change breast size
                    renderView.lazyFlush(true, () -> {
                        if (deformFilter == null) return;

                        deformFilter.restore();
                        for (Sticker dst : pictureEditor.getStickers()
                        ) {
                            PointF center = ((MarkerSticker) dst).getCenter();
                            RectF rect = dst.getBoundRect();
                            // The deform radius is half the marker's bound width. A 200px-wide
                            // marker, for example, deforms within 100px of its centre.
                            float deformRadius = Math.abs(rect.right - rect.left) / 2;
                            Log.i("CURRENT", editMode + "");

                            for (int i = 0; i < Math.abs(currentDegrees); i++) {
                                if (currentDegrees > 0)
                                    deformFilter.bloatDeform(center.x, center.y, x, y, deformRadius, 0.03f);
                                else if (currentDegrees < 0)
                                    deformFilter.wrinkleDeform(center.x, center.y, x, y, deformRadius, 0.03f);
                            }
                        }
                    });
                } else if (editMode == MODE_FACE) {

                    // change face shape
                    renderView.lazyFlush(true, () -> {

                        if (deformFilter == null) return;
                        deformFilter.restore();
                        List<MarkerSticker> listStickers = (List<MarkerSticker>) (List) pictureEditor.getStickers();
                        for (MarkerSticker dst : listStickers
                        ) {
                            PointF center = dst.getCenter();
                            RectF rect = dst.getBoundRect();
                            // deformRadius, half the marker radius, is how far each push point
                            // moves, while the full marker radius is the area of effect.
                            int deformRadius = dst.getRadius() / 2;

                            // Three points per side are derived from the bound rect. For example,
                            // with left 100, right 300, top 50, bottom 250 and centre x 200, the
                            // right side gets x 300, 275 and 250 and the left side x 100, 125 and
                            // 150, with y at 50, 100 and 150.
                            float rightSideMiddlePointX = (center.x + rect.right) / 2;
                            float rightSideTopPointY = (rect.bottom + rect.top) / 2;
                            float rightSideMiddlePointTopX = rect.right - (rect.right - rightSideMiddlePointX) / 2;

                            float leftSideMiddlePointX = (rect.left + center.x) / 2;
                            float leftSideTopPointY = rect.top + (rightSideTopPointY - rect.top) / 2;
                            float leftSideMiddlePointTopX = rect.left + (leftSideMiddlePointX - rect.left) / 2;

                            for (int i = 0; i < Math.abs(currentDegrees); i++) {
                                // Positive degrees push each point toward the centre, and negative
                                // degrees push it outward. The strength rises from 0.002 at the
                                // top through 0.005 to 0.007 at the middle height.
                                if (currentDegrees > 0) {

                                    // right side
                                    deformFilter.forwardDeform(rect.right, rect.top, rect.right - deformRadius, rect.top, x, y, dst.getRadius(), 0.002f);
                                    deformFilter.forwardDeform(rightSideMiddlePointTopX, leftSideTopPointY, rightSideMiddlePointTopX - deformRadius, leftSideTopPointY, x, y, dst.getRadius(), 0.005f);
                                    deformFilter.forwardDeform(rightSideMiddlePointX, rightSideTopPointY, rightSideMiddlePointX - deformRadius, rightSideTopPointY, x, y, dst.getRadius(), 0.007f);

                                    // left side
                                    deformFilter.forwardDeform(rect.left, rect.top, rect.left + deformRadius, rect.top, x, y, dst.getRadius(), 0.002f);
                                    deformFilter.forwardDeform(leftSideMiddlePointTopX, leftSideTopPointY, leftSideMiddlePointTopX + deformRadius, leftSideTopPointY, x, y, dst.getRadius(), 0.005f);
                                    deformFilter.forwardDeform(leftSideMiddlePointX, rightSideTopPointY, leftSideMiddlePointX + deformRadius, rightSideTopPointY, x, y, dst.getRadius(), 0.007f);

                                } else if (currentDegrees < 0) {

                                    // right side
                                    deformFilter.forwardDeform(rect.right, rect.top, rect.right + deformRadius, rect.top, x, y, dst.getRadius(), 0.002f);
                                    deformFilter.forwardDeform(rightSideMiddlePointTopX, leftSideTopPointY, rightSideMiddlePointTopX + deformRadius, leftSideTopPointY, x, y, dst.getRadius(), 0.005f);
                                    deformFilter.forwardDeform(rightSideMiddlePointX, rightSideTopPointY, rightSideMiddlePointX + deformRadius, rightSideTopPointY, x, y, dst.getRadius(), 0.007f);

                                    // left side
                                    deformFilter.forwardDeform(rect.left + deformRadius, rect.top, rect.left, rect.top, x, y, dst.getRadius(), 0.002f);
                                    deformFilter.forwardDeform(leftSideMiddlePointTopX, leftSideTopPointY, leftSideMiddlePointTopX - deformRadius, leftSideTopPointY, x, y, dst.getRadius(), 0.005f);
                                    deformFilter.forwardDeform(leftSideMiddlePointX, rightSideTopPointY, leftSideMiddlePointX - deformRadius, rightSideTopPointY, x, y, dst.getRadius(), 0.007f);

                                }
                            }
                        }
                    });


                } else if (editMode == MODE_HIP) {
                    // change Hip size
                    renderView.lazyFlush(true, () -> {

                        // Each pass pushes horizontally at the marker's centre height along a 40px
                        // line across each side edge. Positive degrees move the edges outward and
                        // negative degrees move them inward. At zero the loop runs no passes.
                        if (deformFilter == null) return;
                        deformFilter.restore();
                        List<MarkerSticker> listStickers = (List<MarkerSticker>) (List) pictureEditor.getStickers();
                        for (MarkerSticker dst : listStickers
                        ) {
                            PointF center = dst.getCenter();
                            RectF rect = dst.getBoundRect();

                            for (int i = 0; i < Math.abs(currentDegrees); i++) {
                                if (currentDegrees > 0) {
                                    deformFilter.forwardDeform(rect.right - 20, center.y, rect.right + 20, center.y, x, y, dst.getRadius(), 0.01f);
                                    deformFilter.forwardDeform(rect.left + 20, center.y, rect.left - 20, center.y, x, y, dst.getRadius(), 0.01f);
                                } else {
                                    deformFilter.forwardDeform(rect.right + 20, center.y, rect.right - 20, center.y, x, y, dst.getRadius(), 0.01f);
                                    deformFilter.forwardDeform(rect.left - 20, center.y, rect.left + 20, center.y, x, y, dst.getRadius(), 0.01f);
                                }
                            }
                        }
                    });
                }

            }
        });
        pictureEditor.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {

            }

            @Override
            public void onTouchOutside() {

            }

            @Override
            public void onStickerClicked(Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(Sticker sticker) {

            }

            @Override
            public void onTouchUp(float x, float y) {

                // The release point is recorded, and clearing deforming ends the do-while in
                // startDeformLoop.
                lastX = x;
                lastY = y;
                deforming = false;
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
                // Finishing a marker drag hides the loading view.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {

            }

            @Override
            public void onTouchMove(float x, float y) {
                final Viewport viewport = renderView.getRenderViewport();
                final float w = viewport.width;
                final float h = viewport.height;


                if (editMode == MODE_WAIST) {
                    // Each move adds one segment from the last point to the current one, with a
                    // fixed radius of 100 and strength 0.05. lastX and lastY advance inside the
                    // queued runnable, so the next segment starts where this one ended.
                    renderView.lazyFlush(true, () -> {

                        if (null != deformFilter) {
                            deformFilter.forwardDeform(lastX, lastY, x, y, w, h, 100f, 0.05f);
                            lastX = x;
                            lastY = y;
                        }
                    });
                } else if (editMode == MODE_FREEHAND) {

                    // The latest finger position is stored in every freehand sub-mode, because the
                    // bloat and wrinkle loop reads it on each pass. Only the deform sub-mode drags
                    // segments here.
                    lastTouchX = x;
                    lastTouchY = y;
                    // freehand process
                    if (deformMode == MODE_DEFORM) {
                        renderView.lazyFlush(true, () -> {

                            if (null != deformFilter) {
                                deformFilter.forwardDeform(lastX, lastY, lastTouchX, lastTouchY, w, h, w / 2 * (freehandSeekBar.getProgress() / 100.0f), 0.05f);
                                lastX = x;
                                lastY = y;
                            }
                        });

                    }
                }

            }

            @Override
            public void onTouchDown(float x, float y) {
                // The touch-down point starts the first segment. In the bloat or wrinkle sub-modes
                // it also starts the repeating deform loop, which runs until onTouchUp.
                lastX = x;
                lastY = y;

                if (editMode == MODE_FREEHAND) {
                    if (deformMode == MODE_BLOAT || deformMode == MODE_WRINKLE) {
                        deforming = true;
                        lastTouchX = x;
                        lastTouchY = y;
                        startDeformLoop();
                    }
                }
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {

            }
        });

        // The separate compare image stays hidden, because comparing works by fading the GL
        // surface instead.
        ImageView v = (ImageView) findViewById(R.id.compareImageView);
        v.setVisibility(View.GONE);

        ImageView compareImageView = (ImageView) findViewById(R.id.compare);
        compareImageView.setOnTouchListener((view, motionEvent) -> onCompareTouch(view, motionEvent));

        findViewById(R.id.exitEditMode).setOnClickListener(v_ -> showDiscardDialog(v_));
        findViewById(R.id.save).setOnClickListener(v_ -> onSaveClick(v_));
        findViewById(R.id.resetAllBtn).setOnClickListener(v_ -> showResetDialog(v_));


        // icon on corner of sticker
        StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.multi_ic_sticker_ic_scale_black), 3, "ZOOM");
        deleteIcon.setIconEvent(new ZoomIconEvent());
        StickerIcon zoomIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.multi_ic_sticker_ic_scale_black_2), 2, "ZOOM");
        zoomIcon.setIconEvent(new ZoomIconEvent());
        pictureEditor.setIcons(Arrays.asList(deleteIcon, zoomIcon));
        // Without extras no image loads, deformFilter stays null, and the deform runnables return
        // early.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            photoPath = extras.getString("SELECTED_PHOTO");
            loadImage(photoPath);
        }
    }

    /**
     * While the button is held, the GL surface is fully transparent, so the view beneath it shows
     * through. Release or cancel restores full opacity and returns false.
     */
    private boolean onCompareTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pictureEditor.getGLSurfaceView().setAlpha(0f);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pictureEditor.getGLSurfaceView().setAlpha(1f);
                return false;
            default:
                return true;
        }
    }

    private void showDiscardDialog(View v) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_discard_title)
                .setPositiveButton(android.R.string.yes, (dialog_, which) -> onDiscardConfirmed(dialog_, which))
                .setNegativeButton(android.R.string.no, (dialog_, which) -> dialog_.dismiss())
                .create();
        dialog.show();

    }

    /**
     * Confirming the dialog closes the screen without saving.
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        finish();
    }

    private void showResetDialog(View v) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_reset_title)
                .setPositiveButton(android.R.string.yes, (dialog_, which) -> onResetConfirmed(dialog_, which))
                .setNegativeButton(android.R.string.no, (dialog_, which) -> dialog_.dismiss())
                .create();
        dialog.show();
    }

    /**
     * Restores the filter and then reloads the photo from photoPath, which discards every exported
     * edit.
     */
    private void onResetConfirmed(DialogInterface dialog, int which) {
        renderView.flush(true,
                () -> restoreDeform());
        loadImage(photoPath);
    }

    private void restoreDeform() {
        if (deformFilter != null) {
            deformFilter.restore();
            renderView.requestRender();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The native filter is released and the reference cleared. The smoothing SDK is also told
        // to clean up.
        if (deformFilter != null) {
            deformFilter.release(true);
            deformFilter = null;
        }

        if (skinSmoother != null) {
            skinSmoother.onDestroy();
        }
    }


    /**
     * Save button
     */
    private void onSaveClick(View v) {
        // Saving starts with the same export as a tool switch, with saving set so that the
        // exported bitmap is also written out.
        beginBackgroundProcessing(true);
    }

    private void beginProcessing() {
        beginBackgroundProcessing(false);
    }


    /**
     * Touches are blocked while the export runs on a single-thread executor. shutdown lets that
     * one task finish and then ends the thread.
     */
    private void beginBackgroundProcessing(final boolean saving) {
        setLoading(true);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> processImage(saving));
        executor.shutdown();
    }

    /**
     * The export callback posts to the main thread. It makes the exported bitmap the editor's new
     * source and restores the filter, so that the deforms already baked in are not drawn a second
     * time, and then saves the same bitmap if requested.
     */
    private void processImage(boolean saving) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        pictureEditor.exportBitmap(new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap result) {
                mainHandler.post(() -> {
                    setLoading(false);
                    pictureEditor.setImageSource(result);
                    setLoading(false);
                    renderView.flush(true, () -> {
                        if (null != deformFilter) {
                            deformFilter.restore();
                            renderView.requestRender();
                        }
                    });

                    if (saving) {
                        saveEditedBitmap(result);
                    }
                });
            }
        });
    }


    /**
     * The viewport size is captured once. About every 10ms, one bloat or wrinkle pass of strength
     * 0.01 is queued at the latest touch point. The radius is width / 2 × slider percentage, for
     * example 1000 / 2 × 0.5 = 250. Each press starts a new thread.
     */
    private void startDeformLoop() {
        Viewport viewport = renderView.getRenderViewport();
        final float x = viewport.width;
        final float y = viewport.height;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
                    do {
                        try {
                            Thread.sleep(10);
                            renderView.flush(true, () -> {
                                // deforming is checked again inside the runnable, so passes still
                                // queued when the finger lifts do nothing.
                                if (deforming) {
                                    if (null != deformFilter) {
                                        if (deformMode == MODE_BLOAT) {
                                            deformFilter.bloatDeform(lastTouchX, lastTouchY, x, y, x / 2 * (freehandSeekBar.getProgress() / 100.0f), 0.01f);
                                        } else if (deformMode == MODE_WRINKLE) {
                                            deformFilter.wrinkleDeform(lastTouchX, lastTouchY, x, y, x / 2 * (freehandSeekBar.getProgress() / 100.0f), 0.01f);
                                        }
                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (deforming);
                });
        executor.shutdown();


    }

    boolean deforming = false;

    private void createDeformFilter(Bitmap bitmap) {

        // The filter is sized to the image scaled down to fit the viewport, but never scaled up.
        // For example, a 2000×1500 image in a 1000×1000 viewport gives scales 0.5 and 0.667, so
        // min 0.5 and 1000×750. A smaller image keeps its own size.
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        float scaleX = renderView.getRenderViewport().width / (float) width;
        float scaleY = renderView.getRenderViewport().height / (float) height;
        float scale = Math.min(scaleX, scaleY);

        if (scale < 1.0f) {
            width *= scale;
            height *= scale;
        }

        deformFilter = CGEDeformFilterWrapper.create((int) width, (int) height, 10f);
        deformFilter.setUndoSteps(200);
        if (deformFilter != null) {
            // The native filter is attached by its address and processed once, so the first frame
            // already passes through it.
            CGEImageHandler handler = renderView.getImageHandler();
            handler.setFilterWithAddres(deformFilter.getNativeAddress());
            handler.processFilters();
        }
    }

    private void setEditorBitmap(Bitmap bitmap) {
        // The image goes to the render view first. Filter creation is queued for the GL thread,
        // and layout is posted to the view's message queue to run afterwards.
        renderView.setImageBitmap(bitmap);
        renderView.queueEvent(() -> createDeformFilter(bitmap));   // create the deform filter on the GL thread

        pictureEditor.post(() -> layoutEditor());
    }

    private void layoutEditor() {
        // The editor is sized to exactly the render viewport and centred, so that sticker and
        // touch coordinates line up with the drawn image.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(renderView.getRenderViewport().width, renderView.getRenderViewport().height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        pictureEditor.setLayoutParams(layoutParams);

        if (!AppConstants.isPremium()) {
            // For users who are not premium, the badge is resized 500ms later, once the editor has
            // its new size.
            pictureEditor.postDelayed(() -> resizeEditorView(), 500);
        }

        resetSurfaceFormat();
        // Face mode is entered without an export, because the image was just loaded.
        showFaceMode(false);
    }

    private void saveEditedBitmap(Bitmap result) {

        // Writing the file happens on a single-thread executor while touches stay blocked.
        // openSaveActivity or showSaveError later unblocks them.
        setLoading(true);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> saveBitmapToGallery(result));
        executor.shutdown();
    }

    private void showWatermarkRemovalAd() {
        // The rewarded-ad dialog needs the billing connector. Without it, a non-fatal is recorded
        // in Crashlytics and a toast is shown instead.
        if (iapConnector != null) {
            AdUtils.showRewardedAdDialog(this, iapConnector, RetouchActivity.this, AdUtils.RewardType.WATCH_AD_TO_REMOVE_WATERMARK);
        } else {
            FirebaseCrashlytics.getInstance().setCustomKey("RetouchActivity", "iapConnector is null");
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Exception"));
            AppUtils.showToast(this, getString(R.string.problem_on_iap), Toast.LENGTH_SHORT);
        }
    }

    private void saveBitmapToGallery(Bitmap result) {

        Handler mainHandler = new Handler(Looper.getMainLooper());
        File f;
        // Premium or reward-unlocked users get the export saved as it is. Everyone else gets a
        // copy with the badge stamped on it.
        if (AppConstants.isPremium() || AppConstants.watermarkRemoved) {

            // premium version
            f = FileUtils.saveBitmap(this, result, AppConstants.ImageFormat.JPEG);
        } else {

            // free version, stamping watermark
            Bitmap watermarkedBitmap = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(watermarkedBitmap);
            canvas.drawBitmap(result, 0f, 0f, null);

            Paint alphaPaint = new Paint();
            alphaPaint.setAntiAlias(true);
            alphaPaint.setDither(true);
            alphaPaint.setAlpha(125);

            Bitmap watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photomo_sticker);
            float scale = 1f;
            // The badge height is the longer image side divided by watermarkRatio, and its width
            // keeps the drawable's aspect ratio. For example, a 400×200 drawable with a target
            // height of 300 becomes 600×300.
            int watermarkHeight = (int) (Math.max(result.getWidth(), result.getHeight()) * scale / AppConstants.watermarkRatio);
            int watermarkWidth = (int) (watermarkBitmap.getWidth() * (watermarkHeight * 1.0f / watermarkBitmap.getHeight()));

            watermarkBitmap = Bitmap.createScaledBitmap(watermarkBitmap, watermarkWidth, watermarkHeight, true);

            // The badge goes in the bottom-right corner, inset 5dp from both edges.
            canvas.drawBitmap(watermarkBitmap,
                    result.getWidth() - watermarkBitmap.getWidth() - AppUtils.dpToPx(getApplicationContext(), 5),
                    result.getHeight() - watermarkBitmap.getHeight() - AppUtils.dpToPx(getApplicationContext(), 5),
                    alphaPaint);

            f = FileUtils.saveBitmap(this, watermarkedBitmap,
                    AppConstants.ImageFormat.JPEG);

            // Only the stamped copy is recycled. result is still the editor's current source and
            // is not recycled here.
            if (AppUtils.isValid(watermarkedBitmap)) {
                watermarkedBitmap.recycle();
            }
        }


        try {

            // Scanning the new file lets the media store index it.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{f.getAbsolutePath()},
                    null,
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onMediaScannerConnected() {
                        }

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            // The activity opens on the main thread, after the scan has been requested.
            mainHandler.post(() -> openSaveActivity(f));
        } catch (Exception e) {
            e.printStackTrace();
            mainHandler.post(() -> showSaveError());
        }
    }

    private void showSaveError() {
        // Clears the loading state and then shows the failure toast.
        setLoading(false);
        AppUtils.showToast(this, getResources().getString(R.string.toast_1), Toast.LENGTH_SHORT);
    }

    private void openSaveActivity(File file) {
        // Unblocks touches before SaveActivity opens with the saved file's absolute path.
        setLoading(false);
        Intent intent = new Intent(RetouchActivity.this, SaveActivity.class);
        intent.putExtra("path", file.getAbsolutePath());
        startActivity(intent);
    }

    private void onPhotoStickerClick(View view) {
        // Taps are ignored while the window lacks focus, so the ad dialog does not open over
        // another window.
        if (!hasWindowFocus()) {
            return;
        }
        showWatermarkRemovalAd();
    }


    private void resizeEditorView() {
        try {

            // Visibility is refreshed first, and then the badge is resized.
            updatePhotomoSticker();

            // Uses the same ratio as the stamp drawn in saveBitmapToGallery. The badge's current
            // layout width is scaled by the same factor as its height, so its aspect ratio is
            // kept. Exceptions are only logged.
            int photomoStickerHeight = (int) (Math.max(pictureEditor.getWidth(), pictureEditor.getHeight()) / AppConstants.watermarkRatio);
            float scale = 1f;
            int layoutWidth = (int) (photomoSticker.getLayoutParams().width * (photomoStickerHeight / (photomoSticker.getLayoutParams().height * 1.0f)) * scale);

            photomoSticker.getLayoutParams().width = layoutWidth;
            photomoSticker.getLayoutParams().height = photomoStickerHeight;

            photomoSticker.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadImage(String selectedImagePath) {
        // Decoding runs on a new single-thread executor, and the result comes back to the main
        // thread in loadBitmapFromPath.
        Executors.newSingleThreadExecutor()
                .execute(
                        () -> loadBitmapFromPath(selectedImagePath));
    }

    private void loadBitmapFromPath(String selectedImagePath) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        try {
            // The path becomes a file Uri, and the bitmap is decoded through the content resolver.
            Uri uri = Uri.fromFile(new File(selectedImagePath));
            Bitmap originBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            Bitmap resultBitmap;

            float w = originBitmap.getWidth();
            float h = originBitmap.getHeight();
            float maxImageSize = AppConstants.maxImageSize;

            // The image is scaled down so that its longer side fits maxImageSize. For example,
            // ratios of 2 and 1.5 give maxScale 2, so both sides are halved. If maxScale is 1 or
            // less, the image keeps its size.
            float maxScale = Math.max((w / maxImageSize), (h / maxImageSize));
            if (maxScale > 1.0f) {
                originBitmap = Bitmap.createScaledBitmap(originBitmap, (int) (w / maxScale), (int) (h / maxScale), false);
            }

            final ExifInterface exif;
            // EXIF is read from a second stream on the same Uri. The stored orientation is applied
            // after scaling, with normal as the default when the tag is missing.
            try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                exif = new ExifInterface(inputStream);
            }
            resultBitmap = AppUtils.rotateBitmap(originBitmap, exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL));

            // The unrotated bitmap is recycled only when rotateBitmap returned a different bitmap.
            if (resultBitmap != originBitmap) {
                originBitmap.recycle();
            }

            Bitmap finalBitmap = resultBitmap;
            mainHandler.post(() -> onBitmapLoaded(finalBitmap));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in decoding, EXIF or rotation ends up on the null path in
            // onBitmapLoaded.
            mainHandler.post(() -> onBitmapLoaded(null));
        }
    }

    private void onBitmapLoaded(Bitmap resultBitmap) {
        if (resultBitmap != null) {
            // Once the editor accepts the source, setEditorBitmap wires up the render view and the
            // filter.
            pictureEditor.setSourceBitmap(resultBitmap, () -> setEditorBitmap(resultBitmap));
        } else {
            AppUtils.showToast(RetouchActivity.this, getString(R.string.image_cant_be_loaded), Toast.LENGTH_SHORT);
            // The error toast shows first, and the screen closes one second later.
            new Handler().postDelayed(() -> RetouchActivity.this.finish(), 1000);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A visible badge is checked again on resume, so it hides after a purchase or a reward
        // granted elsewhere.
        if (photomoSticker.getVisibility() == View.VISIBLE) {
            updatePhotomoSticker();
        }
    }

    public void setLoading(boolean loading) {
        if (loading) {
            // FLAG_NOT_TOUCHABLE blocks every touch on the window while background work runs. The
            // false branch lifts it.
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingView.setVisibility(View.GONE);
        }
    }


    /**
     * Both tutorial methods share this field, so it holds whichever tutorial dialog was created
     * last.
     */
    AlertDialog tutorialDialog;

    public void showSeekbarTutorial() {
        // The tutorial shows only while its preference flag is true. The flag is cleared when the
        // animation ends, so the tutorial repeats on marker tools until one full play finishes.
        if (Preferences.getFlag(getApplicationContext(), "first_seekbar_tutorial")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.tutorial_seekbar, null);
            builder.setView(dialogView);

            LottieAnimationView animationView = (LottieAnimationView) dialogView.findViewById(R.id.animation_view);
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animationView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Preferences.setFlag(getApplicationContext(), false, "first_seekbar_tutorial");
                    animationView.setVisibility(View.GONE);
                    // The dialog closes itself once the animation ends.
                    tutorialDialog.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animationView.setVisibility(View.VISIBLE);
            animationView.playAnimation();

            tutorialDialog = builder.create();
            tutorialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            tutorialDialog.show();
        }
    }


    public void showTouchTutorial(String key) {

        // The key is separate for waist and freehand, so each of those tools shows the touch
        // tutorial until its own animation has finished once.
        if (Preferences.getFlag(getApplicationContext(), key)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.tutorial_touch_down_move, null);
            builder.setView(dialogView);

            LottieAnimationView animationView = (LottieAnimationView) dialogView.findViewById(R.id.animation_view);
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animationView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Preferences.setFlag(getApplicationContext(), false, key);
                    animationView.setVisibility(View.GONE);
                    tutorialDialog.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animationView.setVisibility(View.VISIBLE);
            animationView.playAnimation();

            tutorialDialog = builder.create();
            tutorialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            tutorialDialog.show();
        }
    }

    public void updatePhotomoSticker() {
        // The badge hides when either premium or the reward-granted watermarkRemoved flag is set.
        if (AppConstants.isPremium() || AppConstants.watermarkRemoved) {
            photomoSticker.setVisibility(View.GONE);
        } else {
            photomoSticker.setVisibility(View.VISIBLE);
        }
    }

    public void resetSurfaceFormat() {
        // This runs only once, on API 26. It moves the surface off the top layer and drops the
        // transparent format that onCreate set, and glConfigured stops it from running again.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && !glConfigured) {
            renderView.setZOrderOnTop(false);
            renderView.getHolder().setFormat(PixelFormat.UNKNOWN);

            glConfigured = true;
        }
    }

    boolean glConfigured = false;

    @Override
    public void onRewardResult(boolean rewarded, AdUtils.RewardType type) {
        // A finished reward ad only refreshes badge visibility. Whether it hides depends on
        // isPremium or the reward's watermarkRemoved.
        if (rewarded) {
            updatePhotomoSticker();
        }

    }
}
