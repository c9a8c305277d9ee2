package com.lanvebex.restWebServicesBase.utils;

import java.util.Map;

/**
 * Interface that defines the contract for checking whether a node,
 * based on specific attributes, should be expandable.
 *
 * Implementations of this interface should determine whether the node
 * qualifies for expansion by analyzing the provided attributes,
 * typically sourced from a declarative configuration.
 */
public interface IDeclarativeXMLExpandNodeCheck {

  /**
   * Checks if the node is expandable based on the given set of
   * reference attributes.
   *
   * @param refAttributes a map where the key represents the attribute name,
   *                      and the value represents the corresponding attribute value.
   * @return {@code true} if the node meets the criteria for expansion;
   *         {@code false} otherwise.
   */
  boolean isExpandable(final Map<String, Object> refAttributes);

}
