/*
 * Record holding two typed values; of infers their types when building.
 */
package com.lanvebex.restWebServicesBase.helpers.tuples;

public record Tuple2<V1, V2> (V1 v1, V2 v2) {

    public static <V1, V2> Tuple2<V1, V2> of(V1 v1, V2 v2) {
        return new Tuple2<>(v1, v2);
    }

}
