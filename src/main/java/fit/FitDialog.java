/*
 * A full-screen dialog that fits the whole photo onto a canvas of a chosen ratio. The canvas has
 * either the blurred copy scaled to cover it or a flat colour behind the photo. Ratio buttons, the
 * blur button and the colour list each change a field and redraw the preview at a quarter of full
 * size. canvasSize and targetRect size the canvas and place the photo for both the preview and the
 * final image. Save or close dismisses the dialog and reports to the listener once.
 */
package fit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import brush.ColorAdapter;
import brush.OnColorSelectedListener;

/**
 * Places the whole photo on a canvas of a chosen ratio, over its blurred copy (stretched to cover)
 * or a plain colour. Save hands back the canvas and the rect where the photo sits; close hands
 * back nulls.
 */
public class FitDialog extends DialogFragment implements OnColorSelectedListener {

    /**
     * Gets the full-size canvas and the photo's rect on it after Save, or two nulls after close.
     */
    public interface OnFitListener {
        void onFitApplied(Bitmap result, Rect targetRect);
    }

    /**
     * Width:height pairs. The first entry, 1:1, is the ratio until a button is tapped.
     */
    private static final int[][] RATIOS = {{1, 1}, {4, 5}, {3, 4}, {9, 16}, {16, 9}};
    private OnFitListener listener;
    private Bitmap image, blurredImage;
    private int[] ratio = RATIOS[0];
    /** Null: the blurred copy is the backdrop. */
    private Integer backdropColor;
    private ImageView preview;

    /**
     * The listener and both bitmaps are put into fields before the dialog is shown, because
     * onCreateView draws the first preview from them.
     */
    public static FitDialog show(AppCompatActivity activity, OnFitListener listener, Bitmap image, Bitmap blurredImage) {
        FitDialog dialog = new FitDialog();
        dialog.listener = listener;
        dialog.image = image;
        dialog.blurredImage = blurredImage;
        dialog.show(activity.getSupportFragmentManager(), "FitDialog");
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fit_layout, container, false);
        preview = view.findViewById(R.id.fitPreview);
        LinearLayout ratios = view.findViewById(R.id.fitRatios);
        for (int[] r : RATIOS) {
            TextView button = (TextView) inflater.inflate(R.layout.fit_ratio_item, ratios, false);
            button.setText(getString(R.string.fit_ratio, r[0], r[1]));
            // Each lambda captures its own pair, so a tap sets exactly that ratio.
            button.setOnClickListener(v -> {
                ratio = r;
                updatePreview();
            });
            ratios.addView(button);
        }
        view.findViewById(R.id.fitBlur).setOnClickListener(v -> {
            // Clearing the colour returns the backdrop to the blurred copy.
            backdropColor = null;
            updatePreview();
        });
        RecyclerView colors = view.findViewById(R.id.rvFitColor);
        colors.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The colour adapter reports picks through onColorChanged on this dialog.
        colors.setAdapter(new ColorAdapter(getContext(), this, false));
        view.findViewById(R.id.fitSave).setOnClickListener(v -> finish(true));
        view.findViewById(R.id.fitClose).setOnClickListener(v -> finish(false));
        // The first preview uses the default 1:1 ratio over the blurred copy.
        updatePreview();
        return view;
    }

    @Override
    public void onColorChanged(String color) {
        // The string is parsed with Color.parseColor, and the resulting colour replaces the
        // blurred backdrop.
        backdropColor = Color.parseColor(color);
        updatePreview();
    }

    private void updatePreview() {
        // The preview is drawn at 1/4 size to keep redraws light.
        preview.setImageBitmap(render(4));
    }

    private void finish(boolean save) {
        // The dialog is dismissed first, then the listener is told. Only Save renders at full
        // size, with the photo rect at divisor 1.
        dismiss();
        if (save) {
            listener.onFitApplied(render(1), targetRect(canvasSize(), 1));
        } else {
            listener.onFitApplied(null, null);
        }
    }

    /** The smallest canvas of the chosen ratio that holds the whole photo. */
    private int[] canvasSize() {
        int w = image.getWidth(), h = image.getHeight();
        // The photo's dimension that is too long for the ratio is kept, and the other is
        // stretched. For example, a 1000x500 photo at 1:1 gives 1000x1000, at 9:16 gives
        // 1000x1778, and a 1000x1000 photo at 16:9 gives 1778x1000.
        if (w * ratio[1] > h * ratio[0]) return new int[]{w, Math.round(w * ratio[1] / (float) ratio[0])};
        return new int[]{Math.round(h * ratio[0] / (float) ratio[1]), h};
    }

    private Rect targetRect(int[] canvas, int divisor) {
        // Centres the photo, then divides each edge separately. For example, 1000x500 on a
        // 1000x1000 canvas sits at (0,250,1000,750), and at divisor 4 at (0,62,250,187).
        int left = (canvas[0] - image.getWidth()) / 2, top = (canvas[1] - image.getHeight()) / 2;
        return new Rect(left / divisor, top / divisor, (left + image.getWidth()) / divisor, (top + image.getHeight()) / divisor);
    }

    /** The canvas at 1/divisor of its size (previews are drawn smaller). */
    private Bitmap render(int divisor) {
        int[] canvasSize = canvasSize();
        // The max with 1 keeps each side at least one pixel when a small canvas is divided.
        int w = Math.max(1, canvasSize[0] / divisor), h = Math.max(1, canvasSize[1] / divisor);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (backdropColor != null) {
            canvas.drawColor(backdropColor);
        } else {
            // Scales the blurred copy to cover the canvas and centres it, so the overflow is
            // cropped evenly. For example, a 1000x500 copy on a 250x250 canvas scales by max(0.25,
            // 0.5) = 0.5 to 500x250, starting at x = -125.
            float scale = Math.max(w / (float) blurredImage.getWidth(), h / (float) blurredImage.getHeight());
            float bw = blurredImage.getWidth() * scale, bh = blurredImage.getHeight() * scale;
            canvas.drawBitmap(blurredImage, null, new RectF((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2), paint);
        }
        // The photo is drawn last, unscaled relative to the canvas, in the rect computed by
        // targetRect.
        canvas.drawBitmap(image, null, targetRect(canvasSize, divisor), paint);
        return result;
    }
}
