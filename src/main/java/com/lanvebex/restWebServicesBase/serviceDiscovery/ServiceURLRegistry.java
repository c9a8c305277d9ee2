package com.lanvebex.restWebServicesBase.serviceDiscovery;

import com.lanvebex.registry.client.PlatformDTO;
import com.lanvebex.registry.client.PlatformsDTO;
import com.lanvebex.registry.client.RegistryClient;
import com.lanvebex.registry.client.RegistryClientException;
import com.lanvebex.registry.client.ServiceDTO;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Registry to hold pointers to various service that we know the name of, in the ecosystem
 * Tenant parameter is to be provided at initialization, otherwise it will be set as OnPremise
 */
public class ServiceURLRegistry {

    private final String tenant;
    private final RegistryClient registryClient;

    /**
     * Cache of base URLs by service name; only successful lookups are stored.
     */
    private final ConcurrentMap<String, String> baseURLMap = new ConcurrentHashMap<>();

    public ServiceURLRegistry(String tenant, RegistryClient registryClient) {
        // A blank tenant becomes "OnPremise"; a null tenant throws NullPointerException.
        this.tenant = tenant.isBlank() ? "OnPremise" : tenant;
        this.registryClient = registryClient;

        // In an ADL ODT environment, all known services point to the 3DSpace server
        if (System.getenv("ADL_ODT_UUID") != null) {
            String threeDSpaceBaseURL = System.getenv("ODTServer3DSpaceUrl") + "/3DSpace";
            prepopulateBaseURLMap(threeDSpaceBaseURL);
        }
    }

    private void prepopulateBaseURLMap(String threeDSpaceBaseURL) {
        baseURLMap.put(Service.SPACE.serviceName(), threeDSpaceBaseURL);
        baseURLMap.put(Service.PASSPORT.serviceName(), threeDSpaceBaseURL);
        baseURLMap.put(Service.MFG_ITEMS_MGMT.serviceName(), threeDSpaceBaseURL);
    }

    private String getServiceBaseURL(String serviceName) {
        String url = null;
        PlatformsDTO platformsDTO = null;
        // A registry failure is printed and ends as null, so callers see an empty Optional.
        try {
            platformsDTO = registryClient.getServicesByPlatformNoAuth(tenant,
                    serviceName);
        } catch (RegistryClientException rce) {
            rce.printStackTrace();
        }

        if (platformsDTO != null) {
            // Only the first service of the first platform is used; an empty list at either level
            // gives null.
            url = JavaUtils.getFirstElementSafe(platformsDTO.getPlatforms())
                    .map(PlatformDTO::getServices)
                    .flatMap(JavaUtils::getFirstElementSafe)
                    .map(ServiceDTO::getUrl)
                    .orElse(null);
        }

        return url;
    }

    /**
     * Obtain the service base URL pointed by the parameter
     */
    public Optional<String> getBaseURL(Service service) {
        return getBaseURLMayFail(service.serviceName());
    }

    /**
     * Obtain the service base URL pointed by the parameter, allowing failure
     */
    public Optional<String> getBaseURLMayFail(String serviceName) {
        // A null result is not stored, so a failed lookup is retried on the next call. The
        // registry call runs inside computeIfAbsent and may block other updates to the map while
        // it runs.
        var base = baseURLMap.computeIfAbsent(serviceName,
                key -> getServiceBaseURL(key));
        return Optional.ofNullable(base);
    }

    /**
     * Obtain the current tenant being set for this object
     */
    public String getTenant() {
        return tenant;
    }

}
