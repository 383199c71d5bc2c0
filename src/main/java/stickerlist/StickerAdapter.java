/*
 * Grid adapter over a list of asset paths. Each cell is a square ImageView sized from the screen
 * width and the column count, and Glide fills it from the APK's assets. A tap decodes the same
 * asset to a bitmap and passes it to the listener. The list is read by position both when binding
 * and when clicking.
 */
package stickerlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.assets.AssetCatalog;

/** Grid of the stickers of one page (asset paths); a tap decodes the sticker and hands it on. */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    public interface OnStickerSelectedListener {
        void onStickerSelected(Bitmap bitmap);
    }

    private final Context context;
    private final List stickers;
    private final int columns;
    private final OnStickerSelectedListener listener;

    public StickerAdapter(Context context, List stickers, int columns, OnStickerSelectedListener listener) {
        this.context = context;
        this.stickers = stickers;
        this.columns = columns;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cells are square at screen width over columns. For example, 1080 px and 4 columns give
        // 270 px cells with 33 px padding, from 270 / 8 in integer division.
        int size = context.getResources().getDisplayMetrics().widthPixels / columns;
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setPadding(size / 8, size / 8, size / 8, size / 8);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        Glide.with(context).load(Uri.parse("file:///android_asset/" + stickers.get(position))).into(holder.image);
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        StickerViewHolder(ImageView view) {
            super(view);
            image = view;
            view.setOnClickListener(v -> onStickerClick());
        }

        private void onStickerClick() {
            // The position is NO_POSITION while the item is removed or the data is pending layout,
            // and the tap is dropped then.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Bitmap bitmap = AssetCatalog.loadBitmapFromAssets(context, (String) stickers.get(position));
            // A failed decode returns null and is ignored, so the listener is only called with a
            // bitmap.
            if (bitmap != null) listener.onStickerSelected(bitmap);
        }
    }
}
