/*
 * Gzip-compresses a string, encrypts the compressed bytes through a cipher stream from the
 * supplied factory, and writes them to data.gz.aes in the given directory. Set content, then call
 * save.
 */
package app.session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import javax.crypto.CipherOutputStream;

public final class EncryptedFileWriter {
    public final File file;
    public String content;
    public final CipherFactory cipherFactory;

    public EncryptedFileWriter(File dir, CipherFactory CipherFactory) {
        this.file = new File(dir, "data.gz.aes");
        this.cipherFactory = CipherFactory;
    }

    public final void save() {
        try {
            try(ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                // Both inner streams close before the buffer is read below, which flushes the gzip
                // trailer and the final cipher block into it.
                try(CipherOutputStream cipherOutputStream = cipherFactory.createOutputStream(byteArrayOutputStream)) {
                    try (GZIPOutputStream gzOutputStream = new GZIPOutputStream(cipherOutputStream)) {
                        // A null content throws NullPointerException, which the IOException
                        // handler does not catch; getBytes uses the default charset.
                        gzOutputStream.write(content.getBytes());
                    }
                }
                // The whole encrypted payload sits in memory and is written in one call, replacing
                // any existing file.
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    fileOutputStream.write(byteArrayOutputStream.toByteArray());
                }
            }
        } catch(IOException e) {
            e.printStackTrace();
            ErrorLogger logger = new ErrorLogger().setMessage("DataFile::generateFileOnSD() -> catch1");
            logger.put("reason", e.getMessage());
            // On I/O failure the stack trace is printed, the error is reported and then
            // rethrown to the caller as a RuntimeException.
            logger.send(2);
            throw new RuntimeException(e);
        }
    }

    public final File getFile() {
        return file;
    }
}
