/*
 * Shows each entry of items as a 64dp square and keeps one selected position. A click on position
 * 1 goes to host.setSortShown and leaves the selection alone. Any other click moves the highlight
 * and reports the position to host.onEffectSelected. Images for positions 2 and up are loaded with
 * Glide from a path built from AppConfig and the item's file name.
 */
package painting.ui;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravidex.collagemaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.assets.AppConfig;
import app.misaro.MisaRoHost;
import effects.EffectItem;

/**
 * The artwork strip of the art-style dialog: 0 shows the photo itself (no style), 1 opens the
 * painting panel, the others are artworks whose images were copied to the art folder.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.Holder> {
    /**
     * imagePath casts the entry at the position it is given to EffectItem, so any position it is
     * called with must hold one.
     */
    public List items;
    private final FragmentActivity activity;
    private final MisaRoHost host;
    private final Bitmap thumbnail;
    /**
     * Starts at 0, the unstyled photo; onClicked returns before position 1 can be stored here.
     */
    private int selectedPosition;

    public EffectAdapter(FragmentActivity activity, MisaRoHost host, ArrayList items, Bitmap thumbnail) {
        this.activity = activity;
        this.host = host;
        this.items = items;
        this.thumbnail = thumbnail;
    }

    /** The image of the selected artwork. */
    public String getImageUrl() {
        return imagePath(selectedPosition);
    }

    private String imagePath(int position) {
        return AppConfig.filesDirPath + File.separator + AppConfig.artFolder + ((EffectItem) items.get(position)).getFileName();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(activity);
        // 64dp converted to pixels; for example, density 3.0 gives 192 px.
        int size = (int) (64 * activity.getResources().getDisplayMetrics().density);
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setPadding(4, 4, 4, 4);
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ImageView image = (ImageView) holder.itemView;
        // The highlight only changes when a row is rebound, so a selection change must notify both
        // the old and the new position.
        image.setBackgroundResource(position == selectedPosition ? R.drawable.replace_bg_background_selected : R.drawable.replace_bg_background);
        if (position == 0) {
            image.setImageBitmap(thumbnail);
        } else if (position == 1) {
            image.setImageResource(R.drawable.ic_gallery);
        } else {
            Glide.with(activity).load(new File(imagePath(position))).into(image);
        }
        // The position is read from the holder at click time rather than captured at bind time,
        // because the row may have moved since.
        image.setOnClickListener(v -> onClicked(holder.getAdapterPosition()));
    }

    private void onClicked(int position) {
        // NO_POSITION is returned when the holder's data changed or the row was removed before the
        // click was handled.
        if (position == RecyclerView.NO_POSITION) return;
        if (position == 1) {
            host.setSortShown(true);
            return;
        }
        int old = selectedPosition;
        selectedPosition = position;
        // Both rows are rebound: the old one loses the selected background and the new one gains
        // it.
        notifyItemChanged(old);
        notifyItemChanged(position);
        host.onEffectSelected(position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView itemView) {
            super(itemView);
        }
    }
}
