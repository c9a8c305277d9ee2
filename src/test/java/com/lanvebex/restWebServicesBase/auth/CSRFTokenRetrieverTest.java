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

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CSRFTokenRetrieverTest {

    private static final String CSRF_PATH = "/3DSpace/resources/v1/application/CSRF";
    private StandInServer server;
    private WeldContainer container;

    /** The 3DSpace and login pages: a CSRF call without CASTGC is sent to log in. */
    private Reply answer(StandInServer.Request request) {
        String cookie = Objects.toString(request.header("Cookie"), "");
        if (request.path().equals(CSRF_PATH) && !cookie.contains("CASTGC=TGC-1")) {
            String service = URLEncoder.encode(server.uri("/3DSpace").toString(), StandardCharsets.UTF_8);
            return new Reply(302, "", "Location", server.uri("/cas/login?service=" + service).toString());
        }
        if (request.path().equals(CSRF_PATH) && request.query().equals("ticket=ST-1")) {
            return new Reply(200, "{\"success\":true,\"statusCode\":200,\"csrf\":{\"name\":\"ENO_CSRF_TOKEN\",\"value\":\"csrf-1\"}}",
                    "Set-Cookie", "JSESSIONID=space-1; Path=/3DSpace; HttpOnly");
        }
        if (request.path().equals("/cas/login") && request.query().equals("action=get_auth_params")) {
            return new Reply(200, "{\"response\":\"login\",\"lt\":\"LT-1\"}", "Set-Cookie", "JSESSIONID=login-1; Path=/cas");
        }
        if (request.method().equals("POST") && request.path().equals("/cas/login") && cookie.contains("JSESSIONID=login-1")
                && request.body().equals("lt=LT-1&username=alice&password=pw")) {
            return new Reply(302, "", "Location", server.uri(CSRF_PATH + "?ticket=ST-1").toString(),
                    "Set-Cookie", "CASTGC=TGC-1; Path=/cas");
        }
        return new Reply(401, "");
    }

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(this::answer);
        container = new Weld().disableDiscovery()
                .addBeanClasses(CSRFTokenRetriever.class, RestfulClientService.class, YassonJsonbService.class).initialize();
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
        assertEquals(4, server.requests.size());

        assertNull(retriever.getCSRFTokenAndCookie(server.uri("/other"), new CookieRegistry.Credentials("alice", "pw")));
        assertNull(retriever.getCSRFTokenAndCookie(server.uri("/3DSpace"), new CookieRegistry.Credentials("alice", "wrong")));
    }

    @Test
    void cookieRegistryAsksTheServerOncePerService() {
        var registry = new CookieRegistry();
        URI base = server.uri("/3DSpace");
        var first = registry.getCookie("3dspace", base, () -> new CookieRegistry.Credentials("alice", "pw"));
        var second = registry.getCookie("3dspace", base, () -> {
            throw new AssertionError("credentials asked again");
        });
        assertEquals(new Cookie("JSESSIONID", "space-1"), first);
        assertEquals(first, second);
        assertEquals(4, server.requests.size());
    }
}
