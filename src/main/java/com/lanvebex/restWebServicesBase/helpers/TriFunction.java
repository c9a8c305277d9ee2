/*
 * Three-argument function; andThen feeds each result through after, keeping the three inputs.
 */
package com.lanvebex.restWebServicesBase.helpers;

import java.util.Objects;
import java.util.function.Function;

@FunctionalInterface
public interface TriFunction<T, U, V, R> {
  R apply(T t, U u, V v);

  default <S> TriFunction<T, U, V, S> andThen(Function<? super R, ? extends S> after) {
    Objects.requireNonNull(after);
    return (a, b, c) -> after.apply(apply(a, b, c));
  }
}
