/*
 * Record holding five typed values, with a static of factory that infers all five type arguments.
 */
package com.lanvebex.restWebServicesBase.helpers.tuples;

public record Tuple5<V1, V2, V3, V4, V5>(V1 v1, V2 v2, V3 v3, V4 v4, V5 v5) {

    public static <V1, V2, V3, V4, V5> Tuple5<V1, V2, V3, V4, V5> of(V1 v1, V2 v2, V3 v3, V4 v4, V5 v5) {
        return new Tuple5<>(v1, v2, v3, v4, v5);
    }
}
