/*
 * Adds a Cache-Control header with a max-age of maxAge seconds to a response builder, and returns
 * null when given no builder.
 */
package com.lanvebex.restWebServicesBase.utils;

import jakarta.ws.rs.core.CacheControl;
import jakarta.ws.rs.core.Response;

public class CacheControlManagement {
	/**
	 * Mutable and shared by every caller, so changing it affects all responses built afterwards,
	 * e.g. 3600 gives max-age=3600.
	 */
	public static int maxAge = 3600;

	public static Response.ResponseBuilder addCacheCtrl(Response.ResponseBuilder t) {
		Response.ResponseBuilder rb = null;
		CacheControl cc = new CacheControl();
		cc.setMaxAge(maxAge);

		if (t != null) {
			rb = t.cacheControl(cc);
		}

		return rb;
	}
}
