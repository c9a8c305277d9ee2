/*
 * Keeps the executor, JSON-B and Jackson services, REST client service and service URL registry
 * passed to the constructor and exposes them through getters. It also resolves the base URIs of
 * Service.SPACE and Service.MFG_ITEMS_MGMT from the registry, throwing when the registry has none.
 */
package com.lanvebex.restWebServicesBase.space3dRequestor;

import com.lanvebex.restWebServicesBase.IJacksonService;
import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.restWebServicesBase.IRestfulClientService;
import com.lanvebex.restWebServicesBase.serviceDiscovery.Service;
import com.lanvebex.restWebServicesBase.serviceDiscovery.ServiceURLRegistry;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.json.bind.Jsonb;
import jakarta.ws.rs.client.Client;

import java.net.URI;
import java.util.concurrent.ExecutorService;

public class Space3dRequestorBase {

    private final ExecutorService managedExecService;
    private final IJsonbService jsonbService;
    private final IJacksonService jacksonService;
    private final IRestfulClientService restfulClientService;
    private final ServiceURLRegistry serviceURLRegistry;

    public Space3dRequestorBase(ExecutorService managedExecService,
                                IJsonbService jsonbService,
                                IJacksonService jacksonService,
                                IRestfulClientService restfulClientService,
                                ServiceURLRegistry serviceURLRegistry) {
        this.managedExecService = managedExecService;
        this.jsonbService = jsonbService;
        this.jacksonService = jacksonService;
        this.restfulClientService = restfulClientService;
        this.serviceURLRegistry = serviceURLRegistry;
    }

    public ExecutorService getManagedExecService() {
        return managedExecService;
    }

    /**
     * The client and mappers are fetched from their services on each call rather than stored here.
     */
    public Client getClient() {
        return restfulClientService.getClient();
    }

    public IRestfulClientService getRestfulClientService() {
        return restfulClientService;
    }

    public Jsonb getJsonb() {
        return jsonbService.getJsonb();
    }

    public IJsonbService getJsonbService() {
        return jsonbService;
    }

    public ServiceURLRegistry getServiceURLRegistry() {
        return serviceURLRegistry;
    }

    public ObjectMapper getJacksonObjectMapper() {
        return jacksonService.getJacksonObjectMapper();
    }

    public URI get3DSpaceBaseURI() {
        // Looked up on every call; an absent URL throws RuntimeException and a malformed one fails
        // in URI.create with IllegalArgumentException. The message is the same as in
        // getMFNBaseURI, so it does not say which service was missing.
        return serviceURLRegistry.getBaseURL(Service.SPACE).map(URI::create).orElseThrow(() -> new RuntimeException("Unable to get baseURL"));
    }

    public URI getMFNBaseURI() {
        return serviceURLRegistry.getBaseURL(Service.MFG_ITEMS_MGMT).map(URI::create).orElseThrow(() -> new RuntimeException("Unable to get baseURL"));
    }

}
