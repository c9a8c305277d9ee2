/*
 * Checks that the combinable result holders behave as monoids: combine keeps lists in
 * left-then-right order, lets the right side win on a duplicate map key, and treats empty() as
 * neutral. The same rules hold through the DTO conversions, so a value rebuilt from its DTO
 * combines the same way. ResultMapHelper merges response maps by concatenating six named lists,
 * and a real merge leaves out any other key.
 */
package com.lanvebex.restWebServicesBase.monoids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.restWebServicesBase.dto.createMBOM.ChildrenOccurencesDetails;
import com.lanvebex.restWebServicesBase.dto.createMBOM.CreateInstsAndLinksOutputDTO;
import com.lanvebex.restWebServicesBase.dto.createMBOM.CreateRefsOutputDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MonoidsTest {

    @Test
    void childrenDetailsCombineInOrderAndEmptyIsNeutral() {
        // The objects are built once through the two-argument constructor and once through
        // from(DTO), so the merge covers both ways of building them; "shared" is the duplicate
        // key.
        var a = new ChildrenDetails(List.of("a"), Map.of("ia", "ra", "shared", "r1"));
        var b = ChildrenDetails.from(new ChildrenOccurencesDetails(List.of("b"), Map.of("ib", "rb", "shared", "r2"), Map.of()));
        var ab = a.combine(b);
        assertEquals(List.of("a", "b"), ab.childrenOccurences());
        // The duplicate "shared" takes b's value r2, so the right operand wins.
        assertEquals(Map.of("ia", "ra", "ib", "rb", "shared", "r2"), ab.instRefIdMap());
        assertEquals(a, ChildrenDetails.empty().combine(a));
        assertTrue(ChildrenDetails.empty().isEmpty());
        // Neither side had tree orders, so the combined DTO carries an empty map.
        assertEquals(Map.of(), ab.toDto().instTreeOrderMap);
        assertEquals(List.of("a", "b"), ChildrenDetails.from(ab.toDto()).childrenOccurences());
    }

    @Test
    void mapsCombineWithTheLaterValueWinning() {
        var combined = MapMonoid.of(Map.of("a", 1.0, "b", 2.0)).combine(MapMonoid.of(Map.of("b", 3.0, "c", 4.0)));
        assertEquals(Map.of("a", 1.0, "b", 3.0, "c", 4.0), combined.toImmutableMap());
        assertEquals(combined, MapMonoid.<String, Double>empty().combine(combined));

        // The later virtual-ID map replaces m1 with m2 for "v" and adds "w", while the left side's
        // childrenMap is kept.
        var refs = CreateRefsOutput.fromDTO(new CreateRefsOutputDTO(Map.of(), Map.of("c", "1"), Map.of("p", "r1"), Map.of("v", "m1")))
                .combine(CreateRefsOutput.emptyWithVirtualIDToMBOMRefMap(Map.of("v", "m2", "w", "m3")));
        assertEquals(Map.of("c", "1"), refs.childrenMap());
        assertEquals(Map.of("v", "m2", "w", "m3"), refs.virtualIDToMBOMRefMap());
        assertEquals(refs, CreateRefsOutput.empty().combine(refs));
    }

    @Test
    void resultMapsConcatenateTheirSixLists() {
        // "other" is not one of the six list keys, and the merged result leaves it out.
        Map<String, Object> first = new HashMap<>(Map.of("instancesAndReferences", List.of("i1"), "connections", List.of("c1"),
                "other", "dropped"));
        Map<String, Object> second = Map.of("instancesAndReferences", List.of("i2"), "deletedObjects", List.of("d2"),
                "revisedObjects", List.of("v2"), "reusedReferences", List.of("u2"), "deletedConnections", List.of("x2"));
        var merged = ResultMapHelper.combineResponseMaps(first, second);
        assertEquals(Map.of("instancesAndReferences", List.of("i1", "i2"), "connections", List.of("c1"), "deletedObjects", List.of("d2"),
                "revisedObjects", List.of("v2"), "reusedReferences", List.of("u2"), "deletedConnections", List.of("x2")), merged);
        // With an empty second map, the result equals first, "other" included, unlike the merge
        // above; an empty container combined with first also gives first back.
        assertEquals(first, ResultMapHelper.combineResponseMaps(first, Map.of()));
        assertEquals(first, ResultMapContainer.empty().combine(ResultMapContainer.of(first)).resultMap());

        var outputs = CreateInstsAndLinksOutput.fromDTO(new CreateInstsAndLinksOutputDTO(first, List.of("f1")))
                .combine(CreateInstsAndLinksOutput.fromDTO(new CreateInstsAndLinksOutputDTO(second, List.of("f2"))));
        // Failed paths are concatenated in order, and the result maps merge exactly as
        // combineResponseMaps does.
        assertEquals(List.of("f1", "f2"), outputs.failedPrdOccPathStrList());
        assertEquals(merged, outputs.resultMapContainer().resultMap());
        assertEquals(List.of("f1", "f2"), CreateInstsAndLinksOutput.empty().combine(outputs).failedPrdOccPathStrList());
    }
}
