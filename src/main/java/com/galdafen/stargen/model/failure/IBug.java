/*
 * Describes a bug by id and body with named string properties; SYSTEM_PROPERTIES lists only
 * TRANSFORMED_BODY.
 */
package com.galdafen.stargen.model.failure;

public interface IBug {
    static final String TRANSFORMED_BODY = "__TRANSFORMED_BODY__";
    static final String[] SYSTEM_PROPERTIES = { TRANSFORMED_BODY };
    
    String getId();
    String getBody();
    void addProperty(String name, String value);
    boolean hasProperty(String name);
    String getProperty(String name);
}
