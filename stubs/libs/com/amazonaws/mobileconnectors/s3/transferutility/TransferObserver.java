// Stand-in for the AWS Mobile SDK for Android: not served by Maven Central; only the members this app calls.
package com.amazonaws.mobileconnectors.s3.transferutility;

import java.io.File;

public class TransferObserver {
    final int id;
    final TransferType type;
    final String bucket;
    final String key;
    final File file;
    volatile TransferState state = TransferState.WAITING;
    volatile long bytesTransferred;
    volatile long bytesTotal;
    volatile TransferListener listener;

    TransferObserver(int id, TransferType type, String bucket, String key, File file) {
        this.id = id;
        this.type = type;
        this.bucket = bucket;
        this.key = key;
        this.file = file;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public TransferState getState() {
        return state;
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }
}
