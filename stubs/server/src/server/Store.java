package server;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in back end's data: named entries (a collection is a JSON array of objects with an
 * "id", anything else is a single value), seeded from every seed/*.json on the class path (one file
 * per part, read in name order; each file's top-level keys become entries, see {@link #seed}).
 * Reads hand out copies; writes change what later reads return. One Store per server start.
 */
public class Store {

    public static final String SEED_FOLDER = "seed";

    private final Map<String, Object> entries = new LinkedHashMap<>();
    private final Map<String, String> seededFrom = new LinkedHashMap<>();

    /** The current time (UTC) as the stored dates hold it: "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return java.time.LocalDateTime.now(java.time.ZoneOffset.UTC).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** A store seeded from every seed/*.json on the class path of the given loader. */
    public static Store seeded(ClassLoader loader) throws IOException {
        Store store = new Store();
        Set<String> names = new TreeSet<>(); // a sandbox loader may list a folder twice
        Enumeration<URL> folders = loader.getResources(SEED_FOLDER);
        while (folders.hasMoreElements()) {
            names.addAll(listJson(folders.nextElement()));
        }
        for (String name : names) {
            try (InputStream in = loader.getResourceAsStream(SEED_FOLDER + "/" + name)) {
                store.seed(name, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return store;
    }

    private static List<String> listJson(URL folder) throws IOException {
        List<String> names = new ArrayList<>();
        if ("file".equals(folder.getProtocol())) {
            Path dir;
            try {
                dir = Paths.get(folder.toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (java.util.stream.Stream<Path> files = Files.list(dir)) {
                files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".json")).forEach(names::add);
            }
        } else if ("jar".equals(folder.getProtocol())) {
            JarFile jar = ((JarURLConnection) folder.openConnection()).getJarFile();
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                String n = e.nextElement().getName();
                if (n.startsWith(SEED_FOLDER + "/") && n.endsWith(".json") && n.indexOf('/', SEED_FOLDER.length() + 1) < 0) {
                    names.add(n.substring(SEED_FOLDER.length() + 1));
                }
            }
        }
        return names;
    }

    /**
     * Adds the top-level keys of one seed file. A key holding an array of objects is a collection:
     * several files may add items to it (an "id" named twice is an error). Any other key belongs to
     * one file.
     */
    public synchronized void seed(String fileName, String json) {
        JSONObject root;
        try {
            root = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException("seed/" + fileName + " is not a JSON object: " + e.getMessage(), e);
        }
        for (Iterator<String> keys = root.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = root.opt(key);
            Object existing = entries.get(key);
            if (existing == null) {
                entries.put(key, value);
                seededFrom.put(key, fileName);
            } else if (existing instanceof JSONArray && value instanceof JSONArray) {
                JSONArray items = (JSONArray) value;
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null && item.has("id") && byId(key, item.opt("id")) != null) {
                        throw new IllegalStateException("seed " + key + " id " + item.opt("id") + " is in seed/" + fileName + " and an earlier file");
                    }
                    ((JSONArray) existing).put(items.opt(i));
                }
            } else {
                throw new IllegalStateException("seed key \"" + key + "\" is in both seed/" + seededFrom.get(key) + " and seed/" + fileName);
            }
        }
    }

    // ---- single values

    /** A copy of the value stored under key (JSONObject, JSONArray, String, Number, Boolean), or null. */
    public synchronized Object get(String key) {
        return copy(entries.get(key));
    }

    public synchronized JSONObject getObject(String key) {
        Object value = get(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public synchronized void put(String key, Object value) {
        entries.put(key, copy(value));
    }

    // ---- collections: arrays of objects with an "id"

    /** A copy of every object in the collection, in order; empty when there is none. */
    public synchronized List<JSONObject> list(String collection) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : items(collection)) {
            out.add((JSONObject) copy(item));
        }
        return out;
    }

    /** Copies of the objects whose field equals value (compared as text, case kept). */
    public synchronized List<JSONObject> where(String collection, String field, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : items(collection)) {
            if (item.has(field) && String.valueOf(item.opt(field)).equals(String.valueOf(value))) {
                out.add((JSONObject) copy(item));
            }
        }
        return out;
    }

    public synchronized JSONObject first(String collection, String field, Object value) {
        List<JSONObject> found = where(collection, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized JSONObject byId(String collection, Object id) {
        return first(collection, "id", id);
    }

    /** Appends a copy of item; an item without "id" gets the next free number. Returns the stored copy. */
    public synchronized JSONObject insert(String collection, JSONObject item) {
        JSONObject stored = (JSONObject) copy(item);
        try {
            if (!stored.has("id")) {
                long max = 0;
                for (JSONObject existing : items(collection)) {
                    max = Math.max(max, existing.optLong("id", 0));
                }
                stored.put("id", max + 1);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        array(collection).put(stored);
        return (JSONObject) copy(stored);
    }

    /** Sets the given fields on the object with this id. Returns the updated copy, or null when absent. */
    public synchronized JSONObject update(String collection, Object id, JSONObject fields) {
        for (JSONObject item : items(collection)) {
            if (String.valueOf(item.opt("id")).equals(String.valueOf(id))) {
                try {
                    for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        item.put(key, copy(fields.opt(key)));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return (JSONObject) copy(item);
            }
        }
        return null;
    }

    /** Removes the objects whose field equals value; returns how many were removed. */
    public synchronized int delete(String collection, String field, Object value) {
        JSONArray old = array(collection);
        JSONArray kept = new JSONArray();
        int removed = 0;
        for (int i = 0; i < old.length(); i++) {
            JSONObject item = old.optJSONObject(i);
            if (item != null && item.has(field) && String.valueOf(item.opt(field)).equals(String.valueOf(value))) {
                removed++;
            } else {
                kept.put(old.opt(i));
            }
        }
        entries.put(collection, kept);
        return removed;
    }

    private List<JSONObject> items(String collection) {
        List<JSONObject> out = new ArrayList<>();
        Object value = entries.get(collection);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    out.add(array.optJSONObject(i));
                }
            }
        }
        return out;
    }

    private JSONArray array(String collection) {
        Object value = entries.get(collection);
        if (value == null) {
            value = new JSONArray();
            entries.put(collection, value);
        }
        if (!(value instanceof JSONArray)) {
            throw new IllegalStateException("store entry \"" + collection + "\" is not a collection");
        }
        return (JSONArray) value;
    }

    private static Object copy(Object value) {
        try {
            if (value instanceof JSONObject) {
                return new JSONObject(value.toString());
            }
            if (value instanceof JSONArray) {
                return new JSONArray(value.toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return value;
    }
}
