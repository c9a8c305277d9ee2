package com.lanvebex.restWebServicesBase.serviceDiscovery;

import com.lanvebex.restWebServicesBase.RestClientHelper;
import com.lanvebex.restWebServicesBase.helpers.StringUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;
import java.util.Locale;
import java.util.Optional;

/**
 * Helper class to parse HTTP request headers to extract tenant information
 */
public class TenantRetriever {

    private enum DomainRequestHeaderNames {
        X_FORWARDED_HOST("X-FORWARDED-HOST"), HOST("HOST");

        private final String headerName;

        DomainRequestHeaderNames(String headerName) {
            this.headerName = headerName;
        }

        public String headerName() {
            return headerName;
        }
    }

    private Optional<String> getDomainFromRequestHeader(DomainRequestHeaderNames headerName, HttpServletRequest request) {
        // An empty header value counts as absent, so the next header is tried.
        return RestClientHelper.getHeaderFromRequest(headerName.headerName(), request)
                .filter(domain -> !domain.isEmpty());
    }

    private String getHostFromRequestURL(HttpServletRequest request) {
        // A request URL with no host gives null, and isOnPremise then returns false.
        return URI.create(request.getRequestURL().toString()).getHost();
    }

    private boolean isOnPremise(String host, String tenant) {
        return tenant != null ? tenant.equalsIgnoreCase(host) : false;
    }

    /**
     * Reads from an incoming Http request to obtain the correct tenant information.
     * Current implementation obtains tenant from these header fields
     * - "X-FORWARDED-HOST"
     * - "HOST"
     * A tenant equal to the host of the request URL is treated as on premise.
     *
     * @return The tenant and environment matching the input request
     */
    public TenantWithEnv getTenant(HttpServletRequest request) {
        // X-FORWARDED-HOST wins over HOST. The domain is cut at "-" and uppercased with
        // Locale.ENGLISH, so the default locale cannot change the letters. A tenant equal to the
        // request URL host, ignoring case, becomes "".
        String tenantName = getDomainFromRequestHeader(DomainRequestHeaderNames.X_FORWARDED_HOST, request)
                .or(() -> getDomainFromRequestHeader(DomainRequestHeaderNames.HOST, request))
                .map(domain -> StringUtils.getFirstSubstringBefore("-", domain))
                .map(domain -> domain.toUpperCase(Locale.ENGLISH))
                .filter(domain -> !isOnPremise(getHostFromRequestURL(request), domain))
                .orElse("");
        // An empty tenant name, from missing headers or an on-premise match, gives ON_PREMISE.
        Env env = tenantName.isEmpty() || tenantName.equalsIgnoreCase("OnPremise") ? Env.ON_PREMISE : Env.ON_CLOUD;
        return new TenantWithEnv(tenantName, env);
    }

}
