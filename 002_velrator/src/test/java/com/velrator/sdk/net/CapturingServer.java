/*
 * Port 0 lets the system pick a free port, which url reads back after binding. The handler runs on
 * the server's own thread, so the recorded fields are volatile for the test thread to read once
 * the response has arrived. Each request overwrites method, uri and body, while header entries
 * from earlier requests stay in the map unless the same name comes again.
 */
package com.velrator.sdk.net;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/** A loopback HTTP server that keeps the last request and answers with a fixed status and body. */
public final class CapturingServer implements AutoCloseable {

    public final HttpServer server;
    public volatile String method;
    public volatile String uri;
    public volatile String body;
    /**
     * Case-insensitive keys let lookups such as "APP_Key" match whatever case the server reports;
     * a header sent several times is stored as its values joined with "|".
     */
    public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public CapturingServer(int status, String answer, long delayMillis) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            uri = exchange.getRequestURI().toString();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join("|", v)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[1024];
                // Copies the body in 1 KB chunks until read signals the end with -1.
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
            }
            body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            try {
                // The delay comes after the request is recorded and before any response header is
                // sent, so a client read timeout shorter than delayMillis fires while the client
                // waits.
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 answer, so non-ASCII text is framed
            // correctly; an empty answer passes 0, which HttpServer treats as a chunked body with
            // no data.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        // Builds the address from the port actually bound; path should start with "/".
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for exchanges in progress.
        server.stop(0);
    }
}
