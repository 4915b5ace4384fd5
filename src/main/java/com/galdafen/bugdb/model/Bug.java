package com.galdafen.bugdb.model;

import com.galdafen.stargen.model.failure.IBug;

import java.util.HashMap;
import java.util.Map;

/**
 * A known bug: its id, its body and its named properties.
 */
public class Bug implements IBug {
    private String id;
    private String body;
    /**
     * Property names are unique keys, and their insertion order is not kept.
     */
    private Map properties = new HashMap();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * A property of the same name is replaced.
     */
    public void addProperty(String name, String value) {
        properties.put(name, value);
    }

    public boolean hasProperty(String name) {
        return properties.containsKey(name);
    }

    public String getProperty(String name) {
        // Returns null both for an absent name and for a name stored with a null value.
        return (String) properties.get(name);
    }
}
