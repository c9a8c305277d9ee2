/*
 * Kinds of asynchronous operation passed to the DAO's save method.
 */
package com.lanvebex.restWebServicesBase.dao;

public enum AsyncOperation {
    MBOMCreate
}
