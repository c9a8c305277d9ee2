package com.lanvebex.restWebServicesBase.serviceDiscovery;

import com.lanvebex.registry.client.RegistryClient;

import java.io.IOException;
import java.nio.file.Files;

/**
 * Writes a registry document naming one tenant's services and points the registry client at it,
 * through the registry.url property as a deployment does.
 */
public final class TestRegistry {

    private TestRegistry() {
    }

    /** serviceNamesAndUrls: name, url pairs. */
    public static ServiceURLRegistry of(String tenant, String... serviceNamesAndUrls) throws IOException {
        var services = new StringBuilder();
        for (int i = 0; i + 1 < serviceNamesAndUrls.length; i += 2) {
            services.append(services.length() == 0 ? "" : ",")
                    .append("{\"name\":\"%s\",\"url\":\"%s\"}".formatted(serviceNamesAndUrls[i], serviceNamesAndUrls[i + 1]));
        }
        var document = Files.createTempFile("registry", ".json");
        document.toFile().deleteOnExit();
        Files.writeString(document, "{\"platforms\":[{\"tenant\":\"%s\",\"services\":[%s]}]}".formatted(tenant, services));
        System.setProperty("registry.url", document.toUri().toString());
        RegistryClient.getInstance().setUrl(null);
        return new ServiceURLRegistry(tenant, new RegistryClientFactory().getRegistryClient());
    }
}
