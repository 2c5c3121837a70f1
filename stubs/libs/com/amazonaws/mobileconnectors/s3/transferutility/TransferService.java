// Stand-in for the AWS Mobile SDK for Android: not served by Maven Central; only the members this app calls.
// The transfers run on TransferUtility's own threads; this service only has to exist for start/stop calls.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TransferService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
