/*
 * Pairs an arbitrary object with a PropertyFunctions value so that two wrappers are equal, and
 * hash alike, only when both parts are equal, which lets the pair serve as a key in hash-based
 * collections.
 */
package com.welmerel.bizcal.data.templateassistant;

/**
 * Helper class for equals and hashcode comparison
 */
public class Property {

    Object property;
    PropertyFunctions functions;

    /**
     * Neither argument may be null, because equals and hashCode call methods on both fields
     * directly.
     */
    Property(Object property, PropertyFunctions functions) {
        this.property = property;
        this.functions = functions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Property property1 = (Property) o;

        if (!property.equals(property1.property)) return false;
        if (!functions.equals(property1.functions)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = property.hashCode();
        result = 31 * result + functions.hashCode();
        return result;
    }
}
