/*
 * Common base for the if, case and default branches of operators.
 */
package com.galdafen.buncher.model;

public abstract class OperatorPart extends NamedGroupingLevel {
}
