/*
 * Full-screen dialog where the user paints an effect over a bitmap and hands the result to a
 * callback. show stores the source, result and callback before the fragment builds its view;
 * onCreateView closes on a missing source, draws the source in the brush view over a pixelated
 * copy, and wires the effect list, brush-size slider, undo, redo, close and save. Save calls the
 * brush view's createResultBitmap on one background thread while a spinner blocks activity
 * touches, then delivers the bitmap and dismisses on the main thread. onDestroyView releases both
 * bitmaps, queued behind any pending Save.
 */
package mosaic.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.v.BrushTextureView;

import filter.FilterUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.assets.ImageUtils;

public class MosaicDialog extends DialogFragment implements MosaicAdapter.MosaicSelectListener {
    /**
     * Supplied by show and drawn in the brush view; it is recycled in onDestroyView, so the caller
     * cannot use it after the dialog is destroyed.
     */
    public Bitmap sourceBitmap;
    /**
     * Background under the brush view; onCreateView and onSelected replace it, and Save passes it
     * to createResultBitmap.
     */
    public Bitmap resultBitmap;
    public BrushTextureView mosaicView;

    /**
     * finishWith calls it without a null check, so a Save needs it set.
     */
    public OnMosaicListener callback;
    private ProgressBar progressBar;
    private ImageView backgroundView;
    /**
     * Created on the first Save; while null, onDestroyView releases the bitmaps at once instead of
     * queueing.
     */
    private ExecutorService executor;

    /**
     * Runs on the main thread through the handler in computeMosaic: hides the spinner and restores
     * touches, hands over the bitmap, then closes.
     */
    private void finishWith(Bitmap bitmap) {
        setLoading(false);
        callback.onMosaicApplied(bitmap);
        dismiss();
    }

    private void computeMosaic() {
        // Runs on the executor thread; the handler posts the follow-up to the main thread, where
        // views and dismiss may be touched.
        Handler handler = new Handler(Looper.getMainLooper());
        Bitmap mosaicBitmap = mosaicView.createResultBitmap(sourceBitmap, resultBitmap);
        handler.post(() -> finishWith(mosaicBitmap));
    }

    private void applyMosaicInBackground() {
        // A second Save while one runs is ignored, as in the crop dialog.
        if (progressBar.getVisibility() == View.VISIBLE) return;
        setLoading(true);
        // All Saves share one single-thread executor, shut down in onDestroyView.
        if (executor == null) executor = Executors.newSingleThreadExecutor();
        executor.execute(this::computeMosaic);
    }


    public interface OnMosaicListener {
        public void onMosaicApplied(Bitmap bitmap);
    }

    public static MosaicDialog show(AppCompatActivity activity, Bitmap sourceBitmap, Bitmap resultBitmap, OnMosaicListener callback) {
        // Fields are set before show, so they exist when the fragment later runs onCreateView; the
        // tag names it in the fragment manager.
        MosaicDialog dialog = new MosaicDialog();
        dialog.setSourceBitmap(sourceBitmap);
        dialog.setResultBitmap(resultBitmap);
        dialog.setCallback(callback);
        dialog.show(activity.getSupportFragmentManager(), "MosaicDialog");
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            // Set in onStart, when the dialog window exists; it fills the screen on a black
            // background.
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null)
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationForTools;
    }

    @Override
    public void onSelected(MosaicAdapter.MosaicItem item) {
        // BLUR and MOSAIC rebuild the background from the source, BLUR with radius 8; any other
        // type keeps the current background, and the brush view gets the item in every case.
        if (item.type == MosaicAdapter.EffectType.BLUR) {
            resultBitmap = FilterUtils.blur(sourceBitmap, 8.0F);
            backgroundView.setImageBitmap(resultBitmap);
        } else if (item.type == MosaicAdapter.EffectType.MOSAIC) {
            resultBitmap = pixelate(sourceBitmap);
            backgroundView.setImageBitmap(resultBitmap);
        }
        mosaicView.setMosaicItem(item);
    }

    public Bitmap pixelate(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int size = 50;
        // Ceiling keeps a partial strip at the right and bottom: for a 120 by 75 source with
        // 50-pixel cells, numCols is ceil(2.4) = 3 and numRows is ceil(1.5) = 2.
        int numCols = (int) Math.ceil(w / (float) size);
        int numRows = (int) Math.ceil(h / (float) size);
        Rect rect;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        for (int cx = 0; cx < numCols; cx++) {
            for (int cy = 0; cy < numRows; cy++) {
                int x0 = cx * size, y0 = cy * size;
                int x1 = x0 + size, y1 = y0 + size;
                // Clamps edge cells to the bitmap, so the third column above spans x 100 to 120,
                // not 150.
                if (x1 > w) x1 = w;
                if (y1 > h) y1 = h;
                // Each cell takes the colour of its top-left source pixel; x0 and y0 stay inside
                // the source because the loops stop before numCols and numRows.
                int col = source.getPixel(x0, y0);
                rect = new Rect(x0, y0, x1, y1);
                paint.setColor(col);
                canvas.drawRect(rect, paint);
            }
        }
        canvas.save();

        return bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bitmaps arrive only through setters, not arguments, so an instance rebuilt by the system
        // has no source and closes at once.
        if (sourceBitmap == null || getDialog() == null) {
            dismiss();
            return null;
        }
        // Requested before the inflated view becomes the dialog's content, which DialogFragment
        // does after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View view = inflater.inflate(R.layout.mosaic_layout, container, false);
        mosaicView = view.findViewById(R.id.mosaicView);
        mosaicView.setImageBitmap(sourceBitmap);
        // Starts the brush with the first list entry until the user picks another.
        mosaicView.setMosaicItem(new MosaicAdapter.MosaicItem(R.drawable.mos_1, R.drawable.mos_1,MosaicAdapter. EffectType.SHADER));
        progressBar = view.findViewById(R.id.loadingView);
        // Hidden at rest; applyMosaicInBackground reads its visibility to refuse a second Save.
        progressBar.setVisibility(View.GONE);

        backgroundView = view.findViewById(R.id.backgroundView);
        // Replaces any result bitmap given to show with a pixelated copy of the source.
        resultBitmap = pixelate(sourceBitmap);
        backgroundView.setImageBitmap(resultBitmap);

        SeekBar eraseSizeSeekBar = view.findViewById(R.id.eraseSize);
        // The erase-size slider is hidden; only the brush-size slider is wired.
        eraseSizeSeekBar.setVisibility(View.GONE);
        SeekBar mosaicSizeSeekBar = view.findViewById(R.id.mosaicSize);

        RecyclerView rvMosaic = view.findViewById(R.id.rvMosaic);
        rvMosaic.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvMosaic.setHasFixedSize(true);
        rvMosaic.setAdapter(new MosaicAdapter(getContext(), this));

        view.findViewById(R.id.imgSave).setOnClickListener(this::onSaveClicked);
        view.findViewById(R.id.imgClose).setOnClickListener(this::onCloseClicked);
        mosaicSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The offset keeps the brush at least 25: progress 0 gives 25 and progress 50
                // gives 75, updated live while dragging.
                mosaicView.setBrushBitmapSize(progress + 25);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Called once when the drag ends, after the live updates above.
                mosaicView.commitBrushSize();
            }
        });

        view.findViewById(R.id.undo).setOnClickListener(this::onUndoClicked);
        view.findViewById(R.id.redo).setOnClickListener(this::onRedoClicked);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Recycles both bitmaps, including the caller's source, after any pending Save work.
        // Nulling the fields makes a later onCreateView dismiss.
        Runnable release = () -> {
            if (ImageUtils.isUsable(sourceBitmap)) sourceBitmap.recycle();
            sourceBitmap = null;
            if (ImageUtils.isUsable(resultBitmap)) resultBitmap.recycle();
            resultBitmap = null;
        };
        if (executor != null) {
            if (getActivity() != null) {
                // Clears the touch block a Save may have set, since this view is going away.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            executor.execute(release);
            // shutdown still runs tasks already queued, including release, but accepts no new
            // ones.
            executor.shutdown();
        } else {
            release.run();
        }
    }

    public void setResultBitmap(Bitmap resultBitmap) {
        this.resultBitmap = resultBitmap;
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    public void setCallback(OnMosaicListener callback) {
        this.callback = callback;
    }

    public void setLoading(boolean visible) {
        // Does nothing once the dialog or activity is gone, for example when a posted finishWith
        // runs after teardown.
        if (getDialog() == null || getActivity() == null) {
            return;
        }
        if (visible) {
            // FLAG_NOT_TOUCHABLE stops the activity window from receiving touches until it is
            // cleared below or in onDestroyView.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void onSaveClicked(View view) {
        applyMosaicInBackground();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onUndoClicked(View view) {
        mosaicView.undo();
    }

    private void onRedoClicked(View view) {
        mosaicView.redo();
    }
}
