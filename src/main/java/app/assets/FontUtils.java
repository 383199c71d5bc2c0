/*
 * Lists the font files bundled with the app and applies one of them to a TextView by loading it
 * from the assets fonts folder.
 */
package app.assets;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class FontUtils {

    /**
     * Builds a new list on every call in a fixed order, so one caller changing its copy does not
     * affect another caller.
     */
    public static List getFontFileNames() {
        List fonts = new ArrayList();
        fonts.add("Aileron.otf");
        fonts.add("Aleo-Regular.otf");
        fonts.add("AvenirLTStd-Black.otf");
        fonts.add("BowlbyOneSC-Regular.ttf");
        fonts.add("Lobster_1.3.otf");
        fonts.add("PUSAB.otf");
        fonts.add("AlexBrush-Regular.ttf");
        fonts.add("AmaticSC-Regular.ttf");
        fonts.add("BEBAS.ttf");
        fonts.add("Blackout-2am.ttf");
        fonts.add("Blackout-Midnight.ttf");
        fonts.add("CaviarDreams.ttf");
        fonts.add("danielbd.ttf");
        fonts.add("PermanentMarker.ttf");
        fonts.add("RobotoCondensed-Regular.ttf");
        fonts.add("Roboto-Black.ttf");
        fonts.add("Roboto-Regular.ttf");
        fonts.add("Roboto-Thin.ttf");
        fonts.add("SEASRN.ttf");
        fonts.add("PassionOne-Regular.ttf");
        return fonts;
    }

    public static void applyFont(Context context, TextView textView, String fontFileName) {
        // The name must match a file under assets/fonts/, so BEBAS.ttf is loaded from
        // fonts/BEBAS.ttf. A new Typeface is created on every call and nothing is cached.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFileName));
    }
}
