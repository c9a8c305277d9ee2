package com.lanvebex.restWebServicesBase.utils;

import com.lanvebex.restWebServicesBase.WebServiceContextBase;
import com.lanvebex.restWebServicesBase.dto.NodeConfigXMLAttributeConditions;

import java.util.Map;
import java.util.Objects;

public final class DeclarativeXmlPhantomCfg extends DeclarativeXMLBase implements IDeclarativeXMLPhantomNodeCheck {

  private static final String XMLNode_Master = "PhantomNodeConfig";

  private DeclarativeXmlPhantomCfg(final WebServiceContextBase webServiceContext) {
    super(webServiceContext, "DELWebMfgAssetsPhantomNodeConfig.xml", XMLNode_Master);
  }

  /**
   * Factory method to create and initialize an instance of DeclarativeXmlPhantomCfg.
   *
   * @param webServiceContext the context of the web service used for initializing the configuration
   * @return an instance of DeclarativeXmlPhantomCfg initialized with the given web service context
   */
  public static DeclarativeXmlPhantomCfg getInstance(final WebServiceContextBase webServiceContext) {
    final DeclarativeXmlPhantomCfg phantomNodeCheck = new DeclarativeXmlPhantomCfg(webServiceContext);
    phantomNodeCheck.initRead();

    return phantomNodeCheck;
  }

  /**
   * Creates an instance of DeclarativeXmlPhantomCfg with the specified web service context and attribute conditions.
   *
   * @param webServiceContext the context of the web service
   * @param attributeConditions the attribute conditions for reference and instance attributes, containing their name and value
   * @return an initialized DeclarativeXmlPhantomCfg object
   */
  public static DeclarativeXmlPhantomCfg getInstance(final WebServiceContextBase webServiceContext, final NodeConfigXMLAttributeConditions attributeConditions) {
    // No XML is read. The conditions are taken as given.
    final DeclarativeXmlPhantomCfg phantomNodeCheck = new DeclarativeXmlPhantomCfg(webServiceContext);
    phantomNodeCheck.initWithoutRead(attributeConditions);
    return phantomNodeCheck;
  }

  /**
   * Creates an instance of DeclarativeXmlPhantomCfg by parsing the specified XML configuration string
   * and initializing necessary context.
   *
   * @param webServiceContext the context of the web service, containing necessary contextual information
   * @param xmlConfigString the XML configuration string to be parsed, provided as input
   * @return a DeclarativeXmlPhantomCfg instance initialized with the provided configurations
   */
  public static DeclarativeXmlPhantomCfg getInstance(final WebServiceContextBase webServiceContext, final String xmlConfigString) {
    // Fails on the caller's thread before any instance is built.
    Objects.requireNonNull(xmlConfigString);

    final DeclarativeXmlPhantomCfg phantomNodeCheck = new DeclarativeXmlPhantomCfg(webServiceContext);
    phantomNodeCheck.initReadFromString(xmlConfigString);
    return phantomNodeCheck;
  }

  private boolean isRefNotManufacturable(final Map<String, Object> referenceAttributes) {
    boolean phantomNode = false;
    // check if the reference part is not manufacturable.
    if(referenceAttributes != null && referenceAttributes.containsKey("V_IsManufacturable")) {
      // The value must be a String. Case is ignored, so "false" and "False" both mark a phantom.
      // An absent key or a null map never does.
      final String isManufacturable = (String)referenceAttributes.get("V_IsManufacturable");
      if(isManufacturable.equalsIgnoreCase("FALSE")) {
        phantomNode = true;
      }
    }
    return phantomNode;
  }

  /**
   * Checks whether a given structure should be treated as a phantom node.
   * A node is a phantom node if its reference is not manufacturable, or if its reference
   * or instance attributes match the configured attribute conditions.
   *
   * @param referenceAttributes the reference attributes of the node being evaluated
   * @param instanceAttributes the instance-specific attributes of the node being evaluated
   * @return true if the node is determined to be a phantom node based on its attributes; false otherwise
   */

  @Override
  public boolean isPhantomNode(final Map<String, Object> referenceAttributes, final Map<String, Object> instanceAttributes) {
    super.waitTillReady();
    // Checks short-circuit in order: manufacturability, then reference conditions, then instance
    // conditions. A node is phantom if all reference patterns match or all instance patterns
    // match. The two sets are never combined.
    boolean phantomNode = isRefNotManufacturable(referenceAttributes);

    if(!phantomNode) {
      phantomNode = super.isConfiguredInRefAttributes(referenceAttributes);
      if(!phantomNode) {
        phantomNode = super.isConfiguredInInstAttributes(instanceAttributes);
      }
    }
    return phantomNode;
  }

}
