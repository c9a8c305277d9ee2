/*
 * Immutable holder pairing an XSD file name and module name with a client or server location.
 */
package com.lanvebex.restWebServicesBase.utils;

public class XMLFeatures {
	public enum XMLLocation {Client, Server};
	
	public final String xsdFileName;
	public final String moduleName;
	public final XMLLocation xmlLocation;
	
	/**
	 * Package-private, so only classes in this package can construct one.
	 */
	XMLFeatures(String xsdFileName, String moduleName, XMLLocation xmlLocation) {
		this.xsdFileName = xsdFileName;
		this.moduleName = moduleName;
		this.xmlLocation = xmlLocation;
	}
}
