/*
 * Four-argument function; andThen passes the result through after, keeping the same four inputs.
 */
package com.lanvebex.restWebServicesBase.helpers;

import java.util.Objects;
import java.util.function.Function;

@FunctionalInterface
public interface QuadFunction<T, U, V, W, R> {
  R apply(T t, U u, V v, W w);

  default <S> QuadFunction<T, U, V, W, S> andThen(Function<R, S> after) {
    Objects.requireNonNull(after);
    return (a, b, c, d) -> after.apply(apply(a, b, c, d));
  }
}
