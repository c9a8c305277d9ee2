package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.Map;

public class CreateReferencesFromActionsInput {

	// Map of Instantiation actions containing details about the refs that need to be created.
	public Map<String, MfgItemInstantiationInformationDTO> instantiationActionsMap;

	// The prefix string that defines the naming prefix for the references.
	// Set null if no function is configured for this purpose.
	public String mfgItemPrefix;

	/**
	 * Leaves both fields null. A null mfgItemPrefix means that no prefix function is configured.
	 */
	public CreateReferencesFromActionsInput() {
	}

	/**
	 * Stores the map by reference, so entries the caller adds later are seen through this input.
	 */
	public CreateReferencesFromActionsInput(
		Map<String, MfgItemInstantiationInformationDTO> instantiationActionsMap, String mfgItemPrefix) {

		this.instantiationActionsMap = instantiationActionsMap;
		this.mfgItemPrefix = mfgItemPrefix;
	}
}
