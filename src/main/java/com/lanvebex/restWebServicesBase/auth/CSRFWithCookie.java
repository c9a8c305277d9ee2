package com.lanvebex.restWebServicesBase.auth;

import jakarta.ws.rs.core.Cookie;

/***
 * Don't use outside of the restWebServicesBase module
 */
record CSRFWithCookie(String csrfToken, Cookie jsessionId) {
}
