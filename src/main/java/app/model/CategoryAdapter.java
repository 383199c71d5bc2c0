/*
 * Lists category names as lowercase text rows, and passes the unchanged name to a CategoryListener
 * when a row is tapped.
 */
package app.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    public List items;
    public CategoryAdapter.CategoryListener listener;
    public Context context;


    public CategoryAdapter(Context context, List items, CategoryListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Swaps the backing list without notifying RecyclerView, so the caller must trigger a refresh
     * for the new items to appear.
     */
    public void setItems(List items) {
        this.items = items;
    }

    /**
     * used to return total number of items in list
     *
     * @return items size
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * used to bind data with view
     *
     * @param holder   ViewHolder
     * @param position item position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindCategory((CategoryAdapter.CategoryViewHolder) holder, position);
    }

    public void bindCategory(CategoryViewHolder holder, int position) {
        String name = (String) items.get(position);
        // Only the displayed text is lowercased; the list entry keeps its case, and that is what
        // onCategorySelected receives.
        holder.title.setText(name.toLowerCase());
    }

    public interface CategoryListener {
        void onCategorySelected(String category);
    }

    /**
     * used to create a view holder from the category item layout
     *
     * @return ViewHolder ViewHolder
     */
    @Override
    public CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.royalty_free_category_item, parent, false));
    }


    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;

        public CategoryViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.categoryText);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The bounds check ignores taps on a row whose position is -1 during an update, or
            // that points past a list replaced through setItems.
            if (getAdapterPosition() > -1 && getAdapterPosition() < items.size())
                listener.onCategorySelected((String) items.get(getAdapterPosition()));
        }
    }

}
