/*
 * Waits for one reply message on a queue and exposes it as a CompletableFuture. create builds the
 * listener, which registers itself as the asynchronous listener of a consumer filtered to the
 * given request and correlation ids, then arms a timeout. racingFuture completes with the request
 * id after one hour, and if the reply future is not done by then it fails and resources close. The
 * first delivered message completes the reply future with the payload on success, or with a
 * RuntimeException carrying the sender's stack trace on failure. The consumer, session and
 * connection it was given are then closed on switchBackExecutorService.
 */
package com.lanvebex.restWebServicesBase.jmsHelper;

import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageListener;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Queue;
import jakarta.jms.Session;

import java.io.Serializable;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * T is the expected success payload type; the cast to T is unchecked, so a mismatched payload only
 * fails where the caller uses the value.
 */
public final class JmsReplyListener<T extends Serializable> implements MessageListener {

    /**
     * Runs the reply future's completion, the timeout handler and cleanUp, keeping that work off
     * the JMS delivery thread.
     */
    private final ExecutorService switchBackExecutorService;
    private final Connection connection;
    private final Session session;
    private final MessageConsumer replyConsumer;

    /**
     * Completed by whichever comes first: a reply, a consumer-creation failure, the timeout or
     * cancel; later attempts to complete it have no effect.
     */
    private CompletableFuture<T> replyFuture;
    /**
     * Serves only as a timer: it completes with the request id after one hour, or with Done 500 ms
     * after the reply future finishes, and its completion triggers the timeout check.
     */
    private CompletableFuture<String> racingFuture;

    @Override
    public void onMessage(Message message) {
        ObjectMessage replyMessage = (ObjectMessage) message;
        try {
            Serializable object = replyMessage.getObject();
            if (replyMessage.getBooleanProperty("isSuccessful")) {
                // completeAsync runs the supplier on switchBackExecutorService, so stages already
                // attached by callers run there rather than on the JMS delivery thread.
                replyFuture.completeAsync(() -> (T)object, switchBackExecutorService);
            } else {
                // A failure reply's body is the sender's stack trace text; a non-String body
                // raises ClassCastException, caught below.
                String exception = (String) object;
                replyFuture.completeExceptionally(new RuntimeException("Exception occured at 3DSpace while processing:" + System.lineSeparator() + exception));
            }
        } catch (JMSException | ClassCastException e) {
            replyFuture.completeExceptionally(e);
        } finally {
            // Resources are released after the first delivery, so at most one reply is consumed. A
            // listener may not close its own session or connection, so this runs after onMessage.
            switchBackExecutorService.execute(this::cleanUp);
        }
    }

    /**
     * Private: instances come from create, which also attaches the timeout handler.
     */
    private JmsReplyListener(ExecutorService switchBackExecutorService, Connection connection, Session session, Queue replyQueue, String requestId, String correlationId) {
        // The futures and executor are assigned before the consumer is created because
        // setMessageListener can start deliveries to onMessage at once.
        this.replyFuture = new CompletableFuture<T>();

        this.racingFuture = new CompletableFuture<String>();

        this.switchBackExecutorService = switchBackExecutorService;

        this.connection = connection;
        this.session = session;

        Optional<MessageConsumer> optionalReplyMessageConsumer = createReplyConsumer(session, replyQueue, requestId, correlationId);
        if (optionalReplyMessageConsumer.isPresent()) {
            this.replyConsumer = optionalReplyMessageConsumer.orElseThrow();
        } else {
            this.replyConsumer = null;
            // With no consumer, cleanUp closes only the session and connection, and the reply
            // future fails at once.
            cleanUp();
            this.replyFuture.completeExceptionally(new IllegalStateException("Something happened while creating MessageConsumer replyConsumer"));
        }

        // Arms the one-hour timeout; the request id becomes racingFuture's value so the timeout
        // message can name it.
        this.racingFuture.completeOnTimeout(requestId, 1L, TimeUnit.HOURS);
    }

    /**
     * Once racingFuture completes, either by the timeout or by the Done signal from
     * getReplyFuture, the handler fails the reply future and cleans up only if nothing else
     * finished it; after a normal reply it does nothing.
     */
    private void raceOutAfterSometime() {
        this.racingFuture.whenCompleteAsync(
                (requestId, throwable) -> {
                    if (!this.replyFuture.isDone()) {
                        this.replyFuture.completeExceptionally(new RuntimeException("Timeout exceeded for replyFuture having requestId: " + requestId));
                        cleanUp();
                    }
                }, this.switchBackExecutorService
        );
    }

    public static <T extends Serializable> JmsReplyListener<T> create(ExecutorService switchBackExecutorService, Connection connection, Session session, Queue replyQueue, String requestId, String correlationId) {
        var rl = new JmsReplyListener<T>(switchBackExecutorService, connection, session, replyQueue, requestId, correlationId);
        // Attaching the timeout handler here, after the constructor returns, is what makes the
        // one-hour deadline take effect.
        rl.raceOutAfterSometime();
        return rl;
    }

    private Optional<MessageConsumer> createReplyConsumer(Session session, Queue replyQueue, String requestId, String correlationId) {
        // Both the header and the property must match. For example, requestId r1 and correlationId
        // c1 give JMSCorrelationID = 'r1' AND correlationId = 'c1', so replies to other requests
        // on a shared queue are left for their own listeners.
        String messageSelector = "JMSCorrelationID = '%s' AND correlationId = '%s'".formatted(quoteForSelector(requestId), quoteForSelector(correlationId));
        try {
            MessageConsumer mc = session.createConsumer(replyQueue, messageSelector);
            mc.setMessageListener(this); //mc delivers messages asynchronously to onMessage
            return Optional.of(mc);
        } catch (JMSException e) {
            // The JMSException is dropped; the constructor turns the empty result into a failed
            // reply future.
            return Optional.empty();
        }
    }

    //Escapes single quotes so the value stays a string literal inside the message selector
    private static String quoteForSelector(String value) {
        // For example, o'k becomes o''k. A null value is formatted into the selector as the text
        // null.
        return value == null ? null : value.replace("'", "''");
    }

    public void cancel() {
        // cancel completes the future with CancellationException; for a CompletableFuture the
        // interrupt flag has no effect.
        this.replyFuture.cancel(true);
        this.cleanUp();
    }

    public CompletableFuture<T> getReplyFuture() {
        // Returns a dependent future, not replyFuture itself, so each call adds another stage.
        // When the reply finishes, racingFuture gets Done after 500 ms, which runs the timeout
        // handler early and lets it see that the reply is done.
        return this.replyFuture.whenComplete((x, throwable) -> {
            if (!this.racingFuture.isDone()) {
                this.racingFuture.completeOnTimeout("Done", 500, TimeUnit.MILLISECONDS);
            }
        });
    }

    /**
     * Can run more than once (after onMessage, the timeout or cancel); closing an already closed
     * JMS object is a no-op. The consumer and session close in reverse order after the connection.
     */
    private void cleanUp() {
        // replyConsumer is null only when its creation failed in the constructor; then the else
        // branch closes only the session.
        if (this.replyConsumer != null) {
            try (var consumer = this.replyConsumer;
                 var session = this.session) {
                if (this.connection != null) {
                    this.connection.close();
                }
            } catch (JMSException e) {
                e.printStackTrace();
            }
        } else {
            try (var session = this.session) {
                if (this.connection != null) {
                    this.connection.close();
                }
            } catch (JMSException e) {
                e.printStackTrace();
            }
        }
    }
}
