/*
 * Derives the tenant id and environment from a mocked request's URL and its X-FORWARDED-HOST and
 * HOST headers.
 */
package com.lanvebex.restWebServicesBase.serviceDiscovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import jakarta.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class TenantRetrieverTest {

    /**
     * The mock answers only getRequestURL and the two header lookups; any other call gets
     * Mockito's default answer.
     */
    private static HttpServletRequest request(String url, String forwardedHost, String host) {
        var request = mock(HttpServletRequest.class);
        when(request.getRequestURL()).thenReturn(new StringBuffer(url));
        when(request.getHeader("X-FORWARDED-HOST")).thenReturn(forwardedHost);
        when(request.getHeader("HOST")).thenReturn(host);
        return request;
    }

    @Test
    void tenantIsTheForwardedHostCutAtTheDashAndUpperCased() {
        // The forwarded host "r1132-eu1.example.com" is cut at the dash and upper-cased, giving
        // "R1132" on cloud.
        var tenant = new TenantRetriever().getTenant(request("http://internal:8080/api", "r1132-eu1.example.com", "internal"));
        assertEquals(new TenantWithEnv("R1132", Env.ON_CLOUD), tenant);
        assertTrue(tenant.isCloudAndNotSimulated());

        // An empty forwarded header falls back to HOST, so "r2-x.example.com" gives "R2".
        var fromHost = new TenantRetriever().getTenant(request("http://internal:8080/api", "", "r2-x.example.com"));
        assertEquals("R2", fromHost.tenantId());
    }

    @Test
    void requestHostOrNoHeaderIsOnPremise() {
        // A HOST equal to the request URL's host, or no host headers at all, means on premise with
        // an empty tenant id.
        var sameHost = new TenantRetriever().getTenant(request("http://plmserver/api", null, "plmserver"));
        assertEquals(new TenantWithEnv("", Env.ON_PREMISE), sameHost);
        assertFalse(sameHost.isCloudAndNotSimulated());
        assertEquals(new TenantWithEnv("", Env.ON_PREMISE), new TenantRetriever().getTenant(request("http://plmserver/api", null, null)));
        // A blank tenant id does not count as cloud, even when the environment is ON_CLOUD.
        assertFalse(new TenantWithEnv(" ", Env.ON_CLOUD).isCloudAndNotSimulated());
    }
}
