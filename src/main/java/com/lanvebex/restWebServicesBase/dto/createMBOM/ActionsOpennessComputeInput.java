package com.lanvebex.restWebServicesBase.dto.createMBOM;

import com.lanvebex.restWebServicesBase.dto.NodeConfigXMLAttributeConditions;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums;

/**
 * @class ActionsOpennessComputeInput
 *
 * 	The Class ActionsOpennessComputeInput.
 *  Holder of the input required to compute actions in Create Mbom.
 */
public class ActionsOpennessComputeInput {
	
	/**
	 * Every field is public and stored as passed. The no-arg constructor leaves all of them null,
	 * including createMode and scopeCreation.
	 */
	public String prdRefPID;
	public String mfgRefPID;
	public String topRootMfgItemPID;
	public ChildrenOccurencesDetails childrenOccurencesDetails;
	public NodeConfigXMLAttributeConditions phantomAttributesFromXML;
	public CreateMBOMEnums.CreateMode createMode;
	/**
	 * Unlike the request and ProcessChildrenDto, which keep scope creation as a String, this holds
	 * the CreateMBOMEnums value.
	 */
	public CreateMBOMEnums.ScopeCreation scopeCreation; 
	public String engConfigFilter;
	
//  Default create/reUse/ignore proposals
	public ActionProposalsDTO defaultProposals;

	/**
	 *
	 * @param prdRefPID
	 * @param mfgRefPID
	 * @param topRootMfgItemPID
	 * @param childrenOccurencesDetails
	 * @param phantomAttributesFromXML
	 * @param createMode
	 * @param scopeCreation
	 * @param engConfigFilter
	 * @param defaultProposals
	 */
	public ActionsOpennessComputeInput(String prdRefPID, String mfgRefPID, String topRootMfgItemPID,
			ChildrenOccurencesDetails childrenOccurencesDetails,
			NodeConfigXMLAttributeConditions phantomAttributesFromXML, CreateMBOMEnums.CreateMode createMode,
			CreateMBOMEnums.ScopeCreation scopeCreation,
			String engConfigFilter, ActionProposalsDTO defaultProposals) {
		super();
	
		this.prdRefPID = prdRefPID;
		this.mfgRefPID = mfgRefPID;
		this.topRootMfgItemPID = topRootMfgItemPID;
		this.childrenOccurencesDetails = childrenOccurencesDetails;
		this.phantomAttributesFromXML = phantomAttributesFromXML;
		this.createMode = createMode;
		this.scopeCreation = scopeCreation;
	    this.engConfigFilter = engConfigFilter;
	    // The default proposals object is shared, not copied. Changes made to it during computing
	    // are visible to whoever passed it in.
	    this.defaultProposals = defaultProposals;
	}

	
//	Default constructor
	public ActionsOpennessComputeInput() {
		//intentionally left empty
	}

	

}
