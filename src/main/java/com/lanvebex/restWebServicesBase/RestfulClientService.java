/*
 * Provides application-scoped JAX-RS clients that are created lazily and shared by all callers.
 * Each of the two clients is built once under its own lock, using double-checked locking on a
 * volatile field, so concurrent first calls build only one instance. When ADL_ODT_UUID is set, the
 * clients get an SSL context initialized with platform defaults. Both clients are closed when the
 * container destroys the bean.
 */
package com.lanvebex.restWebServicesBase;

import jakarta.annotation.PreDestroy;
import jakarta.enterprise.context.ApplicationScoped;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

@ApplicationScoped
public class RestfulClientService implements IRestfulClientService {

    private volatile Client client = null;
    private final Object lock4Client = new Object();
    private volatile Client clientWithES = null;
    private final Object lock4ClientWithES = new Object();

    public Client getClient() {
        // The volatile read lets later calls skip the lock; the second null check inside the lock
        // stops a thread that waited from building a second client.
        if (client == null) {
            synchronized (lock4Client) {
                if (client == null) {
                    
                    if (System.getenv("ADL_ODT_UUID") == null) {
                        
                    
                        // Only this branch sets the 3 minute connect and 5 minute read timeouts;
                        // the environment-variable branch builds with the builder's defaults.
                        client = ClientBuilder.newBuilder()
                                .connectTimeout(3, TimeUnit.MINUTES)
                                .readTimeout(5, TimeUnit.MINUTES)
                                .build();
                    } else {
                        // ODT context uses its own SSL context
                        client  = ClientBuilder.newBuilder().sslContext(getSSLContextWithDefaultTrustManagers()).build();
                    }

                }
            }
        }
        return client;
    }

    /**
     * The executor is used only by the call that builds the client; later calls return the cached
     * client and ignore the es argument.
     */
    public Client getClientWithExecutorService(ExecutorService es) {
        if (clientWithES == null) {
            synchronized (lock4ClientWithES) {
                if (clientWithES == null) {
                    
                    var clientBuilder =  ClientBuilder.newBuilder()
                            .executorService(es)
                            .connectTimeout(3, TimeUnit.MINUTES)
                            .readTimeout(5, TimeUnit.MINUTES);
                    if (System.getenv("ADL_ODT_UUID") != null) {
                        clientBuilder.sslContext(getSSLContextWithDefaultTrustManagers());
                    }
                    clientWithES = clientBuilder.build();
                }
            }
        }
        return clientWithES;
    }

    /**
     * Returns null if the protocol is unavailable or initialization fails, after printing the
     * stack trace.
     */
    private static SSLContext getSSLContextWithDefaultTrustManagers() {
        SSLContext sslContextWithDefaultTrustManagers = null;
        // Use the platform's default trust managers to validate certificate chains
        try {
          SSLContext sslContext = SSLContext.getInstance("SSL");
          sslContext.init(null, null, new SecureRandom());
          sslContextWithDefaultTrustManagers  = sslContext;
        } 
        catch (KeyManagementException e) {
           e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sslContextWithDefaultTrustManagers;
    }

    private void closeClient(Client clientToClose) {
        if (clientToClose != null) {
            clientToClose.close();
        }
    }

    @PreDestroy
    void stop() {
        // Either client may still be null if it was never requested, which closeClient tolerates.
        closeClient(client);
        closeClient(clientWithES);
    }

}
