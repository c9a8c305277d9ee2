package com.lanvebex.restWebServicesBase.utils;

import java.util.Objects;

/**
 * Helper to hold occPath both in `String[]` and `String` form for convenience.
 * Checks occPath is not `null` or blank
 */
public record OccPathHolder(String occPathStr, String[] occPathArr) {
  /**
   * Only null and emptiness are checked. Nothing ensures occPathArr is the split of occPathStr.
   */
  public OccPathHolder {
    if (occPathStr == null) throw new IllegalArgumentException("occPathStr cannot be null");
    if (occPathStr.isBlank()) throw new IllegalArgumentException("occPathStr cannot be empty");
    if (occPathArr == null) throw new IllegalArgumentException("occPathArr cannot be null");
    if (occPathArr.length == 0) throw new IllegalArgumentException("occPathArr cannot be empty");
  }

  public static OccPathHolder fromString(String occPathStr) {
    Objects.requireNonNull(occPathStr);

    // Trailing empty entries are dropped: "a,b," gives [a, b], and ",," gives an empty array,
    // which the constructor rejects.
    String[] occPathArr = occPathStr.split(",");

    return new OccPathHolder(occPathStr, occPathArr);
  }
}
