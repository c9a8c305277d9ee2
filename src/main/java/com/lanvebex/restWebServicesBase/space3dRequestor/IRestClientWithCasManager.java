/*
 * Defines the client contract for REST calls to other services on behalf of a CAS-authenticated
 * user: resolving the user name, building request ids, obtaining a proxy ticket, and sending
 * asynchronous POST and GET requests. The static createDefaultImpl wires RestClientWithCasManager
 * from the given executors, client, JSON, registry, cookie and on-behalf dependencies. Callers
 * create request ids first and pass them to httpPOSTAsync or httpGETAsync, whose futures complete
 * with the raw JAX-RS Response.
 */
package com.lanvebex.restWebServicesBase.space3dRequestor;

import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.restWebServicesBase.IRestfulClientService;
import com.lanvebex.restWebServicesBase.WebServiceContextBase;
import com.lanvebex.restWebServicesBase.auth.WebServiceCallerWithCookieManagement;
import com.lanvebex.restWebServicesBase.auth.oba.IOnBehalfPersistency;
import com.lanvebex.restWebServicesBase.auth.oba.OnBehalfCreds;
import com.lanvebex.restWebServicesBase.helpers.WebServiceRequestIds;
import com.lanvebex.restWebServicesBase.serviceDiscovery.Service;
import com.lanvebex.restWebServicesBase.serviceDiscovery.ServiceURLRegistry;

import jakarta.ws.rs.core.Response;

import java.net.URI;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import org.jasig.cas.client.authentication.AttributePrincipal;

public interface IRestClientWithCasManager {

    /**
     * Returns the concrete class rather than the interface, so callers can also reach its
     * getClient, getTenant and getObaAuthenticator; the arguments go to the constructor in the
     * same order.
     */
    static RestClientWithCasManager createDefaultImpl(
            ExecutorService managedExecService,
            ExecutorService defaultExecService,
            IRestfulClientService restfulClientService,
            IJsonbService jsonbService,
            ServiceURLRegistry serviceURLRegistry,
            WebServiceCallerWithCookieManagement wsCallerWithCookieManagement,
            IOnBehalfPersistency onBehalfPersistency) {
        return new RestClientWithCasManager(managedExecService, defaultExecService, restfulClientService, jsonbService,
                serviceURLRegistry, wsCallerWithCookieManagement, onBehalfPersistency);
    }

    IOnBehalfPersistency getOnBehalfPersistency();

    WebServiceCallerWithCookieManagement getWebServiceCallerWithCookieManagement();

    String getUser(AttributePrincipal ap);

    WebServiceRequestIds createWebServiceRequestIds(WebServiceContextBase ctx);

    /**
     * In the default implementation the future holds an empty Optional when neither the on-behalf
     * credentials nor the principal yield a ticket.
     */
    CompletableFuture<Optional<String>> authenticateAndGetProxyTicket(URI endpointURI,
                                                                      OnBehalfCreds serviceCredentials,
                                                                      String user,
                                                                      AttributePrincipal ap);

    CompletableFuture<Response> httpPOSTAsync(WebServiceContextBase ctx,
                                              URI endpointURI,
                                              Service service,
                                              String body,
                                              WebServiceRequestIds requestIds);

    CompletableFuture<Response> httpGETAsync(WebServiceContextBase ctx,
                                             URI endpointURI,
                                             Service service,
                                             WebServiceRequestIds requestIds);
}
