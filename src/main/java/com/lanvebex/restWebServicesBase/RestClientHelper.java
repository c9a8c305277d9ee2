/*
 * Builds the header maps and query strings for outgoing JAX-RS calls made on behalf of an incoming
 * servlet request. Header builders start from a JSON Accept/Content-Type pair and add any of a
 * fixed set of headers copied from the incoming request. They can then add correlation and reply
 * routing values taken from ReplyMessageMeta or WebServiceRequestIds. Session helpers read the CAS
 * assertion stored in the HTTP session to obtain proxy tickets, and the URI helpers append these
 * as a ticket query parameter, with optional tenant and display unit parameters. All members are
 * static and keep no state.
 */
package com.lanvebex.restWebServicesBase;

import com.lanvebex.restWebServicesBase.helpers.ReplyTo;
import com.lanvebex.restWebServicesBase.helpers.WebServiceRequestIds;
import com.lanvebex.restWebServicesBase.jmsHelper.ReplyMessageMeta;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedHashMap;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Optional;

import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.util.AbstractCasFilter;
import org.jasig.cas.client.validation.Assertion;

public class RestClientHelper {

    /**
     * Every map built from this starts with JSON for both Accept and Content-Type; a later putAll
     * with the same key replaces that whole value list.
     */
    private static MultivaluedMap<String, Object> createHeaders() {
        var headers = new MultivaluedHashMap<String, Object>();
        headers.add(HttpHeaders.ACCEPT, MediaType.APPLICATION_JSON);
        headers.add(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON);
        return headers;
    }

    /**
     * Wraps a present header as a name/value entry keyed by the name as passed in, not as the
     * client spelled it; an absent header gives an empty Optional. The request must be non-null,
     * since it is read directly.
     */
    private static Optional<Map.Entry<String, Object>> getHeaderEntry(HttpServletRequest request, String headerName) {
        String headerValue = request.getHeader(headerName);
        if (headerValue != null) {
            return Optional.of(new AbstractMap.SimpleImmutableEntry<>(headerName, headerValue));
        }
        return Optional.empty();
    }

    /**
     * Unlike getHeaderEntry, tolerates a null request, returning empty for it as well as for an
     * absent header.
     */
    public static Optional<String> getHeaderFromRequest(String headerName, HttpServletRequest request) {
        if (request != null) {
            return Optional.ofNullable(request.getHeader(headerName));
        }
        return Optional.empty();
    }

    public static Optional<String> getParameterFromRequest(String parameterName, HttpServletRequest request) {
        if (request != null) {
            return Optional.ofNullable(request.getParameter(parameterName));
        }
        return Optional.empty();
    }

    /**
     * Reads the parameter only when hasSession succeeds; because getSession() creates a session
     * when none exists, this mainly filters out null requests and requests whose session cannot be
     * obtained.
     */
    public static Optional<String> getParameterFromRequestWithSessionValidityCheck(String parameterName, HttpServletRequest request) {
        if (hasSession(request)) {
            return getParameterFromRequest(parameterName, request);
        }
        return Optional.empty();
    }

    /**
     * Copies each of the five listed headers that the incoming request carries and skips absent
     * ones, so a request with none of them yields an empty map. Lookups go through getHeader,
     * which servlet containers treat case-insensitively.
     */
    private static MultivaluedMap<String, Object> copyEssentialHeaders(HttpServletRequest httpRequest) {

        String[] esHeaders = new String[] { "securitycontext", "DS-Change-Authoring-Context", "Eno_csrf_token",
                "DS-Configuration-Authoring-Context","DS-Bookmark-WorkUnder" };
        var headers = new MultivaluedHashMap<String, Object>();

        for (String headerName : esHeaders) {
            Optional<Map.Entry<String, Object>> headerEntry = getHeaderEntry(httpRequest, headerName);
            headerEntry.ifPresent(e -> headers.add(e.getKey(), e.getValue()));
        }
        return headers;
    }

    /**
     * Merges with putAll, which stores each key's whole value list, so for a key present in both
     * maps the later list replaces the earlier one rather than adding to it. The request must be
     * non-null because copyEssentialHeaders reads it directly.
     */
    public static MultivaluedMap<String, Object> getHeaders(HttpServletRequest httpRequest) {
        // Get mandatory headers
        var mandatoryHeaders = createHeaders();
        // Get essential headers
        var esHeaders = copyEssentialHeaders(httpRequest);
        var addMandatoryAndEssentialHeaders = new MultivaluedHashMap<String, Object>();

        addMandatoryAndEssentialHeaders.putAll(mandatoryHeaders);
        addMandatoryAndEssentialHeaders.putAll(esHeaders);
        return addMandatoryAndEssentialHeaders;
    }

    /**
     * Each of the four values is added under a fixed header name; replyTo goes in as the ReplyTo
     * object itself rather than as a string.
     */
    public static MultivaluedMap<String, Object> createReplyMetaHeaders(ReplyMessageMeta<ReplyTo> replyMeta) {
        var replyMetaHeaders = new MultivaluedHashMap<String, Object>();
        replyMetaHeaders.add("X-Correlation-Id", replyMeta.correlationId());
        replyMetaHeaders.add("requestId", replyMeta.requestId());
        replyMetaHeaders.add("replyTo", replyMeta.replyTo());
        replyMetaHeaders.add("vmId", replyMeta.replyToVMId());
        return replyMetaHeaders;
    }

    /**
     * Uses the same correlation and request id header names as createReplyMetaHeaders, without the
     * reply routing pair.
     */
    public static MultivaluedMap<String, Object> createRequestIdsHeaders(WebServiceRequestIds requestIds) {
        var replyMetaHeaders = new MultivaluedHashMap<String, Object>();
        replyMetaHeaders.add("X-Correlation-Id", requestIds.correlationId());
        replyMetaHeaders.add("requestId", requestIds.requestId());
        return replyMetaHeaders;
    }

    public static MultivaluedMap<String, Object> getHeadersWithReplyMeta(HttpServletRequest httpRequest, ReplyMessageMeta<ReplyTo> replyMeta) {
        // Get mandatory headers
        var mandatoryHeaders = createHeaders();
        // Get essential headers
        var esHeaders = copyEssentialHeaders(httpRequest);
        var replyMetaHeaders = createReplyMetaHeaders(replyMeta);
        var mergedHeaders = new MultivaluedHashMap<String, Object>();

        mergedHeaders.putAll(mandatoryHeaders);
        mergedHeaders.putAll(esHeaders);
        // Reply meta goes in last, so its X-Correlation-Id and requestId lists would replace any
        // same-named headers copied earlier.
        mergedHeaders.putAll(replyMetaHeaders);
        return mergedHeaders;
    }

    /**
     * Returns a new map and leaves the passed map's entries in place; because putAll replaces per
     * key, an existing X-Correlation-Id in headers is swapped for the reply meta value instead of
     * gaining a second value.
     */
    public static MultivaluedMap<String, Object> appendReplyMetaHeaders(MultivaluedMap<String, Object> headers, ReplyMessageMeta<ReplyTo> replyMeta) {
        var replyMetaHeaders = createReplyMetaHeaders(replyMeta);
        var mergedHeaders = new MultivaluedHashMap<String, Object>();
        mergedHeaders.putAll(headers);
        mergedHeaders.putAll(replyMetaHeaders);
        return mergedHeaders;
    }

    public static MultivaluedMap<String, Object> appendRequestIdsHeaders(MultivaluedMap<String, Object> headers, WebServiceRequestIds requestIds) {
        var replyMetaHeaders = createRequestIdsHeaders(requestIds);
        var mergedHeaders = new MultivaluedHashMap<String, Object>();
        mergedHeaders.putAll(headers);
        mergedHeaders.putAll(replyMetaHeaders);
        return mergedHeaders;
    }

    /**
     * getSession() returns the current session or creates one, so this is true whenever a session
     * exists or can be created. Any Throwable from the container, such as an IllegalStateException
     * after the response is committed, gives false, as does a null request.
     */
    public static boolean hasSession(HttpServletRequest httpRequest) {
        if (httpRequest != null) {
            try {
                return httpRequest.getSession() != null;
            } catch (Throwable t) {
                return false;
            }
        }
        return false;
    }

    /**
     * Has the same creation semantics as hasSession but returns the session itself; a null request
     * or a throwing getSession both give an empty Optional.
     */
    public static Optional<HttpSession> getHTTPSessionFromRequestSafe(HttpServletRequest httpRequest) {
        if (httpRequest != null) {
            try {
                return Optional.ofNullable(httpRequest.getSession());
            } catch (Throwable t) {
                return Optional.empty();
            }
        }
        return Optional.empty();
    }

    public static Optional<AttributePrincipal> getAttributePrincipal(HttpServletRequest httpRequest) {
        AttributePrincipal result = null;
        var httpSessionOpt = getHTTPSessionFromRequestSafe(httpRequest);
        if (httpSessionOpt.isPresent()) {
            HttpSession s = httpSessionOpt.orElseThrow();
            // The CAS client filters store the validated Assertion under this attribute; a session
            // without it leads to an empty result.
            Assertion assertion = (Assertion) s.getAttribute(AbstractCasFilter.CONST_CAS_ASSERTION);
            if (assertion != null) {
                result = assertion.getPrincipal();
            }
        }
        return Optional.ofNullable(result);
    }

    public static Optional<String> getProxyTicket(HttpServletRequest httpRequest, String targetService) {
        // Odt context does not rely on the real cas authentication infra
        if (System.getenv("ADL_ODT_UUID") != null) {
            return Optional.empty();
        }
        // A principal that returns null for the target service also yields empty, because
        // Optional.map turns a null result into an empty Optional.
        return getAttributePrincipal(httpRequest).map(token -> token.getProxyTicketFor(targetService));
    }

    /**
     * Overload for callers that already hold the principal; a null principal or a null ticket both
     * give empty.
     */
    public static Optional<String> getProxyTicket(AttributePrincipal p, String targetService) {
        Optional<String> result = Optional.empty();
        if (p != null) {
            result = Optional.ofNullable(p.getProxyTicketFor(targetService));
        }
        return result;
    }

    public static String appendProxyTicket(String uriPath, String ticket) {
        // URI.create throws IllegalArgumentException when uriPath is not valid URI syntax.
        return appendProxyTicket(URI.create(uriPath), ticket).toString();
    }

    public static URI appendProxyTicket(URI uri, String ticket) {
        // UriBuilder.queryParam appends, so a URI that already has a ticket parameter ends up with
        // two.
        return UriBuilder.fromUri(uri).queryParam("ticket", ticket).build();
    }

    public static URI appendDisplayUnit(URI uri, String displayUnit) {
        // The unit is form-encoded with UTF-8 before it reaches UriBuilder; for example, a space
        // becomes a plus sign.
        return UriBuilder.fromUri(uri).queryParam("DISPLAY_UNIT", URLEncoder.encode(displayUnit, StandardCharsets.UTF_8)).build();
    }

    public static String appendProxyTicketAndTenant(String uriPath, String ticket, String tenant) {
        return appendProxyTicketAndTenant(URI.create(uriPath), ticket, tenant).toString();
    }

    /**
     * Ticket is added before tenant, so /api?x=1 becomes /api?x=1&ticket=T&tenant=N.
     */
    public static URI appendProxyTicketAndTenant(URI uri, String ticket, String tenant) {
        return UriBuilder.fromUri(uri).queryParam("ticket", ticket).queryParam("tenant", tenant).build();
    }

    public static URI appendTenant(URI uri, String tenant) {
        return UriBuilder.fromUri(uri).queryParam("tenant", tenant).build();
    }

}
