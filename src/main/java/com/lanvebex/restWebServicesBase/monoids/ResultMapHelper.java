/*
 * Merges two result maps whose values under six fixed keys are lists. ResultMapContainer.combine
 * uses it. The result is always a new HashMap. Its shape depends on which inputs are empty.
 */
package com.lanvebex.restWebServicesBase.monoids;

import com.lanvebex.restWebServicesBase.helpers.JavaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultMapHelper {

    @SuppressWarnings("unchecked")
    private static <E> List<E> getListFromMap(String key, Map<String,Object> map) {
        // A key with no value from getFromMap gives a new empty ArrayList. A value that is not a
        // List throws ClassCastException at the cast.
        List<E> list = JavaUtils.getFromMap(key, map)
                .map(value -> (List<E>) value)
                .orElseGet(ArrayList::new);
        return list;
    }

    @SuppressWarnings("unchecked")
    public static Map<String,Object> combineResponseMaps(Map<String,Object> response1,
                                                         Map<String,Object> response2) {
        boolean response1HasContent = !response1.isEmpty();
        boolean response2HasContent = !response2.isEmpty();

        Map<String,Object> mergedMap;
        // Only when both maps are non-empty are the six known keys merged by concatenating each
        // pair of lists. Every other key is dropped. For example, {instancesAndReferences=[a],
        // status=ok} with {instancesAndReferences=[b]} gives all six keys, with a and b under
        // instancesAndReferences and empty-list joins elsewhere, and no status.
        if (response1HasContent && response2HasContent) {
            List<Object> mergedInstancesList = getListFromMap("instancesAndReferences", response1);
            List<Object> mergedInstancesList2 = getListFromMap("instancesAndReferences", response2);
            List<Object> deletedObjList1 = getListFromMap("deletedObjects", response1);
            List<Object> deletedObjList2 = getListFromMap("deletedObjects", response2);
            List<Object> revisedObjList1 = getListFromMap("revisedObjects", response1);
            List<Object> revisedObjList2 = getListFromMap("revisedObjects", response2);
            List<Object> mergedConnectionsList1 = getListFromMap("connections", response1);
            List<Object> mergedConnectionsList2 = getListFromMap("connections", response2);
            List<Object> reusedReferencesList1 = getListFromMap("reusedReferences", response1);
            List<Object> reusedReferencesList2 = getListFromMap("reusedReferences", response2);
            List<Object> deletedConnectionsList1 = getListFromMap("deletedConnections", response1);
            List<Object> deletedConnectionsList2 = getListFromMap("deletedConnections", response2);

            mergedMap = new HashMap<>();
            mergedMap.put("instancesAndReferences",
                    JavaUtils.concatList(mergedInstancesList, mergedInstancesList2));
            mergedMap.put("deletedObjects",
                    JavaUtils.concatList(deletedObjList1, deletedObjList2));
            mergedMap.put("revisedObjects",
                    JavaUtils.concatList(revisedObjList1, revisedObjList2));
            mergedMap.put("connections",
                    JavaUtils.concatList(mergedConnectionsList1, mergedConnectionsList2));
            mergedMap.put("reusedReferences",
                    JavaUtils.concatList(reusedReferencesList1, reusedReferencesList2));
            mergedMap.put("deletedConnections",
                    JavaUtils.concatList(deletedConnectionsList1, deletedConnectionsList2));
        } else if (response1HasContent) {
            // When only the first map has content, it is copied whole, extra keys included, unlike
            // the merged branch.
            mergedMap = new HashMap<>(response1);
        } else {
            // Reached when the first map is empty. Copying the second also covers both being
            // empty, which gives an empty map.
            mergedMap = new HashMap<>(response2);
        }

        return mergedMap;
    }
}
