package com.lanvebex.restWebServicesBase.utils;

import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Interface defining methods to be implemented for accessing reference and instance attributes
 * from a declarative XML configuration file.
 */
public interface IDeclarativeXMLAttributes {

  /**
   * Retrieves the names of all reference attribute names from a declarative XML configuration file.
   *
   * The method fetches the set of reference attribute names specified in the XML configuration.
   *
   * @return a completable future containing a {@link Set} of strings, where each string represents
   *         the name of a reference attribute defined in the XML file. If no reference attributes
   *         are defined, an empty set is returned.
   */
  CompletableFuture<Set<String>> getReferenceAttributeNamesAsync();

  /**
   * Retrieves a set of instance attribute names asynchronously.
   *
   * This method fetches the instance attributes defined in the XML configuration
   * and returns their names as a set.
   *
   * @return a {@link CompletableFuture} containing a {@link Set} of instance attribute names.
   *         If no instance attributes are configured, an empty set is returned.
   */
  CompletableFuture<Set<String>> getInstanceAttributeNamesAsync();

  /**
   * Ensures the implementing interface is fully initialized before proceeding.
   * This method may throw an exception if initialization failed.
   */
  void waitTillReady();
}
