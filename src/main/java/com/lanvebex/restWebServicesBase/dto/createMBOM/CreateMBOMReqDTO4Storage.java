package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.List;

/**
 * @class CreateMBOMReqDTO4Storage
 *
 * 	The Class CreateMBOMReqDTO4Storage.
 *  Storage version of the Create MBOM request, holding a subset of its parameters.
 */
public class CreateMBOMReqDTO4Storage {

	// Some of the major parameter from Create MBOM request DTO which will be used to
	// persists Create MBOM
	public String rootProductID;
	public String rootMfgItemID;
	public String productOccPath;
	public String mfgInstanceID;
	public String scopeCreation;
	public String prefix;
	public String topRootMfgItemPID;
	public boolean oneDelmiaAggregationMode;
	public String engConfigFilter;
	public boolean computeResultReport;
	public List<String> productOccurrences;

	/**
	 * 
	 * @param cmdto
	 */
	public CreateMBOMReqDTO4Storage(CreateMBOMReqDTO cmdto) {
		// Field-by-field copy that leaves out xmlPhantomNodeConfig and xmlLinkAuthoringConfig. A
		// null cmdto throws NullPointerException.
		this.rootProductID = cmdto.rootProductID;
		this.rootMfgItemID = cmdto.rootMfgItemID;
		this.productOccPath = cmdto.productOccPath;
		this.mfgInstanceID = cmdto.mfgInstanceID;
		this.scopeCreation = cmdto.scopeCreation;
		this.prefix = cmdto.prefix;
		this.topRootMfgItemPID = cmdto.topRootMfgItemPID;
		this.oneDelmiaAggregationMode = cmdto.oneDelmiaAggregationMode;
		this.engConfigFilter = cmdto.engConfigFilter;
		this.computeResultReport = cmdto.computeResultReport;
		// This is the request's own list, not a copy. Later edits to the request's list appear
		// here too.
		this.productOccurrences = cmdto.productOccurrences;
	}
	
	// Default constructor 
	public CreateMBOMReqDTO4Storage() {
	}
}
