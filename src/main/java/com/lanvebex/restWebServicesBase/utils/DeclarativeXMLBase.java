package com.lanvebex.restWebServicesBase.utils;

import com.lanvebex.restWebServicesBase.ExceptionUtilBase;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.restWebServicesBase.WebServiceContextBase;
import com.lanvebex.restWebServicesBase.dto.NodeConfigXMLAttributeConditions;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.ext.XLogger;

/**
 * Loads attribute-name-to-regex conditions for reference and instance attributes in the
 * background. A subclass must call exactly one init method before any query, and waitTillReady
 * before the isConfigured checks.
 */
public abstract class DeclarativeXMLBase implements IDeclarativeXMLAttributes {
  // Constants
  private static final String reference = "reference";
  private static final String instance = "instance";

  private static final String XMLNode_Condition = "Condition";
  private static final String XMLNode_Validation = "Validation";
  private static final String XMLNode_Attribute = "Attribute";

  private static final String XMLNodeAttr_name = "name";
  private static final String XMLNodeAttr_value = "value";

  private static final String INSTANCE_ATTRIBUTES = "instanceAttributes";

  private static final String REFERENCE_ATTRIBUTES = "referenceAttributes";
  private final String XMLInfo_FileName;
  private final String XMLNode_Master;
  private final WebServiceContextBase webServiceContext;

  // Regex patterns for reference attributes
  private Map<String, Pattern> referenceAttributeRegexMap;

  // Regex patterns for instance attributes
  private Map<String, Pattern> instanceAttributeRegexMap;

  /**
   * Once complete, holds a map keyed by REFERENCE_ATTRIBUTES and INSTANCE_ATTRIBUTES. It is null
   * until an init method runs, so the async getters fail before that.
   */
  private CompletableFuture<Map<String, Map<String, String>>> _readXMLFuture;

  /**
   * Completes only after both regex maps are assigned. Until then those fields are null.
   */
  private CompletableFuture<Void> _postRegexPatternCompilationFuture;

  /**
   * Constructor.
   *
   * @param webServiceContext context of #{@link WebServiceContextBase}
   * @param XMLFileName       configuration xml file name
   * @param masterNode        the master node name (e.g. ExpandNodeConfig)
   */
  protected DeclarativeXMLBase(final WebServiceContextBase webServiceContext, final String XMLFileName, final String masterNode) {
    this.webServiceContext = webServiceContext;
    this.XMLInfo_FileName =  XMLFileName;
    this.XMLNode_Master = masterNode;
  }

  protected void initRead() {
    // A missing configuration becomes an empty list, so both attribute maps end up empty rather
    // than absent.
    this._readXMLFuture = readXMLFileAsync()
    .thenApply(optionalListOfConditionsMap -> optionalListOfConditionsMap.orElseGet(Collections::emptyList))
    .thenApply(this::readAttributeConditions);

    // Compilation is chained after the read. An invalid regex fails this future, and
    // waitTillReady's join rethrows it as a CompletionException.
    this._postRegexPatternCompilationFuture = this._readXMLFuture.thenAccept(this::setAttributeRegexMaps);
  }

  protected void initReadFromString(final String configXMLAsString) {
    // Checked here so a null string fails on the caller's thread instead of inside the future.
    Objects.requireNonNull(configXMLAsString);

    this._readXMLFuture = this.readXMLStringAsync(configXMLAsString)
    .thenApply(optionalListOfConditionsMap -> optionalListOfConditionsMap.orElseGet(Collections::emptyList))
    .thenApply(this::readAttributeConditions);

    this._postRegexPatternCompilationFuture = this._readXMLFuture.thenAccept(this::setAttributeRegexMaps);
  }

  /**
   * No parsing happens. The given maps go into the result map without copying. Both must be
   * non-null or regex compilation fails the future.
   */
  protected void initWithoutRead(final NodeConfigXMLAttributeConditions attributeConditions) {
    final var refAttributes = attributeConditions.refAttributes;
    final var instAttributes = attributeConditions.instAttributes;

    final var attributesMap = new HashMap<String, Map<String, String>>();
    attributesMap.put(REFERENCE_ATTRIBUTES, refAttributes);
    attributesMap.put(INSTANCE_ATTRIBUTES, instAttributes);

    this._readXMLFuture = CompletableFuture.completedFuture(attributesMap);
    this._postRegexPatternCompilationFuture = this._readXMLFuture.thenAccept(this::setAttributeRegexMaps);
  }

  private void setAttributeRegexMaps(final Map<String, Map<String, String>> attrNameToValueMapping) {
    this.referenceAttributeRegexMap = getCompiledRegexPatternsMap(attrNameToValueMapping.get(REFERENCE_ATTRIBUTES));
    this.instanceAttributeRegexMap = getCompiledRegexPatternsMap(attrNameToValueMapping.get(INSTANCE_ATTRIBUTES));
  }

  /**
   * Read the individual Validation nodes as a list of maps from the configuration XML file.
   */
  protected CompletableFuture<Optional<List<Map<String, Object>>>> readXMLFileAsync() {

    // Reading runs on its own single-thread executor so the constructor's caller is not blocked.
    // The executor is shut down at once: it still runs the read, then its thread ends.
    final var executor = Executors.newSingleThreadExecutor();
    final var readFuture = CompletableFuture.supplyAsync(this::readXMLFile, executor);
    executor.shutdown();
    return readFuture;
  }

  /**
   * Read the individual Validation nodes as a list of maps from the configuration XML file.
   */
  protected Optional<List<Map<String, Object>>> readXMLFile() {
    LogContext loggingContext = this.webServiceContext.getLogContext();

    Map<String, Object> configurationContainer = null;
    List<Map<String, Object>> validations = null;
    try {
      // Only the master node's child of the cached "MfgItems" configuration is used.
      Map<String, Object> cachedConfiguration = ConfigurationXMLUtilBase.getCachedDefaultConfigurationXMLAsMap(webServiceContext, "MfgItems", XMLInfo_FileName);

      // If configuration is read successfully, return the corresponding individual properties
      if(cachedConfiguration != null) {
        if(cachedConfiguration.containsKey(XMLNode_Master)) {
          // Unchecked cast. If the master node is not a Map, the exception is caught below and the
          // container stays null.
          configurationContainer = (Map<String, Object>) cachedConfiguration.get(XMLNode_Master);
          loggingContext.printMapOnDebugLevelWithValue("Fetched " + XMLNode_Master + " and it is: ", configurationContainer);
        }
      }
    } catch (final Exception e) {
      // Exceptions are logged, not rethrown. The finally block still runs and yields an empty
      // Optional.
      loggingContext.println("Exception while initializing  " + XMLNode_Master + ": " + ExceptionUtilBase.getStackTrace(e));
    } finally {
      // Runs on success and failure alike. Exceptions raised here, e.g. from bad casts in the
      // helpers, do propagate and fail the future.
      if(configurationContainer != null){
        List<Map<String, Object>> conditions = getConditionsFromConfig(configurationContainer);
        validations = getValidations(conditions);
      } else {
        loggingContext.println("Couldn't retrieve " + XMLNode_Master + " from: " + XMLInfo_FileName, XLogger.Level.DEBUG);
      }
    }
    return Optional.ofNullable(validations);
  }

  /**
   * Read the individual Validation nodes as a list of maps from the provided configuration XML string.
   *
   * @param NodeConfigXMLAsString - the string representation of a configuration XML
   */
  protected CompletableFuture<Optional<List<Map<String, Object>>>> readXMLStringAsync(final String NodeConfigXMLAsString) {

    final var executor = Executors.newSingleThreadExecutor();
    final var readFuture = CompletableFuture.supplyAsync(() -> readXMLString(NodeConfigXMLAsString), executor);
    executor.shutdown();
    return readFuture;
  }

  /**
   * Read the individual Validation nodes as a list of maps from the provided configuration XML string.
   *
   * @param NodeConfigXMLAsString - the string representation of a configuration XML
   */
  protected Optional<List<Map<String, Object>>> readXMLString(final String NodeConfigXMLAsString) {
    Objects.requireNonNull(NodeConfigXMLAsString);

    LogContext loggingContext = this.webServiceContext.getLogContext();

    List<Map<String, Object>> validations = null;

    Optional<Map<String, Object>> configurationContainerOpt = ConfigurationXMLUtilBase.getXMLConfigFromString(this.webServiceContext, NodeConfigXMLAsString, "MfgItems", XMLInfo_FileName);
    // Unlike the file path, a master node that is not a Map is filtered out instead of cast.
    Map<String, Object> configurationContainer = configurationContainerOpt.flatMap(container -> JavaUtils.getFromMap(XMLNode_Master, container))
        .filter(o -> o instanceof Map).map(valueMap -> (Map<String, Object>) valueMap)  // cast the value to Map
        .orElse(null);

    // Logged even when the container is null.
    loggingContext.printMapOnDebugLevelWithValue("Fetched " + XMLNode_Master + " and it is: ", configurationContainer);

    if(configurationContainer != null) {
      List<Map<String, Object>> conditions = getConditionsFromConfig(configurationContainer);
      validations = getValidations(conditions);
    } else {
      loggingContext.println("Couldn't retrieve " + XMLNode_Master + " from: " + XMLInfo_FileName, XLogger.Level.DEBUG);
    }
    return Optional.ofNullable(validations);
  }

  private List<Map<String, Object>> getConditionsFromConfig(final Map<String, Object> ConfigNodeAsMap) {
    List<Map<String, Object>> conditions = new ArrayList<>();
    if(ConfigNodeAsMap != null){
      if(ConfigNodeAsMap.containsKey(XMLNode_Condition)) {
        final Object conditionsnode = ConfigNodeAsMap.get(XMLNode_Condition);
        // A single child arrives as a Map and repeated children as a List, so both are accepted.
        // Any other type is ignored, and list elements are cast unchecked.
        if (conditionsnode instanceof final Map<?, ?> conditionsMap) {
          conditions.add((Map<String, Object>) conditionsMap);
        } else if (conditionsnode instanceof final List<?> conditionsList) {
          conditions.addAll((List<Map<String, Object>>) conditionsList);
        }
      }
    }
    return conditions;
  }

  /**
   * Same Map-or-List handling for each Condition's Validation children. Condition order is
   * preserved.
   */
  private List<Map<String, Object>> getValidations(final List<Map<String, Object>> conditions){
    List<Map<String, Object>> validations = new ArrayList<>();
    if(conditions.size() > 0){
      for(Map<String, Object> condition : conditions) {
        if(condition.containsKey(XMLNode_Validation)) {
          final Object validationsnode = condition.get(XMLNode_Validation);
          if (validationsnode instanceof final Map<?, ?> validationsMap) {
            validations.add((Map<String, Object>) validationsMap);
          } else if (validationsnode instanceof final List<?> validationsList) {
            validations.addAll((List<Map<String, Object>>) validationsList);
          }
        }
      }
    }
    return validations;
  }

  /**
   * A null validation or a missing Attribute node gives an empty list.
   */
  private List<Map<String, String>> getAttributeConditions(final Map<String, Object> validation) {
    List<Map<String, String>> attributeConditions = new ArrayList<>();
    if(validation != null){
      final Object attrCondnNode = validation.get(XMLNode_Attribute);
      if (attrCondnNode instanceof final Map<?,?> attrConditionMap) {
        attributeConditions.add((Map<String, String>) attrConditionMap);
      } else if (attrCondnNode instanceof final List<?> attrConditionList) {
        attributeConditions.addAll((List<Map<String, String>>) attrConditionList);
      }
    }
    return attributeConditions;
  }

  /**
   * Read the attribute conditions for instance and reference attributes for each node from the given validation nodes
   *
   * @param validationsContainer - the list of maps where each map represents a "Validation" node, containing the attribute conditions.
   */
  private Map<String, Map<String, String>> readAttributeConditions(final List<Map<String, Object>> validationsContainer) {
    // attribute[1] is the text after the last dot, compared case-insensitively. Anything other
    // than reference or instance is dropped.
    final Function<String[], String> attrType = attribute -> {
      String type;
      String attrTypeFromXML = attribute[1];
      if (attrTypeFromXML.equalsIgnoreCase(reference)) {
        type = reference;
      } else if (attrTypeFromXML.equalsIgnoreCase(instance)) {
        type = instance;
      } else {
        type = "unknownType";
      }
      return type;
    };

    final Function<String[], String> attrName = attribute -> attribute[0];

    Map<String, String> referenceAttributes = new HashMap<>();
    Map<String, String> instanceAttributes = new HashMap<>();
    if(validationsContainer.size() > 0) {

      final List<Map<String, String>> attributesList = validationsContainer.stream()
          .flatMap(validation -> getAttributeConditions(validation).stream()).collect(Collectors.toList());

      // Splits at the last dot only: "V_Name.reference" gives ["V_Name", "reference"], and
      // "a.b.instance" gives ["a.b", "instance"]. A name without a dot, or ending in one, gives
      // one part and is skipped.
      final Pattern attrPattern = Pattern.compile("\\.(?=[^.]+$)");

      for (final Map<String, String> attribute : attributesList) {
        // Every Attribute entry must have a name, or isEmpty throws.
        String attrNameFromXML = attribute.get(XMLNodeAttr_name);
        String attrValueFromXML = attribute.get(XMLNodeAttr_value);
        if(!attrNameFromXML.isEmpty()){
          final String[] attrNamePerService = attrPattern.split(attrNameFromXML);

          if (attrNamePerService.length == 2) {
            final String type = attrType.apply(attrNamePerService);
            final String name = attrName.apply(attrNamePerService);
            if (type.equals(reference)) {
              // When names repeat, the later entry overwrites the earlier one.
              referenceAttributes.put(name, attrValueFromXML);
            } else if (type.equals(instance)) {
              instanceAttributes.put(name, attrValueFromXML);
            }
          }
        }
      }
    }
    // Both keys are always present, possibly with empty maps, so the async getters never see null
    // here.
    Map<String, Map<String,String>> attributes = new HashMap<>();
    attributes.put(REFERENCE_ATTRIBUTES, referenceAttributes);
    attributes.put(INSTANCE_ATTRIBUTES, instanceAttributes);
    return attributes;
  }

  /**
   * Compile and create the regex map given the raw map of String attribute name to value.
   * @param attributeNametoValue - the attribute name(key) to value(value) map, may or may not be a valid regex pattern string.
   * @return a {@link Map} of compiled regex pattern instances (value) for each attribute (key)
   */
  protected Map<String, Pattern> getCompiledRegexPatternsMap(final Map<String, String> attributeNametoValue) {
    // Pattern.compile throws PatternSyntaxException for an invalid value.
    final Map<String, Pattern> regexMap = new HashMap<>();
    for (Map.Entry<String, String> entry : attributeNametoValue.entrySet()) {
      regexMap.put(entry.getKey(), Pattern.compile(entry.getValue()));
    }
    return regexMap;
  }

  protected boolean isConfiguredInRefAttributes(final Map<String, Object> referenceAttributes) {
    boolean isConfiguredInXML = false;

    final Map<String, Pattern> refAttrPatternMap = getReferenceAttributeRegexMap();
    // No configured conditions means no node counts as configured.
    if(refAttrPatternMap.size() > 0){
      isConfiguredInXML = isValid(refAttrPatternMap, referenceAttributes);
    }
    return isConfiguredInXML;
  }

  protected boolean isConfiguredInInstAttributes(final Map<String, Object> instAttributes) {
    boolean isConfiguredInXML = false;

    final Map<String, Pattern> instAttrPatternMap = getInstanceAttributeRegexMap();
    if(instAttrPatternMap.size() > 0){
      isConfiguredInXML = isValid(instAttrPatternMap, instAttributes);
    }
    return isConfiguredInXML;
  }

  /**
   * Checks whether the provided attribute map contains elements matching the regex pattern map.
   *
   * <p>For an attribute to be considered valid, all provided pattern map entries (attribute name and regex pattern pairs)
   * should match with the attributes.
   *
   * @param attrPatternMap a map of attribute names and regex patterns to validate against. Keys represent attribute names,
   *                       and values represent the corresponding regex patterns.
   * @param attributes     a map containing actual attribute names and their values to be checked.
   * @return {@code true} if all the provided attribute names and their corresponding values match their regex patterns,
   *         or {@code false} otherwise.
   */
  private boolean isValid(final Map<String, Pattern> attrPatternMap, final Map<String, Object> attributes){
    boolean valid = false;

    if(attrPatternMap.size() > 0){
      // Every pattern must match. The size guard exists because allMatch on an empty map would
      // return true.
      valid = attrPatternMap.entrySet().stream().allMatch(entry -> doesAttributesMatch(entry.getKey(), entry.getValue(), attributes));
    }

    return valid;
  }

  /**
   * Helper method for isValid.
   */
  private boolean doesAttributesMatch(String attributeName, Pattern patternToMatch, final Map<String, Object> attributes) {
    boolean match =  false;
    // A missing attribute counts as no match. A present value must be a non-null String, and
    // matches() needs the whole value to match: "AB" does not match "ABC".
    if(attributes.containsKey(attributeName)){
      match = patternToMatch.matcher((String) attributes.get(attributeName)).matches();
    }
    return match;
  }

  /**
   * @return the reference attribute name to regex pattern map
   */
  protected Map<String, Pattern> getReferenceAttributeRegexMap() {
    return referenceAttributeRegexMap;
  }

  /**
   * @return the instance attribute name to regex pattern map
   */
  protected Map<String, Pattern> getInstanceAttributeRegexMap() {
    return instanceAttributeRegexMap;
  }

  @Override
  public CompletableFuture<Set<String>> getReferenceAttributeNamesAsync() {
    // Waits only for reading, not regex compilation, so this can complete before the regex maps
    // are set.
    return _readXMLFuture.thenApply(attrMap -> attrMap.get(REFERENCE_ATTRIBUTES).keySet());
  }

  @Override
  public CompletableFuture<Set<String>> getInstanceAttributeNamesAsync(){
    return _readXMLFuture.thenApply(attrMap -> attrMap.get(INSTANCE_ATTRIBUTES).keySet());
  }


  public CompletableFuture<NodeConfigXMLAttributeConditions> getNodeAttributeConditionsAsync(){
    return _readXMLFuture.thenApply(attrMap -> {
      Map<String, String> refAttrMap = attrMap.get(REFERENCE_ATTRIBUTES);
      Map<String, String> instAttrMap = attrMap.get(INSTANCE_ATTRIBUTES);
      return new NodeConfigXMLAttributeConditions(refAttrMap, instAttrMap);
    });

  }

  @Override
  public void waitTillReady() {
    // join blocks until compilation ends and rethrows any read or compile failure.
    this._postRegexPatternCompilationFuture.join();
  }

}
