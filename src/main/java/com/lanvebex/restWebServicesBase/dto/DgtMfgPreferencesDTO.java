/*
 * Public-field carrier for preference values: two string settings and two boolean flags, which
 * stay false when the empty constructor is used and they are not set.
 */
package com.lanvebex.restWebServicesBase.dto;

public class DgtMfgPreferencesDTO {
    public String newMfgItemType;
    public String allowSingleItem;
    public boolean isTakeIntoAccountRow;
    public boolean isCopyEINFromProduct;

    public DgtMfgPreferencesDTO() {
    }

    public DgtMfgPreferencesDTO(String newMfgItemType, String allowSingleItem, boolean isTakeIntoAccountRow, boolean isCopyEINFromProduct) {
        this.newMfgItemType = newMfgItemType;
        this.allowSingleItem = allowSingleItem;
        this.isTakeIntoAccountRow = isTakeIntoAccountRow;
        this.isCopyEINFromProduct = isCopyEINFromProduct;
    }
}
