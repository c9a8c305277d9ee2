package com.lanvebex.restWebServicesBase.dto.createMBOM;

import java.util.List;

/**
 * @class ScopedMfgPIDsWithoutObsoleteStateInputDTO
 *
 * 	The Class ScopedMfgPIDsWithoutObsoleteStateInputDTO.
 *  Input holding the product PIDs and the obsolete state to exclude when looking up scoped mfg PIDs.
 */
public class ScopedMfgPIDsWithoutObsoleteStateInputDTO {
	
	public List<String> prdPIDs;
	/**
	 * Set only by the two-argument constructor. The other constructors leave it null, meaning no
	 * obsolete state is given.
	 */
	public String baselineMappedObsoleteState = null;
	
//	Default constructor
	public ScopedMfgPIDsWithoutObsoleteStateInputDTO () {
		//intentionally left empty
	}

	/**
	 *
	 * @param prdPIDs
	 * @param baselineMappedObsoleteState
	 */
	public ScopedMfgPIDsWithoutObsoleteStateInputDTO (List<String> prdPIDs, String baselineMappedObsoleteState) {
		this.prdPIDs = prdPIDs;
		this.baselineMappedObsoleteState = baselineMappedObsoleteState;
	}
	
	public ScopedMfgPIDsWithoutObsoleteStateInputDTO (List<String> prdPIDs) {
		// The PID list is kept by reference, not copied.
		this.prdPIDs = prdPIDs;
	}
}
