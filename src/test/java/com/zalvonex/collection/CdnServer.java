/*
 * Each request runs handle on a daemon pool thread: it is logged and its body drained, then it is
 * answered from /stats, an override or a file under the canonical root, in that order. The request
 * log and the override map are shared between those threads and the test thread, hence a
 * synchronized list and a concurrent map. start binds and starts serving at once, and stop must be
 * called to free the port for the next test.
 */
package com.zalvonex.collection;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's data server (CDN) on this machine: a plain static file server on
 * 127.0.0.1 serving stubs/cdn (categories.js, one <Category>.js per category, <base>.jpg and
 * <base>_tn0.jpg images, the remote config collection.js). Missing files get 404. It also answers
 * 200 "OK" for /stats (the app's stats push) and records every request as
 * "METHOD /path?rawquery" so tests can check what the app asked for.
 */
public final class CdnServer {
    /**
     * GalleryTest's expected share and link texts contain this port, so changing it breaks those
     * assertions.
     */
    public static final int DEFAULT_PORT = 8765;
    /**
     * Resolved against the working directory of the test run.
     */
    public static final File DEFAULT_ROOT = new File("stubs/cdn");

    private final HttpServer server;
    private final ExecutorService executor;
    private final File root;
    /**
     * Handler threads append while the test thread reads; requests() copies under the same lock,
     * so the snapshot is never half-updated.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Keyed by decoded request path; an empty string stands for a 404 answer.
     */
    private final java.util.Map<String, String> overrides = new java.util.concurrent.ConcurrentHashMap<>();

    private CdnServer(int port, File root) throws IOException {
        // Canonicalised once, so the containment check in handle compares canonical paths on both
        // sides.
        this.root = root.getCanonicalFile();
        // The JDK opens the listening socket with SO_REUSEADDR, so the same port can be bound
        // again right after stop().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        // Daemon threads let the JVM exit even if stop is never called; a cached pool answers
        // concurrent requests, such as several thumbnails loading at once, in parallel.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cdn-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static CdnServer start(int port, File root) throws IOException {
        return new CdnServer(port, root);
    }

    public static CdnServer start() throws IOException {
        return start(DEFAULT_PORT, DEFAULT_ROOT);
    }

    public void stop() {
        // Delay 0 closes the listener without waiting for exchanges in flight; shutdownNow then
        // interrupts any handler still running.
        server.stop(0);
        executor.shutdownNow();
    }

    /** A snapshot of the requests received so far, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Serves text at path ("/collection.js") instead of the file; null text answers 404. */
    public CdnServer put(String path, String text) {
        // ConcurrentHashMap rejects null values, so null is stored as "", which handle answers
        // with 404 and an empty body; an explicit "" text therefore also gives 404.
        overrides.put(path, text == null ? "" : text);
        return this;
    }

    public int port() {
        // The bound port; it differs from the constructor argument when 0 asked the system for a
        // free one.
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Path and query are logged raw, for example GET /stats?a=b%20c, and tests compare
            // against these exact strings.
            String query = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath()
                    + (query != null ? "?" + query : ""));
            // The request body is read in full before the reply, so a request that sent one is
            // fully consumed.
            ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            // Matched on the decoded path, so /stats with any query string still gets OK.
            if (path.equals("/stats")) {
                send(ex, 200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Overrides are checked before files, which lets a test replace /Cats.js or turn it
            // into a 404.
            if (overrides.containsKey(path)) {
                String text = overrides.get(path);
                send(ex, text.isEmpty() ? 404 : 200, contentType(path), text.getBytes(StandardCharsets.UTF_8));
                return;
            }
            // A leading slash still resolves under root, and canonicalising collapses "..", so
            // /../x lands outside root and is refused by startsWith, as a directory is by isFile.
            File file = new File(root, path).getCanonicalFile();
            if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        // sendResponseHeaders takes -1 for no body; 0 would instead mean a chunked body of unknown
        // length.
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * Chosen by file-name suffix alone; .js files are served as JSON because the category and
     * config files under that name hold JSON.
     */
    private static String contentType(String name) {
        if (name.endsWith(".js") || name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }
}
