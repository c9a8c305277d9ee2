/*
 * Checks how WebServiceContextBase makes values visible while work runs. The synchronous form sets
 * them for the task and clears them afterwards, also when the task throws, and refuses nesting.
 * The async form keeps them until the returned future completes and clears them before chained
 * stages run.
 */
package com.lanvebex.restWebServicesBase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class WebServiceContextBaseTest {

    /**
     * Both constructor arguments are null; only the propagation methods and getters are exercised.
     */
    private final WebServiceContextBase ctx = new WebServiceContextBase(null, null);

    @Test
    void propagatesValuesInsideTheTaskAndResetsAfterwards() throws Throwable {
        Map<String, Object> values = new HashMap<>(Map.of("tenant", "R1"));
        ctx.withCtxPropagation(values, () -> {
            assertEquals("R1", ctx.<String>ctxGetOrThrow("tenant"));
            assertEquals(Optional.of("R1"), ctx.ctxGetSafe("tenant"));
            // A missing key inside a propagation: ctxGetOrThrow throws NoSuchElementException and
            // ctxGetSafe gives empty.
            assertThrows(NoSuchElementException.class, () -> ctx.ctxGetOrThrow("missing"));
            assertTrue(ctx.ctxGetSafe("missing").isEmpty());
            // Starting a propagation while one is active is refused with
            // UnsupportedOperationException.
            assertThrows(UnsupportedOperationException.class, () -> ctx.withCtxPropagation(values, () -> { }));
        });
        // Outside any propagation ctxGetOrThrow throws IllegalStateException, which differs from
        // the missing-key case above.
        assertThrows(IllegalStateException.class, () -> ctx.ctxGetOrThrow("tenant"));
        assertTrue(ctx.ctxGetSafe("tenant").isEmpty());

        // The task's exception passes through unchanged, and the values are still cleared
        // afterwards.
        assertThrows(IllegalArgumentException.class, () -> ctx.withCtxPropagation(values, () -> {
            throw new IllegalArgumentException();
        }));
        assertTrue(ctx.ctxGetSafe("tenant").isEmpty());
    }

    @Test
    void asyncPropagationKeepsValuesUntilTheFutureCompletes() {
        var pending = new CompletableFuture<String>();
        var result = ctx.withCtxPropagationAsync(Map.of("tenant", "R2"), () -> pending);
        // The values are visible right after the call while the returned future is still pending.
        assertEquals("R2", ctx.<String>ctxGetOrThrow("tenant"));
        pending.complete("done");
        assertEquals("done", result.join());
        // Once the future has completed the values are cleared again.
        assertThrows(IllegalStateException.class, () -> ctx.ctxGetOrThrow("tenant"));
    }

    @Test
    void asyncPropagationIsResetBeforeChainedStagesAndWhenTheSupplierThrows() {
        var remote = new CompletableFuture<String>();
        // The second propagation starts inside thenCompose after the first future completes.
        // Because nesting throws, it succeeds only if the first values were cleared before the
        // chained stage ran.
        var chained = ctx.withCtxPropagationAsync(Map.of("step", 1), () -> remote)
                .thenCompose(r -> ctx.withCtxPropagationAsync(Map.of("step", 2), () -> CompletableFuture.completedFuture(r + "+step2")));
        remote.complete("step1");
        assertEquals("step1+step2", chained.join());

        var failure = new IllegalArgumentException("no username");
        // The supplier's exception is rethrown as the same instance, not wrapped.
        assertSame(failure, assertThrows(IllegalArgumentException.class,
                () -> ctx.withCtxPropagationAsync(Map.of("step", 3), () -> { throw failure; })));
        // A new propagation works after the throwing supplier, so the failure left no values set.
        assertEquals("next", ctx.withCtxPropagationAsync(Map.of("step", 4), () -> CompletableFuture.completedFuture("next")).join());
    }
}
