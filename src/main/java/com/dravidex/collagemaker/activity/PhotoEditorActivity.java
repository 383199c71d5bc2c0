/*
 * Single-photo editor: it decodes the photo passed in the launch intent, shows it in a
 * PictureEditorView, and routes each tool through currentMode. onToolSelected sets currentMode,
 * and onBackPressed and onClick unwind it. Tools that commit a new bitmap store it in imageState
 * and call saveState, which pushes an EditSnapshot onto a 20-deep undo stack and writes the bitmap
 * into a disk-backed BitmapCache; undo and redo swap snapshots and reload their bitmaps by key.
 * Slow work (decoding, segmentation, filter baking, export, sticker pages over the network) runs
 * on single-thread executors and posts back to the main looper. Foreground and sky masks arrive
 * through ImageSegmenter callbacks and can be refined in EraseActivity, and Play Billing purchases
 * decide whether exports carry a watermark.
 */
package com.dravidex.collagemaker.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.activity.result.ActivityResult;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.util.NpaGridLayoutManager;
import com.dravidex.collagemaker.util.draglistview.DragListView;
import com.dravidex.collagemaker.util.draglistview.StickerLayerAdapter;
import com.dravidex.collagemaker.v.PictureEditorView;
import com.dravidex.collagemaker.v.RecyclerTabLayout;
import com.dravidex.collagemaker.v.StickerView;
import com.skydoves.powermenu.AbstractPowerMenu;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import adjust.AdjustAdapter;
import adjust.OnAdjustSelectedListener;
import ai.MisaRoModel;
import brush.ColorAdapter;
import brush.MagicBrushAdapter;
import brush.OnColorSelectedListener;
import brush.OnMagicBrushSelectedListener;
import color.ColorDialog;
import common.AppConstants;
import common.AppUtils;
import common.ApplyTargetBar;
import common.BitmapCache;
import common.DownloadedStickerLoader;
import common.EditSnapshot;
import app.assets.EndlessScrollListener;
import common.FileUtils;
import common.ImageState;
import common.PremiumDialog;
import common.Preferences;
import common.StickerAssets;
import common.SwipeTouchListener;
import concurrent.Tasks;
import crop.CropDialog;
import editor.MagicBrush;
import editor.OnPhotoEditorListener;
import editor.PhotoEditor;
import editor.ViewType;
import app.effect.EffectDialog;
import collage.adapter.DoubleExposureDialog;
import filter.FilterAdapter;
import filter.FilterUtils;
import filter.OnFilterSelectedListener;
import fit.FitDialog;
import mosaic.ui.MosaicDialog;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import online.DownloadedStickerAdapter;
import online.PremiumSticker;
import online.PremiumStickerAdapter;
import online.ReplaceBackgroundFragment;
import online.StickerCategoryAdapter;
import online.StickerDownloader;
import points.PointsManager;
import segmentation.ImageSegmenter;
import segmentation.SegmentationListener;
import sky.SkyDialog;
import splash.SplashDialog;
import sticker.DrawableSticker;
import sticker.Sticker;
import sticker.StickerIcon;
import sticker.TextSticker;
import stickerevent.AlignIconEvent;
import stickerevent.DeleteIconEvent;
import stickerevent.EditIconEvent;
import stickerevent.FlipIconEvent;
import stickerevent.ZoomIconEvent;
import stickerlist.StickerAdapter;
import stickerlist.StickerTabAdapter;
import app.misaro.MisaRoDialog;
import text.TextEditorFragment;
import text.TextInfo;
import collage.tools.ToolType;
import tools.ToolsAdapter;
import app.obvelio.WingsDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wysaid.nativePort.CGEImageHandler;
import org.wysaid.nativePort.CGENativeLibrary;

/**
 * Implements the listener interfaces of every tool dialog and adapter it opens, so results come
 * back through the on...Applied, on...Detected and on...Selected callbacks below rather than
 * through return values.
 */
public class PhotoEditorActivity extends BaseActivity implements OnPhotoEditorListener, View.OnClickListener,
        StickerAdapter.OnStickerSelectedListener, CropDialog.OnCropListener, OnColorSelectedListener,
        OnMagicBrushSelectedListener, FitDialog.OnFitListener, SplashDialog.OnSplashListener,
        ColorDialog.OnColorListener, MosaicDialog.OnMosaicListener, ToolsAdapter.OnToolSelectedListener,
        OnFilterSelectedListener, OnAdjustSelectedListener, EffectDialog.OnEffectListener,
        MisaRoDialog.OnMisaRoListener, SegmentationListener, ImageSegmenter.Listener,
        ReplaceBackgroundFragment.OnBackgroundListener, DoubleExposureDialog.OnExposureListener,
        WingsDialog.OnWingsListener, SkyDialog.OnSkyListener, StickerCategoryAdapter.OnCategorySelectedListener,
        StickerDownloader.Listener {

    private ImageView redoButton;
    int animationOffset;
    private ConstraintLayout saveControl;
    public SeekBar rotate3dXSeekBar;
    ValueAnimator heightAnimator;
    public SeekBar rotate3dYSeekBar;
    public SeekBar rotateSeekBar;
    /**
     * Executor for style-transfer preparation. showMisaRo shuts it down after each run, and
     * startMisaRo only submits work when it is null or already shut down, so a second request made
     * while one is pending is dropped.
     */
    ExecutorService misaRoExecutor;
    public SeekBar opacitySeekBar;
    /**
     * Working image plus its layers (original, foreground mask, sky mask, their matrices and
     * effect names). decodeImage replaces it for each loaded photo, and the tools and callbacks
     * below read and write it.
     */
    ImageState imageState;
    private ConstraintLayout stickerLayout;
    /**
     * Segmenter that reports masks through onForegroundDetected and onSkyDetected. Several paths
     * create a new instance, and releaseResources closes whichever one is current when the
     * activity is destroyed.
     */
    ImageSegmenter skyReplacerObj;
    public TextEditorFragment.TextEditorListener textEditorListener;
    BillingClient billingClient;
    public TextEditorFragment textEditorFragment;
    private ConstraintLayout textControl;
    private ImageView undoButton;
    public RelativeLayout wrapPhotoView;
    public LinearLayout wrapStickerList;
    public ConstraintLayout stickerSettingsLayout;
    public LinearLayout wrapPremiumStickerList;
    public ImageButton openStickerSettings;
    private ImageView addNewText;
    private LinearLayout adjustLayout;
    /**
     * Last dialog opened by showPremiumDialog; acknowledgePurchase tells it about a completed
     * purchase only while its dialog is still showing.
     */
    PremiumDialog premiumDialog;
    private SeekBar adjustLevel;
    PremiumDialog.PurchaseListener purchaseListener;
    private TextView drawTab;
    private TextView blurTab;
    Uri selectedImageUri;
    private LinearLayout brushLayout;
    View.OnTouchListener swipeTouchListener;
    private SeekBar brushSize;
    /**
     * Disk-backed store for history bitmaps, keyed by the keys held in EditSnapshot. initViews
     * empties its folder at creation, so history does not carry over to a new activity instance.
     */
    BitmapCache bitmapCache;
    public LinearLayout filterTopBar;
    private RecyclerView premiumStickerCategories;
    public LinearLayout overlayTopBar;
    private StickerCategoryAdapter categoryAdapter;
    public LinearLayout adjustTopBar;
    /**
     * Pages of online stickers shown by premiumStickerAdapter. Page 0 clears it, and later pages
     * are appended on the main thread only while the search tag and category still match the
     * request.
     */
    List<PremiumSticker> premiumStickers;
    private ImageView compareAdjust;
    PremiumStickerAdapter premiumStickerAdapter;
    public ImageView compareFilter;
    public ImageView compareOverlay;
    /**
     * Paging listener on the online sticker grid; it is flagged busy while a page loads, and
     * resetState rewinds it to page 0 when the query changes.
     */
    EndlessScrollListener scrollListener;
    private ImageView eraseButton;
    RecyclerView premiumStickerList;
    private SeekBar eraseSize;
    List downloadedStickers;
    public SeekBar filterIntensity;
    DownloadedStickerAdapter downloadedStickerAdapter;
    public LinearLayout filterLayout;
    /**
     * Folder that onDownloadsChanged scans to build the downloaded-sticker tab.
     */
    File premiumStickerCacheDir;
    private PointsManager pointsManager;
    private ProgressBar loadingView;
    LinearLayout layersMenu;
    private RelativeLayout aiLoadingView;
    ImageView toggleLayersButton;
    public ImageView watermarkSticker;
    DragListView layerList;
    public AdjustAdapter adjustAdapter;
    StickerLayerAdapter layerAdapter;
    private RecyclerView colorBrushList;
    /**
     * Snapshot describing what is on screen now. saveState pushes a copy of it onto undoStack and
     * then captures a fresh one; the new...Key calls give it fresh keys before a layer bitmap is
     * written under them.
     */
    EditSnapshot currentSnapshot;
    private RecyclerView magicBrushList;
    public PhotoEditor photoEditor;
    public PictureEditorView pictureEditorView;
    PowerMenu powerMenu;
    ConstraintLayout rootView;
    private RecyclerView adjustList;
    public RecyclerView filterList;
    /**
     * Native filter handler. Each render-thread job creates a new one, initialises it with the
     * current bitmap and releases it once the result bitmap has been read.
     */
    CGEImageHandler imageHandler;
    public RecyclerView overlayList;
    public RecyclerView toolsList;
    private TextView magicTab;
    /**
     * Bar for choosing whole image, background or foreground. slideUp creates a new one each time
     * the filter, overlay or adjust panel finishes rising, and onBackPressed hides it when those
     * tools close.
     */
    ApplyTargetBar applyTargetBar;
    public SeekBar overlayIntensity;
    public LinearLayout overlayLayout;
    /**
     * Upper bound that getAnimatedHeight mirrors against when reverseAnimation is set.
     */
    int maxAnimatedValue;
    /**
     * Tool now open. NONE means the tool strip is showing, and onBackPressed treats NONE as a
     * request to leave the editor.
     */
    public ToolType currentMode = ToolType.NONE;
    /**
     * Lets the native filter library load images named inside a filter config from the app's
     * assets; onCreate and onRendererReady both register it.
     */
    public CGENativeLibrary.LoadImageCallback loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            try {
                // A missing asset returns null instead of throwing, so a bad name inside a filter
                // config reaches the native side as an absent image.
                return BitmapFactory.decodeStream(PhotoEditorActivity.this.getAssets().open(name));
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public void loadImageOK(Bitmap bitmap, Object arg) {
            // Recycles the bitmap once the library reports it loaded, freeing its pixel memory
            // straight away.
            bitmap.recycle();
        }
    };
    /**
     * One touch listener shared by the three compare buttons; onCompareTouch hides the filtered
     * view while a finger is down.
     */
    final View.OnTouchListener compareTouchListener = (view, event) -> onCompareTouch(view, event);
    FilterAdapter filterAdapter = null;
    FilterAdapter overlayAdapter = null;
    /**
     * Handed to the effect, style-transfer and double-exposure dialogs so they can ask this
     * activity for the basic premium dialog.
     */
    EffectDialog.OnPremiumRequiredListener premiumListener = () -> showBasicPremiumDialog();
    /**
     * Search text sent as the tag field of each sticker page request; onCategorySelected clears
     * it, and an empty search submission leaves the previous value in place.
     */
    String searchTag = "";
    /**
     * Category sent with each sticker page request; onCategorySelected replaces it.
     */
    String category = "all";
    /**
     * Half the screen height, computed once when the activity object is constructed, so
     * AppConstants.screenHeight must already be set by then. The sticker panel treats this as its
     * normal height: above it counts as expanded, below it as collapsed.
     */
    final int stickerLayoutHeight = AppConstants.screenHeight / 2;
    /**
     * Snapshots to step back to; saveState removes the oldest entry once there are more than 20.
     */
    final Vector<EditSnapshot> undoStack = new Vector<>();
    /**
     * Snapshots undone and available again; saveState clears it, and undoState removes the oldest
     * entry once there are more than 20.
     */
    final Vector<EditSnapshot> redoStack = new Vector<>();
    final int maxHistory = 20;
    /**
     * Position 0 of the save menu is JPEG and any other position PNG, matching the order
     * showSaveMenu adds its two items.
     */
    private final OnMenuItemClickListener<PowerMenuItem> saveFormatListener = new OnMenuItemClickListener<PowerMenuItem>() {
        @Override
        public void onItemClick(int position, PowerMenuItem item) {
            powerMenu.setSelectedPosition(position);
            if (position == 0) {
                saveImage(AppConstants.ImageFormat.JPEG);
            } else {
                saveImage(AppConstants.ImageFormat.PNG);
            }
            powerMenu.dismiss();
        }
    };
    /**
     * Position 0 bakes the stickers into the image, and only when there are any; position 1 leaves
     * them as live stickers. In both cases editing is locked, the sticker panel and layer controls
     * close, and the mode returns to NONE.
     */
    private final OnMenuItemClickListener<PowerMenuItem> stickerSaveListener = new OnMenuItemClickListener<PowerMenuItem>() {
        @Override
        public void onItemClick(int position, PowerMenuItem item) {
            powerMenu.setSelectedPosition(position);
            pictureEditorView.setHandlingSticker(null);
            pictureEditorView.setLocked(true);
            if (!pictureEditorView.getStickers().isEmpty() && position == 0) {
                mergeTextStickers();
            }
            powerMenu.dismiss();
            layersMenu.setVisibility(View.GONE);
            toggleLayersButton.setVisibility(View.GONE);
            slideDown(stickerLayout);
            slideUp(toolsList);
            showSaveControl();
            currentMode = ToolType.NONE;
        }
    };
    /**
     * Set once automatic sky detection has started; later REPLACE_SKY requests then offer the
     * manual sky editor instead of detecting again. restoreSnapshot clears it when a snapshot
     * brings back an earlier original.
     */
    boolean skyDetectionStarted = false;
    /**
     * Model built by the latest prepareMisaRo; while it is not null, startMisaRo shows the small
     * spinner instead of the full AI overlay.
     */
    MisaRoModel aiModel = null;
    /**
     * Set when a newly detected or edited foreground replaces an existing one so the swap gets a
     * history step; cleared as soon as that step is recorded.
     */
    boolean foregroundChanged = false;
    /**
     * Same role as foregroundChanged for the sky mask.
     */
    boolean skyChanged = false;
    /**
     * Makes getAnimatedHeight run an animator's value backwards against maxAnimatedValue.
     */
    boolean reverseAnimation = false;
    /**
     * Layer that filters, overlays and adjustments affect: ALL goes straight through the GL
     * filter, while BACKGROUND and FOREGROUND are composited through applyFilterWithMask.
     */
    AppConstants.LayerTarget applyTarget = AppConstants.LayerTarget.ALL;
    /**
     * Product details filled by onInAppDetails; the premium dialog's one-time purchase path needs
     * exactly one entry here.
     */
    List<ProductDetails> inAppProducts = new ArrayList<>();
    /**
     * Product details filled by onSubscriptionDetails; both subscription paths in the premium
     * dialog need exactly two entries here.
     */
    List<ProductDetails> subscriptionProducts = new ArrayList<>();
    /**
     * Set by showSwipeTutorial from the stored tutorial flag and read by the swipe handlers before
     * they write that flag.
     */
    boolean showTutorial = false;

    /**
     * Turns loading on, then writes the original and any sky mask to cache files on a worker
     * thread before openSkyEraser starts EraseActivity in sky mode.
     */
    private void editSky() {
        setLoading(true);
        Tasks.runAsync(() -> prepareSkyEdit(), Executors.newSingleThreadExecutor());
    }

    /**
     * UI-thread handling when the segmenter finds no foreground: both loading indicators close,
     * the manual foreground editor is offered, and edits fall back to the whole image with the
     * target buttons updated to match.
     */
    private void onForegroundDetectionFailed() {
        showAiLoading(false, 0);
        setLoading(false);
        showForegroundSuggestion();
        applyTarget = AppConstants.LayerTarget.ALL;
        updateApplyTargetButtons();
    }

    /**
     * Grants premium from active subscriptions. Only PURCHASED entries count, and only the first
     * product id of each. The first subscription id is tested before the second, so owning both
     * stores type 0. A non-OK response leaves premium state and the watermark as they are.
     */
    private void onSubscriptionsQueried(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            ArrayList<String> productIds = new ArrayList<>();
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    productIds.add(purchase.getProducts().get(0));
                }
            }
            if (productIds.contains("photomo_monthly")) {
                Preferences.setPremium(getApplicationContext(), true, 0);
            } else if (productIds.contains("photomo_yearly")) {
                Preferences.setPremium(getApplicationContext(), true, 1);
            }
            updateWatermark();
        }
    }

    /**
     * Static bridge to the private getAnimatedHeight for code outside this class.
     */
    static int getAnimatedHeight(PhotoEditorActivity editor, ValueAnimator animator) {
        return editor.getAnimatedHeight(animator);
    }

    /**
     * Static bridge to the private showAiLoading for code outside this class.
     */
    static void showProgress(PhotoEditorActivity editor, boolean show, int type) {
        editor.showAiLoading(show, type);
    }

    /**
     * Static accessor for the private AI overlay view.
     */
    static View getProgressOverlay(PhotoEditorActivity editor) {
        return editor.aiLoadingView;
    }

    /**
     * Reads the animator's value as a Float. With reverseAnimation set it is mirrored against
     * maxAnimatedValue, so a maximum of 600 and an animated 150 give 450; otherwise the value is
     * used as is. An animator that produces a non-Float value makes the cast fail.
     */
    private int getAnimatedHeight(ValueAnimator animator) {
        return reverseAnimation ? maxAnimatedValue - (int) ((Float) animator.getAnimatedValue()).floatValue()
                : (int) ((Float) animator.getAnimatedValue()).floatValue();
    }

    /**
     * Same check as onSubscriptionsQueried for one-time products; a purchased one-time id stores
     * premium type 2, and a non-OK response changes nothing.
     */
    private void onInAppPurchasesQueried(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            ArrayList<String> productIds = new ArrayList<>();
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    productIds.add(purchase.getProducts().get(0));
                }
            }
            if (productIds.contains("one_time_purchase")) {
                Preferences.setPremium(getApplicationContext(), true, 2);
            }
            updateWatermark();
        }
    }

    /**
     * Switches the online sticker panel to the full list with its search box and swaps which tab
     * button shows the selected background.
     */
    private static void showAllPremiumStickers(RecyclerView downloadedList, LinearLayout allList, SearchView searchView,
            LinearLayout allButton, LinearLayout downloadedButton) {
        downloadedList.setVisibility(View.GONE);
        allList.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.VISIBLE);
        allButton.setBackgroundResource(R.drawable.apply_action_btn_selected);
        downloadedButton.setBackgroundResource(R.drawable.apply_action_btn_unselected);
    }

    /**
     * The first time the downloaded tab opens with an empty list it scans the cache folder; after
     * that onDownloadsChanged keeps the list current.
     */
    private void showDownloadedStickers(LinearLayout allList, SearchView searchView, RecyclerView downloadedList,
            LinearLayout allButton, LinearLayout downloadedButton) {
        if (downloadedStickerAdapter.items.size() == 0) {
            onDownloadsChanged();
        }
        allList.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        downloadedList.setVisibility(View.VISIBLE);
        allButton.setBackgroundResource(R.drawable.apply_action_btn_unselected);
        downloadedButton.setBackgroundResource(R.drawable.apply_action_btn_selected);
    }

    /**
     * Shows or hides the sticker settings pane. The panel height only animates while it is below
     * its normal half-screen height, so an expanded panel keeps its size either way.
     */
    private void toggleStickerSettings(View view) {
        if (stickerSettingsLayout.getVisibility() == View.VISIBLE) {
            stickerSettingsLayout.setVisibility(View.GONE);
            if (stickerLayout.getHeight() < stickerLayoutHeight) {
                collapseStickerLayout();
            }
        } else {
            stickerSettingsLayout.setVisibility(View.VISIBLE);
            if (stickerLayout.getHeight() < stickerLayoutHeight) {
                expandStickerLayout();
            }
        }
    }

    /**
     * UI-thread handling when sky detection finds nothing: both loading indicators close and the
     * manual sky editor is offered.
     */
    private void onSkyDetectionFailed() {
        showAiLoading(false, 0);
        setLoading(false);
        showSkySuggestion();
    }

    /**
     * Binds the views present from the start and wires their listeners; it must run before
     * anything reads pictureEditorView, the tool layouts or bitmapCache. The photo view starts
     * invisible and fitPhotoView shows it once it has been sized.
     */
    private void initViews() {
        pictureEditorView = (PictureEditorView) findViewById(R.id.pictureEditorView);
        pictureEditorView.setVisibility(View.INVISIBLE);
        // Stored globally for code that converts sizes by screen density.
        AppConstants.densityDpi = getResources().getDisplayMetrics().densityDpi;
        // Swipes step through the filter or overlay list. pictureEditorView only gets this
        // listener in FILTER and OVERLAY modes, and the other tools set its touch listener back to
        // null.
        swipeTouchListener = new SwipeTouchListener(this) {
            @Override
            public void onSwipeLeft() {
                // The pre-increment moves the adapter's selection before its config is applied, so
                // the highlighted item and the applied filter stay in step; the list then scrolls
                // to keep the new item visible.
                if (currentMode == ToolType.FILTER && filterAdapter != null) {
                    if (filterAdapter.selectedPosition + 1 < filterAdapter.items.size()) {
                        onFilterSelected(((FilterUtils.FilterItem) filterAdapter.items.get(++filterAdapter.selectedPosition)).getConfig());
                        filterAdapter.notifyDataSetChanged();
                        filterList.smoothScrollToPosition(filterAdapter.selectedPosition);
                    } else {
                        AppUtils.showToast(PhotoEditorActivity.this, "This is the last filter!", Toast.LENGTH_SHORT);
                    }
                    // Records the filter swipe tutorial flag as false when showTutorial is not
                    // set.
                    if (!showTutorial) {
                        Preferences.setFlag(getApplicationContext(), false, "first_filterswipe_tutorial");
                    }
                    return;
                }
                // The overlay branch mirrors the filter branch with overlayAdapter and
                // overlayList.
                if (currentMode == ToolType.OVERLAY && overlayAdapter != null) {
                    if (overlayAdapter.selectedPosition + 1 < overlayAdapter.items.size()) {
                        onFilterSelected(((FilterUtils.FilterItem) overlayAdapter.items.get(++overlayAdapter.selectedPosition)).getConfig());
                        overlayAdapter.notifyDataSetChanged();
                        overlayList.smoothScrollToPosition(overlayAdapter.selectedPosition);
                    } else {
                        AppUtils.showToast(PhotoEditorActivity.this, "This is the last overlay!", Toast.LENGTH_SHORT);
                    }
                    if (!showTutorial) {
                        Preferences.setFlag(getApplicationContext(), false, "first_overlayswipe_tutorial");
                    }
                }
            }

            @Override
            public void onSwipeRight() {
                // Swipe right steps back one item; at position 0 it shows a hint to swipe the
                // other way and applies nothing.
                if (currentMode == ToolType.FILTER && filterAdapter != null) {
                    if (filterAdapter.selectedPosition > 0) {
                        onFilterSelected(((FilterUtils.FilterItem) filterAdapter.items.get(--filterAdapter.selectedPosition)).getConfig());
                        filterAdapter.notifyDataSetChanged();
                        filterList.smoothScrollToPosition(filterAdapter.selectedPosition);
                        return;
                    }
                    AppUtils.showToast(PhotoEditorActivity.this, "Swipe left", Toast.LENGTH_SHORT);
                    return;
                }
                // Overlay branch of the backward step, with the same hint at position 0.
                if (currentMode == ToolType.OVERLAY && overlayAdapter != null) {
                    if (overlayAdapter.selectedPosition > 0) {
                        onFilterSelected(((FilterUtils.FilterItem) overlayAdapter.items.get(--overlayAdapter.selectedPosition)).getConfig());
                        overlayAdapter.notifyDataSetChanged();
                        overlayList.smoothScrollToPosition(overlayAdapter.selectedPosition);
                    } else {
                        AppUtils.showToast(PhotoEditorActivity.this, "Swipe left", Toast.LENGTH_SHORT);
                    }
                }
            }
        };
        brushLayout = (LinearLayout) findViewById(R.id.brushLayout);
        filterLayout = (LinearLayout) findViewById(R.id.filterLayout);
        overlayLayout = (LinearLayout) findViewById(R.id.overlayLayout);
        adjustLayout = (LinearLayout) findViewById(R.id.adjustLayout);
        stickerLayout = (ConstraintLayout) findViewById(R.id.stickerLayout);
        textControl = (ConstraintLayout) findViewById(R.id.textControl);
        toolsList = (RecyclerView) findViewById(R.id.rvConstraintTools);
        filterList = (RecyclerView) findViewById(R.id.rvFilterView);
        overlayList = (RecyclerView) findViewById(R.id.rvOverlayView);
        adjustList = (RecyclerView) findViewById(R.id.rvAdjustView);
        rootView = (ConstraintLayout) findViewById(R.id.rootView);
        filterIntensity = (SeekBar) findViewById(R.id.filterIntensity);
        overlayIntensity = (SeekBar) findViewById(R.id.overlayIntensity);
        wrapPhotoView = (RelativeLayout) findViewById(R.id.wrap_photo_view);
        loadingView = (ProgressBar) findViewById(R.id.loadingView);
        aiLoadingView = (RelativeLayout) findViewById(R.id.aiLoadingView);
        loadingView.setVisibility(View.GONE);
        aiLoadingView.setVisibility(View.GONE);

        watermarkSticker = (ImageView) findViewById(R.id.photomo_sticker);
        saveControl = (ConstraintLayout) findViewById(R.id.saveControl);
        findViewById(R.id.save).setOnClickListener(view -> onSaveClicked(view));

        adjustTopBar = (LinearLayout) findViewById(R.id.adjustTopBar);
        compareAdjust = (ImageView) findViewById(R.id.compareAdjust);
        compareAdjust.setOnTouchListener(compareTouchListener);
        compareAdjust.setVisibility(View.GONE);
        filterTopBar = (LinearLayout) findViewById(R.id.filterTopBar);
        compareFilter = (ImageView) findViewById(R.id.compareFilter);
        compareFilter.setOnTouchListener(compareTouchListener);
        compareFilter.setVisibility(View.GONE);
        overlayTopBar = (LinearLayout) findViewById(R.id.overlayTopBar);
        compareOverlay = (ImageView) findViewById(R.id.compareOverlay);
        compareOverlay.setOnTouchListener(compareTouchListener);
        compareOverlay.setVisibility(View.GONE);

        findViewById(R.id.exitEditMode).setOnClickListener(view -> onBackClicked(view));

        adjustLevel = (SeekBar) findViewById(R.id.adjustLevel);
        // Applies the selected adjustment at the bar position as a fraction of its maximum, so 30
        // of 100 gives 0.3, to the layer chosen by applyTarget. It also fires when
        // onAdjustSelected moves the bar in code, which applies the item's stored intensity.
        adjustLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                adjustAdapter.getCurrentItem().apply(photoEditor, (float) progress / seekBar.getMax(), true, applyTarget, imageState);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // In ALL mode intensity follows the thumb live. Masked modes re-render only when the drag
        // ends, because applyFilterWithMask rebuilds the whole composited bitmap and reads the
        // bar's progress itself.
        filterIntensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress runs 0 to 100 and the GL view takes 0.0 to 1.0, so progress 70 becomes
                // 0.7.
                if (applyTarget == AppConstants.LayerTarget.ALL) {
                    pictureEditorView.setFilterIntensity(progress / 100.0F);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Re-applies the selected filter for masked targets; with no filter adapter
                // nothing is re-rendered.
                if (applyTarget == AppConstants.LayerTarget.BACKGROUND || applyTarget == AppConstants.LayerTarget.FOREGROUND) {
                    if (filterAdapter != null) {
                        onFilterSelected(((FilterUtils.FilterItem) filterAdapter.items.get(filterAdapter.selectedPosition)).getConfig());
                    }
                }
            }
        });
        // Same two-stage behaviour as the filter bar, for the overlay list.
        overlayIntensity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (applyTarget == AppConstants.LayerTarget.ALL) {
                    pictureEditorView.setFilterIntensity(progress / 100.0F);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (applyTarget == AppConstants.LayerTarget.BACKGROUND || applyTarget == AppConstants.LayerTarget.FOREGROUND) {
                    if (overlayAdapter != null) {
                        onFilterSelected(((FilterUtils.FilterItem) overlayAdapter.items.get(overlayAdapter.selectedPosition)).getConfig());
                    }
                }
            }
        });

        findViewById(R.id.cropBtn).setOnClickListener(view -> openCrop(view));
        findViewById(R.id.resetAllBtn).setOnClickListener(view -> confirmReset(view));
        findViewById(R.id.undoBtn).setOnClickListener(view -> undo(view));
        findViewById(R.id.redoBtn).setOnClickListener(view -> redo(view));

        (layersMenu = (LinearLayout) findViewById(R.id.layersMenu)).getLayoutParams().height = AppConstants.screenHeight / 2;
        layersMenu.requestLayout();
        layersMenu.setVisibility(View.GONE);

        (toggleLayersButton = (ImageView) findViewById(R.id.toggleLayersMenu)).setVisibility(View.GONE);
        toggleLayersButton.setOnClickListener(view -> toggleLayersMenu(view));

        // The cache folder is deleted and recreated at each start so keys written by an earlier
        // instance cannot be restored into this one.
        File cacheDir = new File(getCacheDir().getAbsolutePath() + File.separator + "BITMAP_CACHE");
        if (cacheDir.exists()) {
            FileUtils.deleteDirectory(cacheDir);
        }
        cacheDir.mkdirs();

        // A fresh snapshot exists before any image is decoded; decodeImage replaces it once the
        // first bitmap has been cached.
        currentSnapshot = new EditSnapshot();
        bitmapCache = new BitmapCache(cacheDir, false);
    }

    /**
     * Closing the settings pane shrinks the panel back only when it is below its normal height.
     */
    private void closeStickerSettings(View view) {
        if (stickerLayout.getHeight() < stickerLayoutHeight) {
            collapseStickerLayout();
        }
        stickerSettingsLayout.setVisibility(View.GONE);
    }

    /**
     * Worker-thread call. The sky mask arrives through onSkyDetected, and this method only handles
     * a thrown exception, by hiding the AI overlay on the UI thread.
     */
    private void detectSky() {
        try {
            skyReplacerObj.detectSky(imageState.getOriginal());
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> showAiLoading(false, 0));
        }
    }

    /**
     * Shows or hides the brush tabs together with the eraser and the stroke undo and redo buttons.
     */
    private void setBrushToolsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        drawTab.setVisibility(visibility);
        magicTab.setVisibility(visibility);
        blurTab.setVisibility(visibility);
        eraseButton.setVisibility(visibility);
        undoButton.setVisibility(visibility);
        redoButton.setVisibility(visibility);
    }

    /**
     * Deselects the current sticker so the text editor opens empty and its result is added as a
     * new text sticker.
     */
    private void onAddTextClicked(View view) {
        pictureEditorView.setHandlingSticker(null);
        openTextEditor();
    }

    /**
     * Main-thread end of prepareMisaRo. Loading closes, and the style-transfer dialog opens only
     * if the activity is at least RESUMED and the uri exists. The executor is shut down in every
     * case so startMisaRo can start a fresh one next time.
     */
    private void showMisaRo(Uri uri) {
        try {
            setLoading(false);
            showAiLoading(false, 1);
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                if (uri != null) {
                    MisaRoDialog.show(this, imageState, this, aiModel, uri, premiumListener);
                } else {
                    // A null uri means each way of writing the input image failed; the failure is
                    // reported to Crashlytics and the user sees a toast.
                    FirebaseCrashlytics.getInstance().setCustomKey("PhotoEditorActivity", "finalImageUri null");
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Exception"));
                    AppUtils.showToast(this, "Sorry, something went wrong with the AI :(", Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        misaRoExecutor.shutdown();
    }

    /**
     * Worker-thread preparation for style transfer: shrink the edited bitmap to fit
     * AppConstants.misaRoSize, load a fresh model and write the input to a readable uri. With a
     * limit of 1000, a 3000x1500 image gives scale 3 and a 1000x500 copy; an image already within
     * the limit is used as it is, and if scaling throws the full-size bitmap is used.
     */
    private void prepareMisaRo() {
        Bitmap bitmap;
        try {
            float width = getEditedBitmap().getWidth();
            float height = getEditedBitmap().getHeight();
            float maxSize = AppConstants.misaRoSize;
            float scale = Math.max(width / maxSize, height / maxSize);
            if (scale > 1.0F) {
                bitmap = Bitmap.createScaledBitmap(getEditedBitmap(), (int) (width / scale), (int) (height / scale), false);
            } else {
                bitmap = getEditedBitmap();
            }
        } catch (Exception e) {
            bitmap = getEditedBitmap();
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().setCustomKey("ShowMisaRoDialog", "bitmapForImageUri can't created");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        Uri uri;
        try {
            // Each opening loads a model: the dialog releases the one it was given when it closes.
            (aiModel = new MisaRoModel(this, true)).load();
            // File fallbacks in order: the app cache, then saveToStorage when the cache write
            // returned nothing, then a MediaStore uri when the chosen file still does not exist on
            // disk. An invalid bitmap yields a null uri.
            if (AppUtils.isValid(bitmap)) {
                File file = FileUtils.saveToCache(this, "randomSTFile.png", bitmap, AppConstants.ImageFormat.PNG);
                uri = Uri.fromFile(file == null || !file.exists() ? FileUtils.saveToStorage("randomSTFile.png", bitmap) : file);
                if (!new File(uri.getPath()).exists()) {
                    uri = FileUtils.createImageUri(getApplicationContext(), bitmap);
                }
            } else {
                uri = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().setCustomKey("ShowMisaRoDialog", "bitmapForImageUri can't be written");
            FirebaseCrashlytics.getInstance().recordException(e);
            // Any failure while loading the model or writing still tries a MediaStore uri so the
            // dialog gets an input.
            uri = FileUtils.createImageUri(getApplicationContext(), bitmap);
        }
        Uri finalUri = uri;
        Tasks.runOnMainThread(() -> showMisaRo(finalUri));
    }

    /**
     * Resetting recreates the activity, which reads the launch intent again and decodes the photo
     * anew, discarding every edit and all history.
     */
    private void confirmReset(View view) {
        if (hasWindowFocus()) {
            new AlertDialog.Builder(this).setMessage(R.string.dialog_reset_title)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> recreate())
                    .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss()).create().show();
        }
    }

    /**
     * Callback for a cache read during undo or redo; a null result leaves the current image on
     * screen.
     */
    private void restoreBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            imageState.setBitmap(bitmap);
            pictureEditorView.setImageSource(imageState.getBitmap());
        }
    }

    /**
     * Main-thread end of exportImage: success opens SaveActivity with the file's absolute path,
     * failure shows a toast.
     */
    private void onSaveComplete(AtomicBoolean success, File file) {
        setLoading(false);
        if (success.get()) {
            Intent intent = new Intent(this, SaveActivity.class);
            intent.putExtra("path", file.getAbsolutePath());
            startActivity(intent);
        } else {
            AppUtils.showToast(this, getResources().getString(R.string.toast_1), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Worker-thread export. It draws the current bitmap, then all stickers rendered to one bitmap
     * and stretched over the full image, then for users without premium or a removed watermark the
     * watermark at alpha 125 of 255, about half opacity, in the bottom-right corner. The composed
     * bitmap is written to the gallery and recycled.
     */
    private void exportImage(AppConstants.ImageFormat imageFormat, AtomicBoolean success) {
        Handler handler = new Handler(Looper.getMainLooper());
        Bitmap bitmap = Bitmap.createBitmap(pictureEditorView.getCurrentBitmap().getWidth(),
                pictureEditorView.getCurrentBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(pictureEditorView.getCurrentBitmap(), 0.0F, 0.0F, null);
        if (pictureEditorView.getStickerCount() > 0) {
            Bitmap stickersBitmap = pictureEditorView.createStickerBitmap();
            canvas.drawBitmap(stickersBitmap, null, new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight()), null);
            if (AppUtils.isValid(stickersBitmap)) {
                stickersBitmap.recycle();
            }
        }
        if (!AppConstants.isPremium() && !AppConstants.watermarkRemoved) {
            Paint watermarkPaint = new Paint();
            watermarkPaint.setAntiAlias(true);
            watermarkPaint.setDither(true);
            watermarkPaint.setAlpha(125);
            Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.photomo_sticker);
            // The watermark's height is the longer image side divided by watermarkRatio and its
            // width keeps the drawable's proportions; a 3000x2000 export with a ratio of 10 gets a
            // 300 px tall mark, placed 5 dp in from the right and bottom edges.
            int watermarkSize = (int) (Math.max(pictureEditorView.getCurrentBitmap().getWidth(),
                    pictureEditorView.getCurrentBitmap().getHeight()) * 1.0F / AppConstants.watermarkRatio);
            Bitmap scaledWatermark = Bitmap.createScaledBitmap(watermark,
                    (int) (watermark.getWidth() * (watermarkSize * 1.0F / watermark.getHeight())), watermarkSize, true);
            canvas.drawBitmap(scaledWatermark,
                    pictureEditorView.getCurrentBitmap().getWidth() - scaledWatermark.getWidth() - AppUtils.dpToPx(getApplicationContext(), 5),
                    pictureEditorView.getCurrentBitmap().getHeight() - scaledWatermark.getHeight() - AppUtils.dpToPx(getApplicationContext(), 5),
                    watermarkPaint);
            if (AppUtils.isValid(scaledWatermark)) {
                scaledWatermark.recycle();
            }
        }
        // The composed bitmap is recycled right after the gallery write, so nothing after this
        // point may draw from it.
        File resultFile = FileUtils.saveToGallery(this, bitmap, imageFormat);
        if (AppUtils.isValid(bitmap)) {
            bitmap.recycle();
        }
        // A null result file makes getAbsolutePath throw inside this try, so a failed gallery
        // write ends as success false; success here only means the media scan was requested.
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{resultFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            success.set(true);
        } catch (Exception e) {
            e.printStackTrace();
            success.set(false);
        }
        // The result is delivered on the main looper because onSaveComplete starts an activity and
        // touches views.
        handler.post(() -> onSaveComplete(success, resultFile));
    }

    /**
     * Main-thread end of applyFilterResult. A rendered bitmap becomes the new base image and is
     * recorded in history. The GL filter is cleared either way, so the baked effect is not drawn a
     * second time over the new base.
     */
    private void onMisaRoDone(Bitmap[] result) {
        Bitmap bitmap = result[0];
        if (bitmap != null) {
            pictureEditorView.setImageSource(bitmap);
            imageState.setBitmap(result[0]);
            saveState();
        }
        pictureEditorView.setFilterEffect("");
        setLoading(false);
        refreshPhotoView(false);
    }

    /**
     * Undo does nothing while another window has focus, and also when the target snapshot's bitmap
     * is missing from the cache, so a step whose bitmap was never written is not restored.
     */
    private void undo(View view) {
        if (hasWindowFocus()) {
            int lastIndex = undoStack.size() - 1;
            if (lastIndex >= 0) {
                if (!bitmapCache.contains(new EditSnapshot(undoStack.get(lastIndex)).bitmapKey)) {
                    return;
                }
                undoState();
                restoreSnapshot();
            }
        }
    }

    // Restores the image state from the current snapshot after undo or redo
    private void restoreSnapshot() {
        // Cache reads deliver their bitmap to a callback; restoreBitmap ignores a null result.
        bitmapCache.get(currentSnapshot.bitmapKey, bitmap -> restoreBitmap(bitmap));
        imageState.setForegroundMatrix(currentSnapshot.foregroundMatrix);
        imageState.setBackgroundMatrix(currentSnapshot.backgroundMatrix);
        imageState.setBackgroundImageMatrix(currentSnapshot.backgroundImageMatrix);
        imageState.setBackgroundName(currentSnapshot.backgroundName);
        imageState.setSkyName(currentSnapshot.skyName);
        imageState.setSkyEffect(currentSnapshot.skyEffect);
        // A snapshot carrying its own original invalidates any sky mask, which was detected on
        // another original, and lets sky detection run again.
        if (currentSnapshot.hasOriginal) {
            currentSnapshot.hasSky = false;
            imageState.setSky(null);
            skyDetectionStarted = false;
            if (bitmapCache.contains(currentSnapshot.originalKey)) {
                bitmapCache.get(currentSnapshot.originalKey, bitmap -> {
                    if (bitmap != null) {
                        imageState.setOriginal(bitmap);
                    }
                });
            }
        }
        // A layer is restored only when the snapshot flags it and the cache still holds its key;
        // otherwise the current layer stays.
        if (currentSnapshot.hasForeground && bitmapCache.contains(currentSnapshot.foregroundKey)) {
            bitmapCache.get(currentSnapshot.foregroundKey, bitmap -> {
                if (bitmap != null) {
                    imageState.setForeground(bitmap);
                }
            });
        }
        if (currentSnapshot.hasSky && bitmapCache.contains(currentSnapshot.skyKey)) {
            bitmapCache.get(currentSnapshot.skyKey, bitmap -> {
                if (bitmap != null) {
                    imageState.setSky(bitmap);
                }
            });
        }
        refreshPhotoView(false);
    }

    /**
     * Worker-thread step that asks the view for its image with the current GL filter baked in and
     * finishes on the main thread in onMisaRoDone. The one-element array carries the bitmap from
     * the callback to the posted step.
     */
    private void renderMisaRo() {
        Handler handler = new Handler(Looper.getMainLooper());
        Bitmap[] result = {null};
        pictureEditorView.getFilteredBitmap(bitmap -> result[0] = bitmap);
        handler.post(() -> onMisaRoDone(result));
    }

    /**
     * Replaces the base image with the merged result and records a history step. If the merge
     * produced nothing, the stickers are still cleared, so they are dropped without being baked
     * in.
     */
    private void onTextMerged(Bitmap bitmap) {
        if (bitmap != null) {
            pictureEditorView.setImageSource(bitmap);
            pictureEditorView.getStickers().clear();
            refreshPhotoView(true);
            imageState.setBitmap(bitmap);
            saveState();
        } else {
            pictureEditorView.getStickers().clear();
            refreshPhotoView(true);
        }
    }

    /**
     * Worker-thread bake of every visible sticker into a full-resolution copy of the current
     * bitmap. Stickers are walked in draw order so the stacking matches the screen, and any
     * exception leaves whatever was drawn so far, or null, as the result.
     */
    private void mergeStickers() {
        Handler handler = new Handler(Looper.getMainLooper());
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(pictureEditorView.getCurrentBitmap().getWidth(),
                    pictureEditorView.getCurrentBitmap().getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(pictureEditorView.getCurrentBitmap(), 0.0F, 0.0F, null);
            // View-to-bitmap factor: a 3000 px wide image in a 1000 px wide view gives 3, and each
            // sticker matrix is scaled by it. The matrices are changed in place, which holds up
            // only because onTextMerged clears the stickers afterwards.
            float scale = pictureEditorView.getCurrentBitmap().getWidth() * 1.0F / pictureEditorView.getWidth();
            for (int i = 0; i < pictureEditorView.stickers.size(); i++) {
                Sticker sticker = (Sticker) pictureEditorView.stickers.get(i);
                // The id 0 sticker is the foreground placeholder from refreshLayers; drawing the
                // foreground mask at its position keeps stickers above or below the subject in
                // their layer order.
                if (sticker instanceof DrawableSticker && sticker.id == 0L) {
                    Bitmap foregroundBitmap = pictureEditorView.foregroundBitmap;
                    if (foregroundBitmap != null) {
                        canvas.drawBitmap(foregroundBitmap, pictureEditorView.foregroundMatrix, null);
                    }
                }
                if (sticker != null && sticker.isVisible()) {
                    sticker.getMatrix().postScale(scale, scale);
                    sticker.getMatrix().postTranslate(scale, scale);
                    sticker.draw(canvas);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap result = bitmap;
        handler.post(() -> onTextMerged(result));
    }

    /**
     * Tries the standard detector and then the legacy one. Results arrive through
     * onForegroundDetected, and loading is turned off here only when an attempt throws.
     */
    private void detectForeground() {
        try {
            skyReplacerObj.detectForeground(imageState.getBitmap());
        } catch (Exception e) {
            try {
                skyReplacerObj.detectForegroundLegacy(imageState.getBitmap());
            } catch (Exception f) {
                f.printStackTrace();
                setLoading(false);
            }
            e.printStackTrace();
            setLoading(false);
        }
    }

    /**
     * Leaving clears the mode first, then finishes the activity.
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        currentMode = ToolType.NONE;
        finish();
    }

    /**
     * Billing listener: each completed purchase not yet acknowledged is acknowledged and granted.
     * Pending and already acknowledged purchases are skipped, and a null list or a non-OK result
     * does nothing.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    Log.d("PhotoEditorActivity", "verifyAcknowledgePurchase call #1");
                    acknowledgePurchase(purchase);
                }
            }
        }
    }

    /**
     * Pins the photo area to the root's top, left and right edges and ends it 10 dp above the
     * given view, so the image shrinks to sit above whichever panel is open.
     */
    private void applyPhotoConstraints(View view) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootView);
        constraintSet.connect(wrapPhotoView.getId(), ConstraintSet.TOP, rootView.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(wrapPhotoView.getId(), ConstraintSet.LEFT, rootView.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(wrapPhotoView.getId(), ConstraintSet.BOTTOM, view.getId(), ConstraintSet.TOP,
                AppUtils.dpToPx(getApplicationContext(), 10));
        constraintSet.connect(wrapPhotoView.getId(), ConstraintSet.RIGHT, rootView.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.applyTo(rootView);
    }

    /**
     * Mirror of undo: nothing happens without window focus or when the target snapshot's bitmap is
     * not cached.
     */
    private void redo(View view) {
        if (hasWindowFocus()) {
            int lastIndex = redoStack.size() - 1;
            if (lastIndex >= 0) {
                if (!bitmapCache.contains(new EditSnapshot(redoStack.get(lastIndex)).bitmapKey)) {
                    return;
                }
                redoState();
                restoreSnapshot();
            }
        }
    }

    /**
     * Background for the fit tool: a blur of radius 5 over the edited bitmap, passed to FitDialog
     * along with the sharp image.
     */
    private void createBlurPreview() {
        Handler handler = new Handler(Looper.getMainLooper());
        Bitmap blurredImage = FilterUtils.blur(getEditedBitmap(), 5.0F);
        handler.post(() -> showSplitResult(blurredImage));
    }

    /**
     * Flips the layers menu between shown and hidden, only while this window has focus.
     */
    private void toggleLayersMenu(View view) {
        if (hasWindowFocus()) {
            layersMenu.setVisibility(layersMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The dialog opens only while the activity is at least RESUMED; if the user left during the
     * blur, the result is dropped.
     */
    private void showSplitResult(Bitmap blurredImage) {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) && blurredImage != null) {
            FitDialog.show(this, this, getEditedBitmap(), blurredImage);
        }
    }

    /**
     * The save menu opens only with window focus and when AppUtils reports storage permission.
     */
    private void onSaveClicked(View view) {
        if (hasWindowFocus() && AppUtils.checkStoragePermission(this)) {
            showSaveMenu();
        }
    }

    /**
     * Needs exactly the two images built by createMosaicPreview and a RESUMED activity.
     */
    private void showMaskResult(List<Bitmap> images) {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) && images.size() == 2) {
            MosaicDialog.show(this, images.get(0), images.get(1), this);
        }
    }

    /**
     * Handles EraseActivity's foreground result. An existing mask is first cached under a new key
     * and foregroundChanged set; the edited mask is then decoded from the returned path. saveState
     * records the snapshot still pointing at the old mask, and the new mask is cached under
     * another new key for the new snapshot. With no earlier mask, the new one is installed without
     * a history step.
     */
    private void onForegroundEraseResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && imageState != null) {
            Intent intent = result.getData();
            if (intent != null) {
                if (imageState.getForeground() != null) {
                    currentSnapshot.newForegroundKey();
                    bitmapCache.put(currentSnapshot.foregroundKey, imageState.getForeground(), key -> { });
                    foregroundChanged = true;
                }
                String filePath = intent.getStringExtra("editedForegroundFilePath");
                imageState.setForeground(BitmapFactory.decodeFile(filePath, new BitmapFactory.Options()));
                if (foregroundChanged) {
                    saveState();
                    currentSnapshot.newForegroundKey();
                    bitmapCache.put(currentSnapshot.foregroundKey, imageState.getForeground(), key -> { });
                    foregroundChanged = false;
                }
            }
        }
        setLoading(false);
    }

    private void onBackClicked(View view) {
        if (hasWindowFocus()) {
            onBackPressed();
        }
    }

    /**
     * Worker-thread source images for MosaicDialog: an editable copy and a radius-8 blur of the
     * edited bitmap.
     */
    private void createMosaicPreview() {
        Handler handler = new Handler(Looper.getMainLooper());
        List<Bitmap> images = new ArrayList<>();
        // An unpixelated copy: the mosaic dialog pixelates its source itself.
        images.add(getEditedBitmap().copy(Bitmap.Config.ARGB_8888, true));
        images.add(FilterUtils.blur(getEditedBitmap(), 8.0F));
        handler.post(() -> showMaskResult(images));
    }

    /**
     * Bitmaps reach EraseActivity as files, the original as a file uri and the current mask as a
     * path; the edited mask comes back through onForegroundEraseResult.
     */
    private void openForegroundEraser(File originalFile, File foregroundFile) {
        Intent intent = new Intent(this, EraseActivity.class);
        if (originalFile != null) {
            intent.putExtra("SELECTED_PHOTO", Uri.fromFile(originalFile));
        }
        if (foregroundFile != null) {
            intent.putExtra("foregroundFilePath", foregroundFile.getAbsolutePath());
        }
        intent.putExtra("comeToEditForeground", "YES");
        activityLauncher.launch(intent, result -> onForegroundEraseResult((ActivityResult) result));
    }

    /**
     * Crop works on the bitmap currently shown, which may carry a GL filter not yet baked in.
     */
    private void openCrop(View view) {
        if (hasWindowFocus()) {
            try {
                CropDialog.show(this, this, pictureEditorView.getCurrentBitmap());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * SplashDialog receives the grayscale copy in its third slot for splash and the blurred copy
     * in its second slot for blur; exactly two images and a RESUMED activity are required.
     */
    private void showMaskDialog(List<Bitmap> images, boolean splash) {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) && images.size() == 2) {
            if (splash) {
                SplashDialog.show(this, images.get(0), null, images.get(1), this, true);
            } else {
                SplashDialog.show(this, images.get(0), images.get(1), null, this, false);
            }
        }
    }

    /**
     * Worker-thread step: writes the original and any foreground mask as PNGs to the cache, then
     * opens the eraser on the main thread. A recycled image state only turns loading off.
     */
    private void prepareForegroundEdit() {
        if (!imageState.isRecycled()) {
            Bitmap original = imageState.getOriginal();
            AppConstants.ImageFormat format = AppConstants.ImageFormat.PNG;
            File originalFile = FileUtils.saveToCache(this, "originalFile", original, format);
            File foregroundFile = imageState.getForeground() != null
                    ? FileUtils.saveToCache(this, "foregroundFile", imageState.getForeground(), format) : null;
            Tasks.runOnMainThread(() -> openForegroundEraser(originalFile, foregroundFile));
        } else {
            setLoading(false);
        }
    }

    /**
     * Worker-thread source images: the edited bitmap plus a grayscale copy for splash or a
     * radius-3 blur for blur.
     */
    private void createSplashPreview(boolean splash) {
        Handler handler = new Handler(Looper.getMainLooper());
        List<Bitmap> images = new ArrayList<>();
        images.add(getEditedBitmap());
        if (splash) {
            images.add(FilterUtils.toGrayscale(getEditedBitmap()));
        } else {
            images.add(FilterUtils.blur(getEditedBitmap(), 3.0F));
        }
        handler.post(() -> showMaskDialog(images, splash));
    }

    /**
     * Main-thread display of a freshly decoded image, resized after layout.
     */
    private void showLoadedImage() {
        pictureEditorView.setImageSource(imageState.getBitmap());
        refreshPhotoView(false);
    }

    /**
     * Fits the photo view to the GL viewport's aspect ratio. On a 1080 px wide screen with a
     * 1000x1500 viewport, full width needs 1620 px; if the wrapper is only 1400 px tall, the view
     * becomes 933x1400 instead, centred. Otherwise it spans the full width with wrap_content
     * height.
     */
    private void fitPhotoView(boolean hideLoading) {
        try {
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            int screenWidth = point.x;
            int height = wrapPhotoView.getHeight();
            float viewportHeight = pictureEditorView.getGLSurfaceView().getRenderViewport().height;
            float viewportWidth = pictureEditorView.getGLSurfaceView().getRenderViewport().width;
            if ((int) (screenWidth * viewportHeight / viewportWidth) <= height) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                pictureEditorView.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (height * viewportWidth / viewportHeight),
                        height);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                pictureEditorView.setLayoutParams(params);
            }
            pictureEditorView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers that started the spinner pass true so it closes once the view is visible again.
        if (hideLoading) {
            setLoading(false);
        }
    }

    /**
     * Sky counterpart of onForegroundEraseResult, with the same two-key history sequence around
     * saveState.
     */
    private void onSkyEraseResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && imageState != null) {
            Intent intent = result.getData();
            if (intent != null) {
                if (imageState.getSky() != null) {
                    currentSnapshot.newSkyKey();
                    bitmapCache.put(currentSnapshot.skyKey, imageState.getSky(), key -> { });
                    skyChanged = true;
                }
                String filePath = intent.getStringExtra("editedSkyFilePath");
                imageState.setSky(BitmapFactory.decodeFile(filePath, new BitmapFactory.Options()));
                if (skyChanged) {
                    saveState();
                    currentSnapshot.newSkyKey();
                    bitmapCache.put(currentSnapshot.skyKey, imageState.getSky(), key -> { });
                    skyChanged = false;
                }
            }
        }
        setLoading(false);
    }

    /**
     * Loading is turned off before the eraser starts; its result returns through onSkyEraseResult.
     */
    private void openSkyEraser(File originalFile, File skyFile) {
        setLoading(false);
        Intent intent = new Intent(this, EraseActivity.class);
        if (originalFile != null) {
            intent.putExtra("SELECTED_PHOTO", Uri.fromFile(originalFile));
        }
        if (skyFile != null) {
            intent.putExtra("skyFilePath", skyFile.getAbsolutePath());
        }
        intent.putExtra("comeToEditSky", "YES");
        activityLauncher.launch(intent, result -> onSkyEraseResult((ActivityResult) result));
    }

    /**
     * Loads the image with the given uri on a background thread.
     *
     * @param uri The image file uri
     */
    private void loadSelectedImage(Uri uri) {
        // Success starts false so a decode that throws or yields null reaches onImageLoaded as a
        // failure.
        AtomicBoolean success = new AtomicBoolean(false);
        showAiLoading(true, 0);
        Executors.newSingleThreadExecutor().execute(() -> decodeImage(uri, success));
    }

    /**
     * Sky counterpart of prepareForegroundEdit.
     */
    private void prepareSkyEdit() {
        if (!imageState.isRecycled()) {
            Bitmap original = imageState.getOriginal();
            AppConstants.ImageFormat format = AppConstants.ImageFormat.PNG;
            File originalFile = FileUtils.saveToCache(this, "originalFile", original, format);
            File skyFile = imageState.getSky() != null
                    ? FileUtils.saveToCache(this, "skyFile", imageState.getSky(), format) : null;
            Tasks.runOnMainThread(() -> openSkyEraser(originalFile, skyFile));
        } else {
            setLoading(false);
        }
    }

    /**
     * Sizes the on-screen watermark like the exported one: the target height is the view's longer
     * side over watermarkRatio, and width scales by the same factor. In a view whose longer side
     * is 1000 with a ratio of 10, a 100x50 layout becomes 200x100.
     */
    private void resizeWatermark() {
        try {
            updateWatermark();
            int watermarkHeight = (int) (Math.max(pictureEditorView.getWidth(), pictureEditorView.getHeight())
                    / AppConstants.watermarkRatio);
            watermarkSticker.getLayoutParams().width = (int) (watermarkSticker.getLayoutParams().width
                    * (watermarkHeight * 1.0F / watermarkSticker.getLayoutParams().height));
            watermarkSticker.getLayoutParams().height = watermarkHeight;
            watermarkSticker.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts loading on the main thread and fetches category names on a worker thread.
     */
    private void loadCategories() {
        AtomicBoolean success = new AtomicBoolean(false);
        List<String> categories = new ArrayList<>();
        setLoading(true);
        Executors.newSingleThreadExecutor().execute(() -> fetchCategories(success, categories));
    }

    /**
     * Runs the foreground editor and closes the suggestion menu it was opened from.
     */
    private void onEditForegroundClicked(PowerMenu menu, View view) {
        editForeground();
        menu.dismiss();
    }

    /**
     * On failure, or if the image state has been recycled, shows a toast and finishes the activity
     * after one second. On success for users without premium, the watermark is resized half a
     * second later, once the photo view has its size.
     */
    private void onImageLoaded(AtomicBoolean success) {
        if (success.get() && !imageState.isRecycled()) {
            setLoading(false);
            if (!AppConstants.isPremium()) {
                pictureEditorView.postDelayed(() -> resizeWatermark(), 500L);
            }
            return;
        }
        showAiLoading(false, 0);
        AppUtils.showToast(this, getString(R.string.image_cant_be_loaded), Toast.LENGTH_SHORT);
        new Handler().postDelayed(this::finish, 1000L);
    }

    /**
     * Page 0 clears the list first. The scroll listener stays flagged busy until
     * onPremiumStickersLoaded, so scrolling does not request the next page twice.
     */
    private void loadPremiumStickers(int page) {
        AtomicBoolean success = new AtomicBoolean(false);
        setLoading(true);
        if (page == 0) {
            premiumStickers.clear();
        }
        scrollListener.setLoading(true);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> fetchPremiumStickers(page, success));
        // shutdown lets the queued fetch finish and stops the executor from taking more work.
        executor.shutdown();
    }

    /**
     * Runs the sky editor and closes the suggestion menu it was opened from.
     */
    private void onEditSkyClicked(PowerMenu menu, View view) {
        editSky();
        menu.dismiss();
    }

    /**
     * Worker-thread decode. The bitmap is scaled to fit AppConstants.maxImageSize, turned upright
     * from its EXIF orientation, wrapped in a new ImageState, shown, and handed to foreground
     * detection. With a limit of 2000, a 4000x3000 photo gives scale 2 and becomes 2000x1500.
     */
    private void decodeImage(Uri uri, AtomicBoolean success) {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            if (bitmap == null) {
                success.set(false);
            } else {
                float width = bitmap.getWidth();
                float height = bitmap.getHeight();
                float maxSize = AppConstants.maxImageSize;
                float scale = Math.max(width / maxSize, height / maxSize);
                if (scale > 1.0F) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width / scale), (int) (height / scale), false);
                }
                // An orientation tag that is absent defaults to 1, the EXIF value for no rotation.
                Bitmap rotated = AppUtils.rotateBitmap(bitmap,
                        new ExifInterface(getContentResolver().openInputStream(uri)).getAttributeInt("Orientation", 1));
                // rotateBitmap can hand back its input; the scaled bitmap is recycled only when a
                // distinct rotated copy replaced it.
                if (rotated != bitmap && rotated != null) {
                    imageState = new ImageState(rotated);
                    bitmap.recycle();
                } else {
                    imageState = new ImageState(bitmap);
                }
                runOnUiThread(() -> showLoadedImage());
                // Foreground detection starts right after the first frame is shown, so the filter
                // tools can offer background and foreground targets; the mask arrives through
                // onForegroundDetected.
                skyReplacerObj = new ImageSegmenter(this, this, this);
                try {
                    skyReplacerObj.detectForeground(imageState.getBitmap());
                } catch (Exception e) {
                    try {
                        skyReplacerObj.detectForegroundLegacy(imageState.getBitmap());
                    } catch (Exception f) {
                        f.printStackTrace();
                        runOnUiThread(() -> showAiLoading(false, 0));
                    }
                    e.printStackTrace();
                    runOnUiThread(() -> showAiLoading(false, 0));
                }
                // History restarts with the decoded bitmap cached as the first entry's image.
                undoStack.clear();
                redoStack.clear();
                currentSnapshot = new EditSnapshot();
                bitmapCache.put(currentSnapshot.bitmapKey, imageState.getBitmap(), key -> { });
                success.set(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success.set(false);
        }
        handler.post(() -> onImageLoaded(success));
    }

    /**
     * Categories replace the adapter's whole list, including the single starting entry. On failure
     * one placeholder entry is shown with a connection toast, and the recycled view pool is
     * cleared so old rows are not reused with new data.
     */
    private void onCategoriesLoaded(AtomicBoolean success, List<String> categories) {
        setLoading(false);
        if (!success.get()) {
            categories.add("No Service");
            premiumStickerCategories.getRecycledViewPool().clear();
            categoryAdapter.setCategories(categories);
            categoryAdapter.notifyDataSetChanged();
            AppUtils.showToast(this, AppConstants.connectionErrorMessage, Toast.LENGTH_LONG);
        } else {
            premiumStickerCategories.getRecycledViewPool().clear();
            categoryAdapter.setCategories(categories);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Three growth steps. At or above half screen, the panel grows to screenHeight/1.2, which is
     * 2000 on a 2400 px screen. Below half screen, with the settings pane visible and taller than
     * the panel, it grows to fit the pane plus the top bar. Otherwise it returns to half screen.
     * Each change animates over 300 ms.
     */
    private void expandStickerLayout() {
        int targetHeight = stickerLayoutHeight;
        if (stickerLayout.getHeight() >= stickerLayoutHeight) {
            targetHeight = (int) (AppConstants.screenHeight / 1.2F);
        } else if (stickerLayout.getHeight() < stickerSettingsLayout.getMeasuredHeight()
                && stickerSettingsLayout.getVisibility() == View.VISIBLE) {
            targetHeight = stickerSettingsLayout.getMeasuredHeight()
                    + (int) getResources().getDimension(R.dimen.stickerTopLayoutHeight);
        }
        ValueAnimator animator = ValueAnimator.ofInt(stickerLayout.getHeight(), targetHeight);
        animator.addUpdateListener(animation -> onStickerLayoutAnimationUpdate(animation));
        animator.setDuration(300L);
        animator.start();
    }

    /**
     * Worker-thread fetch of category names from the decrypted JSON's categories array. Any
     * exception, including a missing array or a null response object, ends with success false; the
     * result is posted to onCategoriesLoaded.
     */
    private void fetchCategories(AtomicBoolean success, List<String> categories) {
        Handler handler = new Handler(Looper.getMainLooper());
        JSONObject object = AppUtils.fetchJson(AppConstants.categoriesUrl, true, AppConstants.photoCategoriesKey);
        try {
            JSONArray jsonArray = object.getJSONArray("categories");
            if (jsonArray == null) {
                success.set(false);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                categories.add(jsonArray.getJSONObject(i).getString("name"));
            }
            success.set(true);
        } catch (JSONException e) {
            e.printStackTrace();
            success.set(false);
        } catch (Exception e) {
            success.set(false);
        }
        handler.post(() -> onCategoriesLoaded(success, categories));
    }

    /**
     * Mirror of expandStickerLayout. Above half screen the panel returns to half. At exactly half
     * with settings open, it shrinks to the pane plus the top bar. In every other case it shrinks
     * to the top bar plus the bottom controls and the settings pane is hidden.
     */
    private void collapseStickerLayout() {
        int targetHeight = (int) getResources().getDimension(R.dimen.stickersBottomControlHeight)
                + (int) getResources().getDimension(R.dimen.stickerTopLayoutHeight);
        if (stickerLayout.getHeight() > stickerLayoutHeight) {
            targetHeight = stickerLayoutHeight;
        } else if (stickerLayout.getHeight() == stickerLayoutHeight && stickerSettingsLayout.getVisibility() == View.VISIBLE) {
            targetHeight = stickerSettingsLayout.getMeasuredHeight()
                    + (int) getResources().getDimension(R.dimen.stickerTopLayoutHeight);
        } else {
            stickerSettingsLayout.setVisibility(View.GONE);
        }
        ValueAnimator animator = ValueAnimator.ofInt(stickerLayout.getHeight(), targetHeight);
        animator.addUpdateListener(animation -> onStickerLayoutAnimationUpdate(animation));
        animator.setDuration(300L);
        animator.start();
    }

    /**
     * Clears loading, rebinds the grid and releases the scroll listener's busy flag, with a toast
     * when the page failed.
     */
    private void onPremiumStickersLoaded(AtomicBoolean success) {
        setLoading(false);
        premiumStickerList.getRecycledViewPool().clear();
        premiumStickerAdapter.notifyDataSetChanged();
        if (!success.get()) {
            AppUtils.showToast(this, AppConstants.fetchErrorMessage, Toast.LENGTH_SHORT);
        }
        scrollListener.setLoading(false);
    }

    /**
     * Worker-thread fetch of one page of online stickers. The tag and category are captured at the
     * start so the main-thread step can tell whether the query has changed since.
     */
    private void fetchPremiumStickers(int page, AtomicBoolean success) {
        Handler handler = new Handler(Looper.getMainLooper());
        String pageTag = searchTag;
        String pageCategory = category;
        List<PremiumSticker> loaded = new ArrayList<>();
        try {
            OkHttpClient client = new OkHttpClient();
            // Form fields are the tag, the category, the page number as text and an empty pk; the
            // reply body is decrypted with photosKey before being parsed.
            FormBody body = new FormBody.Builder().add("tag", pageTag).add("cat", pageCategory).add("page", "" + page)
                    .add("pk", "").build();
            Response response = FirebasePerfOkHttpClient.execute(
                    client.newCall(new Request.Builder().url(AppConstants.photosUrl).post(body).build()));
            if (response.isSuccessful()) {
                String responseText = AppUtils.decrypt(response.body() != null ? response.body().string() : null,
                        AppConstants.photosKey);
                JSONArray jsonArray = new JSONObject(responseText).getJSONArray("photos");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        PremiumSticker item = new PremiumSticker(json.getInt("id"), json.getString("original"),
                                json.getString("thumbnail"), "", json.getString("encoded_name"), this);
                        // Entries whose is_premium field is 1 are marked through the selected
                        // field.
                        if (json.getInt("is_premium") == 1) {
                            item.selected = true;
                        }
                        loaded.add(item);
                    }
                }
                success.set(true);
            } else {
                // A failed HTTP response leaves success false with no items, and the toast comes
                // from onPremiumStickersLoaded.
                response.close();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        handler.post(() -> {
            // If the user changed the search tag or category while this page was in flight, the
            // page is discarded, so results for an old query are not mixed into the new list.
            if (!Objects.equals(pageTag, searchTag) || !Objects.equals(pageCategory, category)) return;
            premiumStickers.addAll(loaded);
            onPremiumStickersLoaded(success);
        });
    }

    /**
     * Opens the premium dialog with a listener that maps its product ids to loaded ProductDetails
     * and refreshes the watermark after a purchase.
     */
    private void showPremiumDialog(PremiumDialog.DialogMode dialogType) {
        premiumDialog = PremiumDialog.show(this, purchaseListener = new PremiumDialog.PurchaseListener() {
            @Override
            public BillingResult launchPurchase(String productId) {
                switch (productId) {
                    case "one_time_purchase":
                        // The one-time purchase needs exactly one in-app product loaded; each
                        // subscription case needs both loaded, the first case launching index 0
                        // and the second index 1.
                        if (inAppProducts.size() == 1) {
                            return PhotoEditorActivity.this.launchPurchase(inAppProducts.get(0));
                        }
                        break;
                    case "photomo_monthly":
                        if (subscriptionProducts.size() == 2) {
                            return PhotoEditorActivity.this.launchPurchase(subscriptionProducts.get(0));
                        }
                        break;
                    case "photomo_yearly":
                        if (subscriptionProducts.size() == 2) {
                            return PhotoEditorActivity.this.launchPurchase(subscriptionProducts.get(1));
                        }
                        break;
                    default:
                        break;
                }
                // When the products it needs are not loaded, the purchase is reported to
                // Crashlytics, billing is set up again so the products can load, the user is asked
                // to retry, and null is returned.
                FirebaseCrashlytics.getInstance().setCustomKey("LaunchPurchase", "Product List Empty, Purchase Item Id: " + productId);
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("LaunchPurchase Problem"));
                setupBilling();
                Context context = PhotoEditorActivity.this;
                AppUtils.showToast(context, context.getString(R.string.try_again_purchasing_contact), Toast.LENGTH_LONG);
                return null;
            }

            @Override
            public void onDialogClosed(boolean purchased, PremiumDialog.DialogMode type) {
                if (purchased) {
                    updateWatermark();
                }
            }
        }, dialogType);
    }

    /**
     * The list is replaced rather than changed in place, and the details are also saved through
     * AppConstants.
     */
    private void onSubscriptionDetails(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        Log.v("prodDetailsList", productDetailsList.toString());
        (subscriptionProducts = new ArrayList<>()).addAll(productDetailsList);
        AppConstants.saveProductDetails(productDetailsList, getApplicationContext());
    }

    /**
     * In-app counterpart of onSubscriptionDetails.
     */
    private void onInAppDetails(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        Log.v("prodDetailsListInApp", productDetailsList.toString());
        (inAppProducts = new ArrayList<>()).addAll(productDetailsList);
        AppConstants.saveProductDetails(productDetailsList, getApplicationContext());
    }

    /**
     * Applies each animated height to the sticker panel's layout params; the cast relies on the
     * animators being built with ofInt.
     */
    private void onStickerLayoutAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = stickerLayout.getLayoutParams();
        layoutParams.height = value;
        stickerLayout.setLayoutParams(layoutParams);
    }

    /**
     * Turns loading on and runs exportImage on a worker thread; success starts false.
     */
    private void saveImage(AppConstants.ImageFormat imageFormat) {
        AtomicBoolean success = new AtomicBoolean(false);
        setLoading(true);
        Executors.newSingleThreadExecutor().execute(() -> exportImage(imageFormat, success));
    }

    // Hides the edited image while pressed so the original can be compared
    private boolean onCompareTouch(View view, MotionEvent event) {
        // Down hides the GL view so the untouched layer shows through and returns true to keep
        // receiving the gesture. Up or cancel restores full opacity and returns false. Any other
        // action returns true without changing anything.
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                return true;
            }
            pictureEditorView.getGLSurfaceView().setAlpha(1.0F);
            return false;
        }
        pictureEditorView.getGLSurfaceView().setAlpha(0.0F);
        return true;
    }

    /**
     * Bakes the current GL filter or adjustment into the image on a worker thread; onMisaRoDone
     * records the result.
     */
    private void applyFilterResult() {
        setLoading(true);
        Executors.newSingleThreadExecutor().execute(() -> renderMisaRo());
    }

    /**
     * Turns loading on and bakes the stickers on a worker thread; onTextMerged clears them
     * afterwards.
     */
    private void mergeTextStickers() {
        setLoading(true);
        Executors.newSingleThreadExecutor().execute(() -> mergeStickers());
    }

    /**
     * Ends brush mode and merges the drawn strokes into the current bitmap, which becomes the new
     * base and a history step. The strokes are then cleared so they are not drawn a second time
     * over the merged image.
     */
    private void applyBrush() {
        photoEditor.setBrushDrawingMode(false);
        undoButton.setVisibility(View.GONE);
        redoButton.setVisibility(View.GONE);
        eraseButton.setVisibility(View.GONE);
        slideDown(brushLayout);
        slideUp(toolsList);
        constraintAdjusting(toolsList);
        imageState.setBitmap(photoEditor.getBrushDrawingView().createMergedBitmap(pictureEditorView.getCurrentBitmap()));
        pictureEditorView.setImageSource(imageState.getBitmap());
        saveState();
        photoEditor.clearBrushDrawing();
        setLoading(false);
        refreshPhotoView(true);
    }

    /**
     * Shows or hides the full-screen AI overlay. The touch-blocking window flag is shared with
     * setLoading, so clearing it in either method lets touches through even while the other
     * indicator is still visible.
     */
    private void showAiLoading(boolean show, int type /* 0: foreground detection, 1: style transfer, 2: sky detection */) {
        try {
            if (show) {
                if (type == 0) {
                    ((TextView) findViewById(R.id.aiLoadingText)).setText(getString(R.string.ai_in_progress));
                } else if (type == 1) {
                    ((TextView) findViewById(R.id.aiLoadingText)).setText(getString(R.string.ai_artist_waking_up));
                } else if (type == 2) {
                    ((TextView) findViewById(R.id.aiLoadingText))
                            .setText(getString(R.string.ai_in_progress_for_sky_detection));
                }
                String animationName;
                if (type == 1) {
                    animationName = "29280-sleepy-cat.zip";
                } else {
                    // nextInt(3) + 1 gives 1, 2 or 3; 1 picks one animation and 2 or 3 the other,
                    // so the second plays two times in three.
                    int random = new Random().nextInt(3) + 1;
                    animationName = random != 1 && (random == 2 || random == 3) ? "6194-face-scanning.zip" : "2469-dino-dance.zip";
                }
                LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.progressBarAi);
                animationView.setAnimation("anim/" + animationName);
                animationView.playAnimation();
                aiLoadingView.setVisibility(View.VISIBLE);
                // Blocks touches to the whole window while the overlay is visible.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                return;
            }
            aiLoadingView.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves each tool panel below its own height, out of view; onCreate posts this so the heights
     * are measured first.
     */
    private void hideToolLayouts() {
        slideDown(brushLayout);
        slideDown(adjustLayout);
        slideDown(filterLayout);
        slideDown(stickerLayout);
        slideDown(textControl);
        slideDown(overlayLayout);
    }

    /**
     * Panels start fully transparent so they do not flash while sliding away at startup; onCreate
     * restores them here one second later.
     */
    private void showToolLayouts() {
        brushLayout.setAlpha(1.0F);
        adjustLayout.setAlpha(1.0F);
        filterLayout.setAlpha(1.0F);
        stickerLayout.setAlpha(1.0F);
        textControl.setAlpha(1.0F);
        overlayLayout.setAlpha(1.0F);
    }

    /**
     * A non-positive value is recorded as points spent, so -5 stores 5. A positive value is added
     * to the stored total, updating the text editor first, and only while a text editor exists;
     * with 5 stored and 3 earned the total becomes 8.
     */
    private void onPointsChanged(int points) {
        if (points <= 0) {
            Preferences.setSpentPoints(getApplicationContext(), -points);
        } else {
            if (textEditorFragment != null) {
                textEditorFragment.updatePoints(Preferences.getPoints(getApplicationContext()) + points);
                Preferences.setPoints(getApplicationContext(), points + Preferences.getPoints(getApplicationContext()));
            }
        }
    }

    /**
     * Asks before leaving the editor; yes runs onDiscardConfirmed and no closes the dialog.
     */
    private void confirmDiscard() {
        new AlertDialog.Builder(this).setMessage(R.string.dialog_discard_title)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> onDiscardConfirmed(dialog, which))
                .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss()).create().show();
    }

    /**
     * Opens the premium dialog in its watch-an-ad-to-remove-watermark mode, only while this window
     * has focus.
     */
    private void onWatermarkClicked(View view) {
        if (hasWindowFocus()) {
            showPremiumDialog(PremiumDialog.DialogMode.WATCH_AD_TO_REMOVE_WATERMARK);
        }
    }

    /**
     * Each release sits in its own try so a failure in one does not skip the rest; onDestroy runs
     * this on a worker thread.
     */
    private void releaseResources() {
        try {
            if (skyReplacerObj != null) {
                skyReplacerObj.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (imageState != null) {
                imageState.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (bitmapCache != null) {
                bitmapCache.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns loading on, then prepareForegroundEdit writes the layers to files on a worker thread.
     */
    private void editForeground() {
        setLoading(true);
        Tasks.runAsync(() -> prepareForegroundEdit(), Executors.newSingleThreadExecutor());
    }

    /**
     * Render-thread job for masked filtering. The filter runs over the whole bitmap at the open
     * tool's intensity, blendWithMask cuts the result by the foreground mask with the flag set for
     * BACKGROUND, and that cut is drawn over an unfiltered copy shown on the GL view. The base
     * bitmap in imageState stays unchanged.
     */
    private void applyFilterWithMask(String filterConfig) {
        (imageHandler = new CGEImageHandler()).initWithBitmap(imageState.getBitmap());
        imageHandler.setFilterWithConfig(filterConfig);
        if (currentMode == ToolType.FILTER) {
            imageHandler.setFilterIntensity(filterIntensity.getProgress() / 100.0F, true);
        } else if (currentMode == ToolType.OVERLAY) {
            imageHandler.setFilterIntensity(overlayIntensity.getProgress() / 100.0F, true);
        }
        Bitmap resultBitmap = imageHandler.getResultBitmap();
        imageHandler.release();
        Bitmap bitmap = Bitmap.createBitmap(imageState.getBitmap().getWidth(), imageState.getBitmap().getHeight(),
                imageState.getBitmap().getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(imageState.getBitmap(), 0.0F, 0.0F, null);
        Bitmap maskedBitmap;
        if (applyTarget == AppConstants.LayerTarget.BACKGROUND) {
            maskedBitmap = ImageSegmenter.blendWithMask(resultBitmap, imageState.getForeground(),
                    imageState.getForegroundMatrix(), true);
        } else {
            maskedBitmap = ImageSegmenter.blendWithMask(resultBitmap, imageState.getForeground(),
                    imageState.getForegroundMatrix(), false);
        }
        if (maskedBitmap != null) {
            canvas.drawBitmap(maskedBitmap, 0.0F, 0.0F, null);
        }
        if (bitmap != null) {
            pictureEditorView.getGLSurfaceView().setImageBitmap(bitmap);
        }
        if (AppUtils.isValid(maskedBitmap)) {
            maskedBitmap.recycle();
        }
    }

    /**
     * ALL shows the unfiltered base and applies the filter through the GL view at the filter bar's
     * intensity. Overlays are reset to 70 percent each time one is picked. Masked targets build
     * the composite on the render thread instead.
     */
    @Override
    public void onFilterSelected(String filterConfig) {
        if (applyTarget == AppConstants.LayerTarget.ALL) {
            pictureEditorView.getGLSurfaceView().setImageBitmap(imageState.getBitmap());
            photoEditor.setFilterEffect(filterConfig);
            pictureEditorView.getGLSurfaceView().setFilterIntensity(filterIntensity.getProgress() / 100.0F);
            if (currentMode == ToolType.OVERLAY) {
                // Moving the overlay bar here also fires its listener, which sets the same 0.7
                // while the target is ALL.
                overlayIntensity.setProgress(70);
                pictureEditorView.getGLSurfaceView().setFilterIntensity(0.7F);
            }
        } else if (applyTarget == AppConstants.LayerTarget.BACKGROUND || applyTarget == AppConstants.LayerTarget.FOREGROUND) {
            pictureEditorView.getGLSurfaceView().runOnRenderThread(true, () -> applyFilterWithMask(filterConfig));
        }
    }

    /**
     * Switches the brush panel to magic brushes: brush mode 3 with the first magic brush selected
     * and the list scrolled back to it.
     */
    public void selectMagicBrush() {
        brushSize.setVisibility(View.VISIBLE);
        colorBrushList.setVisibility(View.GONE);
        eraseSize.setVisibility(View.GONE);
        magicBrushList.setVisibility(View.VISIBLE);
        eraseButton.setImageResource(R.drawable.eraser);
        magicTab.setBackground(ContextCompat.getDrawable(this, R.drawable.border_bottom));
        magicTab.setTextColor(ContextCompat.getColor(this, R.color.white));
        drawTab.setBackgroundResource(0);
        drawTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));
        blurTab.setBackgroundResource(0);
        blurTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));
        photoEditor.setMagicBrush((MagicBrush) MagicBrushAdapter.getMagicBrushes(getApplicationContext()).get(0));
        photoEditor.setBrushMode(3);
        photoEditor.setBrushDrawingMode(true);
        MagicBrushAdapter adapter = (MagicBrushAdapter) magicBrushList.getAdapter();
        if (adapter != null) {
            adapter.setSelectedIndex(0);
        }
        magicBrushList.smoothScrollToPosition(0);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Centred popup whose header button opens the foreground editor; it is shown when an action
     * needs a foreground mask that is not available.
     */
    public void showForegroundSuggestion() {
        PowerMenu menu = new PowerMenu.Builder(this).setSize(AppUtils.dpToPx(getApplicationContext(), 320), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeaderView(R.layout.erase_suggestion_dialog).setLifecycleOwner(this).setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10.0F).setMenuShadow(10.0F).setSelectedEffect(false).build();
        menu.getHeaderView().findViewById(R.id.editForeground).setOnClickListener(view -> onEditForegroundClicked(menu, view));
        menu.showAtCenter(findViewById(R.id.wrap_photo_view));
    }

    /**
     * Sky version of the suggestion popup. The sky layout reuses the editForeground button id, and
     * here it opens the sky editor.
     */
    public void showSkySuggestion() {
        PowerMenu menu = new PowerMenu.Builder(this).setSize(AppUtils.dpToPx(getApplicationContext(), 320), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeaderView(R.layout.erase_suggestion_dialog_for_sky).setLifecycleOwner(this).setAnimation(MenuAnimation.SHOW_UP_CENTER)
                .setMenuRadius(10.0F).setMenuShadow(10.0F).setSelectedEffect(false).build();
        menu.getHeaderView().findViewById(R.id.editForeground).setOnClickListener(view -> onEditSkyClicked(menu, view));
        menu.showAtCenter(findViewById(R.id.wrap_photo_view));
    }

    /**
     * Drop-down under the save button with JPEG first and PNG second; saveFormatListener relies on
     * that order.
     */
    public void showSaveMenu() {
        (powerMenu = new PowerMenu.Builder(this)
                .addItem(new PowerMenuItem(getResources().getString(R.string.save_jpeg), false))
                .addItem(new PowerMenuItem(getResources().getString(R.string.save_png), false))
                .setAnimation(MenuAnimation.NONE).setMenuRadius(10.0F).setMenuShadow(10.0F)
                .setTextColor(ContextCompat.getColor(this, R.color.common_color_1)).setTextGravity(Gravity.CENTER).setTextSize(14).setMenuColor(Color.WHITE)
                .setOnMenuItemClickListener(saveFormatListener).setLifecycleOwner(this).build())
                .showAsDropDown(findViewById(R.id.save));
    }

    /**
     * Connects the billing client and queries products once setup succeeds. A disconnect starts a
     * new connection, and nothing happens once onDestroy has set the client to null.
     */
    void connectBilling() {
        if (billingClient != null) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        queryProducts();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    connectBilling();
                }
            });
        }
    }

    /**
     * Drop-down 200 px above the sticker save button with merge first and keep-editable second;
     * stickerSaveListener relies on that order.
     */
    public void showStickerSaveMenu() {
        (powerMenu = new PowerMenu.Builder(this)
                .addItem(new PowerMenuItem(getResources().getString(R.string.combine_stickers_with_image), false))
                .addItem(new PowerMenuItem(getResources().getString(R.string.leave_stickers_editable), false))
                .setAnimation(MenuAnimation.NONE).setMenuRadius(10.0F).setMenuShadow(10.0F)
                .setTextColor(ContextCompat.getColor(this, R.color.common_color_1)).setTextGravity(Gravity.CENTER).setTextSize(14)
                .setWidth(AppUtils.dpToPx(getApplicationContext(), 200)).setMenuColor(Color.WHITE)
                .setOnMenuItemClickListener(stickerSaveListener).setLifecycleOwner(this).build())
                .showAsDropDown(findViewById(R.id.imgSaveSticker), 0, -200);
    }

    /**
     * showTutorial is true when the stored flag is not set. The method returns early only in that
     * case with more than 10 launches; in every other case the overlay is added over the photo,
     * plays after 400 ms and removes itself when its animation ends.
     */
    public void showSwipeTutorial(String tutorialKey) {
        try {
            showTutorial = !Preferences.getFlag(getApplicationContext(), tutorialKey);
            if (showTutorial && Preferences.getLaunchCount(getApplicationContext()) > 10) {
                return;
            }
            View tutorialLayout = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.tutorial_swipe_left_right, null, false);
            tutorialLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            wrapPhotoView.addView(tutorialLayout);
            LottieAnimationView animationView = (LottieAnimationView) findViewById(R.id.swipe_left_right_animation_view);
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    wrapPhotoView.removeView(tutorialLayout);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }
            });
            animationView.postDelayed(() -> animationView.playAnimation(), 400L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the brush panel inflated by onToolSelected; it runs only once, when that panel first
     * gets its child view.
     */
    void initBrushViews() {
        colorBrushList = (RecyclerView) findViewById(R.id.rvColorBrush);
        magicBrushList = (RecyclerView) findViewById(R.id.rvMagicBush);
        drawTab = (TextView) findViewById(R.id.draw);
        magicTab = (TextView) findViewById(R.id.brush_magic);
        eraseButton = (ImageView) findViewById(R.id.erase);
        (undoButton = (ImageView) findViewById(R.id.undo)).setVisibility(View.GONE);
        (redoButton = (ImageView) findViewById(R.id.redo)).setVisibility(View.GONE);
        blurTab = (TextView) findViewById(R.id.brush_blur);
        brushSize = (SeekBar) findViewById(R.id.brushSize);
        eraseSize = (SeekBar) findViewById(R.id.eraseSize);
        // Each tab handler restyles the tabs and sets the brush mode on photoEditor.
        eraseButton.setOnClickListener(view -> selectEraser());
        drawTab.setOnClickListener(view -> selectDrawBrush());
        magicTab.setOnClickListener(view -> selectMagicBrush());
        blurTab.setOnClickListener(view -> selectBlurBrush());
        colorBrushList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        colorBrushList.setHasFixedSize(true);
        colorBrushList.setAdapter(new ColorAdapter(getApplicationContext(), this, false));
        magicBrushList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        magicBrushList.setHasFixedSize(true);
        magicBrushList.setAdapter(new MagicBrushAdapter(getApplicationContext(), this));
        // Eraser size follows the bar; lifting the thumb calls brushEraser again so the new size
        // takes effect in eraser mode.
        eraseSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                photoEditor.setEraserSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                photoEditor.brushEraser();
            }
        });
        brushSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adds 10 so the brush is never thinner than 10, so progress 20 gives 30.
                photoEditor.setBrushSize(progress + 10);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // These buttons share the routing in onClick, which also serves the other panels' close
        // and save buttons.
        findViewById(R.id.imgCloseBrush).setOnClickListener(view -> onClick(findViewById(R.id.imgCloseBrush)));
        findViewById(R.id.imgSaveBrush).setOnClickListener(view -> onClick(findViewById(R.id.imgSaveBrush)));
        findViewById(R.id.undo).setOnClickListener(view -> onClick(findViewById(R.id.undo)));
        findViewById(R.id.redo).setOnClickListener(view -> onClick(findViewById(R.id.redo)));
    }

    /**
     * Shows the top save bar and hides the foreground edit button, which only the filter, overlay
     * and adjust tools show.
     */
    public void showSaveControl() {
        saveControl.setVisibility(View.VISIBLE);
        findViewById(R.id.editForeground).setVisibility(View.GONE);
    }

    /**
     * Builds the online sticker panel: the category strip, the paged grid with its endless-scroll
     * listener, the downloaded grid, search and the two tab buttons. initStickerViews calls it
     * once.
     */
    public void initPremiumStickers() {
        (premiumStickerCategories = (RecyclerView) findViewById(R.id.rvPremiumStickerCategories))
                .setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        premiumStickerCategories.setHasFixedSize(true);
        // The list starts with one entry until onCategoriesLoaded replaces it.
        List<String> categories = Collections.synchronizedList(new ArrayList<>());
        categories.add("All");
        categoryAdapter = new StickerCategoryAdapter(getApplicationContext(), categories, this);
        premiumStickerCategories.setAdapter(categoryAdapter);
        premiumStickers = Collections.synchronizedList(new ArrayList<>());
        (premiumStickerList = (RecyclerView) findViewById(R.id.premiumStickerListRecyclerView)).setHasFixedSize(true);
        NpaGridLayoutManager manager = new NpaGridLayoutManager(getApplicationContext(), AppConstants.premiumStickerColumns);
        premiumStickerList.setLayoutManager(manager);
        PremiumStickerAdapter.SourceType source = PremiumStickerAdapter.SourceType.PREMIUM_STICKER;
        premiumStickerAdapter = new PremiumStickerAdapter(premiumStickers, getApplicationContext(), this, source);
        premiumStickerList.setAdapter(premiumStickerAdapter);
        premiumStickerList.setItemAnimator(new DefaultItemAnimator());
        scrollListener = new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page) {
                // Page 0 is loaded explicitly on setup, search and category change, so the scroll
                // listener only requests later pages.
                if (page != 0) {
                    try {
                        premiumStickerList.post(() -> premiumStickerAdapter.notifyDataSetChanged());
                        loadPremiumStickers(page);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // More stickers are requested when fewer than 24 items remain below the visible ones.
        scrollListener.setVisibleThreshold(24);
        premiumStickerList.addOnScrollListener(scrollListener);
        premiumStickerCacheDir = new File(getCacheDir() + File.separator + "PremiumStickers" + File.separator + "Cache");
        downloadedStickers = Collections.synchronizedList(new ArrayList<>());
        downloadedStickerAdapter = new DownloadedStickerAdapter(downloadedStickers, this, this, source);
        RecyclerView downloadedList = (RecyclerView) findViewById(R.id.downloadedPremiumStickerListRecyclerView);
        downloadedList.setLayoutManager(new NpaGridLayoutManager(getApplicationContext(), AppConstants.premiumStickerColumns));
        downloadedList.setAdapter(downloadedStickerAdapter);
        downloadedList.setItemAnimator(new DefaultItemAnimator());
        findViewById(R.id.minimizeStickerListLayout).setOnClickListener(view -> collapseStickerLayout());
        findViewById(R.id.maximizeStickerListLayout).setOnClickListener(view -> expandStickerLayout());
        SearchView searchView = (SearchView) findViewById(R.id.premiumStickerSearchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    // An empty query keeps the previous tag; paging restarts at page 0 either way
                    // and the keyboard is dismissed.
                    if (!query.equals("")) {
                        searchTag = query;
                    }
                    scrollListener.resetState(0, false);
                    loadPremiumStickers(0);
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchView.setOnClickListener(view -> searchView.setIconified(false));
        LinearLayout allList = (LinearLayout) findViewById(R.id.allPremiumStickersList);
        LinearLayout allButton = (LinearLayout) findViewById(R.id.allPremiumStickersButton);
        LinearLayout downloadedButton = (LinearLayout) findViewById(R.id.downloadedPremiumStickersButton);
        allButton.setOnClickListener(view -> showAllPremiumStickers(downloadedList, allList, searchView, allButton, downloadedButton));
        downloadedButton.setOnClickListener(view -> showDownloadedStickers(allList, searchView, downloadedList, allButton, downloadedButton));
    }

    /**
     * Hides the save bar and, for the filter, overlay and adjust tools, shows the foreground edit
     * button.
     */
    public void hideSaveControl(boolean showEditForeground) {
        saveControl.setVisibility(View.GONE);
        if (showEditForeground) {
            findViewById(R.id.editForeground).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the sticker and text UI the first time a text or sticker tool opens (wrapStickerList
     * is null until then), and registers the sticker icons, listeners, sticker pager and layer
     * list.
     */
    void initStickerViews() {
        wrapStickerList = (LinearLayout) findViewById(R.id.wrapStickerList);
        wrapPremiumStickerList = (LinearLayout) findViewById(R.id.wrapPremiumStickerList);
        rotate3dXSeekBar = (SeekBar) findViewById(R.id.stickerRotate3dXSeekBar);
        rotate3dYSeekBar = (SeekBar) findViewById(R.id.stickerRotate3dYSeekBar);
        rotateSeekBar = (SeekBar) findViewById(R.id.stickerRotateSeekBar);
        opacitySeekBar = (SeekBar) findViewById(R.id.stickerOpacitySeekBar);
        // Each settings bar writes to the selected DrawableSticker only when the user moves it, so
        // the setProgress calls in onStickerClicked and onStickerAdded do not write their values
        // back.
        rotate3dXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DrawableSticker currentSticker = (DrawableSticker) pictureEditorView.getCurrentSticker();
                if (currentSticker != null && fromUser) {
                    currentSticker.setRotateX(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        rotate3dYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DrawableSticker currentSticker = (DrawableSticker) pictureEditorView.getCurrentSticker();
                if (currentSticker != null && fromUser) {
                    currentSticker.setRotateY(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        rotateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DrawableSticker currentSticker = (DrawableSticker) pictureEditorView.getCurrentSticker();
                if (currentSticker != null && fromUser) {
                    currentSticker.setRotation(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DrawableSticker currentSticker = (DrawableSticker) pictureEditorView.getCurrentSticker();
                if (currentSticker != null && fromUser) {
                    currentSticker.setAlpha(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        stickerSettingsLayout = (ConstraintLayout) findViewById(R.id.stickerSettingsLayout);
        openStickerSettings = (ImageButton) findViewById(R.id.openStickerSettings);
        openStickerSettings.setOnClickListener(view -> toggleStickerSettings(view));
        findViewById(R.id.closeStickerSettings).setOnClickListener(view -> closeStickerSettings(view));
        addNewText = (ImageView) findViewById(R.id.addNewText);
        addNewText.setVisibility(View.GONE);
        addNewText.setOnClickListener(view -> onAddTextClicked(view));

        StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.ic_close), 0, "REMOVE");
        deleteIcon.setIconEvent(new DeleteIconEvent());
        StickerIcon zoomIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.multi_ic_sticker_ic_scale_black), 3, "ZOOM");
        zoomIcon.setIconEvent(new ZoomIconEvent());
        StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.multi_ic_sticker_ic_flip_black), 1, "FLIP");
        flipIcon.setIconEvent(new FlipIconEvent());
        StickerIcon rotateIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.multi_ic_rotate_black), 3, "ROTATE");
        rotateIcon.setIconEvent(new ZoomIconEvent());
        StickerIcon editIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.multi_ic_edit_black), 1, "EDIT");
        editIcon.setIconEvent(new EditIconEvent());
        StickerIcon alignHorizontallyIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.multi_ic_center_black), 2,
                "ALIGN_HORIZONTALLY");
        alignHorizontallyIcon.setIconEvent(new AlignIconEvent());
        // Icons are attached in this order to every sticker the view shows.
        pictureEditorView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, editIcon, rotateIcon, alignHorizontallyIcon));
        pictureEditorView.setBackgroundColor(Color.BLACK);
        pictureEditorView.setLocked(false);
        pictureEditorView.setConstrained(true);
        pictureEditorView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerClicked(Sticker sticker) {
                // Text stickers get a red highlight when tapped; drawable stickers in sticker
                // modes load their rotation and opacity into the settings bars and open the
                // settings pane when the panel is at least half screen.
                if (sticker instanceof TextSticker) {
                    ((TextSticker) sticker).setHighlightColor(Color.RED);
                    pictureEditorView.updateSticker(sticker);
                    pictureEditorView.invalidate();
                }
                if (sticker instanceof DrawableSticker) {
                    if (currentMode == ToolType.PREMIUM_STICKER || currentMode == ToolType.STICKER) {
                        DrawableSticker drawableSticker = (DrawableSticker) sticker;
                        rotate3dXSeekBar.setProgress(drawableSticker.getRotateX());
                        rotate3dYSeekBar.setProgress(drawableSticker.getRotateY());
                        rotateSeekBar.setProgress(drawableSticker.getRotation());
                        openStickerSettings.setVisibility(View.VISIBLE);
                        if (stickerLayout.getHeight() >= stickerLayoutHeight) {
                            stickerSettingsLayout.setVisibility(View.VISIBLE);
                        }
                        opacitySeekBar.setProgress(sticker.getAlpha());
                        refreshLayers();
                    }
                }
            }

            @Override
            public void onStickerUnselected() {
                // Deselecting in sticker modes hides the settings pane and its button, collapsing
                // a short panel first, and rebuilds the layer list.
                if (currentMode == ToolType.PREMIUM_STICKER || currentMode == ToolType.STICKER) {
                    if (stickerSettingsLayout.getVisibility() == View.VISIBLE) {
                        if (stickerLayout.getHeight() < stickerLayoutHeight) {
                            collapseStickerLayout();
                        }
                    }
                    stickerSettingsLayout.setVisibility(View.GONE);
                    openStickerSettings.setVisibility(View.GONE);
                    refreshLayers();
                }
            }

            @Override
            public void onStickerAdded(Sticker sticker) {
                // id 0 is the foreground placeholder, so only real drawable stickers reset the
                // settings to no rotation and full opacity (255).
                if (sticker instanceof DrawableSticker && sticker.id != 0L) {
                    if (currentMode == ToolType.PREMIUM_STICKER || currentMode == ToolType.STICKER) {
                        stickerSettingsLayout.setVisibility(View.VISIBLE);
                        openStickerSettings.setVisibility(View.VISIBLE);
                        rotate3dXSeekBar.setProgress(0);
                        rotate3dYSeekBar.setProgress(0);
                        rotateSeekBar.setProgress(0);
                        opacitySeekBar.setProgress(255);
                        refreshLayers();
                    }
                }
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                // Double-tapping text hides it and opens the editor on its current text info. Done
                // removes the old sticker and adds a new one; cancel brings the hidden sticker
                // back.
                if (sticker instanceof TextSticker) {
                    sticker.setVisible(false);
                    pictureEditorView.setHandlingSticker(null);
                    textEditorFragment = TextEditorFragment.show(PhotoEditorActivity.this, ((TextSticker) sticker).getTextInfo());
                    textEditorListener = new TextEditorFragment.TextEditorListener() {
                        @Override
                        public void onDone(TextInfo textInfo) {
                            pictureEditorView.getStickers().remove(pictureEditorView.getLastHandlingSticker());
                            pictureEditorView.addSticker(new TextSticker(PhotoEditorActivity.this, textInfo));
                        }

                        @Override
                        public void onCancel() {
                            pictureEditorView.restoreHandlingSticker();
                        }
                    };
                    textEditorFragment.setTextEditorListener(textEditorListener);
                }
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                // Closes the settings pane and rebuilds the layers after a deletion in sticker
                // modes.
                if (currentMode == ToolType.PREMIUM_STICKER || currentMode == ToolType.STICKER) {
                    stickerSettingsLayout.setVisibility(View.GONE);
                    openStickerSettings.setVisibility(View.GONE);
                    refreshLayers();
                }
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
            }

            @Override
            public void onTouchDown(float x, float y) {
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
            }

            @Override
            public void onTouchMove(float x, float y) {
            }

            @Override
            public void onTouchUp(float x, float y) {
            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.sticker_viewpaper);
        // Twenty fixed pages, one per sticker set; getCount must match the cases below, and any
        // other position gets an empty grid.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.sticker_items, null, false);
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
                switch (position) {
                    case 0:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.firstPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    case 1:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.secondPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    case 2:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.thirdPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    case 3:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.fourthPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    case 4:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.fifthPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    case 5:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.sixthPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    case 6:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.seventhPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    case 7:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.eighthPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    case 8:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.ninthPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    case 9:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.tenthPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    case 10:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.eleventhPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    case 11:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.twelfthPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    case 12:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.thirteenthPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    case 13:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.fourteenthPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    case 14:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.fifteenthPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    case 15:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.sixteenthPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    case 16:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.seventeenthPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    case 17:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.eighteenthPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    case 18:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.nineteenthPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    case 19:
                        recyclerView.setAdapter(new StickerAdapter(PhotoEditorActivity.this, StickerAssets.twentiethPageStickers(),
                                AppConstants.stickerColumns, PhotoEditorActivity.this));
                        break;
                    default:
                        break;
                }
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return 20;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }
        });
        RecyclerTabLayout tabLayout = (RecyclerTabLayout) findViewById(R.id.recycler_tab_layout);
        // Tabs are driven from the same pager through StickerTabAdapter.
        tabLayout.setUpWithAdapter(new StickerTabAdapter(pager, getApplicationContext()));
        tabLayout.setPositionThreshold(0.5F);
        initPremiumStickers();
        // The panel opens at half screen height.
        ViewGroup.LayoutParams layoutParams = stickerLayout.getLayoutParams();
        layoutParams.height = stickerLayoutHeight;
        stickerLayout.setLayoutParams(layoutParams);
        (layerList = (DragListView) findViewById(R.id.drag_list_view))
                .setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        layerList.setCanDragHorizontally(false);
        layerList.setScrollingEnabled(true);
        layerList.setVerticalScrollBarEnabled(true);
        layerList.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // The layer list shows the topmost sticker first, the reverse of draw order, so
                // adapter positions are read from last to first to rebuild draw order. Stickers
                // [A, B, C] appear as C, B, A; dragging A to the top gives A, C, B, and reading
                // back yields B, C, A, so A draws last and sits on top.
                if (fromPosition != toPosition) {
                    Vector<Sticker> reordered = new Vector<>();
                    for (int i = pictureEditorView.getStickerCount() - 1; i >= 0; i--) {
                        for (int j = 0; j < pictureEditorView.getStickerCount(); j++) {
                            if (layerAdapter.getUniqueItemId(i) == ((Sticker) pictureEditorView.getStickers().get(j)).id) {
                                reordered.add((DrawableSticker) pictureEditorView.getStickers().get(j));
                            }
                        }
                    }
                    pictureEditorView.getStickers().clear();
                    pictureEditorView.getStickers().addAll(reordered);
                    refreshLayers();
                    pictureEditorView.invalidate();
                }
            }

            // Starting a drag selects the matching sticker on the canvas.
            @Override
            public void onItemDragStarted(int position) {
                for (Sticker sticker : pictureEditorView.getStickers()) {
                    if (sticker.id == layerAdapter.getUniqueItemId(position)) {
                        pictureEditorView.setHandlingSticker(sticker);
                    }
                }
            }

            @Override
            public void onItemDragging(int position, float x, float y) {
            }
        });
        // Online categories and the first page load as soon as the panel is built.
        loadCategories();
        loadPremiumStickers(0);
    }

    /**
     * Stores the requested layer target, restyles the buttons and re-applies whatever the open
     * tool has selected to it. For masked targets the GL filter is cleared, except in ADJUST,
     * because the masked composite already carries the effect.
     */
    public void applyTo(AppConstants.LayerTarget target) {
        if (target == AppConstants.LayerTarget.ALL) {
            applyTarget = AppConstants.LayerTarget.ALL;
        } else if (target == AppConstants.LayerTarget.BACKGROUND) {
            applyTarget = AppConstants.LayerTarget.BACKGROUND;
        } else if (target == AppConstants.LayerTarget.FOREGROUND) {
            applyTarget = AppConstants.LayerTarget.FOREGROUND;
        }
        updateApplyTargetButtons();
        if (currentMode == ToolType.FILTER) {
            onFilterSelected(((FilterUtils.FilterItem) filterAdapter.items.get(filterAdapter.selectedPosition)).getConfig());
        } else if (currentMode == ToolType.OVERLAY) {
            onFilterSelected(((FilterUtils.FilterItem) overlayAdapter.items.get(overlayAdapter.selectedPosition)).getConfig());
        } else if (currentMode == ToolType.ADJUST) {
            photoEditor.parentView.getGLSurfaceView().setImageBitmap(imageState.getBitmap());
            adjustAdapter.getCurrentItem().apply(photoEditor, (float) adjustLevel.getProgress() / adjustLevel.getMax(), true,
                    applyTarget, imageState);
        }
        if (applyTarget != AppConstants.LayerTarget.ALL && currentMode != ToolType.ADJUST) {
            photoEditor.setFilterEffect("");
        }
        setLoading(false);
    }

    /**
     * Moves one step forward: the current snapshot goes onto the undo stack and the newest redo
     * entry becomes current. An empty redo stack leaves everything unchanged.
     */
    public void redoState() {
        int lastIndex = redoStack.size() - 1;
        if (lastIndex >= 0) {
            undoStack.add(new EditSnapshot(currentSnapshot));
            currentSnapshot = new EditSnapshot(redoStack.get(lastIndex));
            redoStack.removeElementAt(lastIndex);
        }
    }

    /**
     * Dialog result: a non-null bitmap becomes the base image together with the exposure name,
     * matrix and index, and a history step is recorded. The mode is reset even when the dialog
     * returns nothing.
     */
    @Override
    public void onExposureApplied(Bitmap bitmap, String exposureName, Matrix matrix, int exposureIndex) {
        currentMode = ToolType.NONE;
        if (bitmap != null) {
            imageState.setBitmap(bitmap);
            imageState.setExposureName(exposureName);
            imageState.setExposureMatrix(matrix);
            imageState.setExposureIndex(exposureIndex);
            pictureEditorView.setImageSource(bitmap);
            saveState();
        }
    }

    /**
     * Rebuilds the layer list from the view's stickers, topmost first. When a foreground mask
     * exists, one invisible locked placeholder with id 0 is inserted once and the view gets the
     * current mask and matrix, so the foreground can be reordered like a sticker.
     */
    public void refreshLayers() {
        List<Pair<Long, String>> items = Collections.synchronizedList(new ArrayList<>());
        if (imageState.getForeground() != null) {
            // Placeholder sticker that stands for the foreground layer in the layer list
            Sticker foregroundLayer = new DrawableSticker(new Drawable() {
                @Override
                public void draw(Canvas canvas) {
                }

                @Override
                public int getOpacity() {
                    return 0;
                }

                @Override
                public void setAlpha(int alpha) {
                }

                @Override
                public void setColorFilter(ColorFilter colorFilter) {
                }
            });
            foregroundLayer.id = 0L;
            foregroundLayer.setVisible(false);
            foregroundLayer.setLocked(true);
            boolean hasForegroundLayer = false;
            for (Sticker sticker : pictureEditorView.getStickers()) {
                if (sticker.id == 0L) {
                    hasForegroundLayer = true;
                    break;
                }
            }
            if (!hasForegroundLayer) {
                pictureEditorView.addStickerQuietly(foregroundLayer);
            }
            pictureEditorView.foregroundBitmap = imageState.getForeground();
            pictureEditorView.foregroundMatrix = imageState.getForegroundMatrix();
        }
        // Holds a sticker id, not a position; 0 means nothing selected and is never scrolled to,
        // which also covers the foreground placeholder.
        long selectedIndex = 0L;
        for (int i = pictureEditorView.getStickerCount() - 1; i >= 0; i--) {
            Sticker sticker = (DrawableSticker) pictureEditorView.getStickers().get(i);
            items.add(new Pair<>(Long.valueOf(sticker.id), ""));
            if ((DrawableSticker) pictureEditorView.getCurrentSticker() == sticker) {
                selectedIndex = sticker.id;
            }
        }
        layerAdapter = new StickerLayerAdapter(items, R.layout.list_item, R.id.draggable_item, false,
                pictureEditorView.getStickers(), imageState.getForeground());
        layerList.setAdapter(layerAdapter, true);
        if (selectedIndex != 0L) {
            layerList.getRecyclerView().smoothScrollToPosition(layerAdapter.getPositionForItemId(selectedIndex));
        }
    }

    /**
     * Opens the tool picked in the tool strip, only while this window has focus. Panel tools swap
     * the tool strip for their own panel; the remaining tools open a dialog or start a background
     * job. Any exception resets the mode to NONE.
     */
    @Override
    public void onToolSelected(ToolType mode) {
        if (!hasWindowFocus()) {
            return;
        }
        try {
            findViewById(R.id.editForeground).setVisibility(View.GONE);
            currentMode = mode;
            switch (mode) {
                case BRUSH:
                    // The brush panel is inflated on first use, and initBrushViews binds it.
                    if (brushLayout.getChildCount() == 0) {
                        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.brush_layout, null, false);
                        brushLayout.addView(view);
                        initBrushViews();
                    }
                    pictureEditorView.setOnTouchListener(null);
                    selectDrawBrush();
                    slideDown(toolsList);
                    slideUp(brushLayout);
                    hideSaveControl(false);
                    setBrushToolsVisible(true);
                    constraintAdjusting(brushLayout);
                    refreshPhotoView(true);
                    break;
                case TEXT:
                    if (wrapStickerList == null) {
                        initStickerViews();
                    }
                    pictureEditorView.setOnTouchListener(null);
                    hideSaveControl(false);
                    pictureEditorView.setLocked(false);
                    openTextEditor();
                    slideDown(toolsList);
                    slideUp(textControl);
                    addNewText.setVisibility(View.VISIBLE);
                    break;
                case STICKER:
                case PREMIUM_STICKER: {
                    if (wrapStickerList == null) {
                        initStickerViews();
                    }
                    // The sticker panel opens at half screen with its settings closed, showing the
                    // built-in or online sticker list according to the mode.
                    ViewGroup.LayoutParams layoutParams = stickerLayout.getLayoutParams();
                    layoutParams.height = stickerLayoutHeight;
                    stickerLayout.setLayoutParams(layoutParams);
                    stickerSettingsLayout.setVisibility(View.GONE);
                    if (mode == ToolType.PREMIUM_STICKER) {
                        wrapStickerList.setVisibility(View.GONE);
                        wrapPremiumStickerList.setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.stickerControlText)).setText(R.string.edit_premium_stickers);
                    } else {
                        wrapStickerList.setVisibility(View.VISIBLE);
                        wrapPremiumStickerList.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.stickerControlText)).setText(R.string.edit_icon);
                    }
                    pictureEditorView.setOnTouchListener(null);
                    pictureEditorView.setLocked(false);
                    refreshLayers();
                    hideSaveControl(false);
                    slideDown(toolsList);
                    slideUp(stickerLayout);
                    toggleLayersButton.setVisibility(View.VISIBLE);
                    break;
                }
                case ADJUST:
                    findViewById(R.id.editForeground).setVisibility(View.VISIBLE);
                    // The tool starts from the bitmap now shown, and targets the background when a
                    // foreground mask exists, otherwise the whole image.
                    imageState.setBitmap(pictureEditorView.getCurrentBitmap());
                    if (imageState.getForeground() != null) {
                        applyTarget = AppConstants.LayerTarget.BACKGROUND;
                    } else {
                        applyTarget = AppConstants.LayerTarget.ALL;
                    }
                    updateApplyTargetButtons();
                    slideDown(toolsList);
                    slideUp(adjustLayout);
                    hideSaveControl(true);
                    compareAdjust.setVisibility(View.VISIBLE);
                    adjustAdapter = new AdjustAdapter(getApplicationContext(), this);
                    adjustList.setAdapter(adjustAdapter);
                    adjustAdapter.setSelectedIndex(0);
                    photoEditor.setAdjustFilter(adjustAdapter.getFilterConfig());
                    constraintAdjusting(adjustLayout);
                    refreshPhotoView(true);
                    break;
                case FILTER: {
                    findViewById(R.id.editForeground).setVisibility(View.VISIBLE);
                    imageState.setBitmap(pictureEditorView.getCurrentBitmap());
                    pictureEditorView.setOnTouchListener(swipeTouchListener);
                    if (imageState.getForeground() != null) {
                        applyTarget = AppConstants.LayerTarget.BACKGROUND;
                    } else {
                        applyTarget = AppConstants.LayerTarget.ALL;
                    }
                    updateApplyTargetButtons();
                    hideSaveControl(true);
                    // The filter list previews each filter on an 80x80 thumbnail of the edited
                    // bitmap; the bar starts at full strength.
                    Bitmap thumbnail = ThumbnailUtils.extractThumbnail(AppUtils.createThumbnailSource(this, getEditedBitmap()), 80, 80);
                    filterAdapter = new FilterAdapter(this, FilterUtils.getFilters(true, true, true, true, true, true), this, thumbnail);
                    filterList.setAdapter(filterAdapter);
                    slideDown(toolsList);
                    slideUp(filterLayout);
                    compareFilter.setVisibility(View.VISIBLE);
                    filterIntensity.setProgress(100);
                    constraintAdjusting(filterLayout);
                    refreshPhotoView(true);
                    showSwipeTutorial("first_filterswipe_tutorial");
                    break;
                }
                case OVERLAY: {
                    findViewById(R.id.editForeground).setVisibility(View.VISIBLE);
                    imageState.setBitmap(pictureEditorView.getCurrentBitmap());
                    pictureEditorView.setOnTouchListener(swipeTouchListener);
                    if (imageState.getForeground() != null) {
                        applyTarget = AppConstants.LayerTarget.BACKGROUND;
                    } else {
                        applyTarget = AppConstants.LayerTarget.ALL;
                    }
                    updateApplyTargetButtons();
                    hideSaveControl(true);
                    // Overlays preview on a 100x100 thumbnail and also start at full strength
                    // until one is picked.
                    Bitmap thumbnail = ThumbnailUtils.extractThumbnail(AppUtils.createThumbnailSource(this, getEditedBitmap()), 100, 100);
                    compareOverlay.setVisibility(View.VISIBLE);
                    overlayAdapter = new FilterAdapter(this, Arrays.asList(FilterUtils.overlays), this, thumbnail);
                    overlayList.setAdapter(overlayAdapter);
                    slideDown(toolsList);
                    slideUp(overlayLayout);
                    overlayIntensity.setProgress(100);
                    constraintAdjusting(overlayLayout);
                    refreshPhotoView(true);
                    showSwipeTutorial("first_overlayswipe_tutorial");
                    break;
                }
                case FIT:
                    startFit();
                    break;
                case SPLASH:
                    startSplash(true);
                    break;
                case BLUR:
                    startSplash(false);
                    break;
                case MOSAIC:
                    startMosaic();
                    break;
                case COLOR:
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        ColorDialog.show(this, imageState, this);
                    }
                    break;
                case EFFECT:
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        EffectDialog.show(this, imageState, premiumListener, this);
                    }
                    break;
                case CROP:
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        CropDialog.show(this, this, getEditedBitmap());
                    }
                    break;
                case STYLE_TRANSFER:
                    startMisaRo();
                    break;
                case REPLACE_BG:
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        // The replace-background, double-exposure and wings tools need a
                        // foreground mask; without one, the foreground suggestion appears instead.
                        if (imageState.getForeground() != null) {
                            ReplaceBackgroundFragment.show(this, imageState, this);
                            break;
                        }
                        showForegroundSuggestion();
                    }
                    break;
                case DOUBLE_EXPOSURE:
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        if (imageState.getForeground() != null) {
                            DoubleExposureDialog.show(this, imageState, premiumListener, this);
                            break;
                        }
                        showForegroundSuggestion();
                    }
                    break;
                case WINGS:
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        if (imageState.getForeground() != null) {
                            WingsDialog.show(this, imageState, this);
                            break;
                        }
                        showForegroundSuggestion();
                    }
                    break;
                case REPLACE_SKY:
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        // An existing sky mask opens the sky dialog. Otherwise the first request
                        // starts detection on a worker thread, and later requests offer the manual
                        // sky editor.
                        if (imageState.getSky() != null) {
                            SkyDialog.show(this, imageState, this);
                            break;
                        }
                        if (!skyDetectionStarted) {
                            showAiLoading(true, 2);
                            if (skyReplacerObj == null) {
                                skyReplacerObj = new ImageSegmenter(this, this, this);
                            }
                            Executors.newSingleThreadExecutor().execute(() -> detectSky());
                            skyDetectionStarted = true;
                            break;
                        }
                        showSkySuggestion();
                    }
                    break;
                default:
                    break;
            }
            pictureEditorView.setHandlingSticker(null);
        } catch (Exception e) {
            currentMode = ToolType.NONE;
            e.printStackTrace();
        }
    }

    /**
     * The watermark view is hidden for premium users or once the watermark has been removed, and
     * shown otherwise.
     */
    public void updateWatermark() {
        if (AppConstants.isPremium() || AppConstants.watermarkRemoved) {
            watermarkSticker.setVisibility(View.GONE);
        } else {
            watermarkSticker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acknowledges the purchase and grants premium without waiting for the acknowledgement result.
     * The one-time id maps to type 2, the subscription listed second in queryProducts to 1, and
     * any other id, including the first subscription, to 0.
     */
    void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d("PhotoEditorActivity", "Purchase Acknowledged" + purchase.getProducts().get(0));
            }
        });
        List<String> products = purchase.getProducts();
        int purchaseType = 0;
        String productId = products.get(0);
        switch (productId) {
            case "one_time_purchase":
                purchaseType = 2;
                break;
            case "photomo_yearly":
                purchaseType = 1;
                break;
            case "photomo_monthly":
            default:
                break;
        }
        Preferences.setPremium(getApplicationContext(), true, purchaseType);
        updateWatermark();
        DialogFragment dialogFragment = premiumDialog;
        // The open premium dialog is told which type was bought.
        if (dialogFragment != null && dialogFragment.getDialog() != null && premiumDialog.getDialog().isShowing()) {
            premiumDialog.onPurchaseCompleted(purchaseType);
        }
    }

    /**
     * Replace-background result: the foreground, background and background-image matrices, the
     * background name and the new bitmap are stored together so later edits and undo see them in
     * step.
     */
    @Override
    public void onBackgroundReplaced(Bitmap bitmap, Matrix foregroundMatrix, Matrix backgroundMatrix, String backgroundName,
            Matrix backgroundImageMatrix) {
        currentMode = ToolType.NONE;
        if (bitmap != null) {
            imageState.setForegroundMatrix(foregroundMatrix);
            imageState.setBackgroundMatrix(backgroundMatrix);
            imageState.setBitmap(bitmap);
            imageState.setBackgroundName(backgroundName);
            imageState.setBackgroundImageMatrix(backgroundImageMatrix);
            pictureEditorView.setImageSource(bitmap);
            saveState();
        }
    }

    /**
     * Splash or blur result becomes the base image and a history step.
     */
    @Override
    public void onSplashApplied(Bitmap bitmap) {
        currentMode = ToolType.NONE;
        if (bitmap != null) {
            imageState.setBitmap(bitmap);
            pictureEditorView.setImageSource(bitmap);
            saveState();
        }
    }

    /**
     * Mosaic result becomes the base image and a history step.
     */
    @Override
    public void onMosaicApplied(Bitmap bitmap) {
        currentMode = ToolType.NONE;
        if (bitmap != null) {
            imageState.setBitmap(bitmap);
            pictureEditorView.setImageSource(bitmap);
            saveState();
        }
    }

    /**
     * Caches the old sky under a new key, installs the edited one, records the snapshot that
     * points at the old key, then caches the new sky under another new key for the new current
     * snapshot, so undo and redo each find their own mask.
     */
    @Override
    public void onSkyEdited(Bitmap bitmap) {
        currentSnapshot.newSkyKey();
        bitmapCache.put(currentSnapshot.skyKey, imageState.getSky(), key -> { });
        imageState.setSky(bitmap);
        saveState();
        currentSnapshot.newSkyKey();
        bitmapCache.put(currentSnapshot.skyKey, imageState.getSky(), key -> { });
    }

    /**
     * Foreground counterpart of onSkyEdited, with the same two-key sequence.
     */
    @Override
    public void onForegroundEdited(Bitmap bitmap) {
        currentSnapshot.newForegroundKey();
        bitmapCache.put(currentSnapshot.foregroundKey, imageState.getForeground(), key -> { });
        imageState.setForeground(bitmap);
        saveState();
        currentSnapshot.newForegroundKey();
        bitmapCache.put(currentSnapshot.foregroundKey, imageState.getForeground(), key -> { });
    }

    /**
     * Crop result. The old layers are cached first so undo can bring them back; then the new base
     * is recorded and each layer is cut with the same rectangle into a frame of the result's size,
     * keeping the layers aligned. A 2000x1500 image cropped to (500, 0, 1500, 1000) leaves every
     * layer at 1000x1000.
     */
    @Override
    public void onCropApplied(Bitmap bitmap, Rect cropRect) {
        currentMode = ToolType.NONE;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            currentSnapshot.newOriginalKey();
            bitmapCache.put(currentSnapshot.originalKey, imageState.getOriginal(), key -> { });
            if (AppUtils.isValid(imageState.getForeground())) {
                currentSnapshot.newForegroundKey();
                bitmapCache.put(currentSnapshot.foregroundKey, imageState.getForeground(), key -> { });
            }
            if (AppUtils.isValid(imageState.getSky())) {
                currentSnapshot.newSkyKey();
                bitmapCache.put(currentSnapshot.skyKey, imageState.getSky(), key -> { });
            }
            pictureEditorView.setImageSource(bitmap);
            refreshPhotoView(true);
            imageState.setBitmap(bitmap);
            saveState();
            if (AppUtils.isValid(imageState.getOriginal())) {
                RectF drawingRect = new RectF(0.0F, 0.0F, width, height);
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                // Drawing the crop rectangle into the full frame rectangle copies pixels 1:1 when
                // the result is exactly the crop's size, and stretches them otherwise.
                canvas.drawBitmap(imageState.getOriginal(), cropRect, drawingRect, null);
                canvas.save();
                imageState.setOriginal(frame);
                currentSnapshot.newOriginalKey();
                bitmapCache.put(currentSnapshot.originalKey, imageState.getOriginal(), key -> { });
            }
            if (AppUtils.isValid(imageState.getForeground())) {
                RectF drawingRect = new RectF(0.0F, 0.0F, width, height);
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                canvas.drawBitmap(imageState.getForeground(), cropRect, drawingRect, null);
                canvas.save();
                imageState.setForeground(frame);
                currentSnapshot.newForegroundKey();
                bitmapCache.put(currentSnapshot.foregroundKey, imageState.getForeground(), key -> { });
            }
            if (AppUtils.isValid(imageState.getSky())) {
                RectF drawingRect = new RectF(0.0F, 0.0F, width, height);
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                canvas.drawBitmap(imageState.getSky(), cropRect, drawingRect, null);
                canvas.save();
                imageState.setSky(frame);
                currentSnapshot.newSkyKey();
                bitmapCache.put(currentSnapshot.skyKey, imageState.getSky(), key -> { });
            }
        }
    }

    /**
     * Target buttons from the apply bar. Background or foreground without a mask first runs
     * detection, and onForegroundDetected then re-applies through onForegroundReady; the edit
     * button opens the manual foreground editor.
     */
    @SuppressLint("NonConstantResourceId")
    public void applyActionTo(View view) {
        int id = view.getId();
        if (id != R.id.editForeground) {
            switch (id) {
                case R.id.applyActionAll:
                    applyTo(AppConstants.LayerTarget.ALL);
                    break;
                case R.id.applyActionBackground:
                case R.id.applyActionForeground:
                    if (view.getId() == R.id.applyActionBackground) {
                        applyTarget = AppConstants.LayerTarget.BACKGROUND;
                    } else {
                        applyTarget = AppConstants.LayerTarget.FOREGROUND;
                    }
                    if (imageState.getForeground() == null) {
                        setLoading(true);
                        skyReplacerObj = new ImageSegmenter(this, this, this);
                        // A zero delay still defers detection until after the current click has
                        // finished, on the main thread.
                        new Handler().postDelayed(() -> detectForeground(), 0L);
                        break;
                    }
                    applyTo(applyTarget);
                    break;
                default:
                    break;
            }
        } else {
            editForeground();
        }
    }

    /**
     * Segmenter callback. Replacing an existing mask records a history step in the same two-key
     * way as onForegroundEdited. The UI continues 300 ms later in onForegroundReady; a null mask
     * goes to onForegroundDetectionFailed.
     */
    @Override
    public void onForegroundDetected(Bitmap bitmap) {
        if (bitmap != null) {
            if (imageState.getForeground() != null) {
                currentSnapshot.newForegroundKey();
                bitmapCache.put(currentSnapshot.foregroundKey, imageState.getForeground(), key -> { });
                foregroundChanged = true;
            }
            imageState.setForeground(bitmap);
            if (foregroundChanged) {
                saveState();
                currentSnapshot.newForegroundKey();
                bitmapCache.put(currentSnapshot.foregroundKey, imageState.getForeground(), key -> { });
                foregroundChanged = false;
            }
            runOnUiThread(new HalftoneRunnable(this));
            pictureEditorView.postDelayed(() -> onForegroundReady(), 300L);
        } else {
            runOnUiThread(() -> onForegroundDetectionFailed());
        }
    }

    /**
     * Colour result becomes the base image and a history step.
     */
    @Override
    public void onColorApplied(Bitmap bitmap) {
        currentMode = ToolType.NONE;
        if (bitmap != null) {
            imageState.setBitmap(bitmap);
            pictureEditorView.setImageSource(bitmap);
            saveState();
        }
    }

    /**
     * Effects share the colour tool's handling.
     */
    @Override
    public void onEffectApplied(Bitmap bitmap) {
        onColorApplied(bitmap);
    }

    /**
     * Style-transfer result. A result at a different width means the input was downscaled, so the
     * old layers are cached, the result becomes the base, and each layer is resized to match. The
     * foreground matrix translation is divided by the same factor as the downscale, so a 4000 px
     * wide image with a limit of 1000 has scale 4 and a translation of 800 becomes 200.
     */
    @Override
    public void onMisaRoApplied(Bitmap bitmap) {
        currentMode = ToolType.NONE;
        if (bitmap != null) {
            if (bitmap.getWidth() != imageState.getBitmap().getWidth()) {
                float scale = Math.max(imageState.getBitmap().getWidth() / AppConstants.misaRoSize,
                        imageState.getBitmap().getHeight() / AppConstants.misaRoSize);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                currentSnapshot.newOriginalKey();
                bitmapCache.put(currentSnapshot.originalKey, imageState.getOriginal(), key -> { });
                if (AppUtils.isValid(imageState.getForeground())) {
                    currentSnapshot.newForegroundKey();
                    bitmapCache.put(currentSnapshot.foregroundKey, imageState.getForeground(), key -> { });
                }
                if (AppUtils.isValid(imageState.getSky())) {
                    currentSnapshot.newSkyKey();
                    bitmapCache.put(currentSnapshot.skyKey, imageState.getSky(), key -> { });
                }
                pictureEditorView.setImageSource(bitmap);
                imageState.setBitmap(bitmap);
                saveState();
                refreshPhotoView(true);
                if (AppUtils.isValid(imageState.getOriginal())) {
                    imageState.setOriginal(Bitmap.createScaledBitmap(imageState.getOriginal(), width, height, false));
                    currentSnapshot.newOriginalKey();
                    bitmapCache.put(currentSnapshot.originalKey, imageState.getOriginal(), key -> { });
                }
                if (AppUtils.isValid(imageState.getForeground())) {
                    imageState.setForeground(Bitmap.createScaledBitmap(imageState.getForeground(), width, height, false));
                    currentSnapshot.newForegroundKey();
                    bitmapCache.put(currentSnapshot.foregroundKey, imageState.getForeground(), key -> { });
                    if (!imageState.getForegroundMatrix().equals(new Matrix())) {
                        float[] values = new float[9];
                        imageState.getForegroundMatrix().getValues(values);
                        values[Matrix.MTRANS_X] /= scale;
                        values[Matrix.MTRANS_Y] /= scale;
                        Matrix matrix = new Matrix();
                        matrix.setValues(values);
                        imageState.setForegroundMatrix(matrix);
                    }
                }
                if (AppUtils.isValid(imageState.getSky())) {
                    imageState.setSky(Bitmap.createScaledBitmap(imageState.getSky(), width, height, false));
                    currentSnapshot.newSkyKey();
                    bitmapCache.put(currentSnapshot.skyKey, imageState.getSky(), key -> { });
                }
            } else {
                // Same width means nothing was downscaled, so only the base image changes.
                imageState.setBitmap(bitmap);
                pictureEditorView.setImageSource(bitmap);
                saveState();
            }
        }
    }

    /**
     * Places a downloaded sticker at 40 percent of the view, centred. In a 1000x1500 view, a
     * 500x500 sticker gets scale min(400/500, 600/500) = 0.8, so it draws 400x400 at (300, 550).
     * preTranslate followed by preScale scales the sticker before moving it.
     */
    @Override
    public void onStickerDownloaded(Bitmap bitmap, String name, int id) {
        if (bitmap != null) {
            DrawableSticker sticker = new DrawableSticker(new BitmapDrawable(getResources(), bitmap));
            float scale = Math.min(pictureEditorView.getMeasuredWidth() / 2.5F / sticker.getWidth(),
                    pictureEditorView.getMeasuredHeight() / 2.5F / sticker.getHeight());
            sticker.getMatrix().preTranslate((pictureEditorView.getMeasuredWidth() - sticker.getWidth() * scale) / 2.0F,
                    (pictureEditorView.getMeasuredHeight() - sticker.getHeight() * scale) / 2.0F);
            sticker.getMatrix().preScale(scale, scale);
            pictureEditorView.addStickerQuietly(sticker);
        }
    }

    /**
     * The one-time product uses its one-time offer token, and a subscription uses the token of its
     * first offer.
     */
    BillingResult launchPurchase(ProductDetails productDetails) {
        String offerToken = productDetails.getProductId().equals("one_time_purchase")
                ? productDetails.getOneTimePurchaseOfferDetails().getOfferToken()
                : productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParams = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
                        .setOfferToken(offerToken).build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParams).build();
        return billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Rescans the cache folder and rebinds the downloaded grid.
     */
    @Override
    public void onDownloadsChanged() {
        DownloadedStickerLoader loader = new DownloadedStickerLoader();
        downloadedStickerAdapter.items = loader.load(premiumStickerCacheDir, this);
        downloadedStickerAdapter.notifyDataSetChanged();
    }

    /**
     * Picking a category clears the search text and reloads from page 0.
     */
    @Override
    public void onCategorySelected(String selectedCategory) {
        searchTag = "";
        category = selectedCategory;
        scrollListener.resetState(0, false);
        premiumStickerAdapter.notifyDataSetChanged();
        loadPremiumStickers(0);
    }

    /**
     * Two separate asynchronous queries, one for both subscriptions and one for the one-time
     * product; each callback replaces its own list.
     */
    void queryProducts() {
        ImmutableList<QueryProductDetailsParams.Product> subscriptions = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder().setProductId("photomo_monthly").setProductType("subs").build(),
                QueryProductDetailsParams.Product.newBuilder().setProductId("photomo_yearly").setProductType("subs").build());
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(subscriptions).build(),
                (billingResult, list) -> onSubscriptionDetails(billingResult, list));
        ImmutableList<QueryProductDetailsParams.Product> inApp = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder().setProductId("one_time_purchase").setProductType("inapp").build());
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(inApp).build(),
                (billingResult, list) -> onInAppDetails(billingResult, list));
    }

    /**
     * Uses the small spinner when a model already exists and the full overlay otherwise, then
     * submits prepareMisaRo only when no executor is still accepting work.
     */
    void startMisaRo() {
        if (aiModel != null) {
            setLoading(true);
        } else {
            showAiLoading(true, 1);
        }
        Tasks.Task task = () -> prepareMisaRo();
        ExecutorService executor = misaRoExecutor;
        if (executor == null) {
            Tasks.runAsync(task, misaRoExecutor = Executors.newSingleThreadExecutor());
        } else if (executor.isShutdown()) {
            Tasks.runAsync(task, misaRoExecutor = Executors.newSingleThreadExecutor());
        }
    }

    /**
     * Opens the text editor for a new text sticker. Cancelling with no stickers on the canvas
     * leaves text mode through onBackPressed.
     */
    public void openTextEditor() {
        textEditorFragment = TextEditorFragment.show(this);
        textEditorListener = new TextEditorFragment.TextEditorListener() {
            @Override
            public void onCancel() {
                if (pictureEditorView.getStickers().isEmpty()) {
                    onBackPressed();
                }
            }

            @Override
            public void onDone(TextInfo textInfo) {
                pictureEditorView.addSticker(new TextSticker(getApplicationContext(), textInfo));
            }
        };
        textEditorFragment.setTextEditorListener(textEditorListener);
    }

    /**
     * Moves one step back: the current snapshot goes onto the redo stack and the newest undo entry
     * becomes current. An empty undo stack leaves everything unchanged.
     */
    public void undoState() {
        int lastIndex = undoStack.size() - 1;
        if (lastIndex >= 0) {
            redoStack.add(new EditSnapshot(currentSnapshot));
            currentSnapshot = new EditSnapshot(undoStack.get(lastIndex));
            undoStack.removeElementAt(lastIndex);
            if (redoStack.size() > 20) {
                redoStack.removeElementAt(0);
            }
        }
    }

    /**
     * Back first closes any open popup, then unwinds the open tool. Panel tools restore the
     * unfiltered base on the GL view and return to the tool strip, while NONE and the dialog tools
     * ask before leaving. A null mode does nothing.
     */
    @Override
    public void onBackPressed() {
        AbstractPowerMenu menu = powerMenu;
        if (menu != null && menu.isShowing()) {
            powerMenu.dismiss();
        }
        ToolType mode = currentMode;
        if (mode != null) {
            try {
                switch (mode) {
                    case BRUSH:
                        slideUp(toolsList);
                        slideDown(brushLayout);
                        photoEditor.setBrushDrawingMode(false);
                        setBrushToolsVisible(false);
                        constraintAdjusting(toolsList);
                        photoEditor.clearBrushDrawing();
                        showSaveControl();
                        currentMode = ToolType.NONE;
                        refreshPhotoView(true);
                        return;
                    case TEXT:
                        // Leaving text mode drops any unsaved text stickers.
                        if (!pictureEditorView.getStickers().isEmpty()) {
                            pictureEditorView.getStickers().clear();
                            pictureEditorView.setHandlingSticker(null);
                        }
                        slideUp(toolsList);
                        slideDown(textControl);
                        addNewText.setVisibility(View.GONE);
                        pictureEditorView.setHandlingSticker(null);
                        pictureEditorView.setLocked(true);
                        showSaveControl();
                        currentMode = ToolType.NONE;
                        return;
                    case STICKER:
                    case PREMIUM_STICKER:
                        // With no settings and no selection, back collapses an expanded panel, or
                        // else discards the stickers and leaves; otherwise it only deselects and
                        // closes the settings.
                        if (stickerSettingsLayout.getVisibility() != View.VISIBLE && pictureEditorView.getCurrentSticker() == null) {
                            if (stickerLayout.getHeight() > stickerLayoutHeight) {
                                collapseStickerLayout();
                                return;
                            }
                            pictureEditorView.getStickers().clear();
                            pictureEditorView.setHandlingSticker(null);
                            pictureEditorView.setLocked(true);
                            layersMenu.setVisibility(View.GONE);
                            toggleLayersButton.setVisibility(View.GONE);
                            slideDown(stickerLayout);
                            slideUp(toolsList);
                            currentMode = ToolType.NONE;
                            showSaveControl();
                            return;
                        }
                        pictureEditorView.setHandlingSticker(null);
                        stickerSettingsLayout.setVisibility(View.GONE);
                        openStickerSettings.setVisibility(View.GONE);
                        layersMenu.setVisibility(View.GONE);
                        if (stickerLayout.getHeight() < stickerLayoutHeight) {
                            collapseStickerLayout();
                        }
                        return;
                    case ADJUST:
                        pictureEditorView.getGLSurfaceView().setImageBitmap(imageState.getBitmap());
                        slideUp(toolsList);
                        slideDown(adjustLayout);
                        constraintAdjusting(toolsList);
                        showSaveControl();
                        photoEditor.setFilterEffect("");
                        compareAdjust.setVisibility(View.GONE);
                        currentMode = ToolType.NONE;
                        refreshPhotoView(true);
                        applyTargetBar.hide();
                        return;
                    case FILTER:
                        pictureEditorView.getGLSurfaceView().setImageBitmap(imageState.getBitmap());
                        slideDown(filterLayout);
                        slideUp(toolsList);
                        showSaveControl();
                        constraintAdjusting(toolsList);
                        photoEditor.setFilterEffect("");
                        compareFilter.setVisibility(View.GONE);
                        // The filter adapter is dropped so the next FILTER session builds a fresh
                        // one from the current image.
                        if (filterList.getAdapter() != null) {
                            filterList.setAdapter(null);
                            filterAdapter = null;
                        }
                        currentMode = ToolType.NONE;
                        refreshPhotoView(true);
                        applyTargetBar.hide();
                        return;
                    case OVERLAY:
                        pictureEditorView.getGLSurfaceView().setImageBitmap(imageState.getBitmap());
                        photoEditor.setFilterEffect("");
                        compareOverlay.setVisibility(View.GONE);
                        slideUp(toolsList);
                        slideDown(overlayLayout);
                        constraintAdjusting(toolsList);
                        showSaveControl();
                        if (overlayList.getAdapter() != null) {
                            overlayList.getAdapter().notifyDataSetChanged();
                        }
                        currentMode = ToolType.NONE;
                        refreshPhotoView(true);
                        applyTargetBar.hide();
                        return;
                    case SPLASH:
                    case BLUR:
                    case MOSAIC:
                    case COLOR:
                    case EFFECT:
                    case CROP:
                    case STYLE_TRANSFER:
                    case REPLACE_BG:
                    case DOUBLE_EXPOSURE:
                    case WINGS:
                    case REPLACE_SKY:
                    case NONE:
                        // These modes work through dialogs and have no panel to close, so back
                        // here means leaving the editor.
                        confirmDiscard();
                        return;
                    default:
                        super.onBackPressed();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgCloseAdjust:
            case R.id.imgCloseBrush:
            case R.id.imgCloseFilter:
            case R.id.imgCloseOverlay:
            case R.id.imgCloseSticker:
            case R.id.imgCloseText:
                showSaveControl();
                onBackPressed();
                return;
            // Adjust, filter and overlay bake the GL result through applyFilterResult before the
            // panel slides away.
            case R.id.imgSaveAdjust:
                applyFilterResult();
                compareAdjust.setVisibility(View.GONE);
                slideDown(adjustLayout);
                slideUp(toolsList);
                constraintAdjusting(toolsList);
                showSaveControl();
                currentMode = ToolType.NONE;
                return;
            // The brush merge runs on the UI thread after this click handler returns.
            case R.id.imgSaveBrush:
                setLoading(true);
                runOnUiThread(() -> applyBrush());
                showSaveControl();
                currentMode = ToolType.NONE;
                return;
            case R.id.imgSaveFilter:
                applyFilterResult();
                compareFilter.setVisibility(View.GONE);
                slideDown(filterLayout);
                slideUp(toolsList);
                constraintAdjusting(toolsList);
                showSaveControl();
                currentMode = ToolType.NONE;
                return;
            case R.id.imgSaveOverlay:
                applyFilterResult();
                slideDown(overlayLayout);
                slideUp(toolsList);
                constraintAdjusting(toolsList);
                compareOverlay.setVisibility(View.GONE);
                showSaveControl();
                currentMode = ToolType.NONE;
                return;
            case R.id.imgSaveSticker:
                showStickerSaveMenu();
                return;
            // Text is baked into the image only when stickers exist.
            case R.id.imgSaveText:
                pictureEditorView.setHandlingSticker(null);
                pictureEditorView.setLocked(true);
                addNewText.setVisibility(View.GONE);
                if (!pictureEditorView.getStickers().isEmpty()) {
                    mergeTextStickers();
                }
                slideDown(textControl);
                slideUp(toolsList);
                showSaveControl();
                currentMode = ToolType.NONE;
                return;
            // Stroke-level undo and redo inside the brush tool, separate from the image history
            // stacks.
            case R.id.redo:
                photoEditor.redo();
                return;
            case R.id.undo:
                photoEditor.undo();
                return;
            default:
                return;
        }
    }

    /**
     * Setup order matters: initViews binds the views the later steps use, the native image
     * callback is registered before any filter runs, and the image decode starts only after
     * photoEditor exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowSettings();
        setContentView(R.layout.activity_photo_editor);
        initViews();
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);
        // Below API 26 the keyboard is told not to resize or pan the layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        ToolsAdapter toolsAdapter = new ToolsAdapter(this, getApplicationContext(), typeface);
        toolsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        toolsList.setAdapter(toolsAdapter);
        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(filterLayoutManager);
        filterList.setHasFixedSize(true);
        filterList.setItemAnimator(new DefaultItemAnimator());
        overlayList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        overlayList.setHasFixedSize(true);
        adjustList.setLayoutManager(new GridLayoutManager(this, AppConstants.adjustColumns));
        adjustList.setHasFixedSize(true);
        adjustAdapter = new AdjustAdapter(getApplicationContext(), this);
        adjustList.setAdapter(adjustAdapter);
        photoEditor = new PhotoEditor.Builder(this, pictureEditorView).setTextScalable(true).build();
        photoEditor.setOnPhotoEditorListener(this);
        brushLayout.setAlpha(0.0F);
        adjustLayout.setAlpha(0.0F);
        filterLayout.setAlpha(0.0F);
        stickerLayout.setAlpha(0.0F);
        textControl.setAlpha(0.0F);
        overlayLayout.setAlpha(0.0F);
        // post runs after the first layout pass, when the panels have heights to slide by.
        findViewById(R.id.activityLayout).post(() -> hideToolLayouts());
        new Handler().postDelayed(() -> showToolLayouts(), 1000L);
        // Points restart from 0 each time the editor is created.
        Preferences.setPoints(getApplicationContext(), 0);
        pointsManager = new PointsManager(this);
        pointsManager.setOnPointsChangedListener(points -> onPointsChanged(points));
        findViewById(R.id.editForeground).setVisibility(View.GONE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The photo to edit arrives as a uri extra; without extras nothing is loaded.
            selectedImageUri = (Uri) extras.get("SELECTED_PHOTO");
            loadSelectedImage(selectedImageUri);
        }
        // User-facing error texts are stored in AppConstants before initialize is called.
        AppConstants.foregroundErrorMessage = getString(R.string.foreground_cant_separated);
        AppConstants.connectionErrorMessage = getString(R.string.photo_categories_connection_problem_toast);
        AppConstants.fetchErrorMessage = getString(R.string.unable_to_fetch_data);
        AppConstants.initialize();
        if (getFilesDir().getAbsolutePath() != null) {
            AppConstants.filesDirPath = getFilesDir().getAbsolutePath();
        }
        setupBilling();
        watermarkSticker.setOnClickListener(view -> onWatermarkClicked(view));
    }

    /**
     * Releasing runs on a worker thread after super.onDestroy. Billing is ended if ready and the
     * client set to null, which stops connectBilling from reconnecting.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Executors.newSingleThreadExecutor().execute(() -> releaseResources());
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
            }
            billingClient = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pointsManager.onPause();
    }

    /**
     * Re-checks purchases each time the editor returns to the foreground, since a purchase may
     * have been completed elsewhere. The watermark is re-evaluated only while it is showing, so
     * this step can only hide it.
     */
    @Override
    public void onResume() {
        super.onResume();
        pointsManager.onResume();
        try {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                    (billingResult, list) -> onSubscriptionsQueried(billingResult, list));
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                    (billingResult, list) -> onInAppPurchasesQueried(billingResult, list));
        } catch (Exception e) {
            // A failed query call is rethrown as an unchecked exception.
            throw new RuntimeException(e);
        }
        if (watermarkSticker.getVisibility() == View.VISIBLE) {
            updateWatermark();
        }
    }

    /**
     * Records a history step: the current snapshot goes onto the undo stack, the redo stack is
     * cleared because a new edit ends that branch, the stack is trimmed to 20, and a new snapshot
     * is captured from imageState with its bitmap written to the cache.
     */
    public void saveState() {
        undoStack.add(new EditSnapshot(currentSnapshot));
        redoStack.clear();
        if (undoStack.size() > 20) {
            undoStack.removeElementAt(0);
        }
        (currentSnapshot = new EditSnapshot()).capture(imageState);
        bitmapCache.put(currentSnapshot.bitmapKey, imageState.getBitmap(), key -> { });
    }

    /**
     * Moves the view down by its own height from its resting place, hiding it below the area it
     * occupied.
     */
    public void slideDown(View view) {
        ObjectAnimator.ofFloat(view, "translationY", 0.0F, view.getHeight()).start();
    }

    /**
     * Moves the view up from one height below to its resting place. When the filter, overlay or
     * adjust panel arrives, a new target bar is built on that panel's top bar.
     */
    public void slideUp(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0.0F);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (view.getId() == R.id.filterLayout || view.getId() == R.id.overlayLayout
                        || view.getId() == R.id.adjustLayout) {
                    LinearLayout toolBar = filterTopBar;
                    if (view.getId() == R.id.filterLayout) {
                        toolBar = filterTopBar;
                    } else if (view.getId() == R.id.overlayLayout) {
                        toolBar = overlayTopBar;
                    } else if (view.getId() == R.id.adjustLayout) {
                        toolBar = adjustTopBar;
                    }
                    applyTargetBar = new ApplyTargetBar(toolBar, findViewById(R.id.editForeground), PhotoEditorActivity.this, null);
                    applyTargetBar.show();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Segmenter sky callback. A replaced sky gets a history step like onSkyEdited. A preview of
     * the image blended with a fixed filter through the sky mask fades in and out over one second
     * each, and the sky dialog then opens if the activity is still RESUMED. A null mask goes to
     * onSkyDetectionFailed.
     */
    @Override
    public void onSkyDetected(Bitmap bitmap) {
        if (bitmap != null) {
            if (imageState.getSky() != null) {
                currentSnapshot.newSkyKey();
                bitmapCache.put(currentSnapshot.skyKey, imageState.getSky(), key -> { });
                skyChanged = true;
            }
            imageState.setSky(bitmap);
            if (skyChanged) {
                saveState();
                currentSnapshot.newSkyKey();
                bitmapCache.put(currentSnapshot.skyKey, imageState.getSky(), key -> { });
                skyChanged = false;
            }
            pictureEditorView.getGLSurfaceView().runOnRenderThread(true, new Runnable() {
                @Override
                public void run() {
                    imageHandler = new CGEImageHandler();
                    imageHandler.initWithBitmap(imageState.getBitmap());
                    imageHandler.setFilterWithConfig("@adjust lut filters/alternatives/blend_twill1.webp");
                    imageHandler.setFilterIntensity(1.0F, true);
                    Bitmap preview = Bitmap.createBitmap(imageState.getBitmap().getWidth(), imageState.getBitmap().getHeight(),
                            imageState.getBitmap().getConfig());
                    Canvas canvas = new Canvas(preview);
                    canvas.drawBitmap(imageState.getBitmap(), 0.0F, 0.0F, null);
                    canvas.drawBitmap(ImageSegmenter.blendWithMask(imageHandler.getResultBitmap(), imageState.getSky(),
                            imageState.getSkyMatrix(), false), 0.0F, 0.0F, null);
                    imageHandler.release();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The preview container is removed after its first run, so later
                            // detections skip the animation and open the dialog directly.
                            if (findViewById(R.id.separator_container_sky) != null) {
                                int height = pictureEditorView.getHeight();
                                int width = pictureEditorView.getWidth();
                                findViewById(R.id.separator_container_sky).getLayoutParams().height = height;
                                findViewById(R.id.separator_layout_sky).getLayoutParams().height = height;
                                ImageView tempImage = (ImageView) findViewById(R.id.temp_image_sky);
                                tempImage.getLayoutParams().height = height;
                                tempImage.getLayoutParams().width = width;
                                tempImage.setImageBitmap(preview);
                                findViewById(R.id.separator_container_sky).setAlpha(0.0F);
                                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(findViewById(R.id.separator_container_sky),
                                        View.ALPHA, 0.0F, 1.0F).setDuration(1000L);
                                fadeIn.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(findViewById(R.id.separator_container_sky),
                                                View.ALPHA, 1.0F, 0.0F).setDuration(1000L);
                                        fadeOut.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                wrapPhotoView.removeView(findViewById(R.id.separator_container_sky));
                                                if (AppUtils.isValid(preview)) {
                                                    preview.recycle();
                                                }
                                                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                                    SkyDialog.show(PhotoEditorActivity.this, imageState, PhotoEditorActivity.this);
                                                }
                                                setLoading(false);
                                            }
                                        });
                                        fadeOut.start();
                                    }
                                });
                                fadeIn.start();
                                showAiLoading(false, 0);
                                setLoading(true);
                            } else {
                                showAiLoading(false, 0);
                                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                    SkyDialog.show(PhotoEditorActivity.this, imageState, PhotoEditorActivity.this);
                                }
                            }
                        }
                    });
                }
            });
        } else {
            runOnUiThread(() -> onSkyDetectionFailed());
        }
    }

    /**
     * Blur brush: mode 2 with the first colour selected and the size bar at 20.
     */
    public void selectBlurBrush() {
        brushSize.setVisibility(View.VISIBLE);
        colorBrushList.setVisibility(View.VISIBLE);
        ColorAdapter adapter = (ColorAdapter) colorBrushList.getAdapter();
        if (adapter != null) {
            adapter.setSelectedIndex(0);
        }
        colorBrushList.smoothScrollToPosition(0);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        eraseSize.setVisibility(View.GONE);
        magicBrushList.setVisibility(View.GONE);
        eraseButton.setImageResource(R.drawable.eraser);
        magicTab.setBackgroundResource(0);
        magicTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));
        drawTab.setBackgroundResource(0);
        drawTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));
        blurTab.setBackground(ContextCompat.getDrawable(this, R.drawable.border_bottom));
        blurTab.setTextColor(ContextCompat.getColor(this, R.color.white));
        photoEditor.setBrushMode(2);
        photoEditor.setBrushDrawingMode(true);
        brushSize.setProgress(20);
    }

    /**
     * Fit result. The old layers are cached, the new base recorded, and each layer is scaled to
     * the target rectangle's size and placed at its position in a frame the size of the result.
     * With a 2000x2000 result and target (0, 250, 2000, 1750), layers become 2000x1500 drawn
     * starting 250 px down.
     */
    @Override
    public void onFitApplied(Bitmap bitmap, Rect targetRect) {
        currentMode = ToolType.NONE;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            currentSnapshot.newOriginalKey();
            bitmapCache.put(currentSnapshot.originalKey, imageState.getOriginal(), key -> { });
            if (AppUtils.isValid(imageState.getForeground())) {
                currentSnapshot.newForegroundKey();
                bitmapCache.put(currentSnapshot.foregroundKey, imageState.getForeground(), key -> { });
            }
            if (AppUtils.isValid(imageState.getSky())) {
                currentSnapshot.newSkyKey();
                bitmapCache.put(currentSnapshot.skyKey, imageState.getSky(), key -> { });
            }
            pictureEditorView.setImageSource(bitmap);
            refreshPhotoView(true);
            imageState.setBitmap(bitmap);
            saveState();
            if (AppUtils.isValid(imageState.getOriginal())) {
                int targetWidth = targetRect.right - targetRect.left;
                int targetHeight = targetRect.bottom - targetRect.top;
                imageState.setOriginal(Bitmap.createScaledBitmap(imageState.getOriginal(), targetWidth, targetHeight, true));
                Rect sourceRect = new Rect(0, 0, targetWidth, targetHeight);
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                canvas.drawBitmap(imageState.getOriginal(), sourceRect, targetRect, null);
                canvas.save();
                imageState.setOriginal(frame);
                currentSnapshot.newOriginalKey();
                bitmapCache.put(currentSnapshot.originalKey, imageState.getOriginal(), key -> { });
            }
            if (AppUtils.isValid(imageState.getForeground())) {
                int targetWidth = targetRect.right - targetRect.left;
                int targetHeight = targetRect.bottom - targetRect.top;
                imageState.setForeground(Bitmap.createScaledBitmap(imageState.getForeground(), targetWidth, targetHeight, true));
                Rect sourceRect = new Rect(0, 0, targetWidth, targetHeight);
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                canvas.drawBitmap(imageState.getForeground(), sourceRect, targetRect, null);
                canvas.save();
                imageState.setForeground(frame);
                currentSnapshot.newForegroundKey();
                bitmapCache.put(currentSnapshot.foregroundKey, imageState.getForeground(), key -> { });
            }
            if (AppUtils.isValid(imageState.getSky())) {
                int targetWidth = targetRect.right - targetRect.left;
                int targetHeight = targetRect.bottom - targetRect.top;
                imageState.setSky(Bitmap.createScaledBitmap(imageState.getSky(), targetWidth, targetHeight, true));
                Rect sourceRect = new Rect(0, 0, targetWidth, targetHeight);
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                canvas.drawBitmap(imageState.getSky(), sourceRect, targetRect, null);
                canvas.save();
                imageState.setSky(frame);
                currentSnapshot.newSkyKey();
                bitmapCache.put(currentSnapshot.skyKey, imageState.getSky(), key -> { });
            }
        }
    }

    /**
     * Draw brush: mode 1 with the first colour selected and the size bar at 20, which with the +10
     * offset gives size 30.
     */
    public void selectDrawBrush() {
        brushSize.setVisibility(View.VISIBLE);
        colorBrushList.setVisibility(View.VISIBLE);
        colorBrushList.smoothScrollToPosition(0);
        ColorAdapter adapter = (ColorAdapter) colorBrushList.getAdapter();
        if (adapter != null) {
            adapter.setSelectedIndex(0);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        eraseSize.setVisibility(View.GONE);
        magicBrushList.setVisibility(View.GONE);
        eraseButton.setImageResource(R.drawable.eraser);
        magicTab.setBackgroundResource(0);
        magicTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));
        drawTab.setBackground(ContextCompat.getDrawable(this, R.drawable.border_bottom));
        drawTab.setTextColor(ContextCompat.getColor(this, R.color.white));
        blurTab.setBackgroundResource(0);
        blurTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));
        photoEditor.setBrushMode(1);
        photoEditor.setBrushDrawingMode(true);
        brushSize.setProgress(20);
    }

    /**
     * Wings result: bitmap, name and index are stored and a history step is recorded.
     */
    @Override
    public void onWingsApplied(Bitmap bitmap, String wingsName, Matrix matrix, int wingsIndex) {
        currentMode = ToolType.NONE;
        if (bitmap != null) {
            imageState.setBitmap(bitmap);
            imageState.setWingsName(wingsName);
            imageState.setWingsIndex(wingsIndex);
            pictureEditorView.setImageSource(bitmap);
            saveState();
        }
    }

    /**
     * Sky replacement result becomes the base image together with its sky values, and a history
     * step is recorded.
     */
    @Override
    public void onSkyReplaced(Bitmap bitmap, String skyName, Matrix skyMatrix, String skyEffect) {
        currentMode = ToolType.NONE;
        if (bitmap != null) {
            imageState.setBitmap(bitmap);
            imageState.setSkyName(skyEffect);
            imageState.setSkyMatrix(skyMatrix);
            pictureEditorView.setImageSource(bitmap);
            saveState();
        }
    }

    /**
     * Builds a new billing client each time it is called, with pending purchases enabled and
     * updates routed to onPurchasesUpdated, then connects.
     */
    void setupBilling() {
        billingClient = BillingClient.newBuilder(getApplicationContext()).enablePendingPurchases()
                .setListener((billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases)).build();
        connectBilling();
    }

    /**
     * Eraser: only the eraser size bar shows, every tab is unselected and the size starts at 20.
     */
    public void selectEraser() {
        brushSize.setVisibility(View.GONE);
        colorBrushList.setVisibility(View.GONE);
        eraseSize.setVisibility(View.VISIBLE);
        magicBrushList.setVisibility(View.GONE);
        drawTab.setBackgroundResource(0);
        drawTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));
        magicTab.setBackgroundResource(0);
        magicTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));
        blurTab.setBackgroundResource(0);
        blurTab.setTextColor(ContextCompat.getColor(this, R.color.unselected_color));
        eraseButton.setImageResource(R.drawable.eraser_selected);
        photoEditor.brushEraser();
        eraseSize.setProgress(20);
    }

    /**
     * Restyles the three target buttons on the top bar of the open tool, using the filter bar
     * unless the mode is OVERLAY or ADJUST.
     */
    public void updateApplyTargetButtons() {
        View applyActionLayout = filterTopBar;
        if (currentMode == ToolType.OVERLAY) {
            applyActionLayout = overlayTopBar;
        } else if (currentMode == ToolType.ADJUST) {
            applyActionLayout = adjustTopBar;
        }
        applyActionLayout.findViewById(R.id.applyActionAll).setBackgroundResource(R.drawable.apply_action_btn_unselected);
        applyActionLayout.findViewById(R.id.applyActionBackground).setBackgroundResource(R.drawable.apply_action_btn_unselected);
        applyActionLayout.findViewById(R.id.applyActionForeground).setBackgroundResource(R.drawable.apply_action_btn_unselected);
        if (applyTarget == AppConstants.LayerTarget.ALL) {
            applyActionLayout.findViewById(R.id.applyActionAll).setBackgroundResource(R.drawable.apply_action_btn_selected);
        } else if (applyTarget == AppConstants.LayerTarget.BACKGROUND) {
            applyActionLayout.findViewById(R.id.applyActionBackground).setBackgroundResource(R.drawable.apply_action_btn_selected);
        } else if (applyTarget == AppConstants.LayerTarget.FOREGROUND) {
            applyActionLayout.findViewById(R.id.applyActionForeground).setBackgroundResource(R.drawable.apply_action_btn_selected);
        }
    }

    /**
     * Small spinner plus a window flag that blocks touches; turning it off clears the flag shared
     * with the AI overlay.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Builds the mosaic sources on a worker thread.
     */
    private void startMosaic() {
        Executors.newSingleThreadExecutor().execute(() -> createMosaicPreview());
    }

    /**
     * Clears loading and, if a filter, overlay or adjust tool is still open, re-applies it now
     * that the mask exists.
     */
    private void onForegroundReady() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoading(false);
                if (currentMode == ToolType.FILTER || currentMode == ToolType.OVERLAY || currentMode == ToolType.ADJUST) {
                    applyTo(applyTarget);
                }
            }
        });
    }

    /**
     * Builds the splash or blur sources on a worker thread.
     */
    private void startSplash(boolean splash) {
        Executors.newSingleThreadExecutor().execute(() -> createSplashPreview(splash));
    }

    private void showBasicPremiumDialog() {
        showPremiumDialog(PremiumDialog.DialogMode.BASIC);
    }

    /**
     * Builds the fit tool's blurred background on a worker thread.
     */
    private void startFit() {
        Executors.newSingleThreadExecutor().execute(() -> createBlurPreview());
    }

    /**
     * Base image in imageState, without any GL filter that is still being previewed.
     */
    public Bitmap getEditedBitmap() {
        return imageState.getBitmap();
    }

    /**
     * Resizes the photo view 300 ms later, after pending layout passes have run.
     */
    public void refreshPhotoView(boolean hideLoading) {
        pictureEditorView.postDelayed(() -> fitPhotoView(hideLoading), 300L);
    }

    @Override
    public void onMagicBrushSelected(MagicBrush magicBrush) {
        photoEditor.setMagicBrush(magicBrush);
    }

    /**
     * Colour strings are parsed with Color.parseColor, which throws on a malformed value.
     */
    @Override
    public void onColorChanged(String color) {
        photoEditor.setBrushColor(Color.parseColor(color));
    }

    /**
     * Moves the level bar to the item's stored intensity, so 0.5 on a 100-step bar gives 50, and
     * the bar's listener then applies it.
     */
    @Override
    public void onAdjustSelected(AdjustAdapter.AdjustItem adjustItem) {
        ProgressBar progressBar = adjustLevel;
        progressBar.setProgress((int) (adjustItem.intensity * progressBar.getMax()));
    }

    /**
     * A save request from a dialog opens the same format menu as the save button.
     */
    @Override
    public void onSaveRequested(boolean save, String resolution) {
        if (save) {
            showSaveMenu();
        }
    }

    /**
     * Built-in stickers are added through addSticker, unlike downloaded ones, which use
     * addStickerQuietly.
     */
    @Override
    public void onStickerSelected(Bitmap bitmap) {
        pictureEditorView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), bitmap)));
    }

    @Override
    public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {
        Log.d("PhotoEditorActivity",
                "onAddViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    }

    /**
     * Registers the asset loader again once the renderer reports it is ready.
     */
    @Override
    public void onRendererReady() {
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);
    }

    /**
     * Loading requests from PhotoEditor go to the same spinner; the cancelable flag is not used.
     */
    @Override
    public void onLoadingChanged(boolean loading, boolean cancelable) {
        setLoading(loading);
    }

    /**
     * Posts the constraint change to the UI thread so worker threads can call it as well.
     */
    public void constraintAdjusting(View view) {
        runOnUiThread(() -> applyPhotoConstraints(view));
    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {
        Log.d("PhotoEditorActivity", "onStartViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    @Override
    public void onDownloadProgress(int progress) {
    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {
        Log.d("PhotoEditorActivity",
                "onRemoveViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRemoveViewListener(int numberOfAddedViews) {
        Log.d("PhotoEditorActivity", "onRemoveViewListener() called with: numberOfAddedViews = [" + numberOfAddedViews + "]");
    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {
        Log.d("PhotoEditorActivity", "onStopViewChangeListener() called with: viewType = [" + viewType + "]");
    }

    /**
     * Dialogs that hit a premium-only option open the basic premium dialog here.
     */
    @Override
    public void onPremiumRequired() {
        showPremiumDialog(PremiumDialog.DialogMode.BASIC);
    }
}
