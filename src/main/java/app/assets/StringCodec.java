package app.assets;

/**
 * The code keeps some of its texts (shader sources, a data document) in an encoded form whose
 * decoder is not part of this code. No decoder is written here: decode hands the text back as it
 * came, still encoded, so callers that parse it fail on their own error paths.
 */
public abstract class StringCodec {
    public static String decode(String encoded) {
        return encoded;
    }
}
