package assets;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Body of the painting-file request: the painting's id as a form field.
 */
public final class RequestBodyFactory {
    private RequestBodyFactory() {
    }

    public static RequestBody create(int paintingId) {
        return new FormBody.Builder().add("id", String.valueOf(paintingId)).build();
    }
}
