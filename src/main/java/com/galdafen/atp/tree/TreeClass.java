package com.galdafen.atp.tree;

import java.io.Serializable;

/**
 * Base of a tree definition. The tree's node and enumeration classes are nested in the subclass
 * and extend NodeClass and EnumClass.
 */
public class TreeClass implements Serializable {

    /**
     * Base of tree nodes: keeps the parent link.
     */
    public static abstract class NodeClass implements Node, Serializable {
        /**
         * Null until setParent is called; setting it does not touch any child list of the parent.
         */
        private Node parent;

        public Node getParent() {
            return parent;
        }

        public void setParent(Node parent) {
            this.parent = parent;
        }
    }

    /**
     * Base of enumerations whose constants are told apart by an integer key. Keys may be bit
     * flags, so check tests that every bit of the given constant is set in this one.
     */
    public static abstract class EnumClass implements Serializable {
        private final int key;

        protected EnumClass(int key) {
            this.key = key;
        }

        public int key() {
            return key;
        }

        public boolean check(EnumClass value) {
            // Example: key 6 (binary 110) checks a constant with key 4 as true and one with key 5
            // as false, since bit 0 is missing.
            return (key() & value.key()) == value.key();
        }
    }
}
