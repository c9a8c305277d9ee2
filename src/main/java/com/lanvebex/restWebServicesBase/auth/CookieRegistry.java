package com.lanvebex.restWebServicesBase.auth;

import com.lanvebex.restWebServicesBase.BeanRetriever;

import jakarta.ws.rs.core.Cookie;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/***
 * Store the Cookie required to call 3DSpace services
 */
public class CookieRegistry {

	private Map<String, Cookie> cookieMap = new ConcurrentHashMap<>();

	/***
	 * Returns the cookie for the given service. If the cookie is not present in the
	 * map, it will be retrieved from the server using the provided credentials
	 * supplier and stored in the map.
	 *
	 * @param serviceName        The name of the service for which the cookie will
	 *                           be returned
	 * @param baseUri            The base URI of the service
	 * @param credentialSupplier The credentials supplier that provides the username
	 * @return The cookie for the given service
	 */
	public Cookie getCookie(String serviceName, URI baseUri, Supplier<Credentials> credentialSupplier) {

		Cookie cookie = null;
		// The cache is keyed by serviceName alone, so baseUri plays no part in the lookup.
		if (cookieMap.containsKey(serviceName)) {
			cookie = cookieMap.get(serviceName);
		}

		else {
			// Credentials are only requested on a cache miss.
			var creds = credentialSupplier.get();
			var csrfTokenRetriever = BeanRetriever.getBean(CSRFTokenRetriever.class)
					.orElseThrow(() -> new RuntimeException("Bean CSRFTokenRetriever not found"));

			// Only the session cookie is cached; the CSRF token is not kept.
			cookie = csrfTokenRetriever.getCSRFTokenAndCookie(baseUri, creds).jsessionId();

			cookieMap.put(serviceName, cookie);
		}

		return cookie;
	}

	public record Credentials(String username, String password) {
	}

}
