package com.lanvebex.restWebServicesBase;

import jakarta.ws.rs.core.FeatureContext;

import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.internal.spi.AutoDiscoverable;

/**
 * Makes the Jersey test client answer redirects as they come, as the calling application's
 * server client does: the library reads the 302 answers of the login and 3DSpace services itself.
 * Registered in META-INF/services of the test resources.
 */
public class NoRedirectsForJersey implements AutoDiscoverable {

    @Override
    public void configure(FeatureContext context) {
        context.property(ClientProperties.FOLLOW_REDIRECTS, false);
    }
}
