/*
 * Groups the instantiation actions, a virtual-ID-to-reference map and an item prefix as input for
 * reference creation.
 */
package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.Map;

public class CreateRefsInputDTO {
	
	public  Map<String, MfgItemInstantiationInformationDTO> instantiationActionsMap;
	public Map<String, String> virtualIDToMBOMRefMap;
	public String mfgItemPrefix;
	/**
	 *
	 * @param instantiationActionsMap
	 * @param virtualIDToMBOMRefMap
	 * @param mfgItemPrefix
	 */
	public CreateRefsInputDTO(Map<String, MfgItemInstantiationInformationDTO> instantiationActionsMap, Map<String, String> virtualIDToMBOMRefMap, String mfgItemPrefix) {
		// Stores the maps by reference, so entries the caller adds to them later show up here.
		this.instantiationActionsMap = instantiationActionsMap;
		this.virtualIDToMBOMRefMap = virtualIDToMBOMRefMap;
		this.mfgItemPrefix = mfgItemPrefix;
	}
	
	public CreateRefsInputDTO() {
		// Default constructor
	}
}
