/*
 * Tests LogUtil's log contexts by redirecting System.out and System.err into byte buffers before
 * each test and restoring them afterwards. Lines on standard output that begin with a brace are
 * parsed as JSON log blocks. The web root passed through TestRequests selects the logging setup:
 * log-json prints one block when a context stops, log-immediate prints a block per message, and a
 * root with nothing in it falls back to text on the error stream.
 */
package com.lanvebex.restWebServicesBase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.servlet.http.HttpServletRequest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LoggingTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    /**
     * The real streams are held per instance so release can put them back. JUnit creates a new
     * instance for each test, so each test starts with empty buffers.
     */
    private final PrintStream originalOut = System.out;
    private final PrintStream originalErr = System.err;

    @BeforeEach
    void capture() {
        // Autoflush is on, so each println reaches the buffer at once and the assertions see it
        // without an explicit flush.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void release() {
        System.setOut(originalOut);
        System.setErr(originalErr);
    }

    private static HttpServletRequest configured(String webRoot) {
        return TestRequests.withWebRoot(Path.of("src/test/resources", webRoot).toAbsolutePath());
    }

    private List<Map<String, Object>> printedJsonBlocks() {
        List<Map<String, Object>> blocks = new ArrayList<>();
        // Splits on any line break; only lines starting with a brace are kept, so text log lines
        // mixed into standard output are skipped.
        for (String line : out.toString(StandardCharsets.UTF_8).split("\\R")) {
            if (line.startsWith("{")) {
                blocks.add(JsonUtil.jsonToMap(line));
            }
        }
        return blocks;
    }

    @SuppressWarnings("unchecked")
    private static List<String> messages(Map<String, Object> block) {
        // Each block's messages entry is a list of objects with a message field; this keeps just
        // the texts, in the order they were printed.
        return ((List<Map<String, Object>>) block.get("messages")).stream().map(m -> (String) m.get("message")).toList();
    }

    @Test
    void jsonContextPrintsOneBlockAtStop() {
        var ctx = LogUtil.startLogContext(configured("log-json"), "getItems");
        ctx.println("first");
        ctx.println("second");
        // With the log-json setup nothing is printed before stop.
        assertTrue(printedJsonBlocks().isEmpty());
        ctx.stop();
        // A message after stop and a second stop add nothing, so exactly one block is expected.
        ctx.println("after stop");
        ctx.stop();

        var blocks = printedJsonBlocks();
        assertEquals(1, blocks.size());
        // The id is the context number, compared as a double because JsonUtil reads every number
        // back as a Double.
        assertEquals((double) ctx.getContextNumber(), blocks.get(0).get("id"));
        assertEquals("getItems", blocks.get(0).get("event"));
        assertEquals(List.of("first", "second"), messages(blocks.get(0)));
    }

    @Test
    void withoutConfigurationTheBlockIsTextLoggedAtItsLevel() {
        var ctx = LogUtil.startLogContext(TestRequests.withWebRoot(Path.of("/nonexistent")), "plain");
        ctx.println("text message");
        ctx.stop();
        String logged = err.toString(StandardCharsets.UTF_8);
        assertTrue(logged.contains("INFO PPR_RestServices_Log"), logged);
        // Expected text layout: the context number, three dashes, the event name and a dash, then
        // on the next line an indented info level, any text, and the message.
        assertTrue(Pattern.compile(ctx.getContextNumber() + "---plain - .*\\R\\s+info  - .* - text message").matcher(logged).find(), logged);
        assertTrue(printedJsonBlocks().isEmpty());
    }

    @Test
    void immediateWritingPrintsEachMessageAndTheHeaderGivesTheTimeSinceTheStart() throws Exception {
        long start = System.nanoTime();
        var ctx = LogUtil.startLogContext(configured("log-immediate"), "immediate");
        // Four messages 150 ms apart: three sleeps, 450 ms, pass before the fourth message, which
        // leaves 50 ms of slack over the 400 ms lower bound checked below.
        for (int i = 0; i < 4; i++) {
            ctx.println("message " + i);
            Thread.sleep(150);
        }
        long elapsed = System.nanoTime() - start;
        var blocks = printedJsonBlocks();
        assertEquals(4, blocks.size());
        assertEquals(List.of("message 3"), messages(blocks.get(3)));
        // The duration is in nanoseconds since the context started. It must be at least 400 ms and
        // at most the time measured around the whole loop, which began before the context.
        double lastDuration = (Double) blocks.get(3).get("duration");
        assertTrue(lastDuration <= elapsed && lastDuration >= TimeUnit.MILLISECONDS.toNanos(400),
                "header duration " + lastDuration + " ns, elapsed " + elapsed + " ns");
        ctx.stop();
        // In immediate mode stop prints no extra block: still four.
        assertEquals(4, printedJsonBlocks().size());
    }

    @Test
    void subContextCarriesElementAndThreadIds() {
        var request = configured("log-json");
        var parent = LogUtil.startLogContext(request, "parent");
        // The sub context prints under the parent's number and event and adds the element id and
        // thread id to its block.
        var sub = LogUtil.startSubLogContext(request, parent, "elt-1", 7L);
        sub.println("in sub");
        sub.stop();
        var block = printedJsonBlocks().get(0);
        assertEquals((double) parent.getContextNumber(), block.get("id"));
        assertEquals("parent", block.get("event"));
        assertEquals("elt-1", block.get("eltId"));
        assertEquals(7.0, block.get("threadId"));
    }

    @Test
    void stringHashIsSaltedSha256InUpperCaseHex() throws Exception {
        var ctx = LogUtil.startLogContext("hash");
        String hash = ctx.getStringHash("user@tenant");
        // 64 upper-case hex digits are the 32 bytes of a SHA-256 digest.
        assertTrue(hash.matches("[0-9A-F]{64}"), hash);
        // Another context, and a concurrent one built with a null request, give the same hash for
        // the same text, so the salt does not depend on the context.
        assertEquals(hash, LogUtil.startLogContext("other").getStringHash("user@tenant"));
        assertEquals(hash, LogUtil.startConcurrentLogContext(null, "concurrent").getStringHash("user@tenant"));
        String plain = HexFormat.of().withUpperCase()
                .formatHex(MessageDigest.getInstance("SHA-256").digest("user@tenant".getBytes(StandardCharsets.UTF_8)));
        // The hash differs from the unsalted digest of the same text.
        assertNotEquals(plain, hash);
        assertNotEquals(hash, ctx.getStringHash("user2@tenant"));
    }

    @Test
    void concurrentContextPrintsEveryMessageOnce() throws Exception {
        // Four threads of 25 messages each give the 100 distinct messages counted below.
        var ctx = LogUtil.startConcurrentLogContext(configured("log-json"), "concurrent");
        var pool = Executors.newFixedThreadPool(4);
        for (int t = 0; t < 4; t++) {
            int thread = t;
            pool.submit(() -> {
                for (int i = 0; i < 25; i++) {
                    ctx.println("<m-" + thread + "-" + i + ">");
                }
            });
        }
        pool.shutdown();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
        ctx.stop();
        // Printing can finish after stop returns, so the loop polls for up to ten seconds until
        // 100 messages have appeared across however many blocks were printed.
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline && printedJsonBlocks().stream().mapToInt(b -> messages(b).size()).sum() < 100) {
            Thread.sleep(20);
        }
        List<String> all = printedJsonBlocks().stream().flatMap(b -> messages(b).stream()).toList();
        assertEquals(100, all.size());
        // Every message appears exactly once: 100 entries and 100 distinct texts.
        assertEquals(100, all.stream().distinct().count());
        assertEquals((double) ctx.getContextNumber(), printedJsonBlocks().get(0).get("id"));
    }
}
