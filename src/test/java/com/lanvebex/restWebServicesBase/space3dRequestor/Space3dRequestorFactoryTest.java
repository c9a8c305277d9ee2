/*
 * Checks that the factory hands out requestors only for the deployment its registered provider
 * claims, and checks the default methods of the requestors it returns. The static flags on
 * TestSpace3dRequestorFactory set what the provider claims, and reset clears both after each test,
 * so every test starts with neither deployment claimed.
 */
package com.lanvebex.restWebServicesBase.space3dRequestor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.restWebServicesBase.RestfulClientService;
import com.lanvebex.restWebServicesBase.YassonJsonbService;
import com.lanvebex.restWebServicesBase.dto.createMBOM.MfgItemInstantiationInformationDTO;
import com.lanvebex.restWebServicesBase.mbomHelpers.EbomMbomInfo;
import com.lanvebex.restWebServicesBase.serviceDiscovery.TestRegistry;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class Space3dRequestorFactoryTest {

    @AfterEach
    void reset() {
        TestSpace3dRequestorFactory.onCloud = false;
        TestSpace3dRequestorFactory.onPremise = false;
    }

    private static ISpace3dRequestor onCloud() {
        // Every dependency is null, because the test provider's create methods ignore their
        // arguments.
        return Space3dRequestorFactory.getSpace3dRequestor4OnCloud(null, null, null, null, null, null, null, null, null);
    }

    private static ISpace3dRequestor onPremise() {
        return Space3dRequestorFactory.getSpace3dRequestor4OnPremise(null, null, null, null, null, null);
    }

    @Test
    void registeredProviderServesTheDeploymentsItAnswersFor() {
        TestSpace3dRequestorFactory.onCloud = true;
        assertNotNull(onCloud());
        // With the provider claiming only cloud, asking for an on-premise requestor throws
        // IllegalStateException, and the reverse holds below.
        assertThrows(IllegalStateException.class, Space3dRequestorFactoryTest::onPremise);

        TestSpace3dRequestorFactory.onCloud = false;
        TestSpace3dRequestorFactory.onPremise = true;
        assertNotNull(onPremise());
        assertThrows(IllegalStateException.class, Space3dRequestorFactoryTest::onCloud);
    }

    @Test
    void defaultMethodsDropFailedParentsAndPairEbomWithMbomRefs() {
        TestSpace3dRequestorFactory.onCloud = true;
        var requestor = onCloud();
        Map<String, MfgItemInstantiationInformationDTO> actions = Map.of("p1", new MfgItemInstantiationInformationDTO(),
                "p2", new MfgItemInstantiationInformationDTO());
        // An empty failed list returns the very same map instance; otherwise the entries keyed by
        // a failed parent id are removed.
        assertSame(actions, requestor.removeNextActionsOfFailed(actions, List.of()));
        assertEquals(Map.of("p2", actions.get("p2")), requestor.removeNextActionsOfFailed(actions, List.of("p1")));

        // Each instance id in the EBOM map is paired with the MBOM reference under the same id; an
        // id missing from the MBOM map makes the method throw.
        assertEquals(List.of(new EbomMbomInfo("i1", "e1", "m1")),
                requestor.getNextParentsEbomMbomInfos(Map.of("i1", "e1"), Map.of("i1", "m1")));
        assertEquals(List.of(), requestor.getNextParentsEbomMbomInfos(Map.of(), Map.of()));
        assertThrows(RuntimeException.class, () -> requestor.getNextParentsEbomMbomInfos(Map.of("i2", "e2"), Map.of()));
    }

    @Test
    void requestorBaseResolvesServiceURIsThroughTheRegistry() throws Exception {
        // The base's service URIs come from the registry, and one naming only 3dspace makes the
        // MFN URI lookup throw.
        var base = new Space3dRequestorBase(null, new YassonJsonbService(), ObjectMapper::new, new RestfulClientService(),
                TestRegistry.of("R1", "3dspace", "http://space.test/3DSpace"));
        assertEquals(URI.create("http://space.test/3DSpace"), base.get3DSpaceBaseURI());
        assertThrows(RuntimeException.class, base::getMFNBaseURI);
    }
}
