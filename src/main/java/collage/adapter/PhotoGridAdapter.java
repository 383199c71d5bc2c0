/*
 * Shows a grid of image paths as 200 by 200 centre-cropped thumbnails, with a placeholder while
 * loading, and reports the tapped path to the shared BackgroundListener with a null bitmap.
 */
package collage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dravidex.collagemaker.R;

import java.util.List;

import com.bumptech.glide.request.RequestOptions;

public class PhotoGridAdapter extends RecyclerView.Adapter {

    /**
     * Holds path strings that Glide can load and that the listener receives unchanged.
     */
    List paths;
    public BackgroundAdapter.BackgroundListener listener;
    Context context;

    public PhotoGridAdapter(List paths, Context context, BackgroundAdapter.BackgroundListener listener) {
        this.paths = paths;
        this.listener = listener;
        this.context = context;
    }

    public static class PhotoGridViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public PhotoGridViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    @Override
    public PhotoGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_photo_item_layout, null);
        PhotoGridAdapter.PhotoGridViewHolder viewHolder = new PhotoGridAdapter.PhotoGridViewHolder(v);
        return viewHolder;
    }

    private void selectPath(String path, View view) {
        try {
            // An exception thrown by the listener is caught and logged, so it does not reach the
            // view's click dispatch.
            listener.onImageSelected(null, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindThumbnail(PhotoGridViewHolder holder, int position) {
        String path = (String) paths.get(position);
        // The listener is attached on each bind so that a recycled holder reports its current
        // path.
        holder.itemView.setOnClickListener((View v) -> selectPath(path, v));
        try {
            // The placeholder fills the cell until the image is decoded, so recycled cells do not
            // briefly show an old photo.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.custom_thumb);
            ((RequestBuilder) ((RequestBuilder) Glide.with(holder.imageView.getContext())
                    .load(path)
                    .override(200, 200))
                    .centerCrop())
                    .apply(options)
                    .into(holder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // The grid has one cell per path and no extra fixed rows.
        return paths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindThumbnail((PhotoGridViewHolder) holder, position);
    }
}
