package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.List;
import java.util.Map;

/**
 * @class ChildrenOccurencesDetails
 *
 * 	The Class ChildrenOccurencesDetails.
 *  Holds the children occurrence paths and their instance maps.
 */
public class ChildrenOccurencesDetails {
	
	/**
	 * DtoUtil.prependOccPathPrefix rebuilds only this list. The two maps are passed on unchanged
	 * to the new instance.
	 */
	public List<String> childrenOccurences;
	public Map<String, String> instRefIdMap;
	public Map<String, String> instTreeOrderMap;
	
	/**
	 *
	 * @param childrenOccurences
	 * @param instRefIdMap
	 * @param instTreeOrderMap
	 */
	public ChildrenOccurencesDetails(List<String> childrenOccurences, Map<String, String> instRefIdMap, Map<String, String> instTreeOrderMap) {
		super();
		this.childrenOccurences = childrenOccurences;
		this.instRefIdMap = instRefIdMap;
		this.instTreeOrderMap = instTreeOrderMap;
	} 

	
//	Default constructor
	public ChildrenOccurencesDetails() {
		//intentionally left empty
	}
}
