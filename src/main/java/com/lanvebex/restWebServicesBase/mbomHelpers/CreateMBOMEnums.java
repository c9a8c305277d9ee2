/*
 * Groups four enums for MBOM creation options and outcomes. Only MfgItemInstantionAction carries a
 * numeric code, running from 0 for Ignore to 3 for Phanthom, read through getValue.
 */
package com.lanvebex.restWebServicesBase.mbomHelpers;

public class CreateMBOMEnums {
  public enum CreateMode {
    Make, Buy
   };
  public enum ScopeCreation {
    ForAllChildren, ForLeafChildren, None
  };

  public enum ParentWorkUnderStatus {
    isValid, isNotValid_As_NoInputCA_ButAggMfgIsControlledByCA, isNotValid_As_InputCA_AggMfgCA_AreDifferernt
  }
  public enum MfgItemInstantionAction
  {
    Ignore(0), Create(1), Reuse (2), Phanthom(3);
    private int value;
    MfgItemInstantionAction(int value) { this.value = value; }
    public int getValue() { return value; }
  }
}
