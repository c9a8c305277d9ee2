/*
 * Service-provider contract that Space3dRequestorFactory discovers through ServiceLoader to build
 * an ISpace3dRequestor for one deployment mode. The two flags select the provider, and the
 * matching create method is then called. The on-cloud path takes extra dependencies for cookie
 * calls, on-behalf credentials, a second executor and a reply waiter, while the on-premise path
 * takes a process persistence DAO instead.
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

import java.util.concurrent.ExecutorService;

public interface ISpace3dRequestorFactory {

    /**
     * Space3dRequestorFactory uses the first loaded provider for which this returns true.
     */
    boolean isForOnCloud();

    boolean isForOnPremise();

    ISpace3dRequestor create4OnCloud(ExecutorService managedExecService
            , ExecutorService defaultExecService
            , IJsonbService jsonbService
            , IJacksonService jacksonService
            , IRestfulClientService restfulClientService
            , ServiceURLRegistry serviceURLRegistry
            , WebServiceCallerWithCookieManagement wsCallerWithCookieManagement
            , IOnBehalfPersistency onBehalfPersistency
            , MessageReplyWaiter messageReplyWaiter);

    ISpace3dRequestor create4OnPremise(ExecutorService managedExecService
            , IJsonbService jsonbService
            , IJacksonService jacksonService
            , IRestfulClientService restfulClientService
            , ServiceURLRegistry serviceURLRegistry
            , IMFNProcessPersistenceDAO<String> processPersistenceDAO);
}
