// Stand-in for the registry client: the maker's client is served by no registry here.
package com.lanvebex.registry.client;

public class ServiceDTO {

    private final String url;

    ServiceDTO(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
