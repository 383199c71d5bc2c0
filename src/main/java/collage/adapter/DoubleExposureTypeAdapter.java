/*
 * Lists DoubleExposureType entries as labelled rows, with a badge for premium ones, and keeps one
 * selected index. bindType colours rows by even or odd position, uses the main background colour
 * for the selected row, and attaches a click handler. That handler records the index and reports
 * it to the listener. Because onItemClick does not refresh the list, the highlight moves only when
 * the rows are bound again.
 */
package collage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import java.util.ArrayList;

public class DoubleExposureTypeAdapter extends RecyclerView.Adapter {
    /**
     * Defaults to the first entry, so getSelectedItem works before any tap as long as the list is
     * not empty.
     */
    public int selectedIndex = 0;

    public Context context;
    /**
     * Holds DoubleExposureType objects, which bindType and getSelectedItem cast them back to.
     */
    public ArrayList items;
    public DoubleExposureTypeListener listener;

    public DoubleExposureTypeAdapter(Context context, ArrayList items, DoubleExposureTypeListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public static class DoubleExposureTypeViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout wrapper;
        ImageView premiumBadge;
        TextView label;

        public DoubleExposureTypeViewHolder(View itemView) {
            super(itemView);
            wrapper = (RelativeLayout) itemView.findViewById(R.id.backgroundImageWrapper);
            label =  (TextView) itemView.findViewById(R.id.doubleExposureTypeText);
            premiumBadge = (ImageView) itemView.findViewById(R.id.premiumDiamondBadge);
        }
    }

    public static class DoubleExposureType {
        public String title;
        public String subtitle;
        public boolean premium;

        public DoubleExposureType(String title, String subtitle, boolean premium) {
            this.title = title;
            this.subtitle = subtitle;
            this.premium = premium;
        }
    }

    private void onItemClick(int position, View v) {
        // Ignores positions outside the list, so selectedIndex stays a valid index for
        // getSelectedItem.
        if(position != RecyclerView.NO_POSITION && position < getItemCount()) {
            selectedIndex = position;
            listener.onTypeSelected(position);
        }
    }

    public void bindType(DoubleExposureTypeViewHolder holder, int position) {
        // The passed position is replaced by the holder's current adapter position, and that value
        // drives the lookup, the colours and the click handler.
        position = holder.getAdapterPosition();
        DoubleExposureType type = (DoubleExposureType) this.items.get(position);
        holder.label.setText(type.title);
        // Alternate row colors, the selected row is highlighted
        if(position % 2 == 0)
            holder.wrapper.setBackgroundColor(ContextCompat.getColor(context, R.color.common_color_2));
        else
            holder.wrapper.setBackgroundColor(ContextCompat.getColor(context, R.color.common_color_3));
        if(position == selectedIndex)
            holder.wrapper.setBackgroundColor(ContextCompat.getColor(context, R.color.main_bg_color));
        if(type.premium)
            holder.premiumBadge.setVisibility(View.VISIBLE);
        else
            holder.premiumBadge.setVisibility(View.GONE);
        // The position is fixed when the row is bound, so a click reports the index from the last
        // bind.
        final int selectedPosition = position;
        holder.wrapper.setOnClickListener(v -> onItemClick(selectedPosition, v));
    }

    @Override
    public DoubleExposureTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.double_exposure_type_item, parent, false);
        return new DoubleExposureTypeViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindType((DoubleExposureTypeViewHolder) holder, position);
    }

    public interface DoubleExposureTypeListener {
        void onTypeSelected(int pos);
    }

    public DoubleExposureType getSelectedItem() {
        // Throws an index exception if the list is empty or selectedIndex has gone past its end.
        return (DoubleExposureType) items.get(selectedIndex);
    }

    public void setSelectedIndex(int position) {
        // There is no range check and no refresh; the caller must keep the index valid and rebind
        // the rows.
        this.selectedIndex = position;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }
}
