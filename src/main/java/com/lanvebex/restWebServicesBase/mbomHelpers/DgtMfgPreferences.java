/*
 * Immutable manufacturing preferences with field-for-field conversion to and from
 * DgtMfgPreferencesDTO. fromDTO reads the DTO's fields directly, so a null DTO throws
 * NullPointerException.
 */
package com.lanvebex.restWebServicesBase.mbomHelpers;

import com.lanvebex.restWebServicesBase.dto.DgtMfgPreferencesDTO;

public record DgtMfgPreferences(String newMfgItemType, String allowSingleItem,
		boolean isTakeIntoAccountRow, boolean isCopyEINFromProduct)
{
  public DgtMfgPreferencesDTO toDTO(){
    return new DgtMfgPreferencesDTO(newMfgItemType, allowSingleItem, isTakeIntoAccountRow,
        isCopyEINFromProduct);
  }
  public static DgtMfgPreferences fromDTO(DgtMfgPreferencesDTO dto){
    return new DgtMfgPreferences(dto.newMfgItemType, dto.allowSingleItem, dto.isTakeIntoAccountRow,
        dto.isCopyEINFromProduct);
  }
}
