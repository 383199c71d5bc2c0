/*
 * Declares one hook that reads a Number from a Gson JsonReader stream.
 */
package json;

import com.google.gson.stream.JsonReader;

public interface NumberReader {
    public Number readNumber(JsonReader in );
}
