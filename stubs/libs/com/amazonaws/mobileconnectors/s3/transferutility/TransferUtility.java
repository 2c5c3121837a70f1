// Stand-in for the AWS Mobile SDK for Android: not served by Maven Central; only the members this app calls.
// Transfers are plain HTTP PUT/GET of the whole object at the client's endpoint (unsigned), run on worker
// threads; listeners hear state and progress on the main thread (the listener set when the news is
// delivered, so one set right after upload() hears it all). Records live for the process.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final Map<Integer, TransferObserver> RECORDS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /**
     * The records sit in this in-memory map only, whereas the SDK's TransferUtility keeps them in
     * a SQLite database and can read them back after the app restarts.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final AmazonS3Client s3;

    private TransferUtility(AmazonS3Client s3) {
        this.s3 = s3;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private AmazonS3Client s3;

        public Builder s3Client(AmazonS3Client s3) {
            this.s3 = s3;
            return this;
        }

        public Builder context(Context context) {
            return this;
        }

        /**
         * The context is ignored and no argument is checked here, while the SDK's build() throws
         * IllegalArgumentException when no S3 client or no context was set.
         */
        public TransferUtility build() {
            return new TransferUtility(s3);
        }
    }

    public TransferObserver upload(String bucket, String key, File file) {
        return start(new TransferObserver(NEXT_ID.getAndIncrement(), TransferType.UPLOAD, bucket, key, file));
    }

    public TransferObserver download(String bucket, String key, File file, TransferListener listener) {
        TransferObserver observer = new TransferObserver(NEXT_ID.getAndIncrement(), TransferType.DOWNLOAD, bucket, key, file);
        observer.setTransferListener(listener);
        return start(observer);
    }

    public TransferObserver getTransferById(int id) {
        return RECORDS.get(id);
    }

    public List<TransferObserver> getTransfersWithType(TransferType type) {
        List<TransferObserver> list = new ArrayList<>();
        for (TransferObserver o : RECORDS.values()) {
            if (type == TransferType.ANY || o.type == type) list.add(o);
        }
        return list;
    }

    public boolean pause(int id) {
        TransferObserver o = RECORDS.get(id);
        if (o == null || isFinal(o.state)) return false;
        setState(o, TransferState.PENDING_PAUSE);
        return true;
    }

    public TransferObserver resume(int id) {
        TransferObserver o = RECORDS.get(id);
        if (o == null) return null;
        if (o.state == TransferState.PAUSED || o.state == TransferState.FAILED || o.state == TransferState.WAITING_FOR_NETWORK) {
            setState(o, TransferState.RESUMED_WAITING);
            submit(o);
        }
        return o;
    }

    public boolean cancel(int id) {
        TransferObserver o = RECORDS.get(id);
        if (o == null || isFinal(o.state)) return false;
        if (o.state != TransferState.PENDING_CANCEL) // a cancel under way ends once the worker stops
            setState(o, o.state == TransferState.IN_PROGRESS ? TransferState.PENDING_CANCEL : TransferState.CANCELED);
        return true;
    }

    public void cancelAllWithType(TransferType type) {
        for (TransferObserver o : getTransfersWithType(type)) cancel(o.id);
    }

    public boolean deleteTransferRecord(int id) {
        cancel(id);
        return RECORDS.remove(id) != null;
    }

    private TransferObserver start(TransferObserver o) {
        RECORDS.put(o.id, o);
        submit(o);
        return o;
    }

    private void submit(final TransferObserver o) {
        EXECUTOR.execute(() -> run(o));
    }

    private void run(TransferObserver o) {
        if (o.state == TransferState.CANCELED || o.state == TransferState.PENDING_CANCEL) {
            setState(o, TransferState.CANCELED);
            return;
        }
        setState(o, TransferState.IN_PROGRESS);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(s3.getResourceUrl(o.bucket, o.key)).openConnection();
            boolean done;
            if (o.type == TransferType.UPLOAD) {
                o.bytesTotal = o.file.length();
                // The SDK signs each request with the client's credentials and sends large files
                // as a multipart upload; here the whole file goes in this one PUT.
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(o.bytesTotal);
                try (InputStream in = new FileInputStream(o.file); OutputStream out = connection.getOutputStream()) {
                    done = copy(o, in, out);
                }
                if (done) check(connection);
            } else {
                check(connection);
                o.bytesTotal = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(o.file)) {
                    done = copy(o, in, out);
                }
            }
            // cancelled while the answer was awaited: the transfer ends cancelled
            if (done) setState(o, o.state == TransferState.PENDING_CANCEL ? TransferState.CANCELED : TransferState.COMPLETED);
        } catch (final IOException e) {
            setState(o, TransferState.FAILED);
            MAIN.post(() -> { if (o.listener != null) o.listener.onError(o.id, e); });
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /** Copies in chunks, reporting progress; false when the transfer was paused or cancelled meanwhile. */
    private boolean copy(final TransferObserver o, InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        o.bytesTransferred = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (o.state == TransferState.PENDING_CANCEL) {
                setState(o, TransferState.CANCELED);
                return false;
            }
            if (o.state == TransferState.PENDING_PAUSE) {
                setState(o, TransferState.PAUSED);
                return false;
            }
            out.write(buffer, 0, n);
            o.bytesTransferred += n;
            final long current = o.bytesTransferred, total = o.bytesTotal;
            MAIN.post(() -> { if (o.listener != null) o.listener.onProgressChanged(o.id, current, total); });
        }
        return true;
    }

    private static void check(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code / 100 != 2) throw new IOException("S3 answered " + code + " " + connection.getResponseMessage());
    }

    private static boolean isFinal(TransferState state) {
        return state == TransferState.COMPLETED || state == TransferState.CANCELED;
    }

    private static void setState(final TransferObserver o, final TransferState state) {
        o.state = state;
        MAIN.post(() -> { if (o.listener != null) o.listener.onStateChanged(o.id, state); });
    }
}
