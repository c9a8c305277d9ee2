/*
 * Wraps an attribute name in a record whose string form is the bare name.
 */
package com.lanvebex.restWebServicesBase;

public record ShortAttribute(String name) {
    public static ShortAttribute ofName(String name) {
        return new ShortAttribute(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
