package com.lanvebex.restWebServicesBase.serviceDiscovery;

/**
 * Some known service in the ecosystem commonly used in MBOM Conversion
 */
public enum Service {
    /**
     * These names are the lookup keys sent to the registry and the cache keys in
     * ServiceURLRegistry.
     */
    SPACE("3dspace"),
    PASSPORT("3dpassport"),
    PASSPORT_TENANT_AGNOSTIC("3dpassportnta"),
    NOTIFICATIONS("3dnotifications"),
    MFG_ITEMS_MGMT("3dmfgitemsmgt");

    private final String serviceName;

    Service(String serviceName) {
        this.serviceName = serviceName;
    }

    public String serviceName() {
        return serviceName;
    }
}
