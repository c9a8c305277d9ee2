package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.List;
import java.util.Map;

/**
 * DTO class that contains output result map from createLinks to objPId that is failed to create link Instances.
 * 
 */
@SuppressWarnings("unused")
public class CreateInstancesAndLinksFromActionsOutput {
	/**
	 * @param 1. resultMap:                Map of worldId to map of parentPrdOccPath to childInstanceId.
	 * @param 2. failedPrdOccPathStrList:  List of objects from the input list whose linkInstances could not be created.
	 */
	public Map<String, Object> resultMap;

	public List<String> failedPrdOccPathStrList;

	/**
	 * Leaves resultMap and failedPrdOccPathStrList null, so callers must null-check before
	 * iterating.
	 */
	public CreateInstancesAndLinksFromActionsOutput() {
	}

	/**
	 * Keeps the caller's map and list by reference, so later changes made by the caller show up
	 * here.
	 */
	public CreateInstancesAndLinksFromActionsOutput(Map<String, Object> resultMap, List<String> failedPrdOccPathStrList) {

		this.resultMap = resultMap;
		this.failedPrdOccPathStrList = failedPrdOccPathStrList;
	}
}
