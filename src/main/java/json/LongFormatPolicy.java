package json;

/**
 * Determines how long values are encoded.
 */
public enum LongFormatPolicy {
    DEFAULT {
    },
    /**
     * Both constant bodies are empty; the enum holds no encoding logic.
     */
    STRING {
    },
}
