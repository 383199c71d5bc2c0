/*
 * Supplies fixed choices for colour pickers: a list of hex colour strings and a list of gradient
 * drawable ids. Each list is built fresh on every call, so callers can change their copy without
 * affecting later calls.
 */
package app.assets;

import com.dravidex.collagemaker.R;

import java.util.ArrayList;
import java.util.List;

public abstract class Palettes {
    /**
     * Returns 28 "#RRGGBB" strings, five pastels first and white then black last. The raw List is
     * handed back as List<String> unchecked, which holds only because every entry added is a
     * String.
     */
    public static List<String> getColorPalette() {

        List colors = new ArrayList<>();
        colors.add("#B4A7EB");
        colors.add("#A7DB8C");
        colors.add("#E5E28B");
        colors.add("#F3A5BC");
        colors.add("#A0D8E9");
        colors.add("#4CAF50");
        colors.add("#E91E63");
        colors.add("#EC407A");
        colors.add("#607D8B");
        colors.add("#9C27B0");
        colors.add("#673AB7");
        colors.add("#3F51B5");
        colors.add("#2196F3");
        colors.add("#03A9F4");
        colors.add("#00BFA5");
        colors.add("#00BCD4");
        colors.add("#009688");
        colors.add("#8BC34A");
        colors.add("#CDDC39");
        colors.add("#f44336");
        colors.add("#FFEB3B");
        colors.add("#FFC107");
        colors.add("#FF9800");
        colors.add("#FF5722");
        colors.add("#795548");
        colors.add("#9E9E9E");
        colors.add("#FFFFFF");
        colors.add("#000000");
        return colors;
    }

    /**
     * Returns 29 drawable ids in a fixed, non-numeric order: 21 to 35 first, then 1 to 5, 11, 10,
     * 6, 7, 13, 14 and 16 to 18. A list position is therefore not the number in the resource name;
     * position 0 is gradient_21 and position 15 is gradient_1.
     */
    public static List<Integer> getGradientResIds() {

        List gradients = new ArrayList();
        gradients.add(R.drawable.gradient_21);
        gradients.add(R.drawable.gradient_22);
        gradients.add(R.drawable.gradient_23);
        gradients.add(R.drawable.gradient_24);
        gradients.add(R.drawable.gradient_25);
        gradients.add(R.drawable.gradient_26);
        gradients.add(R.drawable.gradient_27);
        gradients.add(R.drawable.gradient_28);
        gradients.add(R.drawable.gradient_29);
        gradients.add(R.drawable.gradient_30);
        gradients.add(R.drawable.gradient_31);
        gradients.add(R.drawable.gradient_32);
        gradients.add(R.drawable.gradient_33);
        gradients.add(R.drawable.gradient_34);
        gradients.add(R.drawable.gradient_35);
        gradients.add(R.drawable.gradient_1);
        gradients.add(R.drawable.gradient_2);
        gradients.add(R.drawable.gradient_3);
        gradients.add(R.drawable.gradient_4);
        gradients.add(R.drawable.gradient_5);
        gradients.add(R.drawable.gradient_11);
        gradients.add(R.drawable.gradient_10);
        gradients.add(R.drawable.gradient_6);
        gradients.add(R.drawable.gradient_7);
        gradients.add(R.drawable.gradient_13);
        gradients.add(R.drawable.gradient_14);
        gradients.add(R.drawable.gradient_16);
        gradients.add(R.drawable.gradient_17);
        gradients.add(R.drawable.gradient_18);
        return gradients;
    }
}
