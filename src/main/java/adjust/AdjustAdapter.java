/*
 * Offers six photo adjustments in a picker list and turns their slider positions into CGE filter
 * text. The constructor fixes each item's value range and starting value. An item's apply does one
 * of two things: it passes its value and list index to the PhotoEditor's filter chain, or, for a
 * single layer, it renders the whole combined config from getFilterConfig over the photo and lays
 * the result through the cut-out mask. setSelectedIndex runs on a row tap: it recolours the rows
 * and hands the picked item to the listener.
 */
package adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import org.wysaid.nativePort.CGEImageHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import common.AppConstants;
import common.ImageState;
import editor.PhotoEditor;
import segmentation.ImageSegmenter;

/**
 * The grid of photo adjustments. Together they make one CGE config, one filter per item in list order
 * (getFilterConfig); each item's slider sets the value of its own filter.
 */
public class AdjustAdapter extends RecyclerView.Adapter<AdjustAdapter.AdjustViewHolder> {
    private final Context context;
    private final OnAdjustSelectedListener listener;
    private final List<AdjustItem> items = new ArrayList<>();
    /**
     * Index into items of the highlighted row; it starts at 0, so getCurrentItem returns
     * Brightness before any tap.
     */
    private int selectedIndex;

    public AdjustAdapter(Context context, OnAdjustSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        // The order here matters: each item's index is its position in this list, which apply
        // hands to the editor and getFilterConfig uses to order the filters.
        add("Brightness", "@adjust brightness %.2f", -1f, 1f, 0f);
        add("Contrast", "@adjust contrast %.2f", 0f, 4f, 1f);
        add("Saturation", "@adjust saturation %.2f", 0f, 2f, 1f);
        add("Exposure", "@adjust exposure %.2f", -2f, 2f, 0f);
        add("Sharpen", "@adjust sharpen %.2f", 0f, 10f, 0f);
        add("Warmth", "@adjust whitebalance %.2f 1", -1f, 1f, 0f);
    }

    private void add(String name, String config, float min, float max, float value) {
        // The starting value is stored as a slider fraction: Brightness 0 in -1..1 gives 0.5,
        // Contrast 1 in 0..4 gives 0.25, and Sharpen 0 in 0..10 gives 0.
        items.add(new AdjustItem(name, config, min, max, (value - min) / (max - min), items.size()));
    }

    /**
     * One adjustment: its slider position (intensity, 0..1) maps linearly onto the value range of its filter.
     */
    public class AdjustItem {
        public final String name;
        public float intensity;
        private final String config;
        private final float min;
        private final float max;
        private final int index;

        AdjustItem(String name, String config, float min, float max, float intensity, int index) {
            this.name = name;
            this.config = config;
            this.min = min;
            this.max = max;
            this.intensity = intensity;
            this.index = index;
        }

        float value() {
            // This is the inverse of the mapping in add: Contrast at intensity 0.25 gives 0 + 4 ×
            // 0.25 = 1.
            return min + (max - min) * intensity;
        }

        String getConfig() {
            // Locale.US keeps a point as the decimal mark, so Contrast 1 prints as "@adjust
            // contrast 1.00" whatever the device language; the Warmth text keeps its trailing 1
            // after the value.
            return String.format(Locale.US, config, value());
        }

        /**
         * Sets the slider position and shows it: on the whole photo through the editor's filter chain, or on the
         * background or foreground alone by rendering the chain and drawing it through the cut-out's mask.
         */
        public void apply(PhotoEditor photoEditor, float fraction, boolean preview, AppConstants.LayerTarget target,
                          ImageState imageState) {
            // The position is stored before either branch, so the editor call and getFilterConfig
            // below both see the new value.
            intensity = fraction;
            if (target == AppConstants.LayerTarget.ALL) {
                photoEditor.applyFilterEffect(value(), index, preview);
                return;
            }
            Bitmap photo = imageState.getBitmap();
            CGEImageHandler handler = new CGEImageHandler();
            handler.initWithBitmap(photo);
            // The config holds every item at its current intensity, not just this one, so the
            // layer shows all adjustments together.
            handler.setFilterWithConfig(getFilterConfig());
            Bitmap adjusted = handler.getResultBitmap();
            // The result bitmap is taken before release frees the native handler.
            handler.release();
            // This is a mutable copy of the untouched photo; if the blend gives null, the screen
            // shows this copy unchanged.
            Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
            // The flag is true only for the BACKGROUND target and false for the foreground one.
            Bitmap masked = ImageSegmenter.blendWithMask(adjusted, imageState.getForeground(),
                    imageState.getForegroundMatrix(), target == AppConstants.LayerTarget.BACKGROUND);
            if (masked != null) {
                new Canvas(result).drawBitmap(masked, 0f, 0f, null);
            }
            photoEditor.parentView.getGLSurfaceView().setImageBitmap(result);
        }
    }

    public AdjustItem getCurrentItem() {
        return items.get(selectedIndex);
    }

    /**
     * index must lie within the six items. notifyDataSetChanged rebinds every row so the previous
     * selection loses its highlight colour.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
        listener.onAdjustSelected(items.get(index));
    }

    /** All adjustments at their current values, as one CGE config. */
    public String getFilterConfig() {
        // Items are joined with single spaces in list order; the defaults give "@adjust brightness
        // 0.00 @adjust contrast 1.00 ..." through to "@adjust whitebalance 0.00 1".
        StringBuilder config = new StringBuilder();
        for (AdjustItem item : items) {
            if (config.length() > 0) {
                config.append(' ');
            }
            config.append(item.getConfig());
        }
        return config.toString();
    }

    class AdjustViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        AdjustViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.adjustName);
            view.setOnClickListener(v -> {
                // A row that is being removed or not yet laid out reports NO_POSITION, and taps on
                // it are ignored.
                if (getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                    setSelectedIndex(getBindingAdapterPosition());
                }
            });
        }
    }

    @NonNull
    @Override
    public AdjustViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AdjustViewHolder(LayoutInflater.from(context).inflate(R.layout.item_adjust, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AdjustViewHolder holder, int position) {
        holder.name.setText(items.get(position).name);
        // Only the row at selectedIndex gets the selected colour, which is why setSelectedIndex
        // rebinds all rows.
        holder.name.setTextColor(ContextCompat.getColor(context,
                position == selectedIndex ? R.color.filter_selected : R.color.filter_name));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
