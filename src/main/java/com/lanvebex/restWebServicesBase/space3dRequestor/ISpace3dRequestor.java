package com.lanvebex.restWebServicesBase.space3dRequestor;

import com.lanvebex.restWebServicesBase.WebServiceContextBase;
import com.lanvebex.restWebServicesBase.dto.NodeConfigXMLAttributeConditions;
import com.lanvebex.restWebServicesBase.dto.createMBOM.CreateInstsAndLinksOutputDTO;
import com.lanvebex.restWebServicesBase.dto.createMBOM.CreateRefsOutputDTO;
import com.lanvebex.restWebServicesBase.dto.createMBOM.MfgItemInstantiationInformationDTO;
import com.lanvebex.restWebServicesBase.dto.createMBOM.ProcessChildrenDto;
import com.lanvebex.restWebServicesBase.dto.createMBOM.SLILCreationDetails;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.helpers.tuples.Tuple2;
import com.lanvebex.restWebServicesBase.mbomHelpers.BaseLineState;
import com.lanvebex.restWebServicesBase.mbomHelpers.ChildrenDetails;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMPrefs;
import com.lanvebex.restWebServicesBase.mbomHelpers.DgtMfgPreferences;
import com.lanvebex.restWebServicesBase.mbomHelpers.EbomMbomInfo;
import com.lanvebex.restWebServicesBase.monoids.MapMonoid;
import com.lanvebex.restWebServicesBase.monoids.ResultMapContainer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Space operations used to build an MBOM: reading children and titles, creating refs, instances
 * and links, and computing the next level of actions. Every remote call returns a future.
 */
public interface ISpace3dRequestor {

    /**
     * Executes a check to determine if the given MBOM id has at least 1 child
     *
     * @param ctx
     * @param mbomId
     * @return success = nb children > 0, failure = parent not found, not a MBOM,..
     */
    CompletableFuture<Boolean> doesMBOMHaveChildren(WebServiceContextBase ctx, String mbomId);

    String getOwner(WebServiceContextBase ctx);

    CompletableFuture<Map<String, String>> getRefTitles(WebServiceContextBase ctx, List<String> refIds);

    CompletableFuture<Map<String, Map<String, String>>> getNotifMessages4CreateMBOM(WebServiceContextBase ctx
            , List<String> messageKeys, List<String> messageKeysWith2Params);

    CompletableFuture<BaseLineState> getBaseLineStateValues(WebServiceContextBase ctx);

    CompletableFuture<DgtMfgPreferences> getDMServerPreferences(WebServiceContextBase ctx);

    CompletableFuture<Map<String, Object>> checkAndCreateScopeILLinksForTopNode(WebServiceContextBase ctx
            , SLILCreationDetails slilCreationDetails);

    CompletableFuture<NodeConfigXMLAttributeConditions> readPhantomXML(WebServiceContextBase ctx, String phantomParentId);

    /**
     * The scope creation mode and the owner are passed through with each child lookup.
     */
    CompletableFuture<ChildrenDetails> getChildren(WebServiceContextBase ctx
            , String objectId
            , String parentId
            , NodeConfigXMLAttributeConditions xmlAttrCondition
            , CreateMBOMEnums.ScopeCreation scopeCreation
            , String owner);

    /**
     * Create reference in Space
     *
     * @param ctx             Prefix with the tenant
     * @param objs2Process    input objects' relations
     * @param resultsFromPrev previous result prefix with the tenant
     * @param owner           user in creation
     * @return result prefix with the tenant
     */
    CompletableFuture<CreateRefsOutputDTO> createRefs(WebServiceContextBase ctx
            , Map<String, MfgItemInstantiationInformationDTO> objs2Process
            , Map<String, String> resultsFromPrev
            , String owner);

    /**
     * Create instances and links in Space
     *
     * @param ctx             Prefix with the tenant
     * @param objs2Process    input objects' relations
     * @param isILLink        marker to know if we ae creating IL links or not
     * @param owner           user in creation
     * @return result prefix with the tenant
     */
    CompletableFuture<CreateInstsAndLinksOutputDTO> createInstsAndLinks(WebServiceContextBase ctx
            , Map<String, MfgItemInstantiationInformationDTO> objs2Process
            , boolean isILLink
            , String owner);

    /**
     * Compute all the actions from a parent
     *
     * @param ctx              Prefix with the tenant
     * @param childrenObjs     the children objects
     * @param parentMFGId      the parent ID to attach
     * @param connectionRootId the connection root ID
     * @param phantomDetail    the phantom configuration root
     * @param owner            connected user
     * @param createMBOMPrefs  the MBOM creation configuration
     * @return the list of instantiation transfert object & cost of creation
     */
    CompletableFuture<Tuple2<Map<String, MfgItemInstantiationInformationDTO>, MapMonoid<String, Double>>>
    computeActions(WebServiceContextBase ctx
            , ChildrenDetails childrenObjs
            , String parentMFGId
            , String connectionRootId
            , NodeConfigXMLAttributeConditions phantomDetail
            , String owner
            , CreateMBOMPrefs createMBOMPrefs
            , BaseLineState baseLineSv);

    /**
     * Filter on next parents to have their children
     *
     * @param objs2NestedCall           the input to the next parents
     * @return the input to the children of the next to the next parents
     */
    CompletableFuture<Tuple2<Map<String, MfgItemInstantiationInformationDTO>, MapMonoid<String, Double>>>
    computeNextActions(WebServiceContextBase ctx
            , Map<String, String> mfgRefs
            , Map<String, String> objs2NestedCall
            , NodeConfigXMLAttributeConditions xmlAttributeConditions
            , String owner
            , CreateMBOMPrefs createMBOMPrefs
            , BaseLineState baseLineSv);

    /**
     * Remove next input for failed parents
     *
     * @param mfgInstantiations2Process MFGInstantiations to remove
     * @param failedParents             parents failed
     * @return Input to children of the valid parents
     */
    default Map<String, MfgItemInstantiationInformationDTO> removeNextActionsOfFailed(Map<String, MfgItemInstantiationInformationDTO> mfgInstantiations2Process
            , List<String> failedParents) {
        // With no failed parents the same map instance is returned, not a copy, so a caller that
        // changes the result also changes its input.
        if (failedParents.isEmpty()) {
            return mfgInstantiations2Process;
        } else {
            // Keys listed in failedParents are dropped, so children of a failed parent are not
            // processed further.
            return JavaUtils.removeEntriesFromMap(mfgInstantiations2Process, failedParents);
        }
    }

    /**
     * For each instance key this pairs the EBOM ref id (the value in mfgInstances) with the MBOM
     * ref id stored in results under the same key. A null or empty map gives an immutable empty
     * list.
     */
    default List<EbomMbomInfo> getNextParentsEbomMbomInfos(Map<String, String> mfgInstances, Map<String, String> results) {
        if (mfgInstances == null || mfgInstances.isEmpty()) {
            return Collections.emptyList();
        } else {
            // Stream.toList returns an unmodifiable list, so callers cannot add to the result.
            return mfgInstances.entrySet().stream().map(entry -> {
                final String instKey = entry.getKey();
                final String eBomRefId = entry.getValue();
                // One key with no result fails the whole call with a RuntimeException, so no
                // partial list is returned. For example, mfgInstances {i1 -> e1} with results {i1
                // -> m1} gives EbomMbomInfo(i1, e1, m1). Without i1 in results, the call throws.
                final String mbomRefId = JavaUtils.getFromMap(instKey, results).orElseThrow(() -> new RuntimeException("Ref ID for: " + instKey + " not found"));
                return new EbomMbomInfo(instKey, eBomRefId, mbomRefId);
            }).toList();
        }
    }

    /**
     * Process all the model in a first time creating the refs to a second time update them and at last create the instances
     *
     * @param ctx              Prefix with the tenant
     * @param objs2Process     the mapping object to transfert & locker entry to accelerate process
     * @param costs            monoid of the costs of the action to complete
     * @param errorMsg         monoid of the error(warning) message to display to user
     * @param connectionRootId the connection root ID
     * @param phantomDetail    the phantom configuration root
     * @param owner            connected user
     * @param prefs            MBOM creation configuration
     * @param baselineSv       Baseline state Values
     * @return the list of values that were instantiations
     */
    CompletableFuture<ResultMapContainer> processActions(WebServiceContextBase ctx
            , Map<String, MfgItemInstantiationInformationDTO> objs2Process
            , MapMonoid<String, Double> costs
            , MapMonoid<String, String> errorMsg
            , NodeConfigXMLAttributeConditions phantomDetail
            , String owner, CreateMBOMPrefs prefs
            , BaseLineState baselineSv);

    /**
     * Process the children of the current model (all the parents)
     *
     * @param ctx             Prefix with the tenant
     * @param processChildren dto to call the next children
     * @return the list of instantiations & accumulated cost & accumulated errors
     */
    CompletableFuture<Map<String, Object>> processChildren(WebServiceContextBase ctx, ProcessChildrenDto processChildren);
}
