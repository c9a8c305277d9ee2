/*
 * Pairs a reply future that is still waiting to be completed with the executor meant to run its
 * completion; MessageReplyWaiter stores these pairs and MFNListenerMDB completes them.
 */
package com.lanvebex.restWebServicesBase.jmsHelper.mdb;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public record IncompleteFutureWithExecutorService(
        CompletableFuture<String> incompleteReplyFuture,
        Executor switchBackExecutor) {

    public static IncompleteFutureWithExecutorService of(
            CompletableFuture<String> incompleteReplyFuture,
            Executor switchBackExecutor
    ) {
        return new IncompleteFutureWithExecutorService(incompleteReplyFuture, switchBackExecutor);
    }
}
