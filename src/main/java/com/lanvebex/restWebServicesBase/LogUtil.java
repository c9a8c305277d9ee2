package com.lanvebex.restWebServicesBase;

import jakarta.servlet.http.HttpServletRequest;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Utility class for simplified logging.
 * The interface limits the interaction with the logging related classes to minimum possible and only exposes the required contracts.
 *
 */
public class LogUtil {

	/**
	 * Shared by all top-level contexts. incrementAndGet gives unique numbers across threads, and
	 * the first context gets 1.
	 */
	private static AtomicLong staticCounterRef = new AtomicLong(0l);

	/**
	 * The method will create an instance of LogContext.
	 * @param contextName the name of the context
	 * @return  an instance of LogContext
	 */
	static public LogContext startLogContext(HttpServletRequest request,String contextName) {
		long contextNumber = staticCounterRef.incrementAndGet();
		return new LogContextImpl(contextNumber,contextName,request);
	}

	/**
	 * The method will create an instance of LogContext.
	 * @param contextName the name of the context
	 * @return  an instance of LogContext
	 */
	static public LogContext startLogContext(String contextName) {
		long contextNumber = staticCounterRef.incrementAndGet();
		// Without a request the config file is not read, so default string logs apply unless the
		// cloud environment variable is set.
		return new LogContextImpl(contextNumber,contextName,null);
	}

	/**
	 * The method will create an instance of LogContext which is the sub of the other one.
	 * @param request the Http request
	 * @param parentContext the parent context
	 * @param elementId the name of the id in case multi context treatment
	 * @param threadId the id of the thread
	 * @return  an instance of LogContext
	 */
	static public LogContext startSubLogContext(HttpServletRequest request,LogContext parentContext,String elementId,long threadId) {
		// Takes no new number, because the sub-context reuses its parent's.
		return new LogContextImpl(request,parentContext,elementId,threadId);
	}
	
	/**
	 * Builds a log context enabling multi-threads logs.
	 * @param request the Http request
	 * @param contextName the name of the context
	 * @return a log context
	 */
	static public LogContext startConcurrentLogContext(HttpServletRequest request,String contextName) {
		long contextNumber = staticCounterRef.incrementAndGet();
		return new ConcurrentLogContextImpl(request,contextName,contextNumber);
	}
}
