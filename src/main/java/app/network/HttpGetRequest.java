/*
 * Performs one HTTPS GET. The query string is built from the params map, headers collected through
 * addHeader are set on the connection, and the whole response body is read as UTF-8 text into an
 * HttpResponse together with the status code. Headers must be added before execute, which opens,
 * reads and closes a new connection on each call.
 */
package app.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import logging.Logger;

public class HttpGetRequest {

    private final String url;
    /**
     * Raw map filled by addHeader and copied onto the connection in HashMap iteration order.
     */
    private final Map headers;
    private final Map params;

    public HttpGetRequest(String url, Map params) {
        this.url = url;
        this.params = params;
        headers = new HashMap();
    }

    /**
     * Keys are appended as given, and only values are URL-encoded as UTF-8; a null value yields
     * "key=". For example, {q: "a b"} gives "q=a+b". params must be non-null.
     */
    private String buildQuery(Map params) throws UnsupportedEncodingException {
        StringBuilder queryString = new StringBuilder();

        Iterator<Map.Entry<String, String>> entriesParams = params.entrySet().iterator();
        if (!entriesParams.hasNext()) {
            return "";
        }
        Map.Entry<String, String> firstEntry = entriesParams.next();
        queryString.append(firstEntry.getKey()).append("=")
                .append(firstEntry.getValue() != null ? URLEncoder.encode(firstEntry.getValue(), "UTF-8") : "");
        while (entriesParams.hasNext()) {
            Map.Entry<String, String> entry = entriesParams.next();

            queryString.append("&").append(entry.getKey()).append("=").append(entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "");
        }

        return queryString.toString();
    }

    private String appendQuery(String url, Map params) throws UnsupportedEncodingException {
        String queryParams = buildQuery(params);
        if (queryParams.isEmpty()) {
            return url;
        }
        if (url.contains("?")) {
            if (!url.endsWith("&")) {
                queryParams = "&" + queryParams;
            }
        } else {
            queryParams = "?" + queryParams;
        }
        return url + queryParams;
    }

    private String readStream(InputStream stream) throws IOException {
        Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        char[] rawBuffer = new char[8192];
        StringBuilder buffer = new StringBuilder();
        int read;
        while ((read = reader.read(rawBuffer)) != -1) {
            buffer.append(rawBuffer, 0, read);
        }

        return buffer.toString();
    }

    public HttpResponse execute() throws IOException {
        InputStream inputStream = null;
        HttpsURLConnection conn = null;
        String res = null;
        try {
            String url = appendQuery(this.url, this.params);
            Logger.getLogger().log("GET Request URL: " + url);
            // The cast requires an https URL; other schemes throw ClassCastException here.
            conn = (HttpsURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(10000 /*milliseconds*/);
            conn.setConnectTimeout(10000 /* milliseconds */);
            conn.setRequestMethod("GET");
            for (Map.Entry<String, String> entry : ((Map<String, String>) headers).entrySet()) {
                conn.addRequestProperty(entry.getKey(), entry.getValue());
            }
            // Starts the query
            conn.connect();
            int responseCode = conn.getResponseCode();
            // For status codes of 400 and above, getInputStream throws IOException, so execute
            // throws instead of returning an HttpResponse.
            inputStream = conn.getInputStream();
            // Convert the InputStream into a string
            if (inputStream != null) {
                res = readStream(inputStream);
            }
            return new HttpResponse(responseCode, res);
        } finally {
            // Runs on both success and failure, so the stream and the connection are always
            // released.
            if (inputStream != null)
                inputStream.close();
            if (conn != null)
                conn.disconnect();
        }
    }

    public HttpGetRequest addHeader(String key, String value) {
        headers.put(key, value);
        // Returns this, so several headers can be chained before execute.
        return this;
    }
}
