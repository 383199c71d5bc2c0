/*
 * Shows a row of images where position 0 means "none". Binding loads a thumbnail from the app
 * files directory, or shows a spinner while fetch downloads it and saves it under the same
 * relative path. A tap runs select, which fetches the item from every configured folder and waits
 * for all answers. Only then does it record the selection, call the listener and redraw the old
 * and new rows.
 */
package app.obvelio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dravidex.collagemaker.R;

import java.io.File;
import java.util.List;

import app.assets.AppConfig;
import app.assets.ImageFileUtils;

/**
 * The wings list: item 0 is "none", every other item a wing image whose thumbnail and full image are
 * taken from the app's files, or downloaded from {@link AppConfig#photoBaseUrl} and cached there
 * first. A tap hands the local path of the full image (and of its front layer, for lists that have
 * one) to the listener.
 */
public class LocalBackgroundAdapter extends RecyclerView.Adapter<LocalBackgroundAdapter.Holder> {
    /**
     * Receives the first folder's local path and, when a second folder exists, its path too; both
     * are null for the "none" item.
     */
    public interface OnPathSelectedListener {
        void onSelected(String photoPath, String maskPath);
    }

    final Context context;
    final List items;
    private final String thumbsFolder;
    /**
     * Searched in order on a tap; index 0 feeds photoPath and index 1 feeds maskPath.
     */
    private final String[] folders;
    private final OnPathSelectedListener listener;
    /**
     * Starts at 0, so the "none" item is framed until another one is chosen.
     */
    private int selectedPosition;

    public LocalBackgroundAdapter(Context context, List items, OnPathSelectedListener listener) {
        this(context, items, AppConfig.wingsThumbsFolder, new String[]{AppConfig.wingsFolder}, listener);
    }

    LocalBackgroundAdapter(Context context, List items, String thumbsFolder, String[] folders, OnPathSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.thumbsFolder = thumbsFolder;
        this.folders = folders;
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.replace_bg_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Reset first, since a recycled holder may still show the spinner from an earlier bind.
        holder.loading.setVisibility(View.GONE);
        holder.image.setBackgroundResource(position == selectedPosition ? R.drawable.replace_bg_background_selected : R.drawable.replace_bg_background);
        if (position == 0) {
            holder.image.setImageResource(R.drawable.none);
            return;
        }
        String thumb = thumbsFolder + items.get(position);
        File file = new File(AppConfig.filesDirPath + File.separator + thumb);
        if (file.exists()) {
            Glide.with(context).load(file).into(holder.image);
        } else {
            holder.loading.setVisibility(View.VISIBLE);
            fetch(thumb, path -> {
                // The download may finish after this holder was rebound to another row; its result
                // is then dropped so the wrong thumbnail is not shown.
                if (holder.getAdapterPosition() != position) return;
                holder.loading.setVisibility(View.GONE);
                if (path != null) Glide.with(context).load(new File(path)).into(holder.image);
            });
        }
    }

    interface Fetched {
        void onFetched(String localPath);
    }

    /** Gives the local copy of an app file, downloading and caching it first when missing; null when that fails. */
    void fetch(String relativePath, Fetched fetched) {
        File file = new File(AppConfig.filesDirPath + File.separator + relativePath);
        if (file.exists()) {
            fetched.onFetched(file.getAbsolutePath());
            return;
        }
        // The callback runs at once when the file exists, and otherwise later from Glide. The URL
        // uses forward slashes whatever the platform separator is, so the relative path maps onto
        // the server path.
        Glide.with(context).load(AppConfig.photoBaseUrl + relativePath.replace(File.separator, "/")).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                // The image is written under the same relative path, so the next fetch finds it on
                // disk; a failed save reports null.
                File saved = ImageFileUtils.saveBitmapToAppDir(relativePath, bitmap);
                fetched.onFetched(saved == null ? null : saved.getAbsolutePath());
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                fetched.onFetched(null);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /**
     * old is captured before any fetch, so the earlier frame can still be cleared after
     * selectedPosition changes.
     */
    void select(int position, Holder holder) {
        int old = selectedPosition;
        if (position == 0) {
            selectedPosition = 0;
            listener.onSelected(null, null);
        } else {
            String[] paths = new String[2];
            // A one-element array lets the lambdas count down the folders still pending; only the
            // last callback to arrive goes on.
            int[] left = {folders.length};
            holder.loading.setVisibility(View.VISIBLE);
            for (int i = 0; i < folders.length; i++) {
                int index = i;
                fetch(folders[i] + items.get(position), path -> {
                    paths[index] = path;
                    if (--left[0] > 0) return;
                    holder.loading.setVisibility(View.GONE);
                    // Without the main image, the selection and the listener stay untouched,
                    // though the spinner is hidden.
                    if (paths[0] == null) return;
                    selectedPosition = position;
                    listener.onSelected(paths[0], paths[1]);
                    notifyItemChanged(old);
                    notifyItemChanged(position);
                });
            }
            // Returns so that the immediate redraw below runs only for the "none" item; image
            // items redraw once their files arrive.
            return;
        }
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ProgressBar loading;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.backgroundImage);
            loading = itemView.findViewById(R.id.imageLoading);
            itemView.setOnClickListener(v -> {
                // A tap on a row with no adapter position, such as one being removed, is ignored.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) select(getAdapterPosition(), this);
            });
        }
    }
}
