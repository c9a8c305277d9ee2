/*
 * Pairs a result map container with a list of failed path strings so that partial outputs can be
 * folded together. empty gives the starting value, combine merges the maps through
 * ResultMapContainer.combine and joins the failure lists with ImmutableUtils.concatList, and
 * fromDTO wraps a transfer object's result map and failure list.
 */
package com.lanvebex.restWebServicesBase.monoids;

import com.lanvebex.restWebServicesBase.dto.createMBOM.CreateInstsAndLinksOutputDTO;
import com.lanvebex.restWebServicesBase.helpers.ImmutableUtils;

import java.util.Collections;
import java.util.List;

public record CreateInstsAndLinksOutput(ResultMapContainer resultMapContainer,
                                        List<String> failedPrdOccPathStrList) {

    public static CreateInstsAndLinksOutput empty() {
        return new CreateInstsAndLinksOutput(ResultMapContainer.empty(), Collections.emptyList());
    }

    public CreateInstsAndLinksOutput combine(CreateInstsAndLinksOutput that) {
        return new CreateInstsAndLinksOutput(this.resultMapContainer.combine(that.resultMapContainer),
                ImmutableUtils.concatList(this.failedPrdOccPathStrList, that.failedPrdOccPathStrList));
    }

    public static CreateInstsAndLinksOutput fromDTO(CreateInstsAndLinksOutputDTO output) {
        return new CreateInstsAndLinksOutput(ResultMapContainer.of(output.resultMap), output.failedPrdOccPathStrList);
    }
}
