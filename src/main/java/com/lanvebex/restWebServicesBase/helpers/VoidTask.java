/*
 * Argument-free action that may throw any Throwable; JavaUtils.blocking runs it.
 */
package com.lanvebex.restWebServicesBase.helpers;

@FunctionalInterface
public interface VoidTask {
  void exec() throws Throwable;
}
