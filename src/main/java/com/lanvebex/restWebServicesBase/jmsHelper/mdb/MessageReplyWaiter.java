package com.lanvebex.restWebServicesBase.jmsHelper.mdb;

import com.lanvebex.restWebServicesBase.helpers.ReplyTo;
import com.lanvebex.restWebServicesBase.helpers.Utils;
import com.lanvebex.restWebServicesBase.helpers.tuples.Tuple2;
import com.lanvebex.restWebServicesBase.jmsHelper.ReplyMessageMeta;

import jakarta.annotation.PreDestroy;
import jakarta.enterprise.context.ApplicationScoped;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;

/**
 * This is shared component that be a soul storage for
 * {@link java.util.concurrent.CompletableFuture} to be filed in to facilitate reply
 * for synchronously to wait for reply
 */
@ApplicationScoped
public class MessageReplyWaiter {
    // key is generated from requestId and correlationId
    private final ConcurrentMap<String
            , IncompleteFutureWithExecutorService> waitingWithSwitchBackThreadPool =
            new ConcurrentHashMap<>();

    /**
     * Puts new message reply waiter
     *
     * @param replyMessageMeta       the reply message meta containing by which key to put request
     * @param switchBackExecutor     the switch back thread pool to be notified onto
     * @return true if waiting wasn't yet registered (hence we can proceed with registration of waiting and putting new {@link CompletableFuture} to be fullfilled)
     */
    public Tuple2
        <Boolean, CompletableFuture<String>> putMessageWaiter(ReplyMessageMeta<ReplyTo> replyMessageMeta
            , ExecutorService switchBackExecutor) {
        final var incompleteReplyFuture = new CompletableFuture<String>();
        final String jmsMessageKey = Utils.generateKeyFromStringArgs(replyMessageMeta.requestId(),
                replyMessageMeta.correlationId());
        boolean registered = true;
        // putIfAbsent makes registration atomic: of two concurrent calls with the same key, only
        // one stores its future.
        final var replyWaiterWithExecutorService = waitingWithSwitchBackThreadPool
                .putIfAbsent(jmsMessageKey,
                        IncompleteFutureWithExecutorService.of(incompleteReplyFuture, switchBackExecutor));
        // On a duplicate key the existing waiter stays in place. The caller gets false and a
        // future already failed with IllegalStateException, so waiting on it throws at once.
        if (replyWaiterWithExecutorService != null) {
            registered = false;
            incompleteReplyFuture.completeExceptionally(
                    new IllegalStateException(
                    "MessageReplyWaiter already has a mapping for (requestId=%s, correlationId=%s)".formatted(
                            replyMessageMeta.requestId(), replyMessageMeta.correlationId()))
            );
        }
        return Tuple2.of(registered, incompleteReplyFuture);
    }

    /**
     * Returns empty when nothing is registered under the key. A present result has been taken out
     * of the map.
     */
    public Optional<IncompleteFutureWithExecutorService> removeFromWaiting(final String jmsKey) {
        return Optional.ofNullable(waitingWithSwitchBackThreadPool.remove(jmsKey));
    }

    /**
     * Builds the key the same way as putMessageWaiter, so it removes the waiter that call
     * registered.
     */
    public Optional<IncompleteFutureWithExecutorService> removeFromWaiting(ReplyMessageMeta<ReplyTo> replyMessageMeta) {
        return removeFromWaiting(Utils.generateKeyFromStringArgs(replyMessageMeta.requestId(),
                replyMessageMeta.correlationId()));
    }

    /**
     * Only reports how many waiters remain. Their futures are left as they are.
     */
    @PreDestroy
    void stop() {
        System.out.println(
                "Stopping MessageReplyWaiter(waitingWithSwitchBackThreadPool" +
                        ".size=%d".formatted(waitingWithSwitchBackThreadPool.size()));
    }
}
