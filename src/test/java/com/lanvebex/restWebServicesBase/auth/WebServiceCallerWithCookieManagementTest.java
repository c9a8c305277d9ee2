/*
 * Tests how WebServiceCallerWithCookieManagement keeps per-service cookies in a
 * ConcurrentCookieMap while calling a local HTTP server. Each test queues scripted replies, which
 * the server hands out one per request in the order they were added. Once the queue is empty, the
 * server answers 200 "ok". Calls go through call(), which gives the caller one request factory
 * that adds the stored cookies and one that sends none. The assertions fix which Set-Cookie
 * answers are stored, when stored cookies are sent, and that a redirect or login answer drops them
 * and repeats the call without cookies.
 */
package com.lanvebex.restWebServicesBase.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.restWebServicesBase.RestfulClientService;
import com.lanvebex.restWebServicesBase.StandInServer;
import com.lanvebex.restWebServicesBase.StandInServer.Reply;
import com.lanvebex.restWebServicesBase.serviceDiscovery.Service;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.core.Cookie;
import jakarta.ws.rs.core.Response;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WebServiceCallerWithCookieManagementTest {

    /**
     * Filled by each test before the call that should receive the reply; the server handler polls
     * one entry per incoming request.
     */
    private final Queue<Reply> replies = new ArrayDeque<>();
    /**
     * One client per test instance, since JUnit 5 creates a new instance for each test method by
     * default, so openBodies is registered once per client.
     */
    private final Client client = new RestfulClientService().getClient();
    /**
     * The rejection test expects its count to be zero at the end, which shows that the dropped
     * responses were closed too.
     */
    private final StandInServer.OpenBodies openBodies = new StandInServer.OpenBodies();
    private StandInServer server;
    private ConcurrentCookieMap cookieMap;
    private WebServiceCallerWithCookieManagement caller;

    @BeforeEach
    void start() throws Exception {
        // The fallback reply lets calls beyond the scripted ones succeed, such as the second call
        // in the first test.
        server = new StandInServer(request -> replies.isEmpty() ? new Reply(200, "ok") : replies.poll());
        cookieMap = new ConcurrentCookieMap();
        // A fresh map and caller for each test keep cookies stored by one test from being sent in
        // the next.
        caller = new WebServiceCallerWithCookieManagement(cookieMap);
        client.register(openBodies);
    }

    @AfterEach
    void stop() {
        server.close();
    }

    /**
     * Request factory for the case where cookies are stored: each cookie the caller passes is
     * added to the same GET the cookieless factory sends.
     */
    private CompletableFuture<Response> withCookies(List<Cookie> cookies) {
        var builder = client.target(server.uri("/3DSpace/api")).request();
        for (Cookie cookie : cookies) {
            builder = builder.cookie(cookie);
        }
        return builder.rx().get().toCompletableFuture();
    }

    /**
     * Request factory the caller uses when nothing is stored, or to repeat a call after dropping
     * rejected cookies.
     */
    private CompletableFuture<Response> withoutCookies() {
        return client.target(server.uri("/3DSpace/api")).request().rx().get().toCompletableFuture();
    }

    private Response call() throws Exception {
        // Waits at most ten seconds, so a future that never completes fails the test instead of
        // hanging it.
        return caller.callHttpEndpoint(Service.SPACE, this::withCookies, this::withoutCookies).get(10, TimeUnit.SECONDS);
    }

    @Test
    void sessionCookiesAreStoredThenSent() throws Exception {
        // Nothing is stored yet, so the first request carries no Cookie header, and both
        // Set-Cookie values are expected in the map in the order they were sent.
        replies.add(new Reply(200, "first", "Set-Cookie", "JSESSIONID=s1; Path=/", "Set-Cookie", "SERVERID=MT_Metadata_2"));
        assertEquals(200, call().getStatus());
        assertNull(server.last().header("Cookie"));
        assertEquals(List.of(new Cookie("JSESSIONID", "s1"), new Cookie("SERVERID", "MT_Metadata_2")),
                cookieMap.get(Service.SPACE.serviceName()).orElseThrow());
        assertTrue(caller.hasCookie(Service.SPACE));

        // This answer comes from the empty-queue fallback, and its request must now carry both
        // stored cookies.
        assertEquals("ok", call().readEntity(String.class));
        String sent = server.last().header("Cookie");
        assertTrue(sent.contains("JSESSIONID=s1") && sent.contains("SERVERID=MT_Metadata_2"), sent);
    }

    @Test
    void answerWithAnExpiringAndANewSessionCookieIsKept() throws Exception {
        // One Set-Cookie expires a session cookie with Max-Age=0 and the next sets a new one. The
        // test expects the entry to survive, with JSESSIONID still first.
        replies.add(new Reply(200, "both", "Set-Cookie", "JSESSIONID=gone; Max-Age=0", "Set-Cookie", "JSESSIONID=s1"));
        assertEquals("both", call().readEntity(String.class));
        assertEquals("JSESSIONID", cookieMap.get(Service.SPACE.serviceName()).orElseThrow().get(0).getName());
    }

    @Test
    void otherServerIdIsNotStoredAndErrorsStoreNothing() throws Exception {
        // A 500 answer must store nothing, even though it sets a session cookie.
        replies.add(new Reply(500, "down", "Set-Cookie", "JSESSIONID=s0"));
        assertEquals(500, call().getStatus());
        assertFalse(caller.hasCookie(Service.SPACE));

        // A SERVERID value other than the one accepted in the first test is left out, while the
        // JSESSIONID from the same 200 answer is kept.
        replies.add(new Reply(200, "", "Set-Cookie", "JSESSIONID=s1", "Set-Cookie", "SERVERID=other"));
        call();
        assertEquals(List.of(new Cookie("JSESSIONID", "s1")), cookieMap.get(Service.SPACE.serviceName()).orElseThrow());
    }

    @Test
    void rejectedCookiesAreDroppedAndTheCallRepeatedWithout() throws Exception {
        // A preloaded stale cookie makes the first request carry it. The 302 to a login path then
        // counts as a rejection.
        caller.storeCookie(Service.SPACE, List.of(new Cookie("JSESSIONID", "stale")));
        replies.add(new Reply(302, "moved", "Location", server.uri("/cas/login").toString()));
        replies.add(new Reply(200, "fresh", "Set-Cookie", "JSESSIONID=s2"));
        assertEquals("fresh", call().readEntity(String.class));
        // The first recorded request is the one with cookies and the second is the repeat without
        // them.
        assertTrue(server.requests.get(0).header("Cookie").contains("JSESSIONID=stale"));
        assertNull(server.requests.get(1).header("Cookie"));
        assertEquals(List.of(new Cookie("JSESSIONID", "s2")), cookieMap.get(Service.SPACE.serviceName()).orElseThrow());

        // A 200 answer whose Location points at a login path is also treated as a rejection, so
        // the stored s2 is dropped before the repeat.
        replies.add(new Reply(200, "login page", "Location", "/cas/login?service=x"));
        replies.add(new Reply(200, "again", "Set-Cookie", "JSESSIONID=s3"));
        assertEquals("again", call().readEntity(String.class));
        assertNull(server.last().header("Cookie"));
        assertEquals(List.of(new Cookie("JSESSIONID", "s3")), cookieMap.get(Service.SPACE.serviceName()).orElseThrow());
        assertEquals(0, openBodies.count());
    }

    @Test
    void asyncCallRunsTheSameWayOnTheExecutor() throws Exception {
        // A single named thread makes it possible to tell the executor's work apart from the HTTP
        // client's threads.
        var executor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "cookie-executor"));
        try {
            replies.add(new Reply(200, "", "Set-Cookie", "JSESSIONID=a1"));
            caller.callHttpEndpointAsync(Service.SPACE, this::withCookies, this::withoutCookies, executor).get(10, TimeUnit.SECONDS);
            assertEquals(List.of(new Cookie("JSESSIONID", "a1")), cookieMap.get(Service.SPACE.serviceName()).orElseThrow());

            // A bare 302 with no Location still triggers the drop and the repeat. The cookie from
            // the repeated 202 answer replaces a1, so non-200 success codes also store cookies.
            replies.add(new Reply(302, ""));
            replies.add(new Reply(202, "", "Set-Cookie", "JSESSIONID=a2"));
            var response = caller.callHttpEndpointAsync(Service.SPACE, this::withCookies, this::withoutCookies, executor)
                    .get(10, TimeUnit.SECONDS);
            assertEquals(202, response.getStatus());
            assertEquals(List.of(new Cookie("JSESSIONID", "a2")), cookieMap.get(Service.SPACE.serviceName()).orElseThrow());
        } finally {
            // Runs in finally so the executor thread does not outlive a failing test.
            executor.shutdownNow();
        }
    }
}
