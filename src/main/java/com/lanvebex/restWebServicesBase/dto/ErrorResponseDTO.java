/*
 * Wraps one error message string; the empty constructor leaves it null.
 */
package com.lanvebex.restWebServicesBase.dto;

public class ErrorResponseDTO {
    public String message;

    public ErrorResponseDTO() {}

    public ErrorResponseDTO(String message) {
        this.message = message;
    }
}
