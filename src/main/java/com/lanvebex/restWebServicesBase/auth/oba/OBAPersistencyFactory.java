/*
 * Chooses one CDI-provided IOnBehalfPersistency bean and caches it for the application.
 * getOnBehalfPersistency reads the volatile cache and, only when it is null, takes the lock and
 * calls chooseRequiredImpl4OnBehalfPersistency. That method takes the sole bean when exactly one
 * exists, and otherwise the first one reporting isForOnCloud.
 */
package com.lanvebex.restWebServicesBase.auth.oba;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Any;
import jakarta.enterprise.inject.Instance;
import jakarta.inject.Inject;

import java.util.Optional;

@ApplicationScoped
public class OBAPersistencyFactory {
    @Inject
    @Any
    private Instance<IOnBehalfPersistency> onBehalfPersistencyInst;

    private volatile IOnBehalfPersistency onBehalfPersistency = null;
    private final Object lock4OBPersistency = new Object();

    private Optional<IOnBehalfPersistency> chooseRequiredImpl4OnBehalfPersistency () {
        var forOnCloud = true;
        final var implementations = this.onBehalfPersistencyInst.stream().toList();

        IOnBehalfPersistency foundOne = null;
        // Zero beans throws IllegalStateException, which escapes getOnBehalfPersistency and leaves
        // the cache null. With several beans and none for On-Cloud, the result is empty.
        switch (implementations.size()) {
            case 1 -> {
                foundOne = implementations.get(0);
            }
            case 0 -> {
                throw new IllegalStateException("No CDI based implementations of IOnBehalfPersistency found");
            }
            default -> {
                // With several implementations, the first one meant for On-Cloud wins
                for (var impl : implementations) {
                    if (forOnCloud == impl.isForOnCloud()) {
                        foundOne = impl;
                        break;
                    }
                }
            }
        }

        return Optional.ofNullable(foundOne);
    }

    /**
     * DCL implementation to retrieve the {@link IOnBehalfPersistency} impl.
     */
    public Optional<IOnBehalfPersistency> getOnBehalfPersistency () {
        // The volatile field is read once into a local. A null here, including one left by an
        // empty or failed choice, sends the caller into the locked path to choose again.
        var retVal = this.onBehalfPersistency;
        if (retVal == null) {
            synchronized (this.lock4OBPersistency) {
                if (this.onBehalfPersistency == null) {
                    retVal = this.onBehalfPersistency = this.chooseRequiredImpl4OnBehalfPersistency().orElse(null);
                } else {
                    retVal = this.onBehalfPersistency;
                }
            }
        }
        return Optional.ofNullable(retVal);
    }
}
