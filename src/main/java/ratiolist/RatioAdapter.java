/*
 * Lists ten fixed aspect ratios as text chips and keeps one selected index. A click recolours the
 * old and new chips and passes the chosen AspectRatio to the listener if one is set. Position 0
 * shows the crop_free label instead of its numbers.
 */
package ratiolist;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import java.util.Arrays;
import java.util.List;

import ratiomodel.AspectRatio;

/**
 * Ratio chips of the crop screen; the first, 10:10, means free cropping.
 */
public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioHolder> {
    /**
     * Arrays.asList gives a fixed-size list, so entries can be replaced but not added or removed.
     * Index 0 must stay the free-crop entry because onBindViewHolder labels it by position.
     */
    public final List<AspectRatio> ratios = Arrays.asList(new AspectRatio(10, 10), new AspectRatio(1, 1),
            new AspectRatio(4, 3), new AspectRatio(3, 4), new AspectRatio(16, 9), new AspectRatio(9, 16),
            new AspectRatio(3, 2), new AspectRatio(2, 3), new AspectRatio(4, 5), new AspectRatio(5, 4));
    /**
     * Starts at 0, so the free-crop chip is highlighted before any click.
     */
    private int selected;
    private RatioListener ratioListener;

    public interface RatioListener {
        void onRatioSelected(AspectRatio aspectRatio);
    }

    public void setRatioListener(RatioListener ratioListener) {
        this.ratioListener = ratioListener;
    }

    @Override
    public RatioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setGravity(Gravity.CENTER);
        text.setPadding(32, 24, 32, 24);
        return new RatioHolder(text);
    }

    @Override
    public void onBindViewHolder(RatioHolder holder, int position) {
        AspectRatio ratio = ratios.get(position);
        TextView text = (TextView) holder.itemView;
        // For example, AspectRatio(16, 9) at position 4 reads 16:9.
        text.setText(position == 0 ? text.getContext().getString(R.string.crop_free) : ratio.getRatioX() + ":" + ratio.getRatioY());
        text.setTextColor(ContextCompat.getColor(text.getContext(), position == selected ? R.color.white : R.color.unselected_color));
        text.setOnClickListener(v -> {
            int old = selected;
            // Read at click time, so the chip's current position is used rather than the one it
            // had when bound.
            selected = holder.getAdapterPosition();
            notifyItemChanged(old);
            notifyItemChanged(selected);
            if (ratioListener != null) ratioListener.onRatioSelected(ratios.get(selected));
        });
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    static class RatioHolder extends RecyclerView.ViewHolder {
        RatioHolder(TextView itemView) {
            super(itemView);
        }
    }
}
