/*
 * Tests the JMS reply path against an embedded Artemis broker reached over an in-VM acceptor.
 * JMSReplyPublisher sends a reply, or an exception trace, to the queue named in a
 * ReplyMessageMeta. JmsReplyListener, or MessageReplyWaiter fed through MFNListenerMDB, then
 * completes a future for the matching request and correlation ids. The broker, connection factory
 * and executor are static and live for the whole class, so each test uses its own queue name to
 * keep messages apart. The last test uses a pool whose connection always fails and checks the
 * reset-and-reschedule path through the captured console output.
 */
package com.lanvebex.restWebServicesBase.jmsHelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.lanvebex.restWebServicesBase.RestClientHelper;
import com.lanvebex.restWebServicesBase.helpers.ReplyTo;
import com.lanvebex.restWebServicesBase.jmsHelper.mdb.MFNListenerMDB;
import com.lanvebex.restWebServicesBase.jmsHelper.mdb.MessageReplyWaiter;

import jakarta.jms.Connection;
import jakarta.jms.JMSException;
import jakarta.jms.Session;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.activemq.artemis.core.config.impl.ConfigurationImpl;
import org.apache.activemq.artemis.core.server.embedded.EmbeddedActiveMQ;
import org.apache.activemq.artemis.jms.client.ActiveMQConnectionFactory;
import org.jboss.weld.environment.se.Weld;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JmsReplyTest {

    private static EmbeddedActiveMQ broker;
    private static ActiveMQConnectionFactory connectionFactory;
    /**
     * Passed to listeners and waiters to complete their futures; shut down after the broker stops.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** The caller's connection pool: a new connection from the broker each time. */
    private static final ISMSConnectionPool pool = new ISMSConnectionPool() {
        @Override
        public Optional<Connection> getConnection() {
            // A failed createConnection becomes an empty Optional instead of an exception.
            try {
                return Optional.of(connectionFactory.createConnection());
            } catch (JMSException e) {
                return Optional.empty();
            }
        }

        @Override
        public boolean resetConnection(Connection existingConnection) {
            // Always reports that no reset took place.
            return false;
        }
    };

    @BeforeAll
    static void startBroker() throws Exception {
        broker = new EmbeddedActiveMQ();
        broker.setConfiguration(new ConfigurationImpl().setPersistenceEnabled(false).setSecurityEnabled(false)
                .addAcceptorConfiguration("in-vm", "vm://0"));
        broker.start();
        connectionFactory = new ActiveMQConnectionFactory("vm://0");
    }

    @AfterAll
    static void stopBroker() throws Exception {
        connectionFactory.close();
        broker.stop();
        executor.shutdownNow();
    }

    /**
     * Builds the meta shared by the publish and listen sides; its queue name is where the
     * publisher sends.
     */
    private static ReplyMessageMeta<ReplyTo> meta(String requestId, String correlationId, String queue) {
        return new ReplyMessageMeta<>(requestId, correlationId, ReplyTo.queue(queue, "vm-1"));
    }

    /**
     * Each listener gets its own connection and session. The connection is started only after
     * create, so delivery begins once the listener is attached.
     */
    private static JmsReplyListener<String> listen(String queue, String requestId, String correlationId) throws JMSException {
        Connection connection = connectionFactory.createConnection();
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        var listener = JmsReplyListener.<String>create(executor, connection, session, session.createQueue(queue), requestId, correlationId);
        connection.start();
        return listener;
    }

    @Test
    void publishedReplyReachesTheListenerOfItsIds() throws Exception {
        var meta = meta("req-1", "corr-1", "replies.a");
        assertEquals("req-1", meta.requestId());
        assertEquals("corr-1", meta.correlationId());
        // The REST headers carry the same ids under requestId and X-Correlation-Id.
        var headers = RestClientHelper.createReplyMetaHeaders(meta);
        assertEquals("req-1", headers.getFirst("requestId"));
        assertEquals("corr-1", headers.getFirst("X-Correlation-Id"));

        // Two listeners on one queue share the correlation id but differ in request id. Only the
        // matching one completes; the other must still be waiting after 500 ms and is then
        // cancelled.
        var other = listen("replies.a", "req-other", "corr-1");
        var listener = listen("replies.a", "req-1", "corr-1");
        new JMSReplyPublisher(pool).sendResponseViaJMS(meta, "the body");
        assertEquals("the body", listener.getReplyFuture().get(10, TimeUnit.SECONDS));
        assertThrows(TimeoutException.class, () -> other.getReplyFuture().get(500, TimeUnit.MILLISECONDS));
        other.cancel();
    }

    @Test
    void exceptionReplyFailsTheListenerWithTheSendersTrace() throws Exception {
        var listener = listen("replies.b", "req-2", "corr-2");
        // The listener's future fails with a message holding the sender's stack trace text: the
        // exception line and the name of this test method, where the exception was created.
        new JMSReplyPublisher(pool).sendExceptionMessageViaJMS(meta("req-2", "corr-2", "replies.b"),
                new IllegalStateException("remote failure"));
        var error = assertThrows(ExecutionException.class, () -> listener.getReplyFuture().get(10, TimeUnit.SECONDS));
        assertTrue(error.getCause().getMessage().contains("java.lang.IllegalStateException: remote failure"));
        assertTrue(error.getCause().getMessage().contains("exceptionReplyFailsTheListenerWithTheSendersTrace"));
    }

    @Test
    void handledReplyIsAcknowledgedAndTheGivenResourcesAreClosed() throws Exception {
        // Built by hand rather than through listen, so the test keeps the connection and session
        // and can check afterwards that they were closed.
        Connection connection = connectionFactory.createConnection();
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        var listener = JmsReplyListener.<String>create(executor, connection, session, session.createQueue("replies.e"), "REQ-3001", "CORR-X");
        connection.start();
        new JMSReplyPublisher(pool).sendResponseViaJMS(meta("REQ-3001", "CORR-X", "replies.e"), "reply e");
        assertEquals("reply e", listener.getReplyFuture().get(10, TimeUnit.SECONDS));

        boolean closed = false;
        // Closing may happen after the future completes and on another thread. The test therefore
        // polls up to 100 times, 50 ms apart (about five seconds), until creating a session
        // throws.
        for (int attempt = 0; attempt < 100 && !closed; attempt++) {
            try {
                connection.createSession(false, Session.AUTO_ACKNOWLEDGE).close();
                Thread.sleep(50);
            } catch (JMSException e) {
                closed = true;
            }
        }
        assertTrue(closed, "the given connection is still open");
        assertThrows(JMSException.class, session::createTextMessage);

        // An empty queue browse shows the reply was acknowledged and removed.
        try (Connection browsing = connectionFactory.createConnection()) {
            Session browser = browsing.createSession(false, Session.AUTO_ACKNOWLEDGE);
            browsing.start();
            assertFalse(browser.createBrowser(browser.createQueue("replies.e")).getEnumeration().hasMoreElements());
        }
    }

    @Test
    void messageReplyWaiterIsCompletedThroughTheListenerMDB() throws Exception {
        try (var container = new Weld().disableDiscovery()
                .addBeanClasses(MessageReplyWaiter.class, MFNListenerMDB.class).initialize()) {
            var waiter = container.select(MessageReplyWaiter.class).get();
            Connection connection = connectionFactory.createConnection();
            try {
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                // The MDB bean is set directly as the message listener, so messages on replies.c
                // reach it without an application server.
                session.createConsumer(session.createQueue("replies.c"))
                        .setMessageListener(container.select(MFNListenerMDB.class).get());
                connection.start();

                var meta = meta("req-3", "corr-3", "replies.c");
                // The returned pair holds in v1 whether the waiter was registered and in v2 its
                // future. Registering the same meta again yields false and an already-failed
                // future, while the first waiter still completes.
                var registered = waiter.putMessageWaiter(meta, executor);
                assertTrue(registered.v1());
                var duplicate = waiter.putMessageWaiter(meta, executor);
                assertFalse(duplicate.v1());
                assertTrue(duplicate.v2().isCompletedExceptionally());

                new JMSReplyPublisher(pool).sendResponseViaJMS(meta, "reply 3");
                assertEquals("reply 3", registered.v2().get(10, TimeUnit.SECONDS));

                // A second id pair checks that an exception reply fails its own waiter with the
                // sender's message.
                var failing = meta("req-4", "corr-4", "replies.c");
                var failingWaiter = waiter.putMessageWaiter(failing, executor);
                new JMSReplyPublisher(pool).sendExceptionMessageViaJMS(failing, new RuntimeException("boom"));
                var error = assertThrows(ExecutionException.class, () -> failingWaiter.v2().get(10, TimeUnit.SECONDS));
                assertTrue(error.getCause().getMessage().contains("boom"));
            } finally {
                // Closed in finally so the consumer stops before the Weld container shuts down.
                connection.close();
            }
        }
    }

    @Test
    void failingSendResetsTheConnectionAndIsRescheduled() throws Exception {
        // A mocked connection whose createSession always throws makes the send fail at its first
        // step.
        Connection broken = mock(Connection.class);
        when(broken.createSession(anyBoolean(), anyInt())).thenThrow(new JMSException("connection lost"));
        List<Connection> reset = new ArrayList<>();
        // Records each connection handed to resetConnection and reports the reset as successful.
        ISMSConnectionPool brokenPool = new ISMSConnectionPool() {
            @Override
            public Optional<Connection> getConnection() {
                return Optional.of(broken);
            }

            @Override
            public boolean resetConnection(Connection existingConnection) {
                reset.add(existingConnection);
                return true;
            }
        };
        var out = new ByteArrayOutputStream();
        PrintStream original = System.out;
        // System.out is swapped for a buffer so the reschedule message can be checked, and it is
        // restored in finally even if the send throws.
        System.setOut(new PrintStream(out, true));
        try {
            new JMSReplyPublisher(brokenPool).sendResponseViaJMS(meta("req-5", "corr-5", "replies.d"), "lost?");
        } finally {
            System.setOut(original);
        }
        // Expects exactly one reset, of the broken connection, and a log line showing the retry
        // scheduled with a 30000 ms delay.
        assertEquals(List.of(broken), reset);
        assertTrue(out.toString().contains("Scheduling sendResponseViaJMSWithRetry for (RequestId: req-5) after delay(30000 MILLISECONDS)"),
                out.toString());
    }
}
