/*
 * Converts between JSON text and plain Java values. Parsing accepts only a top-level JSON object,
 * which BrasarioUtils.toValueMap turns into a map, and any parse failure surfaces as IOException.
 * toJson goes the other way, recursively turning maps, collections and scalars into org.json
 * values.
 */
package com.brasario.px.mobile;

import com.brasario.px.mobile.internal.BrasarioUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.Map;

/**
 * The SDK's JSON serializer (the files name it by this name): JSON text to maps and lists of
 * plain values, and maps back to JSON text.
 */
class AnnouncementOptionsDialog {

    static final AnnouncementOptionsDialog DEFAULT = new AnnouncementOptionsDialog();

    Map<String, Object> parseJson(String json) throws IOException {
        try {
            Object value = new JSONTokener(json).nextValue();
            // Text whose first value is an array, string, number or literal is rejected here;
            // empty text makes nextValue throw, which becomes an IOException below.
            if (!(value instanceof JSONObject))
                throw new IOException("Not a JSON object");
            return BrasarioUtils.toValueMap((JSONObject) value);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The same as parseJson, under the name the web bridge uses. */
    Map<String, Object> deserialize(String json) throws IOException {
        return parseJson(json);
    }

    Map<String, Object> readJson(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader in = new BufferedReader(reader);
        char[] buffer = new char[4096];
        int read;
        // Reads the reader to its end in 4096-char chunks before parsing anything; the reader is
        // not closed here.
        while ((read = in.read(buffer)) != -1)
            text.append(buffer, 0, read);
        return parseJson(text.toString());
    }

    String toJson(Map<String, ?> map) {
        return toJsonValue(map).toString();
    }

    static Object toJsonValue(Object value) {
        try {
            if (value instanceof Map) {
                JSONObject json = new JSONObject();
                // Keys become strings through String.valueOf, so a null key is written as "null"
                // and keys with the same text overwrite each other.
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                    json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
                return json;
            }
            if (value instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object item : (Collection<?>) value)
                    array.put(toJsonValue(item));
                return array;
            }
            if (value == null)
                return JSONObject.NULL;
            if (value instanceof Number || value instanceof Boolean || value instanceof String)
                return value;
            // Enums are written by name(), so a toString override is ignored; any other object
            // falls back to its String.valueOf text.
            if (value instanceof Enum)
                return ((Enum<?>) value).name();
            return String.valueOf(value);
        } catch (JSONException e) {
            return String.valueOf(value);
        }
    }
}
