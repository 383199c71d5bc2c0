/*
 * Shows photos already saved on the device as a grid of PhotoItem tiles. A tap decodes the file at
 * canvas size and reports it through the shared BackgroundListener. A long press asks to delete
 * the file, and a successful delete calls onReset so the host can rebuild the list. The tile
 * layout depends on the source type given at construction.
 */
package app.model;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravidex.collagemaker.R;

import java.io.File;
import java.util.List;

import app.assets.AppConfig;
import app.assets.ImageFileUtils;

public class LocalPhotoAdapter extends RecyclerView.Adapter {

    Context context;
    public List items;
    public BackgroundAdapter.BackgroundListener listener;
    PhotoDownloadAdapter.SourceType sourceType;

    public LocalPhotoAdapter(List items, Context context, BackgroundAdapter.BackgroundListener listener, PhotoDownloadAdapter.SourceType type) {
        this.items = items;
        this.listener = listener;
        this.context = context;
        this.sourceType = type;
    }

    /**
     * Decodes the photo with orientation applied, sampled down toward canvasWidthLarge; a null
     * result or exception reports nothing to the listener.
     */
    private void selectPhoto(PhotoItem photo, View view) {
        try {
            Bitmap photoBitmap = ImageFileUtils.loadOrientedSampledBitmap(context, photo.getPath(), (int) AppConfig.canvasWidthLarge);
            if (photoBitmap != null) {
                listener.onBackgroundSelected(photoBitmap, photo.getPath(), AppConfig.overlayColorCode);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * onReset is called only when a file existed to delete, and the dialog is dismissed either
     * way. The adapter's own list is not changed here.
     */
    private void deleteFile(PhotoItem photo, DialogInterface dialogInterface, int i) {
        File file = new File(photo.getPath());
        if(file.exists()) {
            file.delete();
            listener.onReset();
        }
        dialogInterface.dismiss();
    }

    /**
     * Returns true to consume the long press, so the normal click does not also fire.
     */
    private boolean onItemLongClick(PhotoItem photoItem, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Not cancelable, so the dialog closes only through OK or Cancel.
        builder.setMessage(context.getResources().getString(R.string.delete_downloaded_photo)).setCancelable(false)
                .setPositiveButton(android.R.string.ok, ((dialogInterface, i) -> deleteFile(photoItem, dialogInterface, i))).setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> cancelDialog(dialogInterface, i))
                .show();
        return true;
    }

    public static class LocalPhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public LocalPhotoViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
        }
    }


    public void bindItem(LocalPhotoViewHolder holder, int position) {
        PhotoItem photoItem = (PhotoItem) items.get(position);
        // Listeners are set again on every bind because holders are recycled and must point at the
        // PhotoItem now shown.
        holder.itemView.setOnClickListener((View view) -> selectPhoto(photoItem, view));
        holder.itemView.setOnLongClickListener((View view) -> onItemLongClick(photoItem, view));

        try {
            File imgFile = new File(photoItem.getPath());
            Glide.with(holder.image.getContext()).load(imgFile).into(holder.image);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * used to create a view holder from the item layout
     *
     * @param parent   parent view group
     * @param viewType view type
     * @return ViewHolder ViewHolder
     */
    @Override
    public LocalPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        // The premium sticker source uses its own item layout; every other source uses the photo
        // grid layout.
        if (sourceType == PhotoDownloadAdapter.SourceType.PREMIUM_STICKER) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_premium_sticker_item_layout, null);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_photo_item_layout, null);
        }

        return new LocalPhotoViewHolder(v);
    }

    private static void cancelDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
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
        bindItem((LocalPhotoViewHolder) holder, position);
    }

}
