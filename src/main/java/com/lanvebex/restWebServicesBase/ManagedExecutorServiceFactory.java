/*
 * Supplies one application-wide work-stealing ExecutorService to injection points qualified with
 * AsExecutorService. The pool is shut down when the container destroys the bean.
 */
package com.lanvebex.restWebServicesBase;

import jakarta.annotation.PreDestroy;
import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Produces;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A simple producer of an
 * {@link ExecutorService}
 * using a work-stealing pool.
 *
 */

@ApplicationScoped
public class ManagedExecutorServiceFactory {

	private final ExecutorService workStealingThreadPool = Executors.newWorkStealingPool();

	@Produces
	@AsExecutorService
	public ExecutorService getExecutorService() {
		return workStealingThreadPool;
	}

	@PreDestroy
	void stop() {
		// shutdown lets queued and running tasks finish but accepts no new ones. The check skips a
		// repeated call.
		if ((workStealingThreadPool != null) && (!workStealingThreadPool.isShutdown())) {
			workStealingThreadPool.shutdown();
		}
	}
}
