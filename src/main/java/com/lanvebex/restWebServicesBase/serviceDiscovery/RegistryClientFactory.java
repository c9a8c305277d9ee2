package com.lanvebex.restWebServicesBase.serviceDiscovery;

import com.lanvebex.registry.client.RegistryClient;

/**
 * This class has a method to get valid instance of Registry Client
 */
public class RegistryClientFactory {

	/**
	 * Retrieve the Registry Server environment variable set in the service launch.
	 *
	 * @return Registry Service End Point.
	 */
	private String getRegistryUrl() {
		// Get the Registry URL from the environment variable.
		String url = System.getenv("REGISTRY_URL");
		/*
		 * If it is still null, we need to be sure that we do have the "registry.url"
		 * system property set.
		 */
		if (url == null) {
			url = System.getProperty("registry.url");
			System.out.println("Got from system.properties entry 'registry.url' = " + url);
		}
		return url;
	}

	/**
	 * Build the Registry Client instance.
	 *
	 * @return The Registry Client instance.
	 */
	private RegistryClient buildRegistryClient() {
		var registryClient = RegistryClient.getInstance();
		// A URL already set on the client is kept; if neither source gives one, the client is
		// returned without a URL.
		if (registryClient.getUrl() == null || registryClient.getUrl().isEmpty()) {
			String registryUrl = getRegistryUrl();
			if (registryUrl != null) {
				registryClient.setUrl(registryUrl);
			}
		}
		return (registryClient);
	}

	/**
	 * Get the instance of the Registry Client
	 *
	 * @return The Registry Client instance
	 */
	public RegistryClient getRegistryClient() {
		return (buildRegistryClient());
	}
}
