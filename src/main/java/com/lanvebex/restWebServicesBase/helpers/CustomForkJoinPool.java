/*
 * Builds a ForkJoinPool for mixed blocking and compute work, with named worker threads, FIFO
 * (async) local queues and a handler that prints uncaught exceptions to standard output.
 * printForkJoinDetails dumps the pool's counters. create4MixedIOAndCPU is the public entry point
 * and delegates to create. create gets a fresh factory and handler from createThreadFactory and
 * createUncaughtExceptionHandler, then passes them with fixed sizing values to the extended
 * ForkJoinPool constructor.
 */
package com.lanvebex.restWebServicesBase.helpers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public class CustomForkJoinPool {

    private static final int AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors();

    private static ForkJoinPool.ForkJoinWorkerThreadFactory createThreadFactory(final String threadNamePrefix) {
        return new ForkJoinPool.ForkJoinWorkerThreadFactory() {
            // One counter per factory, shared by all its threads, so each pool's workers are named
            // prefix0, prefix1 and so on. getAndIncrement keeps the names unique when threads
            // start concurrently.
            final AtomicLong index = new AtomicLong();

            @Override
            public ForkJoinWorkerThread newThread(ForkJoinPool pool) {
                final ForkJoinWorkerThread thread = ForkJoinPool.defaultForkJoinWorkerThreadFactory.newThread(pool);
                thread.setName(threadNamePrefix + index.getAndIncrement());
                // Can do more set custom setup here as well
                return thread;
            }
        };
    }

    private static Thread.UncaughtExceptionHandler createUncaughtExceptionHandler() {
        return new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                System.out.println("UNCAUGHT in thread " + thread.getName());
                e.printStackTrace();
            }
        };
    }

    private static ExecutorService create(String threadNamePrefix) {

        final ForkJoinPool.ForkJoinWorkerThreadFactory factory = createThreadFactory(threadNamePrefix);
        final Thread.UncaughtExceptionHandler handler = createUncaughtExceptionHandler();

        final int parallelism = AVAILABLE_PROCESSORS;
        final int minCorePoolSize = 70;
        // Core size is 70 unless the machine reports more than 70 processors: for example 8
        // processors give 70, and 96 processors give 97.
        final int corePoolSize = AVAILABLE_PROCESSORS > minCorePoolSize ? AVAILABLE_PROCESSORS + 1 : minCorePoolSize;
        final int maximumPoolSize = 300;
        // When fewer than two core threads are free of joins or managed blockers and work may be
        // waiting, the pool adds compensating threads, up to the maximum of 300.
        final int minimumRunnable = 2;
        final boolean asyncMode = true;
        final Predicate<ForkJoinPool> saturate = (pool) -> true; // keep going instead of rejecting when saturated
        // Threads idle for four minutes may be terminated and later replaced when work returns.
        final int fjNoActivity = 4;
        final TimeUnit fjNoActivityUnit = TimeUnit.MINUTES;

        return new ForkJoinPool(
                parallelism,
                factory,
                handler,
                asyncMode,
                corePoolSize,
                maximumPoolSize,
                minimumRunnable,
                saturate,
                fjNoActivity,
                fjNoActivityUnit);
    }

    public static ExecutorService create4MixedIOAndCPU(String threadNamePrefix) {
        return create(threadNamePrefix);
    }

    public static void printForkJoinDetails(ExecutorService executorService) {

        // Any other executor type prints nothing.
        if (executorService instanceof ForkJoinPool) {
            ForkJoinPool pool = (ForkJoinPool) executorService;
            System.out.println("DELCM activeThreadCount: " + pool.getActiveThreadCount());
            System.out.println("DELCM parallelism: " + pool.getParallelism());
            System.out.println("DELCM poolSize: " + pool.getPoolSize());
            System.out.println("DELCM stealCount: " + pool.getStealCount());
            System.out.println("DELCM queuedTaskCount: " + pool.getQueuedTaskCount());
            System.out.println("DELCM queuedSubmissionCount: " + pool.getQueuedSubmissionCount());
            System.out.println("DELCM runningThreadCount: " + pool.getRunningThreadCount());
            System.out.println("DELCM asyncMode: " + pool.getAsyncMode());
        }
    }

}
