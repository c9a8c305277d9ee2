package com.lanvebex.restWebServicesBase;

import org.slf4j.ext.XLogger.Level;

/**
 * Accumulates a context's messages. toString must return the whole log, and LogContextImpl prints
 * nothing when it is null or empty.
 */
public interface LoggerInterface {
	void addMessage(Level level,String msg);
	/**
	 * Indicate the most important level reached.
	 * @param level the level message
	 */
	void setMaxLogLevel(Level level);
	/**
	 * Obtain the max level reached
	 * @return the Xlogger level of the log
	 */
	Level getMaxLogLevel();
	/**
	 * Return a string value of the whole logs
	 */
	String toString();
	void setTenantId(String tenantId);
	boolean isDebug();
	boolean isError();
	boolean isInfo();
	boolean isTrace();
	boolean isWarn();
	void debug(String msg);
	void error(String msg);
	void info(String msg);
	void trace(String msg);
	void warn(String msg);
}
