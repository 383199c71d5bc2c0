/*
 * Passes a context, a list of category names and a listener to CategoryAdapter. setCategories
 * swaps the shown names through setItems.
 */
package online;

import android.content.Context;

import java.util.List;

import app.model.CategoryAdapter;

/** CategoryAdapter under the names that the photo editor uses. */
public class StickerCategoryAdapter extends CategoryAdapter {

    /**
     * Adds no methods, so any CategoryListener behaviour is all it asks for.
     */
    public interface OnCategorySelectedListener extends CategoryListener {
    }

    public StickerCategoryAdapter(Context context, List<String> categories, OnCategorySelectedListener listener) {
        super(context, categories, listener);
    }

    public void setCategories(List<String> categories) {
        setItems(categories);
    }
}
