// Stand-in for the outside servers the app reads from (the online-ringtone catalogue host and the
// TikTok / Instagram sites and their media hosts), which can't be reached here. A small plain HTTP
// server on the loopback address, port chosen by the system, serving the files of a data folder.
package com.torsavia.videotomp3.localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves GET requests from a data folder: the request path (query ignored, URL-decoded) names a
 * file under the folder; a folder answers with its index.html. Anything else is 404. Only
 * 127.0.0.1 is bound, with at most four worker threads.
 */
public final class LocalServer {

    private final File root;
    private final HttpServer server;
    private final ExecutorService workers = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "LocalServer");
        t.setDaemon(true);
        return t;
    });

    private LocalServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 16);
        server.createContext("/", this::handle);
        server.setExecutor(workers);
    }

    /** Starts a server for the data folder. */
    public static LocalServer start(File root) throws IOException {
        LocalServer s = new LocalServer(root);
        s.server.start();
        return s;
    }

    /** The origin, e.g. http://127.0.0.1:41234 (no trailing slash). */
    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public File root() {
        return root;
    }

    public void stop() {
        server.stop(0);
        workers.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod()) && !"HEAD".equals(exchange.getRequestMethod())) {
                send(exchange, 405, null);
                return;
            }
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
            File file = new File(root, path).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath())) {
                send(exchange, 404, null);
                return;
            }
            if (file.isDirectory()) {
                file = new File(file, "index.html");
            }
            send(exchange, file.isFile() ? 200 : 404, file.isFile() ? file : null);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, File file) throws IOException {
        if (file == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type(file.getName()));
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head ? -1 : file.length());
        if (head) {
            return;
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }
}
