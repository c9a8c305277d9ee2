/*
 * Tests OccPathComparatorByTreeOrder, which orders comma-separated occurrence paths by the
 * tree-order value of each element, and OccPathHolder, which splits a path string into its
 * elements.
 */
package com.lanvebex.restWebServicesBase.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class OccPathComparatorByTreeOrderTest {

    /**
     * Keys are path elements and values their order among siblings; a1, b1 and b1x share 1.0.
     */
    private static final Map<String, Double> TREE_ORDER = Map.of("a", 1.0, "b", 2.0, "a1", 1.0, "a2", 1.5, "b1", 1.0, "b1x", 1.0);

    /**
     * Parses each string through OccPathHolder and sorts by comparing the element arrays.
     */
    private static List<String> sorted(String... occPaths) {
        var comparator = new OccPathComparatorByTreeOrder(TREE_ORDER);
        return Arrays.stream(occPaths).map(OccPathHolder::fromString)
                .sorted((x, y) -> comparator.compare(x.occPathArr(), y.occPathArr()))
                .map(OccPathHolder::occPathStr).toList();
    }

    @Test
    void pathsAreSortedByTreeOrder() {
        assertEquals(List.of("a,a1", "a,a2", "b,b1"), sorted("b,b1", "a,a2", "a,a1"));
        // A path that is a prefix of another sorts first, so "a" precedes "a,a1".
        assertEquals(List.of("a", "a,a1", "b"), sorted("b", "a,a1", "a"));
        // Only the values count: "a1" and "b1" both map to 1.0, so they compare equal.
        assertEquals(0, new OccPathComparatorByTreeOrder(TREE_ORDER).compare(new String[] {"a1"}, new String[] {"b1"}));
    }

    @Test
    void pathsOfDifferentDepthsAreComparedFromTheRoot() {
        assertEquals(List.of("a,a2", "b,b1", "b,b1,b1x"), sorted("a,a2", "b,b1", "b,b1,b1x"));
        assertEquals(List.of("a,a2", "b,b1", "b,b1,b1x"), sorted("b,b1,b1x", "a,a2", "b,b1"));
    }

    @Test
    void holderSplitsAtCommasAndRejectsBlankInput() {
        assertArrayEquals(new String[] {"p", "q", "r"}, OccPathHolder.fromString("p,q,r").occPathArr());
        assertThrows(IllegalArgumentException.class, () -> OccPathHolder.fromString(" "));
        assertThrows(NullPointerException.class, () -> OccPathHolder.fromString(null));
        // "zz" has no tree-order value, so comparing it throws NoSuchElementException.
        assertThrows(NoSuchElementException.class, () -> sorted("a,zz", "a,a1"));
    }
}
