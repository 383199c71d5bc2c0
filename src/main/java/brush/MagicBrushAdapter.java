/*
 * Shows the shared magic brushes in a row, each by its first stamp, and fills the registry on
 * first construction. The selected brush gets a white background. A tap records the position,
 * hands that brush to the listener, then redraws every row so the old highlight clears.
 */
package brush;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import java.util.Arrays;
import java.util.List;

import brushes.MagicBrushRegistry;
import editor.MagicBrush;

/** Horizontal list of the magic brushes, each shown by its first stamp. */
public class MagicBrushAdapter extends RecyclerView.Adapter<MagicBrushAdapter.BrushViewHolder> {

    /**
     * Each row becomes one brush built from its three stamp drawables, in this order.
     */
    private static final int[][] STAMPS = {
            {R.drawable.magic_hearts_1, R.drawable.magic_hearts_2, R.drawable.magic_hearts_3},
            {R.drawable.magic_stars_1, R.drawable.magic_stars_2, R.drawable.magic_stars_3},
            {R.drawable.magic_dots_1, R.drawable.magic_dots_2, R.drawable.magic_dots_3}};

    private final Context context;
    private final OnMagicBrushSelectedListener listener;
    private final List<MagicBrush> brushes;
    /**
     * Defaults to 0, so the first brush is highlighted until another one is chosen.
     */
    private int selectedIndex;

    public MagicBrushAdapter(Context context, OnMagicBrushSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        brushes = getMagicBrushes(context);
    }

    /** The registry's brushes, made on first use. */
    public static List getMagicBrushes(Context context) {
        // Locking the shared list stops two adapters created at the same time from both filling
        // it.
        synchronized (MagicBrushRegistry.brushes) {
            if (MagicBrushRegistry.brushes.isEmpty()) {
                for (int[] stamps : STAMPS) {
                    Integer[] ids = Arrays.stream(stamps).boxed().toArray(Integer[]::new);
                    // The application context is passed so that the shared brushes are not tied to
                    // the context given here.
                    MagicBrushRegistry.brushes.add(new MagicBrush(ids.length, Arrays.asList(ids), true, context.getApplicationContext()));
                }
            }
        }
        // The registry list itself is returned, not a copy, so the adapter shows whatever it
        // holds.
        return MagicBrushRegistry.brushes;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        return brushes.size();
    }

    @Override
    public BrushViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 48dp in pixels; for example, density 3 gives 144px, with an eighth of that (18px) as
        // padding around the stamp.
        int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setPadding(size / 8, size / 8, size / 8, size / 8);
        return new BrushViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BrushViewHolder holder, int position) {
        holder.image.setImageBitmap(brushes.get(position).getBitmap(0));
        holder.image.setBackgroundColor(position == selectedIndex ? Color.WHITE : Color.TRANSPARENT);
    }

    class BrushViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        BrushViewHolder(ImageView view) {
            super(view);
            image = view;
            view.setOnClickListener(v -> onBrushClick());
        }

        private void onBrushClick() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            selectedIndex = position;
            listener.onMagicBrushSelected(brushes.get(position));
            notifyDataSetChanged();
        }
    }
}
