package model;

/**
 * An artist or material of the painting catalogue and how many paintings have it.
 */
public class FilterOption {
    private final String name;
    private int count = 1;

    public FilterOption(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void increment() {
        count++;
    }
}
