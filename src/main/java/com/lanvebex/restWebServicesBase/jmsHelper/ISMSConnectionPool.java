/*
 * Contract for borrowing a JMS connection, which may be absent, and resetting one that failed.
 */
package com.lanvebex.restWebServicesBase.jmsHelper;

import jakarta.jms.Connection;

import java.util.Optional;

public interface ISMSConnectionPool {

    Optional<Connection> getConnection();

    boolean resetConnection(Connection existingConnection);

}
