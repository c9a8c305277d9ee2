package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @class ActionProposalsDTO
 *
 * 	The Class ActionProposalsDTO.
 *  Holds the proposals for each action (i.e. Create, Reuse, Ignore) in Create MBOM.
 */
public class ActionProposalsDTO {
//	To keep a track of new configured actions(for create mode mainly).
	public Map<String, Create> createProposals;
	
//	To keep a track of  Re-used data
	public Map<String, ReUse> reUseProposals;
	
//	To keep a track of ignored data
	public Map<String, Ignore> ignoreProposals;
	
	/**
	 * Proposal to create a new manufacturing item. The fields that start as null get real lists
	 * only from the full constructor. An instance made with the no-arg constructor keeps them
	 * null.
	 */
	public static class Create {	
		public List<String> productOccurrencesList;
		public String targetMfgItemPID;
		public String targetMfgItemVirtualID;
		public String createMfgItemType;
		public String createMfgItemVirtualID;
		public List<Map<String, String>> listEngMadeFrom;
		public Map<String, String>  deformedPartMap;
		public List<String> terminalPrdChildProductPIDs = null;
		public List<String> terminalPrdScopedMfgItemPIDs = null;
		public boolean  proposedByOOTB;
		public Map<String, Object> terminalPrdRefAttributes = null;

		
		/**
		 * @param productOccurrencesList
		 * @param targetMfgItemPID
		 * @param targetMfgItemVirtualID
		 * @param createMfgItemType
		 * @param createMfgItemVirtualID
		 * @param listEngMadeFrom
		 * @param deformedPartMap
		 * @param proposedByOOTB
		 */
		public Create (List<String> productOccurrencesList, String targetMfgItemPID, String targetMfgItemVirtualID, String createMfgItemType, String createMfgItemVirtualID,
				List<Map<String, String>> listEngMadeFrom, Map<String, String> deformedPartMap, boolean proposedByOOTB) {
			
			// Lists and maps are stored by reference, not copied, so later changes by the caller
			// show up in this proposal.
			this.productOccurrencesList = productOccurrencesList;
			this.targetMfgItemPID = targetMfgItemPID;
			this.targetMfgItemVirtualID = targetMfgItemVirtualID;
			this.createMfgItemType = createMfgItemType;
			this.createMfgItemVirtualID = createMfgItemVirtualID;
			this.listEngMadeFrom= listEngMadeFrom;
			this.deformedPartMap = deformedPartMap;
			this.proposedByOOTB = proposedByOOTB;
			// Fresh empty lists give the add methods something to append to. These two lists are
			// the only fields the constructor creates itself.
			this.terminalPrdChildProductPIDs = new ArrayList<>();
			this.terminalPrdScopedMfgItemPIDs = new ArrayList<>();
			
		}
		
//		Default constructor
		public Create() {
			//intentionally left empty
		}
	
		// Appends the child product PIDs of the terminal product
		public void addTerminalProductChildrenInfo(List<String> terminalProdChildPrdPIDs) {
			// Precondition: the full constructor was used. Otherwise this list is null and the
			// call throws NullPointerException, as it also does for a null argument.
			this.terminalPrdChildProductPIDs.addAll(terminalProdChildPrdPIDs);
		}
		
		// Appends the scoped mfg item PIDs of the terminal product
		public  void addTerminalPrdScopedMfgItemPIDsInfo(List<String> terminalPrdScopedMfgItemPIDs) {
			this.terminalPrdScopedMfgItemPIDs.addAll(terminalPrdScopedMfgItemPIDs);
		}
	
//		Sets the reference attributes of the terminal product
		public void addTerminalProductRefAttrsInfo(Map<String, Object> terminalProductRefAttrsSubMap) {
			// This replaces the map rather than merging into it. A second call discards the first
			// map, which is kept by reference.
			this.terminalPrdRefAttributes = terminalProductRefAttrsSubMap;
		}
	}
	
	/**
	 * Proposal to reuse the existing item reUseMfgItemPID. Unlike Create, the scoped mfg item PIDs
	 * come only through the constructor, are stored as given, and have no append method.
	 */
	public static class ReUse {	
		public List<String> productOccurrencesList;
		public String targetMfgItemPID;
		public String targetMfgItemVirtualID;
		public String reUseMfgItemPID;
		public List<String> terminalPrdChildProductPIDs = null;
		public boolean  proposedByOOTB;
		public List<String> terminalPrdScopedMfgItemPIDs;
		public Map<String, Object> terminalPrdRefAttributes = null;
		
		/**
		 * @param productOccurrencesList
		 * @param targetMfgItemPID
		 * @param targetMfgItemVirtualID
		 * @param reUseMfgItemPID
		 * @param proposedByOOTB
		 * @param terminalPrdScopedMfgItemPIDs
		 */
		public ReUse(List<String> productOccurrencesList, String targetMfgItemPID, String targetMfgItemVirtualID, String reUseMfgItemPID,
				boolean proposedByOOTB, List<String> terminalPrdScopedMfgItemPIDs) {
			
			this.productOccurrencesList = productOccurrencesList;
			this.targetMfgItemPID = targetMfgItemPID;
			this.targetMfgItemVirtualID = targetMfgItemVirtualID;
			this.reUseMfgItemPID = reUseMfgItemPID;
			this.proposedByOOTB = proposedByOOTB;
			this.terminalPrdScopedMfgItemPIDs = terminalPrdScopedMfgItemPIDs;
			// Only the child PID list is created here. terminalPrdScopedMfgItemPIDs is whatever
			// the caller passed, including null.
			this.terminalPrdChildProductPIDs = new ArrayList<>();
			
		}
		
//		Default constructor
		public ReUse() {
			//intentionally left empty
		}

		// Appends the child product PIDs of the terminal product
		public void addTerminalProductChildrenInfo(List<String> terminalProdChildPrdPIDs) {
			// Throws NullPointerException on an instance built with the no-arg constructor, or
			// when the argument is null.
			this.terminalPrdChildProductPIDs.addAll(terminalProdChildPrdPIDs);
		}
		
//		Sets the reference attributes of the terminal product
		public void addTerminalProductRefAttrsInfo(Map<String, Object> terminalProductRefAttrsSubMap) {
			this.terminalPrdRefAttributes = terminalProductRefAttrsSubMap;
		}
	}

	
	/**
	 * Proposal to leave an occurrence out, with the reasons in ignoreMessages. It has no
	 * proposedByOOTB flag, unlike Create and ReUse.
	 */
	public static class Ignore {	
		public List<String> productOccurrencesList;
		public String targetMfgItemPID;
		public String targetMfgItemVirtualID;
		public List<String> terminalPrdChildProductPIDs = null;
		public List<String> ignoreMessages;
		public List<String> terminalPrdScopedMfgItemPIDs;
		public Map<String, Object> terminalPrdRefAttributes = null;
		
		/**
		 * @param productOccurrencesList
		 * @param targetMfgItemPID
		 * @param targetMfgItemVirtualID
		 * @param ignoreMessages
		 * @param terminalPrdScopedMfgItemPIDs
		 */
		public Ignore(List<String> productOccurrencesList, String targetMfgItemPID, String targetMfgItemVirtualID, List<String> ignoreMessages, List<String> terminalPrdScopedMfgItemPIDs) {
			super();
			this.productOccurrencesList = productOccurrencesList;
			this.targetMfgItemPID = targetMfgItemPID;
			this.targetMfgItemVirtualID = targetMfgItemVirtualID;
			this.ignoreMessages = ignoreMessages;
			this.terminalPrdScopedMfgItemPIDs = terminalPrdScopedMfgItemPIDs;
			// As in ReUse, only the child PID list is created. The scoped PID list is the caller's
			// own.
			this.terminalPrdChildProductPIDs = new ArrayList<>();
			
		}

//		Default constructor
		public Ignore() {
			//intentionally left empty
		}
		
		// Appends the child product PIDs of the terminal product
		public void addTerminalProductChildrenInfo(List<String> terminalProdChildPrdPIDs) {
			// Throws NullPointerException if the no-arg constructor was used or the argument is
			// null.
			this.terminalPrdChildProductPIDs.addAll(terminalProdChildPrdPIDs);
		}
		
//		Sets the reference attributes of the terminal product
		public void addTerminalProductRefAttrsInfo(Map<String, Object> terminalProductRefAttrsSubMap) {
			this.terminalPrdRefAttributes = terminalProductRefAttrsSubMap;
		}
	}

//	Default constructor
	public ActionProposalsDTO() {
		//intentionally left empty
	}
	/**
	 * @param createProposals
	 * @param reUseProposals
	 * @param ignoreProposals
	 */
	public ActionProposalsDTO(Map<String, Create> createProposals, Map<String, ReUse> reUseProposals,
			Map<String, Ignore> ignoreProposals) {
		// The three maps are kept by reference. The no-arg constructor leaves all of them null.
		this.createProposals = createProposals;
		this.reUseProposals = reUseProposals;
		this.ignoreProposals = ignoreProposals;
	}
}
