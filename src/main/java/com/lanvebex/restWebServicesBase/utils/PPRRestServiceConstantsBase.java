package com.lanvebex.restWebServicesBase.utils;

import java.util.List;
import java.util.Map;

public class PPRRestServiceConstantsBase {
	/**
	 * Appended to a value before it is hashed by the log contexts.
	 */
	public static final String RANDOMSALT = "q7Vx2LmR9tKc4WzE";

	/**
	 * Base folder of an ODT installation (the web root lies in its "webroot" folder), or null.
	 */
	public static final String ODTBASEPATH = System.getenv("ODTBASEPATH");

	/**
	 * Folder, ending with a separator, from which every XML configuration file is read, or null.
	 */
	public static final String ODTXMLABSOLUTEPATH = System.getenv("ODTXMLABSOLUTEPATH");

	/**
	 * The modules that own XML configuration files.
	 */
	public static final List<String> XMLModulesList = List.of("MfgItems");

	/**
	 * The XML configuration files, by module name + resource name.
	 */
	public static final Map<String, XMLFeatures> XMLNameToXMLFeaturesMap = Map.of(
			"MfgItems" + "DELWebMfgAssetsExpandNodeConfig.xml",
			new XMLFeatures("DELWebMfgAssetsExpandNodeConfig.xsd", "MfgItems", XMLFeatures.XMLLocation.Server),
			"MfgItems" + "DELWebMfgAssetsPhantomNodeConfig.xml",
			new XMLFeatures("DELWebMfgAssetsPhantomNodeConfig.xsd", "MfgItems", XMLFeatures.XMLLocation.Server));
}
