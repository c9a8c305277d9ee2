package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 
 * @class DtoUtil
 *
 * 	The Class DtoUtil.
 *  Helper functions around the Create MBOM DTOs.
 */
public class DtoUtil {
	
	/**
	 * This function check for given children occurrence depth list and instanceMap is empty or not.
	 * @param cOcc
	 * @return true if the list or the map is missing, or if both are empty, else false
	 */
	public static boolean isEmpty(ChildrenOccurencesDetails cOcc) {
		// A missing list or map counts as empty. Otherwise both must be empty: a non-empty map
		// with an empty list returns false. instTreeOrderMap is not looked at, and a null cOcc
		// throws NullPointerException.
		boolean isChildrenEmpty = true;
		if (cOcc.childrenOccurences != null && cOcc.instRefIdMap != null) {
			isChildrenEmpty = cOcc.childrenOccurences.isEmpty() && cOcc.instRefIdMap.isEmpty();
		}
		return isChildrenEmpty;
	}
	
	/**
	 * This function checks if the given map has any entry.
	 * @param prdOccIdMap
	 * @return true if the map is non-null and non-empty
	 */
	public static boolean hasChildren(Map<String, String> prdOccIdMap) {
		// A null map counts as having no children.
		boolean nonEmptyChildren = false;
		if (prdOccIdMap != null) {
			nonEmptyChildren = !prdOccIdMap.isEmpty();
		}
		return nonEmptyChildren;
	}
	
	// Prefixes each child occurrence path with "prefix," when a prefix is given
	public static ChildrenOccurencesDetails prependOccPathPrefix(String prefix, ChildrenOccurencesDetails cOcc) {
		List<String> prefixChilOccPathList;
		if (prefix != null && !prefix.isEmpty()) {
			// Example: prefix "A" with children ["B", "C,D"] gives ["A,B", "A,C,D"]. A new list is
			// built, so the source list stays unchanged.
			prefixChilOccPathList = cOcc.childrenOccurences.stream().map(childPrdOccId -> prefix + "," + childPrdOccId).collect(Collectors.toCollection(ArrayList::new));
		} else {
			// With a null or empty prefix, the result shares the source list itself.
			prefixChilOccPathList = cOcc.childrenOccurences;
		}
		// In both branches the two maps are shared with cOcc, not copied.
		ChildrenOccurencesDetails prefixCOccDetails = new ChildrenOccurencesDetails(prefixChilOccPathList, cOcc.instRefIdMap, cOcc.instTreeOrderMap);
		return prefixCOccDetails;
	}
	
}
