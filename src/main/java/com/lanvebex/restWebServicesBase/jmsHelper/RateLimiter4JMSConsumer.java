/*
 * Throttles how many waiting callers may proceed: put queues a ticket and returns a future that
 * runs the caller's supplier only after a scheduled batch releases that ticket. start runs a batch
 * at once and then again about 6 s after each previous batch is handed off. Each batch, on its own
 * single-thread executor, releases at most three tickets in arrival order from a bounded FIFO
 * queue of 500. stop cancels every queued ticket and ends the schedule, moving the status through
 * STOPPING to STOPPED.
 */
package com.lanvebex.restWebServicesBase.jmsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

public class RateLimiter4JMSConsumer {

    /**
     * When 500 tickets wait, put blocks its caller until a batch frees space.
     */
    private final static int QUEUE_SIZE = 500;
    private final static boolean IS_FAIR = true;
    /**
     * Tickets released per batch: ten tickets queued before start go out as three at about 0 s, 6
     * s and 12 s, and the last one at about 18 s.
     */
    private final static int MAX_CONNECTIONS_AT_A_TIME = 3;
    private final static int DELAY_BETWEEN_BATCHES = 6_000; //6 secs
    /**
     * start is ignored in any other status, so a second start while STARTED does nothing.
     */
    private final Set<RateLimiterStatus> validStatuses4Starting = Set.of(RateLimiterStatus.INACTIVE, RateLimiterStatus.STOPPED);

    private final BlockingQueue<CompletableFuture<String> > queue;
    private final AtomicBoolean isStartedRef;
    private volatile RateLimiterStatus rateLimiterStatus;
    private ScheduledFuture<?> scheduledFuture;
    private ScheduledExecutorService schExecService;


    public RateLimiter4JMSConsumer() {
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
                // An empty queue skips the attempt without polling, so a batch over an empty queue
                // ends at once.
                if (!this.queue.isEmpty()) {
                    CompletableFuture<String> ticket = null;
                    try {
                        System.out.println("Taking from Listener queue. QueueSize = " + this.queue.size());
                        // poll waits at most 2 s, so if the queue empties after the isEmpty check
                        // the attempt ends after that wait instead of blocking.
                        ticket = this.queue.poll(2000, TimeUnit.MILLISECONDS);
                        if (ticket != null) {
                            System.out.println("Take succeeded in Listener. QueueSize = " + this.queue.size());
                            // The supplier.get() chained in put runs here on the batch thread, so
                            // a slow supplier delays the remaining releases of this batch.
                            ticket.complete("Done");
                        }
                    } catch (InterruptedException e) {
                       return; // Exit, invoked executor.shutdown..
                    } finally {
                        // Releases a polled ticket even if the try exits early.
                        if (ticket != null && !ticket.isDone()) {
                            ticket.complete("Done");
                        }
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
            System.out.println("Starting RateLimiter4Consumer");

            this.schExecService = Executors.newSingleThreadScheduledExecutor();

            // The fixed delay counts from the end of this task, which only submits the batch and
            // returns, so batches start about 6 s apart however long the previous batch polls.
            this.scheduledFuture = this.schExecService.scheduleWithFixedDelay(() -> {
                        System.out.println("Scheduled start of RateLimiter4Consumer for batch of max. %d connections".formatted(MAX_CONNECTIONS_AT_A_TIME));
                        ExecutorService listenerPool = Executors.newSingleThreadExecutor();
                        startLooping(listenerPool);
                        // shutdown lets the submitted batch finish and then lets its thread end;
                        // every batch gets a fresh executor.
                        listenerPool.shutdown();

                    }, 0,
                    DELAY_BETWEEN_BATCHES, TimeUnit.MILLISECONDS);

            rateLimiterStatus = RateLimiterStatus.STARTED;
            this.isStartedRef.set(true);

        } else {
            System.out.println("NOT starting RateLimiter4Consumer since status is: " + this.rateLimiterStatus.name());
        }
    }

    /**
     * Blocks while the queue is full. The returned future follows the supplier's own future, and
     * supplier.get() is not called before a batch takes this ticket.
     */
    public CompletableFuture<String> put(Supplier<CompletableFuture<String>> supplier) {

        CompletableFuture<String> ticket = new CompletableFuture<String>();
        try {
            System.out.println("Putting into Listener queue. QueueSize = " + this.queue.size());
            this.queue.put(ticket);
            System.out.println("Put succeeded in Listener. QueueSize = " + this.queue.size());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // The ticket was not queued: the returned future fails at once.
            ticket.completeExceptionally(e);
        }
        // If stop cancelled the ticket or an interrupt failed it, the supplier is never called and
        // the returned future fails.
        return ticket.thenCompose(x -> supplier.get());
    }

    public void stop() {
        System.out.println("Trying to stop RateLimiter4Consumer. QueueSize = " + this.queue.size());
        if (this.rateLimiterStatus == RateLimiterStatus.STARTED) {
            this.rateLimiterStatus = RateLimiterStatus.STOPPING;

            List<CompletableFuture<String>> tickets = new ArrayList<>();
            // Cancelling each drained ticket fails the futures put returned for them, so their
            // suppliers never run.
            this.queue.drainTo(tickets);
            tickets.forEach(ticket -> ticket.cancel(false));

            if (this.scheduledFuture != null) {
                // Stops further scheduled runs; a batch already submitted to its own executor
                // keeps going.
                this.scheduledFuture.cancel(true);
            }
            if(this.schExecService !=null && !this.schExecService.isShutdown()) {
                this.schExecService.shutdown();
            }
            rateLimiterStatus = RateLimiterStatus.STOPPED;
            this.isStartedRef.set(false);
            System.out.println("STOPPED RateLimiter4Consumer");
        } else {
            System.out.println("NOT stopping RateLimiter4Consumer since status is: " + this.rateLimiterStatus.name());
        }
    }
}
