/*
 * Tests RestClientHelper with Mockito request doubles. It covers which incoming headers are
 * forwarded, how reply metadata and request ids become headers, how the CAS principal and proxy
 * ticket are read from the session, and how query parameters are appended to URLs and URIs.
 */
package com.lanvebex.restWebServicesBase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.lanvebex.restWebServicesBase.helpers.ReplyTo;
import com.lanvebex.restWebServicesBase.helpers.WebServiceRequestIds;
import com.lanvebex.restWebServicesBase.jmsHelper.ReplyMessageMeta;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.authentication.AttributePrincipalImpl;
import org.jasig.cas.client.util.AbstractCasFilter;
import org.jasig.cas.client.validation.AssertionImpl;
import org.junit.jupiter.api.Test;

public class RestClientHelperTest {

    /** A CAS principal whose proxy tickets name the service they are for. */
    public static AttributePrincipal principal(Map<String, Object> attributes) {
        // The proxy retriever returns PT-for- plus the service URL, so an assertion can see which
        // service a ticket was requested for.
        return new AttributePrincipalImpl("alice", attributes, "PGT-1", (pgt, service) -> "PT-for-" + service);
    }

    private static HttpServletRequest requestWithHeaders(Map<String, String> headers) {
        var request = mock(HttpServletRequest.class);
        // Only the given names are stubbed; any other header reads as null from the mock.
        headers.forEach((name, value) -> when(request.getHeader(name)).thenReturn(value));
        return request;
    }

    @Test
    void headersForwardOnlyTheEssentialHeadersPresent() {
        // Authorization is sent in but must not be forwarded.
        var request = requestWithHeaders(Map.of("securitycontext", "VPLMProjectLeader", "Eno_csrf_token", "tok",
                "Authorization", "secret"));
        var headers = RestClientHelper.getHeaders(request);
        // Accept and Content-Type are added although the request has neither. Of the request's own
        // headers only securitycontext and Eno_csrf_token are copied.
        assertEquals(Set.of("Accept", "Content-Type", "securitycontext", "Eno_csrf_token"), headers.keySet());
        assertEquals(List.of("application/json"), headers.get("Accept"));
        assertEquals(List.of("VPLMProjectLeader"), headers.get("securitycontext"));

        var withMeta = RestClientHelper.getHeadersWithReplyMeta(request,
                new ReplyMessageMeta<>("req-1", "corr-1", ReplyTo.queue("replies", "vm-7")));
        assertEquals("req-1", withMeta.getFirst("requestId"));
        assertEquals("corr-1", withMeta.getFirst("X-Correlation-Id"));
        assertEquals("replies", withMeta.getFirst("replyTo"));
        assertEquals("vm-7", withMeta.getFirst("vmId"));
        assertEquals("tok", withMeta.getFirst("Eno_csrf_token"));

        var withIds = RestClientHelper.appendRequestIdsHeaders(headers, new WebServiceRequestIds("corr-2", "req-2"));
        assertEquals("req-2", withIds.getFirst("requestId"));
        assertEquals("corr-2", withIds.getFirst("X-Correlation-Id"));
        // The map passed in gets no requestId, so appendRequestIdsHeaders works on a separate set
        // of headers.
        assertTrue(headers.get("requestId") == null);
    }

    @Test
    void principalAndProxyTicketComeFromTheCasAssertionInTheSession() {
        var principal = principal(Map.of("username", "alice"));
        var request = mock(HttpServletRequest.class);
        var session = mock(HttpSession.class);
        when(request.getSession()).thenReturn(session);
        // The CAS assertion is stored in the session under the key the CAS filter uses, which is
        // where the helper looks for it.
        when(session.getAttribute(AbstractCasFilter.CONST_CAS_ASSERTION)).thenReturn(new AssertionImpl(principal));

        assertEquals(Optional.of(principal), RestClientHelper.getAttributePrincipal(request));
        assertEquals(Optional.of("PT-for-https://space.test/3DSpace"),
                RestClientHelper.getProxyTicket(request, "https://space.test/3DSpace"));
        // A bare mock returns null for getSession, so a request without a session gives no
        // principal instead of failing.
        assertEquals(Optional.empty(), RestClientHelper.getAttributePrincipal(mock(HttpServletRequest.class)));
        // A null principal gives an empty ticket.
        assertEquals(Optional.empty(), RestClientHelper.getProxyTicket((AttributePrincipal) null, "x"));
    }

    @Test
    void uriHelpersAppendTheirQueryParameters() {
        // An existing query is kept, and the ticket and tenant are appended after it with
        // ampersands.
        assertEquals("http://space.test/api?a=1&ticket=PT-1&tenant=R1",
                RestClientHelper.appendProxyTicketAndTenant("http://space.test/api?a=1", "PT-1", "R1"));
        // A URI without a query gets the tenant as its first parameter.
        assertEquals(URI.create("http://space.test/api?tenant=R1"),
                RestClientHelper.appendTenant(URI.create("http://space.test/api"), "R1"));
        assertEquals(URI.create("http://space.test/api?DISPLAY_UNIT=mm"),
                RestClientHelper.appendDisplayUnit(URI.create("http://space.test/api"), "mm"));
    }
}
