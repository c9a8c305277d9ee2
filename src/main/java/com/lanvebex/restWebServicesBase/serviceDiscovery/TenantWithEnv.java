package com.lanvebex.restWebServicesBase.serviceDiscovery;

/**
 * Utility object to keep track of tenant and environment correlation
 */
public record TenantWithEnv(String tenantId, Env env) {

    public boolean isCloudAndNotSimulated() {
        return switch (env) {
            case ON_PREMISE -> false;
            // On cloud, true only when the tenant ID is present and not blank; on premise it is
            // always false.
            case ON_CLOUD -> tenantId != null && !tenantId.isBlank();
        };
    }

}
