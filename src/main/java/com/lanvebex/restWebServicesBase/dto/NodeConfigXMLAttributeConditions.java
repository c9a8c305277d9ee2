/*
 * Pairs two string-to-string maps, one for reference attributes and one for instance attributes;
 * the constructor stores the given maps without copying them.
 */
package com.lanvebex.restWebServicesBase.dto;

import java.util.Map;

public class NodeConfigXMLAttributeConditions {
    public Map<String, String> refAttributes;
    public Map<String, String> instAttributes;

    public NodeConfigXMLAttributeConditions() {
    }

    public NodeConfigXMLAttributeConditions(Map<String, String> refAttributes, Map<String, String> instAttributes) {
        this.refAttributes = refAttributes;
        this.instAttributes = instAttributes;
    }
}
