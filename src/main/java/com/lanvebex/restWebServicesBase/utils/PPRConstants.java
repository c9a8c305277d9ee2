/*
 * Collects shared string constants in one place: mostly lowercase keys such as attribute names and
 * result section names, plus a few preference and mode names with capitalised values.
 */
package com.lanvebex.restWebServicesBase.utils;

public class PPRConstants {
  /**
   * All constants share this single comma-separated declaration, so a new one is added as another
   * name = value pair before the semicolon after ON_PREMISE; PLMEntityDot alone ends with a dot.
   */
  public final static String
    V_Name = "V_Name",
    REVISION = "revision",
    ORIGINATED_DATE = "originated",
    CURRENT_STATE = "current",
    REFERENCE = "reference",
    PLMEntityDot = "PLMEntity.",
    RESULTS = "results",
    OneDelmiaAggregationMode = "oneDelmiaAggregationMode",
    ALLOW_SINGLE_ITEM_ARG = "AllowSingleItemArg",
    MFGITEM_TYPE_PREFERENCE = "MfgItemTypePreference",
    MFG_RAW_TYPE = "MfgRawType",
    MFG_DEFORMED_TYPE = "MfgDeformedType",

    INSTANCESANDREFERENCES = "instancesAndReferences",
    REUSED_REFERENCES = "reusedReferences",
    CONNECTIONS = "connections", 
    USAGEPOINTS = "usagePoints",
    DELETED_OBJECTS = "deletedObjects", 
    REVISED_OBJECTS = "revisedObjects",
    DELETED_CONNECTIONS = "deletedConnections",
    DELETED_USAGEPOINTS = "deletedUsagePoints",

	ON_PREMISE = 	"OnPremise";
}
