/*
 * Holds a service name and secret; isValid requires both to be non-null and not blank.
 */
package com.lanvebex.restWebServicesBase.auth.oba;

public record OnBehalfCreds(String serviceName, String serviceSecret) {
    public boolean isValid() {
        return (this.serviceName != null && !this.serviceName.isBlank()) && (this.serviceSecret != null && !this.serviceSecret.isBlank());
    }
}
