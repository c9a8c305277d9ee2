/*
 * Handles reply messages. A lookup key is built from the message's JMS correlation ID and its
 * "correlationId" string property. The waiter registered under that key in MessageReplyWaiter is
 * removed, and its future is completed with the String payload. If "isSuccessful" is false, the
 * future is completed exceptionally instead. When no waiter matches, a throwaway future is
 * completed, so the reply has no effect.
 */
package com.lanvebex.restWebServicesBase.jmsHelper.mdb;

import com.lanvebex.restWebServicesBase.helpers.Utils;

import jakarta.inject.Inject;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageListener;
import jakarta.jms.ObjectMessage;

import java.io.Serializable;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

public class MFNListenerMDB
    implements MessageListener {

  @Inject private MessageReplyWaiter m_MessageReplyWaiter;

  public void onMessage(Message msg) {
    // A message that is not an ObjectMessage throws ClassCastException here, which is caught below
    // in the same way as a JMS failure.
    ObjectMessage msgObj = (ObjectMessage) msg;
    Serializable obj;
    try {
      obj = msgObj.getObject();
      String replyToMsgId = msgObj.getJMSCorrelationID();
      String replyToCorelID = msgObj.getStringProperty("correlationId");

      // Built the same way as the key MessageReplyWaiter registers from requestId and
      // correlationId, so the two values must arrive in that order to find the waiter.
      String reqReplyKey = Utils.generateKeyFromStringArgs(replyToMsgId, replyToCorelID);
      boolean isSuccess = msgObj.getBooleanProperty("isSuccessful");

      // Removing rather than only reading means each waiter is completed at most once; a duplicate
      // reply with the same key falls through to the throwaway future.
      Optional<IncompleteFutureWithExecutorService> optReplyWaiter = m_MessageReplyWaiter
          .removeFromWaiting(reqReplyKey);

      IncompleteFutureWithExecutorService incompleteReplyFuture = optReplyWaiter
          .orElseGet(() -> {
            //create an empty future in case no matching waiter was found
            final var dummyIncompleteFuture = new CompletableFuture<String>();
            return IncompleteFutureWithExecutorService.of(dummyIncompleteFuture,
                dummyIncompleteFuture.defaultExecutor());
          });

      processMessage(obj, isSuccess, incompleteReplyFuture);
    } catch (JMSException | ClassCastException e) {
      e.printStackTrace();
    }
  }

  private CompletableFuture<String> processMessage(
      final Serializable jmsObject,
      final boolean isSuccess,
      final IncompleteFutureWithExecutorService incompleteReplyFuture) {

      final var incompleteReply = incompleteReplyFuture.incompleteReplyFuture();
    if (isSuccess) {
      final var asyncExecutor = incompleteReplyFuture.switchBackExecutor();
      final var targetPojo = String.class.cast(jmsObject);

      // A shut-down pool would reject the completion task. In that case, or when the executor is
      // not an ExecutorService, completion runs on the future's default async executor.
      if (asyncExecutor instanceof ExecutorService excSrv && !excSrv.isShutdown()) {
        incompleteReply.completeAsync(() -> targetPojo, excSrv);
      } else {
        incompleteReply.completeAsync(() -> targetPojo);
      }

    } else {
      //error, send Exception
      final var exceptionPojo = String.class.cast(jmsObject);

      // The failure path completes synchronously on the listener thread, with the payload string
      // as part of the exception message.
      incompleteReply.completeExceptionally(new RuntimeException(
          "Exception occured at 3DSpace while processing:" + System.lineSeparator() + exceptionPojo));
    }
    return incompleteReply;
  }
}
