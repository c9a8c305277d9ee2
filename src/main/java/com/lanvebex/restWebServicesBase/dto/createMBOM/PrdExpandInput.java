/*
 * Carries the product reference PID, phantom-node attribute conditions from XML and a
 * configuration filter for a product expansion, as public fields.
 */
package com.lanvebex.restWebServicesBase.dto.createMBOM;

import com.lanvebex.restWebServicesBase.dto.NodeConfigXMLAttributeConditions;

public class PrdExpandInput {
	
	public String prdRefPID;
	public NodeConfigXMLAttributeConditions phantomAttributesFromXML;
	public String cfgFilter;

	/**
	 *
	 * @param prdRefPID
	 * @param phantomAttributesFromXML
	 * @param cfgFilter
	 */
	public PrdExpandInput(String prdRefPID, NodeConfigXMLAttributeConditions phantomAttributesFromXML, String cfgFilter) {
		super();
		this.prdRefPID = prdRefPID;
		this.phantomAttributesFromXML = phantomAttributesFromXML;
		this.cfgFilter = cfgFilter;
	}
	
	/**
	 * Leaves all three fields null.
	 */
	public  PrdExpandInput() {
	
	}
}
