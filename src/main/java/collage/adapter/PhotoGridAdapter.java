package collage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.k_2;
import com.dravidex.collagemaker.R;

import java.util.List;

import r2.h_2;

/**
 * Grid of local image paths. A tap passes the path to the listener.
 */
public class PhotoGridAdapter extends RecyclerView.h_2 {

    List paths;
    public BackgroundAdapter.BackgroundListener listener;
    Context context;

    public PhotoGridAdapter(List paths, Context context, BackgroundAdapter.BackgroundListener listener) {
        this.paths = paths;
        this.listener = listener;
        this.context = context;
    }

    public static class PhotoGridViewHolder extends RecyclerView.c0_2 {

        public ImageView imageView;

        public PhotoGridViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    @Override
    public PhotoGridViewHolder p(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_photo_item_layout, null);
        PhotoGridAdapter.PhotoGridViewHolder viewHolder = new PhotoGridAdapter.PhotoGridViewHolder(v);
        return viewHolder;
    }

    private void selectPath(String path, View view) {
        try {
            listener.onImageSelected(null, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindThumbnail(PhotoGridViewHolder holder, int position) {
        // The list entries are expected to be strings; the listener receives the path unchanged.
        String path = (String) paths.get(position);
        holder.a.setOnClickListener((View v) -> selectPath(path, v));
        try {
            // Thumbnails are requested at 200×200 and center-cropped, with custom_thumb shown
            // until they load.
            h_2 options = new h_2()
                    .Y(R.drawable.custom_thumb);
            ((k_2) ((k_2) c_2.u(holder.imageView.getContext())
                    .t(path)
                    .X(200, 200))
                    .c())
                    .a(options)
                    .D0(holder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int e() {
        return paths.size();
    }

    @Override
    public void n(RecyclerView.c0_2 holder, int position) {
        bindThumbnail((PhotoGridViewHolder) holder, position);
    }
}
