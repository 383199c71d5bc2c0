/*
 * Feeds a RecyclerView of effect presets loaded through FilterUtils, showing each preset's name, a
 * badge when its enabled flag is set, and a lazily rendered thumbnail. Binding a row that has no
 * thumbnail schedules loadEffect on a background executor, which sends the preset through the
 * shared preview pipeline. The render callback passes the bitmap to onEffectRendered, which hands
 * it to storeBitmap on the main looper; storeBitmap caches the bitmap and refreshes that row. A
 * click stores the row in selected, tells the listener, and rebinds every row so only the selected
 * name is highlighted.
 */
package app.effect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import callbacks.BitmapReadyCallback;

import com.dravidex.collagemaker.R;
import com.dravidex.collagemaker.tools.imageprocessing.FastImageProcessingView;

import filter.FilterUtils;

import gpu.GpuImageFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import filter.FilterPreset;

import app.assets.AppConfig;

public class EffectListAdapter
        extends RecyclerView.Adapter<EffectListAdapter.EffectViewHolder>
{
    public OnEffectSelectedListener listener;
    /**
     * Index of the highlighted row; it starts at 0, the first preset.
     */
    public int selected = 0;

    ArrayList effects;
    FastImageProcessingView preview;

    gpu.FilterChain filter;
    rendering.RenderPipeline pipeline;
    base.EffectRenderTask currentTask;

    Activity activity;
    Bitmap sourceBitmap;
    /**
     * Set true when a render is scheduled and never reset here, so each position is queued at most
     * once per adapter.
     */
    private final List<Boolean> loading;
    /**
     * Thumbnail cache indexed like effects; a null slot means no thumbnail exists yet.
     */
    private final List<Bitmap> bitmaps;


    public EffectListAdapter(
            OnEffectSelectedListener listener,
            Activity activity,
            Bitmap sourceBitmap,
            FastImageProcessingView preview,
            rendering.RenderPipeline pipeline
    ) {
        this.listener = listener;
        this.activity = activity;
        this.sourceBitmap = sourceBitmap;
        effects = FilterUtils.getPresets(activity);
        // Arrays.asList returns fixed-size lists, so set works but the size stays at this preset
        // count; if effects grows later, bitmaps.get goes out of range.
        bitmaps = Arrays.asList(new Bitmap[effects.size()]);
        loading = Arrays.asList(new Boolean[effects.size()]);
        // A new Boolean array holds nulls, and unboxing one in bindEffect would throw, so every
        // flag starts at false.
        Collections.fill(loading, false);

        this.preview = preview;
        this.pipeline = pipeline;

        // One GPU filter over the source bitmap and the preview view is shared by every thumbnail
        // render.
        this.filter = new GpuImageFilter(preview, sourceBitmap);
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameLabel;
        ImageView badge;
        EffectViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.item_effect);
            nameLabel = view.findViewById(R.id.item_name);
            badge = view.findViewById(R.id.premiumDiamondBadge);
            thumbnail.setOnClickListener(this::onItemClicked);
        }
        private void onItemClicked(View view) {
            // -1 is RecyclerView's NO_POSITION, seen while a row is being laid out or removed; the
            // upper bound keeps a stale index away from the listener.
            if (getBindingAdapterPosition() != -1 && getBindingAdapterPosition() < getItemCount()) {
                selected = getBindingAdapterPosition();
                listener.onEffectSelected(selected);
                // Rebinds every row so the old selection loses its highlight and the new one gains
                // it.
                notifyDataSetChanged();
            }
        }
    }
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new EffectViewHolder(inflater.inflate(R.layout.item_effect, parent, false));
    }
    @Override
    public int getItemCount() {
        return effects.size();
    }

    private void storeBitmap(int position, Bitmap bitmap) {
        // Only the first bitmap for a slot is kept; a later result for the same position is
        // dropped.
        if (bitmaps.get(position) == null) {
            bitmaps.set(position, bitmap);
            activity.runOnUiThread(() -> {
                refreshItem(position);
            });
        }
    }

    private void refreshItem(int position) {
        notifyItemChanged(position);
    }

    private void onEffectRendered(Bitmap finalBitmap, int index) {
        // Whatever thread the render callback arrives on, posting here runs the cache write on the
        // main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            storeBitmap(index, finalBitmap);
        });
    }
    
    // Renders the preset through the preview pipeline; the callback stores the thumbnail
    private void loadEffect(int position) {
        BitmapReadyCallback bitmapReady = new BitmapReadyCallback(this::onEffectRendered, position);
        pipeline.clearTargets();
        // currentTask holds only the most recent task; starting a render for another position
        // replaces it.
        currentTask = ((FilterPreset) effects.get(position)).getFilter();

        // The callback carries the position, so the finished bitmap lands in the right slot even
        // after currentTask has moved on.
        currentTask.setCallback(bitmapReady);
        filter.addTarget(currentTask);
        pipeline.addFilter(filter);
        pipeline.startRendering();
        preview.requestRender();
    }

    public void bindEffect(EffectViewHolder holder, int position) {
        holder.nameLabel.setText(((FilterPreset) effects.get(position)).name);
        if (((FilterPreset) effects.get(position)).enabled)
            holder.badge.setVisibility(View.VISIBLE);
        else
            holder.badge.setVisibility(View.GONE);

        if (bitmaps.get(position) != null) {
            holder.thumbnail.setImageBitmap(bitmaps.get(position));
        } else {
            // A black placeholder is shown until a thumbnail exists.
            holder.thumbnail.setImageResource(R.drawable.blackbg);
            // Position 0 uses the source bitmap directly and is never rendered.
            if (position == 0) {
                bitmaps.set(position, sourceBitmap);
                holder.thumbnail.setImageBitmap(bitmaps.get(position));
            } else if (!loading.get(position)) {
                // The flag is set before scheduling, so a rebind while the render runs does not
                // queue a second one.
                loading.set(position, true);
                AsyncTask.execute(() -> loadEffect(position));
            }
        }

        // Example: after a click on row 3, selected is 3, so only row 3 gets the highlight color
        // and every other name turns white.
        if (selected == position) {
            holder.nameLabel.setTextColor(Color.parseColor(AppConfig.defaultHighlightColor));
        } else {
            holder.nameLabel.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull EffectViewHolder holder, int position) {
        bindEffect(holder, position);
    }

}
