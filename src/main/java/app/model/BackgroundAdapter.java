/*
 * Drives a RecyclerView of background choices. The first five positions are fixed slots, the last
 * position is an add tile, and every position in between names a stock background file. Binding
 * draws each tile; for stock entries it uses a local thumbnail or downloads one from photoBaseUrl
 * and saves it under the app files folder. Taps go through the view holder, which reports the
 * choice to a BackgroundListener and, for most slots, moves selectedIndex and calls
 * notifyDataSetChanged so every tile redraws its highlight. The full-size background follows the
 * same local-file-or-download path as the thumbnail, but uses backgroundFolder instead of
 * backgroundThumbsFolder.
 */
package app.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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

public class BackgroundAdapter extends RecyclerView.Adapter {

    public Activity activity;
    public List items;
    public BackgroundListener listener;
    /**
     * Position of the highlighted tile; starts at 0, the none slot.
     */
    public int selectedIndex = 0;
    int padding;
    int itemPadding;
    /**
     * Color for the solid-color slot; while it equals overlayColorCode, bindItem draws nothing
     * into that slot's image.
     */
    public int selectedColor = AppConfig.overlayColorCode;


    public BackgroundAdapter(Activity activity, List items, BackgroundListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        // Base inset for icon tiles; bindItem multiplies it by 3 for the none, gallery and add
        // tiles.
        this.itemPadding = AppConfig.maxUndoSteps;
        // Default 5dp inset, converted to pixels for the current screen density.
        this.padding = ImageUtils.dpToPx(activity, 5);
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so RecyclerView adds the view itself.
        return new BackgroundViewHolder(LayoutInflater.from(activity).inflate(R.layout.replace_bg_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BackgroundViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shared view state is reset first because holders are recycled: a tile collapsed to 0x0 for
     * slot 3 or 4 would otherwise stay hidden when reused at another position.
     */
    public void bindItem(BackgroundViewHolder holder, int position) {

        holder.loadingIndicator.setVisibility(View.GONE);
        holder.imageWrapper.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        holder.image.setPadding(padding, padding, padding, padding);
        holder.imageWrapper.setVisibility(View.VISIBLE);

        // The highlight comes only from selectedIndex, which is why the click handlers refresh the
        // whole list after changing it.
        if (position == selectedIndex) {
            holder.image.setBackgroundResource(R.drawable.replace_bg_background_selected);
        } else {
            holder.image.setBackgroundResource(R.drawable.replace_bg_background);
        }

        // Fixed slots are matched before the last-position test, so with five or fewer items no
        // add tile is drawn. With eight items, positions 5 and 6 are stock backgrounds and 7 is
        // the add tile.
        if (position == 0) {
            holder.image.setImageResource(R.drawable.none);
            holder.image.setPadding(itemPadding*3, itemPadding*3, itemPadding*3, itemPadding*3);
        } else if (position == 1) {
            holder.image.setImageResource(R.drawable.background_checkers);
        } else if (position == 2) {
            holder.image.setImageResource(R.drawable.ic_gallery);
            holder.image.setPadding(itemPadding*3, itemPadding*3, itemPadding*3, itemPadding*3);
        } else if (position == 3) {
            // The placeholder string "temp_image" collapses the tile to zero size instead of
            // leaving a gap; any other value is handed to Glide as given.
            if(((String)items.get(position)).equals("temp_image")) {
                holder.imageWrapper.setVisibility(View.GONE);
                holder.imageWrapper.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
            else {
                Glide.with(activity).load((String) items.get(position)).into(holder.image);
                holder.imageWrapper.setVisibility(View.VISIBLE);
                holder.imageWrapper.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }

        }
        else if (position == 4) {

            // Same collapsing rule for "temp_color". The tile shows a ColorDrawable only when the
            // entry is "solid_color" and selectedColor has moved away from overlayColorCode.
            if(((String)items.get(position)).equals("temp_color")) {
                holder.imageWrapper.setVisibility(View.GONE);
                holder.imageWrapper.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
            else {
                if(((String)items.get(position)).equals("solid_color") && selectedColor != AppConfig.overlayColorCode) {
                    Glide.with(activity).load(new ColorDrawable(selectedColor)).into(holder.image);
                    holder.imageWrapper.setVisibility(View.VISIBLE);
                    holder.imageWrapper.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));

                }
             }

        } else if (position == getItemCount() - 1) {
            // Loading through Glide also cancels any earlier Glide request still pending on this
            // recycled ImageView.
            Glide.with(activity).load(R.drawable.picker_plus).into(holder.image);
            holder.image.setPadding(itemPadding*3, itemPadding*3, itemPadding*3, itemPadding*3);
        } else {
            // The thumbnail lives at filesDirPath/backgroundThumbsFolder+name. The same relative
            // path is reused for the download URL and the save location, so a download here is
            // found locally on the next bind.
            String relativePath = AppConfig.backgroundThumbsFolder + (String) items.get(position);
            String fullPath = AppConfig.filesDirPath + File.separator + relativePath;

            File imgFile = new File(fullPath);

            if (imgFile.exists()) {
                Glide.with(activity).load(imgFile.getAbsoluteFile()).into(holder.image);
            } else {
                // The black placeholder and spinner stay until the remote thumbnail arrives or
                // fails.
                Glide.with(activity).load(R.drawable.blackbg).into(holder.image);
                holder.loadingIndicator.setVisibility(View.VISIBLE);

                // Separators become URL slashes. The result goes to a CustomTarget rather than the
                // ImageView so the bitmap can be written to disk before it is shown.
                Glide.with(activity).load(AppConfig.photoBaseUrl + relativePath.replace(File.separator, "/")).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // The holder may now show another position, so its spinner is hidden only
                        // if it still belongs to this one.
                        if (holder.getAdapterPosition() == position) {
                            holder.loadingIndicator.setVisibility(View.GONE);
                        }
                    }

                    private void showBitmap(BackgroundViewHolder holder, Bitmap bitmap) {
                        holder.loadingIndicator.setVisibility(View.GONE);
                        holder.image.setImageBitmap(bitmap);
                    }

                    public void onLoaded(Drawable resource, Transition<? super Drawable> transition) {
                        // Assumes the decoded resource is a BitmapDrawable. The save writes under
                        // the same relative path that the exists() check above looks for.
                        Bitmap loadedImg = ((BitmapDrawable) resource).getBitmap();
                        ImageFileUtils.saveBitmapToAppDir(relativePath, loadedImg);

                        // The captured holder may have been recycled by the time the load
                        // finishes, so the bitmap is shown only if it still holds this position.
                        activity.runOnUiThread(() -> {
                            if (holder.getAdapterPosition() == position) {
                                showBitmap(holder, loadedImg);
                            }
                        });

                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // Glide calls this; it forwards to onLoaded.
                        onLoaded((Drawable) resource, transition);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
            }
        }
    }

    /**
     * Only stores the index; the caller must refresh the list for the highlight to move.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Callbacks the host screen implements; the other photo adapters in this package reuse it. In
     * this adapter, onSpecialSelected receives 0 for the gallery slot, 2 for the color slot and 1
     * for the add tile.
     */
    public interface BackgroundListener {
        void onBackgroundSelected(Bitmap background, String path, int color);
        void onReset();
        void onSpecialSelected(int index);
        void onPremiumRequired();
        void setBusy(boolean enable, boolean changeIcon);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Holds the three views that bindItem reuses, and handles taps on the whole tile.
     */
    public class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public ProgressBar loadingIndicator;
        public RelativeLayout imageWrapper;

        public BackgroundViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.backgroundImage);
            loadingIndicator = (ProgressBar) v.findViewById(R.id.imageLoading);
            imageWrapper = (RelativeLayout) v.findViewById(R.id.backgroundImageWrapper);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // -1 is RecyclerView's no-position value for a holder no longer bound, and the upper
            // bound guards against a list that has shrunk.
            if (getAdapterPosition() != -1 && getAdapterPosition() < getItemCount()) {

                if (getAdapterPosition() == 0) {
                    // The none slot reports the marker path "SET_TO_BEGINNING" with no bitmap; the
                    // checkers slot below reports a null path instead.
                    listener.onBackgroundSelected(null, "SET_TO_BEGINNING", AppConfig.overlayColorCode);
                    selectedIndex = getAdapterPosition();
                    BackgroundAdapter.this.notifyDataSetChanged();
                } else if (getAdapterPosition() == 1) {
                    listener.onBackgroundSelected(null, null, AppConfig.overlayColorCode);
                    selectedIndex = getAdapterPosition();
                    BackgroundAdapter.this.notifyDataSetChanged();
                } else if (getAdapterPosition() == 2) {
                    // The gallery slot and the add tile only notify the listener; selection and
                    // highlight stay where they were.
                    listener.onSpecialSelected(0); //choose photo
                }
                else if (getAdapterPosition() == 3) {
                    // The custom image is decoded with orientation applied on the UI thread and
                    // reported with the default overlay color.
                    listener.onBackgroundSelected(ImageFileUtils.loadOrientedBitmap(activity,(String) items.get(getAdapterPosition())), (String) items.get(getAdapterPosition()), AppConfig.overlayColorCode);
                    selectedIndex = getAdapterPosition();
                    BackgroundAdapter.this.notifyDataSetChanged();
                }
                else if (getAdapterPosition() == 4) {
                    // The color slot passes selectedColor and then asks the host to open the color
                    // picker; selectedIndex is not changed here.
                    listener.onBackgroundSelected(ImageFileUtils.loadOrientedBitmap(activity,(String) items.get(getAdapterPosition())), (String) items.get(getAdapterPosition()), selectedColor);

                    BackgroundAdapter.this.notifyDataSetChanged();
                    listener.onSpecialSelected(2); //choose color
                } else if (getAdapterPosition()  == getItemCount()-1) {
                    listener.onSpecialSelected(1);
                } else {

                    // The full-size image uses backgroundFolder, so it is cached apart from the
                    // thumbnail of the same name.
                    String relativePath = AppConfig.backgroundFolder + (String) items.get(getAdapterPosition());
                    String fullPath = AppConfig.filesDirPath + File.separator + relativePath;

                    File imgFile = new File(fullPath);

                    // A cached copy is decoded and reported at once; otherwise the file is
                    // downloaded and saved first.
                    if (imgFile.exists()) {
                        Bitmap cachedImageBitmap = ImageFileUtils.loadOrientedBitmap(activity,imgFile.getAbsolutePath());
                        listener.onBackgroundSelected(cachedImageBitmap, imgFile.getAbsolutePath(), AppConfig.overlayColorCode);
                        selectedIndex = getAdapterPosition();
                        BackgroundAdapter.this.notifyDataSetChanged();
                    } else {
                        loadingIndicator.setVisibility(View.VISIBLE);
                        // Kept in a local because getAdapterPosition can change or become -1
                        // before the download callback runs.
                        final int clickedIndex = getAdapterPosition();

                        Glide.with(activity).load(AppConfig.photoBaseUrl + relativePath.replace(File.separator, "/")).into(new CustomTarget<Drawable>() {
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // On failure only the spinner is hidden; the listener hears
                                // nothing and the selection is unchanged.
                                BackgroundViewHolder.this.loadingIndicator.setVisibility(View.GONE);
                            }

                            public void onLoaded(Drawable resource, Transition<? super Drawable> transition) {
                                Bitmap loadedImg = ((BitmapDrawable) resource).getBitmap();

                                try {
                                    // The file is saved before the listener is called, so the
                                    // listener gets a real file path and the exists() check
                                    // succeeds on the next tap.
                                    File downloadedImgFile = ImageFileUtils.saveBitmapToAppDir(relativePath, loadedImg);
                                    listener.onBackgroundSelected(ImageFileUtils.loadOrientedBitmap(activity, downloadedImgFile.getAbsolutePath()), downloadedImgFile.getAbsolutePath(), AppConfig.overlayColorCode);
                                    // The index is taken at tap time, so the selection
                                    // lands on the tapped position.
                                    selectedIndex = clickedIndex;
                                } catch (Exception ex) {
                                    // A failed save or decode skips the listener and the
                                    // selection, but the spinner is still hidden and the list
                                    // refreshed below.
                                    ex.printStackTrace();
                                }


                                BackgroundViewHolder.this.loadingIndicator.setVisibility(View.GONE);
                                BackgroundAdapter.this.notifyDataSetChanged();
                            }

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                onLoaded((Drawable) resource, transition);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });
                    }
                }

            }
        }
    }


}
