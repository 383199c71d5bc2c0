/*
 * Lists gradient drawables as tappable swatches in a RecyclerView and reports the tapped
 * gradient's drawable resource id to a GradientSelectListener. items holds Integer resource ids
 * from Palettes. selectedIndex marks the swatch that gets the highlighted border. A tap updates
 * it, notifies the listener and rebinds every row, so only one border shows.
 */
package overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import java.util.List;

import app.assets.Palettes;

public class GradientAdapter extends RecyclerView.Adapter {
    public GradientSelectListener listener;
    /**
     * Position of the highlighted swatch; it is 0 by default, so the first swatch is bordered
     * before any tap.
     */
    public int selectedIndex;
    private final Context context;
    public List items = Palettes.getGradientResIds();

    public GradientAdapter(Context context, GradientSelectListener gradientSelectListener) {
        this.context = context;
        listener = gradientSelectListener;
    }

    public void bindGradientItem(GradientViewHolder gradientViewHolder, int i) {
        gradientViewHolder.swatchView.setImageResource((Integer) items.get(i));
        if (selectedIndex == i) {
            gradientViewHolder.wrapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_view));
        } else {
            gradientViewHolder.wrapView.setBackground(ContextCompat.getDrawable(context, R.drawable.border_transparent_view));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindGradientItem((GradientViewHolder) viewHolder, i);
    }

    @Override
    public GradientViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new GradientViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gradient, viewGroup, false));
    }

    class GradientViewHolder extends RecyclerView.ViewHolder {
        ImageView swatchView;
        public ConstraintLayout wrapView;

        GradientViewHolder(View view) {
            super(view);
            swatchView = view.findViewById(R.id.color);
            wrapView = view.findViewById(R.id.wrapSquareView);
            swatchView.setOnClickListener(view1 -> onSwatchClick(view1));
        }

        private void onSwatchClick(View view) {
            // getAdapterPosition returns -1 while a row is being laid out or removed; both checks
            // keep items.get within bounds.
            if (getAdapterPosition() != -1 && getAdapterPosition() < getItemCount()) {
                selectedIndex = getAdapterPosition();
                // The listener receives the resource id, not the position.
                listener.onGradientSelected((Integer) items.get(selectedIndex));
                notifyDataSetChanged();
            }
        }
    }
}
