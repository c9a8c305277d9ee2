/*
 * Extends the logger contract with adding a message under an explicit thread name.
 */
package com.lanvebex.restWebServicesBase;

import org.slf4j.ext.XLogger.Level;

public interface ConcurrentLoggerInterface extends LoggerInterface {

	void addMessage(Level level, String expression, String threadName);

}
