/*
 * Checks four parts of ExceptionUtilBase. These are the text form of a throwable with its cause
 * chain and root cause, the 500 plain-text response built from an exception, the part of a stack
 * trace up to a frame named by a marker, and the check that a JSON map holds at least one required
 * key.
 */
package com.lanvebex.restWebServicesBase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.ws.rs.core.MediaType;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ExceptionUtilBaseTest {

    @Test
    void stackTraceNamesTheThrowableItsCausesAndTheRoot() {
        var root = new IOException("disk gone");
        // Three levels: the outer exception wraps the middle one, which wraps the IOException, so
        // the IOException is the root cause whose message must appear.
        var error = new IllegalStateException("outer", new RuntimeException("middle", root));
        String text = ExceptionUtilBase.getStackTrace(error);
        assertTrue(text.startsWith("Throwable name: java.lang.IllegalStateException"), text);
        assertTrue(text.contains("Last Error: outer"));
        assertTrue(text.contains("exception <java.lang.RuntimeException: middle> | message <middle>"));
        assertTrue(text.contains("exception <java.io.IOException: disk gone> | message <disk gone>"));
        assertTrue(text.contains("Root Cause Error: disk gone"));

        String alone = ExceptionUtilBase.getStackTrace(new IllegalArgumentException("alone"));
        // A throwable with no cause reports that it has no root cause instead of naming itself.
        assertTrue(alone.contains("NO Root Cause Error"));
        // A null throwable is accepted and the text starts by saying there is no last error.
        assertTrue(ExceptionUtilBase.getStackTrace(null).startsWith("NO Last Error"));
    }

    @Test
    void printExceptionAnswers500WithTheThrowable() {
        var ctx = LogUtil.startLogContext("errors");
        var error = new IllegalStateException("bad state");
        var response = ExceptionUtilBase.printException(error, ctx);
        assertEquals(500, response.getStatus());
        assertEquals(error.toString(), response.getEntity());
        assertEquals(MediaType.TEXT_PLAIN_TYPE, response.getMediaType());
        ctx.stop();
    }

    private static Exception thrownFromHelper() {
        return new RuntimeException("wrapper", new IllegalStateException("root"));
    }

    @Test
    void partialStackTraceStopsAtTheMarkersFrame() {
        // The wrapper and its root cause are both created in thrownFromHelper, so whichever trace
        // is used begins there. The marker is this method's name, so the expected two entries are
        // the helper frame and the frame of this test method.
        var frames = ExceptionUtilBase.getPartStackTraceOfCurrentOrRootCauseIfPresent(thrownFromHelper(),
                "partialStackTraceStopsAtTheMarkersFrame");
        assertTrue(frames.get(0).contains("thrownFromHelper"));
        assertTrue(frames.get(frames.size() - 1).contains("partialStackTraceStopsAtTheMarkersFrame"));
        assertEquals(2, frames.size());
    }

    @Test
    void checkJSONKeyNeedsOneOfTheKeys() throws Exception {
        // One listed key present is enough. A map with none of them throws, with the list of keys
        // in the message.
        ExceptionUtilBase.checkJSONKey(Map.of("b", 1), List.of("a", "b"));
        var error = assertThrows(Exception.class, () -> ExceptionUtilBase.checkJSONKey(Map.of("c", 1), List.of("a", "b")));
        assertEquals("json key must be specified. One of:[a, b]", error.getMessage());
    }
}
