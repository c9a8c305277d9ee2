/*
 * Bundles the inputs for creating instances and links from instantiation actions into one
 * public-field holder. The full constructor stores each argument as given, without copying or null
 * checks.
 */
package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.Map;

/**
 * 
 * @class CreateInstancesAndLinksFromActionsInput
 *
 * 	The Class CreateInstancesAndLinksFromActionsInput.
 */
public class CreateInstancesAndLinksFromActionsInput {

	public Map<String, MfgItemInstantiationInformationDTO> instantiationActionsMap;
	/**
	 * With the no-argument constructor this stays false, unlike CreateMBOMReqDTO, whose field of
	 * the same name starts true.
	 */
	public boolean oneDelmiaAggregationMode;
	public String mfgItemPrefix;
	public String xmlLinkAuthoringConfig;

	/**
	 * 
	 * @param instantiationActionsMap
	 * @param oneDelmiaAggregationMode
	 * @param mfgItemPrefix
	 * @param xmlLinkAuthoringConfig
	 */
	public CreateInstancesAndLinksFromActionsInput(
			Map<String, MfgItemInstantiationInformationDTO> instantiationActionsMap,
			boolean oneDelmiaAggregationMode, String mfgItemPrefix, String xmlLinkAuthoringConfig) {
		this.instantiationActionsMap = instantiationActionsMap;
		this.oneDelmiaAggregationMode = oneDelmiaAggregationMode;
		this.mfgItemPrefix = mfgItemPrefix;
		this.xmlLinkAuthoringConfig = xmlLinkAuthoringConfig;
	}

	// Default constructor
	public CreateInstancesAndLinksFromActionsInput() {
		// intentionally left empty
	}
}
