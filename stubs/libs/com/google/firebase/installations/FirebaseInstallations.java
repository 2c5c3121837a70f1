// Stand-in for Firebase Installations: not served by Maven Central; only the members this app calls.
// The installation id is made once and kept in the app's preferences.
package com.google.firebase.installations;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.ByteBuffer;
import java.util.UUID;

public class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();
    private String id;

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getId() {
        if (id == null) {
            SharedPreferences prefs = application().getSharedPreferences("com.google.firebase.installations", 0);
            id = prefs.getString("fid", null);
            if (id == null) {
                id = newId();
                prefs.edit().putString("fid", id).apply();
            }
        }
        return Tasks.forResult(id);
    }

    /** 22 characters: 16 random bytes, the first four bits set to 0111, URL-safe base64 without padding. */
    private static String newId() {
        UUID uuid = UUID.randomUUID();
        byte[] bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
        bytes[0] = (byte) (0x70 | (bytes[0] & 0x0f));
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).substring(0, 22);
    }

    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
