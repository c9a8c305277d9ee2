/*
 * Exercises the manufacturing BOM helpers: choosing one item among ambiguous candidates, picking a
 * creation type from part preferences, parsing scopes, prefixing occurrence paths, and
 * round-tripping instantiation data through DTOs. Candidate attributes are keyed by the
 * ShortAttribute names "current" and "originated", which hold the state and the origin time.
 * STATES supplies the state names the resolver ranks. The tests call static helpers or build fresh
 * objects, and they share no mutable state.
 */
package com.lanvebex.restWebServicesBase.mbomHelpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.restWebServicesBase.ShortAttribute;
import com.lanvebex.restWebServicesBase.dto.createMBOM.ChildrenOccurencesDetails;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.CreateMode;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.MfgItemInstantionAction;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.ScopeCreation;
import com.lanvebex.restWebServicesBase.utils.CreateMBOMBaseUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MbomHelpersTest {

    /**
     * The resolver results below rank RELEASED above FROZEN, FROZEN above IN_WORK, and never pick
     * OBSOLETE, so changing these names changes every expectation in the ambiguity test.
     */
    private static final BaseLineState STATES = new BaseLineState("RELEASED", "FROZEN", "IN_WORK", "OBSOLETE");

    /**
     * Builds a mutable map with the state under "current" and the timestamp under "originated",
     * written as month/day/year with a 12-hour clock, as every timestamp in the resolver test is.
     */
    private static Map<ShortAttribute, String> attrs(String current, String originated) {
        var map = new HashMap<ShortAttribute, String>();
        map.put(ShortAttribute.ofName("current"), current);
        map.put(ShortAttribute.ofName("originated"), originated);
        return map;
    }

    @Test
    void ambiguityIsResolvedByStateThenEarliestOrigin() {
        var resolver = new AmbigResolverWithBaseLineState();
        var attributes = Map.of(
                "w1", attrs("IN_WORK", "1/1/2020 9:00:00 AM"),
                "f1", attrs("FROZEN", "3/2/2024 1:30:00 PM"),
                "f2", attrs("FROZEN", "3/2/2024 9:30:00 AM"),
                "r1", attrs("RELEASED", "5/5/2025 8:00:00 AM"),
                "o1", attrs("OBSOLETE", "1/1/2019 8:00:00 AM"));
        // The released candidate wins although it originated last, so state outranks origin time.
        assertEquals(Optional.of("r1"), resolver.getItemPIDAfterResolvingAmbiguity(List.of("w1", "f1", "r1", "f2"), STATES, attributes));
        // With no released candidate, the two frozen ones tie on state, and f2 wins because 9:30
        // AM comes before 1:30 PM on the same day.
        assertEquals(Optional.of("f2"), resolver.getItemPIDAfterResolvingAmbiguity(List.of("w1", "f1", "f2"), STATES, attributes));
        // The obsolete candidate loses to w1 although it originated a year earlier.
        assertEquals(Optional.of("w1"), resolver.getItemPIDAfterResolvingAmbiguity(List.of("w1", "o1"), STATES, attributes));
        // A list made only of obsolete candidates gives an empty Optional rather than an
        // exception.
        assertEquals(Optional.empty(), resolver.getItemPIDAfterResolvingAmbiguity(List.of("o1"), STATES, attributes));
        // A candidate whose attribute map has neither state nor origin makes the resolver throw
        // instead of being skipped.
        assertThrows(RuntimeException.class,
                () -> resolver.getItemPIDAfterResolvingAmbiguity(List.of("x"), STATES, Map.of("x", Map.of())));
    }

    @Test
    void creationTypesFollowThePartDetails() {
        // With single-item creation off, the item type preference decides: ManufacturedMaterial
        // maps to CreateMaterial and "Other" maps to ElementaryEndItem; both "disabled" and
        // "Disabled" lead to this branch.
        assertEquals(Optional.of("DELAsmAssemblyModelDisciplines/CreateMaterial"), CreateMBOMBaseUtils.getCreationTypeBasedOnMadeFrom(
                List.of(Map.of("AllowSingleItemArg", "disabled", "MfgItemTypePreference", "ManufacturedMaterial"))));
        assertEquals(Optional.of("DELAsmAssemblyModelDisciplines/ElementaryEndItem"), CreateMBOMBaseUtils.getCreationTypeBasedOnDeformedItem(
                Map.of("AllowSingleItemArg", "Disabled", "MfgItemTypePreference", "Other")));
        // When enabled, a deformed item with both types set gets the raw type; a made-from part
        // with only a deformed type gets that type, and with neither type it falls back to
        // Provide.
        assertEquals(Optional.of("Raw"), CreateMBOMBaseUtils.getCreationTypeBasedOnDeformedItem(
                Map.of("AllowSingleItemArg", "Enabled", "MfgRawType", "Raw", "MfgDeformedType", "Deformed")));
        assertEquals(Optional.of("Deformed"), CreateMBOMBaseUtils.getCreationTypeBasedOnMadeFrom(
                List.of(Map.of("AllowSingleItemArg", "Enabled", "MfgDeformedType", "Deformed"))));
        assertEquals(Optional.of("DELAsmAssemblyModelDisciplines/Provide"), CreateMBOMBaseUtils.getCreationTypeBasedOnMadeFrom(
                List.of(Map.of("AllowSingleItemArg", "Enabled"))));
        // An empty made-from list and a null deformed-item map both give an empty Optional instead
        // of failing.
        assertEquals(Optional.empty(), CreateMBOMBaseUtils.getCreationTypeBasedOnMadeFrom(List.of()));
        assertEquals(Optional.empty(), CreateMBOMBaseUtils.getCreationTypeBasedOnDeformedItem(null));
        // The possible types for an enabled part that has a raw type are exactly that raw type
        // plus Provide.
        assertEquals(Set.of("Raw", "DELAsmAssemblyModelDisciplines/Provide"),
                CreateMBOMBaseUtils.getPossibleCreationTypes(Map.of("AllowSingleItemArg", "Enabled", "MfgRawType", "Raw")));

        // Make without the flag creates an assembly, while Make with the flag and Buy without it
        // both give Provide.
        assertEquals("DELAsmAssemblyModelDisciplines/CreateAssembly", CreateMBOMBaseUtils.getCreationTypeBasedOnCreateMode(CreateMode.Make, false));
        assertEquals("DELAsmAssemblyModelDisciplines/Provide", CreateMBOMBaseUtils.getCreationTypeBasedOnCreateMode(CreateMode.Make, true));
        assertEquals("DELAsmAssemblyModelDisciplines/Provide", CreateMBOMBaseUtils.getCreationTypeBasedOnCreateMode(CreateMode.Buy, false));
        // An empty made-from list with an empty map counts as made-from or deformed, while the
        // same list with a null map does not.
        assertTrue(CreateMBOMBaseUtils.isMakeFromOrDeformedPart(List.of(), Map.of()));
        assertEquals(false, CreateMBOMBaseUtils.isMakeFromOrDeformedPart(List.of(), null));
    }

    @Test
    void scopesOccurrencePathsAndTitles() {
        // Parsing accepts "AllLevel" and "leaf" and maps any other text to None instead of
        // throwing.
        assertEquals(ScopeCreation.ForAllChildren, CreateMBOMBaseUtils.parseScopeSelection("AllLevel"));
        assertEquals(ScopeCreation.ForLeafChildren, CreateMBOMBaseUtils.parseScopeSelection("leaf"));
        assertEquals(ScopeCreation.None, CreateMBOMBaseUtils.parseScopeSelection("anything"));

        // Occurrence paths are comma-separated ids, so "C,D" is a two-level path.
        var children = new ChildrenOccurencesDetails(List.of("B", "C,D"), Map.of("B", "rB"), Map.of("B", "1"));
        // For leaf scope every path gets the parent id and a comma in front, turning "C,D" into
        // "A,C,D"; for all-children scope the paths stay as they were.
        assertEquals(List.of("A,B", "A,C,D"),
                CreateMBOMBaseUtils.prependOccPathPrefixIfRequired("A", children, ScopeCreation.ForLeafChildren).childrenOccurences);
        assertEquals(List.of("B", "C,D"),
                CreateMBOMBaseUtils.prependOccPathPrefixIfRequired("A", children, ScopeCreation.ForAllChildren).childrenOccurences);

        // The title joins V_Name and revision with one space, giving "Bracket B"; asking for a
        // reference that has no attribute entry makes the helper throw.
        var refAttributes = Map.of("r1", Map.of(ShortAttribute.ofName("V_Name"), "Bracket", ShortAttribute.ofName("revision"), "B"));
        assertEquals(Map.of("r1", "Bracket B"), CreateMBOMBaseUtils.getRefTitleWithRevision(List.of("r1"), refAttributes));
        assertThrows(RuntimeException.class, () -> CreateMBOMBaseUtils.getRefTitleWithRevision(List.of("r2"), refAttributes));
    }

    @Test
    void instantiationInformationGoesToDtoAndBack() {
        // The error and warning messages set on the report must survive both directions: into the
        // DTO's errorMessage and warningMessages lists, and back into the report of the rebuilt
        // information.
        var report = new ReportInfo.Builder().instanceID("i1").addErrorMessage("no license")
                .addWarningMessages(List.of("renamed")).build();
        var info = MfgItemInstantiationInformationCM.of(MfgItemInstantionAction.Reuse).type("Provide").reuseReferenceID("ref-1")
                .createScope(true).virtualID("v1").deformedPartMap(Map.of("k", "v")).reportInfo(report).build();
        var dto = info.toDTO();
        assertEquals(MfgItemInstantionAction.Reuse, dto.Action);
        assertEquals(List.of("no license"), dto.errorMessage);
        assertEquals(List.of("renamed"), dto.warningMessages);

        // Converting the DTO map back under the same key "v1" must restore the reuse reference,
        // the scope flag and the deformed part map, and converting it once more must keep the
        // type.
        var back = CreateMBOMBaseUtils.dtoToMfgInstantiationActions(Map.of("v1", dto)).get("v1");
        assertEquals("ref-1", back.reuseReferenceID());
        assertTrue(back.createScope());
        assertEquals(Map.of("k", "v"), back.deformedPartMap());
        assertEquals(List.of("no license"), back.reportInfo().errorMessage());
        assertEquals(List.of("renamed"), back.reportInfo().warningMessages());
        assertEquals("Provide", CreateMBOMBaseUtils.instantiationActionsToDTO(Map.of("v1", back)).get("v1").Type);
        // BaseLineState and DgtMfgPreferences must compare equal to themselves after a trip
        // through their DTOs.
        assertEquals(STATES, BaseLineState.fromDTO(STATES.toDTO()));
        var prefs = new DgtMfgPreferences("Provide", "Enabled", true, false);
        assertEquals(prefs, DgtMfgPreferences.fromDTO(prefs.toDTO()));
    }

    @Test
    void childrenDetailsParseTreeOrders() {
        // Tree orders are parsed to doubles, and a value that is not a number, such as "abc",
        // becomes 0.0 instead of failing; the DTO keeps the original strings.
        var details = ChildrenDetails.from(new ChildrenOccurencesDetails(List.of("p,i1", "p,i2"), Map.of("i1", "r1", "i2", "r2"),
                Map.of("i1", "2.5", "i2", "abc")));
        assertEquals(Map.of("i1", 2.5, "i2", 0.0), details.parsedInstTreeOrderMap());
        assertEquals(Map.of("i1", "2.5", "i2", "abc"), details.toDto().instTreeOrderMap);
        // The four-map constructor rejects this combination, where only the third map has an
        // entry, with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> new ChildrenDetails(List.of(), Map.of(), Map.of("i1", "1"), Map.of()));
    }
}
