package blend;

import base.MultiInputFilter;

/**
 * Shows slot 0 where slot 1 is bright and slot 1 elsewhere.
 */
public class ToggleMergeFilter extends MultiInputFilter {
}
