/*
 * Sets the registry.url property to the example file only when neither the REGISTRY_URL
 * environment variable nor the registry.url property is already set, so a location given either
 * way is left untouched. It then builds the registry client from the factory, looks up the 3DSpace
 * base URL, logs it with the tenant inside one log context and prints it on standard output.
 */
package com.lanvebex.restWebServicesBase.example;

import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.restWebServicesBase.LogUtil;
import com.lanvebex.restWebServicesBase.serviceDiscovery.RegistryClientFactory;
import com.lanvebex.restWebServicesBase.serviceDiscovery.Service;
import com.lanvebex.restWebServicesBase.serviceDiscovery.ServiceURLRegistry;

import java.nio.file.Path;

/**
 * Resolves the 3DSpace base URL of the on-premise platform from the registry document
 * example/registry.json, logging what it found.
 */
public class RegistryExample {

	public static void main(String[] args) {
		if (System.getenv("REGISTRY_URL") == null && System.getProperty("registry.url") == null) {
			// Path.toUri resolves the relative path against the working directory, so the program
			// must be started from the folder that holds example/registry.json.
			System.setProperty("registry.url", Path.of("example", "registry.json").toUri().toString());
		}
		LogContext logContext = LogUtil.startLogContext("RegistryExample");
		ServiceURLRegistry registry = new ServiceURLRegistry("", new RegistryClientFactory().getRegistryClient());
		// A service missing from the registry yields the placeholder text, which is then both
		// logged and printed like a real URL.
		String url = registry.getBaseURL(Service.SPACE).orElse("(not registered)");
		logContext.println("Tenant " + registry.getTenant() + ": " + Service.SPACE.serviceName() + " at " + url);
		logContext.stop();
		System.out.println(url);
	}
}
