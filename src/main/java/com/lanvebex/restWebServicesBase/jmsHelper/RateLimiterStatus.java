/*
 * Lifecycle states the rate limiters move through while starting and stopping.
 */
package com.lanvebex.restWebServicesBase.jmsHelper;

public enum RateLimiterStatus {
    INACTIVE,
    STARTING,
    STARTED,
    STOPPING,
    STOPPED
}
