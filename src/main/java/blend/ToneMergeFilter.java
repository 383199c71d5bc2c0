package blend;

import base.MultiInputFilter;

/**
 * Lays the tones of slot 0 over the image in slot 1.
 */
public class ToneMergeFilter extends MultiInputFilter {
}
