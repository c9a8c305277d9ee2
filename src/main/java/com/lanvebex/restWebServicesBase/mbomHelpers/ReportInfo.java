package com.lanvebex.restWebServicesBase.mbomHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains information of a complete MBOM report
 */
public final class ReportInfo {

    private final String          instanceID;

    private final boolean         isInstanceCreated;

    private final boolean         isScopeCreated;

    private final boolean         isImplementCreated;

    private final List<String>    errorMessage;

    private final List<String>    warningMessages;

    /**
     * The built report keeps the builder's own list objects, so messages added through the builder
     * after build() also show up in this report.
     */
    private ReportInfo(Builder builder) {
        this.instanceID = builder.instanceID;
        this.isInstanceCreated = builder.isInstanceCreated;
        this.isScopeCreated = builder.isScopeCreated;
        this.isImplementCreated = builder.isImplementCreated;
        this.errorMessage = builder.errorMessage;
        this.warningMessages = builder.warningMessages;
    }

    /**
     * Contain the instance ID of the instance created
     */
    public String instanceID() {
        return this.instanceID;
    }

    /**
     * Whether the instance is created or failed to be created
     */
    public boolean isInstanceCreated() {
        return this.isInstanceCreated;
    }

    /**
     * Whether the link "Scope" is created or failed to be created
     */
    public boolean isScopeCreated() {
        return this.isScopeCreated;
    }

    /**
     * Whether the link "Implement" is created or failed to be created
     */
    public boolean isImplementCreated() {
        return this.isImplementCreated;
    }

    /**
     * Messages regarding errors encountered in the process
     */
    public List<String> errorMessage() {
        // Returns the live list, never null when built through the Builder; an empty list means no
        // errors.
        return this.errorMessage;
    }

    /**
     * Messages regarding process warning messages
     */
    public List<String> warningMessages() {
        return this.warningMessages;
    }

    public static class Builder {

        // Initializing the initial value to avoid nullpointer exception if
        // arguments is not set
        private String       instanceID         = "";

        private boolean      isInstanceCreated  = false;

        private boolean      isScopeCreated     = false;

        private boolean      isImplementCreated = false;

        private List<String> errorMessage       = new ArrayList<>();

        private List<String> warningMessages    = new ArrayList<>();

        public Builder() {
            super();
        }

        public Builder instanceID(String instanceID) {
            // A null argument is stored as is and replaces the empty default.
            this.instanceID = instanceID;
            return this;
        }

        public Builder isInstanceCreated(boolean isInstanceCreated) {
            this.isInstanceCreated = isInstanceCreated;
            return this;
        }

        public Builder isScopeCreated(boolean isScopeCreated) {
            this.isScopeCreated = isScopeCreated;
            return this;
        }

        public Builder isImplementCreated(boolean isImplementCreated) {
            this.isImplementCreated = isImplementCreated;
            return this;
        }

        public Builder addErrorMessage(String errorMessage) {
            this.errorMessage.add(errorMessage);
            return this;
        }

        /**
         * Appends every element of the list; a null list throws NullPointerException from addAll.
         */
        public Builder addErrorMessage(List<String> errorMessage) {
            this.errorMessage.addAll(errorMessage);
            return this;
        }

        public Builder addWarningMessages(List<String> warningMessages) {
            this.warningMessages.addAll(warningMessages);
            return this;
        }

        /**
         * Each call creates a new report over the same message lists, so reports built from one
         * builder share them.
         */
        public ReportInfo build() {
            return new ReportInfo(this);
        }

    }

}
