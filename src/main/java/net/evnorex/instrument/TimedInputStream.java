/*
 * Wraps an InputStream so that reading an HTTP response body also fills a NetworkMetricBuilder.
 * Every call is forwarded to the wrapped stream, and the read and skip calls then record the
 * first-read time, a running byte count and, at end of stream, the end time; the read calls also
 * call build at that point. Every forwarded call that throws IOException first sets the response
 * end time from timer.c(), passes the builder to NetworkMetricUtils.logError and rethrows the same
 * exception. firstByteTime, endTime and bytesRead are shared by all methods, and endTime keeps
 * only the first value written to it, whether by end of stream or by close.
 */
package net.evnorex.instrument;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;
import java.io.InputStream;

import metrics.NetworkMetricBuilder;

public final class TimedInputStream extends InputStream {

    private final InputStream inputStream;
    private final NetworkMetricBuilder metrics;
    private final Timer timer;
    // -1 marks a value that has not been recorded yet
    private long bytesRead = -1;
    private long endTime = -1;
    /**
     * Seeded in the constructor from the builder's response start time; a read or skip replaces it
     * only when that seed is -1.
     */
    private long firstByteTime;

    public TimedInputStream(InputStream inputStream, NetworkMetricBuilder metrics, Timer timer) {
        this.timer = timer;
        this.inputStream = inputStream;
        this.metrics = metrics;
        firstByteTime = metrics.getResponseStartTime();
    }

    @Override
    public int available() throws IOException {
        try {
            return inputStream.available();
        } catch (IOException e) {
            metrics.setResponseEndTime(timer.c());
            NetworkMetricUtils.logError(metrics);
            throw e;
        }
    }

    @Override
    public void close() throws IOException {
        // Taken before the wrapped close runs, and kept only if no read has already set endTime,
        // so a stream drained to -1 keeps its earlier end time.
        long count = timer.c();

        if (this.endTime == -1) {
            this.endTime = count;
        }

        try {
            inputStream.close();
            // A stream closed without any successful read leaves bytesRead at -1, so no payload
            // size is written here.
            if (this.bytesRead != -1 ) {
                metrics.setResponsePayloadBytes(bytesRead);
            }

            if(this.firstByteTime != -1) {
                metrics.setResponseStartTime(firstByteTime);
            }

            metrics.setResponseEndTime(this.endTime);
            // build runs on every successful close, even when a read already called it at end of
            // stream.
            metrics.build();
        } catch (IOException e) {
            metrics.setResponseEndTime(timer.c());
            NetworkMetricUtils.logError(metrics);
            throw e;
        }
    }

    @Override
    public void mark(int readlimit) {
        inputStream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return inputStream.markSupported();
    }

    @Override
    public int read() throws IOException {
        try {
            int i = inputStream.read();
            long count = timer.c();

            // Only the first read or skip after a -1 seed sets the first-byte time; later calls
            // leave it alone.
            if (this.firstByteTime == -1) {
                this.firstByteTime = count;
            }

            // End of stream is recorded once: the first -1 result fixes endTime and builds the
            // metric, and close later reuses that same endTime.
            if (i == -1 && endTime == -1) {
                endTime = count;
                metrics.setResponseEndTime(endTime);
                metrics.build();
            } else {
                this.bytesRead += 1L;
                metrics.setResponsePayloadBytes(bytesRead);
            }
            return i;
        } catch (IOException e) {
            metrics.setResponseEndTime(timer.c());
            NetworkMetricUtils.logError(metrics);
            throw e;
        }
    }

    @Override
    public void reset() throws IOException {
        try {
            inputStream.reset();
        } catch (IOException e) {
            metrics.setResponseEndTime(timer.c());
            NetworkMetricUtils.logError(metrics);
            throw e;
        }
    }

    @Override
    public long skip(long n) throws IOException {
        try {
            long l = inputStream.skip(n);
            long count = timer.c();

            if (this.firstByteTime == -1) {
                this.firstByteTime = count;
            }

            if (l == -1 && endTime == -1) {
                endTime = count;
                metrics.setResponseEndTime(endTime);
            } else {
                // Skipped bytes count toward the payload size like read bytes; unlike the read
                // methods, the end-of-stream branch here sets the end time without calling build.
                this.bytesRead += l;
                metrics.setResponsePayloadBytes(bytesRead);
            }

            return l;
        } catch (IOException e) {
            metrics.setResponseEndTime(timer.c());
            NetworkMetricUtils.logError(metrics);
            throw e;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        try {
            int i = inputStream.read(b, off, len);
            long count = timer.c();

            if (this.firstByteTime == -1) {
                this.firstByteTime = count;
            }

            if (i == -1 && endTime == -1) {
                endTime = count;
                metrics.setResponseEndTime(endTime);
                metrics.build();
            } else {
                // i is the count actually filled, which may be less than len; for example, reads
                // returning 100 and then 40 add 140 to the total.
                this.bytesRead += i;
                metrics.setResponsePayloadBytes(bytesRead);
            }
            return i;
        } catch (IOException e) {
            metrics.setResponseEndTime(timer.c());
            NetworkMetricUtils.logError(metrics);
            throw e;
        }
    }

    @Override
    public int read(byte[] b) throws IOException {
        try {
            int i = inputStream.read(b);
            long count = timer.c();

            if (this.firstByteTime == -1) {
                this.firstByteTime = count;
            }

            if (i == -1 && endTime == -1) {
                endTime = count;
                metrics.setResponseEndTime(endTime);
                metrics.build();
            } else {
                this.bytesRead += i;
                metrics.setResponsePayloadBytes(bytesRead);
            }
            return i;
        } catch (IOException e) {
            metrics.setResponseEndTime(timer.c());
            NetworkMetricUtils.logError(metrics);
            throw e;
        }
    }
}
