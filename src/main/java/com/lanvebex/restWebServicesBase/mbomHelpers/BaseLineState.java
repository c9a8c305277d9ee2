/*
 * Holds the four lifecycle state names used as a baseline. Ambiguity resolution ranks released
 * over frozen over inWork. DTO conversion copies all four fields unchanged.
 */
package com.lanvebex.restWebServicesBase.mbomHelpers;

import com.lanvebex.restWebServicesBase.dto.BaseLineStateDTO;

public record BaseLineState(String released, String frozen, String inWork, String obsolete) {
  public BaseLineStateDTO toDTO(){
    return new BaseLineStateDTO(released, frozen, inWork, obsolete);
  }
  public static BaseLineState fromDTO(BaseLineStateDTO dto){
    return new BaseLineState(dto.released, dto.frozen, dto.inWork, dto.obsolete);
  }
}
