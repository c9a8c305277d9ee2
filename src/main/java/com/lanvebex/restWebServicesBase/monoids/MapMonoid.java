/*
 * Wraps a Guava ImmutableMap so that maps can be merged as a monoid, with empty as the identity.
 * Lookups and conversions read the wrapped map directly.
 */
package com.lanvebex.restWebServicesBase.monoids;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public record MapMonoid<K, V>(ImmutableMap<K, V> instTreeOrderMap) {

    public static <K, V> MapMonoid<K, V> empty() {
        return new MapMonoid<>(ImmutableMap.of());
    }

    public MapMonoid<K, V> combine(MapMonoid<K, V> that) {
        // Copying into a LinkedHashMap keeps this map's keys first, in their order, and putAll
        // lets that map win on a shared key: {a=1} combined with {a=2,b=3} gives {a=2,b=3}.
        var concatMap = new LinkedHashMap<>(this.instTreeOrderMap);
        concatMap.putAll(that.instTreeOrderMap);
        return new MapMonoid<>(ImmutableMap.copyOf(concatMap));
    }

    public static <K, V> MapMonoid<K, V> of(Map<K, V> instTreeOrderMap) {
        // ImmutableMap.copyOf throws on null keys or values, so the source map must hold none.
        return new MapMonoid<>(ImmutableMap.copyOf(instTreeOrderMap));
    }

    public V get(K key) {
        return instTreeOrderMap.get(key);
    }

    public Optional<V> getSafe(K key) {
        return Optional.ofNullable(instTreeOrderMap.get(key));
    }

    public boolean containsKey(K key) {
        return instTreeOrderMap.containsKey(key);
    }

    public Map<K, V> toImmutableMap() {
        return this.instTreeOrderMap;
    }

    /**
     * Returns a new HashMap, so changes to it leave this map untouched, but key order is not kept.
     */
    public Map<K, V> toMutableMap() {
        return new HashMap<>(this.instTreeOrderMap);
    }
}
