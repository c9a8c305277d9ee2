/*
 * Runs CSRFTokenRetriever and CookieRegistry through a CAS-style login against a StandInServer
 * that plays both 3DSpace and the login page. The successful path takes four requests. First, a
 * CSRF call without the CASTGC cookie is redirected to the login page. Next, a GET for the auth
 * params returns a login ticket and session cookies. Then the credential POST sets CASTGC and
 * redirects back to the CSRF call with a service ticket. Finally, that call returns the token and
 * the 3DSpace session cookie. Every other request gets 401. A Weld container supplies the beans,
 * and OpenBodies checks that every response body is closed.
 */
package com.lanvebex.restWebServicesBase.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanvebex.restWebServicesBase.RestfulClientService;
import com.lanvebex.restWebServicesBase.StandInServer;
import com.lanvebex.restWebServicesBase.StandInServer.Reply;
import com.lanvebex.restWebServicesBase.YassonJsonbService;

import jakarta.ws.rs.core.Cookie;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.regex.Pattern;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CSRFTokenRetrieverTest {

    private static final String CSRF_PATH = "/3DSpace/resources/v1/application/CSRF";
    /** Either of the login page's two session cookies, whole. */
    private static final Pattern LOGIN_SESSION = Pattern.compile("(^|;)\\s*JSESSIONID=login-[01](;|$)");
    private StandInServer server;
    private WeldContainer container;
    private final StandInServer.OpenBodies openBodies = new StandInServer.OpenBodies();
    /**
     * The query the redirect puts on the login URL; the credential POST must carry it back
     * exactly.
     */
    private String loginQuery;

    /** The 3DSpace and login pages: a CSRF call without CASTGC is sent to log in. */
    private Reply answer(StandInServer.Request request) {
        String cookie = Objects.toString(request.header("Cookie"), "");
        // This check comes first, so any CSRF call lacking the ticket-granting cookie is
        // redirected, and the ST-1 branch below is reached only with CASTGC present.
        if (request.path().equals(CSRF_PATH) && !cookie.contains("CASTGC=TGC-1")) {
            return new Reply(302, "", "Location", server.uri("/cas/login" + (loginQuery.isEmpty() ? "" : "?" + loginQuery)).toString());
        }
        if (request.path().equals(CSRF_PATH) && request.query().equals("ticket=ST-1")) {
            return new Reply(200, "{\"success\":true,\"statusCode\":200,\"csrf\":{\"name\":\"ENO_CSRF_TOKEN\",\"value\":\"csrf-1\"}}",
                    "Set-Cookie", "JSESSIONID=space-1; Path=/3DSpace; HttpOnly");
        }
        if (request.path().equals("/cas/login") && request.query().equals("action=get_auth_params")) {
            // Two Set-Cookie headers for JSESSIONID, one with Max-Age=0. LOGIN_SESSION accepts
            // either value, so the test does not fix which one the client sends back.
            return new Reply(200, "{\"response\":\"login\",\"lt\":\"LT-1\"}", "Set-Cookie", "JSESSIONID=login-0; Max-Age=0",
                    "Set-Cookie", "JSESSIONID=login-1; Path=/cas");
        }
        // Every condition must hold: a POST, the same query as the redirect, a login session
        // cookie and the exact form body with the login ticket. Anything else falls through to
        // 401.
        if (request.method().equals("POST") && request.path().equals("/cas/login") && request.query().equals(loginQuery)
                && LOGIN_SESSION.matcher(cookie).find()
                && request.body().equals("lt=LT-1&username=alice&password=pw")) {
            return new Reply(302, "", "Location", server.uri(CSRF_PATH + "?ticket=ST-1").toString(),
                    "Set-Cookie", "CASTGC=TGC-1; Path=/cas");
        }
        return new Reply(401, "denied");
    }

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(this::answer);
        loginQuery = "service=" + URLEncoder.encode(server.uri("/3DSpace").toString(), StandardCharsets.UTF_8);
        container = new Weld().disableDiscovery()
                .addBeanClasses(CSRFTokenRetriever.class, RestfulClientService.class, YassonJsonbService.class).initialize();
        // The filter is registered on the shared client taken from the container, so responses to
        // requests sent through that client are counted.
        container.select(RestfulClientService.class).get().getClient().register(openBodies);
    }

    @AfterEach
    void stop() {
        container.close();
        server.close();
    }

    @Test
    void loginFlowGivesTheTokenAndSessionCookie() {
        var retriever = container.select(CSRFTokenRetriever.class).get();
        var result = retriever.getCSRFTokenAndCookie(server.uri("/3DSpace"), new CookieRegistry.Credentials("alice", "pw"));
        assertEquals("csrf-1", result.csrfToken());
        assertEquals(new Cookie("JSESSIONID", "space-1"), result.jsessionId());
        // Exactly the four requests of the login path were made.
        assertEquals(4, server.requests.size());

        // Under /other the CSRF path does not match and the server answers 401; a wrong password
        // fails the POST body check. Both give null rather than an exception.
        assertNull(retriever.getCSRFTokenAndCookie(server.uri("/other"), new CookieRegistry.Credentials("alice", "pw")));
        assertNull(retriever.getCSRFTokenAndCookie(server.uri("/3DSpace"), new CookieRegistry.Credentials("alice", "wrong")));
        // All response bodies were closed, those of the failed attempts included.
        assertEquals(0, openBodies.count());

        // The credentials are posted to the login page with its query as it came, or with none.
        loginQuery = "";
        assertEquals("csrf-1", retriever.getCSRFTokenAndCookie(server.uri("/3DSpace"), new CookieRegistry.Credentials("alice", "pw"))
                .csrfToken());
    }

    @Test
    void cookieRegistryAsksTheServerOncePerService() {
        var registry = new CookieRegistry();
        URI base = server.uri("/3DSpace");
        // The first request for the service runs the login and reads the credentials from the
        // supplier.
        var first = registry.getCookie("3dspace", base, () -> new CookieRegistry.Credentials("alice", "pw"));
        var second = registry.getCookie("3dspace", base, () -> {
            throw new AssertionError("credentials asked again");
        });
        assertEquals(new Cookie("JSESSIONID", "space-1"), first);
        assertEquals(first, second);
        // Still four requests: the second lookup for the same service name reused the stored
        // cookie and never called its supplier.
        assertEquals(4, server.requests.size());
    }
}
