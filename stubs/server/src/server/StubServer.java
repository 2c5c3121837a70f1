package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the app's back end in tests: an HTTPS server on the loopback address, answering
 * the routes of every server.routes.*Routes class from a {@link Store} seeded from seed/*.json.
 * The app reaches it through its custom-domain server setting, with {@link #url()} as the domain.
 * <p>
 * TLS key: the PKCS12 file named by -Dstubserver.keystore, else server.p12 next to the
 * -Djavax.net.ssl.trustStore file, else target/server.p12 (build/server-cert.sh makes both
 * files); password -Dstubserver.keystorePassword, default "changeit".
 */
public class StubServer {

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Router router;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private StubServer(HttpsServer server, ExecutorService executor, Store store, Router router) {
        this.server = server;
        this.executor = executor;
        this.store = store;
        this.router = router;
    }

    /** Starts a server with a fresh store on the given port (0: any free port). */
    public static StubServer start(int port) throws IOException {
        ClassLoader loader = StubServer.class.getClassLoader();
        Store store = Store.seeded(loader);
        Router router = new Router();
        try {
            router.discover(loader);
        } catch (ReflectiveOperationException e) {
            throw new IOException("cannot load server.routes", e);
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        https.setExecutor(executor);
        StubServer stub = new StubServer(https, executor, store, router);
        https.createContext("/", stub::serve);
        https.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Calls are served under this path, as a deployment under a path would: the app builds some URLs
     * as its base URL (ending in "/") + "/path", and the JDK server refuses a request path that
     * starts with "//", while one inside the path is served like "/".
     */
    static final String BASE_PATH = "/learning";

    /** "https://&lt;loopback address&gt;:&lt;port&gt;/learning", no trailing slash: the value for the custom domain. */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "https://" + address.getAddress().getHostAddress() + ":" + address.getPort() + BASE_PATH;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    /** Every call served so far, as "METHOD /path?query -> status", in order. */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static File keyStoreFile() {
        String named = System.getProperty("stubserver.keystore");
        if (named != null && !named.isEmpty()) {
            return new File(named);
        }
        String trust = System.getProperty("javax.net.ssl.trustStore");
        if (trust != null && !trust.isEmpty()) {
            return new File(new File(trust).getAbsoluteFile().getParentFile(), "server.p12");
        }
        return new File("target", "server.p12");
    }

    public static char[] keyStorePassword() {
        return System.getProperty("stubserver.keystorePassword", "changeit").toCharArray();
    }

    private static SSLContext sslContext() throws IOException {
        File file = keyStoreFile();
        if (!file.isFile()) {
            throw new IOException("no TLS key store at " + file.getAbsolutePath() + " (run build/server-cert.sh <target dir>)");
        }
        try (InputStream in = new FileInputStream(file)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, keyStorePassword());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, keyStorePassword());
            // The default provider: under Robolectric that is Conscrypt, and a SunJSSE context
            // there leaves the client with "Connection reset".
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load TLS key store " + file, e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        Request request = null;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            if (path.startsWith(BASE_PATH + "/")) path = path.substring(BASE_PATH.length());
            request = new Request(exchange.getRequestMethod().toUpperCase(), path,
                    exchange.getRequestURI().getRawQuery(), body, exchange.getRequestHeaders().getFirst("Content-Type"),
                    exchange.getRequestHeaders(), store);
            Router.Handler handler = router.find(request);
            if (handler == null) {
                System.err.println("StubServer: no route for " + request);
                response = Response.error(404, "No stub route for " + request.method + " " + request.path);
            } else {
                response = handler.handle(request);
            }
        } catch (Request.Unauthorized e) {
            response = Response.error(401, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.error(500, String.valueOf(e));
        }
        calls.add((request == null ? exchange.getRequestMethod() + " " + exchange.getRequestURI() : request) + " -> " + response.status);
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        if (response.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
        }
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server until the process ends: [port] (default 0); prints its URL. */
    public static void main(String[] args) throws Exception {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.url());
        Thread.currentThread().join();
    }
}
