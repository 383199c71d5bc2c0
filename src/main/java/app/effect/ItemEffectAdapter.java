/*
 * Feeds a RecyclerView of caller-supplied EffectItem entries, showing each name, a badge when the
 * item's premium flag is set, and a filtered thumbnail of the source bitmap. A row without a
 * cached thumbnail schedules renderEffect in the background, which builds a filter from the effect
 * type, renders it with a lazily created renderer, and then updates the row on the UI thread. An
 * entry named None shows the source bitmap unrendered. A click records the row in selected, tells
 * the listener, and rebinds all rows to move the highlight.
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

public class ItemEffectAdapter extends RecyclerView.Adapter<ItemEffectAdapter.ItemViewHolder> {
    public OnItemSelectedListener listener;

    /**
     * Must hold EffectItem objects; each entry is cast when it is bound or rendered.
     */
    public ArrayList effects;
    public int selected = 0;

    GPUImageFilter filter;
    EffectRenderer renderer;

    Activity activity;
    Bitmap sourceBitmap;
    /**
     * Flags are set when a render is queued and not reset, which limits each position to one
     * render.
     */
    private final List<Boolean> loading;
    private final List<Bitmap> bitmaps;


    public ItemEffectAdapter(OnItemSelectedListener listener, ArrayList effects, Activity activity, Bitmap sourceBitmap) {
        this.listener = listener;
        this.effects = effects;
        this.activity = activity;
        this.sourceBitmap = sourceBitmap;
        // Arrays.asList keeps these lists at the construction-time count, so effects must not grow
        // afterwards.
        bitmaps = Arrays.asList(new Bitmap[effects.size()]);
        loading = Arrays.asList(new Boolean[effects.size()]);
        // Avoids unboxing the array's initial nulls in bindItem.
        Collections.fill(loading, false);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameLabel;
        ImageView badge;

        ItemViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.item_effect);
            nameLabel = view.findViewById(R.id.item_name);
            badge = view.findViewById(R.id.premiumDiamondBadge);

            thumbnail.setOnClickListener(this::onItemClicked);
        }
        private void onItemClicked(View view) {
            // Ignores NO_POSITION (-1) and indexes past the end of the list.
            if (getBindingAdapterPosition() != -1 && getBindingAdapterPosition() < getItemCount()) {
                selected = getBindingAdapterPosition();
                listener.onItemSelected(selected, true);
                notifyDataSetChanged();
            }
        }
    }
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ItemViewHolder(inflater.inflate(R.layout.item_effect, parent, false));
    }
    @Override
    public int getItemCount() {
        return effects.size();
    }

    // Runs on a background thread; the thumbnail is shown on the UI thread
    private void renderEffect(int position, ItemViewHolder holder) {
        // The filter is built from the effect type's toString name; the third argument is null.
        filter = FilterFactory.createFilter(activity, ((EffectItem) effects.get(position)).getEffect().toString(), null);
        // The renderer is created once and shared by every later thumbnail render.
        if (renderer == null)
            renderer = new EffectRenderer(activity);
        renderer.setFilter(filter);
        // Renders synchronously off the UI thread and caches the result before posting the update.
        bitmaps.set(position, renderer.render(sourceBitmap,false));
        activity.runOnUiThread(() -> {
            // The holder may have been recycled for another row by now; then the row is bound again.
            if (holder.getBindingAdapterPosition() == position) showBitmap(holder, position);
            else notifyItemChanged(position);
        });
    }

    private void showBitmap(ItemViewHolder holder, int position) {
        holder.thumbnail.setImageBitmap(bitmaps.get(position));
    }

    public void bindItem(ItemViewHolder holder, int position) {
        holder.nameLabel.setText(((EffectItem) effects.get(position)).getName());
        // The badge follows the item's current premium value each time the row is bound.
        if (((EffectItem) effects.get(position)).premium)
            holder.badge.setVisibility(View.VISIBLE);
        else
            holder.badge.setVisibility(View.GONE);
        if (bitmaps.get(position) != null) {
            holder.thumbnail.setImageBitmap(bitmaps.get(position));
        } else if (((EffectItem) effects.get(position)).getName().equals("None")) {
            bitmaps.set(position, sourceBitmap);
            holder.thumbnail.setImageBitmap(bitmaps.get(position));
        } else if (!loading.get(position)) {
            // Flagged before queuing, so a rebind during the render does not start another one.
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
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }
}
