/*
 * An OkHttp interceptor that passes the request on unchanged and rewrites only responses that
 * declare gzip, reading the whole decompressed body into memory first.
 */
package core.schoox.utils;

import okio.Buffer;

// Inflates gzip-encoded response bodies and drops the encoding and length headers.
public class GzipDecompressInterceptor implements okhttp3.Interceptor {
    @Override
    public okhttp3.Response intercept(okhttp3.Interceptor.Chain chain) throws java.io.IOException {
        okhttp3.Response originalResponse = chain.proceed(chain.request());
        // A missing header gives null, and equalsIgnoreCase(null) is false, so such responses pass
        // through untouched.
        if (!"gzip".equalsIgnoreCase(originalResponse.header("Content-Encoding")) ||
                originalResponse.body() == null) {
            return originalResponse;
        }
        okio.GzipSource gzipSource = new okio.GzipSource(originalResponse.body().source());
        Buffer buffer = new Buffer();
        try {
            buffer.writeAll(gzipSource);
        } finally {
            // Closing in finally releases the network source even when decompression throws.
            gzipSource.close();
        }
        okhttp3.MediaType contentType=originalResponse.body().contentType();
        okhttp3.ResponseBody body = okhttp3.ResponseBody.create(buffer.readByteArray(), contentType) ;
        // Content-Length is dropped because it gave the compressed size, not the length of the new
        // body.
        return originalResponse.newBuilder()
                .removeHeader("Content-Encoding")
                .removeHeader("Content-Length")
                .body(body)
                .build();
    }
}
