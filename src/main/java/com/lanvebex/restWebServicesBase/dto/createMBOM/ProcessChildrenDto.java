package com.lanvebex.restWebServicesBase.dto.createMBOM;

/**
 * @class ProcessChildrenDto
 *
 * 	The Class ProcessChildrenDto.
 *  Holds the info needed to process children.
 */
public class ProcessChildrenDto {
	
    /**
     * scopeCreation stays a String here, as in CreateMBOMReqDTO, unlike the enum on
     * ActionsOpennessComputeInput.
     */
    public String topRootMfgItemPID;
    public String rootPrdRefId;
    public String rootMfgRefId;
    public String mfgItemPrefix;
    public String scopeCreation;
    public boolean oneDelmiaAggregationMode;
    public String engConfigFilter;
    public String xmlPhantomNodeConfig;
    public String xmlLinkAuthoringConfig;
    
    /**
     *
     * @param topRootMfgItemPID
     * @param rootPrdRefId
     * @param rootMfgRefId
     * @param mfgItemPrefix
     * @param scopeCreation
     * @param oneDelmiaAggregationMode
     * @param engConfigFilter
     * @param xmlPhantomNodeConfig
     * @param xmlLinkAuthoringConfig
     */
    public ProcessChildrenDto(String topRootMfgItemPID, String rootPrdRefId, String rootMfgRefId,
			String mfgItemPrefix, String scopeCreation, boolean oneDelmiaAggregationMode, String engConfigFilter,
			String xmlPhantomNodeConfig, String xmlLinkAuthoringConfig) {
		// topRootMfgItemPID, rootPrdRefId and rootMfgRefId are all Strings. A swapped order is not
		// caught by the compiler.
		this.topRootMfgItemPID = topRootMfgItemPID;
		this.rootPrdRefId = rootPrdRefId;
		this.rootMfgRefId = rootMfgRefId;
		this.mfgItemPrefix = mfgItemPrefix;
		this.scopeCreation = scopeCreation;
		// The no-arg constructor leaves this false, unlike the true default on CreateMBOMReqDTO.
		this.oneDelmiaAggregationMode = oneDelmiaAggregationMode;
		this.engConfigFilter = engConfigFilter;
		this.xmlPhantomNodeConfig = xmlPhantomNodeConfig;
		this.xmlLinkAuthoringConfig = xmlLinkAuthoringConfig;
	}

//	Default constructor
	public ProcessChildrenDto() {
		//intentionally left empty
	}
}
