/*
 * Shows PhotoItem files that are already on disk. A tap passes the item's path to the shared
 * BackgroundListener. A long press asks for confirmation and then deletes the file. After a
 * deletion, the adapter only calls onPhotoDeleted and leaves its own list unchanged, so the
 * listener must reload or update it.
 */
package collage.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravidex.collagemaker.R;

import app.model.PhotoItem;

import java.io.File;
import java.util.List;

public class DownloadedPhotoAdapter extends RecyclerView.Adapter {

    List items;
    public BackgroundAdapter.BackgroundListener listener;
    Context context;

    public DownloadedPhotoAdapter(List items, Context context, BackgroundAdapter.BackgroundListener listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    public static class DownloadedPhotoViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public DownloadedPhotoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    @Override
    public DownloadedPhotoAdapter.DownloadedPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_photo_item_layout, null);
        DownloadedPhotoAdapter.DownloadedPhotoViewHolder viewHolder = new DownloadedPhotoAdapter.DownloadedPhotoViewHolder(v);
        return viewHolder;
    }

    private void selectPhoto(PhotoItem item, View view) {
        try {
            // An exception thrown by the listener is caught and logged, so a failing selection
            // does not crash the click handler.
            listener.onImageSelected(null, item.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deletePhoto(PhotoItem item, DialogInterface dialog, int id) {
        File photoFile = new File(item.getPath());
        // onPhotoDeleted fires only when the file existed before the delete call.
        if (photoFile.exists()) {
            photoFile.delete();
            listener.onPhotoDeleted();
        }
        // The dialog closes whether or not a file was found.
        dialog.dismiss();
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    private boolean showDeleteDialog(PhotoItem item, View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.delete_downloaded_photo))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> deletePhoto(item, dialog, id))
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> cancelDialog(dialog, id));
        builder.show();
        // Returning true consumes the long press, so the normal click handler does not also select
        // the photo.
        return true;
    }

    public void bindPhoto(DownloadedPhotoViewHolder holder, int position) {
        PhotoItem item = (PhotoItem) items.get(position);
        // Listeners are attached again on each bind, so a recycled holder acts on its current item
        // rather than the one it showed before.
        holder.itemView.setOnClickListener((v) -> selectPhoto(item, v));
        holder.itemView.setOnLongClickListener((v) -> showDeleteDialog(item, v));
        try {
            File file = new File(item.getPath());
            // The image is loaded with the ImageView's own context, so Glide ties the request to
            // the view's lifecycle.
            Glide.with(holder.imageView.getContext())
                    .load(file)
                    .into(holder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((DownloadedPhotoViewHolder) holder, position);
    }
}
