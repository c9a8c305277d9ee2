package com.lanvebex.restWebServicesBase.utils;

import java.util.Map;

/**
 * Interface that defines the contract for determining whether a node in a tree
 * structure is a phantom node based on reference and instance attributes.
 * <p>
 * Implementations of this interface should provide logic to evaluate and identify
 * nodes that meet the criteria for being considered "phantom" nodes.
 * The criteria are typically derived from a declarative configuration.
 */
public interface IDeclarativeXMLPhantomNodeCheck {

  /**
   * Validates whether a given node qualifies as a phantom node
   * based on its attributes.
   *
   * @param refAttributes A map containing reference attributes,
   *                      where the key is the attribute name, and the value is the attribute value.
   * @param instAttributes A map containing instance attributes,
   *                       where the key is the attribute name, and the value is the attribute value.
   * @return true if the node meets the criteria to be considered a phantom node, false otherwise.
   */
  boolean isPhantomNode(final Map<String, Object> refAttributes, final Map<String, Object> instAttributes);

}
