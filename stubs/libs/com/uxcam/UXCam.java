// Stand-in for the UXCam SDK: not served by Maven Central; only the members this app calls. Keeps identity, properties and occluded views in memory; records nothing.
package com.uxcam;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UXCam {
    private static volatile boolean recording;
    private static volatile String userIdentity;
    private static final Map<String, Object> userProperties = new HashMap<>();
    private static final List<WeakReference<View>> occludedViews = new ArrayList<>();

    private UXCam() {
    }

    public static boolean isRecording() {
        return recording;
    }

    public static void stopSessionAndUploadData() {
        recording = false;
    }

    public static void setUserIdentity(String identity) {
        userIdentity = identity;
    }

    public static synchronized void setUserProperty(String key, Object value) {
        userProperties.put(key, value);
    }

    public static synchronized void occludeSensitiveView(View view) {
        occludedViews.add(new WeakReference<>(view));
    }
}
