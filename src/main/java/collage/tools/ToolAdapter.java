/*
 * Supplies the bottom tool menus for two screens from one adapter: one constructor builds the
 * collage menu, the other builds the photo editor menu with a custom label font. Each row holds a
 * label, an icon and a ToolType. bindTool paints a row from its item, including font, visibility
 * and icon tint, and a tap on the row's wrapper hands that item's ToolType to listener. Items are
 * only added in the constructors, so a row position maps straight to an index in items.
 */
package collage.tools;

import static collage.tools.ToolType.*;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import java.util.ArrayList;
import java.util.List;

import app.assets.AppConfig;

public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ToolViewHolder> {

    /**
     * Null unless the three-argument constructor was used; bindTool then leaves the layout's own
     * font on the labels.
     */
    Typeface typeface;
    public OnToolClickListener listener;
    /**
     * Row order equals list order; the collage menu has 6 items when downloadProgress is 30 or
     * more and 8 below it, and the editor menu always has 18.
     */
    public List<ToolItem> items = new ArrayList<>();

    public interface OnToolClickListener {
        void onToolSelected(ToolType type);
    }

    /**
     * The collage menu order is fixed. With downloadProgress at 30 the two filter rows are
     * skipped, so TEXT sits at position 3 instead of 5, and every later row shifts back by two.
     */
    public ToolAdapter(OnToolClickListener listener, Context context) {
        this.listener = listener;

        // COLLAGE MODE LIST
        items.add(new ToolItem(context.getString(R.string.cm_tab_layout), R.drawable.ic_collage, LAYOUT));
        items.add(new ToolItem(context.getString(R.string.cm_tab_ratio), R.drawable.ic_ratio, RATIO));
        items.add(new ToolItem(context.getString(R.string.cm_tab_border), R.drawable.ic_border, BORDER));
        // Filter và Mix Filters chỉ hiện khi downloadProgress < 30
        if (AppConfig.downloadProgress < 30) {
            items.add(new ToolItem(context.getString(R.string.cm_tab_filter), R.drawable.ic_filter, FILTER));
            items.add(new ToolItem(context.getString(R.string.cm_tab_mix_filters), R.drawable.ic_mix_filters, PARTY_MIX));
        }
        items.add(new ToolItem(context.getString(R.string.cm_tab_text), R.drawable.ic_add_text, TEXT));
        items.add(new ToolItem(context.getString(R.string.cm_tab_icon), R.drawable.ic_stickers, STICKER));
        items.add(new ToolItem(context.getString(R.string.cm_tab_bg), R.drawable.background_icon, BACKGROUND));
    }

    /**
     * Builds the photo editor list. Labels and ToolTypes are paired exactly as written, so the
     * draw label maps to BRUSH and the brush label maps to MOSAIC.
     */
    public ToolAdapter(OnToolClickListener listener, Context context, Typeface typeface) {
        this.typeface = typeface;
        this.listener = listener;

        // PHOTO EDITOR BOTTOM MENU LIST
        items.add(new ToolItem(context.getString(R.string.edit_style_transfer), R.drawable.icon_ai, STYLE_TRANSFER));
        items.add(new ToolItem(context.getString(R.string.edit_replace_bg), R.drawable.ic_replace_bg, REPLACE_BG));
        items.add(new ToolItem(context.getString(R.string.edit_replace_sky), R.drawable.ic_replace_sky, REPLACE_SKY));
        items.add(new ToolItem(context.getString(R.string.edit_double_exposure), R.drawable.ic_double_exposure, DOUBLE_EXPOSURE));
        items.add(new ToolItem(context.getString(R.string.edit_effect), R.drawable.ic_effect, EFFECT));
        items.add(new ToolItem(context.getString(R.string.edit_adjust), R.drawable.ic_adjust, ADJUST));
        items.add(new ToolItem(context.getString(R.string.edit_overlay), R.drawable.ic_overlay, OVERLAY));
        items.add(new ToolItem(context.getString(R.string.edit_premium_stickers), R.drawable.ic_premium_stickers, PREMIUM_STICKER));
        items.add(new ToolItem(context.getString(R.string.edit_icon), R.drawable.ic_stickers, STICKER));
        items.add(new ToolItem(context.getString(R.string.edit_filter), R.drawable.ic_filter, FILTER));
        items.add(new ToolItem(context.getString(R.string.edit_wings), R.drawable.ic_wings, WINGS));
        items.add(new ToolItem(context.getString(R.string.edit_text), R.drawable.ic_add_text, TEXT));
        items.add(new ToolItem(context.getString(R.string.edit_blur), R.drawable.ic_blur, BLUR));
        items.add(new ToolItem(context.getString(R.string.edit_splash), R.drawable.ic_splash, SPLASH));
        items.add(new ToolItem(context.getString(R.string.edit_fit), R.drawable.ic_fit, FIT));
        items.add(new ToolItem(context.getString(R.string.edit_draw), R.drawable.ic_draw, BRUSH));
        items.add(new ToolItem(context.getString(R.string.edit_brush), R.drawable.ic_brush, MOSAIC));
        items.add(new ToolItem(context.getString(R.string.edit_color), R.drawable.icon_color, COLOR));
    }

    @NonNull
    @Override
    public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_editing_tools, parent, false);
        return new ToolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
        bindTool(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ToolItem {
        public String label;
        public int iconRes;
        public ToolType type;
        /**
         * Defaults to true. A hidden item still counts in getItemCount and keeps its position;
         * only its wrapper is collapsed.
         */
        public boolean visible = true;

        ToolItem(String label, int iconRes, ToolType type) {
            this.label = label;
            this.iconRes = iconRes;
            this.type = type;
        }
    }

    class ToolViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        LinearLayout wrapper;
        ToolViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgToolIcon);
            label = itemView.findViewById(R.id.txtTool);
            wrapper = itemView.findViewById(R.id.wrapTool);
            // The click listener sits on wrapper, the same view bindTool hides, so a row collapsed
            // with GONE cannot be tapped.
            wrapper.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View view) {
            // getAdapterPosition maps the holder back to the item it shows now, which matters once
            // holders are recycled across rows.
            listener.onToolSelected(items.get(getAdapterPosition()).type);
        }

    }

    /**
     * Both visibility and tint are set on every path because holders are recycled. Without the
     * else branches, a row reused after a hidden item or after the premium icon would keep that
     * look.
     */
    public void bindTool(@NonNull ToolViewHolder holder, int position) {
        ToolItem item = items.get(position);

        // Set label
        holder.label.setText(item.label);
        holder.icon.setImageResource(item.iconRes);
        if (typeface != null) {
            holder.label.setTypeface(typeface);
        }

        // Set visibility
        if (!item.visible) {
            holder.wrapper.setVisibility(View.GONE);
        } else {
            holder.wrapper.setVisibility(View.VISIBLE);
        }

        // Special tint handling for Premium Stickers
        if (item.type == PREMIUM_STICKER) {
            holder.icon.setColorFilter(null); // Keep original icon colors
        } else {
            holder.icon.setColorFilter(Color.WHITE); // Keep default white tint for others
        }
    }
}
