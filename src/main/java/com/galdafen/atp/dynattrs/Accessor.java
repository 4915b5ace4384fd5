package com.galdafen.atp.dynattrs;

import com.galdafen.atp.tree.Node;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Reads node attributes by name through their bean getters.
 */
public final class Accessor {
    private Accessor() {
    }

    /**
     * @return the value of the node's bean property name, or null when the node has no readable
     *         property of that name
     */
    public static Object getAttribute(Node node, String name) {
        // Every exception, including one thrown inside the getter, becomes null, so callers cannot
        // tell it from absence.
        try {
            return PropertyUtils.getProperty(node, name);
        } catch (Exception e) {
            return null;
        }
    }
}
