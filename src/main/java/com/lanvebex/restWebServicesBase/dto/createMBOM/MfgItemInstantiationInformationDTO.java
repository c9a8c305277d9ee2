package com.lanvebex.restWebServicesBase.dto.createMBOM;

import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums;

import java.util.List;
import java.util.Map;

/**
 * @class MfgItemInstantiationInformationDTO
 *
 * 	The Class MfgItemInstantiationInformationDTO.
 *  Holds the instantiation information of a manufacturing item for a given product occurrence.
 */
public class MfgItemInstantiationInformationDTO{
	
	/**
	 * Constructor arguments are positional. Swapping createScope and createImplement, or virtualID
	 * and targetMfgVirtualID, still compiles.
	 */
	public CreateMBOMEnums.MfgItemInstantionAction Action;       // instantiation action
	public String Type;							 // type of the item to create
	public String reuseReferenceID;              // reference to reuse
	public String targetMfgItem;                 // target mfg item
	public boolean createScope;                  // whether a scope is created
	public boolean createImplement;              // whether an implement is created
	public String virtualID;				     // id the action is proposed for
	public String targetMfgVirtualID;			 // virtual id of the target mfg item
	/**
	 * listEngMadeFrom, deformedPartMap and the OOTB flag have the same types as the matching
	 * fields on ActionProposalsDTO.Create.
	 */
	public List<Map<String, String>> listEngMadeFrom;   // eng made from data
	public Map<String, String>  deformedPartMap;   // deformed part data
	public boolean  bProposedByOOTB;               // whether the action was proposed by OOTB
	public List<String> errorMessage;            // error messages
	public List<String> warningMessages;		 // warning messages
	
	
	/**
	 *
	 * @param action
	 * @param type
	 * @param reuseReferenceID
	 * @param targetMfgItem
	 * @param createScope
	 * @param createImplement
	 * @param virtualID
	 * @param targetMfgVirtualID
	 * @param listEngMadeFrom
	 * @param deformedPartMap
	 * @param bProposedByOOTB
	 * @param errorMessage
	 * @param warningMessages
	 */
	public MfgItemInstantiationInformationDTO(CreateMBOMEnums.MfgItemInstantionAction action, 
			String type, String reuseReferenceID, String targetMfgItem,
			boolean createScope, boolean createImplement, String virtualID, String targetMfgVirtualID,
			List<Map<String, String>> listEngMadeFrom, Map<String, String> deformedPartMap, boolean bProposedByOOTB,
			List<String> errorMessage, List<String> warningMessages) {
		super();
		this.Action = action;
		this.Type = type;
		this.reuseReferenceID = reuseReferenceID;
		this.targetMfgItem = targetMfgItem;
		this.createScope = createScope;
		this.createImplement = createImplement;
		this.virtualID = virtualID;
		this.targetMfgVirtualID = targetMfgVirtualID;
		this.listEngMadeFrom = listEngMadeFrom;
		this.deformedPartMap = deformedPartMap;
		this.bProposedByOOTB = bProposedByOOTB;
		// Both message lists are stored by reference and stay null if null is passed.
		this.errorMessage = errorMessage;
		this.warningMessages = warningMessages;
	}
	
	// Default constructor
	public MfgItemInstantiationInformationDTO() {
	}
}
