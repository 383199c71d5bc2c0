package brushes;

import java.util.ArrayList;
import java.util.List;

import editor.MagicBrush;

/** The app's magic (stamp) brushes, filled once by brush.MagicBrushAdapter.getMagicBrushes. */
public final class MagicBrushRegistry {
    public static final List<MagicBrush> brushes = new ArrayList<>();

    private MagicBrushRegistry() {
    }
}
