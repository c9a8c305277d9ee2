/*
 * Boots a Weld SE container with discovery off and exactly three bean classes. It injects the
 * qualified executor into a caller's bean and runs a task on it. It also checks that BeanRetriever
 * finds beans only while that container is open.
 */
package com.lanvebex.restWebServicesBase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.inject.Inject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.jboss.weld.environment.se.Weld;
import org.junit.jupiter.api.Test;

class CdiBeansTest {

    /** A caller's bean that asks for the library's executor. */
    public static class TaskRunner {
        @Inject
        @AsExecutorService
        ExecutorService executorService;
    }

    @Test
    void producedExecutorRunsTasksAndBeansAreFoundInTheContainer() throws Exception {
        try (var container = new Weld().disableDiscovery()
                .addBeanClasses(ManagedExecutorServiceFactory.class, RestfulClientService.class, TaskRunner.class).initialize()) {
            var runner = container.select(TaskRunner.class).get();
            assertEquals("ran", runner.executorService.submit(() -> "ran").get(10, TimeUnit.SECONDS));
            assertTrue(BeanRetriever.getBean(RestfulClientService.class).isPresent());
            // CdiBeansTest is not one of the added bean classes, so the lookup gives an empty
            // Optional rather than failing.
            assertTrue(BeanRetriever.getBean(CdiBeansTest.class).isEmpty());
        }
        // By this point try-with-resources has closed the container, and the lookup that succeeded
        // inside it now gives empty.
        assertTrue(BeanRetriever.getBean(RestfulClientService.class).isEmpty());
    }
}
