/*
 * One stored job row: status and timestamps are strings, while nested Meta holds the row id,
 * tenant and LocalDateTime stamps.
 */
package com.lanvebex.restWebServicesBase.dao;

import java.time.LocalDateTime;

public record MFNProcessPersistence(String correlationId, String operation, String owner, String mfgId, String userData, String status, String payload, String lastmodifiedat, String created, Meta meta) {
    public record Meta (String rowuuid, String tenant, LocalDateTime originated, LocalDateTime modified) {}
}
