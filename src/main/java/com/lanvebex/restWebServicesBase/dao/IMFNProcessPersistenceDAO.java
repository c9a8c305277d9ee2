/*
 * Persistence contract for asynchronous job records, generic over the id type T that save returns
 * and that getStatus and updateStatus take. Lookups by correlation id or mfg id return
 * MFNProcessPersistence rows.
 */
package com.lanvebex.restWebServicesBase.dao;

import java.util.List;
import java.util.Optional;

public interface IMFNProcessPersistenceDAO<T>{
    Optional<T> save(String correlationId, AsyncOperation operation, String owner, String mfgId, String userData, JobStatus jobStatus, String payload);
    Optional<String> getStatus(final T id);
    List<MFNProcessPersistence> getAllHavingCorrelationId(final String correlationId);

    List<MFNProcessPersistence> getAllHavingMfgId(final String mfgId);

    List<MFNProcessPersistence> getAll();

    void updateStatus(final T id, final JobStatus status);

    void updateLastModifiedAt(String correlationId);
}
