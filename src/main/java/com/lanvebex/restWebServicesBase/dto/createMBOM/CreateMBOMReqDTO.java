/*
 * Holds the Create MBOM request as public fields with defaults set at declaration, so a request
 * built empty still has a non-null occurrence path, instance ID and occurrence list.
 */
package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.ArrayList;
import java.util.List;

/**
 * @class CreateMBOMReqDTO
 *
 * 	The Class CreateMBOMReqDTO.
 *  The Create MBOM request.
 */
public class CreateMBOMReqDTO {
	
	public String 		rootProductID;
	public String 		rootMfgItemID;
	public String 		productOccPath="";
	public String 		mfgInstanceID="";
	public String 		scopeCreation;
    public String 		prefix;
    public String 		topRootMfgItemPID;
    /**
     * Starts true; CreateMBOMReqDTO4Storage copies this value.
     */
    public boolean 		oneDelmiaAggregationMode = true;
    public String 		engConfigFilter;
    public boolean 		computeResultReport = false;
    public List<String> productOccurrences = new ArrayList<>();
    public String       xmlPhantomNodeConfig = null;
    public String       xmlLinkAuthoringConfig = null;

//	Default constructor
	public CreateMBOMReqDTO() {
		//intentionally left empty
	}
}
