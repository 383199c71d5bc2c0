package json;

import bind.TreeWriter;

import com.google.gson.JsonIOException;

import java.io.IOException;

import stream.JsonReader;
import stream.JsonToken;
import stream.JsonWriter;

/**
 * Converts one value type to and from JSON. Subclasses supply read and write.
 */
public abstract class TypeAdapter {
    public abstract Object read(JsonReader in);

    public abstract void write(JsonWriter out, Object obj);

    public final JsonElement toJsonTree(Object obj) {
        try {
            // never taken; only lets the IOException handler below compile
            if (false) {
                throw (IOException) null;
            }
            TreeWriter treeWriter = new TreeWriter();
            // Writing into a TreeWriter builds an element tree instead of text.
            write(treeWriter, obj);
            return treeWriter.get();
        } catch (IOException e) {
            // Checked I/O failures surface unchecked as JsonIOException.
            throw new JsonIOException(e);
        }
    }

    /**
     * Wraps this adapter so that JSON null reads as null, and null writes as JSON null, without
     * calling this adapter.
     */
    public final TypeAdapter nullSafe() {
        TypeAdapter adapter = new TypeAdapter() {
            @Override
            public Object read(JsonReader jsonReader) {
                if (jsonReader.peek() != JsonToken.NULL) {
                    return TypeAdapter.this.read(jsonReader);
                }
                jsonReader.nextNull();
                return null;
            }

            @Override
            public void write(JsonWriter jsonWriter, Object obj) {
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
