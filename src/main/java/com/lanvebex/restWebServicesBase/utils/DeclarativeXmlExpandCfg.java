/*
 * Decides whether a node may be expanded by matching its reference attributes against the regex
 * conditions under ExpandNodeConfig in DELWebMfgAssetsExpandNodeConfig.xml. getInstance starts the
 * background read right after construction, and isExpandable blocks until the patterns are
 * compiled.
 */
package com.lanvebex.restWebServicesBase.utils;

import com.lanvebex.restWebServicesBase.WebServiceContextBase;

import java.util.Map;

public final class DeclarativeXmlExpandCfg extends DeclarativeXMLBase implements IDeclarativeXMLExpandNodeCheck {

  private static final String XMLInfo_FileName = "DELWebMfgAssetsExpandNodeConfig.xml";
  private static final String XMLNode_Master = "ExpandNodeConfig";

  private DeclarativeXmlExpandCfg(WebServiceContextBase webServiceContext) {
    super(webServiceContext, XMLInfo_FileName, XMLNode_Master);
  }

  public static DeclarativeXmlExpandCfg getInstance(WebServiceContextBase webServiceContextBase) {
    final DeclarativeXmlExpandCfg expandNodeCheck = new DeclarativeXmlExpandCfg(webServiceContextBase);
    expandNodeCheck.initRead();
    return expandNodeCheck;
  }

  @Override
  public boolean isExpandable(final Map<String, Object> referenceAttributes) {
    super.waitTillReady();

    // Instance attributes play no part; with no reference conditions configured this returns
    // false.
    return super.isConfiguredInRefAttributes(referenceAttributes);
  }

}
