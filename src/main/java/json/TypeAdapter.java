/*
 * Base for converters between objects and Gson's streaming JSON form: subclasses supply read and
 * write, and the final helpers build on them. toJsonTree runs write against a tree writer to get a
 * JsonElement instead of text, and nullSafe wraps an adapter so JSON null and Java null map to
 * each other without reaching it.
 */
package json;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public abstract class TypeAdapter {
    public abstract Object read(JsonReader in) throws IOException;

    public abstract void write(JsonWriter out, Object obj) throws IOException;

    public final JsonElement toJsonTree(Object obj) {
        try {
            // never taken; only lets the IOException handler below compile
            if (false) {
                throw (IOException) null;
            }
            JsonTreeWriter treeWriter = new JsonTreeWriter();
            write(treeWriter, obj);
            // get returns the element tree assembled by the write calls above.
            return treeWriter.get();
        } catch (IOException e) {
            // Rethrows write failures unchecked, as JsonIOException, so callers need no throws
            // clause.
            throw new JsonIOException(e);
        }
    }

    public final TypeAdapter nullSafe() {
        TypeAdapter adapter = new TypeAdapter() {
            @Override
            public Object read(JsonReader jsonReader) throws IOException {
                // Only peeks, so a non-null token is left in the stream for the wrapped adapter to
                // consume.
                if (jsonReader.peek() != JsonToken.NULL) {
                    return TypeAdapter.this.read(jsonReader);
                }
                jsonReader.nextNull();
                return null;
            }

            @Override
            public void write(JsonWriter jsonWriter, Object obj) throws IOException {
                if (obj == null) {
                    jsonWriter.nullValue();
                } else {
                    TypeAdapter.this.write(jsonWriter, obj);
                }
            }
        };
        return adapter;
    }
}
