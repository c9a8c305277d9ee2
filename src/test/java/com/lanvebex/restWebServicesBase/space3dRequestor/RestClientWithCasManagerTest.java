/*
 * Drives the CAS-aware REST client against a local HTTP server that answers both the 3DPassport
 * and the 3DSpace paths. Each request runs inside ctx.withCtxPropagation with an attribute
 * principal and source headers, from which the manager builds its calls. The first item call
 * carries a ticket in its query, either an on-behalf token or a CAS proxy ticket, and later calls
 * reuse the JSESSIONID cookie from the reply. The registry points 3dpassport at the server, while
 * the 3DSpace URLs are passed in directly.
 */
package com.lanvebex.restWebServicesBase.space3dRequestor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.restWebServicesBase.RestClientHelperTest;
import com.lanvebex.restWebServicesBase.RestfulClientService;
import com.lanvebex.restWebServicesBase.StandInServer;
import com.lanvebex.restWebServicesBase.StandInServer.Reply;
import com.lanvebex.restWebServicesBase.WebServiceContextBase;
import com.lanvebex.restWebServicesBase.YassonJsonbService;
import com.lanvebex.restWebServicesBase.auth.ConcurrentCookieMap;
import com.lanvebex.restWebServicesBase.auth.WebServiceCallerWithCookieManagement;
import com.lanvebex.restWebServicesBase.auth.oba.OBAAuthenticatorTest;
import com.lanvebex.restWebServicesBase.serviceDiscovery.Service;
import com.lanvebex.restWebServicesBase.serviceDiscovery.TestRegistry;

import jakarta.ws.rs.core.MultivaluedHashMap;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RestClientWithCasManagerTest {

    /**
     * Serves as both executor arguments of the manager and is shut down after each test.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Holds the on-behalf service name and secret; while they are unset, the manager uses a CAS
     * proxy ticket instead, as the second test shows.
     */
    private final OBAAuthenticatorTest.OnCloudPersistency persistency = new OBAAuthenticatorTest.OnCloudPersistency();
    /**
     * The fixed correlation id lets the tests check that it reaches the request ids and the
     * server's X-Correlation-Id header.
     */
    private final WebServiceContextBase ctx = new WebServiceContextBase(null, null) {
        @Override
        public String getCorrelationId() {
            return "corr-1";
        }
    };
    private StandInServer server;
    private RestClientWithCasManager manager;

    /** Passport and 3DSpace: an item call with a ticket opens a session. */
    private static Reply answer(StandInServer.Request request) {
        // Passport requests go to the shared passport helper, whose replies supply the ticket seen
        // in the item query.
        if (request.path().startsWith("/3DPassport")) {
            return OBAAuthenticatorTest.passport(request);
        }
        // A ticket in the query opens a session and sets the JSESSIONID cookie; without a ticket,
        // a request gets 200 only if it carries a Cookie header, and 401 otherwise.
        if (request.query().contains("ticket=")) {
            return new Reply(200, "by ticket", "Set-Cookie", "JSESSIONID=space-s; Path=/3DSpace");
        }
        return new Reply(request.header("Cookie") != null ? 200 : 401, "by cookie");
    }

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(RestClientWithCasManagerTest::answer);
        var registry = TestRegistry.of("R1", "3dpassport", server.uri("/3DPassport").toString());
        manager = IRestClientWithCasManager.createDefaultImpl(executor, executor, new RestfulClientService(),
                new YassonJsonbService(), registry, new WebServiceCallerWithCookieManagement(new ConcurrentCookieMap()), persistency);
    }

    @AfterEach
    void stop() {
        server.close();
        executor.shutdownNow();
    }

    private Response call(AttributePrincipal principal, String postBody) throws Throwable {
        var headers = new MultivaluedHashMap<String, Object>();
        headers.add("securitycontext", "VPLMProjectLeader");
        // The one-element array lets the lambda hand the response out, because a local variable
        // captured by a lambda must be effectively final.
        Response[] response = new Response[1];
        URI item = server.uri("/3DSpace/api/item");
        // The manager reads the principal and the source headers from the propagated context, so
        // the ids are created and the call is made inside it, where the requestId check also runs.
        ctx.withCtxPropagation(new HashMap<>(Map.of("attributePrincipal", principal, "sourceReqHeaders", headers)), () -> {
            var ids = manager.createWebServiceRequestIds(ctx);
            assertEquals("corr-1", ids.correlationId());
            var future = postBody == null ? manager.httpGETAsync(ctx, item, Service.SPACE, ids)
                    : manager.httpPOSTAsync(ctx, item, Service.SPACE, postBody, ids);
            // Blocks for up to ten seconds; a timeout or a failed call surfaces as a thrown
            // exception and fails the test.
            response[0] = future.get(10, TimeUnit.SECONDS);
            assertEquals(ids.requestId(), server.last().header("requestId"));
        });
        // After the call, server.last() is the item request, and its securitycontext header was
        // copied from the source request headers.
        assertEquals("corr-1", server.last().header("X-Correlation-Id"));
        assertEquals("VPLMProjectLeader", server.last().header("securitycontext"));
        return response[0];
    }

    @Test
    void onBehalfTokenIsSentThenTheSessionCookie() throws Throwable {
        // Setting a name and a secret selects the on-behalf flow: the first GET carries the token
        // and tenant R1 in its query, and no cookie.
        persistency.setServiceName("svc");
        persistency.updateOnBehalfSecret("sec");
        var principal = RestClientHelperTest.principal(Map.of("username", "alice"));

        assertEquals("by ticket", call(principal, null).readEntity(String.class));
        assertEquals("ticket=token-9&tenant=R1", server.last().query());
        assertNull(server.last().header("Cookie"));

        // The second call, a POST, reuses the session: there is no ticket in the query, the
        // JSESSIONID cookie is sent, and the body arrives unchanged.
        assertEquals("by cookie", call(principal, "{\"a\":1}").readEntity(String.class));
        assertEquals("POST", server.last().method());
        assertEquals("tenant=R1", server.last().query());
        assertTrue(server.last().header("Cookie").contains("JSESSIONID=space-s"));
        assertEquals("{\"a\":1}", server.last().body());
    }

    @Test
    void casProxyTicketIsSentWithoutOnBehalfCredentials() throws Throwable {
        var principal = RestClientHelperTest.principal(Map.of("username", "alice"));
        // Without on-behalf credentials, the call uses a CAS proxy ticket for the item URL, and
        // authenticateAndGetProxyTicket must return the same ticket that the principal gives for
        // that URL.
        call(principal, "{}");
        String expectedTicket = principal.getProxyTicketFor(server.uri("/3DSpace/api/item").toString());
        assertEquals(expectedTicket, manager.authenticateAndGetProxyTicket(server.uri("/3DSpace/api/item"),
                persistency.getServiceCredentials(), "alice", principal).join().orElseThrow());
        // The proxy ticket comes first in the query and the tenant last.
        assertTrue(server.last().query().startsWith("ticket=PT-for-http"));
        assertTrue(server.last().query().endsWith("&tenant=R1"));

        // A principal with no attributes and a registry with no services: IllegalStateException is
        // thrown while the GET is being started, without waiting on its future.
        var anonymous = RestClientHelperTest.principal(Map.of());
        var other = IRestClientWithCasManager.createDefaultImpl(executor, executor, new RestfulClientService(),
                new YassonJsonbService(), TestRegistry.of("R1"), new WebServiceCallerWithCookieManagement(new ConcurrentCookieMap()), persistency);
        assertThrows(IllegalStateException.class, () -> ctx.withCtxPropagation(
                new HashMap<>(Map.of("attributePrincipal", anonymous, "sourceReqHeaders", new MultivaluedHashMap<>())),
                () -> other.httpGETAsync(ctx, server.uri("/3DSpace/api/item"), Service.SPACE, other.createWebServiceRequestIds(ctx))));
    }
}
