/*
 * Contract for anything that can supply a Jakarta JSON-B Jsonb instance.
 */
package com.lanvebex.restWebServicesBase;

import jakarta.json.bind.Jsonb;

public interface IJsonbService {


    Jsonb getJsonb( ) ;

}
