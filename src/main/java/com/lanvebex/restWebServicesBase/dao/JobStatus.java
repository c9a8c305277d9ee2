/*
 * Job lifecycle states passed to the DAO's save and updateStatus.
 */
package com.lanvebex.restWebServicesBase.dao;

public enum JobStatus {
    CREATED, COMPLETED, IN_PROGRESS, FAILED
}
