/*
 * Checks that RestfulClientService hands out one shared client, and one shared client built with
 * an executor, and that both reach a local server with a plain and a reactive GET.
 */
package com.lanvebex.restWebServicesBase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;

class RestfulClientServiceTest {

    @Test
    void sharedClientsCallTheServerAndAreReused() throws Exception {
        var executor = Executors.newSingleThreadExecutor();
        try (var server = new StandInServer(request -> new StandInServer.Reply(200, "pong"))) {
            var service = new RestfulClientService();
            var client = service.getClient();
            assertEquals("pong", client.target(server.uri("/ping")).request().get(String.class));
            // A second call returns the very same client instance.
            assertSame(client, service.getClient());

            var clientWithES = service.getClientWithExecutorService(executor);
            assertEquals("pong", clientWithES.target(server.uri("/ping")).request().rx().get(String.class)
                    .toCompletableFuture().get());
            // Asking again with a different executor still returns the first client, so the
            // executor from the first call is the one kept.
            assertSame(clientWithES, service.getClientWithExecutorService(Executors.newSingleThreadExecutor()));
            // One request per client reached the server.
            assertEquals(2, server.requests.size());
        } finally {
            // The executor is shut down even when an assertion fails.
            executor.shutdownNow();
        }
    }
}
