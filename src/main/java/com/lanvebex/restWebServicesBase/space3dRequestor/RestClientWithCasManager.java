/*
 * Sends asynchronous JSON POST and GET requests to other services for the user held in a
 * WebServiceContextBase, authenticating either with cookies or with a CAS proxy ticket. Each
 * public call reads the principal and source headers from the context, then hands two request
 * builders to WebServiceCallerWithCookieManagement: a cookie variant that appends the tenant to
 * the URI, and a ticket variant that first resolves a ticket through on-behalf credentials,
 * falling back to the principal. Both variants add the request ids to the source headers and send
 * through the JAX-RS client from the restful client service.
 */
package com.lanvebex.restWebServicesBase.space3dRequestor;

import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.restWebServicesBase.IRestfulClientService;
import com.lanvebex.restWebServicesBase.RestClientHelper;
import com.lanvebex.restWebServicesBase.WebServiceContextBase;
import com.lanvebex.restWebServicesBase.auth.WebServiceCallerWithCookieManagement;
import com.lanvebex.restWebServicesBase.auth.oba.IOnBehalfPersistency;
import com.lanvebex.restWebServicesBase.auth.oba.OBAAuthenticator;
import com.lanvebex.restWebServicesBase.auth.oba.OnBehalfCreds;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.helpers.WebServiceRequestIds;
import com.lanvebex.restWebServicesBase.serviceDiscovery.Service;
import com.lanvebex.restWebServicesBase.serviceDiscovery.ServiceURLRegistry;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.core.Cookie;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import org.jasig.cas.client.authentication.AttributePrincipal;

public class RestClientWithCasManager implements IRestClientWithCasManager {

    private final ExecutorService managedExecService;
    private final ExecutorService defaultExecService;
    private final IRestfulClientService restfulClientService;
    private final ServiceURLRegistry serviceURLRegistry;
    private final WebServiceCallerWithCookieManagement wsCallerWithCookieManagement;
    private final IOnBehalfPersistency onBehalfPersistency;
    /**
     * Built once in the constructor from the same executors, client service and registry; it is
     * the only holder of the JSON service, which the manager does not keep itself.
     */
    private final OBAAuthenticator obaAuthenticator;

    public RestClientWithCasManager(ExecutorService managedExecService,
                                    ExecutorService defaultExecService,
                                    IRestfulClientService restfulClientService,
                                    IJsonbService jsonbService,
                                    ServiceURLRegistry serviceURLRegistry,
                                    WebServiceCallerWithCookieManagement wsCallerWithCookieManagement,
                                    IOnBehalfPersistency onBehalfPersistency) {
        this.managedExecService = managedExecService;
        this.defaultExecService = defaultExecService;
        this.restfulClientService = restfulClientService;
        this.serviceURLRegistry = serviceURLRegistry;
        this.wsCallerWithCookieManagement = wsCallerWithCookieManagement;
        this.onBehalfPersistency = onBehalfPersistency;
        obaAuthenticator = new OBAAuthenticator(managedExecService, defaultExecService, restfulClientService, jsonbService, serviceURLRegistry);
    }

    public Client getClient() {
        return restfulClientService.getClient();
    }

    /**
     * Read from the registry on every call, so each request uses the tenant current when it is
     * built.
     */
    public String getTenant() {
        return serviceURLRegistry.getTenant();
    }

    public OBAAuthenticator getObaAuthenticator() {
        return obaAuthenticator;
    }

    @Override
    public IOnBehalfPersistency getOnBehalfPersistency() {
        return onBehalfPersistency;
    }

    @Override
    public WebServiceCallerWithCookieManagement getWebServiceCallerWithCookieManagement() {
        return wsCallerWithCookieManagement;
    }

    @Override
    public String getUser(AttributePrincipal ap) {
        // Only a String value under the username key is accepted; a missing key or a value of any
        // other type ends in IllegalStateException, so callers need a principal that carries this
        // attribute.
        return JavaUtils.getFromMap("username", ap.getAttributes())
                .filter(o -> o instanceof String)
                .map(String.class::cast)
                .orElseThrow(() -> new IllegalStateException("username(owner) was not found in AttributePrincipal attributes"));
    }

    @Override
    public WebServiceRequestIds createWebServiceRequestIds(WebServiceContextBase ctx) {
        // The correlation id is kept from the context while the request id is a fresh random UUID,
        // so two calls in one context share the first and differ in the second.
        final String correlationId = ctx.getCorrelationId();
        final String requestId = UUID.randomUUID().toString();
        return new WebServiceRequestIds(correlationId, requestId);
    }

    private CompletableFuture<Optional<String>> getProxyTicketUsingOBA(URI endpointURI, OnBehalfCreds serviceCredentials, String user) {
        // OBA is tried only with non-null credentials that report themselves valid; otherwise an
        // already completed empty future lets the caller fall back without waiting.
        if (serviceCredentials != null && serviceCredentials.isValid()) {
            return obaAuthenticator.getTransientToken(user, serviceCredentials, endpointURI);
        } else {
            return CompletableFuture.completedFuture(Optional.empty());
        }
    }

    private Optional<String> getProxyTicketUsingAttributePrincipal(URI endpointURI, AttributePrincipal ap) {
        // Synchronous, unlike the OBA path; the ticket is requested for the endpoint URI as a
        // string.
        return RestClientHelper.getProxyTicket(ap, endpointURI.toString());
    }

    @Override
    public CompletableFuture<Optional<String>> authenticateAndGetProxyTicket(URI endpointURI,
                                       OnBehalfCreds serviceCredentials,
                                       String user,
                                       AttributePrincipal ap) {
        // Optional.or runs the principal lookup only when OBA gave no token, so the principal is
        // not asked when a transient token exists. Example: null credentials give a completed
        // empty future, then the principal's ticket for endpointURI, or empty if that yields none.
        return getProxyTicketUsingOBA(endpointURI, serviceCredentials, user).thenApply(
                optionalTransientToken -> optionalTransientToken.or(() -> getProxyTicketUsingAttributePrincipal(endpointURI, ap))
        );
    }

    private CompletableFuture<Response> httpPOSTAsyncWithCookie(URI serviceUri,
                                              String body,
                                              WebServiceRequestIds requestIds,
                                              MultivaluedMap<String, Object> sourceReqHeaders,
                                              List<Cookie> cookies) {

        // The cookie path always adds the tenant to the URI, whereas the ticket path adds it only
        // together with a ticket.
        URI targetUri = RestClientHelper.appendTenant(serviceUri, getTenant());

        // The ids are added to the headers of the incoming request, so the downstream call carries
        // both.
        MultivaluedMap<String, Object> headers = RestClientHelper.appendRequestIdsHeaders(sourceReqHeaders, requestIds);
        Invocation.Builder builder = getClient().target(targetUri)
                .request(MediaType.APPLICATION_JSON)
                .headers(headers);
        // cookie returns a builder, so the result is reassigned each time; an empty list sends no
        // cookies.
        for (Cookie cookie : cookies) {
            builder = builder.cookie(cookie);
        }
        // rx() gives a CompletionStage, turned into a CompletableFuture so the caller can compose
        // it; the body string is sent as a JSON entity.
        return builder.rx().post(Entity.json(body)).toCompletableFuture();
    }

    private CompletableFuture<Response> httpPOSTAsync(URI serviceUri,
                                                      String body,
                                                      WebServiceRequestIds requestIds,
                                                      AttributePrincipal ap,
                                                      MultivaluedMap<String, Object> sourceReqHeaders) {
        // Resolved before any network call; a principal without a username throws here, inside the
        // supplier given to the cookie manager.
        final String user = getUser(ap);
        // On-behalf credentials are fetched from the persistency on each call, not cached in this
        // manager.
        return authenticateAndGetProxyTicket(serviceUri, onBehalfPersistency.getServiceCredentials(), user, ap).thenCompose(optionalTransientToken -> {
            // With a ticket the URI gets both ticket and tenant; without one the request goes to
            // serviceUri unchanged.
            URI targetUri = optionalTransientToken.map(transientToken -> RestClientHelper.appendProxyTicketAndTenant(serviceUri, transientToken, getTenant())).orElse(serviceUri);

            MultivaluedMap<String, Object> headers = RestClientHelper.appendRequestIdsHeaders(sourceReqHeaders, requestIds);
            return getClient().target(targetUri)
                    .request(MediaType.APPLICATION_JSON)
                    .headers(headers)
                    .rx()
                    .post(Entity.json(body))
                    .toCompletableFuture();
        });
    }

    @Override
    public CompletableFuture<Response> httpPOSTAsync(WebServiceContextBase ctx,
                                   URI endpointURI,
                                   Service service,
                                   String body,
                                   WebServiceRequestIds requestIds) {

        // Both context entries are read before the call is dispatched; the map cast is unchecked
        // for its type arguments, and a principal of the wrong type fails here with
        // ClassCastException.
        AttributePrincipal ap = (AttributePrincipal) ctx.ctxGetOrThrow("attributePrincipal");
        MultivaluedMap<String, Object> sourceReqHeaders = (MultivaluedMap<String, Object>) ctx.ctxGetOrThrow("sourceReqHeaders");

        // The cookie lambda receives the cookies to attach and the supplier builds the
        // ticket-based request; defaultExecService is passed along, and which variant runs is left
        // to the cookie manager.
        return wsCallerWithCookieManagement.callHttpEndpointAsync(service,
                                                          cookies -> httpPOSTAsyncWithCookie(endpointURI, body, requestIds, sourceReqHeaders, cookies),
                                                          () -> httpPOSTAsync(endpointURI, body, requestIds,  ap, sourceReqHeaders),
                                                          defaultExecService
        );
    }

    private CompletableFuture<Response> httpGETAsyncWithCookie(URI serviceUri,
                                           WebServiceRequestIds requestIds,
                                           MultivaluedMap<String, Object> sourceReqHeaders,
                                           List<Cookie> cookies) {
        URI targetUri = RestClientHelper.appendTenant(serviceUri, getTenant());

        MultivaluedMap<String, Object> headers = RestClientHelper.appendRequestIdsHeaders(sourceReqHeaders, requestIds);
        // Unlike POST, no accepted media type is set on the request.
        Invocation.Builder builder = getClient().target(targetUri)
                .request()
                .headers(headers);
        for (Cookie cookie : cookies) {
            builder = builder.cookie(cookie);
        }
        return builder.rx().get().toCompletableFuture();
    }

    private CompletableFuture<Response> httpGETAsync(URI serviceUri,
                                                     WebServiceRequestIds requestIds,
                                                     AttributePrincipal ap,
                                                     MultivaluedMap<String, Object> sourceReqHeaders) {
        final String user = getUser(ap);
        // Same ticket resolution and URI rule as the POST variant, but the request is a plain GET
        // with no body.
        return authenticateAndGetProxyTicket(serviceUri, onBehalfPersistency.getServiceCredentials(), user, ap).thenCompose(optionalTransientToken -> {
            URI targetUri = optionalTransientToken.map(transientToken -> RestClientHelper.appendProxyTicketAndTenant(serviceUri, transientToken, getTenant())).orElse(serviceUri);

            MultivaluedMap<String, Object> headers = RestClientHelper.appendRequestIdsHeaders(sourceReqHeaders, requestIds);
            return getClient().target(targetUri)
                    .request()
                    .headers(headers)
                    .rx()
                    .get()
                    .toCompletableFuture();
        });
    }

    @Override
    public CompletableFuture<Response> httpGETAsync(WebServiceContextBase ctx,
                                                    URI serviceUri,
                                                    Service service,
                                                    WebServiceRequestIds requestIds) {

        AttributePrincipal ap = (AttributePrincipal) ctx.ctxGetOrThrow("attributePrincipal");
        MultivaluedMap<String, Object> sourceReqHeaders = (MultivaluedMap<String, Object>) ctx.ctxGetOrThrow("sourceReqHeaders");

        return wsCallerWithCookieManagement.callHttpEndpointAsync(service,
                cookies -> httpGETAsyncWithCookie(serviceUri, requestIds, sourceReqHeaders, cookies),
                () -> httpGETAsync(serviceUri, requestIds, ap, sourceReqHeaders),
                defaultExecService
        );
    }

}
