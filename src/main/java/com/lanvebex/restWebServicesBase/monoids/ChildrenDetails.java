package com.lanvebex.restWebServicesBase.monoids;

import com.lanvebex.restWebServicesBase.dto.createMBOM.ChildrenOccurencesDetails;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents details of children details during MBOM creation.
 * 
 * <p>
 * Contains the list of references objectIds for all the children under one parent,
 * along with the map instRefIdMap between instances referenced by these references and themselves.
 * </p>
 * 
 * <p>
 * <strong>Implements:</strong> Monoid. <p>
 */
public record ChildrenDetails(List<String> childrenOccurences, Map<String, String> instRefIdMap) {

	/**
	 * Constructs a new instance of {@link ChildrenDetails} from a {@link ChildrenOccurencesDetails} object.
	 * @param childOccurrencesDetails the childOccurrencesDetails containing details about the children occurrences
	 * @return a new instance of {@link ChildrenDetails}
	 */
	public static ChildrenDetails from(ChildrenOccurencesDetails childOccurrencesDetails) {
		// The record shares the DTO's list and map instead of copying them, so an edit through
		// either side shows in both.
		return new ChildrenDetails(childOccurrencesDetails.childrenOccurences, childOccurrencesDetails.instRefIdMap);
	}

	/**
	 * Returns an empty instance of {@link ChildrenDetails}.
	 * 
	 * @return an empty instance of {@link ChildrenDetails}
	 */
	public static ChildrenDetails empty() {
		// Builds new mutable containers on each call, so filling one empty result never touches
		// another.
		return new ChildrenDetails(new ArrayList<>(), new HashMap<>());
	}

	/**
	 * Combines this instance with another {@link ChildrenDetails} object and returns a new instance.
	 * 
	 * @param otherChildrenDetails the other {@link ChildrenDetails} object to combine with
	 * @return a new instance of {@link ChildrenDetails} with combined children occurrences and instance reference ids
	 */
	public ChildrenDetails combine(ChildrenDetails otherChildrenDetails) {
		// Order matters: this instance's occurrences come before the other's, so a.combine(b) and
		// b.combine(a) list the children in different orders.
		var combinedChildrenOccurences = JavaUtils.concatList(this.childrenOccurences,
			otherChildrenDetails.childrenOccurences());
		var combinedInstRefIdMap = JavaUtils.mergeMaps(this.instRefIdMap, otherChildrenDetails.instRefIdMap());
		return new ChildrenDetails(combinedChildrenOccurences, combinedInstRefIdMap);
	}

	/**
	 * Combines this instance with another {@link ChildrenOccurencesDetails} object and returns a new instance.
	 * 
	 * @param otherChildrenOccDetails the other {@link ChildrenOccurencesDetails} object to combine with
	 * @return a new instance of {@link ChildrenDetails} with combined children occurrences and instance reference ids
	 */
	public ChildrenDetails combine(ChildrenOccurencesDetails otherChildrenOccDetails) {
		return this.combine(ChildrenDetails.from(otherChildrenOccDetails));
	}

	/**
	 * Converts this instance to a {@link ChildrenOccurencesDetails} object and returns it.
	 * 
	 * @return this instance converted to a {@link ChildrenOccurencesDetails} object
	 */
	public ChildrenOccurencesDetails toDto() {
		// The DTO gets this record's own list and map, not copies.
		return new ChildrenOccurencesDetails(this.childrenOccurences, this.instRefIdMap, new HashMap<>());
	}

	/**
	 * Checks if this instance is empty.
	 * 
	 * @return {@code true} if this instance is empty, otherwise {@code false}
	 */
	public boolean isEmpty() {
		// A null list or a null map makes the whole instance count as empty, even if the other
		// field holds entries. For example, a null list with the map {i1=r1} returns true.
		boolean isEmpty = true;
		if ( (childrenOccurences != null) && (instRefIdMap != null)) {
			isEmpty = childrenOccurences.isEmpty() && instRefIdMap.isEmpty();
		}
		return isEmpty;
	}

}
