package editor;

import android.content.Context;

import java.util.List;

import collage.editor.BitmapLoader;

/** A magic (stamp) brush: a BitmapLoader of the brush's stamp drawables. */
public class MagicBrush extends BitmapLoader {
    public MagicBrush(int count, List<Integer> resourceIds, boolean enabled, Context context) {
        super(count, resourceIds, enabled, context);
    }
}
