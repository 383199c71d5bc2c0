/*
 * Builds the horizontal list of mask choices for the splash or blur editor and reports which one
 * the user taps. The constructor fills a fixed list of items, each pairing a decoded mask and
 * frame bitmap with a thumbnail drawable. The list's positions index straight into that list.
 * Binding only sets each row's thumbnail. A click clamps the clicked position, stores it in the
 * shared selectedPosition field, passes that item's MaskFramePair to the SelectionListener and
 * then rebinds every row.
 */
package splash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import java.util.ArrayList;
import java.util.List;

import app.assets.AssetCatalog;
import app.mask.MaskFramePair;

public class SplashAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index of the last clicked row. The click handler keeps it within 0..items.size()-1. It
     * starts at 0, the same entry whose mask SplashDialog installs before any click.
     */
    public int selectedPosition;
    /**
     * Display order equals list order, and adapter positions index directly into this list. The
     * constructor is the only code here that fills it, so its size is fixed after construction.
     */
    public List<SplashItem> items = new ArrayList<>();
    private final Context context;
    /**
     * Called on every row click with the chosen pair. It is not null-checked, so it must be set
     * before rows can be tapped.
     */
    public SelectionListener listener;

    /**
     * Every entry's bitmaps are decoded eagerly on the calling thread. That is 17 splash entries
     * or 16 blur entries, so 34 or 32 asset loads happen before the constructor returns. isSplash
     * decides which folder's set is loaded.
     */
    SplashAdapter(
            Context context, SelectionListener listener, boolean isSplash) {
        this.context = context;
        this.listener = listener;
        if (isSplash) {
            // The first bitmap goes into the pair's mask slot and the second into its frame slot.
            // The drawable is only the list thumbnail. Reordering these lines changes both the
            // display order and which entry index 0 refers to.
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "splash/mask1.webp"), AssetCatalog.loadBitmapFromAssets(context, "splash/frame1.webp")), R.drawable.splash01));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "splash/mask19.png"), AssetCatalog.loadBitmapFromAssets(context, "splash/frame19.png")), R.drawable.splash19));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "splash/mask10.png"), AssetCatalog.loadBitmapFromAssets(context, "splash/frame10.png")), R.drawable.splash10));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "splash/mask12.png"), AssetCatalog.loadBitmapFromAssets(context, "splash/frame12.png")), R.drawable.splash12));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "splash/mask13.png"), AssetCatalog.loadBitmapFromAssets(context, "splash/frame13.png")), R.drawable.splash13));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "splash/mask14.png"), AssetCatalog.loadBitmapFromAssets(context, "splash/frame14.png")), R.drawable.splash14));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "splash/mask20.png"), AssetCatalog.loadBitmapFromAssets(context, "splash/frame20.png")), R.drawable.splash20));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "splash/mask21.png"), AssetCatalog.loadBitmapFromAssets(context, "splash/frame21.png")), R.drawable.splash21));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "splash/mask4.webp"), AssetCatalog.loadBitmapFromAssets(context, "splash/frame4.webp")), R.drawable.splash04));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "splash/mask2.webp"), AssetCatalog.loadBitmapFromAssets(context, "splash/frame2.webp")), R.drawable.splash02));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "splash/mask3.webp"), AssetCatalog.loadBitmapFromAssets(context, "splash/frame3.webp")), R.drawable.splash03));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "splash/mask5.webp"), AssetCatalog.loadBitmapFromAssets(context, "splash/frame5.webp")), R.drawable.splash05));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "splash/mask6.webp"), AssetCatalog.loadBitmapFromAssets(context, "splash/frame6.webp")), R.drawable.splash06));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "splash/mask7.webp"), AssetCatalog.loadBitmapFromAssets(context, "splash/frame7.webp")), R.drawable.splash07));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "splash/mask8.webp"), AssetCatalog.loadBitmapFromAssets(context, "splash/frame8.webp")), R.drawable.splash08));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "splash/mask9.webp"), AssetCatalog.loadBitmapFromAssets(context, "splash/frame9.webp")), R.drawable.splash09));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "splash/mask11.webp"), AssetCatalog.loadBitmapFromAssets(context, "splash/frame11.webp")), R.drawable.splash11));
        } else {
            // In blur mode the frame slot of each MaskFramePair is filled from a "_shadow" asset
            // rather than a frame asset.
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "blur/blur_1_mask.webp"), AssetCatalog.loadBitmapFromAssets(context, "blur/blur_1_shadow.webp")), R.drawable.blur_1));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "blur/blur_4_mask.webp"), AssetCatalog.loadBitmapFromAssets(context, "blur/blur_4_shadow.webp")), R.drawable.blur_4));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "blur/blur_11_mask.png"), AssetCatalog.loadBitmapFromAssets(context, "blur/blur_11_shadow.png")), R.drawable.blur_11));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "blur/blur_12_mask.png"), AssetCatalog.loadBitmapFromAssets(context, "blur/blur_12_shadow.png")), R.drawable.blur_12));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "blur/blur_13_mask.png"), AssetCatalog.loadBitmapFromAssets(context, "blur/blur_13_shadow.png")), R.drawable.blur_13));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "blur/blur_14_mask.png"), AssetCatalog.loadBitmapFromAssets(context, "blur/blur_14_shadow.png")), R.drawable.blur_14));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "blur/blur_15_mask.png"), AssetCatalog.loadBitmapFromAssets(context, "blur/blur_15_shadow.png")), R.drawable.blur_15));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "blur/blur_16_mask.png"), AssetCatalog.loadBitmapFromAssets(context, "blur/blur_16_shadow.png")), R.drawable.blur_16));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "blur/blur_17_mask.png"), AssetCatalog.loadBitmapFromAssets(context, "blur/blur_17_shadow.png")), R.drawable.blur_17));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "blur/blur_2_mask.webp"), AssetCatalog.loadBitmapFromAssets(context, "blur/blur_2_shadow.webp")), R.drawable.blur_2));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "blur/blur_3_mask.webp"), AssetCatalog.loadBitmapFromAssets(context, "blur/blur_3_shadow.webp")), R.drawable.blur_3));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "blur/blur_5_mask.webp"), AssetCatalog.loadBitmapFromAssets(context, "blur/blur_5_shadow.webp")), R.drawable.blur_5));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "blur/blur_7_mask.webp"), AssetCatalog.loadBitmapFromAssets(context, "blur/blur_7_shadow.webp")), R.drawable.blur_6));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "blur/blur_8_mask.webp"), AssetCatalog.loadBitmapFromAssets(context, "blur/blur_8_shadow.webp")), R.drawable.blur_7));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "blur/blur_9_mask.webp"), AssetCatalog.loadBitmapFromAssets(context, "blur/blur_9_shadow.webp")), R.drawable.blur_8));
            items.add(new SplashItem(new MaskFramePair(AssetCatalog.loadBitmapFromAssets(context, "blur/blur_10_mask.webp"), AssetCatalog.loadBitmapFromAssets(context, "blur/blur_10_shadow.webp")), R.drawable.blur_9));
        }
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates this adapter's inner ViewHolder.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindThumbnail((SplashAdapter.ViewHolder) holder, position);
    }

    /**
     * Only the thumbnail drawable is bound, so scrolling never touches the mask or frame bitmaps.
     * i must be a valid index into items.
     */
    public void bindThumbnail(ViewHolder viewHolder, int i) {
        viewHolder.thumbnail.setImageResource(this.items.get(i).imageRes);
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing false inflates the row without attaching it to the parent, so RecyclerView can
        // attach it itself when the row is laid out.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_splash_blur, viewGroup, false));
    }

    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Row holder whose whole view is the click target. As an inner class it reads and writes the
     * adapter's selectedPosition, items and listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView thumbnail;

        public ViewHolder(View view) {
            super(view);
            // The row layout must contain a view with this id, or thumbnail is null and the first
            // bind fails.
            thumbnail = view.findViewById(R.id.splash);
            view.setOnClickListener(this);
        }

        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has no
            // bound position. With 17 items, -1 is clamped to 0 and a stale 20 to 16, so the
            // lookup below stays in range.
            selectedPosition = getAdapterPosition();
            // Clamp the clicked position into the list bounds
            if (selectedPosition < 0) {
                selectedPosition = 0;
            }
            if (SplashAdapter.this.selectedPosition >= items.size()) {
                SplashAdapter.this.selectedPosition = items.size() - 1;
            }
            // Hands the item's own pair to the listener. SplashDialog passes it to
            // splashView.setMaskFrame.
            listener.onMaskSelected(items.get(selectedPosition).maskFrame);
            // Forces every row to rebind after the selection changes.
            notifyDataSetChanged();
        }
    }

    /**
     * Callback with one method, receiving the pair of the tapped row.
     */
    interface SelectionListener {
        void onMaskSelected(MaskFramePair maskFramePair);
    }

    /**
     * Immutable-by-use record linking the bitmaps applied on selection with the drawable shown in
     * the row.
     */
    static class SplashItem {
        MaskFramePair maskFrame;
        int imageRes;

        SplashItem(MaskFramePair maskFrame, int imageRes) {
            this.maskFrame = maskFrame;
            this.imageRes = imageRes;
        }
    }

}
