/*
 * Finds an ISpace3dRequestorFactory provider with ServiceLoader and asks it for an
 * ISpace3dRequestor for the on-cloud or on-premise mode. Each public method filters providers by
 * the matching flag, passes its dependencies straight through to the provider's create method, and
 * throws IllegalStateException when no provider matches.
 */
package com.lanvebex.restWebServicesBase.space3dRequestor;

import com.lanvebex.restWebServicesBase.IJacksonService;
import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.restWebServicesBase.IRestfulClientService;
import com.lanvebex.restWebServicesBase.auth.WebServiceCallerWithCookieManagement;
import com.lanvebex.restWebServicesBase.auth.oba.IOnBehalfPersistency;
import com.lanvebex.restWebServicesBase.dao.IMFNProcessPersistenceDAO;
import com.lanvebex.restWebServicesBase.jmsHelper.mdb.MessageReplyWaiter;
import com.lanvebex.restWebServicesBase.serviceDiscovery.ServiceURLRegistry;

import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.ExecutorService;
import java.util.function.Predicate;

public class Space3dRequestorFactory {

    /**
     * Returns the first provider, in ServiceLoader iteration order, that passes the filter, or
     * empty when none does; later matches are ignored.
     */
    private static Optional<ISpace3dRequestorFactory> getSpace3dRequestorFactoryProvider(Predicate<ISpace3dRequestorFactory> filter) {
        // A fresh loader on each call, so providers are discovered and instantiated again every
        // time a requestor is asked for.
        final ServiceLoader<ISpace3dRequestorFactory> factories = ServiceLoader.load(ISpace3dRequestorFactory.class);
        ISpace3dRequestorFactory provider = null;
        // Iterating instantiates providers lazily, so those after the first match are not created;
        // a provider that fails to load throws ServiceConfigurationError here.
        for (ISpace3dRequestorFactory factory : factories) {
            if (filter.test(factory)) {
                provider = factory;
                break;
            }
        }
        return Optional.ofNullable(provider);
    }

    public static ISpace3dRequestor getSpace3dRequestor4OnCloud(ExecutorService managedExecService
            , ExecutorService defaultExecService
            , IJsonbService jsonbService
            , IJacksonService jacksonService
            , IRestfulClientService restfulClientService
            , ServiceURLRegistry serviceURLRegistry
            , WebServiceCallerWithCookieManagement wsCallerWithCookieManagement
            , IOnBehalfPersistency onBehalfPersistency
            , MessageReplyWaiter messageReplyWaiter) {

        // Only the on-cloud create method is called, with the arguments in declared order; the
        // provider's result is returned as is.
        return getSpace3dRequestorFactoryProvider(ISpace3dRequestorFactory::isForOnCloud)
                .map(factory -> factory.create4OnCloud(managedExecService,
                        defaultExecService,
                        jsonbService,
                        jacksonService,
                        restfulClientService,
                        serviceURLRegistry,
                        wsCallerWithCookieManagement,
                        onBehalfPersistency,
                        messageReplyWaiter))
                .orElseThrow(() -> new IllegalStateException("Space3DRequestorFactory was not found"));

    }

    public static ISpace3dRequestor getSpace3dRequestor4OnPremise(ExecutorService managedExecService
            , IJsonbService jsonbService
            , IJacksonService jacksonService
            , IRestfulClientService restfulClientService
            , ServiceURLRegistry serviceURLRegistry
            , IMFNProcessPersistenceDAO<String> processPersistenceDAO) {

        // The on-premise path needs no second executor, cookie caller, on-behalf persistency or
        // reply waiter, only the process persistence DAO.
        return getSpace3dRequestorFactoryProvider(ISpace3dRequestorFactory::isForOnPremise)
                .map(factory -> factory.create4OnPremise(managedExecService,
                        jsonbService,
                        jacksonService,
                        restfulClientService,
                        serviceURLRegistry,
                        processPersistenceDAO))
                .orElseThrow(() -> new IllegalStateException("Space3DRequestorFactory was not found"));
    }
}
