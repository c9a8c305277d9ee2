/*
 * Static helpers for manufacturing BOM creation. They map a scope keyword to ScopeCreation and
 * choose creation-type strings from made-from details, deformed-item details or the create mode.
 * They also convert instantiation-action maps between CM and DTO forms and build "title revision"
 * labels for references. The methods share no state. The private getCreationType is reached only
 * through the two Optional wrappers, which skip it when no made-from part or deformed item is
 * given.
 */
package com.lanvebex.restWebServicesBase.utils;

import static com.lanvebex.restWebServicesBase.ShortAttribute.ofName;
import static com.lanvebex.restWebServicesBase.helpers.JavaUtils.getFirstElementSafe;
import static com.lanvebex.restWebServicesBase.helpers.JavaUtils.getFromMap;
import static com.lanvebex.restWebServicesBase.helpers.JavaUtils.map2;

import com.lanvebex.restWebServicesBase.ShortAttribute;
import com.lanvebex.restWebServicesBase.dto.createMBOM.ChildrenOccurencesDetails;
import com.lanvebex.restWebServicesBase.dto.createMBOM.DtoUtil;
import com.lanvebex.restWebServicesBase.dto.createMBOM.MfgItemInstantiationInformationDTO;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.CreateMode;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.ScopeCreation;
import com.lanvebex.restWebServicesBase.mbomHelpers.MfgItemInstantiationInformationCM;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Static utility class with shared functionality for MBOM creation
 *
 */
public class CreateMBOMBaseUtils {

	  /** 
	   * Prepends the occurrence path prefix to the children occurrence details,
	   * unless the scope creation covers all children.
	   * 
	   * @param occTreePathPrefixToBeSet occurrence path prefix
	   * @param childrenOccDetails children occurrence details
	   * @param scopeCreation selected scope creation
	   * @return the children occurrence details, prefixed if required
	   */
	  public static ChildrenOccurencesDetails prependOccPathPrefixIfRequired(String occTreePathPrefixToBeSet, ChildrenOccurencesDetails childrenOccDetails, ScopeCreation scopeCreation) {
		  
		  
		  // Only ForAllChildren keeps the details unprefixed; None, ForLeafChildren and a null
		  // scope all reach the prepend call.
		  if (ScopeCreation.ForAllChildren != scopeCreation) {
			  childrenOccDetails = DtoUtil.prependOccPathPrefix(occTreePathPrefixToBeSet, childrenOccDetails);
		  }
		  
		  return childrenOccDetails;
		  
	  }
	  
	  /**
	   * Parses and converted a String to ScopeCreation enumerator
	   * @param vaultConfigName name selected for vault config of BOM
	   * @return corresponding entry from Enum ScopeCreation
	   */
	  public static ScopeCreation parseScopeSelection(String vaultConfigName) {
		  ScopeCreation returnScopeCreation = null;
		  // Matching ignores case, so "AllLevel" and "LEAF" both map, and any unrecognised keyword
		  // gives None just like "none". A null name throws NullPointerException here.
		  switch(vaultConfigName.toLowerCase())
		  {
		  case "alllevel" : returnScopeCreation = ScopeCreation.ForAllChildren;break;
		  case "leaf" : returnScopeCreation = ScopeCreation.ForLeafChildren;break;
		  case "none" : returnScopeCreation = ScopeCreation.None;break;
		  default : returnScopeCreation = ScopeCreation.None;break;
		  }
		  return returnScopeCreation;
	  }
	  
		
	  
	  
	  /* -----------------
		   	Retrieve creation value methods
	     -----------------  */
		
	  /**
	   * 
	   * Gets the correct creation type based on the made from details
	   * 
	   * @param madeFromDetails
	   * @return creation type from CS
	   */
	  private static String getCreationType(Map<String, String> madeFromDetails) 
	  {
	  	  // The map must hold AllowSingleItemArg, or the equalsIgnoreCase call throws
	  	  // NullPointerException; any value other than Disabled (case ignored) takes the else
	  	  // branch.
	  	  String creationType;
		  
		  // Manage Single Part
		  if(madeFromDetails.get("AllowSingleItemArg").equalsIgnoreCase("Disabled"))
		  {
			  // With single items disabled, a ManufacturedMaterial preference gives
			  // CreateMaterial, and any other or absent preference gives ElementaryEndItem.
			  creationType = getFromMap("MfgItemTypePreference", madeFromDetails).filter(mfgType -> mfgType.equals("ManufacturedMaterial")).map(mfgType -> "DELAsmAssemblyModelDisciplines/CreateMaterial").orElseGet(() -> "DELAsmAssemblyModelDisciplines/ElementaryEndItem");
		  }
		  else
		  {
			  // MfgRawType takes precedence over MfgDeformedType, and Provide is used only when
			  // neither key yields a value.
			  creationType = getFromMap("MfgRawType", madeFromDetails).or(() -> getFromMap("MfgDeformedType", madeFromDetails)).orElseGet(() -> "DELAsmAssemblyModelDisciplines/Provide");
		  }
		  return creationType;
	  }
	  
	  public static boolean isMakeFromOrDeformedPart(List<Map<String, String>> madeFromParts, Map<String, String> mfgDeformedPart)
	  {
		  // True when the list has at least one made-from part or a deformed part is given; a null
		  // or empty list together with a null deformed part gives false.
		  return !(Objects.isNull(madeFromParts) || madeFromParts.isEmpty()) || !Objects.isNull(mfgDeformedPart);
	  }
	  
	  /**
	   * Retrieves the set of possible creation types for given internal parts.
	   * 
	   * @param partDetails part details
	   */
	  public static Set<String> getPossibleCreationTypes(Map<String, String> partDetails) {
		  
		  var allowSingleItemConfig = partDetails.get("AllowSingleItemArg");
		  Set<String> creationTypes = new HashSet<>();
		  
		  if(allowSingleItemConfig.equalsIgnoreCase("Disabled"))
		  {
			  creationTypes.add("DELAsmAssemblyModelDisciplines/CreateMaterial");
			  creationTypes.add("DELAsmAssemblyModelDisciplines/ElementaryEndItem");
		  }
		  else
		  {
			  // Provide is added in every case here, next to the raw or deformed type when one is
			  // found, so the set holds each value getCreationType can return for the same map.
			  getFromMap("MfgRawType", partDetails).or(() -> getFromMap("MfgDeformedType", partDetails)).ifPresent(raw -> creationTypes.add(raw));
			  creationTypes.add("DELAsmAssemblyModelDisciplines/Provide");
		  }
		  
		  return creationTypes;
	  }
	  
	  public static Optional<String> getCreationTypeBasedOnMadeFrom(List<Map<String, String>> madeFromInfoData) {
		  // Only the first made-from entry decides the type; later entries are ignored.
		  return getFirstElementSafe(madeFromInfoData).map(madeFromPart -> CreateMBOMBaseUtils.getCreationType(madeFromPart));
	  }
	  
	  public static Optional<String> getCreationTypeBasedOnDeformedItem(Map<String, String> deformedItem) {
		  // A null deformed item yields an empty Optional without calling getCreationType.
		  return Optional.ofNullable(deformedItem).map(deformedPart -> CreateMBOMBaseUtils.getCreationType(deformedPart));
	  }
	  
	  public static String getCreationTypeBasedOnCreateMode(CreateMode createMode, Boolean isExternalResourceChild) {
		  String creationTypeToReturn;
		  // Only Make mode can give CreateAssembly, and only for a non-external child; a null flag
		  // in Make mode throws NullPointerException on unboxing, while every other mode returns
		  // Provide without reading the flag.
		  if(createMode == CreateMode.Make) {
			  creationTypeToReturn = isExternalResourceChild ? "DELAsmAssemblyModelDisciplines/Provide" : "DELAsmAssemblyModelDisciplines/CreateAssembly";
		  } else {
			  creationTypeToReturn = "DELAsmAssemblyModelDisciplines/Provide";
		  }
		  
		  return creationTypeToReturn;
	  }
	  
	  	  
	  public static Map<String, MfgItemInstantiationInformationDTO> instantiationActionsToDTO(Map<String, MfgItemInstantiationInformationCM> actionsMap){
		  Map<String, MfgItemInstantiationInformationDTO> mapToReturn = new HashMap<>();
		  for(Entry<String, MfgItemInstantiationInformationCM> entry :  actionsMap.entrySet()) {
			  // Keys are kept as they are; the result is a new HashMap, so the entry order is not
			  // preserved.
			  mapToReturn.put(entry.getKey(), entry.getValue().toDTO());
		  }
		  return mapToReturn;
	  }
	  
	  public static Map<String, MfgItemInstantiationInformationCM> dtoToMfgInstantiationActions(Map<String, MfgItemInstantiationInformationDTO> actionsMap){
		  Map<String, MfgItemInstantiationInformationCM> mapToReturn = new HashMap<>();
		  for(Entry<String, MfgItemInstantiationInformationDTO> entry :  actionsMap.entrySet()) {
			  // Inverse of instantiationActionsToDTO: each DTO is turned back through its builder.
			  mapToReturn.put(entry.getKey(), MfgItemInstantiationInformationCM.fromDTO(entry.getValue()).build());
		  }
		  return mapToReturn;
	  }
	  
	  public static Map<String, String> getRefTitleWithRevision(final List<String> referenceIds, final Map<String, Map<ShortAttribute, String>> referenceAttributes) {	  
		  ShortAttribute title = ofName("V_Name");
		  ShortAttribute revision = ofName("revision");
		  return referenceIds
				  .stream()
				  .map(referenceId -> {
					  Optional<Map<ShortAttribute, String>> referenceAttrs = getFromMap(referenceId, referenceAttributes);
					  Optional<String> refTitle = referenceAttrs.flatMap(attributes -> getFromMap(title, attributes));
					  Optional<String> revisionId = referenceAttrs.flatMap(attributes -> getFromMap(revision, attributes));
	
					  // The label joins V_Name and revision with one space, e.g. "Bracket" and "B"
					  // give "Bracket B"; if the reference or either attribute is missing, the
					  // whole call fails with a RuntimeException naming the id.
					  String refTitleWithRevision = map2(refTitle, revisionId, (t, r) -> t + " " + r).orElseThrow(() -> new RuntimeException("Couldn't retrieve refTitle and revision for "+referenceId));
					  return Map.entry(referenceId, refTitleWithRevision);
				  })
				  .collect(Collectors.toMap(Entry::getKey, Entry::getValue, JavaUtils::mergeTakeReplacement, LinkedHashMap::new));
	  }
	  
}
