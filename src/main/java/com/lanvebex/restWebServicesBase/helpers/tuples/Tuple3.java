/*
 * Record holding three typed values; the static of factory infers their types.
 */
package com.lanvebex.restWebServicesBase.helpers.tuples;

public record Tuple3<V1, V2, V3>(V1 v1, V2 v2, V3 v3) {

    public static <V1, V2, V3> Tuple3<V1, V2, V3> of(V1 v1, V2 v2, V3 v3) {
        return new Tuple3<>(v1, v2, v3);
    }
}
