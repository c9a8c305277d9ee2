/*
 * Resolves tenant service base URLs from a registry JSON file, which the registry.url system
 * property points to. Before each test the property is set and the shared RegistryClient
 * instance's URL is set to null, so each test begins from the classpath registry file whatever an
 * earlier test set.
 */
package com.lanvebex.restWebServicesBase.serviceDiscovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.registry.client.RegistryClient;

import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServiceURLRegistryTest {

    @BeforeEach
    void pointAtTestRegistry() {
        System.setProperty("registry.url", getClass().getResource("/registry.json").toString());
        RegistryClient.getInstance().setUrl(null);
    }

    @Test
    void resolvesTheTenantsServiceURL() {
        var registry = new ServiceURLRegistry("R1132100001", new RegistryClientFactory().getRegistryClient());
        assertEquals(Optional.of("http://r1132100001.test/3DSpace"), registry.getBaseURL(Service.SPACE));
        assertEquals(Optional.of("http://r1132100001.test/3DPassport"), registry.getBaseURL(Service.PASSPORT));
    }

    @Test
    void unknownServiceGivesEmptyAndBlankTenantReadsOnPremise() {
        // A blank tenant id is reported as "OnPremise" and looked up under that name; a service
        // the registry does not list gives an empty Optional.
        var onPremise = new ServiceURLRegistry(" ", new RegistryClientFactory().getRegistryClient());
        assertEquals("OnPremise", onPremise.getTenant());
        assertEquals(Optional.of("http://onprem.test/3DSpace"), onPremise.getBaseURL(Service.SPACE));
        assertTrue(onPremise.getBaseURL(Service.NOTIFICATIONS).isEmpty());
    }

    @Test
    void unreadableRegistryGivesEmpty() {
        // A registry location that cannot be read gives an empty result instead of an exception.
        System.setProperty("registry.url", "file:/nonexistent/registry.json");
        var registry = new ServiceURLRegistry("R1132100001", new RegistryClientFactory().getRegistryClient());
        assertTrue(registry.getBaseURL(Service.SPACE).isEmpty());
    }
}
