package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.Map;

/**
 * The map of newly created references.
 * The map childrenMap has prdOccPath as key.
 * The map prdOccPathToRefPIDMap has the key of the map used as the index of the refs in the instantiationActionsMaps
 */
public class CreateReferencesFromActionsOutput {

	public Map<String, MfgItemInstantiationInformationDTO> instantiationActionsMap;
	public Map<String, String> childrenMap;
	public Map<String, String> prdOccPathToRefPIDMap;

	/**
	 * All three maps stay null until they are assigned.
	 */
	public CreateReferencesFromActionsOutput() {
	}

	/**
	 * Keeps the three maps by reference, with no copies made. The keys of prdOccPathToRefPIDMap
	 * must keep matching the keys of instantiationActionsMap.
	 */
	public CreateReferencesFromActionsOutput(
		Map<String, MfgItemInstantiationInformationDTO> instantiationActionsMap, Map<String, String> childrenMap,
		Map<String, String> prdOccPathToRefPIDMap) {

		this.instantiationActionsMap = instantiationActionsMap;
		this.childrenMap = childrenMap;
		this.prdOccPathToRefPIDMap = prdOccPathToRefPIDMap;
	}
}
