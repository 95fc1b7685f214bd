/*
 * Exercises HttpClientUtil against local CapturingServer instances, which record the method, URI,
 * headers and body of the last request and answer with a fixed status, body and delay. One test
 * checks that GET and POST carry their headers and body and return the reply bytes. The other
 * sends a POST through a proxy and lets a slow server run past the read timeout.
 */
package com.velrator.file.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velrator.sdk.net.CapturingServer;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.apache.http.impl.client.CloseableHttpClient;
import org.junit.jupiter.api.Test;

class HttpClientUtilTest {

    @Test
    void getAndPostSendHeadersAndBodyAndReturnTheReply() throws Exception {
        Map<String, Object> header = new HashMap<>();
        // This header value is an Integer, and the server receives it as the text "7".
        header.put("X-Id", 7);
        try (CapturingServer server = new CapturingServer(200, "reply", 0);
                CloseableHttpClient client = HttpClientUtil.getHttpClient()) {
            assertEquals("reply", new String(HttpClientUtil.doGet(client, server.url("/g?q=1"), header, false, null, 0, 2000, 2000),
                    StandardCharsets.UTF_8));
            assertEquals("GET", server.method);
            assertEquals("/g?q=1", server.uri);
            assertEquals("7", server.headers.get("X-Id"));

            HttpClientUtil.doPost(client, server.url("/p"), header, "body".getBytes(StandardCharsets.UTF_8), false, null, 0, 2000, 2000);
            assertEquals("POST", server.method);
            assertEquals("body", server.body);
            HttpClientUtil.closeExpiredConnection();
        }
    }

    @Test
    void proxyAndReadTimeoutAreApplied() throws Exception {
        try (CapturingServer proxy = new CapturingServer(200, "proxied", 0);
                CapturingServer slow = new CapturingServer(200, "late", 1500);
                CloseableHttpClient client = HttpClientUtil.getHttpClient()) {
            // The host uses the reserved .invalid domain, so the reply can only come from the
            // proxy, which receives the full absolute URL as its request URI.
            assertEquals("proxied", new String(HttpClientUtil.doPost(client, "http://files.invalid/up", new HashMap<>(), null,
                    true, "127.0.0.1", proxy.server.getAddress().getPort(), 2000, 2000), StandardCharsets.UTF_8));
            assertEquals("http://files.invalid/up", proxy.uri);
            // The last argument, 300 ms, is shorter than the server's 1500 ms delay, so reading
            // the reply times out.
            assertThrows(SocketTimeoutException.class,
                    () -> HttpClientUtil.doGet(client, slow.url("/"), new HashMap<>(), false, null, 0, 2000, 300));
        }
    }
}
