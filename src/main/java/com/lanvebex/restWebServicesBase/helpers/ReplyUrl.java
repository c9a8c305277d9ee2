/*
 * URL reply destination: get returns the URL, isURL is true, and getVMId always returns null.
 */
package com.lanvebex.restWebServicesBase.helpers;

final class ReplyUrl extends ReplyTo {

  final String url;

  ReplyUrl(String url) {
    this.url = url;
  }

  @Override
  public boolean isQueue() {
    return false;
  }

  @Override
  public boolean isURL() {
    return true;
  }

  @Override
  public String get() {
    return url;
  }

  @Override
  public String getVMId() {
    return null;
  }
}
