/*
 * Checks the two JMS rate limiters by queueing work before start and counting how much of it runs.
 * Each test polls a shared AtomicInteger through waitUntil, then sleeps briefly so that a run
 * which should have been held back has time to appear before the count is asserted. The consumer
 * limiter returns one future per put, and that future completes with the queued supplier's result.
 * Every test calls stop on its limiter before it ends.
 */
package com.lanvebex.restWebServicesBase.jmsHelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

class RateLimiterTest {

    /**
     * Polls every 20 ms and returns silently on timeout, so callers must still assert the count
     * themselves; a condition that is already true returns at once.
     */
    private static void waitUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    /**
     * Queues four tasks whose results read "run N", where N is the order in which they actually
     * ran, so the fourth task to run yields "run 4".
     */
    private static List<CompletableFuture<String>> putFour(RateLimiter4JMSConsumer limiter, AtomicInteger ran) {
        List<CompletableFuture<String>> results = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            results.add(limiter.put(() -> CompletableFuture.completedFuture("run " + ran.incrementAndGet())));
        }
        return results;
    }

    @Test
    void consumerReleasesThreeASixSecondBatchAndStartsOnce() throws Exception {
        var limiter = new RateLimiter4JMSConsumer();
        var ran = new AtomicInteger();
        var results = putFour(limiter, ran);
        // start is called twice here; the count staying at three below shows that the second call
        // did not release another batch.
        limiter.start();
        limiter.start();
        try {
            waitUntil(() -> ran.get() >= 3, 3000);
            // The extra half second gives a wrongly released fourth task time to run before the
            // count is checked; the fourth still has to finish within ten seconds.
            Thread.sleep(500);
            assertEquals(3, ran.get());
            assertFalse(results.get(3).isDone());
            assertEquals("run 4", results.get(3).get(10, TimeUnit.SECONDS));
        } finally {
            limiter.stop();
        }
    }

    @Test
    void consumerStopCancelsWhatIsQueued() throws Exception {
        var limiter = new RateLimiter4JMSConsumer();
        var ran = new AtomicInteger();
        var results = putFour(limiter, ran);
        limiter.start();
        waitUntil(() -> ran.get() >= 3, 3000);
        // Stopping after three tasks ran leaves the fourth queued; the test expects its future to
        // fail with a CancellationException and its supplier never to run.
        limiter.stop();
        assertFalse(limiter.isStarted());
        var error = assertThrows(ExecutionException.class, () -> results.get(3).get(1, TimeUnit.SECONDS));
        assertInstanceOf(CancellationException.class, error.getCause());
        assertEquals(3, ran.get());
    }

    @Test
    void producerRunsNineABatchAndStopDropsTheRest() throws Exception {
        var limiter = new RateLimiter4JMSProducer();
        var ran = new AtomicInteger();
        for (int i = 0; i < 10; i++) {
            limiter.put(ran::incrementAndGet);
        }
        limiter.start();
        waitUntil(() -> ran.get() >= 9, 3000);
        Thread.sleep(300);
        assertEquals(9, ran.get());
        limiter.stop();
        // Restarting after stop must not resume the tenth task that stop dropped, so the count
        // stays at nine after another half second.
        limiter.start();
        assertTrue(limiter.isStarted());
        Thread.sleep(500);
        limiter.stop();
        assertEquals(9, ran.get());
    }
}
