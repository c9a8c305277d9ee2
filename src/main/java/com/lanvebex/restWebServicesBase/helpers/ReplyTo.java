/*
 * Reply destination that is either a queue with a VM id or a URL. The sealed hierarchy permits
 * only these two, and queue and url build them.
 */
package com.lanvebex.restWebServicesBase.helpers;

public abstract sealed class ReplyTo permits ReplyQueueName, ReplyUrl {

  public abstract boolean isQueue();

  public abstract boolean isURL();

  public abstract String get();

  public abstract String getVMId();

  public static ReplyQueueName queue(String replyQueueName, String replyVMId) {
    return new ReplyQueueName(replyQueueName, replyVMId);
  }

  public static ReplyUrl url(String replyUrl) {
    return new ReplyUrl(replyUrl);
  }
}
