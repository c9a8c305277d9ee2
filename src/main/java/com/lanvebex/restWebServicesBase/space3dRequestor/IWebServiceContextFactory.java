/*
 * Builds the per-request WebServiceContextBase from the servlet request and log context; the two
 * flags report which deployment mode the implementation serves.
 */
package com.lanvebex.restWebServicesBase.space3dRequestor;

import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.restWebServicesBase.WebServiceContextBase;

import jakarta.servlet.http.HttpServletRequest;

public interface IWebServiceContextFactory {

    WebServiceContextBase create(HttpServletRequest req, LogContext logContext);

    boolean isForOnCloud();

    boolean isForOnPremise();
}
