/*
 * Throttles JMS publishing work: put queues a Runnable in a bounded queue of 1500. After start,
 * each scheduled batch runs up to nine queued Runnables one after another on a single thread.
 * Batches start at once and then about 6 s after each previous batch is handed off, each on a new
 * single-thread executor. stop drops queued Runnables without running them and ends the schedule;
 * unlike the consumer limiter, this one never enters STOPPING.
 */
package com.lanvebex.restWebServicesBase.jmsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RateLimiter4JMSProducer {

    private final static int QUEUE_SIZE = 1500;
    private final static boolean IS_FAIR = true;
    /**
     * Runnables run per batch: 20 queued before start run as nine at about 0 s, nine at about 6 s
     * and two at about 12 s, if each run is short.
     */
    private final static int MAX_CONNECTIONS_AT_A_TIME = 9;
    private final static int DELAY_BETWEEN_BATCHES = 6000; //6 secs
    private final Set<RateLimiterStatus> validStatuses4Starting = Set.of(RateLimiterStatus.INACTIVE, RateLimiterStatus.STOPPED);

    private final BlockingQueue<Runnable> queue;
    private final AtomicBoolean isStartedRef;
    private volatile RateLimiterStatus rateLimiterStatus;
    private ScheduledFuture<?> scheduledFuture;
    private ScheduledExecutorService schExecService;


    public RateLimiter4JMSProducer() {
        this.queue = new ArrayBlockingQueue<>(QUEUE_SIZE, IS_FAIR);
        this.isStartedRef = new AtomicBoolean(false);
        this.rateLimiterStatus = RateLimiterStatus.INACTIVE;
        this.scheduledFuture = null;
        this.schExecService = null;
    }

    private Future<?> startLooping(ExecutorService executor) {

        return executor.submit(() -> {
            //Acts as a bulkhead: at most MAX_CONNECTIONS_AT_A_TIME attempts to serve the queue in one batch
            for (int attempt = 0; attempt < MAX_CONNECTIONS_AT_A_TIME; attempt++) {
                // Skips polling when the queue is empty, so an idle batch ends without waiting.
                if (!this.queue.isEmpty()) {
                    try {
                        System.out.println("Taking from Publisher queue. QueueSize = " + this.queue.size());
                        // Waits at most 3 s if the queue emptied after the isEmpty check.
                        Runnable runnable = this.queue.poll(3000, TimeUnit.MILLISECONDS);
                        if (runnable != null) {
                            System.out.println("Take succeeded in Publisher. QueueSize = " + this.queue.size());
                            // Runs on the batch thread, so a slow Runnable delays the rest of this
                            // batch; an exception it throws ends the batch and is held in the
                            // Future, which start does not keep.
                            runnable.run();
                        }
                    } catch (InterruptedException e) {
                        return; // Exit, invoked executor.shutdown..
                    }
                }
            }
        });
    }

    public boolean isStarted() {
        return this.isStartedRef.get();
    }

    //Only allowed when status is INACTIVE or STOPPED
    public void start() {
        if (this.validStatuses4Starting.contains(this.rateLimiterStatus)) {
            this.rateLimiterStatus = RateLimiterStatus.STARTING;
            System.out.println("Starting RateLimiter4JMSProducer");

            this.schExecService = Executors.newSingleThreadScheduledExecutor();

            // The fixed delay counts from the end of this task, which only submits the batch, so a
            // long batch can still be running when the next one starts.
            this.scheduledFuture = this.schExecService.scheduleWithFixedDelay(() -> {
                        ExecutorService publisherPool = Executors.newSingleThreadExecutor();
                        startLooping(publisherPool);
                        publisherPool.shutdown();

                    }, 0,
                    DELAY_BETWEEN_BATCHES, TimeUnit.MILLISECONDS);

            rateLimiterStatus = RateLimiterStatus.STARTED;
            this.isStartedRef.set(true);

        } else {
            System.out.println("NOT starting RateLimiter4JMSProducer since status is: " + this.rateLimiterStatus.name());
        }
    }

    /**
     * Blocks while 1500 Runnables wait. On interrupt the Runnable is not queued and the thread's
     * interrupt flag is set again.
     */
    public void put(Runnable runnable) {
        try {
            System.out.println("Putting into Publisher queue. QueueSize = " + this.queue.size());
            this.queue.put(runnable);
            System.out.println("Put succeeded in Publisher. QueueSize = " + this.queue.size());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void stop() {
        System.out.println("Trying to stop RateLimiter4JMSProducer. QueueSize = " + this.queue.size());
        if (this.rateLimiterStatus == RateLimiterStatus.STARTED) {
            // Queued Runnables are removed without being run, and the drained list is discarded.
            if(!this.queue.isEmpty()) {
                List<Runnable> r = new ArrayList<>();
                this.queue.drainTo(r);
            }
            if (this.scheduledFuture != null) {
                // Stops further batches; a batch already handed to its own executor keeps running
                // its Runnables.
                this.scheduledFuture.cancel(true);
            }
            if(this.schExecService !=null && !this.schExecService.isShutdown()) {
                this.schExecService.shutdown();
            }
            this.isStartedRef.set(false);
            rateLimiterStatus = RateLimiterStatus.STOPPED;
            System.out.println("STOPPED RateLimiter4JMSProducer");
        } else {
            System.out.println("NOT stopping RateLimiter4JMSProducer since status is: " + this.rateLimiterStatus.name());
        }
    }
}
