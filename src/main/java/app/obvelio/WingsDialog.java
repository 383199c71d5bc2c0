/*
 * Shows a full-screen dialog where a wing or spiral overlay is placed over the photo held in a
 * PhotoState and previewed in a WingView. Picking an item from either horizontal list calls
 * onSelected, which loads the chosen bitmaps into the view's background layers. The seek bar sets
 * their alpha. Holding the compare button hides all layers, and the edit-foreground button goes
 * through a cache save, EraseActivity and onEraseResult to replace the overlay bitmap. Saving
 * exports the composed bitmap through OnWingsListener, and every dismissal ends with
 * onRendererReady. setEditor and setListener must be called before the dialog is shown.
 */
package app.obvelio;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.activity.result.ActivityResult;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.activity.BaseActivity;
import com.dravidex.collagemaker.activity.EraseActivity;
import com.dravidex.collagemaker.v.WingView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import concurrent.AsyncRunner;
import segmentation.DialogHost;
import app.assets.AppConfig;
import app.assets.AssetCatalog;
import app.assets.ImageFileUtils;
import app.assets.PhotoState;
import app.assets.PrefsHelper;
import app.assets.ImageUtils;

/**
 * Receives list clicks as LocalBackgroundAdapter and BackgroundAdapter listener and segmentation
 * results as DialogHost; all view fields are bound in onCreateView.
 */
public class WingsDialog extends DialogFragment implements DialogHost, LocalBackgroundAdapter.OnPathSelectedListener, BackgroundAdapter.OnBackgroundSelectedListener {

    /**
     * Preview that holds the edit bitmap, the locked foreground overlay and the placed wing or
     * spiral stickers.
     */
    WingView wingView;
    private RecyclerView wingsList;
    private LocalBackgroundAdapter wingsAdapter;
    /**
     * Supplies the edit, original and overlay bitmaps plus the scale matrix; onCreateView
     * dismisses the dialog when it is null.
     */
    PhotoState stickerModel;
    public interface OnWingsListener {
        /**
         * wingsIndex is the selected position of whichever list was visible at save time.
         */
        void onWingsApplied(Bitmap bitmap, String stickerUrl, Matrix mMatrix, int wingsIndex);

        void onForegroundEdited(Bitmap bitmap);

        void onRendererReady();
    }

    public OnWingsListener listener;
    SeekBar alphaSeekBar;
    private RecyclerView spiralsList;
    ProgressBar loadingBar;
    RelativeLayout previewLayout;

    /**
     * Files behind the current background sticker and its mask layer; onSelected sets both, or
     * clears them to null when nothing is placed.
     */
    String backgroundPath, foregroundPath;
    LottieAnimationView animationView;

    /**
     * Kept as a field so the same listener object is attached to the compare button.
     */
    View.OnTouchListener compareTouchListener = (view, motionEvent) -> onCompareTouch(view, motionEvent);
    private BackgroundAdapter spiralsAdapter;

    /**
     * Counts finished tutorial animations: 0 means the first clip is still playing.
     */
    int tutorialStep = 0;

    /**
     * Blocks touches with the loading state, then writes the bitmaps to cache off the main thread.
     * shutdown only stops new submissions, so a task already handed to the executor still runs
     * before its single thread ends.
     */
    private void startErase() {
        setLoading(true);
        ExecutorService eraseExecutor = Executors.newSingleThreadExecutor();
        AsyncRunner.runInBackground(() -> saveEditorFiles(), eraseExecutor);
        eraseExecutor.shutdown();
    }

    /**
     * Runs on the background thread; each UI change is sent back through runOnMainThread.
     */
    private void saveEditorFiles() {

        if (stickerModel.getOriginalBitmap() == null || getContext() == null) {
            AsyncRunner.runOnMainThread(() -> setLoading(false));
            return;
        }

        // Saved as PNG, which keeps transparent pixels; the overlay file is optional and stays
        // null when there is no overlay bitmap.
        File originalFile = ImageFileUtils.saveBitmapToCache(getContext(), "originalFile", stickerModel.getOriginalBitmap(), AppConfig.ImageFormat.PNG);
        File foregroundFile = null;
        if (stickerModel.getOverlayBitmap() != null)
            foregroundFile = ImageFileUtils.saveBitmapToCache(getContext(), "foregroundFile", stickerModel.getOverlayBitmap(), AppConfig.ImageFormat.PNG);

        File finalForegroundFile = foregroundFile;
        // The lambda needs an effectively final copy of foregroundFile, hence finalForegroundFile.
        AsyncRunner.runOnMainThread( () -> {
            startEraseActivity(originalFile, finalForegroundFile);
        });
    }

    /**
     * Called with EraseActivity's result. On RESULT_OK with data, the edited file is decoded and
     * given to both the listener and the model before the view is updated.
     */
    private void onEraseResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            if (intent != null) {
                String stickerUrl = intent.getStringExtra("editedForegroundFilePath");
                listener.onForegroundEdited(BitmapFactory.decodeFile(stickerUrl, new BitmapFactory.Options()));
                stickerModel.setOverlayBitmap(BitmapFactory.decodeFile(stickerUrl, new BitmapFactory.Options()));


                // An existing foreground sticker gets only its bitmap swapped, so its current
                // matrix stays; otherwise a new one is built from the model's scale matrix at full
                // alpha 255.
                if (wingView.getForegroundSticker() != null) {
                    wingView.getForegroundSticker().bitmap = stickerModel.getOverlayBitmap();
                } else {
                    wingView.setStickers(stickerModel.getOverlayBitmap(), null, null, stickerModel.getScaleMatrix(), 255);
                }
                wingView.setForegroundLocked(true);
            }
        }

        // Runs for cancelled or empty results too, so the touch block set by startErase is always
        // lifted here.
        setLoading(false);
    }

    /**
     * Sends the original as a file Uri, the overlay path only when both bitmap and file exist, and
     * the flag "YES". The host activity must be a BaseActivity, whose resultLauncher routes the
     * result to onEraseResult.
     */
    private void startEraseActivity(File forUrl, File fOurl) {
        // Without an activity or the original file there is nothing to launch; loading is then
        // cleared here, since onEraseResult will not run.
        if (getActivity() != null && forUrl != null) {
            Intent intent = new Intent(getActivity(), EraseActivity.class);
            intent.putExtra("SELECTED_PHOTO", Uri.fromFile(forUrl));
            if (stickerModel.getOverlayBitmap() != null && fOurl != null)
                intent.putExtra("foregroundFilePath", fOurl.getAbsolutePath());
            intent.putExtra("comeToEditForeground", "YES");
            ((BaseActivity) getActivity()).resultLauncher.launch(intent, obj -> this.onEraseResult((ActivityResult) obj));
        } else {
            setLoading(false);
        }

    }

    // While the compare button is held, the wings are hidden to show the original photo.
    private boolean onCompareTouch(View view, MotionEvent motionEvent) {
        // ACTION_DOWN returns true so the view keeps receiving the gesture's later events; MOVE
        // and other actions fall to default and also return true.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                wingView.setBackgroundVisible(false);
                wingView.setForegroundVisible(false);
                wingView.setControlsVisible(false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After "none" was picked, onSelected has locked the view, so releasing leaves the
                // layers hidden instead of showing an empty placement.
                if (!wingView.isLocked()) {
                    wingView.setForegroundVisible(true);
                    wingView.setBackgroundVisible(true);
                    wingView.setControlsVisible(true);
                }
                return false;
            default:
                return true;
        }
    }
    
    /**
     * Posted from onCreateView so it runs after the view is attached; it puts the overlay in place
     * with the model's scale matrix at alpha 255 and locks it against moving.
     */
    private void restoreForeground() {
        wingView.setStickers(stickerModel.getOverlayBitmap(), null, null, stickerModel.getScaleMatrix(), 255);
        wingView.setForegroundLocked(true);
    }

    /**
     * Shows the wings list and marks its tab with white text and a bottom border while greying the
     * other tab; showSpiralsTab mirrors this.
     */
    private void showWingsTab(TextView spiralsTab, TextView wingsTab, View view) {
        wingsList.setVisibility(View.VISIBLE);
        spiralsList.setVisibility(View.GONE);
        spiralsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.unselected_color));
        spiralsTab.setBackgroundResource(0);
        wingsTab.setBackgroundResource(R.drawable.border_bottom);
        wingsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    private void showSpiralsTab(TextView wingsTab, TextView spiralsTab, View view) {
        wingsList.setVisibility(View.GONE);
        spiralsList.setVisibility(View.VISIBLE);
        wingsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.unselected_color));
        wingsTab.setBackgroundResource(0);
        spiralsTab.setBackgroundResource(R.drawable.border_bottom);
        spiralsTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
    }

    private void saveWings(View view) {

        try {
            // With no wing or spiral placed (none chosen yet, or "none" picked in either list),
            // the dialog closes without calling onSave, whichever list is visible.
            if (wingView.backgroundSticker == null) {
                dismiss();
                return;
            }
            // A wing is placed here, so its sticker's matrix, scaled by a factor of 1, goes out.
            Matrix matrix = wingView.scaleMatrix(wingView.getBackgroundSticker().getMatrix(), 1f, true);
            // The export is rendered at the edit bitmap's full width and height, not at the
            // preview's size. For example, a 2000×1000 edit bitmap gives a 2000×1000 result.
            listener.onWingsApplied(wingView.exportBitmap(stickerModel.getEditBitmap().getWidth(), stickerModel.getEditBitmap().getHeight()), backgroundPath, matrix, (wingsList.getVisibility() == View.VISIBLE ? wingsAdapter : spiralsAdapter).getSelectedPosition());
        } catch (Exception ex) {
            // Failures are logged to Crashlytics with a custom key, and the listener is then not
            // called; the dialog still closes below.
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().setCustomKey("Wings", "CantSaved");
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        // Both the return above and this line dismiss exactly once per save.
        dismiss();
    }

    // Fits the preview into the layout with the bitmap's aspect ratio.
    private void layoutPreview() {
        int previewWidth = previewLayout.getWidth();
        int previewHeight = previewLayout.getHeight();

        // Example: a preview of 1000×1500 and a bitmap of 2000×1000 give ratio 2.0 and
        // scaledHeight 500. That is below 1500, so the view becomes 1000×500.
        float bitmapRatio = (1.0f * stickerModel.getEditBitmap().getWidth()) / stickerModel.getEditBitmap().getHeight();

        float scaledHeight = previewWidth / bitmapRatio;

        // Example: a preview of 1000×800 and a bitmap of 1000×2000 give ratio 0.5 and scaledHeight
        // 2000 ≥ 800, so the width shrinks to 400 and the view becomes 400×800.
        if (scaledHeight >= previewHeight)
            previewWidth = (int) (previewHeight * bitmapRatio);
        else
            previewHeight = (int) scaledHeight;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        wingView.setLayoutParams(layoutParams);
        wingView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the model and listener as plain fields before showing. A fragment recreated by the
     * system therefore has no stickerModel, and onCreateView dismisses it.
     */
    public static WingsDialog show(AppCompatActivity activity, PhotoState sticker, OnWingsListener listener) {
        WingsDialog dialogFragment = new WingsDialog();
        dialogFragment.setEditor(sticker);
        dialogFragment.setListener(listener);
        dialogFragment.show(activity.getSupportFragmentManager(), "WingsDialog");

        return dialogFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            // Stretches the dialog window to the whole screen on a black background.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            // Plays the tutorial while the preference "first_wings_tutorial" is true; the
            // tutorial's last step sets it to false.
            if (PrefsHelper.getBoolean(getContext(), "first_wings_tutorial")) {
                startTutorial();
            }
        }
    }


    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (getDialog() != null) {
            // Applies the tool dialog's window animation style once the view exists.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationForTools;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onSelected(String photoPath, String maskPath) {
        if (getContext() == null)
            return;
        Bitmap bitmap = null;
        // Each selection first unlocks the view and shows all layers again; only the "nothing"
        // branch below turns them back off.
        wingView.setLocked(false);
        wingView.setBackgroundVisible(true);
        wingView.setForegroundVisible(true);
        wingView.setControlsVisible(true);
        // Photo only: the mask layer and foregroundPath are cleared. The new sticker takes the
        // seek bar's current progress as alpha, so the chosen transparency carries over.
        if (photoPath != null && maskPath == null) {
            wingView.backgroundStickersForeground = null;
            foregroundPath = null;
            bitmap = ImageFileUtils.loadOrientedBitmap(getContext(), photoPath);
            wingView.setStickers(null, bitmap, null, null, alphaSeekBar.getProgress());
            backgroundPath = photoPath;
        } else if (photoPath != null && maskPath != null) {
            Bitmap bitmap2 = ImageFileUtils.loadOrientedBitmap(getContext(), photoPath);
            Bitmap bitmap3 = ImageFileUtils.loadOrientedBitmap(getContext(), maskPath);
            wingView.setStickers(null, bitmap2, bitmap3, null, alphaSeekBar.getProgress());
            backgroundPath = photoPath;
            foregroundPath = maskPath;
        } else {
            // Any case without a photo path, including a mask alone, removes both layers, clears
            // both paths and locks the view. saveWings then sees no backgroundSticker.
            wingView.setLocked(true);
            wingView.setBackgroundVisible(false);
            wingView.setForegroundVisible(false);
            wingView.setControlsVisible(false);
            wingView.backgroundSticker = null;
            wingView.backgroundStickersForeground = null;
            backgroundPath = null;
            foregroundPath = null;
        }
    }

    @Override
    public void onSegmentationResult(Bitmap result) {
        // A null result ends the loading state and shows a toast on the UI thread; a bitmap goes
        // to the listener without touching the loading state here.
        if (result == null) {
            setLoading(false);
            ImageUtils.showToastOnUiThread(getActivity(), AppConfig.tempDownloadPath, Toast.LENGTH_SHORT);
            return;
        }
        listener.onForegroundEdited(result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without the model, a dialog or a context nothing can be shown, so the dialog is closed
        // and no view is returned.
        if (stickerModel == null || this.getDialog() == null || getContext() == null) {
            this.dismiss();
            return null;
        }

        // Window features must be requested before the dialog's content is set, which
        // DialogFragment does only after onCreateView returns.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View view = inflater.inflate(R.layout.wings_layout, container, false);
        // Retries with the activity's inflater if the given inflater yields nothing; the dialog
        // closes if both fail.
        if (view == null && getActivity() != null)
            view = getActivity().getLayoutInflater().inflate(R.layout.wings_layout, container, false);
        if (view == null) {
            this.dismiss();
            return null;
        }

        previewLayout = view.findViewById(R.id.relativeLayoutPreview);
        loadingBar = view.findViewById(R.id.loadingView);
        loadingBar.setVisibility(View.GONE);

        wingsList = view.findViewById(R.id.rvWings);
        wingView = view.findViewById(R.id.wingsView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        wingsList.setLayoutManager(linearLayoutManager);
        wingsList.setHasFixedSize(true);

        wingsAdapter = new LocalBackgroundAdapter(getContext(), AssetCatalog.getWings(), this);
        wingsList.setAdapter(wingsAdapter);
        // Both lists start with position 0 selected; saveWings reports the visible list's selected
        // position.
        wingsAdapter.setSelectedPosition(0);
        wingsAdapter.notifyDataSetChanged();

        spiralsList = view.findViewById(R.id.rvSpirals);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        spiralsList.setLayoutManager(linearLayoutManager);
        spiralsList.setHasFixedSize(true);

        spiralsAdapter = new BackgroundAdapter(getContext(), AssetCatalog.getSpirals(), this);
        spiralsList.setAdapter(spiralsAdapter);
        spiralsAdapter.setSelectedPosition(0);
        spiralsAdapter.notifyDataSetChanged();

        wingView.setImageBitmap(stickerModel.getEditBitmap());
        // The overlay is set after a post, not directly, so the view has been attached before
        // setStickers runs.
        wingView.post(() -> restoreForeground());
        wingView.refreshDrawableState();

        // Draws the layered preview in a hardware layer.
        wingView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        alphaSeekBar = view.findViewById(R.id.wingAlphaSeekBar);
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each seek bar move applies the same progress as alpha to whichever background
                // layers exist; with neither present it has no effect.
                if( wingView.getBackgroundSticker() != null)
                      wingView.getBackgroundSticker().setAlpha(progress);
                if( wingView.getBackgroundStickersForeground() != null)
                    wingView.getBackgroundStickersForeground().setAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final TextView wingsTabView = (TextView) view.findViewById(R.id.wingsText);
        final TextView spiralsTabView = (TextView) view.findViewById(R.id.spiralsText);
        // showWingsTab takes the spirals tab first, so the arguments are passed in that order.
        wingsTabView.setOnClickListener(v -> showWingsTab(spiralsTabView, wingsTabView, v));

        spiralsTabView.setOnClickListener(v -> showSpiralsTab(wingsTabView, spiralsTabView, v));

        view.findViewById(R.id.imgSave).setOnClickListener(v -> saveWings(v));
        view.findViewById(R.id.imgClose).setOnClickListener(v -> onCloseClicked(v));
        view.findViewById(R.id.compare).setOnTouchListener(compareTouchListener);
        view.findViewById(R.id.editForegroundFromWings).setOnClickListener(v -> onEditForegroundClicked(v));
        // Posting to previewLayout waits until it has been measured; earlier, getWidth and
        // getHeight could still return 0.
        previewLayout.post(() ->  layoutPreview());
        return view;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A custom Dialog that asks for confirmation on back press instead of closing at once.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.dialog_discard_title)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> this.onDiscardConfirmed(dialog, which))
                        .setNegativeButton(android.R.string.no, (dialog, which) -> this.onDiscardCancelled(dialog, which))
                        .create()
                        .show();
            }

            private void onDiscardConfirmed(DialogInterface dialog, int which) {
                // Nothing is closed once the activity is gone or finishing; dismiss() here
                // resolves to this Dialog's own method and closes the dialog window.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dialog.dismiss();
                    dismiss();
                }
            }

            private void onDiscardCancelled(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // onRendererReady runs on every dismissal, whether the dialog was saved, closed or discarded.
        if (listener != null)
            listener.onRendererReady();
    }

    public void setLoading(boolean isLoading) {
        if (getDialog() == null || getActivity() == null)
            return;

        if (isLoading) {
            // FLAG_NOT_TOUCHABLE makes the whole window ignore touches while the progress bar
            // shows, so no other action can start during the erase flow. The guard above skips
            // this once the fragment is detached.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    , WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingBar.setVisibility(View.VISIBLE);
            return;
        }
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loadingBar.setVisibility(View.GONE);
    }

    public void startTutorial() {
        if (getView() == null)
            return;

        animationView = getView().findViewById(R.id.animation_view);
        // Clears earlier listeners so a repeated call does not stack end handlers and advance the
        // steps twice.
        animationView.removeAllAnimatorListeners();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the first clip ends, the pinch animation is loaded and played as step two.
                // tutorialStep is never reset, so a second call on the same instance ends after
                // its first clip.
                if (tutorialStep == 0) {
                    animationView.setAnimation("anim/23958-hand-gesture-pinch.zip");
                    animationView.playAnimation();
                    tutorialStep++;
                } else {
                    // The flag is written only after both clips finish, so a dialog closed
                    // mid-tutorial shows it again next time.
                    PrefsHelper.setBoolean(getContext(), false, "first_wings_tutorial");
                    animationView.setVisibility(View.GONE);
                }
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
    }

    private void onCloseClicked(View button) {
        this.dismiss();
    }

    private void onEditForegroundClicked(View button) {
        startErase();
    }

    /**
     * Must run before the dialog is shown; onCreateView reads this model.
     */
    public void setEditor(PhotoState sticker) {
        stickerModel = sticker;
    }

    public void setListener(OnWingsListener l) {
        listener = l;
    }
}
