package com.lanvebex.restWebServicesBase.auth;

import jakarta.ws.rs.core.Cookie;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/***
 * ConcurrentMap with List of Cookie as value and utility methods for cookie
 * management.
 */
public class ConcurrentCookieMap {

	/**
	 * Keyed by service name. Each value is the whole cookie list sent with that service's calls.
	 */
	private final ConcurrentMap<String, List<Cookie>> cookieMap = new ConcurrentHashMap<>();

	/***
	 * Returns the list of cookies for a given key.
	 * 
	 * @param key The key for which the list of cookies will be returned
	 * @return The list of cookies for the given key
	 */
	public Optional<List<Cookie>> get(String key) {
		var cookies = cookieMap.get(key);
		return Optional.ofNullable(cookies);
	}

	/***
	 * Returns true if the map contains the given key.
	 * 
	 * @param key The key to check
	 * @return true if the map contains the given key, false otherwise
	 */
	public boolean containsKey(String key) {
		return cookieMap.containsKey(key);
	}

	/***
	 * This is a thread-safe operation
	 * 
	 * Write the list of cookies for a given key if the key is not already present
	 * in the map.
	 * 
	 * @param key The key for which the list of cookies will be added
	 * @param cookie The list of cookies to add
	 */
	public void putIfAbsent(String key, List<Cookie> cookie) {
		// The first writer wins; a later call for a present key leaves the stored list unchanged.
		cookieMap.putIfAbsent(key, cookie);
	}

	/***
	 * This is a thread-safe operation
	 * 
	 * Removes the Key-value entry from the map if the key is present in the map
	 * and all of its cookies are contained in the given list
	 * 
	 * @param key           The key to remove
	 * @param cookieToCheck The cookies the stored cookies must all be part of
	 * @return true if the entry was removed, false otherwise
	 */
	public boolean removeIfContainsKey(String key, List<Cookie> cookieToCheck) {
		// Membership uses Cookie equals and hashCode.
		var cookiesToCheck = new HashSet<>(cookieToCheck);
		// The entry is dropped only if every stored cookie is among the caller's cookies. If
		// another caller has meanwhile stored different cookies, they survive. A stored empty list
		// always matches.
		return cookieMap.entrySet()
				.removeIf(entry -> entry.getKey().equals(key) && 
				(entry.getValue().stream().allMatch(cookiesToCheck::contains))
				);
	}

}
