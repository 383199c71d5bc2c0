/*
 * Shows category strings in lowercase and reports the tapped category to a CategoryListener, using
 * the string as it is stored in the list, not the lowercased version.
 */
package collage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter  {

    public Context context;
    public List categories;
    public CategoryListener listener;

    public CategoryAdapter(Context context, List categories, CategoryListener listener) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView categoryText;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            categoryText = (TextView) itemView.findViewById(R.id.categoryText);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION is -1, so the first test keeps only positions of 0 or more. The size
            // check ignores a tap that arrives after the list has changed.
            if (getAdapterPosition() > RecyclerView.NO_POSITION && getAdapterPosition() < categories.size()) {
                listener.onCategorySelected((String) categories.get(getAdapterPosition()));
            }
        }

    }

    public void bindCategory(CategoryViewHolder holder, int position) {
        String category = (String) categories.get(position);
        // Lowercasing affects only the label. toLowerCase here uses the device's default locale.
        holder.categoryText.setText(category.toLowerCase());
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.royalty_free_category_item, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    public interface CategoryListener {
        public void onCategorySelected(String cat);
    }

    public void setCategories(List categories) {
        // Replaces the list reference without notifying, so the caller must call
        // notifyDataSetChanged to show the new categories.
        this.categories = categories;
    }

}
