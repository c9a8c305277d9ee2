/*
 * Carries the root manufacturing and product titles and extra info as public fields.
 */
package com.lanvebex.restWebServicesBase.dto.createMBOM;

/**
 * The Class CreateMBOMDetails.
 */
public class CreateMBOMDetails {

    public String rootMfgTitle;
    public String rootPrdTitle;
    public String additionalInfo;

    /**
     * Argument order is manufacturing title, then product title; swapping them still compiles
     * because all three are Strings.
     */
    public CreateMBOMDetails(String rootMfgTitle, String rootPrdTitle, String additionalInfo) {
        super();
        this.rootMfgTitle = rootMfgTitle;
        this.rootPrdTitle = rootPrdTitle;
        this.additionalInfo = additionalInfo;
    }

    //Default constructor
    public CreateMBOMDetails() {
        //intentionally left empty
    }

}
