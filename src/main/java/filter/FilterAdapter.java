/*
 * Previews are rendered the first time each position is bound and kept in an array sized from the
 * list at construction, so items should keep its size afterward. A tap rebinds every row, which
 * moves the highlight color to the new selection.
 */
package filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import org.wysaid.nativePort.CGEImageHandler;

import java.util.List;

/**
 * A strip of filters (or overlays): each row shows the thumbnail with its CGE config applied, and a tap selects the
 * row and hands its config to the listener.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    public List<FilterUtils.FilterItem> items;
    /**
     * This starts at 0, so the first row is highlighted before any tap.
     */
    public int selectedPosition = 0;
    private final Context context;
    private final OnFilterSelectedListener listener;
    private final Bitmap thumbnail;
    private final Bitmap[] previews;

    public FilterAdapter(Context context, List<FilterUtils.FilterItem> items, OnFilterSelectedListener listener,
                         Bitmap thumbnail) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.thumbnail = thumbnail;
        this.previews = new Bitmap[items.size()];
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final TextView name;

        FilterViewHolder(View view) {
            super(view);
            preview = view.findViewById(R.id.filterPreview);
            name = view.findViewById(R.id.filterName);
            view.setOnClickListener(v -> onRowClicked());
        }

        private void onRowClicked() {
            // A tap on a holder that has no current adapter position is ignored.
            int position = getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                selectedPosition = position;
                listener.onFilterSelected(items.get(position).getConfig());
                // Rebinding every row clears the previous selection's highlight. Previews come
                // back from the cache rather than being rendered again.
                notifyDataSetChanged();
            }
        }
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        FilterUtils.FilterItem item = items.get(position);
        holder.name.setText(item.name);
        holder.name.setTextColor(ContextCompat.getColor(context,
                position == selectedPosition ? R.color.filter_selected : R.color.filter_name));
        holder.preview.setImageBitmap(getPreview(position));
    }

    private Bitmap getPreview(int position) {
        // Rendering runs on the binding thread the first time a position is shown. With a null
        // thumbnail, nothing is rendered and the row's image is set to null.
        if (previews[position] == null && thumbnail != null) {
            CGEImageHandler handler = new CGEImageHandler();
            handler.initWithBitmap(thumbnail);
            handler.setFilterWithConfig(items.get(position).getConfig());
            previews[position] = handler.getResultBitmap();
            // Each preview uses a fresh handler, which is released once its result bitmap has been
            // taken.
            handler.release();
        }
        return previews[position];
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
