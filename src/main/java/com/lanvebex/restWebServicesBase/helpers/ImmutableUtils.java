/*
 * Builds new unmodifiable lists and maps from existing ones, leaving the inputs unchanged.
 */
package com.lanvebex.restWebServicesBase.helpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Helpers that produce unmodifiable lists and maps.
 */
public class ImmutableUtils {

  @SafeVarargs
  public static <E> List<E> appendToList(List<E> list, E... element) {
    Objects.requireNonNull(list);
    // A null in the list or among the elements throws NullPointerException, because the
    // unmodifiable collector and List.copyOf reject nulls.
    return List.copyOf(Stream.concat(list.stream(), Arrays.stream(element))
            .collect(Collectors.toUnmodifiableList()));
  }

  public static <E> List<E> concatList(List<E> l1, List<E> l2) {
    Objects.requireNonNull(l1);
    Objects.requireNonNull(l2);
    return List.copyOf(Stream.concat(l1.stream(), l2.stream())
            .collect(Collectors.toUnmodifiableList()));
  }

  public static <K, V> Map<K, V> mergeMaps(Map<K, V> m1, Map<K, V> m2) {
    // When both maps hold a key, m2's value wins. A null map, key or value throws
    // NullPointerException.
    return Map.copyOf(Stream.of(m1, m2)
            .flatMap(m -> m.entrySet().stream()).collect(
                    Collectors.toUnmodifiableMap(
                            Map.Entry::getKey,
                            Map.Entry::getValue,
                            JavaUtils::mergeTakeReplacement)));
  }

}
