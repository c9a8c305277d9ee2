package com.lanvebex.restWebServicesBase.monoids;

import java.util.HashMap;
import java.util.Map;

/**
 * Immutable container for mapped instance results.
 * Serves as a monoid type definition for {@link Map} instances
 * Used as part of MBOM conversion process
 */
public final class ResultMapContainer {
    private final Map<String,Object> resultMap;

    /**
     * The map passed to of() is wrapped without a copy.
     */
    private ResultMapContainer(Map<String,Object> resultMap) {
        this.resultMap = resultMap;
    }

    private ResultMapContainer() {
        this.resultMap = new HashMap<>();
    }

    public static ResultMapContainer of(Map<String,Object> resultMap) {
        return new ResultMapContainer(resultMap);
    }

    public Map<String,Object> resultMap() {
        return this.resultMap;
    }

    public static ResultMapContainer empty() {
        // Combining with empty() returns a new HashMap copy of the other side's map.
        return new ResultMapContainer();
    }

    public ResultMapContainer combine(ResultMapContainer resultMapContainer) {
        var map = ResultMapHelper.combineResponseMaps(resultMap, resultMapContainer.resultMap());
        return new ResultMapContainer(map);
    }
}
