// Stand-in for the GL render loop of the preset filter framework (a renderer, not rebuilt here): startRendering runs
// each added input through its graph at once on the calling thread, where every node hands its frame on unchanged.
package rendering;

import java.util.ArrayList;
import java.util.List;

import gpu.FilterChain;

public class RenderPipeline {
    private final List<FilterChain> inputs = new ArrayList<>();

    public void clearTargets() {
        inputs.clear();
    }

    public void addFilter(FilterChain input) {
        inputs.add(input);
    }

    public void startRendering() {
        for (FilterChain input : new ArrayList<>(inputs)) {
            input.render();
        }
    }
}
