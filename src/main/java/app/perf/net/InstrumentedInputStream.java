/*
 * Wraps an InputStream so that each read, skip and close also reports response progress to a
 * NetworkMetricsRecorder, using values from the given Timer. Data passes through unchanged. After
 * each read, the running byte count is pushed to the recorder, and the first end of stream (-1)
 * stores the completion value and calls build. close writes the byte count, start value and
 * completion value again and builds once more, which covers streams closed before their end. An
 * IOException from the wrapped stream records a completion value, is passed to
 * HttpMetricsUtil.logError and is rethrown.
 */
package app.perf.net;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;
import java.io.InputStream;

import metrics.NetworkMetricsRecorder;

/**
 * Wraps an input stream and records the response timing and size.
 */
public final class InstrumentedInputStream extends InputStream {
    private final InputStream stream;
    private final NetworkMetricsRecorder recorder;
    private final Timer timer;
    /**
     * Seeded from the recorder's response-initiated value in the constructor; close writes it back
     * unless it is -1.
     */
    private long firstTime;
    /**
     * Stays -1 until end of stream or close sets it; checking for -1 keeps the first end value and
     * limits the end-of-stream build to one.
     */
    private long endTime = -1;

    /**
     * -1 means no bytes counted yet, which lets close skip reporting a size.
     */
    private long bytesRead = -1;

    @Override
    public int read() throws IOException {
        try {
            int b = stream.read();
            final long newVal = timer.c();

            if (firstTime == -1) {
                firstTime = newVal;
            }
            // Only the first -1 completes the response; a later -1 matches neither branch, so no
            // second build happens.
            if (b == -1 && endTime == -1) {
                endTime = newVal;
                recorder.setResponseCompletedTime(endTime);
                recorder.build();
            } else if (b != -1) {
                // Counts one byte per call: the first byte turns -1 into 1, and the next makes it
                // 2.
                bytesRead = bytesRead == -1 ? 1 : bytesRead + 1;
                recorder.setResponsePayloadBytes(bytesRead);
            }

            return b;
        } catch (IOException ex) {
            recorder.setResponseCompletedTime(timer.c());
            HttpMetricsUtil.logError(recorder);

            throw ex;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        try {
            int ret = stream.read(b, off, len);
            final long newVal = timer.c();

            if (firstTime == -1) {
                firstTime = newVal;
            }
            if (ret == -1 && endTime == -1) {
                endTime = newVal;
                recorder.setResponseCompletedTime(endTime);
                recorder.build();
            } else if (ret != -1) {
                // Adds the count actually returned, not len: starting from -1, a read of 100 gives
                // 100, then a read of 50 gives 150; a read of 0 adds nothing.
                bytesRead = (bytesRead == -1 ? 0 : bytesRead) + ret;
                recorder.setResponsePayloadBytes(bytesRead);
            }

            return ret;
        } catch (IOException ex) {
            recorder.setResponseCompletedTime(timer.c());
            HttpMetricsUtil.logError(recorder);

            throw ex;
        }
    }

    @Override
    public int read(byte[] b) throws IOException {
        try {
            int ret = stream.read(b);
            final long newVal = timer.c();

            if (firstTime == -1) {
                firstTime = newVal;
            }
            if (ret == -1 && endTime == -1) {
                endTime = newVal;
                recorder.setResponseCompletedTime(endTime);
                recorder.build();
            } else if (ret != -1) {
                bytesRead = (bytesRead == -1 ? 0 : bytesRead) + ret;
                recorder.setResponsePayloadBytes(bytesRead);
            }

            return ret;
        } catch (IOException ex) {
            recorder.setResponseCompletedTime(timer.c());
            HttpMetricsUtil.logError(recorder);

            throw ex;
        }
    }

    public InstrumentedInputStream(InputStream is, NetworkMetricsRecorder recorder, Timer timer) {
        this.timer = timer;
        this.stream = is;
        this.recorder = recorder;
        // Because of this seed, read fills in firstTime only when the recorder held -1.
        this.firstTime = recorder.getResponseInitiatedTime();
    }

    @Override
    public int available() throws IOException {
        try {
            return stream.available();
        } catch (IOException ex) {
            recorder.setResponseCompletedTime(timer.c());
            HttpMetricsUtil.logError(recorder);

            throw ex;
        }
    }

    @Override
    public void close() throws IOException {
        long newVal = timer.c();

        // if we did not reach the stream end, record it here
        if (endTime == -1) {
            endTime = newVal;
        }

        try {
            // The wrapped stream is closed before the metrics are written, so a failing close goes
            // down the error path and skips this build.
            stream.close();

            if (bytesRead != -1) {
                recorder.setResponsePayloadBytes(bytesRead);
            }
            if (firstTime != -1) {
                recorder.setResponseInitiatedTime(firstTime);
            }
            recorder.setResponseCompletedTime(endTime);
            recorder.build();
        } catch (IOException ex) {
            recorder.setResponseCompletedTime(timer.c());
            HttpMetricsUtil.logError(recorder);

            throw ex;
        }
    }

    @Override
    public void mark(int readlimit) {
        stream.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public void reset() throws IOException {
        try {
            stream.reset();
        } catch (IOException ex) {
            recorder.setResponseCompletedTime(timer.c());
            HttpMetricsUtil.logError(recorder);

            throw ex;
        }
    }

    @Override
    public long skip(long n) throws IOException {
        try {
            long ret = stream.skip(n);
            final long newVal = timer.c();

            if (firstTime == -1) {
                firstTime = newVal;
            }
            if (ret == -1 && endTime == -1) {
                endTime = newVal;
                recorder.setResponseCompletedTime(endTime);
            } else {
                // Skipped bytes are added to the same counter as bytes read, so they count toward
                // the payload size; no build happens here.
                bytesRead = (bytesRead == -1 ? 0 : bytesRead) + ret;
                recorder.setResponsePayloadBytes(bytesRead);
            }

            return ret;
        } catch (IOException ex) {
            recorder.setResponseCompletedTime(timer.c());
            HttpMetricsUtil.logError(recorder);

            throw ex;
        }
    }
}
