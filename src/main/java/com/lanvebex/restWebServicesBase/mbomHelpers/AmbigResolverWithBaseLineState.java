package com.lanvebex.restWebServicesBase.mbomHelpers;

import com.lanvebex.restWebServicesBase.ShortAttribute;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Picks one PID among candidates: highest baseline state first, then earliest "originated" date.
 */
public class AmbigResolverWithBaseLineState {

  private record PidWithOriginDate(String pid, LocalDateTime originatedDate) {
  }
    
  /**
   * Every PID must have an "originated" value in resultOfMapAttrValues, or a RuntimeException is
   * thrown. An empty list throws "Empty objPIDs list".
   */
  private String getFirstCreatedObjectPID(final List<String> pids, final Map<String
      , Map<ShortAttribute, String>> resultOfMapAttrValues) {
    // 12-hour clock with an AM/PM marker, read in the default locale. For example, "3/7/2021
    // 4:05:09 PM" parses to 2021-03-07T16:05:09.
    var dateTimeFormater = DateTimeFormatter.ofPattern("M/d/y h:m:s a");
    // minBy keeps the earlier PID in the list when two dates are equal.
    return pids.stream()
        .map(pid -> {
          final var originatedDateStr = JavaUtils.getFromMap(pid, resultOfMapAttrValues)
              .flatMap(attrValMap -> JavaUtils.getFromMap(ShortAttribute.ofName("originated")
                  , attrValMap))
              .orElseThrow(RuntimeException::new);
          final var originatedDate = LocalDateTime.parse(originatedDateStr, dateTimeFormater);
          return new PidWithOriginDate(pid, originatedDate);
        }).collect(Collectors.minBy(Comparator.comparing(PidWithOriginDate::originatedDate)))
        .map(PidWithOriginDate::pid)
        .orElseThrow(() -> new RuntimeException("Empty objPIDs list"));    
  }

  /**
   * returns the most progressed state from objPIDByState. If objPIDByState contains objects in
   * released, in-process and frozen the most progessed state, then the following order is followed :
   * released -> frozen -> inWork. if there are no objects corresponding to the base line states,
   * then empty is returned.
   *
   * @param objPIDByState map containing the objPIDS to their respective states.
   * @param baseLineStates the baseline states.
   * @return Most progressed state found in objPIDByState.
   */
  private Optional<String> getHigherState(final Map<String, List<String>> objPIDByState, final BaseLineState baseLineStates) {
    // Released beats frozen, which beats inWork. Obsolete and any other state count as absent, so
    // a map holding only those gives empty.
    final String higherState;
    if (objPIDByState.containsKey(baseLineStates.released())) {
      higherState = baseLineStates.released();
    } else if (objPIDByState.containsKey(baseLineStates.frozen())) {
      higherState = baseLineStates.frozen();
    } else if (objPIDByState.containsKey(baseLineStates.inWork())) {
      higherState = baseLineStates.inWork();
    } else {
      higherState = null; // no object in released, frozen or inWork state
    }
    return Optional.ofNullable(higherState);
  }

  /**
   * takes a list of objPIDS and resolves the ambiguity based on the below priority list:
   * 1. current State: released->frozen->inWork 2. oldest object
   *
   * @param childItemPiDs list of objPIDS to choose from.
   * @param baseLineStates the baseline states.
   * @param attributeRequestResult attribute values of each objPID.
   * @return objPID which should be used to create a childBaseLineObject CA, after resolving the
   *     ambiguity.
   */
  public Optional<String> getItemPIDAfterResolvingAmbiguity(
      final List<String> childItemPiDs,
      BaseLineState baseLineStates,
      Map<String, Map<ShortAttribute, String>> attributeRequestResult) {
    // Grouping it based on State, for care for priority
    final Map<String, List<String>> objPIDByState =
        childItemPiDs.stream()
            .map(
                objPID -> {
                  // Every PID must have a "current" value. A missing one throws a RuntimeException
                  // with no message and aborts the whole resolution.
                  final var currentState =
                      JavaUtils.getFromMap(objPID, attributeRequestResult)
                              .flatMap(attrValMap -> JavaUtils.getFromMap(ShortAttribute.ofName("current")
                                      , attrValMap))
                              .orElseThrow(RuntimeException::new);
                  return new AbstractMap.SimpleImmutableEntry<>(currentState, objPID);
                })
            .collect(Collectors.groupingBy(AbstractMap.SimpleImmutableEntry::getKey,
                Collectors.mapping(AbstractMap.SimpleImmutableEntry::getValue,
                    Collectors.toCollection(ArrayList::new))));

    // groupingBy creates lists only for states that occur, so the chosen list is never empty here.
    // Example: A frozen, B released 2020, C released 2019 gives C.
    return getHigherState(objPIDByState, baseLineStates).map(stateOfObjs -> {
      final var objHigherStateObjectPID = objPIDByState.get(stateOfObjs);
      // here now get the object which was created first
      return getFirstCreatedObjectPID(objHigherStateObjectPID, attributeRequestResult);
    });
  }
}
