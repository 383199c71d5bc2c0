package json;

import stream.JsonReader;

public interface NumberReader {
    /**
     * Returns a Number taken from the reader in.
     */
    public Number readNumber(JsonReader in );
}
