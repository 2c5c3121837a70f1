package com.brasario.px.mobile;

import com.brasario.px.mobile.internal.BrasarioUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP calls of the SDK to its back end over HttpURLConnection. Paths are relative to the
 * configured base URL; a full URL is used as it is.
 */
class ApiClient {

    interface ResponseListener {
        void onResponse(ApiResponse.ApiRequestType type, String payload);
    }

    /**
     * One open call: its connection, the streams to read or write, and the body once read.
     */
    static class ApiResponse implements Closeable {

        enum ApiRequestType {
            SETTINGS, UPLOAD_EVENTS, FETCH_ENGAGEMENTS, SYNC_ENGAGEMENTS, DOWNLOAD_REMOTE_VERSION, REPORT_ISSUE
        }

        final HttpURLConnection connection;
        final ApiRequestType type;
        final OutputStream outputStream;
        InputStream stream;
        InputStream inputStream;
        String body;
        private final ResponseListener listener;

        ApiResponse(HttpURLConnection connection, ApiRequestType type, OutputStream outputStream,
                    ResponseListener listener) {
            this.connection = connection;
            this.type = type;
            this.outputStream = outputStream;
            this.listener = listener;
        }

        /** Opens the response stream; an error status gives the error stream. */
        void openInput() throws IOException {
            InputStream in;
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                in = connection.getErrorStream();
                if (in == null)
                    throw e;
            }
            stream = in;
            inputStream = in;
        }

        /** Reads the whole response into body and tells the listener. */
        void readBody() throws IOException {
            if (stream == null)
                openInput();
            body = BrasarioUtils.readStreamToString(stream);
            if (listener != null)
                listener.onResponse(type, body);
        }

        /**
         * Ends the call: a request that was written is sent and its response read into body; the
         * streams are closed.
         */
        @Override
        public void close() throws IOException {
            try {
                if (outputStream != null && body == null) {
                    outputStream.close();
                    readBody();
                }
            } finally {
                BrasarioUtils.closeQuietly(stream);
                connection.disconnect();
            }
        }
    }

    final ApiConfig config;
    private volatile ResponseListener responseListener;

    ApiClient(ApiConfig config) {
        this.config = config;
    }

    void setResponseListener(ResponseListener listener) {
        this.responseListener = listener;
    }

    private HttpURLConnection open(String path, String method) throws IOException {
        String url = path.startsWith("http://") || path.startsWith("https://") ? path : config.baseUrl() + path;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout((int) config.connectTimeoutMillis);
        connection.setReadTimeout((int) config.readTimeoutMillis);
        connection.setRequestMethod(method);
        return connection;
    }

    /** GET with the response read into body. */
    ApiResponse request(String path, ApiResponse.ApiRequestType type) throws IOException {
        ApiResponse response = new ApiResponse(open(path, "GET"), type, null, responseListener);
        try {
            response.readBody();
        } catch (IOException e) {
            BrasarioUtils.closeQuietly(response.stream);
            response.connection.disconnect();
            throw e;
        }
        return response;
    }

    /** GET with the response stream left open to read. */
    ApiResponse get(String path, ApiResponse.ApiRequestType type) throws IOException {
        ApiResponse response = new ApiResponse(open(path, "GET"), type, null, responseListener);
        response.openInput();
        return response;
    }

    /** A download from a full URL, its stream left open to read. */
    ApiResponse execute(String url, ApiResponse.ApiRequestType type) throws IOException {
        return get(url, type);
    }

    /** POST of a JSON body written to outputStream; close() sends it and reads the answer. */
    ApiResponse post(String path, ApiResponse.ApiRequestType type) throws IOException {
        HttpURLConnection connection = open(path, "POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        return new ApiResponse(connection, type, connection.getOutputStream(), responseListener);
    }
}
