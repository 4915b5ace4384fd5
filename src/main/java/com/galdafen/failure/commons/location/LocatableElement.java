package com.galdafen.failure.commons.location;

/**
 * Base of the objects that keep the place they were read from.
 */
public abstract class LocatableElement implements ILocatable {

	/**
	 * Null until setLocation runs; the given Location object is kept, not copied.
	 */
	private Location location;

	public void setLocation(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

}
