/*
 * Wraps an Apache HttpClient ResponseHandler. For each response it records the completion value
 * from the Timer and the status code, and it records the content length and type whenever
 * HttpMetricsUtil returns a non-null value for them. It then builds the recorder, hands the
 * response to the delegate and returns the delegate's result.
 */
package app.perf.net;

import com.google.firebase.perf.util.Timer;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

import metrics.NetworkMetricsRecorder;

public class InstrumentedResponseHandler
        implements ResponseHandler {

    private final ResponseHandler delegate;
    private final Timer timer;
    private final NetworkMetricsRecorder recorder;

    public InstrumentedResponseHandler(ResponseHandler delegate, Timer timer, NetworkMetricsRecorder recorder) {
        this.delegate = delegate;
        this.timer = timer;
        this.recorder = recorder;
    }

    @Override
    public Object handleResponse(HttpResponse response) throws IOException {
        recorder.setResponseCompletedTime(timer.c());
        recorder.setHttpResponseCode(response.getStatusLine().getStatusCode());

        Long responseLength = HttpMetricsUtil.getContentLength(response);
        if (responseLength != null) {
            recorder.setResponsePayloadBytes(responseLength);
        }

        String contentType = HttpMetricsUtil.getContentType(response);
        if (contentType != null) {
            recorder.setResponseContentType(contentType);
        }

        // build runs before the delegate, so the metrics are recorded even if the delegate then
        // throws.
        recorder.build();

        return delegate.handleResponse(response);
    }
}
