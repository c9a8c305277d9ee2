/*
 * Answers every lookup as absent, reports size zero and refuses writes; it keeps no state, so one
 * instance can be shared.
 */
package com.lanvebex.restWebServicesBase;

/**
 * The context with no values; IDELPPWContext.EMPTY_CONTEXT is its shared instance.
 */
public final class DELPPWEmptyContext implements IDELPPWContext {

    DELPPWEmptyContext() {
    }

    @Override
    public <T> T get(String aKey) {
        return null;
    }

    @Override
    public void put(String aKey, Object aValue) {
        // A write fails at once instead of being dropped, so a caller that stores into the empty
        // context learns of it immediately.
        throw new UnsupportedOperationException("The empty context holds no values");
    }

    @Override
    public boolean containsKey(String aKey) {
        return false;
    }

    @Override
    public int size() {
        return 0;
    }
}
