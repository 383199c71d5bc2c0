package blend;

import base.MultiInputFilter;

/**
 * Draws the lines of slot 0 over the image in slot 1.
 */
public class SketchMergeFilter extends MultiInputFilter {
}
