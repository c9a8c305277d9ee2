/*
 * Holds four string-keyed maps from reference creation and merges outputs field by field. empty
 * gives four empty maps as a starting value for combine. fromDTO copies the four DTO fields in
 * record order. emptyWithVirtualIDToMBOMRefMap fills only the virtual-ID map.
 */
package com.lanvebex.restWebServicesBase.monoids;

import com.lanvebex.restWebServicesBase.dto.createMBOM.CreateRefsOutputDTO;
import com.lanvebex.restWebServicesBase.dto.createMBOM.MfgItemInstantiationInformationDTO;
import com.lanvebex.restWebServicesBase.helpers.ImmutableUtils;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public record CreateRefsOutput(Map<String, MfgItemInstantiationInformationDTO> instantiationActionsMap,
                               Map<String, String> childrenMap,
                               Map<String, String> prdOccPathToRefPIDMap,
                               Map<String, String> virtualIDToMBOMRefMap) {

    public static CreateRefsOutput empty() {
        return new CreateRefsOutput(Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap(),
                Collections.emptyMap());
    }

    public CreateRefsOutput combine(CreateRefsOutput that) {
        // Each map is merged only with its own counterpart, and ImmutableUtils.mergeMaps decides
        // which side wins when both hold the same key.
        return new CreateRefsOutput(ImmutableUtils.mergeMaps(this.instantiationActionsMap, that.instantiationActionsMap),
                ImmutableUtils.mergeMaps(this.childrenMap, that.childrenMap),
                ImmutableUtils.mergeMaps(this.prdOccPathToRefPIDMap, that.prdOccPathToRefPIDMap),
                ImmutableUtils.mergeMaps(this.virtualIDToMBOMRefMap, that.virtualIDToMBOMRefMap));
    }

    public static CreateRefsOutput emptyWithVirtualIDToMBOMRefMap(Map<String, String> virtualIDToMBOMRefMap) {
        // A null map is rejected here, so it cannot enter the record through this factory; the
        // other three fields stay empty.
        Objects.requireNonNull(virtualIDToMBOMRefMap);
        return new CreateRefsOutput(
                Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap(), virtualIDToMBOMRefMap);
    }

    public static CreateRefsOutput fromDTO(CreateRefsOutputDTO dto) {
        return new CreateRefsOutput(dto.instantiationActionsMap, dto.childrenMap, dto.prdOccPathToRefPIDMap,
                dto.virtualIDToMBOMRefMap);
    }
}
