package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's back end in tests: an HTTPS server on the loopback address, answering
 * the routes of every server.routes.*Routes class from a {@link Store} seeded from seed/*.json.
 * The app reaches it through its custom-domain server setting, with {@link #url()} as the domain.
 * <p>
 * TLS ends in a front on that port ({@link #relay}), which hands each request to the JDK server (plain
 * HTTP, another loopback port) with its request line made acceptable to it: the app's queries carry
 * characters such as '{', '}', '[', ']' unencoded, as a real PHP back end takes them, and the JDK
 * server refuses a request line that java.net.URI does not parse.
 * <p>
 * TLS key: the PKCS12 file named by -Dstubserver.keystore, else server.p12 next to the
 * -Djavax.net.ssl.trustStore file, else target/server.p12 (build/server-cert.sh makes both
 * files); password -Dstubserver.keystorePassword, default "changeit".
 */
public class StubServer {

    private final HttpServer server;
    private final ServerSocket front;
    private final ExecutorService executor;
    private final Store store;
    private final Router router;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** The front's open connections: stop() closes them, as the JDK server closes its own. */
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    private StubServer(HttpServer server, ServerSocket front, ExecutorService executor, Store store, Router router) {
        this.server = server;
        this.front = front;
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
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ServerSocket front = sslContext().getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        StubServer stub = new StubServer(http, front, executor, store, router);
        http.createContext("/", stub::serve);
        http.start();
        executor.execute(() -> {
            while (!front.isClosed()) {
                Socket client;
                try {
                    client = front.accept();
                } catch (IOException e) {
                    continue; // closed by stop(), or one failed accept
                }
                stub.open.add(client);
                try {
                    if (front.isClosed()) client.close(); // stop() came in between
                    else executor.execute(() -> stub.relay(client));
                } catch (IOException | RuntimeException e) {
                    try {
                        client.close();
                    } catch (IOException ignored) {
                        // already closed
                    }
                }
            }
        });
        return stub;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * One TLS connection of the front, kept open as the client keeps it: each request head goes to
     * the JDK server with its target percent-encoded where java.net.URI would refuse it, then its
     * body (Content-Length bytes; a chunked body is passed on to the end of the connection, which
     * "Connection: close" then ends); the answers flow back as they are.
     */
    private void relay(Socket client) {
        try (Socket c = client; Socket backend = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            c.setTcpNoDelay(true);
            backend.setTcpNoDelay(true);
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream toBackend = backend.getOutputStream();
            executor.execute(() -> {
                try (Socket closing = c) {
                    backend.getInputStream().transferTo(c.getOutputStream());
                } catch (IOException e) {
                    // the exchange is over
                }
            });
            for (boolean more = true; more; ) {
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                for (int b, last4 = 0; last4 != 0x0D0A0D0A; last4 = last4 << 8 | b) {
                    if ((b = in.read()) < 0) return;
                    head.write(b);
                }
                String text = head.toString(StandardCharsets.ISO_8859_1);
                String[] lines = text.split("\r\n");
                more = !text.toLowerCase().matches("(?s).*\r\ntransfer-encoding: *chunked\r\n.*");
                // "METHOD target HTTP/1.1": the target is encoded, the rest kept
                int from = lines[0].indexOf(' ') + 1, to = Math.max(from, lines[0].lastIndexOf(' '));
                StringBuilder out = new StringBuilder(lines[0].substring(0, from));
                for (char ch : lines[0].substring(from, to).toCharArray()) {
                    if (ch < 0x80 && (Character.isLetterOrDigit(ch) || "-_.!~*'();/?:@&=+$,%".indexOf(ch) >= 0)) out.append(ch);
                    else out.append(String.format("%%%02X", (int) ch));
                }
                out.append(lines[0].substring(to)).append("\r\n");
                long length = 0;
                for (int i = 1; i < lines.length; i++) {
                    String name = lines[i].substring(0, Math.max(0, lines[i].indexOf(':'))).trim();
                    String value = lines[i].substring(lines[i].indexOf(':') + 1).trim();
                    if (name.equalsIgnoreCase("Content-Length")) length = Long.parseLong(value);
                    if (more || !name.equalsIgnoreCase("Connection")) out.append(lines[i]).append("\r\n");
                }
                toBackend.write(out.append(more ? "" : "Connection: close\r\n").append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
                if (more) {
                    byte[] buffer = new byte[8192];
                    for (int n; length > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, length))) > 0; length -= n)
                        toBackend.write(buffer, 0, n);
                } else {
                    in.transferTo(toBackend);
                }
                toBackend.flush();
            }
        } catch (IOException | RuntimeException e) {
            // the client went away, or sent what no server takes
        } finally {
            open.remove(client);
        }
    }

    /**
     * Calls are served under this path, as a deployment under a path would: the app builds some URLs
     * as its base URL (ending in "/") + "/path", and the JDK server refuses a request path that
     * starts with "//", while one inside the path is served like "/".
     */
    static final String BASE_PATH = "/learning";

    /** How a seed names this server's own address (scheme, host, port and base path) in a value. */
    public static final String SERVER = "{server}";

    /** "https://&lt;loopback address&gt;:&lt;port&gt;/learning", no trailing slash: the value for the custom domain. */
    public String url() {
        return "https://" + front.getInetAddress().getHostAddress() + ":" + front.getLocalPort() + BASE_PATH;
    }

    public int port() {
        return front.getLocalPort();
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
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            if (path.startsWith(BASE_PATH + "/")) path = path.substring(BASE_PATH.length());
            request = new Request(exchange.getRequestMethod().toUpperCase(), path,
                    exchange.getRequestURI().getRawQuery(), body, exchange.getRequestHeaders().getFirst("Content-Type"),
                    exchange.getRequestHeaders(), store);
            request.bytes = raw;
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
        // a seed's addresses on this server are written "{server}/..."
        byte[] bytes = response.bytes != null ? response.bytes : response.body.replace(SERVER, url()).getBytes(StandardCharsets.UTF_8);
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
