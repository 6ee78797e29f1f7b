/*
 * Stand-in for ksoap2-android's SoapObject: a named element with ordered string properties.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String[]> properties = new ArrayList<String[]>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // Only toString is kept here. ksoap2 keeps the object itself, so an Integer is sent there
        // as int.
        properties.add(new String[]{name, value == null ? null : value.toString()});
        return this;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    /** Each property as {name, value}; a null value is sent as xsi:nil. */
    public List<String[]> getProperties() {
        return properties;
    }
}
