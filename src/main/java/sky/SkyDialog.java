/*
 * A full-screen dialog fragment that lets the user lay a chosen sky image behind the photo held in
 * a PhotoState, shown inside a ReplaceSkyView. When the view is created it shows the original
 * bitmap and posts refreshSkyPreview, which builds an edge-outlined foreground from the original
 * and preview bitmaps and locks the foreground. Picking an item in the horizontal list calls
 * onBackgroundSelected, which loads that image as the background sticker within skyRect, using the
 * seek bar's alpha. Save exports the composed bitmap to OnSkyListener and dismisses. The edit-sky
 * button writes bitmaps to cache on a worker thread, opens EraseActivity, and passes its result to
 * onSkyEdited before the preview is rebuilt. setEditData must run before the view is created,
 * which show does; otherwise onCreateView dismisses.
 */
package sky;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.activity.result.ActivityResult;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.activity.BaseActivity;
import com.dravidex.collagemaker.activity.EraseActivity;
import com.dravidex.collagemaker.v.ReplaceSkyView;

import app.background.BackgroundAdapter;
import app.assets.AppConfig;
import app.assets.AssetCatalog;
import app.assets.ImageFileUtils;
import app.assets.PhotoState;
import app.assets.PrefsHelper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.wysaid.nativePort.CGEImageHandler;
import org.wysaid.nativePort.CGENativeLibrary;

import app.concurrent.AsyncRunner;
import app.imaging.BlendUtils;
import app.render.RenderContext;

public class SkyDialog extends DialogFragment implements BackgroundAdapter.BackgroundListener {

    LottieAnimationView animationView;


    /**
     * Host callbacks. onRendererReady fires on every dismissal while a listener is set.
     * onSkyEdited can receive null when the returned file cannot be decoded.
     */
    public interface OnSkyListener {
        void onSkyReplaced(Bitmap edited, String skyName, Matrix skyMatrix, String skyEffect);
        void onRendererReady();
        void onSkyEdited(Bitmap newSkyBitmap);

    }

    ReplaceSkyView skyView;
    RelativeLayout previewLayout;
    SeekBar alphaSeekBar;

    PhotoState editData;
    /**
     * Not checked for null in the save or edit paths, so it must be set before either button is
     * used.
     */
    public OnSkyListener listener;
    private BackgroundAdapter skyAdapter;
    /**
     * Null while no sky is chosen. The compare release and onSaveClicked read it to decide whether
     * a sky is active and what to report.
     */
    String currentSkyPath;
    String outputPath;
    ProgressBar loadingView;
    /**
     * Registered with CGENativeLibrary in onCreateView. It decodes the given name as a file path.
     * loadImageOK recycles the bitmap it is handed back, so that bitmap must not be kept anywhere
     * else.
     */
    public CGENativeLibrary.LoadImageCallback loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            return BitmapFactory.decodeFile(name);
        }

        @Override
        public void loadImageOK(Bitmap bmp, Object arg) {
            bmp.recycle();
        }
    };
    /**
     * Content bounds of the preview bitmap, computed once in onCreateView and passed to
     * loadBitmaps with every sky chosen afterwards.
     */
    RectF skyRect;

    View.OnTouchListener compareTouchListener = (view, event) -> onCompareTouch(view, event);

    /**
     * Injects the state and listener before show, so they are in place when onCreateView runs. The
     * fragment is added under the tag "ReplaceSkyDialog".
     */
    public static SkyDialog show(AppCompatActivity activity,
                                        PhotoState photoState,
                                        OnSkyListener listener) {
        SkyDialog dialog = new SkyDialog();
        dialog.setEditData(photoState);
        dialog.setListener(listener);
        dialog.show(activity.getSupportFragmentManager(), "ReplaceSkyDialog");
        return dialog;
    }

    /**
     * Saves nothing and skips super. A dialog recreated by the system therefore has no editData,
     * and onCreateView dismisses it.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back asks for confirmation first. Yes dismisses both dialogs only while the host
        // activity is still running; No closes only the confirmation.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.dialog_discard_title)
                        .setPositiveButton(android.R.string.yes, (d, w) -> {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                d.dismiss();
                                dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.no, (d, w) -> dismissDialog(d, w))
                        .create()
                        .show();
            }

            private void dismissDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        return dialog;
    }

    public void setEditData(PhotoState photoState) {
        editData = photoState;
    }

    public void setListener(OnSkyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            // Plays while the stored flag is true. The tutorial's second step writes false, so
            // later starts skip it.
            if (PrefsHelper.getBoolean(getContext(), "first_sky_tutorial")) {
                playTutorial();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationForTools;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without photo state or a dialog window there is nothing to edit, so the fragment closes
        // and no view is returned.
        if (editData == null || getDialog() == null) {
            dismiss();
            return null;
        }
        // Window features must be requested before the dialog's content is set, which happens
        // after this method returns the view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View view = inflater.inflate(R.layout.replace_sky_layout, container, false);
        if (view == null && getActivity() != null) {
            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            view = layoutInflater.inflate(R.layout.replace_sky_layout, container, false);
        }
        if (view == null) {
            dismiss();
            return null;
        }

        // The callback is set on the library statically, so it applies to any image loading the
        // native filters do afterwards.
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);

        previewLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutPreview);
        RecyclerView rvSky = view.findViewById(R.id.rvSky);
        loadingView = view.findViewById(R.id.loadingView);
        loadingView.setVisibility(View.GONE);
        // Init Sky View
        skyView = view.findViewById(R.id.replaceSkyView);
        rvSky.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvSky.setHasFixedSize(true);
        // Adapter position 0 is read in onSaveClicked as "no sky", which closes the dialog without
        // reporting a result.
        skyAdapter = new BackgroundAdapter(getActivity(), AssetCatalog.getPatternBackgrounds(), this);
        rvSky.setAdapter(skyAdapter);

        // The plain original is shown first. The outlined foreground replaces it once the posted
        // refreshSkyPreview runs.
        skyView.setImageBitmap(editData.getOriginalBitmap());
       refreshSkyPreview();
        skyView.refreshDrawableState();
        skyView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        alphaSeekBar = view.findViewById(R.id.skyAlphaSeekBar);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The raw progress value becomes the sticker alpha. Before any sky is chosen there
                // is no sticker, so the change is ignored.
                if (skyView.getBackgroundSticker() != null) {
                    skyView.getBackgroundSticker().setAlpha(i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        view.findViewById(R.id.imgSave).setOnClickListener(v -> onSaveClicked(v));
        view.findViewById(R.id.imgClose).setOnClickListener(v -> onCloseClicked(v));
        view.findViewById(R.id.compare).setOnTouchListener(compareTouchListener);

        view.findViewById(R.id.editSkyFromObveLio).setOnClickListener(v -> onEditSkyClicked(v));
        // Taken from the preview bitmap, not the edit bitmap, so bounds come from the preview's
        // content.
        skyRect = ReplaceSkyView.getContentBounds(editData.getPreviewBitmap());

        // layout preview after measure
        previewLayout.post(() -> {
            layoutPreview();
        });

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            // Runs on every dismissal path (save, close, back confirmation, or failed setup),
            // letting the host resume its own rendering.
            listener.onRendererReady();
        }
    }


    /**
     * Holding the compare button hides both stickers so the untouched photo shows. On release they
     * return while the foreground is unlocked or a sky is chosen.
     */
    private boolean onCompareTouch(View view, MotionEvent motionEvent) {
        // ACTION_DOWN returns true so the view keeps receiving the gesture, and other actions such
        // as moves also return true. Only release or cancel returns false.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                skyView.setBackgroundStickerEnabled(false);
                skyView.setForegroundStickerEnabled(false);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After refreshSkyPreview the foreground is locked. With currentSkyPath null,
                // release leaves both stickers hidden; once a sky path is set, both come back.
                if (!skyView.isForegroundLocked() || currentSkyPath != null) {
                    skyView.setForegroundStickerEnabled(true);
                    skyView.setBackgroundStickerEnabled(true);
                }
                return false;
        }
        return true;
    }

    private void onSaveClicked(View view) {
        // Export with current sky view transform
        try {
            // Position 0 means no sky is chosen, so nothing is reported to the listener.
            if (skyAdapter.getSelectedPosition() == 0) {
                dismiss();
                return;
            } else {
                // Stays the identity when no background sticker exists.
                Matrix skyMatrix = new Matrix();
                if (skyView.backgroundSticker != null) {
                    skyMatrix = skyView.scaleMatrix(skyView.getBackgroundSticker().getMatrix(), 1f, true);
                }
                // Export is sized to the edit bitmap. currentSkyPath is passed as both the sky
                // name and the effect argument.
                listener.onSkyReplaced(
                        skyView.exportBitmap(editData.getEditBitmap().getWidth(), editData.getEditBitmap().getHeight()),
                        currentSkyPath,
                        skyMatrix,
                        currentSkyPath
                );
            }

        } catch (Exception e) {
            // Any failure while building or delivering the result is printed and sent to
            // Crashlytics with a marker key. The dialog still closes below.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().setCustomKey("ReplaceSky", "CantSaved");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        dismiss();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }


    private void onEditSkyClicked(View view) {
        prepareAndSave();
    }

    /**
     * Shows the overlay and blocks touches, then hands saveImagesForEdit to a fresh single-thread
     * executor. ExecutorService.shutdown still runs tasks already submitted, so closing it right
     * after the hand-off does not cancel the work.
     */
    private void prepareAndSave() {
        setLoading(true);
        ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
        AsyncRunner.runInBackground(this::saveImagesForEdit, saveExecutor);
        saveExecutor.shutdown();
    }


    /**
     * Runs on the worker thread. Each bitmap is written to the cache as a PNG under a fixed name,
     * so a later run overwrites the previous files. The sky file is written only when a preview
     * bitmap exists.
     */
    private void saveImagesForEdit() {

        File originalFile, skyFile = null;
        // Write the bitmaps to files, then open the erase screen on the UI thread
        if (editData.getOriginalBitmap() != null && getContext() != null) {
            originalFile = ImageFileUtils.saveBitmapToCache(
                    getContext(),
                    "originalFile",
                    editData.getOriginalBitmap(),
                    AppConfig.ImageFormat.PNG
            );

            if (editData.getPreviewBitmap() != null) {
                skyFile = ImageFileUtils.saveBitmapToCache(
                        getContext(),
                        "skyFile",
                        editData.getPreviewBitmap(),
                        AppConfig.ImageFormat.PNG
                );
            }

            // Effectively-final copies so the UI-thread lambda can capture them.
            File finalOriginalFile = originalFile;
            File finalSkyFile = skyFile;
            AsyncRunner.runOnUi(() -> launchEraseActivity(finalOriginalFile, finalSkyFile));
        }else{
            // With no original bitmap or no context, nothing is launched, but the overlay is still
            // cleared.
            AsyncRunner.runOnUi(() -> setLoading(false));
        }
    }

    private void launchEraseActivity(File originalFile, File skyFile) {
        // Without an activity or an original file nothing is launched and the loading overlay is
        // cleared.
        if (getActivity() == null || originalFile == null) {
            setLoading(false);
            return;
        }

        // Extras: the original as a file URI; skyFilePath only when both the preview and its file
        // exist; and the "comeToEditSky" marker.
        Intent i = new Intent(getActivity(), EraseActivity.class);

        i.putExtra("SELECTED_PHOTO", Uri.fromFile(originalFile));
        if (editData.getPreviewBitmap() != null && skyFile != null) {
            i.putExtra("skyFilePath", skyFile.getAbsolutePath());
        }
        // The host must be a BaseActivity, because its activityLauncher delivers the result to
        // onEditedSkyResult.
        i.putExtra("comeToEditSky", "YES");
        ((BaseActivity) getActivity()).activityLauncher.launch(i, (result) -> {
            onEditedSkyResult(result);
        });
    }

    /**
     * Only RESULT_OK with data decodes the edited file and passes it on, then reposts the outline
     * rebuild. A cancelled or empty result only clears the overlay, which happens in every case.
     */
    private void onEditedSkyResult(ActivityResult result){
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                String path = data.getStringExtra("editedSkyFilePath");
                Bitmap newSky = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
                listener.onSkyEdited(newSky);
                refreshSkyPreview();
            }
        }
        setLoading(false);
    }

    /**
     * Fits the edit bitmap's aspect ratio into the preview area, centered. Example: area 1080x1500
     * with bitmap 2000x1000 gives ratio 2, height 540 < 1500, so 1080x540. Bitmap 1000x2000 gives
     * ratio 0.5 and height 2160 >= 1500, so height 1500 and width 750.
     */
    private void layoutPreview() {
        int w = previewLayout.getWidth();
        int h = previewLayout.getHeight();
        float vw = editData.getEditBitmap().getWidth();
        float vh = editData.getEditBitmap().getHeight();
        float vRatio = vw * 1.0f / vh;

        float targetW = w;
        float targetH = targetW / vRatio;

        if (targetH >= h) {
            targetH = h;
            targetW = (int) (targetH * vRatio);
        }else{
            targetW = (int) targetW;
            targetH = (int) targetH;
        }

        RelativeLayout.LayoutParams previewParam = new RelativeLayout.LayoutParams((int)targetW, (int)targetH);
        previewParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        skyView.setLayoutParams(previewParam);
        skyView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns early once detached, since the worker thread can finish after the dialog is gone.
     * FLAG_NOT_TOUCHABLE stops the window from receiving touches while work runs.
     */
    public void setLoading(boolean isLoading) {
        if (getDialog() == null || getActivity() == null) return;
        if (isLoading) {
            getDialog().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );

            loadingView.setVisibility(View.VISIBLE);

        } else {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            loadingView.setVisibility(View.GONE);

        }
    }

    /**
     * Counts tutorial clips. It is never reset, so once it passes 0 any later animation end takes
     * the finishing branch.
     */
    int tutorialStep = 0;

    /**
     * Plays the clip already set on the view; when that ends, the pinch clip plays. When the
     * second clip ends, the flag is cleared and the view is hidden. Old listeners are removed
     * first so repeated calls do not stack them.
     */
    public void playTutorial() {
        if (getView() == null) return;
            animationView = getView().findViewById(R.id.animation_view);
            animationView.removeAllAnimatorListeners();
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animator) {
                    animationView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animator) {
                    if (tutorialStep == 0) {
                        animationView.setAnimation("anim/23958-hand-gesture-pinch.zip");
                        animationView.playAnimation();
                        tutorialStep++;
                    } else {
                        PrefsHelper.putBoolean(getContext(), false, "first_sky_tutorial");
                        animationView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animator) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animator) {

                }
            });
            animationView.setVisibility(View.VISIBLE);
            animationView.playAnimation();
    }


    @Override
    public void onBackgroundSelected(String path) {
        // Both branches start from an unlocked, fully enabled view and then narrow it.
        if (getContext() == null) return;
        skyView.setLocked(false);
        skyView.setBackgroundStickerEnabled(true);
        skyView.setForegroundStickerEnabled(true);
        // Null or the reset marker removes the sky entirely and clears currentSkyPath, so save and
        // compare treat the view as having no sky.
        if (path == null || path.equals("SET_TO_BEGINNING")) {
            skyView.setLocked(true);
            skyView.setBackgroundStickerEnabled(false);
            skyView.setForegroundStickerEnabled(false);
            skyView.backgroundSticker = null;
            currentSkyPath = null;
        } else {
            // Loaded with orientation applied and passed with skyRect and the current slider
            // value, so a new sky appears at the alpha already chosen.
            Bitmap bg = ImageFileUtils.loadOrientedBitmap(getContext(), path);
            skyView.loadBitmaps(
                    null,
                    bg,
                    skyRect,
                    alphaSeekBar.getProgress()
            );
            currentSkyPath = path;
        }
    }


    /**
     * Posted so the rebuild runs on the UI thread after views already queued there, such as the
     * first layout pass.
     */
    public void refreshSkyPreview() {
        skyView.post(() -> {
            applyEdgeEffect();
        });
    }

    /**
     * Composites the preview over the original and runs the native edge filter on it between begin
     * and end of the shared RenderContext. It composites the filtered bitmap with the preview
     * again, thresholds its alpha, and loads the result over the original as the view's
     * foreground. If either composite returns null, it stops and the view keeps its current
     * bitmap.
     */
    private void applyEdgeEffect() {
        Bitmap fullRender = BlendUtils.composite(editData.getOriginalBitmap(), editData.getPreviewBitmap(), new Matrix(),true);
        if (fullRender==null){
            return;
        }
        RenderContext renderContext = RenderContext.getInstance();
        renderContext.begin();
        Bitmap resultBitmap = Bitmap.createBitmap(fullRender.getWidth(), fullRender.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        canvas.drawBitmap(fullRender, new Matrix(), null);
        CGEImageHandler imageHandler = new CGEImageHandler();
        // The result is read before release, because release frees the handler's native resources.
        imageHandler.initWithBitmap(fullRender);
         String filter5 = "@style edge 5 5 ";
        imageHandler.setFilterWithConfig(filter5);
        imageHandler.setFilterIntensity(1.0f, true);
        Bitmap nenWc = imageHandler.getResultBitmap();
        imageHandler.release();
        renderContext.end();
      Bitmap whiteOnBlack =  BlendUtils.composite(nenWc,editData.getPreviewBitmap(),new Matrix(),true);
        if (whiteOnBlack==null){
            return;
        }
        // Pixels are packed ARGB ints in row-major order, so (x, y) sits at index x + y * width.
        int[] maskRGB = new int[whiteOnBlack.getWidth() * whiteOnBlack.getHeight()];
        whiteOnBlack.getPixels(maskRGB, 0, whiteOnBlack.getWidth(), 0, 0, whiteOnBlack.getWidth(), whiteOnBlack.getHeight());
        // Clear faint edge pixels and turn the next alpha band into a lighter black outline
        for (int x = 0; x < whiteOnBlack.getWidth(); ++x) {
            for (int y = 0; y < whiteOnBlack.getHeight(); ++y) {
                // Example: alpha 100 becomes fully transparent; alpha 150 becomes black with alpha
                // 75. Alpha 0 and alpha 160 or more are left unchanged.
                if (Color.alpha(maskRGB[x + y * whiteOnBlack.getWidth()]) > 0 && Color.alpha(maskRGB[x + y * whiteOnBlack.getWidth()]) < 140) {
                    int pixel = 0;
                    maskRGB[x + y * whiteOnBlack.getWidth()] = pixel;
                }else if (Color.alpha(maskRGB[x + y * whiteOnBlack.getWidth()]) >= 140 && Color.alpha(maskRGB[x + y * whiteOnBlack.getWidth()]) < 160) {
                    int pixel = Color.argb(Color.alpha(maskRGB[x + y * whiteOnBlack.getWidth()])-75, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK));
                    maskRGB[x + y * whiteOnBlack.getWidth()] = pixel;
                }

            }
        }
        // Rebuilds a bitmap from the edited array with the same width as stride.
        Bitmap resultd=  Bitmap.createBitmap(maskRGB, 0, whiteOnBlack.getWidth(), whiteOnBlack.getWidth(), whiteOnBlack.getHeight(), Bitmap.Config.ARGB_8888);
        // Loads only the first bitmap at full alpha. The null sky and rect arguments mean no
        // background is set from this call.
        skyView.loadBitmaps(
                BlendUtils.composite(editData.getOriginalBitmap(),resultd,new Matrix(),false),
                null,
                null,
                255
        );
        // Locking the foreground stops the compare button's release from turning stickers back on
        // while no sky is chosen.
        skyView.setForegroundLocked(true);
        // The intermediate bitmaps are recycled only after loadBitmaps has received the composite
        // built from resultd.
        if (resultBitmap != null){
            resultBitmap.recycle();
        }
    if (resultd != null){
        resultd.recycle();
    }
    }

}
