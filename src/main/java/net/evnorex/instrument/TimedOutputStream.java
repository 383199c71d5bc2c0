/*
 * Wraps an OutputStream for an HTTP request body. Each call is forwarded, and the bytes handed to
 * the write methods are added to a running total that is pushed into the NetworkMetricBuilder
 * after every successful write. close sets the request payload size and the request end time from
 * timer.c() before closing the wrapped stream. When a forwarded call throws IOException, the
 * response end time is set, the builder goes to NetworkMetricUtils.logError and the exception is
 * rethrown.
 */
package net.evnorex.instrument;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;
import java.io.OutputStream;

import metrics.NetworkMetricBuilder;

public final class TimedOutputStream extends OutputStream {

    private final OutputStream outputStream;

    private final Timer timer;

    // -1 marks that nothing has been written yet
    long bytesWritten = -1;

    NetworkMetricBuilder metrics;

    public TimedOutputStream(OutputStream outputStream, NetworkMetricBuilder metrics, Timer timer) {
        this.outputStream = outputStream;
        this.metrics = metrics;
        this.timer = timer;
    }

    @Override
    public void close() throws IOException {
        // Skipped when no write has succeeded, so no request payload size is set here.
        if (bytesWritten != -1) {
            metrics.setRequestPayloadBytes(bytesWritten);
        }

        // Set before the wrapped close, so the request end time is recorded even if that close
        // throws.
        metrics.setRequestEndTime(timer.c());
        try {
            outputStream.close();
        } catch (IOException e) {
            metrics.setResponseEndTime(timer.c());
            NetworkMetricUtils.logError(metrics);
            throw e;
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            outputStream.flush();
        } catch (IOException e) {
            metrics.setResponseEndTime(timer.c());
            NetworkMetricUtils.logError(metrics);
            throw e;
        }
    }

    @Override
    public void write(int b) throws IOException {
        try {
            outputStream.write(b);
            bytesWritten += 1L;
            metrics.setRequestPayloadBytes(bytesWritten);
        } catch (IOException e) {
            metrics.setResponseEndTime(timer.c());
            NetworkMetricUtils.logError(metrics);
            throw e;
        }
    }

    @Override
    public void write(byte[] b) throws IOException {
        try {
            outputStream.write(b);
            // Counts the whole array, since write(byte[]) passes all of it; a zero-length array
            // adds nothing.
            bytesWritten += b.length;
            metrics.setRequestPayloadBytes(bytesWritten);
        } catch (IOException e) {
            metrics.setResponseEndTime(timer.c());
            NetworkMetricUtils.logError(metrics);
            throw e;
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            outputStream.write(b, off, len);
            bytesWritten += len;
            metrics.setRequestPayloadBytes(bytesWritten);
        } catch (IOException e) {
            metrics.setResponseEndTime(timer.c());
            NetworkMetricUtils.logError(metrics);
            throw e;
        }
    }
}
