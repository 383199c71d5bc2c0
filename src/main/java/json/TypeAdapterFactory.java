/*
 * Declares one hook that builds a TypeAdapter for a type given as a raw TypeToken, with the Gson
 * instance at hand.
 */
package json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public interface TypeAdapterFactory {
    TypeAdapter create(Gson gson, TypeToken tt);
}
