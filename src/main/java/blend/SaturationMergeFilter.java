package blend;

import base.MultiInputFilter;

/**
 * Takes the colour of slot 1 over the tones of slot 0.
 */
public class SaturationMergeFilter extends MultiInputFilter {
}
