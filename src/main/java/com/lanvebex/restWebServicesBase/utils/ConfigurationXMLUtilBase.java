/*
 * Loads XML configuration for a module/resource pair, validates it against an XSD, turns it into
 * nested maps and serves it as a JSON response, a map, an Optional or an entry cached in the
 * context's custom data. The XML comes either from a file path derived from the registry entry and
 * the servlet context, or from caller-supplied text. Validation is tried first with the current
 * XSD and then with the previous XSD version. Only when both fail is it an error. Failures become
 * an error message with an HTTP status: the throwing entry points raise WebApplicationException,
 * and getXMLConfigFromString returns an empty Optional.
 */
package com.lanvebex.restWebServicesBase.utils;

import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.restWebServicesBase.RestClientHelper;
import com.lanvebex.restWebServicesBase.WebServiceContextBase;

import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.ext.XLogger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ConfigurationXMLUtilBase {
	/**
	 * When set to true, any document containing a DOCTYPE declaration is rejected with a fatal
	 * parse error.
	 */
	private static final String FEATURE_DOCTYPE = "http://apache.org/xml/features/disallow-doctype-decl";
	/**
	 * These two JAXP properties select W3C XML Schema validation and the schema file to validate
	 * against.
	 */
	private static final String ATTRIBUTE_SCHEMALANG = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	private static final String ATTRIBUTE_SCHEMASRC = "http://java.sun.com/xml/jaxp/properties/schemaSource";
	private static final String W3C_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	private static final String SERVERLOCATION = "/WEB-INF/classes/resources/param/";
	private static final String XSDLOCATION = "/WEB-INF/classes/resources/param/DELPPWApplications/xsd/";
	/**
	 * Used only for the second validation attempt after the current XSD reports errors.
	 */
	private static final String PREVIOUS_XSDLOCATION = "/WEB-INF/classes/resources/param/DELPPWApplications/xsd/V_1_0/";
	private static final String XMLSLASH = "/xml/";
	private static final String WEBAPPSSLASH = "/webapps/";
	private static final String WEBROOTSLASH = "/webroot";
	private static final String ASSETSXMLSLASH = "/assets/xml/";

	private static final String DEFAULTXMLFILENOTFOUND = "Default XML resource not found or not valided against xsd";
	private static final String DEFAULTXMLFILEFOUND = "Default XML resource correctly parsed";

	/**
	 * The names are checked before anything is read, so an unregistered pair gets a 404 body.
	 * Parse and validation failures escape as WebApplicationException with the status set in
	 * xmlToJson_noSideEffects.
	 */
	public static Response getDefaultConfigurationXML(WebServiceContextBase ctx, String moduleName,
			String resourceName) throws WebApplicationException {
		LogContext logContext = ctx.getLogContext();
		Response response = null;

		// Left null on purpose so that the XML is read from the computed file path rather than
		// from a payload.
		InputSource source = null;

		if (validateXMLConfigurationInputs(resourceName, moduleName)) {
			response = xmlAsJsonResponse(ctx, moduleName, resourceName, source);
		} else {
			logContext.println(
					"File name or framework name is empty or not acceptable (" + moduleName + "/" + resourceName + ")");
			response = Response.status(404).entity(
					"{\"type\":\"Generic Error\",\"message\":\"XML resource definition not found or not acceptable\"}")
					.build();
		}

		return response;
	}

	/**
	 * The names are not checked here, so the caller must pass a registered pair; the path builders
	 * read the registry entry without a null check.
	 */
	public static Map<String, Object> getDefaultConfigurationXMLAsMap(final WebServiceContextBase ctx,
			String moduleName, String resourceName) {
		return xmlToJson(ctx, moduleName, resourceName, null);
	}

	public static Map<String, Object> getCachedDefaultConfigurationXMLAsMap(final WebServiceContextBase ctx,
			String moduleName, String resourceName) {
		// The same "module:resource" key is written by saveXMLConfigFromPayloadInCustomData, so a
		// saved payload takes precedence over the file on later reads.
		String customDataKey = moduleName + ":" + resourceName;

		LogContext logContext = ctx.getLogContext();
		// The unchecked cast relies on this key only ever holding maps produced by xmlToJson.
		Map<String, Object> mapResults = (Map<String, Object>) ctx.getCustomData(customDataKey);
		if (mapResults == null) {
			// If parsing throws, nothing is stored, so the next call tries the file again.
			mapResults = xmlToJson(ctx, moduleName, resourceName, null);
			logContext.println("Retrieved config from file: " + JsonUtil.prettyString(mapResults), XLogger.Level.DEBUG);
			ctx.setCustomData(customDataKey, mapResults);
		} else {
			logContext.println(
					"Retrieved config from Custom Data [" + customDataKey + "]: " + JsonUtil.prettyString(mapResults),
					XLogger.Level.DEBUG);
		}
		return mapResults;
	}

	/**
	 * Does nothing when the payload has no text under configOrigin. A parse failure throws before
	 * setCustomData, so any previously cached entry stays.
	 */
	public static void saveXMLConfigFromPayloadInCustomData(WebServiceContextBase ctx, Map<String, Object> payloadMap,
			String configOrigin, String moduleName, String resourceName) {
		String configFileContent = (String) payloadMap.get(configOrigin);
		if (configFileContent != null) {
			String customDataKey = moduleName + ":" + resourceName;
			ctx.getLogContext().println("Saving XML configuration from payload key " + configOrigin
					+ " to Custom Data [" + customDataKey + "]: " + configFileContent, XLogger.Level.DEBUG);
			// The text is encoded as UTF-8 bytes, which matches the encoding forced in
			// parseAndValidateXMLFromInputSource.
			InputSource source = new InputSource(new ByteArrayInputStream(configFileContent.getBytes(StandardCharsets.UTF_8)));
			ctx.setCustomData(customDataKey, xmlToJson(ctx, moduleName, resourceName, source));
		}
	}

	/**
	 * Unlike the other entry points, this one never throws for bad XML: a null string or any
	 * parse, path or validation error yields an empty Optional.
	 */
	public static Optional<Map<String, Object>> getXMLConfigFromString(final WebServiceContextBase ctx, final String xmlString, String moduleName,
			String resourceName) {
		if (xmlString != null) {
			final InputSource source = new InputSource(new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8)));
			final XMLParsingResult parsingResult = xmlToJson_noSideEffects(ctx, moduleName, resourceName, source);
			return parsingResult.isParsingSuccessful() ? Optional.of(parsingResult.parsedXML())
					: Optional.empty();
		}
		return Optional.empty();
	}

	protected static boolean validateXMLConfigurationInputs(String resourceName, String moduleName) {
		boolean valid = false;

		// Both names must be non-empty and the resource must be registered for the module
		if (resourceName != null && moduleName != null && !moduleName.isEmpty() && !resourceName.isEmpty()
				&& PPRRestServiceConstantsBase.XMLNameToXMLFeaturesMap.containsKey(moduleName + resourceName)) {
			if (PPRRestServiceConstantsBase.XMLModulesList.contains(moduleName)) {
				// The module name has to be one of the known XML modules
				valid = true;
			}
		}

		return valid;
	}

	protected static Response xmlAsJsonResponse(WebServiceContextBase ctx, String moduleName, String resourceName,
			InputSource source) throws WebApplicationException {
		// The parsed map is nested under "fileContent", e.g. {"fileContent":{"root":{...}}}.
		Map<String, Object> mapJson = new HashMap();
		mapJson.put("fileContent", xmlToJson(ctx, moduleName, resourceName, source));

		return CacheControlManagement.addCacheCtrl(Response.ok(JsonUtil.convertToJsonString(mapJson))).build();
	}

	private static Map<String, Object> xmlToJson(final WebServiceContextBase ctx, String moduleName,
			String resourceName, InputSource source) throws WebApplicationException {
		// Converts a failed result into an exception whose response carries errCode and a JSON
		// body with "type" and "message".
		final XMLParsingResult parsingResult = xmlToJson_noSideEffects(ctx, moduleName, resourceName, source);

		if (parsingResult.errMsg() != null) {
			final Response response = Response.status(parsingResult.errCode())
					.entity(JsonUtil.convertToJsonString(Map.of("type", "Generic Error", "message", parsingResult.errMsg()))).build();
			throw new WebApplicationException(response);
		}

		return parsingResult.parsedXML();
	}

	/**
	 * errCode is 0 and errMsg is null when parsing succeeded.
	 */
	private record XMLParsingResult(Map<String, Object> parsedXML, String errMsg, int errCode) {
		public boolean isParsingSuccessful() {
			// Both conditions are needed: after a failed XSD retry, parsedXML may be filled while
			// errMsg is set.
			return errMsg == null && parsedXML != null;
		}
	}

	private static XMLParsingResult xmlToJson_noSideEffects(final WebServiceContextBase ctx, String moduleName,
			String resourceName, InputSource source) {
		Map<String, Object> map = null;
		// Both paths are computed even when a source is given, so the registry entry must exist
		// for every call.
		String xmlPath = getXMLFilePath(ctx, moduleName, resourceName);
		String schemaPath = getXSDFilePath(ctx, moduleName, resourceName, false);
		LogContext logContext = ctx.getLogContext();

		String errMsg = null;
		int errCode = 0;

		try {
			// A null schema path means the XSD location could not be resolved, as does a null XML
			// path when no input source was given.
			if (schemaPath != null && (source != null || xmlPath != null)) {
				// Each attempt gets a fresh handler so errors counted against the current XSD do
				// not count against the previous one.
				XmlDocumentErrorHandler errorHandler = new XmlDocumentErrorHandler(logContext);
				if (source == null && xmlPath != null) {
					map = parseAndValidateXMLFromFile(errorHandler, xmlPath, schemaPath, moduleName, resourceName,
							logContext);
				} else {
					map = parseAndValidateXMLFromInputSource(errorHandler, source, schemaPath);
				}
				// Validation errors reach the handler without an exception, so they are detected
				// by the count rather than by a catch.
				if (errorHandler.nError != 0) {
					// Validation against the current XSD failed: retry with the previous XSD version
					final String previousVersionSchemaPath = getXSDFilePath(ctx, moduleName, resourceName, true);
					final XmlDocumentErrorHandler previousVersionErrorHandler = new XmlDocumentErrorHandler(logContext);
					if (source == null && xmlPath != null) {
						map = parseAndValidateXMLFromFile(previousVersionErrorHandler, xmlPath, previousVersionSchemaPath,
								moduleName, resourceName, logContext);
					} else {
						// The byte stream was consumed by the first parse.
						// ByteArrayInputStream.reset rewinds it to position 0, so the retry can
						// read it again.
						source.getByteStream().reset();
						map = parseAndValidateXMLFromInputSource(previousVersionErrorHandler, source,
								previousVersionSchemaPath);
					}
					// The map from the retry stays in the result but is reported as unsuccessful
					// because errMsg is set.
					if (previousVersionErrorHandler.nError != 0) {
						errCode = 422;
						errMsg = "XSD validation error: XML content was not retrieved";
					}
				}
			} else {
				// Also reached when getRealPath returned null for the schema, or for the XML when
				// no source was given.
				errCode = 400;
				errMsg = "XML/XSD path cannot be computed: XML content was not retrieved";
			}
		} catch (ParserConfigurationException e) {
			// Status mapping: a parser setup failure gives 500, a missing or unreadable file gives
			// 400, and malformed XML gives 422.
			errCode = 500;
			errMsg = "XML parser error: " + e.getMessage();
		} catch (IOException e) {
			errCode = 400;
			errMsg = "I/O error: " + e.getMessage();
		} catch (SAXException e) {
			errCode = 422;
			errMsg = "XML syntax error: " + e.getMessage();
		}

		if (errMsg != null) {
			logContext.println(errMsg);
		}

		return new XMLParsingResult(map, errMsg, errCode);
	}

	/**
	 * Builds the path from the location type. For Server with no base path, module "mod" and
	 * resource "a.xml", it gives "/WEB-INF/classes/resources/param/mod/xml/a.xml". For Client with
	 * base path "/opt", it gives "/opt/webapps/mod/assets/xml/a.xml".
	 */
	private static String getXMLFilePath(WebServiceContextBase ctx, String moduleName, String resourceName) {
		String relativePath = "Invalid PATH !!!";
		String absolutePath = "Invalid PATH !!!";
		LogContext logContext = ctx.getLogContext();

		StringBuilder sb = new StringBuilder(128);
		// The result is used directly, so moduleName + resourceName must be a registered key. The
		// two names are joined with no separator: "mod" and "a.xml" give the key "moda.xml".
		XMLFeatures ft = PPRRestServiceConstantsBase.XMLNameToXMLFeaturesMap.get(moduleName + resourceName);

		switch (ft.xmlLocation) {
		case Server:
			if (PPRRestServiceConstantsBase.ODTBASEPATH != null) {
				// With a base path set, resources are taken from the webroot folder
				sb.append(PPRRestServiceConstantsBase.ODTBASEPATH);
				sb.append(WEBROOTSLASH);
			}
			sb.append(SERVERLOCATION);
			// The folder comes from the registry entry's moduleName, not from the moduleName
			// argument.
			sb.append(ft.moduleName);
			sb.append(XMLSLASH);
			sb.append(resourceName);
			break;
		case Client:
			if (PPRRestServiceConstantsBase.ODTBASEPATH != null) {
				sb.append(PPRRestServiceConstantsBase.ODTBASEPATH);
			}
			sb.append(WEBAPPSSLASH);
			sb.append(ft.moduleName);
			sb.append(ASSETSXMLSLASH);
			sb.append(resourceName);
			break;
		default:
			// Nothing
			break;
		}

		// The initial "Invalid PATH !!!" values are always overwritten before being returned.
		relativePath = sb.toString();
		Optional<HttpSession> httpSession = RestClientHelper
				.getHTTPSessionFromRequestSafe(ctx.getHttpRequest());
		if (httpSession.isPresent()) {
			// getRealPath resolves the path against the deployed web application and may return
			// null, which the caller reports as a 400.
			absolutePath = httpSession.orElseThrow().getServletContext().getRealPath(relativePath);
		} else {
			// No session available: fall back to the relative path with local separators
			absolutePath = replaceSlashIfNeeded(relativePath);
		}

		if (PPRRestServiceConstantsBase.ODTXMLABSOLUTEPATH != null) {
			// Explicit absolute XML folder overrides the computed path
			absolutePath = replaceSlashIfNeeded(PPRRestServiceConstantsBase.ODTXMLABSOLUTEPATH + resourceName);
		}
		if (logContext.isDebug()) {
			// The relative path is logged only without a base path, because with one it already
			// equals the absolute path.
			if (PPRRestServiceConstantsBase.ODTBASEPATH == null) {
				logContext.println("Relative XML file path: " + relativePath, XLogger.Level.DEBUG);
			}
			logContext.println("Absolute XML file path: " + absolutePath, XLogger.Level.DEBUG);
		}

		return absolutePath;
	}

	/**
	 * Locates the XSD schema file used to validate the XML document of the given
	 * module and resource
	 * 
	 * @param ctx
	 *            web service context
	 * @param moduleName
	 *            name of the module for which we want the schema
	 * @param resourceName
	 *            name of the XML document involved
	 * @param isPreviousVersion
	 *            whether the previous XSD version location is used
	 * @return the path of the schema file
	 */
	private static String getXSDFilePath(WebServiceContextBase ctx, String moduleName, String resourceName,
			boolean isPreviousVersion) {
		String relativeFileName = "Invalid PATH !!!";
		String absoluteFileName = "Invalid PATH !!!";
		StringBuilder sb = new StringBuilder(128);
		LogContext logContext = ctx.getLogContext();

		// Uses the same joined key as getXMLFilePath, e.g. "mod" + "a.xml".
		XMLFeatures ft = PPRRestServiceConstantsBase.XMLNameToXMLFeaturesMap.get(moduleName + resourceName);

		if (PPRRestServiceConstantsBase.ODTBASEPATH != null) {
			// With a base path set, resources are taken from the webroot folder
			sb.append(PPRRestServiceConstantsBase.ODTBASEPATH);
			sb.append(WEBROOTSLASH);
		}
		// For xsdFileName "a.xsd", the previous version resolves to
		// ".../DELPPWApplications/xsd/V_1_0/a.xsd".
		sb.append(isPreviousVersion ? PREVIOUS_XSDLOCATION : XSDLOCATION);
		sb.append(ft.xsdFileName);

		relativeFileName = sb.toString();
		// This effectively final copy lets the lambda below capture the path.
		final String relativeName = relativeFileName;
		Optional<HttpSession> httpSession = RestClientHelper
				.getHTTPSessionFromRequestSafe(ctx.getHttpRequest());
		if (httpSession.isPresent()) {
			absoluteFileName = httpSession.orElseThrow().getServletContext().getRealPath(relativeFileName);
		} else {
			// Path.of joins the configured web root and the relative path with the platform
			// separator.
			Optional<String> relativePathOpt = ctx.<String>ctxGetSafe("webRootPath")
					.map(path -> Path.of(path, relativeName).toString());
			if (relativePathOpt.isPresent()) {
				// A web root path is configured in the context
				absoluteFileName = relativePathOpt.orElseThrow();
			} else {
				// No session and no web root: fall back to the relative path
				absoluteFileName = replaceSlashIfNeeded(relativeFileName);
			}
		}

		// With a base path set, the relative path already starts with it, so it replaces whatever
		// the session or web root produced.
		if (PPRRestServiceConstantsBase.ODTBASEPATH != null) {
			absoluteFileName = replaceSlashIfNeeded(relativeFileName);
		}
		if (logContext.isDebug()) {
			if (PPRRestServiceConstantsBase.ODTBASEPATH == null) {
				logContext.println("Relative XSD file path: " + relativeFileName, XLogger.Level.DEBUG);
			}
			logContext.println("Absolute XSD file path: " + absoluteFileName, XLogger.Level.DEBUG);
		}

		return absoluteFileName;
	}

	/**
	 * Rewrites separators only on platforms whose separator is a backslash: "/a/b" becomes "\a\b"
	 * there and stays unchanged elsewhere.
	 */
	private static String replaceSlashIfNeeded(String path) {
		String result = path;
		if (path.contains("/")) {
			if ("\\".equals(File.separator)) {
				result = path.replace("/", File.separator);
			}
		}
		return result;
	}

	private static Map<String, Object> parseAndValidateXMLFromFile(final ErrorHandler errorHandler, String xmlPath,
			String schemaPath, String moduleName, String resourceName, final LogContext logContext)
			throws ParserConfigurationException, IOException, SAXException {
		Map<String, Object> map = new HashMap<>();
		DocumentBuilder builder = getDocumentBuilder(errorHandler, schemaPath);
		Document xmlDocument = null;
		try {
			// This overload treats the string as a URI.
			xmlDocument = builder.parse(xmlPath);
		} catch (IOException exception) {
			StringBuilder errorMessage = new StringBuilder(64);
			errorMessage.append(DEFAULTXMLFILENOTFOUND);
			errorMessage.append(" (");
			errorMessage.append(moduleName);
			errorMessage.append("/");
			errorMessage.append(resourceName);
			errorMessage.append(")");
			// The original exception is kept as the cause. Its message becomes "I/O error: Default
			// XML resource not found ..." with the module and resource appended.
			throw new IOException(errorMessage.toString(), exception);
		}
		if (xmlDocument != null) {
			if (logContext.isInfo()) {
				StringBuilder okMessage = new StringBuilder(64);
				okMessage.append(DEFAULTXMLFILEFOUND);
				okMessage.append(" (");
				okMessage.append(moduleName);
				okMessage.append("/");
				okMessage.append(resourceName);
				okMessage.append(")");
				logContext.println(okMessage.toString());
			}
			// The root element becomes the single top-level key of the returned map.
			addXMLNodeToMap(xmlDocument.getDocumentElement(), map);
		}
		return map;
	}

	private static Map<String, Object> parseAndValidateXMLFromInputSource(final ErrorHandler errorHandler,
			InputSource source, String schemaPath)
			throws ParserConfigurationException, SAXException, IOException {
		Map<String, Object> map = new HashMap<>();
		DocumentBuilder builder = getDocumentBuilder(errorHandler, schemaPath);
		// Force UTF-8 encoding
		source.setEncoding("UTF-8");
		Document xmlDocument = builder.parse(source);
		addXMLNodeToMap(xmlDocument.getDocumentElement(), map);

		return map;
	}

	private static DocumentBuilder getDocumentBuilder(final ErrorHandler errorHandler, String schemaPath)
			throws ParserConfigurationException, IOException, SAXException {
		DocumentBuilder documentBuilder = null;

		// A new factory is made on each call, so the schema source set for one attempt does not
		// carry over to the retry.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// Combined with the schema-language attribute, this enables XSD validation, whose errors
		// go to the error handler.
		factory.setValidating(true);
		factory.setAttribute(ATTRIBUTE_SCHEMALANG, W3C_SCHEMA);
		factory.setFeature(FEATURE_DOCTYPE, true);
		// Without a schema source, the parser falls back to whatever schema hints the document
		// itself declares.
		if (schemaPath != null) {
			factory.setAttribute(ATTRIBUTE_SCHEMASRC, new File(schemaPath));
		}

		documentBuilder = factory.newDocumentBuilder();
		documentBuilder.setErrorHandler(errorHandler);

		return documentBuilder;
	}

	/**
	 * Repeated sibling elements turn into a list. For <root><item/><item/><item/></root> the first
	 * item is stored as a map, the second converts it to a list of two maps and the third is
	 * appended, giving {"root":{"item":[{},{},{}]}}.
	 */
	private static void addXMLNodeToMap(Node node, Map<String, Object> parentNode) {
		Map<String, Object> newMap = new HashMap();
		String nodeName = node.getNodeName();
		Object childNode = parentNode.get(nodeName);

		if (childNode == null) {
			parentNode.put(nodeName, newMap);
		} else if (childNode instanceof Map) {
			List<Object> list = new ArrayList();
			list.add(childNode);
			list.add(newMap);
			parentNode.put(nodeName, list);
		} else if (childNode instanceof List) {
			((List) childNode).add(newMap);
		}

		// The cast holds because only the document element and ELEMENT_NODE children are ever
		// passed in.
		addXMLAttributesToMap((Element) node, newMap);

		// Text, comment and other non-element children are skipped, so element text content never
		// reaches the map.
		NodeList nodeC = node.getChildNodes();
		for (int i = 0; i < nodeC.getLength(); i++) {
			Node tmp = nodeC.item(i);
			if (tmp.getNodeType() == Node.ELEMENT_NODE) {
				addXMLNodeToMap(tmp, newMap);
			}
		}
	}

	/**
	 * Only attributes with schema type info are kept. Other attributes are skipped. Values derived
	 * from string stay as text. Boolean values are true for "1" and for "true" in any case. Numeric
	 * types become Double, so "42" gives 42.0 and "INF" gives infinity; a value that is no number
	 * stays as text.
	 */
	private static void addXMLAttributesToMap(Element node, Map<String, Object> parentNode) {
		NamedNodeMap attributes = node.getAttributes();
		int numAttrs = attributes.getLength();
		for (int i = 0; i < numAttrs; i++) {
			Attr attr = (Attr) attributes.item(i);
			String attrName = attr.getName();
			String attrValue = attr.getValue();
			// Capture schema type information
			TypeInfo schemaTypeInfo = attr.getSchemaTypeInfo();

			// Lookup the appropriate type in the schema
			if (schemaTypeInfo != null && schemaTypeInfo.getTypeName() != null) {
				// string is tested first, so a type derived from it never falls through to the
				// checks below.
				if (isAKindOf(schemaTypeInfo, "string")) {
					parentNode.put(attrName, attrValue);
				} else if (isAKindOf(schemaTypeInfo, "boolean")) {
					// Boolean.valueOf is true only for "true" in any case, so "1" needs its own
					// check; "0" and "false" give false.
					parentNode.put(attrName, Boolean.valueOf(attrValue) || "1".equals(attrValue));
				} else if (isAKindOf(schemaTypeInfo, "integer") || isAKindOf(schemaTypeInfo, "decimal")
						|| isAKindOf(schemaTypeInfo, "float") || isAKindOf(schemaTypeInfo, "double")) {
					try {
						// The replacement also covers the negative form: "-INF" becomes
						// "-Infinity", which Double.valueOf accepts.
						parentNode.put(attrName, Double.valueOf(attrValue.replace("INF", "Infinity")));
					} catch (NumberFormatException e) {
						// Not a number: the error handler has counted it, so the text is kept
						parentNode.put(attrName, attrValue);
					}
				}
			}
		}
	}

	private static boolean isAKindOf(TypeInfo schemaTypeInfo, String nameType) {
		// The type namespace is the XML Schema namespace, so built-in subtypes match their base,
		// e.g. an xs:int attribute counts as an integer.
		return schemaTypeInfo.isDerivedFrom(W3C_SCHEMA, nameType, 0);
	}

	/**
	 * Error Handler that logs warnings, and logs and counts errors and fatal errors
	 */
	private static class XmlDocumentErrorHandler implements ErrorHandler {
		/**
		 * The count of errors plus fatal errors; callers treat any value other than 0 as a failed
		 * attempt.
		 */
		int nError;
		LogContext logContext;

		XmlDocumentErrorHandler(LogContext logContext) {
			this.logContext = logContext;
		}

		/**
		 * The exception is not rethrown, so parsing continues and every validation error is logged
		 * and counted.
		 */
		public void error(SAXParseException exception) {
			logContext.println("XSD validation error in line " + exception.getLineNumber() + ": " + exception.getMessage());
			nError++;
		}

		public void fatalError(SAXParseException exception) {
			logContext.println("XML error in line " + exception.getLineNumber() + ": " + exception.getMessage());
			nError++;
		}

		/**
		 * Warnings are logged but not counted, so they never fail validation.
		 */
		public void warning(SAXParseException exception) {
			logContext.println("XML warning in line " + exception.getLineNumber() + ": " + exception.getMessage());
		}
	}
}
