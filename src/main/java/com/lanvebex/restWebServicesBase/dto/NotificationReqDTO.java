/*
 * Nested JSON shape for notifications: a list of Item entries, each with type, app and platform
 * ids, target users, per-language text in NlsReg, a Message with Icon and Nls, and a Service
 * reference. The nested classes are static so JSON binding can build them without an outer
 * instance.
 */
package com.lanvebex.restWebServicesBase.dto;

import jakarta.json.bind.annotation.JsonbProperty;

import java.util.List;
import java.util.Map;

public class NotificationReqDTO {
    public List<Item> items;

    public static class Item {
        public String type;
        public String appID;
        public List<String> notifications;
        public List<NlsReg> nls;
        /**
         * Serialized under the JSON key users_target rather than under the field name usersTarget.
         */
        @JsonbProperty("users_target")
        public List<String> usersTarget;
        public String platformID;
        public Message message;
        public Service service;
    }

    public static class Service {
        public String appID;
        public String notificationID;
    }

    public static class NlsReg {
        public String language;
        public Map<String, String> values;

        public NlsReg(String language, Map<String, String> values) {
            this.language = language;
            this.values = values;
        }

        public NlsReg() {
        }
    }

    public static class Message {
        public Icon icon;
        public Nls nls;

        public Message(Icon icon, Nls nls) {
            this.icon = icon;
            this.nls = nls;
        }

        public Message() {
        }
    }

    public static class Icon {
        public String type;
        public String data;
    }

    public static class Nls {
        public String msg;
        public Map<String, String> data;
    }

}
