/*
 * Queue-backed reply destination: get returns the queue name and getVMId the VM id given at
 * construction. isQueue is true and isURL is false.
 */
package com.lanvebex.restWebServicesBase.helpers;

final class ReplyQueueName extends ReplyTo {

  final String queueName;
  final String vmId;

  /**
   * 
   * @param queueName
   * @param vmId      - Same as replyVMId or vmUniqueId
   */
  public ReplyQueueName(String queueName, String vmId) {
    super();
    this.queueName = queueName;
    this.vmId = vmId;
  }

  @Override
  public boolean isQueue() {
    return true;
  }

  @Override
  public boolean isURL() {
    return false;
  }

  @Override
  public String get() {
    return queueName;
  }

  @Override
  public String getVMId() {
    return vmId;
  }
}
