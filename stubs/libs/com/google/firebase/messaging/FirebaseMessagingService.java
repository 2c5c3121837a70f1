// Stand-in for Firebase Cloud Messaging's service: not served by Maven Central; only the members this app calls.
// Delivers the intents the messaging service receives to the callbacks, on a worker thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A single worker thread turns each start intent into one callback, then stops that start.
 */
public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(() -> {
            try {
                if (intent != null) dispatch(intent);
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private void dispatch(Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(extras.getString("token"));
        } else if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            // Send events and errors also reach onMessageReceived here; Firebase Cloud Messaging
            // gives them their own callbacks.
            if ("deleted_messages".equals(extras.getString("message_type"))) {
                onDeletedMessages();
            } else {
                onMessageReceived(new RemoteMessage(extras));
            }
        }
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }
}
