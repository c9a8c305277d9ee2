/*
 * Round-trips maps and lists through JsonUtil's string form and checks how numbers come back, how
 * pretty printing ends, and which values and files make it throw.
 */
package com.lanvebex.restWebServicesBase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jakarta.json.stream.JsonParsingException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JsonUtilTest {

    @Test
    void mapGoesToJsonAndBack() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", "bracket");
        map.put("count", 3);
        map.put("weight", 2.5);
        map.put("big", 12L);
        map.put("released", true);
        map.put("missing", null);
        map.put("tags", Arrays.asList("a", null, 1, false, List.of("nested")));
        map.put("child", Map.of("id", "c1"));

        Map<String, Object> back = JsonUtil.jsonToMap(JsonUtil.convertToJsonString(map));
        // Every number comes back as a Double, also inside lists: 3 becomes 3.0 and 12L becomes
        // 12.0. Strings, booleans, nulls and nested maps come back equal.
        Map<String, Object> expected = new HashMap<>(map);
        expected.put("count", 3.0);
        expected.put("big", 12.0);
        expected.put("tags", Arrays.asList("a", null, 1.0, false, List.of("nested")));
        assertEquals(expected, back);
        assertEquals(List.of("x", 2.0), JsonUtil.jsonToList(JsonUtil.convertToJsonString(new ArrayList<>(List.of("x", 2)))));
    }

    @Test
    void prettyStringEndsWithOneNewline() {
        String pretty = JsonUtil.prettyString(Map.of("a", "b"));
        assertEquals('\n', pretty.charAt(pretty.length() - 1));
        // Exactly one trailing newline: the text before the last character must not also end with
        // one.
        assertFalse(pretty.substring(0, pretty.length() - 1).endsWith("\n"));
        assertEquals(Map.of("a", "b"), JsonUtil.jsonToMap(pretty));
    }

    @Test
    void unsupportedValuesAndMissingFilesThrow() {
        // A Float value, and a Long inside a list, are rejected with a RuntimeException, although
        // the top-level Long 12L in the round-trip test is accepted.
        assertThrows(RuntimeException.class, () -> JsonUtil.convertToJsonString(Map.of("f", 1.5f)));
        assertThrows(RuntimeException.class, () -> JsonUtil.convertToJsonString(Map.of("l", List.of(7L))));
        // A missing file surfaces as a JsonParsingException whose message names the path as given.
        var error = assertThrows(JsonParsingException.class, () -> JsonUtil.jsonToMap(new File("/nonexistent/conf.json")));
        assertEquals("File not found: /nonexistent/conf.json", error.getMessage());
    }
}
