/*
 * Wraps the given map without copying it, so gets, puts and size all act on that same map, and
 * changes the caller makes to it later show through the context.
 */
package com.lanvebex.restWebServicesBase;

import java.util.Map;

/**
 * Context backed by the map given to IDELPPWContext.fromMap.
 */
public final class DELPPWContextImpl implements IDELPPWContext {

    private final Map<String, Object> map;

    DELPPWContextImpl(final Map<String, Object> aMap) {
        this.map = aMap;
    }

    /**
     * The cast is unchecked, so a value of another type fails with ClassCastException only where
     * the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(String aKey) {
        return (T) map.get(aKey);
    }

    @Override
    public void put(String aKey, Object aValue) {
        map.put(aKey, aValue);
    }

    @Override
    public boolean containsKey(String aKey) {
        return map.containsKey(aKey);
    }

    @Override
    public int size() {
        return map.size();
    }
}
