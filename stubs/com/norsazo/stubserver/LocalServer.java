/*
 * Stands in for the app's own servers, which can't be had here (data feed, stockist search, news,
 * video oEmbed, barcode lookup, compatibility list, accounts, project sync, commerce): one small
 * HTTP server on this machine. The app's URL settings (res/values) point at http://localhost:8765.
 * Each path is served by a handler of this package that does the real work from the data it holds.
 */
package com.norsazo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LocalServer {

    public static final int PORT = 8765;

    /**
     * Where the running server is kept for the whole JVM: each Robolectric sandbox loads this class
     * anew, and a later one takes the port over with its own handlers.
     */
    private static final String RUNNING = LocalServer.class.getName() + ".running";

    private static HttpServer server;

    private LocalServer() {
    }

    /**
     * Starts the server once per sandbox; later calls do nothing while it holds the port, and take
     * the port back from a later sandbox's server (whose handlers hold that sandbox's state).
     */
    public static synchronized void start() throws IOException {
        Object running = System.getProperties().get(RUNNING);
        if (server != null && running == server) {
            return;
        }
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/data/", DataServer.INSTANCE);
        server.createContext("/barcode/", BarcodeServer.INSTANCE);
        for (String path : AccountServer.PATHS) server.createContext(path, AccountServer.INSTANCE);
        server.createContext("/stockists/", StockistServer.INSTANCE);
        server.createContext("/news/", NewsServer.INSTANCE);
        server.createContext(NewsServer.IMAGES, NewsServer.INSTANCE);
        server.createContext("/vimeo/", VideoServer.INSTANCE);
        server.createContext("/visualizer/", CompatibilityServer.INSTANCE);
        server.createContext("/mobile/", SampleOrderServer.INSTANCE);
        CommerceServer.INSTANCE.start();
        PaintSpecServer.INSTANCE.register(server);
        server.start();
        System.getProperties().put(RUNNING, server);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.getProperties().remove(RUNNING);
        }
    }

    static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A handler that answers 404 for what it does not know.
     */
    abstract static class Handler implements HttpHandler {
        @Override public final void handle(HttpExchange exchange) throws IOException {
            try {
                serve(exchange);
            } catch (RuntimeException e) {
                sendJson(exchange, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
            } finally {
                exchange.close();
            }
        }

        abstract void serve(HttpExchange exchange) throws IOException;
    }
}
