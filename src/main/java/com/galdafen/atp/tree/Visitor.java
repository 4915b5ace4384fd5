package com.galdafen.atp.tree;

/**
 * Marker of tree visitors. Each tree declares its own visitor interface with one visit method a
 * node class, and each node's accept casts the visitor to it.
 */
public interface Visitor {
}
