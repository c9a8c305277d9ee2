package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.Map;

/**
 * @class CreateRefsOutputDTO
 *
 * 	The Class CreateRefsOutputDTO.
 *  The output of reference creation in CreateMBOM
 */
public class CreateRefsOutputDTO {
	
	/**
	 * All four maps are stored by reference. The no-arg constructor leaves them null.
	 */
	public Map<String, MfgItemInstantiationInformationDTO> instantiationActionsMap;
	public Map<String, String> childrenMap;
	public Map<String, String> prdOccPathToRefPIDMap;
	public Map<String, String> virtualIDToMBOMRefMap;
	
	/**
	 *
	 * @param instantiationActionsMap
	 * @param childrenMap
	 * @param prdOccPathToRefPIDMap
	 * @param virtualIDToMBOMRefMap
	 */
	public CreateRefsOutputDTO(Map<String, MfgItemInstantiationInformationDTO> instantiationActionsMap, Map<String, String> childrenMap, Map<String, String> prdOccPathToRefPIDMap, Map<String, String> virtualIDToMBOMRefMap) {
		this.instantiationActionsMap = instantiationActionsMap;
		this.childrenMap = childrenMap;
		this.prdOccPathToRefPIDMap = prdOccPathToRefPIDMap;
		this.virtualIDToMBOMRefMap = virtualIDToMBOMRefMap;
	}
	
	public CreateRefsOutputDTO() {
		// Default constructor
	}
}
