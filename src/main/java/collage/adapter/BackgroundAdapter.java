/*
 * Presents background choices in which positions 0 to 3 and the last position are fixed actions
 * and every position between them is a remote image kept under the app's files directory. bindItem
 * draws each row from its position alone. A remote row shows a saved thumbnail if one exists;
 * otherwise it fetches the thumbnail with Glide from AppConfig.photoBaseUrl, saves it, and shows
 * it only if the holder still shows that row. Taps go through the view holder's onClick, which
 * turns the position into a BackgroundListener call and, for remote rows, downloads the full image
 * first when it is not on disk. selectedPosition is shared between onClick and bindItem, which
 * reads it to draw the highlight.
 */
package collage.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dravidex.collagemaker.R;

import java.io.File;
import java.util.List;

import app.assets.AppConfig;
import app.assets.ImageFileUtils;
import app.assets.ImageUtils;

/**
 * Raw adapter type, so onBindViewHolder casts each holder back to BackgroundViewHolder.
 */
public class BackgroundAdapter extends RecyclerView.Adapter {

    public Activity activity;
    /**
     * Position 3 holds a path or the "temp_image" marker, and remote rows hold relative names that
     * get a folder prefix added. Because the layout depends on position, the list must keep its
     * fixed entries at the front and the picker at the end.
     */
    public List items;
    /**
     * Starts at 0, so the "none" row is highlighted until something else is chosen.
     */
    public int selectedPosition = 0;

    public BackgroundListener listener;
    /**
     * The icon rows (none, gallery, picker) use three times iconPadding on each side, and image
     * rows use thumbPadding.
     */
    int iconPadding, thumbPadding;


    public BackgroundAdapter(Activity activity, List items, BackgroundListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        iconPadding = AppConfig.maxUndoSteps;
        // 5 dp converted to pixels, so the spacing looks the same on every screen density.
        thumbPadding = ImageUtils.dpToPx(activity, 5);
    }

    public class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imageView;
        public ProgressBar progressBar;
        public RelativeLayout wrapper;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.backgroundImage);
            progressBar = (ProgressBar) itemView.findViewById(R.id.imageLoading);
            wrapper = (RelativeLayout) itemView.findViewById(R.id.backgroundImageWrapper);
            // The whole row is the click target, and the holder is its own listener, so onClick
            // can read the holder's current adapter position.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION is returned while a holder is being removed or the layout is pending.
            // The size check also drops a tap that arrives after the list has shrunk.
            if (getAdapterPosition() != RecyclerView.NO_POSITION && getAdapterPosition() < BackgroundAdapter.this.getItemCount()) {
                if (getAdapterPosition() == 0) {
                    // Row 0 sends the literal "SET_TO_BEGINNING" as the uri with no bitmap.
                    listener.onImageSelected(null, "SET_TO_BEGINNING");
                    selectedPosition = getAdapterPosition();
                    BackgroundAdapter.this.notifyDataSetChanged();
                } else if (getAdapterPosition() == 1) {
                    // Row 1, the checkerboard, is signalled by a null uri.
                    listener.onImageSelected(null, null);
                    selectedPosition = getAdapterPosition();
                    BackgroundAdapter.this.notifyDataSetChanged();
                } else if (getAdapterPosition() == 2) {
                    // The gallery row only opens the picker with defaultCall false.
                    // selectedPosition is left alone here, so the listener must set it if it wants
                    // the highlight to move.
                    listener.onPickerRequested(false);
                } else if (getAdapterPosition() == 3) {
                    // The custom image row passes its stored string as is. The list is redrawn,
                    // but selectedPosition is not changed here.
                    listener.onImageSelected(null, (String) items.get(getAdapterPosition()));
                    BackgroundAdapter.this.notifyDataSetChanged();
                } else if (getAdapterPosition() == 3) {
                    listener.onImageSelected(null, (String) items.get(getAdapterPosition()));
                    BackgroundAdapter.this.notifyDataSetChanged();
                } else if (getAdapterPosition() == BackgroundAdapter.this.getItemCount() - 1) {
                    // The last row opens the picker with defaultCall true.
                    listener.onPickerRequested(true);
                } else {
                    // Full-size images live under dxFolder, while bindItem reads thumbnails from
                    // dxThumbsFolder under the same names. For example, entry "x.png" becomes
                    // dxFolder + "x.png" here.
                    String sourceName = AppConfig.dxFolder + (String)items.get(getAdapterPosition());
                    File pngFile = new File(AppConfig.filesDirPath + File.separator + sourceName);
                    // If the full image is already on disk, it is selected at once with no network
                    // call.
                    if (pngFile.exists()) {
                        listener.onImageSelected(null, pngFile.getAbsolutePath());
                        selectedPosition = getAdapterPosition();
                        BackgroundAdapter.this.notifyDataSetChanged();
                    } else {
                        // Download the full image and store it before selecting it
                        progressBar.setVisibility(View.VISIBLE);
                        // The position is captured now because getAdapterPosition can change, or
                        // become NO_POSITION, before the download finishes.
                        final int clickedPosition = getAdapterPosition();
                        // The URL is the base URL plus the relative name, with platform separators
                        // turned into "/" so that the path also works as a URL path.
                        Glide.with(activity)
                                .load(AppConfig.photoBaseUrl + sourceName.replace(File.separator, "/"))
                                .into(
                                        new CustomTarget<Drawable>() {

                                            // The cast assumes Glide hands back a BitmapDrawable
                                            // for these images.
                                            public void onImageReady(final Drawable result, Transition<? super Drawable> glideAnimation) {
                                                Bitmap backBmp = ((BitmapDrawable) result).getBitmap();
                                                try {
                                                    File pngFile = ImageFileUtils.saveBitmapToAppDir(sourceName, backBmp);
                                                    listener.onImageSelected(null, pngFile.getAbsolutePath());
                                                    // selectedPosition is updated only if saving
                                                    // succeeds, to the position tapped, but the spinner
                                                    // is hidden and the list refreshed either way.
                                                    outerAdapter().selectedPosition = clickedPosition;
                                                } catch (Exception ex) {
                                                    // A failure to save or select is only logged, so
                                                    // selectedPosition keeps its previous value.
                                                    ex.printStackTrace();
                                                }
                                                // This hides the spinner of the holder that was
                                                // tapped, even if that holder has since been
                                                // recycled for another row.
                                                progressBar.setVisibility(View.GONE);
                                                BackgroundAdapter.this.notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                            }

                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                super.onLoadFailed(errorDrawable);
                                                // On a failed download only the spinner is hidden.
                                                // The listener is not told and the selection does
                                                // not change.
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onResourceReady(@androidx.annotation.NonNull Drawable o, @Nullable Transition<? super Drawable> transition) {
                                                Drawable resource = (Drawable) o;
                                                // Glide's callback is forwarded to onImageReady,
                                                // which does the saving and selection.
                                                onImageReady(resource, transition);
                                            }
                                        });
                    }
                }
            }
        }

        /**
         * Lets the anonymous Glide target write the adapter's selectedPosition without naming the
         * outer class in the target itself.
         */
        final BackgroundAdapter outerAdapter() {
            return BackgroundAdapter.this;
        }
    }

    // Slots: 0 none, 1 checkers, 2 gallery, 3 custom image, last the picker, the rest remote thumbnails
    public void bindItem(BackgroundViewHolder holder, int position) {
        // Holders are recycled, so each bind first resets the spinner, the wrapper size, the
        // padding and the visibility. Otherwise a collapsed custom row or a running spinner would
        // carry over to another row.
        holder.progressBar.setVisibility(View.GONE);
        holder.wrapper.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        holder.imageView.setPadding(thumbPadding, thumbPadding, thumbPadding, thumbPadding);
        holder.wrapper.setVisibility(View.VISIBLE);
        // The highlight is drawn only here, so a change to selectedPosition shows up only after
        // the rows are rebound.
        if (position == selectedPosition)
            holder.imageView.setBackgroundResource(R.drawable.replace_bg_background_selected);
        else
            holder.imageView.setBackgroundResource(R.drawable.replace_bg_background);
        if (position == 0) {
            holder.imageView.setImageResource(R.drawable.none);
            // Icon rows get triple padding so that the small icon sits inside the same box size as
            // the photo thumbnails.
            holder.imageView.setPadding(3 * iconPadding, 3 * iconPadding,
                    3 * iconPadding, 3 * iconPadding);
            holder.imageView.requestLayout();
        } else if (position == 1) {
            holder.imageView.setImageResource(R.drawable.background_checkers);
        } else if (position == 2) {
            holder.imageView.setImageResource(R.drawable.ic_gallery);
            holder.imageView.setPadding(3 * iconPadding, 3 * iconPadding,
                    3 * iconPadding, 3 * iconPadding);
            holder.imageView.requestLayout();
        } else if (position == 3) {
            // The "temp_image" marker hides the custom row. It is set to GONE and its layout
            // params to 0 by 0, so it takes no space in the list.
            if (!((String) items.get(position)).equals("temp_image")) {
                Glide.with(activity)
                        .load((String) items.get(position))
                        .into(holder.imageView);
                holder.wrapper.setVisibility(View.VISIBLE);
                holder.wrapper.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
            } else {
                holder.wrapper.setVisibility(View.GONE);
                holder.wrapper.setLayoutParams(new RecyclerView.LayoutParams(0,
                        0));
            }
        } else if (position == getItemCount() - 1) {
            Glide.with(activity)
                    .load(R.drawable.picker_plus)
                    .into(holder.imageView);
            holder.imageView.setPadding(3 * iconPadding, 3 * iconPadding,
                    3 * iconPadding, 3 * iconPadding);
            holder.imageView.requestLayout();
        } else {
            // The name is joined to dxThumbsFolder. For example, entry "x.png" is looked for at
            // filesDirPath/dxThumbsFolder + "x.png".
            String padded = (String) items.get(position);
            String sourceName = AppConfig.dxThumbsFolder + padded;
            File pngFile = new File(AppConfig.filesDirPath + File.separator + sourceName);
            if (pngFile.exists()) {
                Glide.with(activity)
                        .load(pngFile.getAbsoluteFile())
                        .into(holder.imageView);
            } else {
                // A black placeholder and the spinner are shown while the thumbnail downloads.
                Glide.with(activity)
                        .load(R.drawable.blackbg)
                        .into(holder.imageView);
                holder.progressBar.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(AppConfig.photoBaseUrl + sourceName.replace(File.separator, "/"))
                        .into(
                                new CustomTarget<Drawable>() {

                                    private void showImage(BackgroundViewHolder holder, Bitmap resultBitmap) {
                                        holder.progressBar.setVisibility(View.GONE);
                                        holder.imageView.setImageBitmap(resultBitmap);
                                    }

                                    public void onImageReady(final Drawable result, Transition<? super Drawable> glideAnimation) {
                                        Bitmap bitmap = ((BitmapDrawable) result).getBitmap();
                                        // The thumbnail is saved before it is shown, so the next
                                        // bind of this row takes the local-file branch.
                                        ImageFileUtils.saveBitmapToAppDir(sourceName, bitmap);
                                        // The view update is posted to the UI thread. The position
                                        // check inside stops a late result from drawing onto a
                                        // holder that now shows another row.
                                        activity.runOnUiThread(() -> {
                                            if (holder.getAdapterPosition() == position)
                                                showImage(holder, bitmap);
                                        });
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        // The spinner is hidden only if the holder still shows
                                        // this row, so a recycled holder's own loading state is
                                        // left alone.
                                        if (holder.getAdapterPosition() == position)
                                            holder.progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onResourceReady(@androidx.annotation.NonNull Drawable o, @Nullable Transition<? super Drawable> transition) {
                                        Drawable resource = (Drawable) o;
                                        onImageReady(resource, transition);
                                    }
                                });
            }
        }
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing attachToRoot false lets RecyclerView add the view itself while still using the
        // parent's layout params.
        View v = LayoutInflater.from(activity)
                .inflate(R.layout.replace_bg_item, parent, false);
        return new BackgroundViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // The count includes the fixed rows, so the last index is always the picker row.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BackgroundViewHolder) holder, position);
    }

    /**
     * Shared callback contract that the other adapters in this package also use. Every call shown
     * passes a null bitmap and sends the choice as a uri string.
     */
    public interface BackgroundListener {
        public void onImageSelected(Bitmap result, final String uri);
        public void onPickerRequested(boolean defaultCall);
        public void setLoading(boolean status, boolean hard);
        public void onPhotoDeleted();
    }

    public void setSelectedPosition(int selectedPosition) {
        // Does not refresh the list, so the caller must notify the adapter for the highlight to
        // move.
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

}
