/*
 * Abstract position type whose instances are sorted as message-storage keys.
 */
package com.galdafen.failure.commons.location;

public abstract class Location implements Comparable {
}
