package core.schoox.utils;

import nm.e_2;

// Inflates gzip-encoded response bodies and drops the encoding and length headers.
public class GzipDecompressInterceptor implements zl.w_2 {
    @Override
    public zl.d0_2 a(zl.w_2.a_2 chain) {
        // Proceeds with the unchanged request and only rewrites the response.
        zl.d0_2 originalResponse = chain.a(chain.t());
        // Responses that are not gzip-encoded, or have no body, pass through untouched.
        if (!"gzip".equalsIgnoreCase(originalResponse.n("Content-Encoding")) ||
                originalResponse.a() == null) {
            return originalResponse;
        }
        nm.m_2 gzipSource = new nm.m_2(originalResponse.a().l());
        e_2 buffer = new e_2();
        // The whole body is inflated into memory before returning, so large responses are held
        // fully in the buffer.
        buffer.t0(gzipSource);
        gzipSource.close();
        zl.x_2 contentType=originalResponse.a().h();
        zl.e0_2 body = zl.e0_2.a.c(buffer.C(), contentType) ;
        // The encoding and length headers are removed because they describe the compressed bytes,
        // not the inflated body.
        return originalResponse.z()
                .s("Content-Encoding")
                .s("Content-Length")
                .b(body)
                .c();
    }
}
