package com.lanvebex.restWebServicesBase.dto.createMBOM;

/**
 * @class ProcessTypeBelonging
 *
 * 	The Class ProcessTypeBelonging.
 *  Holds the process type flags (transform, provide, leaf).
 */
public class ProcessTypeBelonging {
	/**
	 * Three independent flags. Nothing here stops several from being true at once, and the no-arg
	 * constructor leaves all of them false.
	 */
	public boolean isProcessTransformType;
	public boolean isProcessProvideType;
	public boolean isProcessLeaf;

	/**
	 *
	 * @param isProcessTransformType
	 * @param isProcessProvideType
	 * @param isProcessLeaf
	 */
	public ProcessTypeBelonging(boolean isProcessTransformType, boolean isProcessProvideType, boolean isProcessLeaf) {
		this.isProcessTransformType = isProcessTransformType;
		this.isProcessProvideType = isProcessProvideType;
		this.isProcessLeaf = isProcessLeaf;
	}
	
	public ProcessTypeBelonging(){
		//Default constructor
	}
}
