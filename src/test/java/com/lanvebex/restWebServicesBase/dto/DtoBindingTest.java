/*
 * Checks JSON-B binding of two DTOs using a default Jsonb. NotificationReqDTO round-trips, with
 * its usersTarget field written under the key users_target. MfgItemInstantiationInformationDTO
 * reads capitalised keys into its public fields, and the Action value binds to an enum constant.
 */
package com.lanvebex.restWebServicesBase.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.restWebServicesBase.dto.createMBOM.MfgItemInstantiationInformationDTO;
import com.lanvebex.restWebServicesBase.mbomHelpers.CreateMBOMEnums.MfgItemInstantionAction;

import jakarta.json.bind.JsonbBuilder;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DtoBindingTest {

    @Test
    void notificationRequestBindsUsersTarget() throws Exception {
        var item = new NotificationReqDTO.Item();
        item.appID = "MFN";
        item.usersTarget = List.of("alice", "bob");
        item.nls = List.of(new NotificationReqDTO.NlsReg("en", Map.of("title", "MBOM created")));
        var request = new NotificationReqDTO();
        request.items = List.of(item);

        // Jsonb is AutoCloseable, so try-with-resources releases it.
        try (var jsonb = JsonbBuilder.create()) {
            String json = jsonb.toJson(request);
            // The exact substring checks both the property name and that the list keeps its order.
            assertTrue(json.contains("\"users_target\":[\"alice\",\"bob\"]"), json);
            var back = jsonb.fromJson(json, NotificationReqDTO.class);
            assertEquals(List.of("alice", "bob"), back.items.get(0).usersTarget);
            assertEquals(Map.of("title", "MBOM created"), back.items.get(0).nls.get(0).values);

            // Action binds by its constant name and createScope binds to a boolean.
            var action = jsonb.fromJson("{\"Action\":\"Reuse\",\"Type\":\"Provide\",\"createScope\":true}",
                    MfgItemInstantiationInformationDTO.class);
            assertEquals(MfgItemInstantionAction.Reuse, action.Action);
            assertEquals("Provide", action.Type);
            assertTrue(action.createScope);
        }
    }
}
