// Stand-in for the registry client: the maker's client is served by no registry here.
package com.lanvebex.registry.client;

import java.util.List;

public class PlatformDTO {

    private final List<ServiceDTO> services;

    PlatformDTO(List<ServiceDTO> services) {
        this.services = services;
    }

    public List<ServiceDTO> getServices() {
        return services;
    }
}
