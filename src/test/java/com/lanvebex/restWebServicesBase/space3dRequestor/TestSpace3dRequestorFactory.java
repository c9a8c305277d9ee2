/*
 * Makes a requestor factory whose deployment answers come from two static flags set by the test,
 * and whose requestors are Mockito mocks created with CALLS_REAL_METHODS. The create methods
 * ignore all of their arguments, so callers may pass null for every dependency. Because the mocks
 * call real methods, the default methods of ISpace3dRequestor run as written when the tests invoke
 * them.
 */
package com.lanvebex.restWebServicesBase.space3dRequestor;

import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;

import com.lanvebex.restWebServicesBase.IJacksonService;
import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.restWebServicesBase.IRestfulClientService;
import com.lanvebex.restWebServicesBase.auth.WebServiceCallerWithCookieManagement;
import com.lanvebex.restWebServicesBase.auth.oba.IOnBehalfPersistency;
import com.lanvebex.restWebServicesBase.dao.IMFNProcessPersistenceDAO;
import com.lanvebex.restWebServicesBase.jmsHelper.mdb.MessageReplyWaiter;
import com.lanvebex.restWebServicesBase.serviceDiscovery.ServiceURLRegistry;

import java.util.concurrent.ExecutorService;

/**
 * A requestor provider as a calling application registers it under META-INF/services; the
 * deployments it serves are set by the test. Its requestors run only the interface's default
 * methods.
 */
public class TestSpace3dRequestorFactory implements ISpace3dRequestorFactory {

    /**
     * Volatile, so a value written on the test thread is seen by whichever thread reads it through
     * isForOnCloud or isForOnPremise; nothing stops both flags from being true at once.
     */
    static volatile boolean onCloud;
    static volatile boolean onPremise;

    @Override
    public boolean isForOnCloud() {
        return onCloud;
    }

    @Override
    public boolean isForOnPremise() {
        return onPremise;
    }

    @Override
    public ISpace3dRequestor create4OnCloud(ExecutorService managedExecService, ExecutorService defaultExecService,
            IJsonbService jsonbService, IJacksonService jacksonService, IRestfulClientService restfulClientService,
            ServiceURLRegistry serviceURLRegistry, WebServiceCallerWithCookieManagement wsCallerWithCookieManagement,
            IOnBehalfPersistency onBehalfPersistency, MessageReplyWaiter messageReplyWaiter) {
        // Every call builds a new mock, so two requestors from this factory are never the same
        // instance.
        return mock(ISpace3dRequestor.class, CALLS_REAL_METHODS);
    }

    @Override
    public ISpace3dRequestor create4OnPremise(ExecutorService managedExecService, IJsonbService jsonbService,
            IJacksonService jacksonService, IRestfulClientService restfulClientService, ServiceURLRegistry serviceURLRegistry,
            IMFNProcessPersistenceDAO<String> processPersistenceDAO) {
        return mock(ISpace3dRequestor.class, CALLS_REAL_METHODS);
    }
}
