/*
 * Builds the fixed menu of per-piece collage tools and shows it in a RecyclerView. The constructor
 * fills pieces once with a label, icon and ToolType per row. onBindViewHolder copies the label and
 * icon into a row, and a tap on a row looks up that row's ToolType and passes it to listener.
 * Nothing here edits pieces after construction, so row position and list index stay in step.
 */
package collage.tools;

import static collage.tools.ToolType.*;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import java.util.ArrayList;
import java.util.List;

public class PieceToolAdapter extends RecyclerView.Adapter<PieceToolAdapter.PieceToolViewHolder> {
    /**
     * Read at click time rather than captured by the holders, so replacing it later redirects
     * future taps.
     */
    public OnPieceToolListener listener;
    /**
     * List order is the on-screen order and the position-to-tool mapping, e.g. position 0 is SWAP,
     * 3 is FILTER and 12 is MOVE_RIGHT, for 13 rows in all.
     */
    public List<PieceToolItem> pieces = new ArrayList<>();

    public interface OnPieceToolListener {
        void onPieceToolSelected(ToolType type);
    }

    /**
     * Labels are resolved from context once here, so a later locale change shows only in a newly
     * built adapter.
     */
    public PieceToolAdapter(OnPieceToolListener listener, Context context) {
        this.listener = listener;
        pieces.add(new PieceToolItem(context.getString(R.string.collage_piece_change), R.drawable.ic_swap, SWAP));
        pieces.add(new PieceToolItem(context.getString(R.string.collage_piece_crop), R.drawable.ic_crop, CROP));
        pieces.add(new PieceToolItem(context.getString(R.string.collage_piece_remove), R.drawable.icon_trash, REMOVE));
        pieces.add(new PieceToolItem(context.getString(R.string.collage_piece_filter), R.drawable.ic_filter, FILTER));
        pieces.add(new PieceToolItem(context.getString(R.string.collage_piece_zoom_in), R.drawable.icon_zoom_in, ZOOM_IN));
        pieces.add(new PieceToolItem(context.getString(R.string.collage_piece_zoom_out), R.drawable.icon_zoom_out, ZOOM_OUT));
        pieces.add(new PieceToolItem(context.getString(R.string.collage_piece_rotate), R.drawable.ic_rotate, ROTATE));
        pieces.add(new PieceToolItem(context.getString(R.string.collage_piece_h_flip), R.drawable.ic_flip_h, H_FLIP));
        pieces.add(new PieceToolItem(context.getString(R.string.collage_piece_v_flip), R.drawable.ic_flip_v, V_FLIP));
        pieces.add(new PieceToolItem(context.getString(R.string.collage_piece_move_up), R.drawable.move_up_arrow, MOVE_UP));
        pieces.add(new PieceToolItem(context.getString(R.string.collage_piece_move_down), R.drawable.move_down_arrow, MOVE_DOWN));
        pieces.add(new PieceToolItem(context.getString(R.string.collage_piece_move_left), R.drawable.move_left_arrow, MOVE_LEFT));
        pieces.add(new PieceToolItem(context.getString(R.string.collage_piece_move_right), R.drawable.move_right_arrow, MOVE_RIGHT));
    }

    @NonNull
    @Override
    public PieceToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the row
        // still gets layout params from parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_piece_tools, parent, false);
        return new PieceToolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PieceToolViewHolder holder, int position) {
        bindPiece(holder, position);
    }

    @Override
    public int getItemCount() {
        return pieces.size();
    }

    /**
     * Sets only text and icon, both overwritten on every bind, so a recycled holder carries
     * nothing over from its previous row.
     */
    public void bindPiece(PieceToolViewHolder holder, int position) {
        PieceToolItem item = pieces.get(position);
        holder.label.setText(item.label);
        holder.icon.setImageResource(item.iconRes);
    }

    static class PieceToolItem {
        public String label;
        public int iconRes;
        public ToolType type;

        PieceToolItem(String label, int iconRes, ToolType type) {
            this.label = label;
            this.iconRes = iconRes;
            this.type = type;
        }
    }

    class PieceToolViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        PieceToolViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgToolIcon);
            label = itemView.findViewById(R.id.txtTool);
            itemView.setOnClickListener(this::onItemClicked);
        }

        /**
         * getAdapterPosition gives the holder's current index in pieces, so a recycled holder
         * reports the tool it shows now, not the one it was first bound to.
         */
        private void onItemClicked(View view) {
            ToolType type = pieces.get(getAdapterPosition()).type;
            listener.onPieceToolSelected(type);
        }
    }
}
