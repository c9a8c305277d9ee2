/*
 * Immutable description of what to do for one manufacturing item. It holds the action, type, reuse
 * and target identifiers, scope and implement flags, made-from and deformed-part data, and a
 * ReportInfo with error and warning messages. Instances are made only through the nested Builder.
 * of() starts from an action with empty-string defaults, copy() seeds a builder from an existing
 * instance, and fromDTO() seeds one from a DTO, folding its messages into a fresh ReportInfo.
 * toDTO() flattens the result back and splits the ReportInfo into its error and warning messages.
 */
package com.lanvebex.restWebServicesBase.mbomHelpers;

import com.lanvebex.restWebServicesBase.dto.createMBOM.MfgItemInstantiationInformationDTO;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.MfgItemInstantionAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MfgItemInstantiationInformationCM {
  private final MfgItemInstantionAction action;
  private final String type;
  private final String reuseReferenceID;
  private final String targetMfgItem;
  private final boolean createScope;
  private final boolean createImplement;
  private final String virtualID;
  private final String targetMfgVirtualID;
  private final List<Map<String, String>> listEngMadeFrom;
  private final Map<String, String> deformedPartMap;
  private final boolean bProposedByOOTB;
  private final ReportInfo reportInfo;

  /**
   * Takes each value from the builder as it stands, without validating any of them; list and map
   * references are stored as the builder holds them.
   */
  private MfgItemInstantiationInformationCM(final Builder builder){
    action = builder.action;
    type = builder.type;
    reuseReferenceID = builder.reuseReferenceID;
    targetMfgItem = builder.targetMfgItem;
    createScope = builder.createScope;
    createImplement = builder.createImplement;
    virtualID = builder.virtualID;
    targetMfgVirtualID = builder.targetMfgVirtualID;
    listEngMadeFrom = builder.listEngMadeFrom;
    deformedPartMap = builder.deformedPartMap;
    bProposedByOOTB = builder.bProposedByOOTB;
    reportInfo = builder.reportInfo;
  }

  public MfgItemInstantionAction action(){
    return action;
  }
  public String type(){
    return type;
  }
  public String reuseReferenceID(){
    return reuseReferenceID;
  }
  public String targetMfgItem(){
    return targetMfgItem;
  }
  public boolean createScope(){
    return createScope;
  }
  public boolean createImplement(){
    return createImplement;
  }
  public String virtualID(){
    return virtualID;
  }
  public String targetMfgVirtualID(){
    return targetMfgVirtualID;
  }
  public List<Map<String, String>> listEngMadeFrom(){
    return listEngMadeFrom;
  }
  public Map<String, String> deformedPartMap(){
    return deformedPartMap;
  }
  public boolean bProposedByOOTB(){
    return bProposedByOOTB;
  }
  public ReportInfo reportInfo(){
    return reportInfo;
  }


  public static Builder of(final MfgItemInstantionAction action){
    return new Builder(action);
  }

  /**
   * Returns a builder rather than an instance, so callers can change some fields before calling
   * build(); the original is left untouched.
   */
  public static Builder copy(final MfgItemInstantiationInformationCM report){
    return Builder.from(report);
  }

  public static Builder fromDTO(final MfgItemInstantiationInformationDTO dto){
    return Builder.from(dto);
  }
  /**
   * Requires a non-null reportInfo. The builder's default is an empty ReportInfo, but passing null
   * to reportInfo() would make this throw NullPointerException.
   */
  public MfgItemInstantiationInformationDTO toDTO(){
    return new MfgItemInstantiationInformationDTO(action, type, reuseReferenceID, targetMfgItem
    ,createScope, createImplement, virtualID, targetMfgVirtualID, listEngMadeFrom, deformedPartMap
    ,bProposedByOOTB, reportInfo.errorMessage(), reportInfo().warningMessages());
  }

  public static class Builder{
    private MfgItemInstantionAction action;
    /**
     * Strings default to "" and booleans to false, so an object built straight from of() has no
     * null strings. The list and map stay null until set.
     */
    private String type="";
    private String reuseReferenceID="";
    private String targetMfgItem="";
    private boolean createScope= false;
    private boolean createImplement= false;
    private String virtualID="";
    private String targetMfgVirtualID="";
    private List<Map<String, String>> listEngMadeFrom;
    private Map<String, String> deformedPartMap;
    private boolean bProposedByOOTB;
    /**
     * Each builder gets its own empty ReportInfo, so builders never share a default report.
     */
    private ReportInfo reportInfo = new ReportInfo.Builder().build();

    public Builder(final MfgItemInstantionAction action){
      this.action = action;
    }
    private Builder(MfgItemInstantionAction action, String type, String reuseReferenceID,
        String targetMfgItem, boolean createScope, boolean createImplement, String virtualID,
        String targetMfgVirtualID, List<Map<String, String>> listEngMadeFrom,
        Map<String, String> deformedPartMap, boolean bProposedByOOTB, ReportInfo reportInfo){
      this.action= action;
      this.type = type;
      this.reuseReferenceID = reuseReferenceID;
      this.targetMfgItem = targetMfgItem;
      this.createScope = createScope;
      this.createImplement = createImplement;
      this.virtualID = virtualID;
      this.targetMfgVirtualID = targetMfgVirtualID;
      // Seeding from an instance or DTO copies the list and map, so later changes to the builder's
      // collections do not reach the source; null stays null. The list copy is shallow: the inner
      // maps are still shared.
      this.listEngMadeFrom = listEngMadeFrom != null ? new ArrayList<>(listEngMadeFrom) : null;
      this.deformedPartMap = deformedPartMap != null ? new HashMap<>(deformedPartMap) : null;
      this.bProposedByOOTB = bProposedByOOTB;
      this.reportInfo = reportInfo;
    }

    /**
     * Reads the instance's private fields directly. The ReportInfo reference is reused, not
     * copied.
     */
    public static Builder from(MfgItemInstantiationInformationCM report){
      return new Builder(report.action, report.type, report.reuseReferenceID
      , report.targetMfgItem, report.createScope, report.createImplement, report.virtualID
      , report.targetMfgVirtualID, report.listEngMadeFrom, report.deformedPartMap
      , report.bProposedByOOTB, report.reportInfo);
    }
    /**
     * The DTO's error message and warning messages are rebuilt into a new ReportInfo; every other
     * DTO field maps one to one, with the action read from the capitalised Action field.
     */
    public static Builder from(MfgItemInstantiationInformationDTO dto){
      final var reportInfo = new ReportInfo.Builder()
          .addErrorMessage(dto.errorMessage).addWarningMessages(dto.warningMessages)
          .build();
      return new Builder(dto.Action, dto.Type, dto.reuseReferenceID, dto.targetMfgItem
          , dto.createScope
          , dto.createImplement, dto.virtualID, dto.targetMfgVirtualID, dto.listEngMadeFrom
          , dto.deformedPartMap, dto.bProposedByOOTB, reportInfo);
    }

    public Builder action(final MfgItemInstantionAction action){
      this.action = action;
      return this;
    }
    public Builder type(final String type){
      this.type = type;
      return this;
    }
    public Builder reuseReferenceID(final String reuseReferenceID){
      this.reuseReferenceID = reuseReferenceID;
      return this;
    }
    public Builder targetMfgItem(final String targetMfgItem){
      this.targetMfgItem = targetMfgItem;
      return this;
    }
    public Builder createScope(final boolean isCreateScopeEnable){
      this.createScope = isCreateScopeEnable;
      return this;
    }
    public Builder createImplement(final boolean isCreateImplementEnable){
      this.createImplement = isCreateImplementEnable;
      return this;
    }
    public Builder virtualID(final String virtualID){
      this.virtualID = virtualID;
      return this;
    }
    public Builder targetMfgVirtualID(final String targetMfgVirtualID){
      this.targetMfgVirtualID = targetMfgVirtualID;
      return this;
    }
    /**
     * Stored as given, with no copy, unlike the seeding constructor.
     */
    public Builder listEngMadeFrom(final List<Map<String, String>> listEngMadeFrom){
      this.listEngMadeFrom = listEngMadeFrom;
      return this;
    }
    public Builder deformedPartMap(final Map<String, String> deformedPartMap){
      this.deformedPartMap = deformedPartMap;
      return this;
    }
    public Builder bProposedByOOTB(final boolean bProposedByOOTB){
      this.bProposedByOOTB = bProposedByOOTB;
      return this;
    }
    public Builder reportInfo(final ReportInfo report){
      this.reportInfo = report;
      return this;
    }

    /**
     * Each call makes a new instance from the builder's current values, so one builder can produce
     * several objects. Those objects share the builder's list, map and ReportInfo references.
     */
    public MfgItemInstantiationInformationCM build(){
      return new MfgItemInstantiationInformationCM(this);
    }

  }
}
