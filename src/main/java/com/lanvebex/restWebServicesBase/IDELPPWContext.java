/*
 * Key-value context with exactly two permitted implementations: fromMap wraps a map in
 * DELPPWContextImpl, and emptyContext hands out one shared DELPPWEmptyContext.
 */
package com.lanvebex.restWebServicesBase;

import java.util.Map;

public sealed interface IDELPPWContext permits DELPPWEmptyContext,DELPPWContextImpl {

    IDELPPWContext EMPTY_CONTEXT = new DELPPWEmptyContext();


    static IDELPPWContext fromMap( final Map<String, Object> aMap) { 
        return new DELPPWContextImpl( aMap);
    }

    static IDELPPWContext emptyContext () {
        return EMPTY_CONTEXT;
    }

    /**
     * This is an identity test, so a context built from an empty map is isEmpty but not
     * isEmptyContext.
     */
    default boolean isEmptyContext () {
        return (this == EMPTY_CONTEXT);
    }

    <T> T get( String aKey);

    void put(String aKey, Object aValue);

    boolean containsKey(String aKey);

    //  Map methods
    int size();

    default boolean isEmpty(  ) {
        return( 0 == this.size() );
    }    
}
