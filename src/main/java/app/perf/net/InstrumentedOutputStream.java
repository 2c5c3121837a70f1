/*
 * Wraps an OutputStream so that each successful write adds to a running request byte count that is
 * pushed to a NetworkMetricsRecorder. close stores the final count and a request-completed value
 * from the Timer before closing the wrapped stream. An IOException from write, flush or close
 * records a response-completed value, is passed to HttpMetricsUtil.logError and is rethrown.
 */
package app.perf.net;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;
import java.io.OutputStream;

import metrics.NetworkMetricsRecorder;

/**
 * Wraps an output stream and records the request size and timing.
 */
public final class InstrumentedOutputStream extends OutputStream {
    private final OutputStream stream;
    private final Timer timer;
    NetworkMetricsRecorder recorder;
    /**
     * Stays -1 until the first successful write, so close can tell whether any size was counted.
     */
    long bytesWritten = -1;

    @Override
    public void write(int oneByte) throws IOException {
        try {
            stream.write(oneByte);
            // Turns the -1 marker into 0 before counting, so a first single-byte write leaves 1.
            if (bytesWritten == -1) { bytesWritten = 0; }
            bytesWritten++;
            recorder.setRequestPayloadBytes(bytesWritten);
        } catch (IOException ex) {
            recorder.setResponseCompletedTime(timer.c());
            HttpMetricsUtil.logError(recorder);

            throw ex;
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        try {
            stream.write(buffer);
            if (bytesWritten == -1) { bytesWritten = 0; }
            // The whole buffer length is counted only after the write returns without throwing;
            // for example, a 3-byte array written first gives 3.
            bytesWritten += buffer.length;
            recorder.setRequestPayloadBytes(bytesWritten);
        } catch (IOException ex) {
            recorder.setResponseCompletedTime(timer.c());
            HttpMetricsUtil.logError(recorder);

            throw ex;
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        try {
            stream.write(buffer, offset, length);
            if (bytesWritten == -1) { bytesWritten = 0; }
            // Counts length, not buffer.length: writing 4 bytes from offset 2 of a 10-byte array
            // adds 4.
            bytesWritten += length;
            recorder.setRequestPayloadBytes(bytesWritten);
        } catch (IOException ex) {
            recorder.setResponseCompletedTime(timer.c());
            HttpMetricsUtil.logError(recorder);

            throw ex;
        }
    }

    /**
     * @param stream     the stream that is being decorated
     * @param recorder   the metrics recorder to write to
     * @param timer a Timer instance to act as timestamp source
     */
    public InstrumentedOutputStream(OutputStream stream, NetworkMetricsRecorder recorder, Timer timer) {
        this.stream = stream;
        this.recorder = recorder;
        this.timer = timer;
    }

    @Override
    public void close() throws IOException {
        if (bytesWritten != -1) {
            recorder.setRequestPayloadBytes(bytesWritten);
        }

        // Set before stream.close, so it is recorded even when the close then throws.
        recorder.setRequestCompletedTime(timer.c());

        try {
            stream.close();
        } catch (IOException ex) {
            recorder.setResponseCompletedTime(timer.c());
            HttpMetricsUtil.logError(recorder);

            throw ex;
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            stream.flush();
        } catch (IOException ex) {
            recorder.setResponseCompletedTime(timer.c());
            HttpMetricsUtil.logError(recorder);

            throw ex;
        }
    }
}
