package com.lanvebex.restWebServicesBase;

import jakarta.json.bind.Jsonb;
import jakarta.json.bind.JsonbBuilder;

/**
 * The calling application's JSON-B service, over Yasson.
 */
public class YassonJsonbService implements IJsonbService {

    private final Jsonb jsonb = JsonbBuilder.create();

    @Override
    public Jsonb getJsonb() {
        return jsonb;
    }
}
