package com.lanvebex.restWebServicesBase.auth;

import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.serviceDiscovery.Service;

import jakarta.ws.rs.core.Cookie;
import jakarta.ws.rs.core.Response;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/***
 * Cookie Management logic for REST WebServices.
 */
public class WebServiceCallerWithCookieManagement {

	private static final String JSESSIONID = "JSESSIONID";
	private static final String SERVERID = "SERVERID";
	private static final String SET_COOKIE = "set-cookie";

	/**
	 * Only 200 and 202 count as success. Other 2xx codes never store cookies.
	 */
	private static final Set<Integer> successfulHttpStatusCodes = Set.of(HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_ACCEPTED);

	private final ConcurrentCookieMap concurrentCookieMap;

	public WebServiceCallerWithCookieManagement(ConcurrentCookieMap concurrentCookieMap) {
		this.concurrentCookieMap = concurrentCookieMap;
	}

	private Optional<Cookie> getCookieFromResponseSetCookieHeader(Response response, String cookieName) {

		var headers = response.getHeaders();
		if (headers.containsKey(SET_COOKIE)) {
			var cookiesStringArray = headers.get(SET_COOKIE).stream().map(Object::toString)
					.flatMap(s -> Arrays.stream(s.split(";"))).map(String::trim)
					.filter(s -> s.startsWith(cookieName)).reduce((earlier, later) -> later).orElse("");
			var cookiePair = cookiesStringArray.split("=", 2);
			if (cookiePair.length == 2) {
				var cookieNameValue = new Cookie(cookiePair[0], cookiePair[1]);
				return Optional.of(cookieNameValue);
			}
		}

		return Optional.empty();
	}

	private Map<String, Cookie> getCookiesFromResponseSetCookieHeader(Response response, List<String> cookieNames) {

		var headers = response.getHeaders();
		if (headers.containsKey(SET_COOKIE)) {
			// Keeps segments starting with any of cookieNames, then splits each at the first '='.
			// Of two segments with the same name, the later one wins, as a later set-cookie
			// replaces an earlier one.
			var cookiesMap = headers.get(SET_COOKIE).stream().map(Object::toString)
					.flatMap(s -> Arrays.stream(s.split(";"))).map(String::trim)
					.filter(s -> cookieNames.stream().anyMatch(s::startsWith))
					.distinct()
					.map((String cookieStr) -> cookieStr.split("=", 2)).filter(cookiePair -> cookiePair.length == 2)
					.map(cookiePair -> {
						var cookieName = cookiePair[0];
						var cookieValue = cookiePair[1];
						return Map.entry(cookieName, new Cookie(cookieName, cookieValue));
					}).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (earlier, later) -> later));

			return cookiesMap;
		}

		return Map.of();

	}

	private void extractAndStoreCookie(Response response, String key) {
		var cookiesMap = getCookiesFromResponseSetCookieHeader(response, List.of(JSESSIONID, SERVERID));

		var jsessionIdOptional = JavaUtils.getFromMap(JSESSIONID, cookiesMap);
		var serverIdOptional = JavaUtils.getFromMap(SERVERID, cookiesMap);

		// Only store cookies if jsessionid is present
		if (jsessionIdOptional.isPresent()) {
			var jsessionIdCookie = jsessionIdOptional.orElseThrow();

			if (serverIdOptional.isPresent()) {
				var serverIdCookie = serverIdOptional.orElseThrow();
				// SERVERID is only kept alongside JSESSIONID when its value starts with
				// "MT_Metadata"; otherwise JSESSIONID is stored alone.
				if (serverIdCookie.getValue().startsWith("MT_Metadata")) {
					concurrentCookieMap.putIfAbsent(key, List.of(jsessionIdCookie, serverIdCookie));
				}

				else {
					concurrentCookieMap.putIfAbsent(key, List.of(jsessionIdCookie));
				}

			} else {
				concurrentCookieMap.putIfAbsent(key, List.of(jsessionIdCookie));
			}

		}

	}

	public void storeCookie(Service service, List<Cookie> cookies) {
		var key = service.serviceName();
		concurrentCookieMap.putIfAbsent(key, cookies);
	}

	public boolean hasCookie(Service service) {
		var key = service.serviceName();
		return concurrentCookieMap.containsKey(key);
	}


	private void extractAndStoreCookieInCaseOfSuccessfulResponse(Response response, String key) {
		var status = response.getStatus();
		if (successfulHttpStatusCodes.contains(status)) {
			extractAndStoreCookie(response, key);
		}
	}

	private CompletableFuture<Response> callWebServiceWithAuthenticationAndStoreCookie(Service service,
			Supplier<CompletableFuture<Response>> supplierOfFuture) {

		// Get Response
		var webserviceCallFuture = supplierOfFuture.get();

		// Check for response status code and store cookie accordingly
		var handledFuture = webserviceCallFuture.whenComplete((response, e) -> {
				// On exceptional completion nothing is stored, and the returned future fails with
				// the same exception.
				if (e == null) {
					// Logic to extract the cookie from set-cookie header and store it in
					// concurrentCookieMap
					extractAndStoreCookieInCaseOfSuccessfulResponse(response, service.serviceName());
				}
		});

		return handledFuture;
	}

	private CompletableFuture<Response> callWebServiceWithAuthenticationAndStoreCookieAsync(Service service,
			Supplier<CompletableFuture<Response>> supplierOfFuture, ExecutorService executor) {

		// Get Response
		var webserviceCallFuture = supplierOfFuture.get();

		// Check for response status code and store cookie accordingly
		var handledFuture = webserviceCallFuture.whenCompleteAsync((response, e) -> {
			if (e == null) {
				// Logic to extract the cookie from set-cookie header and store it in
				// concurrentCookieMap
				extractAndStoreCookieInCaseOfSuccessfulResponse(response, service.serviceName());
			}
		}, executor);

		return handledFuture;
	}


	private boolean isResponseLocationHeaderAskingForALogin(Response response) {

		var locationStr = response.getHeaderString("location");

		// A missing, blank or unparseable location counts as not asking for a login.
		if (locationStr != null && !locationStr.isBlank()) {
			URI locationUri;
			try {
				locationUri = new URI(locationStr);
			} catch (URISyntaxException e) {
				locationUri = null;
			}
			
			if (locationUri != null) {
				var locationUriPath = locationUri.getPath();
				// Any path containing "login" counts, e.g. "/cas/login".
				return locationUriPath.contains("login");
			}
		}
		return false;
	}

	private CompletableFuture<Response> handleResponseAsPerStatus(Response response, Service service,
			List<Cookie> cookies, Function<List<Cookie>, CompletableFuture<Response>> callWithCookies,
			Supplier<CompletableFuture<Response>> callWithoutCookies) {

		var key = service.serviceName();

		CompletableFuture<Response> completableFuture;
		var status = response.getStatus();
		// A 302, or a location pointing at a login page, means the stored cookies were rejected.
		// Other non-success statuses are returned unchanged and store nothing.
		if (status != HttpURLConnection.HTTP_MOVED_TEMP && !isResponseLocationHeaderAskingForALogin(response)) {

			if (successfulHttpStatusCodes.contains(status)) {
				// Logic to extract the cookie from set-cookie header and store it.
				extractAndStoreCookie(response, key);
				completableFuture = CompletableFuture.completedFuture(response);
			} else {
				completableFuture = CompletableFuture.completedFuture(response);
			}

		} else { // status == 302 or redirect to a login page
			// The rejected answer is not handed on, so it is released here.
			response.close();

			CompletableFuture<Response> firstAuthAttemptFuture;

			// Failure to remove means the stored list no longer matches the rejected cookies or is
			// gone. If another caller has stored fresh cookies, the call is retried with them;
			// otherwise it is made without cookies.
			if (!concurrentCookieMap.removeIfContainsKey(key, cookies)) {

				Optional<List<Cookie>> cookiesOptional = concurrentCookieMap.get(key);
				if (cookiesOptional.isPresent()) { // cookie present
					var cookiesTemp = cookiesOptional.orElseThrow();
					firstAuthAttemptFuture = callWithCookies.apply(cookiesTemp);
				} else { // Request made without a cookie
					firstAuthAttemptFuture = callWebServiceWithAuthenticationAndStoreCookie(service,
							callWithoutCookies);
				}
			} else { // Successfully removed Key

				firstAuthAttemptFuture = callWebServiceWithAuthenticationAndStoreCookie(service,
						callWithoutCookies);
			}

			// The retried response is returned as is; it gets no second status check.
			completableFuture = firstAuthAttemptFuture;

		}

		return completableFuture;

	}

	/***
	 * Call an HTTP endpoint with cookie management logic.
	 * 
	 * @param callWithCookies   The function to call the HTTP endpoint with cookies
	 * @param callWithoutCookies The function to call the HTTP endpoint without cookies
	 * @return The response from the HTTP endpoint
	 */
	public CompletableFuture<Response> callHttpEndpoint(Service service,
			Function<List<Cookie>, CompletableFuture<Response>> callWithCookies,
			Supplier<CompletableFuture<Response>> callWithoutCookies) {

		var key = service.serviceName();

		// Fetch cookie
		Optional<List<Cookie>> cookiesOptional = concurrentCookieMap.get(key);
		// If cookie is present, call HttpEndpoint with cookie
		if (cookiesOptional.isPresent()) {
			var cookies = cookiesOptional.orElseThrow();
			var apiCallFuture = callWithCookies.apply(cookies);
			return apiCallFuture.thenCompose(response -> handleResponseAsPerStatus(response, service, cookies,
					callWithCookies, callWithoutCookies));

		} else { // No cookie stored for this service
			// The call without cookies stores JSESSIONID and SERVERID when it answers 200 or 202.
			return callWebServiceWithAuthenticationAndStoreCookie(service, callWithoutCookies);
		}

	}


	/***
	 * Call an HTTP endpoint with cookie management logic (Async).
	 * 
	 * @param callWithCookies   The function to call the HTTP endpoint with cookies
	 * @param callWithoutCookies The function to call the HTTP endpoint without cookies
	 * @param executor The executor to use for executing the callbacks
	 * @return The response from the HTTP endpoint
	 */
	public CompletableFuture<Response> callHttpEndpointAsync(Service service,
			Function<List<Cookie>, CompletableFuture<Response>> callWithCookies,
			Supplier<CompletableFuture<Response>> callWithoutCookies, ExecutorService executor) {

		var key = service.serviceName();

		// Fetch cookie
		Optional<List<Cookie>> cookiesOptional = concurrentCookieMap.get(key);
		// If cookie is present, call HttpEndpoint with cookie
		if (cookiesOptional.isPresent()) {
			var cookies = cookiesOptional.orElseThrow();
			var apiCallFuture = callWithCookies.apply(cookies);
			// handleResponseAsPerStatus runs on executor; any retry it starts is still chained
			// into the returned future.
			return apiCallFuture.thenComposeAsync(response -> handleResponseAsPerStatus(response, service, cookies,
					callWithCookies, callWithoutCookies), executor);

		} else { // No cookie stored for this service
			return callWebServiceWithAuthenticationAndStoreCookieAsync(service, callWithoutCookies, executor);
		}

	}

}
