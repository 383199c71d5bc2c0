/*
 * Shows a full-screen dialog that tints the state's edit bitmap with a solid color or a gradient
 * at an adjustable alpha, optionally only on a background or foreground layer, and hands the
 * result to an OnColorListener. Taps on swatches in ColorAdapter and GradientAdapter call
 * applyColor or onGradientSelected. Each builds overlayBitmap from the edit bitmap, and
 * refreshPreview then composites it for applyScope and shows it. The seek bar and the scope
 * buttons rerun the last pick from colorHex, gradientResId and overlayAlpha. Editing the
 * foreground saves bitmaps off the main thread, launches EraseActivity and decodes its result back
 * into editState. Create the dialog through show, so that editState and resultListener are set
 * before onCreateView runs.
 */
package color;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.activity.result.ActivityResult;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.activity.BaseActivity;
import com.dravidex.collagemaker.activity.EraseActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import color.ColorAdapter;
import color.ColorSelectListener;
import overlay.GradientAdapter;
import overlay.GradientSelectListener;

import app.assets.AppConfig;
import app.assets.ImageFileUtils;
import app.assets.ImageUtils;
import app.assets.PhotoState;

import imaging.BlendUtils;

import async.AsyncRunner;

/**
 * Implements both selection callbacks, so the color and gradient adapters report taps straight to
 * this dialog.
 */
public class ColorDialog extends DialogFragment implements ColorSelectListener, GradientSelectListener {
    /**
     * Receives the final image on save, and the reloaded foreground after the erase screen
     * returns.
     */
    public OnColorListener resultListener;
    /**
     * Shared photo state: it supplies the edit bitmap to tint, the original bitmap, the optional
     * overlay layer and the crop matrix, and onEraseResult writes a new overlay bitmap back into
     * it.
     */
    PhotoState editState;
    /**
     * Alpha applied by both the color filter and the gradient paint; it must stay within 0..255
     * because ColorUtils.setAlphaComponent rejects other values.
     */
    int overlayAlpha = 127;
    ImageView previewView;
    RecyclerView colorRecycler, gradientRecycler;
    ProgressBar loadingView;
    LinearLayout applyAllButton, applyForegroundButton, applyBackgroundButton;
    /**
     * The last picked color and gradient, kept so an alpha or scope change can rebuild the
     * overlay; before any pick they are black and gradient_1.
     */
    String colorHex = "#000000";
    int gradientResId = R.drawable.gradient_1;

    /**
     * Which kind of pick was applied last; setApplyScope uses it to choose which rebuild to run.
     */
    OverlayMode overlayMode = OverlayMode.COLOR;
    /**
     * Current result shown in the preview and handed to onColorApplied; null until a color or
     * gradient has been applied.
     */
    Bitmap overlayBitmap;
    /**
     * Decides whether refreshPreview shows the whole tinted image or composites it onto one layer
     * of the photo.
     */
    AppConfig.LayerTarget applyScope = AppConfig.LayerTarget.ALL;
    TextView colorTab, gradientTab;
    /**
     * Forwards touches on the compare button to onCompareTouch.
     */
    View.OnTouchListener compareTouchListener = (view, event) -> onCompareTouch(view, event);
    View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.applyActionAll:
                    setApplyScope(AppConfig.LayerTarget.ALL);
                    return;
                case R.id.applyActionBackground:
                case R.id.applyActionForeground:
                    // Both layer scopes need a separated overlay layer; without one a toast is
                    // shown and the scope stays unchanged.
                    if (editState.getOverlayBitmap() == null) {
                        ImageUtils.showToastOnUiThread(getActivity(), AppConfig.tempDownloadPath, 0);
                        return;
                    } else if (view.getId() == R.id.applyActionBackground) {
                        applyScope = AppConfig.LayerTarget.BACKGROUND;
                    } else {
                        applyScope = AppConfig.LayerTarget.FOREGROUND;
                    }
                    // setApplyScope also rebuilds and redraws the preview for the new scope.
                    setApplyScope(applyScope);
                    return;
                default:
                    return;
            }
        }
    };

    public ColorDialog() {
    }

    /**
     * Sets the state and the listener before showing, because onCreateView dismisses the dialog
     * when editState is missing.
     */
    public static ColorDialog show(AppCompatActivity activity, PhotoState photoState, OnColorListener overlayResultListener) {
        ColorDialog colorOverlayDialog = new ColorDialog();
        colorOverlayDialog.setEditState(photoState);
        colorOverlayDialog.setResultListener(overlayResultListener);
        colorOverlayDialog.show(activity.getSupportFragmentManager(), "ColorOverlayDialog");
        return colorOverlayDialog;
    }

    /**
     * Turns any drawable into a bitmap that can be drawn with a Paint, so that blendBitmaps can
     * stretch it over the photo.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap createBitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                // Returned as is, without a copy; blendBitmaps copies it before drawing.
                return bitmapDrawable.getBitmap();
            }
        } else if (drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            // Gradients are rendered at a fixed 140x140 whatever their own size; blendBitmaps
            // later stretches that to the photo's dimensions.
            Bitmap createBitmap3 = Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap3);
            gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            gradientDrawable.draw(canvas);
            return createBitmap3;
        }
        // A drawable that reports no size, such as a ColorDrawable (which reports -1), gets a 1x1
        // bitmap, so createBitmap never receives a zero or negative dimension.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            createBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            createBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(createBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return createBitmap;
    }

    /**
     * Blocks input and shows the spinner, then runs saveTempFiles on a new single-thread executor.
     */
    private void startForegroundErase() {
        setLoading(true);
        ExecutorService eraseExecutor = Executors.newSingleThreadExecutor();
        AsyncRunner.runInBackground(() -> saveTempFiles(), eraseExecutor);
        // shutdown refuses further tasks, but work already submitted still runs, and the thread
        // then ends.
        eraseExecutor.shutdown();
    }

    private void onEraseResult(ActivityResult activityResult) {
        // A cancelled or empty result keeps the old overlay and only clears loading.
        if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null) {
            String stringExtra = activityResult.getData().getStringExtra("editedForegroundFilePath");
            // Replaces the overlay layer with the erased foreground that EraseActivity saved at
            // the returned path.
            editState.setOverlayBitmap(BitmapFactory.decodeFile(stringExtra, new BitmapFactory.Options()));
            resultListener.onForegroundEdited(editState.getOverlayBitmap());
        }
        setLoading(false);
    }

    private void launchEraseActivity(File file, File file2) {
        // The fragment may have detached, or the original bitmap may have failed to save, while
        // the background work ran; loading is cleared so the dialog is not left untouchable.
        if (getActivity() == null || file == null) {
            setLoading(false);
            return;
        }
        // The launch goes through the host's resultLauncher, so the host must be a BaseActivity;
        // onEraseResult runs when EraseActivity returns.
        Intent intent = new Intent(getActivity(), EraseActivity.class);
        intent.putExtra("SELECTED_PHOTO", Uri.fromFile(file));
        // The existing foreground path is passed only when an overlay layer exists and was written
        // to cache.
        if (!(editState.getOverlayBitmap() == null || file2 == null)) {
            intent.putExtra("foregroundFilePath", file2.getAbsolutePath());
        }
        intent.putExtra("comeToEditForeground", "YES");
        ((BaseActivity) getActivity()).resultLauncher.launch(intent, result -> onEraseResult((ActivityResult) result));
    }

    private void saveTempFiles() {
        // Runs on the background thread; when there is no original bitmap or no context, it only
        // hops back to the main thread to clear loading.
        if (editState.getOriginalBitmap() == null || getContext() == null) {
            AsyncRunner.runOnMainThread(() -> setLoading(false));
            return;
        }
        // Both images are written as PNG cache files, because EraseActivity receives file paths
        // rather than bitmaps.
        File saveBitmapToCache = ImageFileUtils.saveBitmapToCache(getContext(), "originalFile", editState.getOriginalBitmap(), AppConfig.ImageFormat.PNG);
        File saveBitmapToCache2 = editState.getOverlayBitmap() != null ? ImageFileUtils.saveBitmapToCache(getContext(), "foregroundFile", editState.getOverlayBitmap(), AppConfig.ImageFormat.PNG) : null;
        // Activity work has to happen on the main thread, so the launch is posted there.
        AsyncRunner
                .runOnMainThread(() -> launchEraseActivity(saveBitmapToCache, saveBitmapToCache2));
    }

    // Shows the unedited image while pressed and the overlay again on release.
    private boolean onCompareTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Other actions such as MOVE are consumed so the unedited image stays shown until release.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                return true;
            }
            // Before any pick there is no overlay to restore, and the unedited image simply stays
            // shown.
            if (overlayBitmap != null) {
                previewView.setImageBitmap(overlayBitmap);
            }
            return false;
        } else {
            // Returning true on DOWN keeps later events coming to this listener, so the UP or
            // CANCEL can restore the overlay.
            previewView.setImageBitmap(editState.getEditBitmap());
            return true;
        }
    }

    private void onSaveClick(View view) {
        // Passes null when nothing was picked.
        resultListener.onColorApplied(overlayBitmap);
        dismiss();
    }

    /**
     * Switching tabs only swaps the visible list and the tab styling; overlayMode stays as it was
     * until a swatch is tapped. The text color -1 is opaque white.
     */
    private void showColorTab(View view) {
        gradientRecycler.setVisibility(View.GONE);
        colorRecycler.setVisibility(View.VISIBLE);
        gradientTab.setTextColor(ContextCompat.getColor(getContext(), R.color.unselected_color));
        gradientTab.setBackgroundResource(0);
        colorTab.setBackgroundResource(R.drawable.border_bottom);
        colorTab.setTextColor(-1);
    }

    private void showGradientTab(View view) {
        colorRecycler.setVisibility(View.GONE);
        gradientRecycler.setVisibility(View.VISIBLE);
        colorTab.setTextColor(ContextCompat.getColor(getContext(), R.color.unselected_color));
        colorTab.setBackgroundResource(0);
        gradientTab.setBackgroundResource(R.drawable.border_bottom);
        gradientTab.setTextColor(-1);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // -1 is MATCH_PARENT for both width and height, so the dialog window fills the screen.
            dialog.getWindow().setLayout(-1, -1);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(-16777216));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (getDialog() != null) {
            // Uses the tool animation style when the dialog window appears and disappears.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationForTools;
        }
    }

    /**
     * Adds the picked color, at overlayAlpha, to every pixel of the edit bitmap. For example,
     * #FF0000 at the default alpha of 127 raises each pixel's red channel, and channels saturate
     * at full value rather than wrapping.
     */
    @Override
    public void applyColor(String color) {
        overlayMode = OverlayMode.COLOR;
        colorHex = color;
        // A fresh bitmap is made on each call, so every pick or alpha change starts from the
        // unedited edit bitmap instead of stacking tints.
        overlayBitmap = Bitmap.createBitmap(editState.getEditBitmap().getWidth(), editState.getEditBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlayBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(ColorUtils.setAlphaComponent(Color.parseColor(color), overlayAlpha), PorterDuff.Mode.ADD));
        canvas.drawBitmap(editState.getEditBitmap(), 0.0f, 0.0f, paint);
        refreshPreview();
    }

    /**
     * Renders the chosen gradient drawable, adds it over the edit bitmap at overlayAlpha, and
     * stores a mutable copy as the new overlay.
     */
    @Override
    public void onGradientSelected(int i) {
        overlayMode = OverlayMode.GRADIENT;
        gradientResId = i;
        overlayBitmap = blendBitmaps(
                drawableToBitmap(ContextCompat.getDrawable(getActivity(), gradientResId)),
                editState.getEditBitmap(),
                PorterDuff.Mode.ADD).copy(Bitmap.Config.ARGB_8888, true);
        refreshPreview();
    }

    /**
     * Draws the first bitmap, stretched to the size of the second, onto a mutable copy of the
     * second, using overlayAlpha and the given blend mode. The result always has the second
     * bitmap's dimensions.
     */
    public Bitmap blendBitmaps(Bitmap bitmap2, Bitmap bitmap3, PorterDuff.Mode mode) {
        Bitmap copy = Bitmap.createBitmap(bitmap2).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap copy2 = Bitmap.createBitmap(bitmap3).copy(Bitmap.Config.ARGB_8888, true);
        // A null source rect means the whole first bitmap is used, so a 140x140 gradient is
        // scaled, with filtering, over the full photo.
        Rect rect = new Rect(0, 0, copy2.getWidth(), copy2.getHeight());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The canvas draws into copy2, and that copy is what the method returns; the input bitmaps
        // are left unchanged.
        copy2.setHasAlpha(true);
        Canvas canvas = new Canvas(copy2);
        Paint paint = new Paint();
        paint.setAlpha(overlayAlpha);
        paint.setXfermode(new PorterDuffXfermode(mode));
        paint.setFilterBitmap(true);
        canvas.drawBitmap(copy, (Rect) null, rect, paint);
        return copy2;
    }

    /**
     * Shows overlayBitmap as it is for ALL. For a layer scope it puts the layer result over a copy
     * of the edit bitmap first.
     */
    public void refreshPreview() {
        if (applyScope == AppConfig.LayerTarget.BACKGROUND || applyScope == AppConfig.LayerTarget.FOREGROUND) {
            if (editState.getOverlayBitmap() == null) {
                ImageUtils.showToastOnUiThread(getActivity(), AppConfig.tempDownloadPath, 0);
                return;
            }
            // The base is a pixel copy of the unedited image, so the layer result is composited
            // onto the untinted photo.
            Bitmap createBitmap = Bitmap.createBitmap(editState.getEditBitmap().getWidth(), editState.getEditBitmap().getHeight(), editState.getEditBitmap().getConfig());
            Canvas canvas = new Canvas(createBitmap);
            canvas.drawBitmap(editState.getEditBitmap(), 0.0f, 0.0f, (Paint) null);
            Bitmap layerBitmap;
            if (applyScope == AppConfig.LayerTarget.BACKGROUND) {
                // BlendUtils.applyToLayer takes true for the background layer and false for the
                // foreground layer, with the crop matrix lining the layer up with the photo.
                layerBitmap = BlendUtils.applyToLayer(overlayBitmap, editState.getOverlayBitmap(), editState.getCropMatrix(), true);
            } else {
                layerBitmap = BlendUtils.applyToLayer(overlayBitmap, editState.getOverlayBitmap(), editState.getCropMatrix(), false);
            }
            if (layerBitmap != null) {
                canvas.drawBitmap(layerBitmap, 0.0f, 0.0f, (Paint) null);
            }
            if (createBitmap != null) {
                previewView.setImageBitmap(createBitmap);
                // The composite replaces overlayBitmap, so saving hands over the layered result;
                // every rebuild regenerates overlayBitmap from the edit bitmap first.
                overlayBitmap = createBitmap;
            }
            // The layer result's pixels are already drawn into the composite, so it is released
            // here.
            if (ImageUtils.isUsable(layerBitmap)) {
                layerBitmap.recycle();
                return;
            }
            return;
        }
        previewView.setImageBitmap(overlayBitmap);
    }

    /**
     * Resets all three buttons to unselected, then highlights the one that matches applyScope.
     */
    public void updateApplyButtons(View view) {
        view.findViewById(R.id.applyActionAll).setBackgroundResource(R.drawable.apply_action_btn_unselected);
        view.findViewById(R.id.applyActionBackground).setBackgroundResource(R.drawable.apply_action_btn_unselected);
        view.findViewById(R.id.applyActionForeground).setBackgroundResource(R.drawable.apply_action_btn_unselected);
        if (applyScope == AppConfig.LayerTarget.ALL) {
            view.findViewById(R.id.applyActionAll).setBackgroundResource(R.drawable.apply_action_btn_selected);
        } else if (applyScope == AppConfig.LayerTarget.BACKGROUND) {
            view.findViewById(R.id.applyActionBackground).setBackgroundResource(R.drawable.apply_action_btn_selected);
        } else if (applyScope == AppConfig.LayerTarget.FOREGROUND) {
            view.findViewById(R.id.applyActionForeground).setBackgroundResource(R.drawable.apply_action_btn_selected);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // editState is set only through show or setEditState, so an instance created without them
        // dismisses itself instead of drawing.
        if (editState == null || getDialog() == null || getContext() == null) {
            dismiss();
            return (View) null;
        }
        // 1 is Window.FEATURE_NO_TITLE and 1024 is FLAG_FULLSCREEN; both are requested before the
        // content view exists.
        getDialog().getWindow().requestFeature(1);
        getDialog().getWindow().setFlags(1024, 1024);
        View inflate = layoutInflater.inflate(R.layout.color_overlay_layout, viewGroup, false);
        previewView = inflate.findViewById(R.id.previewStylishImage);
        colorRecycler = inflate.findViewById(R.id.rvColorOverlay);
        gradientRecycler = inflate.findViewById(R.id.rvGradientOverlay);
        colorTab = inflate.findViewById(R.id.color_color);
        gradientTab = inflate.findViewById(R.id.gradient_color);
        loadingView = inflate.findViewById(R.id.loadingView);
        // 8 is View.GONE.
        loadingView.setVisibility(8);
        SeekBar seekBar = inflate.findViewById(R.id.colorOverlayAlpha);
        previewView.setImageBitmap(editState.getEditBitmap());
        // Orientation 0 is horizontal; both swatch lists scroll sideways.
        colorRecycler.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        colorRecycler.setHasFixedSize(true);
        colorRecycler.setAdapter(new ColorAdapter(getContext(), this, false));
        gradientRecycler.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        gradientRecycler.setHasFixedSize(true);
        gradientRecycler.setAdapter(new GradientAdapter(getContext(), this));
        inflate.findViewById(R.id.imgSave).setOnClickListener(view -> onSaveClick(view));
        inflate.findViewById(R.id.imgClose).setOnClickListener(view -> onCloseClick(view));
        // Only the underline is set here; which list is visible at first comes from the layout.
        colorTab.setBackgroundResource(R.drawable.border_bottom);
        inflate.findViewById(R.id.color_color).setOnClickListener(view -> showColorTab(view));
        inflate.findViewById(R.id.gradient_color).setOnClickListener(view -> showGradientTab(view));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                // Every change of progress rebuilds the overlay from scratch with the new alpha.
                overlayAlpha = i;
                // 0 is View.VISIBLE. The rebuild follows the visible tab, not overlayMode, so
                // before any pick it applies the default black or gradient_1.
                if (colorRecycler.getVisibility() == 0) {
                    applyColor(colorHex);
                } else {
                    onGradientSelected(gradientResId);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        inflate.findViewById(R.id.compare).setOnTouchListener(compareTouchListener);
        applyAllButton = inflate.findViewById(R.id.applyActionAll);
        applyBackgroundButton = inflate.findViewById(R.id.applyActionBackground);
        applyForegroundButton = inflate.findViewById(R.id.applyActionForeground);
        applyAllButton.setOnClickListener(applyClickListener);
        applyBackgroundButton.setOnClickListener(applyClickListener);
        applyForegroundButton.setOnClickListener(applyClickListener);
        inflate.findViewById(R.id.editForegroundFromColorOverlay).setOnClickListener(view -> onEditForegroundClick(view));
        // With a separated layer available, the dialog starts on BACKGROUND; otherwise it starts
        // on ALL.
        if (editState.getOverlayBitmap() != null) {
            applyScope = AppConfig.LayerTarget.BACKGROUND;
        } else {
            applyScope = AppConfig.LayerTarget.ALL;
        }
        updateApplyButtons(inflate);
        return inflate;
    }

    /**
     * Does nothing once detached; callers coming from background work reach this through the main
     * thread.
     */
    public void setLoading(boolean loading) {
        if (getDialog() != null && getActivity() != null) {
            if (loading) {
                // FLAG_NOT_TOUCHABLE blocks input while work is running.
                getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                loadingView.setVisibility(View.VISIBLE);
                return;
            }
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Any other value leaves the scope unchanged, though the overlay is still rebuilt for the
     * current scope.
     */
    public void setApplyScope(AppConfig.LayerTarget layerTarget) {
        if (layerTarget == AppConfig.LayerTarget.ALL) {
            applyScope = AppConfig.LayerTarget.ALL;
        } else if (layerTarget == AppConfig.LayerTarget.BACKGROUND) {
            applyScope = AppConfig.LayerTarget.BACKGROUND;
        } else if (layerTarget == AppConfig.LayerTarget.FOREGROUND) {
            applyScope = AppConfig.LayerTarget.FOREGROUND;
        }
        if (getView() != null) {
            updateApplyButtons(getView());
        }
        // Reruns the last kind of pick so the preview reflects the new scope.
        if (overlayMode == OverlayMode.COLOR) {
            applyColor(colorHex);
        } else {
            onGradientSelected(gradientResId);
        }
        // Clears any loading state left from earlier work.
        setLoading(false);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onEditForegroundClick(View view) {
        startForegroundErase();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    public void setEditState(PhotoState photoState) {
        editState = photoState;
    }

    public void setResultListener(OnColorListener overlayResultListener) {
        resultListener = overlayResultListener;
    }

    /**
     * The kind of pick that produced the current overlay.
     */
    public enum OverlayMode {
        COLOR,
        GRADIENT
    }

    /**
     * Callbacks to the host: the final image on save, and the reloaded foreground after an erase.
     */
    public interface OnColorListener {
        void onColorApplied(Bitmap bitmap);

        void onForegroundEdited(Bitmap bitmap);
    }
}
