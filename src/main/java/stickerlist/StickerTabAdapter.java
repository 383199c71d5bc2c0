/*
 * Tab strip adapter tied to a ViewPager. There is one tab per page, each tab shows its page's
 * first sticker decoded from assets, and the tab at the current indicator position gets a dark
 * grey background. Tapping a tab moves the pager to that page.
 */
package stickerlist;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravidex.collagemaker.v.RecyclerTabLayout;

import app.assets.AssetCatalog;
import common.StickerAssets;

/** One tab per sticker page, showing the page's first sticker; a tap opens its page. */
public class StickerTabAdapter extends RecyclerTabLayout.Adapter<StickerTabAdapter.TabViewHolder> {

    private final Context context;

    public StickerTabAdapter(ViewPager viewPager, Context context) {
        super(viewPager);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The tab count follows the pager's adapter, so that adapter must be set before the tabs
        // are laid out.
        return viewPager.getAdapter().getCount();
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This is 48 dp in px, so a density of 3 gives 144 px tabs with 24 px padding.
        int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setPadding(size / 6, size / 6, size / 6, size / 6);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        holder.icon.setImageBitmap(AssetCatalog.loadBitmapFromAssets(context, (String) StickerAssets.page(position).get(0)));
        // Only the bound tab is recoloured, so tabs stay correct only if they are rebound when the
        // indicator moves.
        holder.icon.setBackgroundColor(position == getCurrentIndicatorPosition() ? Color.DKGRAY : Color.TRANSPARENT);
    }

    class TabViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        TabViewHolder(ImageView view) {
            super(view);
            icon = view;
            view.setOnClickListener(v -> viewPager.setCurrentItem(getAdapterPosition()));
        }
    }
}
