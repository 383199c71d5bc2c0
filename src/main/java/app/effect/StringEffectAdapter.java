/*
 * Feeds a RecyclerView of filter names given as strings, showing a label and a thumbnail of the
 * source bitmap with the named filter applied. A row without a cached thumbnail schedules
 * renderEffect on a background executor, which loads the filter by name, renders it with a
 * renderer created on first use, and then shows or rebinds the row on the UI thread. The entry
 * "None" uses the source bitmap without rendering. A click records the row in selected, tells the
 * listener, and rebinds every row so only the selected label is highlighted.
 */
package app.effect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import renderer.EffectRenderer;

import app.assets.AppConfig;

public class StringEffectAdapter extends RecyclerView.Adapter<StringEffectAdapter.StringViewHolder> {
    public OnItemSelectedListener listener;

    /**
     * Holds filter names; entries are cast to String for loading and comparing, and to
     * CharSequence for the first label.
     */
    public ArrayList names;
    public int selected = 0;
    GPUImageFilter filter;

    EffectRenderer renderer;
    Activity activity;
    Bitmap sourceBitmap;
    /**
     * Once set true, a flag stays true, so each name is rendered at most once.
     */
    private final List<Boolean> loading;
    private final List<Bitmap> bitmaps;


    public StringEffectAdapter(OnItemSelectedListener listener, ArrayList names, Activity activity, Bitmap sourceBitmap) {
        this.listener = listener;
        this.names = names;
        this.activity = activity;
        this.sourceBitmap = sourceBitmap;
        // Fixed-size lists sized to names at construction; adding names later would put positions
        // past their end.
        bitmaps = Arrays.asList(new Bitmap[names.size()]);
        loading = Arrays.asList(new Boolean[names.size()]);
        // Unboxing the array's initial nulls in bindItem would throw, so every flag starts at
        // false.
        Collections.fill(loading, false);
    }

    class StringViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameLabel;
        StringViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.item_effect);
            nameLabel = view.findViewById(R.id.item_name);
            thumbnail.setOnClickListener(this::onItemClicked);
        }
        private void onItemClicked(View view) {
            // Rejects NO_POSITION (-1) and indexes beyond the current count before updating the
            // selection.
            if (getBindingAdapterPosition() != -1 && getBindingAdapterPosition() < getItemCount()) {
                selected = getBindingAdapterPosition();
                listener.onItemSelected(selected, true);
                notifyDataSetChanged();
            }
        }
    }
    @Override
    public StringViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new StringViewHolder(inflater.inflate(R.layout.item_effect, parent, false));
    }
    @Override
    public int getItemCount() {
        return names.size();
    }

    // Runs on a background thread; the thumbnail is shown on the UI thread
    private void renderEffect(int position, StringViewHolder holder) {
        // The filter comes straight from the name string at this position.
        filter = FilterFactory.loadFilter(activity, (String)names.get(position));
        // A single renderer is created on first use and reused afterwards.
        if (renderer == null)
            renderer = new EffectRenderer(activity);
        renderer.setFilter(filter);
        // Renders synchronously on the background thread, and the cache slot is filled before the
        // UI update is posted.
        bitmaps.set(position, renderer.render(sourceBitmap,false));
        activity.runOnUiThread(() -> {
            // The holder may have been recycled for another row by now; then the row is bound again.
            if (holder.getBindingAdapterPosition() == position) showBitmap(holder, position);
            else notifyItemChanged(position);
        });
    }

    private void showBitmap(StringViewHolder holder, int position) {
        holder.thumbnail.setImageBitmap(bitmaps.get(position));
    }

    public void bindItem(StringViewHolder holder, int position) {
        // Only the first entry shows its name, the others are numbered
        if (position == 0) {
            holder.nameLabel.setText((CharSequence)names.get(position));
        } else {
            // Example: the entry at position 4 is labeled "#4" whatever its name is.
            holder.nameLabel.setText("#" + position);
        }
        if (bitmaps.get(position) != null)
            holder.thumbnail.setImageBitmap(bitmaps.get(position));
        else if (((String)names.get(position)).equals("None")) {
            bitmaps.set(position, sourceBitmap);
            holder.thumbnail.setImageBitmap(bitmaps.get(position));
        } else if (!loading.get(position)) {
            // Set before queuing, so binding the row again mid-render does not schedule a
            // duplicate.
            loading.set(position, true);
            AsyncTask.execute(() -> renderEffect(position, holder));
        }
        if (selected == position) {
            holder.nameLabel.setTextColor(Color.parseColor(AppConfig.defaultHighlightColor));
        } else {
            holder.nameLabel.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StringViewHolder holder, int position) {
        bindItem(holder, position);
    }
}
