package com.galdafen.atp.tree;

/**
 * Element of a tree: knows its parent and dispatches itself to a visitor.
 */
public interface Node {
    /**
     * In NodeClass this is null until setParent is called.
     */
    Node getParent();

    void setParent(Node parent);

    void accept(Visitor visitor);
}
