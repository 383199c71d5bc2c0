/*
 * Shows a grid of photo address strings as thumbnails and, on tap, decodes the chosen entry at
 * canvas size and passes it to the shared BackgroundListener. Each item is a plain String rather
 * than a PhotoItem, and the same string serves both the thumbnail and the full decode.
 */
package app.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravidex.collagemaker.R;

import java.util.List;

import com.bumptech.glide.request.RequestOptions;

import app.assets.AppConfig;
import app.assets.ImageFileUtils;

public class RoyaltyFreePhotoAdapter extends RecyclerView.Adapter {

    Context context;
    List items;
    public BackgroundAdapter.BackgroundListener listener;

    public RoyaltyFreePhotoAdapter(List items, Context context, BackgroundAdapter.BackgroundListener listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Decoding runs inside the click handler on the UI thread; a null result or exception reports
     * nothing.
     */
    private void choosePhoto(final String photoURL, View view) {
        try {
            Bitmap downloadedBitmap = ImageFileUtils.loadOrientedSampledBitmap(context, photoURL, (int) AppConfig.canvasWidthLarge);
            if(downloadedBitmap != null) {
                listener.onBackgroundSelected(downloadedBitmap, photoURL, AppConfig.overlayColorCode);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public PhotoViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
        }
    }


    public void bindPhoto(PhotoViewHolder holder, int position) {
        final String downloadURL = (String) items.get(position);

        // The listener is reattached on every bind so a recycled holder reports the address it now
        // shows.
        holder.itemView.setOnClickListener((View view) -> choosePhoto(downloadURL, view));

        try {
            // Thumbnails are requested at 200x200 and center-cropped, with custom_thumb shown
            // until the load finishes.
            Glide.with(holder.image.getContext()).load(downloadURL).override(200, 200).centerCrop().apply(new RequestOptions().placeholder(R.drawable.custom_thumb)).into(holder.image);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * used to create a view holder from the grid item layout
     *
     * @param parent parent view group
     * @param viewType view type
     * @return ViewHolder ViewHolder
     */
    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item's layout params come from the layout manager's
        // defaults rather than the layout file's root attributes.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_photo_item_layout, null);

        return new PhotoViewHolder(v);
    }


    /**
     * provides total number of items in list
     *
     * @return items size
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PhotoViewHolder) holder, position);
    }

}
