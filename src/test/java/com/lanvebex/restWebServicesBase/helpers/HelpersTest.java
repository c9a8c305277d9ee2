/*
 * Exercises the static helpers in JavaUtils, ImmutableUtils, StringUtils and Utils, plus
 * ExponentialDelayCalculator, CustomForkJoinPool and CacheControlManagement. Each assertion fixes
 * an edge case that a change could break: the order and early failure of combined futures, chunk
 * sizes and key precedence for maps, null and empty handling in the string helpers, and the bounds
 * of the delay calculation.
 */
package com.lanvebex.restWebServicesBase.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.restWebServicesBase.utils.CacheControlManagement;

import jakarta.ws.rs.core.CacheControl;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class HelpersTest {

    @Test
    void sequenceKeepsOrderAndFailsAsSoonAsOneFails() throws Exception {
        // The first future completes only after sequence is called. The result must wait for it
        // and still list the values in input order.
        var first = new CompletableFuture<String>();
        var second = CompletableFuture.completedFuture("b");
        var all = JavaUtils.sequence(List.of(first, second));
        first.complete("a");
        assertEquals(List.of("a", "b"), all.get(1, TimeUnit.SECONDS));

        var pending = new CompletableFuture<String>();
        var failing = new CompletableFuture<String>();
        // Only the failing future completes, yet the combined future must fail at once. The
        // still-pending input is left incomplete rather than cancelled.
        var failed = JavaUtils.sequence(List.of(pending, failing));
        failing.completeExceptionally(new IllegalStateException("down"));
        var error = assertThrows(ExecutionException.class, () -> failed.get(1, TimeUnit.SECONDS));
        assertTrue(error.getCause() instanceof IllegalStateException);
        assertFalse(pending.isDone());

        // parMap3 combines three completed futures with a three-argument function, in argument
        // order.
        assertEquals("x-1-true", JavaUtils.parMap3(CompletableFuture.completedFuture("x"), CompletableFuture.completedFuture(1),
                CompletableFuture.completedFuture(true), (a, b, c) -> a + "-" + b + "-" + c).get(1, TimeUnit.SECONDS));
    }

    @Test
    void collectionHelpers() {
        // zip stops at the shorter stream, so "c" is dropped: a1, b2.
        assertEquals(List.of("a1", "b2"), JavaUtils.zip(Stream.of("a", "b", "c"), Stream.of(1, 2), (s, n) -> s + n).toList());

        // The TreeMap gives the key order a to e, so chunks of 2 are {a,b}, {c,d} and {e}. A size
        // larger than the map gives one chunk, and zero is rejected.
        var map = new TreeMap<>(Map.of("a", 1, "b", 2, "c", 3, "d", 4, "e", 5));
        assertEquals(List.of(Map.of("a", 1, "b", 2), Map.of("c", 3, "d", 4), Map.of("e", 5)), JavaUtils.splitMapIntoChunks(2, map));
        assertEquals(List.of(map), JavaUtils.splitMapIntoChunks(6, map));
        assertThrows(IllegalArgumentException.class, () -> JavaUtils.splitMapIntoChunks(0, map));

        // On duplicate keys the later map wins: b becomes 3.
        assertEquals(Map.of("a", 1, "b", 3), JavaUtils.mergeMaps(Map.of("a", 1, "b", 2), Map.of("b", 3)));
        // A LinkedHashMap supplier keeps first-insertion key order, z then a, while z's value is
        // overwritten by the last map to 3.
        var ordered = JavaUtils.mergeMaps(LinkedHashMap::new, Map.of("z", 1), Map.of("a", 2), Map.of("z", 3));
        assertEquals(List.of("z", "a"), new ArrayList<>(ordered.keySet()));
        assertEquals(3, ordered.get("z"));

        // Same last-wins rule as JavaUtils, but the results reject mutation.
        var merged = ImmutableUtils.mergeMaps(Map.of("a", 1), Map.of("a", 2));
        assertEquals(Map.of("a", 2), merged);
        assertThrows(UnsupportedOperationException.class, () -> merged.put("b", 1));
        assertThrows(UnsupportedOperationException.class, () -> ImmutableUtils.concatList(List.of(1), List.of(2)).add(3));
        assertEquals(List.of(1, 2, 3), ImmutableUtils.appendToList(List.of(1), 2, 3));
    }

    @Test
    void stringHelpers() {
        // Empty strings and null elements are skipped, so no doubled separators appear.
        assertEquals("a;b", StringUtils.join(";", new Object[] {"a", "", "b"}));
        assertEquals("a,b", StringUtils.join(",", "a", null, "b"));
        // The braces are written even when there are no elements.
        assertEquals("[x|y]", StringUtils.encloseInSquareBraces("|", "x", "y"));
        assertEquals("[]", StringUtils.encloseInSquareBraces("|"));
        // Returns the part before the first separator, or the whole string when there is none.
        assertEquals("r1132", StringUtils.getFirstSubstringBefore("-", "r1132-eu1-host"));
        assertEquals("whole", StringUtils.getFirstSubstringBefore("-", "whole"));

        // Returns the last comma-separated element; a null path gives an empty string.
        assertEquals("c", Utils.getInstPIDFromOccPath("a,b,c"));
        assertEquals("", Utils.getInstPIDFromOccPath(null));
        // Null arguments are skipped, so all-null input yields an empty key.
        assertEquals("a;b", Utils.generateKeyFromStringArgs("a", null, "b"));
        assertEquals("", Utils.generateKeyFromStringArgs((String) null));
    }

    @Test
    void delaysPoolsAndCacheControl() throws Exception {
        // With multiplier 2 and the first argument as the attempt, the delay is base ×
        // 2^(attempt−1): 5 × 2² = 20 and 5 × 2⁰ = 5. Attempt 64 with base 1 would be 2^63, one
        // past the long range, and saturates to Long.MAX_VALUE. Attempt 65 is rejected.
        var delays = ExponentialDelayCalculator.createExponentialDelayCalcWithMultiplierOf2();
        assertEquals(20, delays.getExponentialDelay(3, 5));
        assertEquals(5, delays.getExponentialDelay(1, 5));
        assertEquals(Long.MAX_VALUE, delays.getExponentialDelay(64, 1));
        assertThrows(IllegalArgumentException.class, () -> delays.getExponentialDelay(65, 5));

        ExecutorService pool = CustomForkJoinPool.create4MixedIOAndCPU("mbom-worker-");
        try {
            // The task reports the name of the thread it ran on, which must carry the given
            // prefix.
            assertTrue(pool.submit(() -> Thread.currentThread().getName()).get(10, TimeUnit.SECONDS).startsWith("mbom-worker-"));
        } finally {
            pool.shutdownNow();
        }

        // The header value is a CacheControl object whose max-age equals
        // CacheControlManagement.maxAge; a null builder gives back null.
        Response response = CacheControlManagement.addCacheCtrl(Response.ok()).build();
        assertEquals(CacheControlManagement.maxAge, ((CacheControl) response.getHeaders().getFirst(HttpHeaders.CACHE_CONTROL)).getMaxAge());
        assertEquals(null, CacheControlManagement.addCacheCtrl(null));
    }
}
