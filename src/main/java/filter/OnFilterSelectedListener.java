package filter;

/**
 * Told the CGE config of the filter or overlay the user picked.
 */
public interface OnFilterSelectedListener {
    void onFilterSelected(String config);
}
