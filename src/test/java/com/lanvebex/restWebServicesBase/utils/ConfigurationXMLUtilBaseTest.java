/*
 * Tests the XML configuration helpers, which load a module's default configuration file from the
 * web root, validate documents against a schema, turn them into nested maps and cache the map in
 * the context's custom data. The expand and phantom node checks are built from those maps. Each
 * test builds its own WebServiceContextBase, so cached maps never leak between tests. The cache
 * key is the module and file name joined by a colon, and a payload saved under that key replaces
 * what was read from the file.
 */
package com.lanvebex.restWebServicesBase.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.restWebServicesBase.JsonUtil;
import com.lanvebex.restWebServicesBase.LogUtil;
import com.lanvebex.restWebServicesBase.TestRequests;
import com.lanvebex.restWebServicesBase.WebServiceContextBase;
import com.lanvebex.restWebServicesBase.dto.NodeConfigXMLAttributeConditions;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.CacheControl;
import jakarta.ws.rs.core.HttpHeaders;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletionException;
import java.util.regex.PatternSyntaxException;

import org.junit.jupiter.api.Test;

class ConfigurationXMLUtilBaseTest {

    private static final String MODULE = "MfgItems";
    private static final String EXPAND = "DELWebMfgAssetsExpandNodeConfig.xml";
    private static final String PHANTOM = "DELWebMfgAssetsPhantomNodeConfig.xml";

    /**
     * Two conditions: the first matches reference attributes, the second an instance attribute by
     * a digit regex; the attribute with the ".unknown" suffix ends up in neither name set checked
     * below.
     */
    private static final String PHANTOM_CONFIG = """
            <PhantomNodeConfig>
              <Condition>
                <Validation>
                  <Attribute name="V_Name.reference" value="ABC.*"/>
                  <Attribute name="V_discipline.reference" value="Assembly"/>
                </Validation>
              </Condition>
              <Condition>
                <Validation>
                  <Attribute name="PLM_ExternalID.instance" value="INST-\\d+"/>
                  <Attribute name="V_other.unknown" value="x"/>
                </Validation>
              </Condition>
            </PhantomNodeConfig>""";

    /**
     * The request resolves every path under the main web root, so the shipped schema and XML files
     * are found.
     */
    private static WebServiceContextBase mainWebRootContext() {
        var request = TestRequests.withWebRoot(TestRequests.MAIN_WEB_ROOT);
        return new WebServiceContextBase(request, LogUtil.startLogContext("xml"));
    }

    @Test
    void defaultConfigurationIsAnsweredAsJsonWithCacheControl() {
        var response = ConfigurationXMLUtilBase.getDefaultConfigurationXML(mainWebRootContext(), MODULE, EXPAND);
        // Success carries a one hour max-age, and the parsed map is wrapped under "fileContent";
        // the shipped expand file parses to an empty root map.
        assertEquals(200, response.getStatus());
        assertEquals(3600, ((CacheControl) response.getHeaders().getFirst(HttpHeaders.CACHE_CONTROL)).getMaxAge());
        Map<String, Object> body = JsonUtil.jsonToMap((String) response.getEntity());
        assertEquals(Map.of("fileContent", Map.of("ExpandNodeConfig", Map.of())), body);

        // An unknown module or file name comes back as a 404 response, not as a thrown exception.
        assertEquals(404, ConfigurationXMLUtilBase.getDefaultConfigurationXML(mainWebRootContext(), "Other", EXPAND).getStatus());
        assertEquals(404, ConfigurationXMLUtilBase.getDefaultConfigurationXML(mainWebRootContext(), MODULE, "x.xml").getStatus());
    }

    @Test
    void unreadableSchemaOrFileAnswers400() {
        // With a web root that does not exist, the schema cannot be read, and the map call throws
        // with status 400.
        var ctx = new WebServiceContextBase(TestRequests.withWebRoot(Path.of("/nonexistent")), LogUtil.startLogContext("xml"));
        var error = assertThrows(WebApplicationException.class,
                () -> ConfigurationXMLUtilBase.getDefaultConfigurationXMLAsMap(ctx, MODULE, EXPAND));
        assertEquals(400, error.getResponse().getStatus());

        // The session's context maps the schema but not the XML file.
        var noXml = TestRequests.withRealPaths(path -> path.contains("/xml/") ? null
                : TestRequests.MAIN_WEB_ROOT.resolve(path.substring(1)).toString());
        var noXmlCtx = new WebServiceContextBase(noXml, LogUtil.startLogContext("xml"));
        error = assertThrows(WebApplicationException.class,
                () -> ConfigurationXMLUtilBase.getDefaultConfigurationXMLAsMap(noXmlCtx, MODULE, EXPAND));
        assertEquals(400, error.getResponse().getStatus());
    }

    @Test
    void documentBreakingTheSchemaIs422AndEmptyFromString() {
        var ctx = mainWebRootContext();
        // The unknown child element makes the document fail the schema.
        String bad = "<ExpandNodeConfig><Unknown/></ExpandNodeConfig>";
        var error = assertThrows(WebApplicationException.class, () -> ConfigurationXMLUtilBase
                .saveXMLConfigFromPayloadInCustomData(ctx, Map.of("cfg", bad), "cfg", MODULE, EXPAND));
        assertEquals(422, error.getResponse().getStatus());
        // The string reader reports both a schema failure and malformed XML (an unclosed root) as
        // an empty Optional, while saving a payload throws 422.
        assertEquals(Optional.empty(), ConfigurationXMLUtilBase.getXMLConfigFromString(ctx, bad, MODULE, EXPAND));
        assertEquals(Optional.empty(), ConfigurationXMLUtilBase.getXMLConfigFromString(ctx, "<ExpandNodeConfig>", MODULE, EXPAND));

        var good = ConfigurationXMLUtilBase.getXMLConfigFromString(ctx, PHANTOM_CONFIG, MODULE, PHANTOM).orElseThrow();
        Map<?, ?> root = (Map<?, ?>) good.get("PhantomNodeConfig");
        // Repeated Condition elements are gathered into a list of two.
        assertEquals(2, ((java.util.List<?>) root.get("Condition")).size());
    }

    @Test
    void documentOfThePreviousSchemaVersionIsAccepted() {
        // Paths containing "/V_1_0/" resolve to this folder, so the earlier schema is read from
        // test resources while the current one stays under the main web root.
        Path previous = Path.of("src/test/resources/previous-xsd").toAbsolutePath();
        var request = TestRequests.withRealPaths(path -> (path.contains("/V_1_0/") ? previous : TestRequests.MAIN_WEB_ROOT)
                .resolve(path.substring(1)).toString());
        var ctx = new WebServiceContextBase(request, LogUtil.startLogContext("xml"));
        var map = ConfigurationXMLUtilBase.getXMLConfigFromString(ctx,
                "<ExpandNodeConfig><Validation name=\"old\"/></ExpandNodeConfig>", MODULE, EXPAND);
        assertEquals(Optional.of(Map.of("ExpandNodeConfig", Map.of("Validation", Map.of("name", "old")))), map);

        // A double in the schema's infinity form; a value that is no number fails both schemas.
        map = ConfigurationXMLUtilBase.getXMLConfigFromString(ctx, "<ExpandNodeConfig><Validation weight=\"-INF\"/></ExpandNodeConfig>",
                MODULE, EXPAND);
        // Typed attributes come back converted: "-INF" becomes a negative infinite Double.
        assertEquals(Optional.of(Map.of("ExpandNodeConfig", Map.of("Validation", Map.of("weight", Double.NEGATIVE_INFINITY)))), map);
        assertEquals(Optional.empty(), ConfigurationXMLUtilBase.getXMLConfigFromString(ctx,
                "<ExpandNodeConfig><Validation weight=\"heavy\"/></ExpandNodeConfig>", MODULE, EXPAND));
    }

    @Test
    void cachedConfigurationIsStoredAndReplacedFromThePayload() {
        var ctx = mainWebRootContext();
        // The first call reads the file and stores the map in custom data, and the identity check
        // below shows the second call returns that same object.
        var fromFile = ConfigurationXMLUtilBase.getCachedDefaultConfigurationXMLAsMap(ctx, MODULE, EXPAND);
        assertEquals(fromFile, ctx.getCustomData(MODULE + ":" + EXPAND));
        assertTrue(fromFile == ConfigurationXMLUtilBase.getCachedDefaultConfigurationXMLAsMap(ctx, MODULE, EXPAND));

        // Reusing the phantom conditions under the expand root name gives a payload with real
        // conditions.
        String payload = PHANTOM_CONFIG.replace("PhantomNodeConfig", "ExpandNodeConfig");
        // Saving replaces the cached entry, so the next cached read returns the payload's map
        // instead of the file's empty one.
        ConfigurationXMLUtilBase.saveXMLConfigFromPayloadInCustomData(ctx, Map.of("expandCfg", payload), "expandCfg", MODULE, EXPAND);
        var fromPayload = ConfigurationXMLUtilBase.getCachedDefaultConfigurationXMLAsMap(ctx, MODULE, EXPAND);
        assertTrue(((Map<?, ?>) fromPayload.get("ExpandNodeConfig")).containsKey("Condition"));

        var expand = DeclarativeXmlExpandCfg.getInstance(ctx);
        // The expand check reads through the same cache, so the payload's first condition applies:
        // "ABC-1" matches "ABC.*", but both reference attributes must match, which fails for
        // discipline "Part".
        assertTrue(expand.isExpandable(Map.of("V_Name", "ABC-1", "V_discipline", "Assembly")));
        assertFalse(expand.isExpandable(Map.of("V_Name", "ABC-1", "V_discipline", "Part")));
    }

    @Test
    void expandConfigurationIsReadFromTheShippedFile() {
        var ctx = mainWebRootContext();
        var expand = DeclarativeXmlExpandCfg.getInstance(ctx);
        // The shipped file has no conditions, so no node is expandable and no reference attribute
        // names are asked for, yet getInstance still fills the cache.
        assertFalse(expand.isExpandable(Map.of("V_Name", "ABC-1")));
        assertNotNull(ctx.getCustomData(MODULE + ":" + EXPAND));
        assertEquals(Set.of(), expand.getReferenceAttributeNamesAsync().join());
    }

    @Test
    void phantomNodeFollowsReferenceInstanceAndManufacturableConditions() throws Throwable {
        // No request is given; the web root reaches the code only through the propagated
        // "webRootPath" value.
        var ctx = new WebServiceContextBase(null, LogUtil.startLogContext("xml"));
        ctx.withCtxPropagation(new HashMap<>(Map.of("webRootPath", TestRequests.MAIN_WEB_ROOT.toString())), () -> {
            var phantom = DeclarativeXmlPhantomCfg.getInstance(ctx, PHANTOM_CONFIG);
            phantom.waitTillReady();
            // A node is phantom when one condition fully matches: the first by reference
            // attributes, the second by "INST-42" against "INST-\d+".
            assertTrue(phantom.isPhantomNode(Map.of("V_Name", "ABC-1", "V_discipline", "Assembly"), Map.of()));
            assertTrue(phantom.isPhantomNode(Map.of("V_Name", "XYZ"), Map.of("PLM_ExternalID", "INST-42")));
            // A reference attribute V_IsManufacturable of "False" makes the node phantom with no
            // condition matching.
            assertTrue(phantom.isPhantomNode(Map.of("V_IsManufacturable", "False"), Map.of()));
            // "INST-x" fails the digit pattern, and the first condition lacks V_discipline, so
            // neither matches.
            assertFalse(phantom.isPhantomNode(Map.of("V_Name", "ABC-1"), Map.of("PLM_ExternalID", "INST-x")));

            // The ".reference" and ".instance" suffixes decide which set a name joins and are
            // stripped from it.
            assertEquals(Set.of("V_Name", "V_discipline"), phantom.getReferenceAttributeNamesAsync().join());
            assertEquals(Set.of("PLM_ExternalID"), phantom.getInstanceAttributeNamesAsync().join());
            NodeConfigXMLAttributeConditions conditions = phantom.getNodeAttributeConditionsAsync().join();
            assertEquals(Map.of("V_Name", "ABC.*", "V_discipline", "Assembly"), conditions.refAttributes);
            assertEquals(Map.of("PLM_ExternalID", "INST-\\d+"), conditions.instAttributes);

            // Built from already parsed conditions, this instance gives the same answers without
            // reading XML.
            var given = DeclarativeXmlPhantomCfg.getInstance(ctx, conditions);
            assertTrue(given.isPhantomNode(Map.of(), Map.of("PLM_ExternalID", "INST-7")));
        });
    }

    @Test
    void invalidConditionFailsEveryPhantomCheckWithTheCompileError() throws Throwable {
        var ctx = new WebServiceContextBase(null, LogUtil.startLogContext("xml"));
        ctx.withCtxPropagation(new HashMap<>(Map.of("webRootPath", TestRequests.MAIN_WEB_ROOT.toString())), () -> {
            // "[abc" is an unclosed character class, so compiling that condition's regex fails.
            var phantom = DeclarativeXmlPhantomCfg.getInstance(ctx, PHANTOM_CONFIG.replace("ABC.*", "[abc"));
            // The second check runs after compilation has surely failed.
            for (int check = 0; check < 2; check++) {
                // The compile error reaches each check wrapped in a CompletionException.
                var error = assertThrows(CompletionException.class, () -> phantom.isPhantomNode(Map.of("V_Name", "ABC-1"), Map.of()));
                assertInstanceOf(PatternSyntaxException.class, error.getCause());
            }
        });
    }
}
