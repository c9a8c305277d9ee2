/*
 * Tests OBAAuthenticator's transient-token flow against a local passport handler that it finds
 * through a test registry. It also tests which IOnBehalfPersistency bean OBAPersistencyFactory
 * picks inside a Weld container. The handler grants a ticket only for the expected service name
 * and secret, and a token only for the ticket issued to one identifier. Each failed step therefore
 * ends as an empty Optional. The two nested persistency classes differ only in isForOnCloud, which
 * lets the factory test see which bean was chosen.
 */
package com.lanvebex.restWebServicesBase.auth.oba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.restWebServicesBase.RestfulClientService;
import com.lanvebex.restWebServicesBase.StandInServer;
import com.lanvebex.restWebServicesBase.StandInServer.Reply;
import com.lanvebex.restWebServicesBase.YassonJsonbService;
import com.lanvebex.restWebServicesBase.serviceDiscovery.TestRegistry;

import java.net.URI;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jboss.weld.environment.se.Weld;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

public class OBAAuthenticatorTest {

    /**
     * Shared by all tests, passed as both executors of the authenticator, and stopped once in
     * stopExecutor.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** The calling application's on-behalf persistency. */
    public static class OnCloudPersistency implements IOnBehalfPersistency {
        /**
         * Volatile, so values set on one thread are seen by getServiceCredentials on another.
         */
        private volatile String serviceName;
        private volatile String secret;

        public boolean isForOnCloud() {
            return true;
        }

        /**
         * Derived from isForOnCloud, so overriding only that method flips both answers.
         */
        public boolean isForOnPremise() {
            return !isForOnCloud();
        }

        public void updateOnBehalfSecret(String value) {
            secret = value;
        }

        public void setServiceName(String value) {
            serviceName = value;
        }

        /**
         * Builds new creds from the current fields on each call; both are null until their setters
         * run.
         */
        public OnBehalfCreds getServiceCredentials() {
            return new OnBehalfCreds(serviceName, secret);
        }
    }

    /**
     * Overrides only isForOnCloud, so the factory test can tell this bean from its parent.
     */
    public static class OnPremisePersistency extends OnCloudPersistency {
        @Override
        public boolean isForOnCloud() {
            return false;
        }
    }

    /** The passport service: a batch ticket for the right service credentials, then the token. */
    public static Reply passport(StandInServer.Request request) {
        // A ticket is issued only on the batch ticket path, with an identifier query and both
        // service headers matching svc and sec. Any mismatch falls through to the 403.
        if (request.path().equals("/3DPassport/api/v2/batch/ticket") && request.query().startsWith("identifier=")
                && "svc".equals(request.header("DS-Service-Name")) && "sec".equals(request.header("DS-Service-Secret"))) {
            // Only one identifier receives TGT-9, the sole ticket the login path accepts. Every
            // other identifier receives TGT-0, which later ends in a 403.
            String ticket = request.query().startsWith("identifier=alice&service=") ? "TGT-9" : "TGT-0";
            // The reauth URL is built from the request's Host header, so it points back at this
            // same server whatever port it was given.
            return new Reply(200, "{\"x3ds_reauth_url\":\"http://%s/3DPassport/login?ticket=%s\"}".formatted(request.header("Host"), ticket));
        }
        // Exchanging a ticket yields a token only for TGT-9.
        if (request.path().equals("/3DPassport/login") && request.query().equals("ticket=TGT-9")) {
            return new Reply(200, "{\"access_token\":\"token-9\",\"token_type\":\"transient\"}");
        }
        return new Reply(403, "forbidden");
    }

    @AfterAll
    static void stopExecutor() {
        executor.shutdownNow();
    }

    @Test
    void transientTokenComesFromThePassportFoundInTheRegistry() throws Exception {
        try (var server = new StandInServer(OBAAuthenticatorTest::passport)) {
            // The registry maps one entry to this server's base URI, which is how the
            // authenticator reaches the passport handler.
            var registry = TestRegistry.of("R1", "3dpassport", server.uri("/3DPassport").toString());
            var clients = new RestfulClientService();
            var openBodies = new StandInServer.OpenBodies();
            clients.getClient().register(openBodies);
            var authenticator = new OBAAuthenticator(executor, executor, clients, new YassonJsonbService(), registry);
            URI space = URI.create("http://space.test/3DSpace");

            // The right secret and the accepted identifier yield the token. A bad secret fails at
            // the ticket step and the other identifier fails at the login step, and both come back
            // as an empty Optional rather than a failed future.
            assertEquals(Optional.of("token-9"), authenticator.getTransientToken("alice", new OnBehalfCreds("svc", "sec"), space)
                    .get(10, TimeUnit.SECONDS));
            assertEquals(Optional.empty(), authenticator.getTransientToken("alice", new OnBehalfCreds("svc", "bad"), space)
                    .get(10, TimeUnit.SECONDS));
            assertEquals(Optional.empty(), authenticator.getTransientToken("bob", new OnBehalfCreds("svc", "sec"), space)
                    .get(10, TimeUnit.SECONDS));
            // Every response body must have been closed, including those of the 403 answers.
            assertEquals(0, openBodies.count());
        }
    }

    @Test
    void factoryChoosesTheSingleOrTheOnCloudImplementation() {
        // With only the on-premise bean registered, the factory returns it.
        try (var container = new Weld().disableDiscovery()
                .addBeanClasses(OBAPersistencyFactory.class, OnPremisePersistency.class).initialize()) {
            var chosen = container.select(OBAPersistencyFactory.class).get().getOnBehalfPersistency().orElseThrow();
            assertEquals(false, chosen.isForOnCloud());
        }
        // With both beans registered, the on-cloud one is chosen.
        try (var container = new Weld().disableDiscovery()
                .addBeanClasses(OBAPersistencyFactory.class, OnPremisePersistency.class, OnCloudPersistency.class).initialize()) {
            var chosen = container.select(OBAPersistencyFactory.class).get().getOnBehalfPersistency().orElseThrow();
            assertEquals(true, chosen.isForOnCloud());
        }
        // With no implementation the factory throws; the assertion requires an
        // IllegalStateException.
        try (var container = new Weld().disableDiscovery().addBeanClasses(OBAPersistencyFactory.class).initialize()) {
            var factory = container.select(OBAPersistencyFactory.class).get();
            assertInstanceOf(IllegalStateException.class, assertThrows(RuntimeException.class, factory::getOnBehalfPersistency));
        }
    }
}
