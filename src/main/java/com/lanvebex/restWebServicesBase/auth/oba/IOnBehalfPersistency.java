package com.lanvebex.restWebServicesBase.auth.oba;

public interface IOnBehalfPersistency {
    /**
     * Determines if the {@link IOnBehalfPersistency} is designed and implemented for the On-Cloud execution scenario
     */
    boolean isForOnCloud();

    /**
     * Determines if the {@link IOnBehalfPersistency} is designed and implemented for the On-Premise execution scenario
     */
    boolean isForOnPremise();

    void updateOnBehalfSecret(String value);

    /**
     * Sets the name to be used as the service-name
     */
    void setServiceName(String value);

    OnBehalfCreds getServiceCredentials();

    /**
     * True only when credentials exist and both name and secret are non-blank; a null from
     * getServiceCredentials counts as absent.
     */
    default boolean doesCredentialsExists() {
        var creds = getServiceCredentials();
        return (creds != null) && creds.isValid();
    }
}
