package com.lanvebex.restWebServicesBase.helpers;

/**
 * Holds the correlation id and the request id of a web service request.
 * 
 * @param correlationId
 * @param requestId
 */
public record WebServiceRequestIds(String correlationId, String requestId) {

}
