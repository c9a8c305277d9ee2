/*
 * Two deployment environments: cloud-hosted or on premise.
 */
package com.lanvebex.restWebServicesBase.serviceDiscovery;

public enum Env {
    ON_CLOUD,
    ON_PREMISE
}
