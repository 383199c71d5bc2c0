/*
 * Wraps an Apache HttpClient ResponseHandler. Before the wrapped handler sees the response, the
 * builder receives the response end time from timer.c() and the status code, plus the content
 * length and content type when NetworkMetricUtils finds them, and then build is called.
 */
package net.evnorex.instrument;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

import metrics.NetworkMetricBuilder;

public class TimedResponseHandler implements ResponseHandler {
    private final ResponseHandler handler;
    private final Timer timer;
    private final NetworkMetricBuilder metrics;

    public TimedResponseHandler(ResponseHandler handler, Timer timer, NetworkMetricBuilder metrics) {
        this.handler = handler;
        this.timer = timer;
        this.metrics = metrics;
    }

    @Override
    public Object handleResponse(HttpResponse response) throws IOException {
        metrics.setResponseEndTime(timer.c());
        metrics.setHttpResponseCode(response.getStatusLine().getStatusCode());
        Long payloadLength = NetworkMetricUtils.getContentLength(response);

        // A null length means none was found, and the payload size is left unset.
        if (payloadLength != null) {
            metrics.setResponsePayloadBytes(payloadLength.longValue());
        }

        String mimeType = NetworkMetricUtils.getContentType(response);

        if (mimeType != null) {
            metrics.setResponseContentType(mimeType);
        }

        metrics.build();
        return this.handler.handleResponse(response);
    }
}
