package server;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;

/**
 * Maps a method and a path to a handler. A pattern is a path whose segments may be {name}
 * placeholders (the last may be {name...}: the rest of the path), optionally followed by ?key=value pairs that the call's parameters (query, form or
 * JSON body) must hold as well: most calls differ only by their action
 * ("/mobile/login.php?action=get_academies"), token calls by their grant_type. The base URL's
 * path does not count: the app's bases all end in "/", and paths are matched from there.
 * A route with more query conditions wins over one with fewer, a rest-of-path route loses to all; two routes with the same method
 * and pattern are an error.
 */
public class Router {

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final String pattern;
        final String[] segments;
        final Map<String, String> conditions;
        final Handler handler;
        final String owner;

        Route(String method, String pattern, Handler handler, String owner) {
            this.method = method;
            this.pattern = pattern;
            int q = pattern.indexOf('?');
            String path = Request.normalize(q < 0 ? pattern : pattern.substring(0, q));
            this.segments = path.split("/", -1);
            this.conditions = Request.decodeForm(q < 0 ? "" : pattern.substring(q + 1));
            this.handler = handler;
            this.owner = owner;
        }

        boolean matches(Request request, Map<String, String> pathParams) {
            if (!method.equals(request.method) && !"*".equals(method)) {
                return false;
            }
            String[] actual = request.path.split("/", -1);
            // A last segment "{name...}" takes the rest of the path, slashes included (an S3 key).
            boolean rest = segments[segments.length - 1].endsWith("...}");
            if (rest && actual.length > segments.length) {
                String[] joined = java.util.Arrays.copyOf(actual, segments.length);
                joined[segments.length - 1] = String.join("/", java.util.Arrays.copyOfRange(actual, segments.length - 1, actual.length));
                actual = joined;
            }
            if (actual.length != segments.length) {
                return false;
            }
            Map<String, String> found = new LinkedHashMap<>();
            for (int i = 0; i < segments.length; i++) {
                String s = segments[i];
                if (s.startsWith("{") && s.endsWith("}")) {
                    found.put(s.substring(1, s.length() - (s.endsWith("...}") ? 4 : 1)), actual[i]);
                } else if (!s.equals(actual[i])) {
                    return false;
                }
            }
            for (Map.Entry<String, String> c : conditions.entrySet()) {
                if (!c.getValue().equals(request.param(c.getKey()))) {
                    return false;
                }
            }
            pathParams.putAll(found);
            return true;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private String owner = "?";

    public Router get(String pattern, Handler handler) {
        return add("GET", pattern, handler);
    }

    public Router post(String pattern, Handler handler) {
        return add("POST", pattern, handler);
    }

    public Router put(String pattern, Handler handler) {
        return add("PUT", pattern, handler);
    }

    public Router delete(String pattern, Handler handler) {
        return add("DELETE", pattern, handler);
    }

    /** method "*" matches every method. */
    public synchronized Router add(String method, String pattern, Handler handler) {
        Route route = new Route(method, pattern, handler, owner);
        for (Route r : routes) {
            if (r.method.equals(route.method) && String.join("/", r.segments).equals(String.join("/", route.segments))
                    && r.conditions.equals(route.conditions)) {
                throw new IllegalStateException(method + " " + pattern + " is registered by both " + r.owner + " and " + owner);
            }
        }
        routes.add(route);
        // More conditions first; a rest-of-path route only after every fixed one.
        routes.sort(java.util.Comparator.comparing((Route r) -> r.segments[r.segments.length - 1].endsWith("...}"))
                .thenComparing(r -> -r.conditions.size()));
        return this;
    }

    /** The handler for the request, with its {name} values put into request.pathParams; or null. */
    public synchronized Handler find(Request request) {
        for (Route r : routes) {
            Map<String, String> params = new LinkedHashMap<>();
            if (r.matches(request, params)) {
                request.pathParams.putAll(params);
                return r.handler;
            }
        }
        return null;
    }

    /** Registers every server.routes.*Routes class found on the loader's class path. */
    public void discover(ClassLoader loader) throws IOException, ReflectiveOperationException {
        String folder = "server/routes";
        Set<String> names = new TreeSet<>(); // a sandbox loader may list a folder twice
        Enumeration<URL> urls = loader.getResources(folder);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                File[] files;
                try {
                    files = new File(url.toURI()).listFiles();
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
                if (files != null) {
                    for (File f : files) {
                        names.add(f.getName());
                    }
                }
            } else if ("jar".equals(url.getProtocol())) {
                for (Enumeration<JarEntry> e = ((JarURLConnection) url.openConnection()).getJarFile().entries(); e.hasMoreElements(); ) {
                    String n = e.nextElement().getName();
                    if (n.startsWith(folder + "/") && n.indexOf('/', folder.length() + 1) < 0) {
                        names.add(n.substring(folder.length() + 1));
                    }
                }
            }
        }
        for (String n : names) {
            if (n.endsWith("Routes.class") && !n.contains("$")) {
                String className = "server.routes." + n.substring(0, n.length() - ".class".length());
                Routes part = (Routes) Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
                owner = className;
                part.register(this);
            }
        }
        owner = "?";
    }
}
