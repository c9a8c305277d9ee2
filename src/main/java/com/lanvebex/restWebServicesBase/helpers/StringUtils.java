/*
 * Joins strings with a delimiter, skipping null and empty entries, optionally inside square
 * brackets. Also returns the text before a separator. All the String overloads route through
 * concatStrings.
 */
package com.lanvebex.restWebServicesBase.helpers;

import java.util.StringJoiner;

public class StringUtils {

  public static String join(String delimiter, Object[] objectArray) {
    StringJoiner joiner = new StringJoiner(delimiter);
    for (Object obj : objectArray) {
      // A null array element throws NullPointerException at toString; only empty results are
      // skipped.
      String value = obj.toString();
      if (value != null && !value.isEmpty()) {
        joiner.add(value);
      }
    }
    return joiner.toString();
  }

  /**
   * Null or empty strings are skipped.
   * 
   * @param prefix    - Nullable
   * @param suffix    - Nullable
   * @param delimiter
   * @param strings
   */
  private static String concatStrings(String prefix, String suffix, String delimiter, String... strings) {
    StringJoiner joiner;
    // Prefix and suffix apply only when both are non-null; if either is null, neither is used.
    if (prefix != null && suffix != null) {
      joiner = new StringJoiner(delimiter, prefix, suffix);
    } else {
      joiner = new StringJoiner(delimiter);
    }

    for (String value : strings) {
      if (value != null && !value.isEmpty()) {
        joiner.add(value);
      }
    }
    return joiner.toString();
  }

  public static String join(String delimiter, String... strings) {
    return concatStrings(null, null, delimiter, strings);
  }

  public static String joinWithComma(String... strings) {
    return concatStrings(null, null, ",", strings);
  }

  public static String encloseInSquareBraces(String delimiter, String... strings) {
    return concatStrings("[", "]", delimiter, strings);
  }

  /**
   * @param seperator
   * @param value
   * @return say seperator is ":" then for 123:456, this returns 123
   */
  public static String getFirstSubstringBefore(final String seperator, String value) {
    // The separator is a regular expression, so characters such as . or | act as regex syntax.
    // Limit 2 splits at the first match only: "a:b:c" with ":" gives "a". A value without the
    // separator is returned whole.
    final var strParts = value.split(seperator, 2);
    return strParts[0];
  }
}
