/*
 * Creates a new HttpGetRequest for a URL and a parameter map on each call.
 */
package app.network;

import java.util.Map;

public class HttpRequestFactory {

    public HttpGetRequest newRequest(String url, Map params) {
        return new HttpGetRequest(url, params);
    }

}
