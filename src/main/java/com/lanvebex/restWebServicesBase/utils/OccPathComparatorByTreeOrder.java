package com.lanvebex.restWebServicesBase.utils;

import com.lanvebex.restWebServicesBase.helpers.JavaUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Spliterators;

/**
 * Exemple map `instPid` to `treeOrder`:
 * ```
 * ┌──────────────┬─────────────┐
 * │ instPid      │ treeOrder   │
 * ├──────────────┼─────────────┤
 * │ .3BFA7...1   │ 1.0         │
 * │ .3BFA7...2   │ 1.1         │
 * │ .3BFA7...3   │ 1.2         │
 * │ .3BFA7...4   │ 1.3         │
 * │ .3BFA7...5   │ 1.4         │
 * │ .3BFA7...6   │ 1.5         │
 * │ .3BFA7...7   │ 1.6         │
 * └──────────────┴─────────────┘
 * ```
 * <br/>
 * Example Usage ( `OccPathHolder` is simple Java "struct" to hold `occPath` as a `String[]` and `String` ):
 * ```
 * var sortedOccPathHolders = occPathHolders.stream()
 *                        					.sorted(
 * 											(a, b) -> new OccPathComparatorByTreeOrder(
 * 											    instPidToTreeOrderMap
 * 										   ).compare(a.occPathArr(), b.occPathArr()))
 *                        					.toList();
 * ```
 */
public class OccPathComparatorByTreeOrder implements Comparator</* occPathArr */String[]> {
  private final Map<String /* instPID */, Double /* treeOrder */> instTreeOrderMap;

  /**
   * Sentinel meaning no position had differing treeOrder values; compare turns it into 0 at the
   * end.
   */
  private static final int INVALID_COMPARE_RESULT = -2;

  /**
   * The map is used as given. Every instPID reached during a comparison must be a key, or
   * NoSuchElementException is thrown.
   */
  public OccPathComparatorByTreeOrder(Map<String, Double> instTreeOrderMap) {
    this.instTreeOrderMap = instTreeOrderMap;
  }

  /**
   * @return Integer - {@code > 0} iff "a" come after "b", {@code < 0} iff "a" come
   *         before "b", 0 both at same order {@throws NoSuchElementException} if either "a"
   *         or "b" cannot be found
   */
  private int compareTreeOrder(String instPidA, String instPidB) {
    return Double.compare(
        JavaUtils.getFromMap(instPidA, instTreeOrderMap)
            .orElseThrow(() -> new NoSuchElementException("treeOrder not found for instPIDA: %s in the instTreeOrderMap".formatted(instPidA))),
        JavaUtils.getFromMap(instPidB, instTreeOrderMap)
            .orElseThrow(() -> new NoSuchElementException("treeOrder not found for instPIDB: %s in the instTreeOrderMap".formatted(instPidB))));
  }

  /**
   * @return Double - the `treeOrder` of the given instPid
   *         {@throws NoSuchElementException} if the instPid cannot be found
   */
  private Double treeOrder(String instPid) {
    return JavaUtils.getFromMap(instPid, instTreeOrderMap)
        .orElseThrow(() -> new NoSuchElementException("treeOrder not found for instPID: %s in the instTreeOrderMap".formatted(instPid)));
  }

  @Override
  public int compare(/* occPathArr */String[] occPathA, /* occPathArr */String[] occPathB) {
    // If lengths differ, compare the shared depth from the root as for same lengths, then by depth
    int lengthA = occPathA.length;
    int lengthB = occPathB.length;
    // With A = [p, q] and B = [p, q, r], p and q tie, so A sorts first as the shorter path.
    if (lengthA != lengthB) {
      int sharedDepth = Math.min(lengthA, lengthB);
      int compareTreeOrder = compare(Arrays.copyOf(occPathA, sharedDepth), Arrays.copyOf(occPathB, sharedDepth));

      return
          compareTreeOrder == 0
              ? Integer.compare(lengthA, lengthB)
              : compareTreeOrder;
    }

    // Same length: check each element of `occPath` for `treeOrder` comparisons
    var iteratorA = Spliterators.iterator(Arrays.spliterator(occPathA));
    var iteratorB = Spliterators.iterator(Arrays.spliterator(occPathB));
    int result = INVALID_COMPARE_RESULT;

    // The first position whose treeOrder values differ decides the result. Distinct instPIDs with
    // equal treeOrder count as tied, so equal-length paths can compare as 0.
    while (iteratorA.hasNext() && iteratorB.hasNext()) {
      String instPidA = iteratorA.next();
      String instPidB = iteratorB.next();
      // Note: Arrays can have different elements with same `treeOrder`
      if (!treeOrder(instPidA).equals(treeOrder(instPidB))) {
        result =
            // > 0 iff "a" come after "b"
            // < 0 iff "a" come before "b"
            // == 0 both at same order
            compareTreeOrder(instPidA, instPidB);
        break;
      }
    }

    return result != INVALID_COMPARE_RESULT ? result : 0;
  }
}
