/*
 * Lists artist or material filter options with their counts, narrows them by a name query, and on
 * tap passes the option name together with this adapter's SortType to the listener. allItems keeps
 * the full list, and items holds the filtered rows that bind positions index into.
 */
package painting.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dravidex.collagemaker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.FilterOption;

public class PaintingSortAdapter extends RecyclerView.Adapter
{
    List<FilterOption> items = Collections.synchronizedList(new ArrayList<>());
    /**
     * Fixed at construction and sent with every selection, so the listener knows whether the name
     * is an artist or a material.
     */
    SortType sortType;
    List<FilterOption> allItems;
    public SortListener listener;

    public interface SortListener
    {
        void onSortSelected(String item, SortType type);
    }

    public enum SortType
    {
        ARTIST, MATERIAL
    }

    public PaintingSortAdapter(List<FilterOption> items, SortListener listener, SortType type)
    {
        this.allItems = items;
        this.listener = listener;
        this.sortType = type;
        // Copied so that filter never modifies allItems, which is the same list the caller passed
        // in.
        if (items.size() > 0) this.items.addAll(items);
    }

    private void onItemClicked(FilterOption item, View view)
    {
        try
        {
            // Exceptions thrown by the listener are printed and swallowed.
            listener.onSortSelected(item.getName(), sortType);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static class SortViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameText;
        public TextView countText;
        public CardView cardView;

        public SortViewHolder(View itemView)
        {
            super(itemView);
            nameText = itemView.findViewById(R.id.selectionNameText);
            countText = itemView.findViewById(R.id.selectionCountText);
            cardView = itemView.findViewById(R.id.selectionCardView);
        }
    }

    public void bindItem(SortViewHolder holder, int position)
    {
        // Uses the bind position directly, so items must not change without notifying the
        // RecyclerView.
        FilterOption item = items.get(position);

        holder.nameText.setText(item.getName());
        // Converted to a String because setText with an int would be read as a resource id.
        holder.countText.setText(String.valueOf(item.getCount()));

        holder.cardView.setOnClickListener((view) -> onItemClicked(item, view));
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup viewGroup, int position)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View root = layoutInflater.inflate(R.layout.painting_sort_item_layout, null, false);
        // Needed because inflating with a null parent drops the XML layout parameters. -1 and -2
        // are MATCH_PARENT width and WRAP_CONTENT height.
        root.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));

        SortViewHolder itemViewHolder = new SortViewHolder(root);

        return itemViewHolder;
    }

    /**
     * Rebuilds items in place and sends no change notification, so the caller must notify the
     * RecyclerView.
     */
    public void filter(String query)
    {
        items.clear();

        // Checked before trimming: a whitespace-only query becomes an empty string after trim, and
        // that matches every option.
        if (query.isEmpty())
        {
            // Eğer arama sorgusu boşsa, tüm öğeleri gösterin
            items.addAll(allItems);
        }
        else
        {
            String lowerCaseQuery = query.trim().toLowerCase();
            for (FilterOption item : allItems)
            {
                if (item.getName().toLowerCase().contains(lowerCaseQuery))
                {
                    items.add(item);
                }
            }
        }
    }

    @Override
    public int getItemCount() { return items.size(); }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SortViewHolder convertViewHolder = (SortViewHolder) viewHolder;
        bindItem(convertViewHolder, position);
    }
}
