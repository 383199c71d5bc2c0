package blend;

import base.MultiInputFilter;

/**
 * Multiplies the texture of slot 1 into the image of slot 0.
 */
public class TextureMergeFilter extends MultiInputFilter {
}
