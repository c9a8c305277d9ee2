package com.lanvebex.restWebServicesBase.auth;

import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.restWebServicesBase.IRestfulClientService;

import jakarta.enterprise.context.Dependent;
import jakarta.inject.Inject;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.Cookie;
import jakarta.ws.rs.core.Form;
import jakarta.ws.rs.core.MultivaluedHashMap;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;

import java.net.URI;
import java.util.Arrays;
import java.util.Optional;

/***
 * Retrieve CSRF token and cookie for a given user
 */
@Dependent
public class CSRFTokenRetriever {

	private final IRestfulClientService restfulClientService;

	private final IJsonbService jsonbService;

	private static final String SET_COOKIE = "set-cookie";

	private static final String JSESSIONID = "JSESSIONID";
	private static final String CASTGC = "CASTGC";

	@Inject
	public CSRFTokenRetriever(IRestfulClientService restfulClientService, IJsonbService jsonbService) {
		this.restfulClientService = restfulClientService;
		this.jsonbService = jsonbService;
	}

	/**
	 * The CSRF path is appended to the path of baseUri, so a base that already has a path keeps
	 * it.
	 */
	private Response callCSRFEndpoint(URI uri) {

		URI csrfUri = UriBuilder.fromUri(uri).path("/resources/v1/application/CSRF").build();

		return restfulClientService.getClient().target(csrfUri).request().get();
	}

	private Response callGetAuthParam(URI uri) {

		// add query parameter to the uri
		return restfulClientService.getClient()
				.target(UriBuilder.fromUri(uri).queryParam("action", "get_auth_params")).request().get();

	}

	/**
	 * lt is the login ticket parsed from the get_auth_params reply. It is posted as a URL-encoded
	 * form together with the credentials and the JSESSIONID cookie from that same reply.
	 */
	private Response callCSRFWithCredentials(URI uri, String lt, CookieRegistry.Credentials credentials, Cookie cookie) {

		Form form = new Form();
		form.param("lt", lt);
		form.param("username", credentials.username());
		form.param("password", credentials.password());
		MultivaluedMap<String, Object> headers = new MultivaluedHashMap<>();
		headers.add("Content-Type", "application/x-www-form-urlencoded");

		return restfulClientService.getClient().target(uri).request().headers(headers).cookie(cookie)
				.post(Entity.form(form));
	}

	private Response callCSRFRedirURI(URI uri, Cookie cookie) {

		MultivaluedMap<String, Object> headers = new MultivaluedHashMap<>();
		headers.add("Content-Type", "application/x-www-form-urlencoded");

		return restfulClientService.getClient().target(uri).request().headers(headers).cookie(cookie).get();

	}

	private Optional<Cookie> getCookieFromResponseSetCookieHeader(Response response, String cookieName) {

		var headers = response.getHeaders();
		if (headers.containsKey(SET_COOKIE)) {

			var cookies = headers.get(SET_COOKIE);
			// Each Set-Cookie value is split on ';' and only segments starting with cookieName are
			// kept; of several, the last one wins. For example, "JSESSIONID=abc; Path=/; HttpOnly"
			// reduces to "JSESSIONID=abc".
			var cookiesStringArray = cookies.stream().map(Object::toString).flatMap(s -> Arrays.stream(s.split(";")))
					.map(String::trim).filter(s -> s.startsWith(cookieName))
					.reduce((earlier, later) -> later).orElse("");
			// The limit of 2 splits at the first '=' only, so a value that contains '=' stays
			// whole: "A=x=y" gives name "A" and value "x=y". No match gives an empty string and
			// Optional.empty().
			var cookieSplit = cookiesStringArray.split("=", 2);
			if (cookieSplit.length == 2) {
				var cookieNameValue = new Cookie(cookieSplit[0], cookieSplit[1]);
				return Optional.of(cookieNameValue);
			}
		}

		return Optional.empty();
	}



	public static class GetAuthParamsResponse {
		public String response;
		public String lt;
	}

	private String getLoginTicket(Response response) {

		var responseStr = response.readEntity(String.class);
		var getAuthParamsResponse = jsonbService.getJsonb().fromJson(responseStr, GetAuthParamsResponse.class);
		return getAuthParamsResponse.lt;
	}

	public static class CSRF {
		public String name;
		public String value;
	}

	public static class CSRFResponse {
		public boolean success;
		public int statusCode;
		public CSRF csrf;
	}

	private String getCSRFToken(Response response) {

		var responseStr = response.readEntity(String.class);
		var csrfResponse = jsonbService.getJsonb().fromJson(responseStr, CSRFResponse.class);
		// The body must contain a csrf object; if it is absent, reading value throws
		// NullPointerException.
		return csrfResponse.csrf.value;
	}

	/**
	 * Retrieves the CSRF token and session ID cookie for the given user.
	 *
	 * @param baseUri     The base URI of the 3DSpace server for which the CSRF token
	 *                    is being retrieved.
	 * @param credentials The credentials of the user for which the CSRF token is
	 *                    being retrieved.
	 * @return The CSRF token and cookie for the given user, or null if one of the
	 *         calls did not answer with the expected status.
	 */
	public CSRFWithCookie getCSRFTokenAndCookie(URI baseUri, CookieRegistry.Credentials credentials) {
		CSRFWithCookie csrfWithCookie = null;
		var csrfCallResponse = callCSRFEndpoint(baseUri); // first call
		var status = csrfCallResponse.getStatus();
		// Only the status and headers of this answer are used, so its body is released here.
		csrfCallResponse.close();

		// Only a 302 redirect to the login page starts the login flow. Any other first status
		// returns null.
		if (status == 302) {

			var locationStr = csrfCallResponse.getHeaderString("location");
			var loginUri = URI.create(locationStr);
			// The login URI is rebuilt without its query so get_auth_params goes to the bare path.
			// The original query, still encoded, is added back for the credential post, if it has one.
			var loginUriWithoutQueryParam = UriBuilder.fromPath(loginUri.getPath()).scheme(loginUri.getScheme())
					.host(loginUri.getHost()).port(loginUri.getPort()).build();
			var queryParam = loginUri.getRawQuery();

			var getAuthParamsResponse = callGetAuthParam(loginUriWithoutQueryParam); // second call with
																								// param action =
																								// get_auth_params
			if (getAuthParamsResponse.getStatus() != 200) {
				getAuthParamsResponse.close();
				return null;
			}
			var lt = getLoginTicket(getAuthParamsResponse);
			// A missing cookie throws here instead of returning null, unlike a bad status.
			var sessionID = getCookieFromResponseSetCookieHeader(getAuthParamsResponse, JSESSIONID)
					.orElseThrow(() -> new RuntimeException("Cookie not found"));

			// third call
			var csrfWithCredentialsResponse = callCSRFWithCredentials(
					URI.create(loginUriWithoutQueryParam.toString() + (queryParam == null ? "" : "?" + queryParam)), lt, credentials,
					sessionID);
			csrfWithCredentialsResponse.close();
			// A successful credential post answers 302. Its location header and CASTGC cookie
			// drive the fourth call.
			if (csrfWithCredentialsResponse.getStatus() != 302) {
				return null;
			}

			// fourth call
			var csrfRedirResponse = callCSRFRedirURI(
					URI.create(csrfWithCredentialsResponse.getHeaderString("location")),
					getCookieFromResponseSetCookieHeader(csrfWithCredentialsResponse, CASTGC)
							.orElseThrow(() -> new RuntimeException("Cookie not found")));

			// Only a 200 here yields a result. Its body carries the CSRF token, and its Set-Cookie
			// carries the final JSESSIONID.
			if (csrfRedirResponse.getStatus() == 200) {
				var csrfToken = getCSRFToken(csrfRedirResponse);
				var sessionIDFinal = getCookieFromResponseSetCookieHeader(csrfRedirResponse, JSESSIONID)
						.orElseThrow(() -> new RuntimeException("Cookie not found"));
				csrfWithCookie = new CSRFWithCookie(csrfToken, sessionIDFinal);
			}
			csrfRedirResponse.close();

		}

		return csrfWithCookie;
	}

}
