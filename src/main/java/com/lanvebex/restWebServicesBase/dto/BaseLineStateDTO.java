/*
 * Mutable carrier with four public string fields for baseline states; the no-arg constructor lets
 * JSON binding create it and then fill the fields.
 */
package com.lanvebex.restWebServicesBase.dto;

public class BaseLineStateDTO {
    public String released;
    public String frozen;
    public String inWork;
    public String obsolete;

    public BaseLineStateDTO() {
    }
    public BaseLineStateDTO(String released, String frozen, String inWork, String obsolete) {
        this.released = released;
        this.frozen = frozen;
        this.inWork = inWork;
        this.obsolete = obsolete;
    }
}
