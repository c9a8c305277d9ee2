// Stand-in for the registry client: the maker's client is served by no registry here.
// It reads a registry document from its URL (file: or http:), laid out as
// {"platforms": [{"tenant": "OnPremise", "services": [{"name": "3dspace", "url": "..."}]}]}.
package com.lanvebex.registry.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RegistryClient {

    private static final RegistryClient INSTANCE = new RegistryClient();

    private volatile String url;

    public static RegistryClient getInstance() {
        return INSTANCE;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the platforms of the tenant, each holding only its services of the given name.
     */
    public PlatformsDTO getServicesByPlatformNoAuth(String tenant, String serviceName) throws RegistryClientException {
        if (url == null || url.isEmpty()) {
            throw new RegistryClientException("No registry URL is set", null);
        }
        JsonNode document;
        try {
            document = new ObjectMapper().readTree(new URL(url));
        } catch (IOException e) {
            throw new RegistryClientException("Registry document can't be read from " + url, e);
        }
        List<PlatformDTO> platforms = new ArrayList<>();
        for (JsonNode platform : document.path("platforms")) {
            if (tenant.equals(platform.path("tenant").asText())) {
                List<ServiceDTO> services = new ArrayList<>();
                for (JsonNode service : platform.path("services")) {
                    if (serviceName.equals(service.path("name").asText())) {
                        services.add(new ServiceDTO(service.path("url").asText()));
                    }
                }
                platforms.add(new PlatformDTO(services));
            }
        }
        return new PlatformsDTO(platforms);
    }
}
