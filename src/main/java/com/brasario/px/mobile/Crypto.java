package com.brasario.px.mobile;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Client-side encryption of what the SDK sends and stores; {@link #none()} leaves data as it is.
 */
public abstract class Crypto {

    public static Crypto none() {
        return new Crypto() {
            @Override
            public InputStream decrypt(InputStream in) {
                return in;
            }

            @Override
            public OutputStream encrypt(OutputStream out) {
                return out;
            }
        };
    }

    public abstract InputStream decrypt(InputStream in);

    public abstract OutputStream encrypt(OutputStream out);
}
