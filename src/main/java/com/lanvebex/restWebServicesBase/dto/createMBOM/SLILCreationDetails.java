package com.lanvebex.restWebServicesBase.dto.createMBOM;

/**
 * Ids and the occurrence path are stored as given. xmlLinkAuthoringConfig may be null, matching
 * the null default on CreateMBOMReqDTO.
 */
public class SLILCreationDetails {
	
	public String mfgRefPID;
	public String prdRefPID;
	public String mfgInstPID;
	public String productOccPath;
	public String xmlLinkAuthoringConfig;
	
	/**
	 *
	 * @param mfgRefPID
	 * @param prdRefPID
	 * @param mfgInstPID
	 * @param productOccPath
	 * @param xmlLinkAuthoringConfig
	 */
	public SLILCreationDetails(String mfgRefPID, String prdRefPID, String mfgInstPID, String productOccPath, String xmlLinkAuthoringConfig) {
		this.mfgRefPID = mfgRefPID;
		this.prdRefPID = prdRefPID;
		this.mfgInstPID = mfgInstPID;
		this.productOccPath = productOccPath;
		this.xmlLinkAuthoringConfig = xmlLinkAuthoringConfig;
	}
	
//	Default constructor
	public SLILCreationDetails() {
		//intentionally left empty
	}

}
