/*
 * Feeds a horizontal list of effect thumbnails and reports taps to a listener. The constructor
 * fills the list with sixteen fixed entries, each using one drawable as both thumbnail and preview
 * and each of type SHADER; binding loads the thumbnail into the row's image with Glide. A tap
 * records the row in selectedIndex, hands that item to the listener and redraws every row.
 */
package mosaic.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravidex.collagemaker.R;

import java.util.ArrayList;
import java.util.List;

public class MosaicAdapter extends RecyclerView.Adapter {

    private final Context context;
    public MosaicSelectListener listener;
    public List<MosaicItem> items = new ArrayList<>();

    /**
     * Index of the last tapped row; starts at 0 and is written only by the view holder's click
     * handler.
     */
    public int selectedIndex;

    public MosaicAdapter(Context context, MosaicSelectListener listener) {
        this.context = context;
        this.listener = listener;

        items.add(new MosaicItem(R.drawable.mos_1, R.drawable.mos_1, EffectType.SHADER));
        items.add(new MosaicItem(R.drawable.mos_2, R.drawable.mos_2, EffectType.SHADER));
        items.add(new MosaicItem(R.drawable.mos_3, R.drawable.mos_3, EffectType.SHADER));
        items.add(new MosaicItem(R.drawable.mos_4, R.drawable.mos_4, EffectType.SHADER));
        items.add(new MosaicItem(R.drawable.mos_5, R.drawable.mos_5, EffectType.SHADER));
        items.add(new MosaicItem(R.drawable.mos_6, R.drawable.mos_6, EffectType.SHADER));
        items.add(new MosaicItem(R.drawable.mos_7, R.drawable.mos_7, EffectType.SHADER));
        items.add(new MosaicItem(R.drawable.mos_8, R.drawable.mos_8, EffectType.SHADER));
        items.add(new MosaicItem(R.drawable.mos_9, R.drawable.mos_9, EffectType.SHADER));
        items.add(new MosaicItem(R.drawable.mos_10, R.drawable.mos_10, EffectType.SHADER));
        items.add(new MosaicItem(R.drawable.mos_11, R.drawable.mos_11, EffectType.SHADER));
        items.add(new MosaicItem(R.drawable.mos_12, R.drawable.mos_12, EffectType.SHADER));
        items.add(new MosaicItem(R.drawable.mos_13, R.drawable.mos_13, EffectType.SHADER));
        items.add(new MosaicItem(R.drawable.mos_14, R.drawable.mos_14, EffectType.SHADER));
        items.add(new MosaicItem(R.drawable.mos_15, R.drawable.mos_15, EffectType.SHADER));
        items.add(new MosaicItem(R.drawable.mos_16, R.drawable.mos_16, EffectType.SHADER));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MosaicViewHolder) holder, position);
    }

    public void bindItem(MosaicViewHolder holder, int position) {
        // Glide loads the drawable resource into the row's ImageView asynchronously.
        Glide.with(context)
                .load(items.get(position).thumbnailRes)
                .into(holder.imageView);
    }

    @Override
    public MosaicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without attaching them to the parent, since RecyclerView attaches rows
        // itself.
        return new MosaicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_splash_blur, parent, false));
    }

    class MosaicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;

        public MosaicViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.splash);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // -1 is the position RecyclerView reports while a row has no adapter position, such as
            // during a layout change; such taps, and positions past the end, are dropped.
            if (getAdapterPosition() == -1 || getAdapterPosition() >= getItemCount())
                return;
            selectedIndex = getAdapterPosition();
            if (selectedIndex < items.size()) {
                listener.onSelected(items.get(selectedIndex));
            }
            // Rebinds every row rather than only the old and new selection.
            notifyDataSetChanged();
        }
    }

    public static class MosaicItem {
        public EffectType type;
        /**
         * Package-private and read by bindItem for the list image, while previewRes and type are
         * public for listeners.
         */
        int thumbnailRes;
        public int previewRes;

        MosaicItem(int thumbnailRes, int previewRes, EffectType mosaic) {
            this.thumbnailRes = thumbnailRes;
            this.previewRes = previewRes;
            this.type = mosaic;
        }
    }

    /**
     * MosaicDialog.onSelected replaces its background only for BLUR and MOSAIC; SHADER, the one
     * type this list uses, leaves it unchanged.
     */
    public enum EffectType {
        BLUR, MOSAIC, SHADER
    }


    /**
     * Implemented by MosaicDialog, which receives each tapped item.
     */
    interface MosaicSelectListener {
        void onSelected(MosaicItem item);
    }
}
