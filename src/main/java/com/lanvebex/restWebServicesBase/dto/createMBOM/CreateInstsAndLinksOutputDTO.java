package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.List;
import java.util.Map;

/**
 * 
 * @class CreateInstsAndLinksOutputDTO
 * 
 *        The Class CreateInstsAndLinksOutputDTO.
 *        Result of creating instances and links.
 *
 */
public class CreateInstsAndLinksOutputDTO {
	
	public Map<String, Object> resultMap;
	/**
	 * Paths of product occurrences that failed. This is null when the no-arg constructor is used.
	 */
	public List<String> failedPrdOccPathStrList;

	/**
	 * 
	 * @param resultMap
	 * @param failedPrdOccPathStrList
	 */
	public CreateInstsAndLinksOutputDTO(Map<String, Object> resultMap, List<String> failedPrdOccPathStrList) {
		this.resultMap = resultMap;
		this.failedPrdOccPathStrList = failedPrdOccPathStrList;
	}

//	Default constructor
	public CreateInstsAndLinksOutputDTO() {
		//intentionally left empty
	}
}
