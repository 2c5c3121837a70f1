package com.brasario.px.mobile.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brasario.px.mobile.ValueMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helpers of the SDK: checks, preferences, streams and files, JSON, handlers and views.
 */
public final class BrasarioUtils {

    private BrasarioUtils() {
    }

    /** The SDK's own thread pool for network calls; shut down with the client. */
    public static class InternalExecutor extends ThreadPoolExecutor {
        public InternalExecutor() {
            super(1, 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNull(Object value) {
        return value == null;
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || text.length() == 0 || text.toString().trim().length() == 0;
    }

    public static boolean isNullOrEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map map) {
        return isNullOrEmpty(map);
    }

    public static boolean isEmpty(Object value) {
        if (value instanceof Map)
            return ((Map) value).isEmpty();
        if (value instanceof CharSequence)
            return isNullOrEmpty((CharSequence) value);
        return value == null;
    }

    public static void assertNotNull(Object value, String name) {
        if (value == null)
            throw new NullPointerException(name + " == null");
    }

    /** The value within [min, max]. */
    public static long coerce(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The duration in milliseconds within [min, max]. */
    public static long coerceDuration(long value, TimeUnit unit, long min, TimeUnit minUnit, long max, TimeUnit maxUnit) {
        return coerce(unit.toMillis(value), minUnit.toMillis(min), maxUnit.toMillis(max));
    }

    /** The SDK's preferences of one client, named by its tag. */
    public static SharedPreferences getSharedPreferences(Context context, String tag) {
        return context.getSharedPreferences("brasario-px-android-" + tag, Context.MODE_PRIVATE);
    }

    public static void copySharedPreferences(SharedPreferences from, SharedPreferences to) {
        SharedPreferences.Editor editor = to.edit();
        for (Map.Entry<String, ?> entry : from.getAll().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String)
                editor.putString(entry.getKey(), (String) value);
            else if (value instanceof Integer)
                editor.putInt(entry.getKey(), (Integer) value);
            else if (value instanceof Long)
                editor.putLong(entry.getKey(), (Long) value);
            else if (value instanceof Float)
                editor.putFloat(entry.getKey(), (Float) value);
            else if (value instanceof Boolean)
                editor.putBoolean(entry.getKey(), (Boolean) value);
        }
        editor.apply();
    }

    /**
     * The device id the SDK sends: kept in the preferences once made; null when collecting it is
     * off.
     */
    public static String deviceIdPreferences(Context context, boolean collect, SharedPreferences prefs) {
        if (!collect)
            return null;
        String deviceId = prefs.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    /** Whether an activity of this app handles links of the scheme. */
    public static boolean hasDeepLinkScheme(Context context, String scheme) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://"));
        intent.setPackage(context.getPackageName());
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static Reader readerOf(String text) {
        return new StringReader(text == null ? "" : text);
    }

    /** The downloaded settings with the stored ones filled in where the download has no value. */
    public static Map<String, Object> mergeSettings(Map<String, Object> downloaded, Map<String, Object> stored) {
        Map<String, Object> merged = new LinkedHashMap<>(stored);
        merged.putAll(downloaded);
        return merged;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    public static String readStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The file's text; null when it can't be read (for example when it doesn't exist yet). */
    public static String readFileToString(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readStreamToString(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeStreamToFile(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
    }

    public static void copyToFile(InputStream in, File file) throws IOException {
        writeStreamToFile(in, file);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }

    /**
     * Puts a downloaded archive in place: the folder at to is replaced by the archive's files.
     * The archive itself stays where it is (its presence tells that the download is done).
     */
    public static boolean moveFile(String from, String to) {
        File target = new File(to);
        deleteRecursively(target);
        try {
            unzip(from, to);
            return true;
        } catch (IOException e) {
            deleteRecursively(target);
            return false;
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursively(child);
        file.delete();
    }

    /** Unpacks a zip into a folder; entries that would land outside it are skipped. */
    public static void unzip(String zipPath, String targetDir) throws IOException {
        File target = new File(targetDir);
        target.mkdirs();
        String targetPath = target.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(targetPath))
                    continue;
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        copy(zip, os);
                    }
                }
            }
        }
    }

    public static String optString(JSONObject json, String key, String fallback) {
        if (json == null || !json.has(key) || json.isNull(key))
            return fallback;
        return json.optString(key, fallback);
    }

    public static String getString(JSONObject json, String key) {
        return optString(json, key, null);
    }

    public static String getStringOrDefault(JSONObject json, String key, String fallback) {
        return optString(json, key, fallback);
    }

    /** The JSON object as a ValueMap, nested objects and arrays turned into maps and lists. */
    public static ValueMap toValueMap(JSONObject json) {
        ValueMap map = new ValueMap();
        if (json == null)
            return map;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(json.opt(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) {
        if (value instanceof JSONObject)
            return toValueMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++)
                list.add(fromJson(array.opt(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** The handler of the view's thread, or of the main thread while the view is detached. */
    public static Handler getHandler(View view) {
        Handler handler = view == null ? null : view.getHandler();
        return handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public static Handler handlerFor(View view) {
        return getHandler(view);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null)
            return;
        View focus = activity.getCurrentFocus();
        if (focus == null)
            return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** Makes sure the activity's window has its decor view, where engagements are added. */
    public static void prepareActivity(Activity activity) {
        activity.getWindow().getDecorView();
    }

    /** Opens the link under "url" of the properties in the app that handles it. */
    public static void openExternalLink(JSONObject properties, Context context) {
        String url = optString(properties, "url", null);
        if (isNullOrEmpty(url))
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Screen rectangles of the touch areas the page reports under "touchAreas" (x, y, width,
     * height in page pixels), shifted by the view's top; an area without size stands for the
     * whole screen, given as a rectangle with all sides negative.
     */
    public static List<Rect> createTouchAreas(JSONObject payload, int top, float density) {
        List<Rect> areas = new ArrayList<>();
        JSONArray list = payload.optJSONArray("touchAreas");
        if (list == null)
            return areas;
        for (int i = 0; i < list.length(); i++) {
            JSONObject area = list.optJSONObject(i);
            if (area == null)
                continue;
            double width = area.optDouble("width", -1);
            double height = area.optDouble("height", -1);
            if (width < 0 || height < 0) {
                areas.add(new Rect(-1, -1, -1, -1));
                continue;
            }
            int left = (int) (area.optDouble("x", 0) * density);
            int areaTop = (int) (area.optDouble("y", 0) * density) + top;
            areas.add(new Rect(left, areaTop, left + (int) (width * density), areaTop + (int) (height * density)));
        }
        return areas;
    }
}
