package base;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A sub-graph used as one node: a frame given to the group goes to its initial filters, and what its terminal
 * filter draws (the terminal filter targets the group) goes on to the group's own targets.
 */
public class FilterGroup extends EffectRenderTask {
    protected final List<EffectRenderTask> initialFilters = new ArrayList<>();
    protected final List<EffectRenderTask> filters = new ArrayList<>();
    protected final List<EffectRenderTask> terminalFilters = new ArrayList<>();

    public void registerInitialFilter(EffectRenderTask filter) {
        initialFilters.add(filter);
    }

    public void registerFilter(EffectRenderTask filter) {
        filters.add(filter);
    }

    public void registerTerminalFilter(EffectRenderTask filter) {
        terminalFilters.add(filter);
    }

    @Override
    public void newFrameReady(Bitmap frame, EffectRenderTask source) {
        if (terminalFilters.contains(source)) {
            deliver(frame);
        } else {
            for (EffectRenderTask filter : initialFilters) {
                filter.newFrameReady(frame, this);
            }
        }
    }
}
