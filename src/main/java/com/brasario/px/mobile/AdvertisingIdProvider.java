package com.brasario.px.mobile;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The device context sent with every event (app, device, OS, locale, device id, bridge) and the
 * advertising id once collected.
 */
class AdvertisingIdProvider extends ValueMap {

    AdvertisingIdProvider(Map<String, Object> map) {
        super(map);
    }

    static AdvertisingIdProvider create(Application app, String deviceId, String bridge) {
        AdvertisingIdProvider context = new AdvertisingIdProvider(new ValueMap());
        PackageInfo info = BrasarioPX.getPackageInfo(app);
        ValueMap appInfo = new ValueMap();
        appInfo.put("name", String.valueOf(info.applicationInfo.loadLabel(app.getPackageManager())));
        appInfo.put("version", info.versionName);
        appInfo.put("build", info.versionCode);
        appInfo.put("namespace", app.getPackageName());
        context.put("app", appInfo);
        ValueMap device = new ValueMap();
        device.put("id", deviceId);
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("model", Build.MODEL);
        context.put("device", device);
        ValueMap os = new ValueMap();
        os.put("name", "Android");
        os.put("version", Build.VERSION.RELEASE);
        context.put("os", os);
        context.put("locale", Locale.getDefault().toString());
        ValueMap libraryInfo = new ValueMap();
        libraryInfo.put("name", "brasario-px-android");
        libraryInfo.put("bridge", bridge);
        context.put("libraryInfo", libraryInfo);
        return context;
    }

    /** A copy of the context as it is now, for one event. */
    AdvertisingIdProvider snapshot() {
        return new AdvertisingIdProvider(new ValueMap(this));
    }

    /**
     * Looks up the advertising id through Google Play services when they are there and counts the
     * latch down when done; without them no id is added.
     */
    void collectAdvertisingId(final Application app, final CountDownLatch latch, final Logger logger) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    Object info = client.getMethod("getAdvertisingIdInfo", android.content.Context.class).invoke(null, app);
                    Object id = info.getClass().getMethod("getId").invoke(info);
                    Object limited = info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
                    if (!Boolean.TRUE.equals(limited) && id != null)
                        put("advertisingId", String.valueOf(id));
                } catch (Throwable t) {
                    logger.debug("Advertising id not available: %s", t);
                } finally {
                    latch.countDown();
                }
            }
        }, "px-advertising-id").start();
    }
}
