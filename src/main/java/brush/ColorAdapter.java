/*
 * Builds each swatch row in code as a padded frame around a coloured child view. The frame's own
 * background turns white when selected, which gives the visible border. A tap stores the position,
 * reports its colour string and redraws all rows.
 */
package brush;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.assets.Palettes;

/** Horizontal list of colour swatches from the palette; the selected one has a white frame. */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    private final Context context;
    private final OnColorSelectedListener listener;
    private final List<String> colors = Palettes.getColorPalette();
    private int selectedIndex;

    /** With selectFirst false no swatch is framed until one is tapped or set. */
    public ColorAdapter(Context context, OnColorSelectedListener listener, boolean selectFirst) {
        this.context = context;
        this.listener = listener;
        // -1 matches no position, so onBindViewHolder frames nothing.
        selectedIndex = selectFirst ? 0 : -1;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 40dp converted to pixels; for example, density 2.75 gives 110px with 11px padding on
        // each side, which is the width of the visible frame.
        int size = Math.round(40 * context.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        frame.setPadding(size / 10, size / 10, size / 10, size / 10);
        frame.addView(new View(context), new FrameLayout.LayoutParams(-1, -1));
        return new ColorViewHolder(frame);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(position == selectedIndex ? Color.WHITE : Color.TRANSPARENT);
        // Each palette entry must be a string that Color.parseColor accepts, or binding throws.
        holder.swatch.setBackgroundColor(Color.parseColor(colors.get(position)));
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        final View swatch;

        ColorViewHolder(FrameLayout view) {
            super(view);
            swatch = view.getChildAt(0);
            view.setOnClickListener(v -> onSwatchClick());
        }

        private void onSwatchClick() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            selectedIndex = position;
            listener.onColorChanged(colors.get(position));
            // A full redraw clears the frame from the previously selected swatch without tracking
            // its old index.
            notifyDataSetChanged();
        }
    }
}
