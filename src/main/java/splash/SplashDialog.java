/*
 * Runs a full-screen editor that lays a splash or blur layer over a source image and returns the
 * rendered result. The static show passes the source, blur and splash bitmaps, the callback and
 * the mode flag through setters before showing the fragment, because onCreateView dismisses when
 * sourceBitmap is missing. onCreateView wires two tabs: shape mode shows SplashAdapter's mask
 * list, whose picks come back through onMaskSelected; draw mode shows the brush size bar with undo
 * and redo. In blur mode, each change on the number button queues FilterUtils.blur on one worker
 * thread and posts the result to the main thread. A counter of pending runs keeps the window
 * untouchable until the last result arrives. One-time Lottie tutorials are gated by per-mode
 * preference flags that are cleared when they finish.
 */
package splash;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.v.SplashView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.assets.AssetCatalog;
import app.assets.PrefsHelper;
import app.mask.MaskFramePair;

import filter.FilterUtils;

/**
 * A full-screen editor that paints a splash or blur effect over sourceBitmap. Callers must set the
 * bitmaps and callback before the view is created, which show does.
 */
public class SplashDialog extends DialogFragment implements SplashAdapter.SelectionListener {

    /**
     * Selects between the splash and blur bitmaps, the adapter's item set, the default mask, the
     * tutorial preference keys, and whether the blur number button is shown.
     */
    public boolean isSplash;
    /**
     * Called without a null check on save, so it must be set before the user can press save; show
     * sets it.
     */
    public OnSplashListener saveCallback;
    public TextView shapeTab;
    private ProgressBar loadingView;
    public TextView drawTab;
    public RelativeLayout drawLayout;
    public RecyclerView splashList;
    public SplashView splashView;
    LottieAnimationView tutorialAnimation;
    /**
     * Stage of the shape tutorial. At 0 the first animation is playing; when that animation ends
     * it becomes 1 and the pinch animation plays. Nothing resets it back to 0.
     */
    int tutorialStep = 0;
    /**
     * The unedited image. It is shown in the background view, used as the blur input and passed to
     * renderResult on save.
     */
    public Bitmap sourceBitmap;
    private Bitmap splashBitmap;
    private Bitmap blurBitmap;
    /**
     * A single worker thread, so queued blur tasks run one at a time in submission order.
     */
    private final ExecutorService blurExecutor = Executors.newSingleThreadExecutor();
    /**
     * Blur tasks queued but not yet applied. It is changed only on the main thread: startBlur runs
     * from the button listener and applyResult arrives through a main-looper Handler. Example: two
     * quick changes bring it to 2; the first result drops it to 1 with loading kept, and the
     * second drops it to 0 and clears loading.
     */
    private int pendingBlurs;
    /**
     * Every result is displayed as it arrives, so earlier values show briefly before later ones
     * replace them.
     */
    private void applyResult(Bitmap bitmap) {
        pendingBlurs--;
        if (pendingBlurs == 0) {
            setLoading(false);
        }
        splashView.setImageBitmap(bitmap);
    }

    private void computeBlurResult(float amount) {
        // The Handler is bound to the main looper, so the posted applyResult runs on the UI thread
        // even though this method runs on the worker.
        Handler handler = new Handler(Looper.getMainLooper());
        // The field is read once into a local, so the null check and the blur use the same
        // reference even if onDestroy clears the field meanwhile.
        Bitmap source = this.sourceBitmap;
        if (source == null) return;
        Bitmap blur = FilterUtils.blur(source, amount);
        handler.post(() -> applyResult(blur));
    }

    // Hides the edited layer while pressed so the original can be compared
    private boolean onCompareTouch(View view, MotionEvent motionEvent) {
        // Returning true on DOWN keeps the touch stream coming so UP or CANCEL arrives to restore
        // the layer. Other actions, such as MOVE, are consumed while the layer stays hidden.
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                return true;
            }
            this.splashView.setVisibility(View.VISIBLE);
            return false;
        }
        this.splashView.setVisibility(View.GONE);
        return true;
    }

    /**
     * Switches to shape mode. The tab styles swap, mode 0 is set, the mask list is shown and the
     * brush controls are hidden.
     */
    private void onShapeTabClick(View view) {
        drawTab.setBackgroundResource(0);
        drawTab.setTextColor(ContextCompat.getColor(getContext(), R.color.unselected_color));
        shapeTab.setBackgroundResource(R.drawable.border_bottom);
        shapeTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        splashView.setCurrentSplashMode(0);
        drawLayout.setVisibility(View.GONE);
        splashList.setVisibility(View.VISIBLE);
        splashView.refreshDrawableState();
        splashView.invalidate();
    }

    /**
     * Switches to draw mode with mode 1 and the brush controls, and may start the draw tutorial
     * for the current mode.
     */
    private void onDrawTabClick(View view) {
        splashView.refreshDrawableState();
        // 1 is View.LAYER_TYPE_SOFTWARE. onCreateView sets 2 (hardware), and returning to the
        // shape tab does not change it back.
        splashView.setLayerType(1, null);
        shapeTab.setBackgroundResource(0);
        shapeTab.setTextColor(ContextCompat.getColor(getContext(), R.color.unselected_color));
        drawTab.setBackgroundResource(R.drawable.border_bottom);
        drawTab.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        splashView.setCurrentSplashMode(1);
        drawLayout.setVisibility(View.VISIBLE);
        splashList.setVisibility(View.GONE);
        splashView.invalidate();
        // Splash and blur keep separate flags, so each mode's draw tutorial is tracked on its own.
        if (isSplash) {
            if (PrefsHelper.getBoolean(getContext(), "first_drawsplash_tutorial")) {
                showDrawTutorial();
            }
        } else {
            if (PrefsHelper.getBoolean(getContext(), "first_drawblur_tutorial")) {
                showDrawTutorial();
            }
        }
    }

    private void onSaveClick(View view) {
        // The result is rendered from sourceBitmap. dismiss then leads to onDestroy, which
        // recycles the blur and splash bitmaps passed to show.
        saveCallback.onSplashApplied(splashView.renderResult(this.sourceBitmap));
        dismiss();
    }

    private void checkShapeTutorial() {
        // Runs from the one-second delayed post; getContext is null if the fragment was detached
        // before then.
        if (getContext() == null) return; // closed within the second
        if(isSplash){
            if (PrefsHelper.getBoolean(getContext(), "first_shapesplash_tutorial")) {
                showShapeTutorial();
            }
        }else{
            if (PrefsHelper.getBoolean(getContext(), "first_shapeblur_tutorial")) {
                showShapeTutorial();
            }
        }
    }

    /**
     * Input is blocked while loading, so repeated value changes are less likely during one blur.
     * Each call queues on one shared single-thread executor, so results arrive in order.
     */
    private void startBlur(float amount) {
        // This increment pairs with the decrement in applyResult. The counter reaches 0 only when
        // every queued run has been applied.
        pendingBlurs++;
        setLoading(true);
        blurExecutor.execute(() -> computeBlurResult(amount));
    }

    /**
     * The setters run before fragment.show because onCreateView reads these fields and dismisses
     * if sourceBitmap is null.
     */
    public static SplashDialog show(AppCompatActivity activity,Bitmap sourceBitmap, Bitmap blurImage, Bitmap splashImage,OnSplashListener callback, boolean isSplash) {

        SplashDialog fragment = new SplashDialog();
        fragment.setBlurBitmap(blurImage);
        fragment.setSourceBitmap(sourceBitmap);
        fragment.setSplashBitmap(splashImage);
        fragment.setSaveCallback(callback);
        fragment.setSplashMode(isSplash);
        fragment.show(activity.getSupportFragmentManager(), "SplashDialog");
        return fragment;

    }

    /**
     * Stores nothing, so an instance recreated by the system has only default fields and is
     * dismissed in onCreateView.
     */
    public void onSaveInstanceState(Bundle bundle) {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // -1 is MATCH_PARENT for both width and height, filling the screen.
            dialog.getWindow().setLayout(-1, -1);
            // -16777216 is the ARGB int 0xFF000000, an opaque black window background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(-16777216));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (getDialog() != null) {
            // Sets the enter and exit animation style once a dialog exists.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationForTools;
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup viewGroup, Bundle bundle) {
        // A null source occurs when the fragment was not created through show; the editor cannot
        // work without it, so it closes at once.
        if (this.sourceBitmap == null || getDialog() == null || getContext() == null) {
            dismiss();
            return null;
        }
        // Feature 1 is Window.FEATURE_NO_TITLE and must be requested before content is added. Flag
        // 1024 is FLAG_FULLSCREEN.
        getDialog().getWindow().requestFeature(1);
        getDialog().getWindow().setFlags(1024, 1024);
        View inflate = layoutInflater.inflate(R.layout.splash_layout, viewGroup, false);
        ImageView backgroundView = inflate.findViewById(R.id.backgroundView);
        splashView = inflate.findViewById(R.id.splashView);
        drawLayout = inflate.findViewById(R.id.drawLayout);
        // Shape mode is the starting state, so the brush controls start hidden.
        drawLayout.setVisibility(View.GONE);
        inflate.findViewById(R.id.undo).setOnClickListener(view -> onUndoClick(view));
        inflate.findViewById(R.id.redo).setOnClickListener(view -> onRedoClick(view));
        ((SeekBar) inflate.findViewById(R.id.brushIntensity)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int increment, boolean fromUser) {
                // Brush size is progress plus 25, so progress 0 gives 25 and progress 40 gives 65.
                splashView.setBrushBitmapSize(increment + 25);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Ends the brush stroke when the user lets go of the size bar.
                splashView.endBrushStroke();
            }
        });
        loadingView = inflate.findViewById(R.id.loadingView);
        loadingView.setVisibility(View.GONE);
        ElegantNumberButton btnBlurAmount = inflate.findViewById(R.id.blurNumber);
        backgroundView.setImageBitmap(sourceBitmap);
        shapeTab = inflate.findViewById(R.id.shape);
        drawTab = inflate.findViewById(R.id.draw);
        // Splash mode shows the splash bitmap, hides the number button, and moves the two tabs to
        // horizontal biases 0.3 and 0.7.
        if (isSplash) {
            splashView.setImageBitmap(splashBitmap);
            btnBlurAmount.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) shapeTab.getLayoutParams();
            param.horizontalBias = 0.3f;
            shapeTab.setLayoutParams(param);
            param = (ConstraintLayout.LayoutParams) drawTab.getLayoutParams();
            param.horizontalBias = 0.7f;
            drawTab.setLayoutParams(param);
        } else {
            splashView.setImageBitmap(blurBitmap);
            // Blur strength runs from 0 to 10. Each step change queues one blur run.
            btnBlurAmount.setRange(0, 10);
        }
        // The listener is registered in both modes, but in splash mode the button is hidden.
        btnBlurAmount.setOnValueChangeListener((button, oldValue, newValue) -> onBlurValueChanged(button, oldValue, newValue));
        splashList = inflate.findViewById(R.id.rvSplashView);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, not reversed.
        splashList.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        splashList.setHasFixedSize(true);
        SplashAdapter splashViewAdapter = new SplashAdapter(getContext(), this, isSplash);
        splashList.setAdapter(splashViewAdapter);
        // The default mask is the same asset pair as the adapter's first item in each mode,
        // matching selectedPosition 0. It is decoded separately from the adapter's copies, so this
        // file and the adapter's first entry must change together.
        if (isSplash) {
            MaskFramePair maskFrame = new MaskFramePair(AssetCatalog.loadBitmapFromAssets(getContext(), "splash/mask1.webp"), AssetCatalog.loadBitmapFromAssets(getContext(), "splash/frame1.webp"));
            splashView.setMaskFrame(maskFrame);
        } else {
            MaskFramePair maskFrame = new MaskFramePair(AssetCatalog.loadBitmapFromAssets(getContext(), "blur/blur_1_mask.webp"), AssetCatalog.loadBitmapFromAssets(getContext(), "blur/blur_1_shadow.webp"));
            splashView.setMaskFrame(maskFrame);
        }
        splashView.refreshDrawableState();
        splashView.setLayerType(2, null);
        shapeTab.setOnClickListener(view -> onShapeTabClick(view));
        drawTab.setOnClickListener(view -> onDrawTabClick(view));
        inflate.findViewById(R.id.imgSave).setOnClickListener(view -> onSaveClick(view));
        inflate.findViewById(R.id.imgClose).setOnClickListener(view -> onCloseClick(view));
        inflate.findViewById(R.id.compare).setOnTouchListener(compareTouchListener);
        // new Handler() uses the current thread's looper, the main thread here. The check runs
        // about 1000 ms later, possibly after the dialog has closed.
        new Handler().postDelayed(() -> checkShapeTutorial(), 1000);
        return inflate;
    }
    /**
     * Assigned when the fragment instance is constructed, so it exists before onCreateView
     * attaches it.
     */
    View.OnTouchListener compareTouchListener = (view, motionEvent) -> onCompareTouch(view, motionEvent);

    public void onDestroy() {
        super.onDestroy();
        // shutdown rejects new tasks but lets queued blur runs finish; their results are still
        // posted to the main thread.
        blurExecutor.shutdown();
        if (splashView != null) {
            splashView.getSticker().clear();
        }
        // The blur and splash bitmaps are recycled here; sourceBitmap is only dropped, not
        // recycled.
        if (blurBitmap != null) blurBitmap.recycle();
        blurBitmap = null;
        if (splashBitmap != null) splashBitmap.recycle();
        splashBitmap = null;
        sourceBitmap = null;
    }

    /**
     * Plays a hand-scratch Lottie animation once per mode. Its end handler writes false to that
     * mode's flag and hides the view. Each call adds another listener to the same view.
     */
    public void showDrawTutorial() {
        if (getView() == null) {
            return;
        }
        tutorialAnimation = (LottieAnimationView) (getView().findViewById(R.id.animation_view));
        tutorialAnimation.setAnimation("anim/16237-hand-scratch-card.zip");
        tutorialAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                tutorialAnimation.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (isSplash) {
                    PrefsHelper.putBoolean(getContext(), false, "first_drawsplash_tutorial");
                } else {
                    PrefsHelper.putBoolean(getContext(), false, "first_drawblur_tutorial");
                }
                tutorialAnimation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        tutorialAnimation.setVisibility(View.VISIBLE);
        tutorialAnimation.playAnimation();
    }

    public void setLoading(boolean loading) {
        // Does nothing once the fragment has no dialog or activity, for example after dismissal.
        if (getDialog() == null || getActivity() == null) {
            return;
        }
        if (loading) {
            // FLAG_NOT_TOUCHABLE makes the whole dialog window ignore touches, blocking every
            // control until loading is cleared.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Runs a two-stage tutorial: the animation already set on the view plays, and then the pinch
     * animation plays.
     */
    public void showShapeTutorial() {
        if (getView() == null) {
            return;
        }
        tutorialAnimation = (LottieAnimationView) (getView().findViewById(R.id.animation_view));
        tutorialAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                tutorialAnimation.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The first end swaps in the pinch animation and advances the stage. The second
                // end writes false to the mode's flag and hides the view.
                if (tutorialStep == 0) {
                    tutorialAnimation.setAnimation("anim/23958-hand-gesture-pinch.zip");
                    tutorialAnimation.playAnimation();
                    tutorialStep++;
                } else {
                    if (isSplash) {
                        PrefsHelper.putBoolean(getContext(), false, "first_shapesplash_tutorial");
                    } else {
                        PrefsHelper.putBoolean(getContext(), false, "first_shapeblur_tutorial");
                    }
                    tutorialAnimation.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        tutorialAnimation.setVisibility(View.VISIBLE);
        tutorialAnimation.playAnimation();
    }

    private void onUndoClick(View view) {
        splashView.undo();
    }

    private void onRedoClick(View view) {
        splashView.redo();
    }

    private void onBlurValueChanged(ElegantNumberButton view, int oldValue, int newValue) {
        // The int value widens to float for startBlur, so 7 becomes 7.0f.
        startBlur(newValue);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * These setters only store references. They must run before onCreateView, which reads the
     * fields once.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    public void setSplashBitmap(Bitmap bitmap) {
        this.splashBitmap = bitmap;
    }

    public void setBlurBitmap(Bitmap bitmap) {
        this.blurBitmap = bitmap;
    }

    public void setSaveCallback(OnSplashListener saveCallback) {
        this.saveCallback = saveCallback;
    }

    public void setSplashMode(boolean isSplash) {
        this.isSplash = isSplash;
    }

    @Override
    public void onMaskSelected(MaskFramePair maskFramePair) {
        splashView.setMaskFrame(maskFramePair);
    }

    /**
     * Receives the bitmap rendered from the source with the current edits, just before the dialog
     * dismisses.
     */
    public interface OnSplashListener {
        void onSplashApplied(Bitmap bitmap);
    }

}
