/*
 * Binds an HttpServer to the loopback address on a cached thread pool and sends every path to
 * handle, which resolves the URL path under the canonical root and streams the file, or answers
 * 405 or 404. getPort and getBaseUrl read the bound address, so start must run first.
 */
package com.prilaren.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the resource server (CDN) the app downloads its configs and resources from: a
 * static file server on 127.0.0.1 serving the files under a folder, GET and HEAD only. Point the
 * app at it with System.setProperty("resource.base.url", server.getBaseUrl()).
 */
public class StaticFileServer {
    private final File root;
    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;

    /** port 0 picks a free port. */
    public StaticFileServer(File root, int port) {
        this.root = root;
        this.requestedPort = port;
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/" */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            File file = resolve(exchange.getRequestURI().getPath());
            if (file == null || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            if ("HEAD".equals(method)) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** The file under root for a decoded URL path, or null if the path leaves root. */
    private File resolve(String path) throws IOException {
        File base = root.getCanonicalFile();
        File file = new File(base, path == null ? "" : path).getCanonicalFile();
        return file.getPath().startsWith(base.getPath() + File.separator) ? file : null;
    }
}
