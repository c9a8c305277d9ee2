/*
 * Sends a reply for a request over JMS to the queue that ReplyMessageMeta names: either the
 * response text or, for a failure, the stack trace of an exception. Each send borrows a connection
 * from the pool and opens a non-transacted auto-acknowledge session and a producer, which close
 * after the send. It tags the message with the request id as JMSCorrelationID plus correlationId,
 * isSuccessful and targetVMId properties, which JmsReplyListener's selector and onMessage read.
 * When the pool has no connection, or a send throws JMSException, the same send is rescheduled on
 * its own timer thread with an exponential delay and a retry count raised by one.
 */
package com.lanvebex.restWebServicesBase.jmsHelper;

import com.lanvebex.restWebServicesBase.helpers.ExponentialDelayCalculator;
import com.lanvebex.restWebServicesBase.helpers.ReplyTo;

import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.MessageProducer;
import jakarta.jms.ObjectMessage;
import jakarta.jms.Session;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class JMSReplyPublisher {

    /**
     * Base delay in milliseconds, handed to the exponential calculator together with retryCount +
     * 1 on every rescheduled send.
     */
    private static final int RETRY_DELAY = 30_000; //30 secs
    /**
     * A JMSException on an attempt whose retryCount is already 10 or more throws instead of
     * rescheduling; the count also rises on retries for a missing connection.
     */
    private static final int MAX_RETRIES = 10;
    private final ISMSConnectionPool connectionPool;
    private final ExponentialDelayCalculator expDelayCalc;

    public JMSReplyPublisher(ISMSConnectionPool connectionPool) {
        this.connectionPool = connectionPool;
        this.expDelayCalc = ExponentialDelayCalculator.createExponentialDelayCalcWithMultiplierOf2();
    }

    /**
     * Runs runnable once after delay on a new single-thread scheduler and logs the message of the
     * exception behind the retry. Calling shutdown right after schedule still lets that delayed
     * task run under the executor's default policy, and the thread then ends instead of lingering.
     */
    private void retryIfException(long delay, TimeUnit unit, String method4Retry, String requestId, Throwable e, Runnable runnable) {
        ScheduledExecutorService schExecService = Executors.newSingleThreadScheduledExecutor();

        String printStmt = "Scheduling %s for (RequestId: %s) after delay(%d %s) due to exception.. %s";
        System.out.println(printStmt.formatted(method4Retry, requestId, delay, unit, e.getMessage()));

        schExecService.schedule(() -> {
            String printStmt2 = "Retrying %s for (RequestId: %s) after delay(%d %s)";
            System.out.println(printStmt2.formatted(method4Retry, requestId, delay, unit));
            runnable.run();
        }, delay, unit);

        schExecService.shutdown();
    }

    /**
     * Same as retryIfException but with no exception to log; used when the pool returns no
     * connection.
     */
    private void retry(long delay, TimeUnit unit, String method4Retry, String requestId, Runnable runnable) {
        ScheduledExecutorService schExecService = Executors.newSingleThreadScheduledExecutor();

        String printStmt = "Scheduling %s for (RequestId: %s) after delay(%d %s)..";
        System.out.println(printStmt.formatted(method4Retry, requestId, delay, unit));

        schExecService.schedule(() -> {
            String printStmt2 = "Retrying %s for (RequestId: %s) after delay(%d %s)";
            System.out.println(printStmt2.formatted(method4Retry, requestId, delay, unit));
            runnable.run();
        }, delay, unit);

        schExecService.shutdown();
    }

    /**
     * Entry point for a successful reply; the first attempt carries retryCount 0.
     */
    public void sendResponseViaJMS(ReplyMessageMeta<ReplyTo> replyMessageMeta, String response) {
        sendResponseViaJMSWithRetry(replyMessageMeta, response, 0);
    }

    private void sendResponseViaJMSWithRetry(ReplyMessageMeta<ReplyTo> replyMessageMeta, String response, int retryCount) {

        // An empty Optional means no connection is available now, so the whole send is rescheduled
        // in the else branch rather than failing.
        Optional<Connection> optionalConn = connectionPool.getConnection();
        if (optionalConn.isPresent()) {
            Connection connection = optionalConn.orElseThrow();
            // Session and producer are closed by try-with-resources after each attempt; the
            // connection is left open and goes back to the pool only through resetConnection on
            // failure.
            try (Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                 MessageProducer producer = session.createProducer(session.createQueue(replyMessageMeta.replyTo()))
            ) {
                //Create message to send to user
                ObjectMessage replyObjectMessage = session.createObjectMessage(response);
                // JMSCorrelationID carries the request id and the correlationId property carries
                // the correlation id; JmsReplyListener's selector requires both to match, so
                // swapping them would leave the reply unmatched.
                replyObjectMessage.setJMSCorrelationID(replyMessageMeta.requestId());
                replyObjectMessage.setStringProperty("correlationId", replyMessageMeta.correlationId());
                // true tells JmsReplyListener to hand the payload to its reply future as the
                // result.
                replyObjectMessage.setBooleanProperty("isSuccessful", true);
                replyObjectMessage.setStringProperty("targetVMId", replyMessageMeta.replyToVMId());

                //Send the reply to the reply queue
                producer.send(replyObjectMessage);

            } catch (JMSException e) {
                e.printStackTrace();
                //A JMS exception occurred, so reset the connection here
                boolean isReset = this.connectionPool.resetConnection(connection);
                String printMsg = "Since a JMSException(%s) occured, trying to reset connection. isResetSuccessful = %s";
                System.out.println(printMsg.formatted(e.getMessage(), isReset));

                if (retryCount < MAX_RETRIES) {
                    // Delay comes from retryCount + 1 and the 30 000 ms base; on the first failure
                    // retryCount is 0, so the calculator is asked for step 1.
                    long delay = this.expDelayCalc.getExponentialDelay(retryCount + 1, RETRY_DELAY);
                    // The retry re-enters this method on the scheduler's thread, not on the
                    // current stack, so repeated retries do not deepen the call stack.
                    retryIfException(delay, TimeUnit.MILLISECONDS, "sendResponseViaJMSWithRetry", replyMessageMeta.requestId(),
                            e, () -> sendResponseViaJMSWithRetry(replyMessageMeta, response, retryCount + 1)
                    );
                } else {
                    //Max Retries Breached
                    throw new RuntimeException("MAX_RETRIES(%d) reached.".formatted(MAX_RETRIES));
                }
            }
        } else {
            // No connection: the count still rises, so later delays grow, and a later JMSException
            // compares the raised count against MAX_RETRIES.
            long delay = this.expDelayCalc.getExponentialDelay(retryCount + 1, RETRY_DELAY);
            retry(delay, TimeUnit.MILLISECONDS, "sendResponseViaJMSWithRetry", replyMessageMeta.requestId(),
                    () -> sendResponseViaJMSWithRetry(replyMessageMeta, response, retryCount + 1)
            );
        }
    }

    /**
     * Builds the trace text by hand: the throwable's toString, then each stack frame on its own
     * tab-prefixed line; causes and suppressed exceptions are not included.
     */
    private String parseExceptionWithLimit(Throwable throwable) {
        StringJoiner sj = new StringJoiner(System.lineSeparator());
        sj.add(throwable.toString());
        for (StackTraceElement element : throwable.getStackTrace()) {
            sj.add("\t" + element.toString());
        }
        return sj.toString();
    }

    /**
     * Captures printStackTrace output, which includes causes, into one string; the IOException can
     * only come from closing the two writers.
     */
    private String parseException(Throwable throwable) {
        String stackTrace = "";
        try (StringWriter sw = new StringWriter(); PrintWriter pw = new PrintWriter(sw)) {
            throwable.printStackTrace(pw);
            stackTrace = sw.toString();
        } catch (IOException ex) {
            stackTrace = parseExceptionWithLimit(ex);
        }
        return stackTrace;
    }

    /**
     * Entry point for a failure reply; the exception's stack trace text becomes the message body.
     */
    public void sendExceptionMessageViaJMS(ReplyMessageMeta<ReplyTo> replyMessageMeta, Throwable exception) {
        sendExceptionMessageViaJMSWithRetry(replyMessageMeta, exception, 0);
    }

    private void sendExceptionMessageViaJMSWithRetry(ReplyMessageMeta<ReplyTo> replyMessageMeta, Throwable exception, int retryCount) {
        Optional<Connection> optionalConn = connectionPool.getConnection();
        if (optionalConn.isPresent()) {
            Connection connection = optionalConn.orElseThrow();
            // The trace is rebuilt on every attempt, including retries, because it is computed
            // inside this method.
            String stackTrace = parseException(exception);

            try (Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                 MessageProducer producer = session.createProducer(session.createQueue(replyMessageMeta.replyTo()))
            ) {
                //Create message to send to user
                ObjectMessage replyObjectMessage = session.createObjectMessage(stackTrace); //Sending back the stack trace
                replyObjectMessage.setJMSCorrelationID(replyMessageMeta.requestId());
                replyObjectMessage.setStringProperty("correlationId", replyMessageMeta.correlationId());
                // false makes JmsReplyListener cast the body to String and fail its reply future
                // with that text.
                replyObjectMessage.setBooleanProperty("isSuccessful", false);
                replyObjectMessage.setStringProperty("targetVMId", replyMessageMeta.replyToVMId());

                producer.send(replyObjectMessage);

            } catch (JMSException e) {
                e.printStackTrace();
                //A JMS exception occurred, so reset the connection here
                boolean isReset = this.connectionPool.resetConnection(connection);
                String printMsg = "Since a JMSException(%s) occured, trying to reset connection. isResetSuccessful = %s";
                System.out.println(printMsg.formatted(e.getMessage(), isReset));

                // Same retry rule as the response path: reschedule while retryCount is below
                // MAX_RETRIES, otherwise throw.
                if (retryCount < MAX_RETRIES) {
                    long delay = this.expDelayCalc.getExponentialDelay(retryCount + 1, RETRY_DELAY);
                    retryIfException(delay, TimeUnit.MILLISECONDS, "sendExceptionMessageViaJMSWithRetry", replyMessageMeta.requestId(),
                            e, () -> sendExceptionMessageViaJMSWithRetry(replyMessageMeta, exception, retryCount + 1)
                    );
                } else {
                    //Max Retries Breached
                    throw new RuntimeException("MAX_RETRIES(%d) reached.".formatted(MAX_RETRIES));
                }
            }
        } else {
            // No connection: reschedule with a raised count, as in the response path.
            long delay = this.expDelayCalc.getExponentialDelay(retryCount + 1, RETRY_DELAY);
            retry(delay, TimeUnit.MILLISECONDS, "sendExceptionMessageViaJMSWithRetry", replyMessageMeta.requestId(),
                    () -> sendExceptionMessageViaJMSWithRetry(replyMessageMeta, exception, retryCount + 1)
            );
        }
    }


}
