/*
 * Holds one entry for an effect list: a display name and a filter type fixed at construction, plus
 * a public premium flag that callers can change later.
 */
package app.effect;

public class EffectItem {
    private final String name;
    private final FilterFactory.FilterType effect;
    public boolean premium;

    public EffectItem(String name, FilterFactory.FilterType effect, boolean premium) {
        this.name = name;
        this.effect = effect;
        this.premium = premium;
    }

    public FilterFactory.FilterType getEffect() {
        return effect;
    }

    public String getName() {
        return name;
    }
}
