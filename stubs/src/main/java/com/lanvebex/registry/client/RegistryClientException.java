// Stand-in for the registry client: the maker's client is served by no registry here.
package com.lanvebex.registry.client;

public class RegistryClientException extends Exception {

    public RegistryClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
