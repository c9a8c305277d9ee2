/*
 * Carries a parent's child occurrences together with maps keyed by instance reference: reference
 * IDs, and tree order kept both as raw strings and as parsed Double values. from() parses the
 * string order map, and the compact constructor checks that both order maps have the same size.
 * toDto() sends back only the raw strings, so the parsed map is always rebuilt on the way in.
 */
package com.lanvebex.restWebServicesBase.mbomHelpers;

import com.lanvebex.restWebServicesBase.dto.createMBOM.ChildrenOccurencesDetails;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public record ChildrenDetails(
    List<String> childrenOccurences, Map<String, String> instRefIdMap,
    Map<String, String> instTreeOrderMap, Map<String, Double> parsedInstTreeOrderMap)
{

  /**
   * Only the two order maps are null-checked, and only their sizes are compared, not their keys.
   * The other two components may be null.
   */
  public ChildrenDetails {
    Objects.requireNonNull(instTreeOrderMap);
    Objects.requireNonNull(parsedInstTreeOrderMap);
    if(instTreeOrderMap.size() != parsedInstTreeOrderMap.size()){
      throw new IllegalArgumentException(
          "instTreeOrderMap(%d) and parsedInstTreeOrderMap(%d) are found to be of different sizes"
              .formatted(instTreeOrderMap.size(), parsedInstTreeOrderMap.size()));
    }
  }

  /**
   * A null instTreeOrderMap in the DTO fails on size() inside parseInstTreeOrderMap, before the
   * constructor's null check is reached.
   */
  public static ChildrenDetails from(ChildrenOccurencesDetails dto){
    final var childrenOccurences = dto.childrenOccurences;
    final var instRefIdMap = dto.instRefIdMap;
    final var instTreeOrderMap = dto.instTreeOrderMap;
    final var parsedInstTreeOrderMap = parseInstTreeOrderMap(instTreeOrderMap);
    return
        new ChildrenDetails(childrenOccurences, instRefIdMap, instTreeOrderMap, parsedInstTreeOrderMap);
  }

  /**
   * An unparseable order such as "abc" prints a stack trace and becomes 0.0, while "2.5" becomes
   * 2.5. The entry is therefore kept either way, and the size check stays satisfied.
   */
  private static Map.Entry<String, Double> parseDoubleValInEntry(Map.Entry<String, String> entry){
    final var instRef = entry.getKey();
    final var instTreeOrder = entry.getValue();
    Double parsedInstTreeOrder;
    try{
      parsedInstTreeOrder = Double.valueOf(instTreeOrder);
    } catch(NumberFormatException e){
      e.printStackTrace();
      parsedInstTreeOrder = 0.0;
    }
    return Map.entry(instRef, parsedInstTreeOrder);
  }

  private static Map<String, Double> parseInstTreeOrderMap(
      Map<String, String> instTreeOrderMapStr){
    final Map<String, Double> parsedInstTreeOrderMap;
    // Above 1000 entries, parsing runs as a parallel stream into a concurrent map; otherwise it
    // runs sequentially into a plain map. The keys come from a map's entry set, so toMap never
    // sees duplicates.
    if(instTreeOrderMapStr.size() > 1000){
      parsedInstTreeOrderMap = instTreeOrderMapStr.entrySet().parallelStream()
          .map(ChildrenDetails::parseDoubleValInEntry)
          .collect(Collectors.toConcurrentMap(Map.Entry::getKey, Map.Entry::getValue));
    } else{
      parsedInstTreeOrderMap = instTreeOrderMapStr.entrySet().stream()
          .map(ChildrenDetails::parseDoubleValInEntry).collect(
              Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }
    return parsedInstTreeOrderMap;
  }

  /**
   * The parsed Double map is dropped here; only the three original components go into the DTO.
   */
  public ChildrenOccurencesDetails toDto(){
    return new ChildrenOccurencesDetails(childrenOccurences, instRefIdMap, instTreeOrderMap);
  }
}
