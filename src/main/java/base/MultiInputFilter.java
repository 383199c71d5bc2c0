package base;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * A node with several inputs, each source fixed to a slot by registerFilterLocation. It draws once a frame has come
 * in on every slot; slot 0 is the base image.
 */
public class MultiInputFilter extends EffectRenderTask {
    private final Map<EffectRenderTask, Integer> locations = new HashMap<>();
    private final Map<Integer, Bitmap> frames = new HashMap<>();

    public void registerFilterLocation(EffectRenderTask filter, int location) {
        locations.put(filter, location);
    }

    @Override
    public void newFrameReady(Bitmap frame, EffectRenderTask source) {
        Integer location = locations.get(source);
        frames.put(location == null ? 0 : location, frame);
        if (frames.size() >= Math.max(locations.size(), 1)) {
            Bitmap base = frames.containsKey(0) ? frames.get(0) : frame;
            frames.clear();
            super.newFrameReady(base, source);
        }
    }
}
