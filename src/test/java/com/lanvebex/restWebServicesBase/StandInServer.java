/*
 * Starts a JDK HttpServer on a free port of the loopback address with one root context that
 * handles every path. For each exchange it builds a Request, appends it to requests, and writes
 * back the Reply from the given function. Tests build addresses with uri, inspect what was sent
 * through requests or last, and close the server to stop it without waiting. OpenBodies is a
 * client response filter that tracks how many response bodies are still open.
 */
package com.lanvebex.restWebServicesBase;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import jakarta.ws.rs.client.ClientRequestContext;
import jakarta.ws.rs.client.ClientResponseContext;
import jakarta.ws.rs.client.ClientResponseFilter;

import java.io.FilterInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * A local HTTP stand-in on 127.0.0.1 for the remote services (3DSpace, passport, login pages):
 * it records each request and answers what the given function returns.
 */
public final class StandInServer implements AutoCloseable {

    public record Request(String method, URI uri, Headers headers, String body) {
        public String header(String name) {
            return headers.getFirst(name);
        }

        public String path() {
            return uri.getPath();
        }

        public String query() {
            // The raw query is kept undecoded, and an absent query becomes the empty string, so
            // callers can compare with equals without a null check.
            return uri.getRawQuery() == null ? "" : uri.getRawQuery();
        }
    }

    /** An answer; headers are given as name, value pairs. */
    public record Reply(int status, String body, String... headers) {
    }

    /** Registered on a client, counts the response bodies left open: readEntity and close close one. */
    public static final class OpenBodies implements ClientResponseFilter {
        /**
         * Raised once per response and lowered on the first close of its body, so a count of zero
         * means every body was closed.
         */
        private final AtomicInteger open = new AtomicInteger();

        @Override
        public void filter(ClientRequestContext request, ClientResponseContext response) {
            open.incrementAndGet();
            // Each response's stream is swapped for a wrapper that lowers the count when the body
            // is closed.
            response.setEntityStream(new FilterInputStream(response.getEntityStream()) {
                private boolean closed;

                @Override
                public void close() throws IOException {
                    // The flag makes a second close leave the count unchanged, so a body closed
                    // twice is counted once.
                    if (!closed) {
                        closed = true;
                        open.decrementAndGet();
                    }
                    super.close();
                }
            });
        }

        public int count() {
            return open.get();
        }
    }

    private final HttpServer server;
    /**
     * A CopyOnWriteArrayList because the server's handler thread adds entries while the test
     * thread reads them.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    public StandInServer(Function<Request, Reply> answer) throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            var request = new Request(exchange.getRequestMethod(), exchange.getRequestURI(), exchange.getRequestHeaders(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            requests.add(request);
            Reply reply = answer.apply(request);
            // The condition i + 1 < length stops at the last complete pair, so a trailing name
            // with no value is ignored.
            for (int i = 0; i + 1 < reply.headers().length; i += 2) {
                exchange.getResponseHeaders().add(reply.headers()[i], reply.headers()[i + 1]);
            }
            byte[] body = reply.body().getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows; otherwise the byte count is
            // sent as a fixed content length.
            exchange.sendResponseHeaders(reply.status(), body.length == 0 ? -1 : body.length);
            // Closing the response body stream ends the exchange.
            try (var out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public URI uri(String path) {
        // Uses the port actually bound, since the server was created with port 0.
        return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    public Request last() {
        // Throws IndexOutOfBoundsException when no request has arrived yet.
        return requests.get(requests.size() - 1);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
