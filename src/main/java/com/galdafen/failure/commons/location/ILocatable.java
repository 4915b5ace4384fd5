/*
 * Contract for objects whose Location can be set and read back.
 */
package com.galdafen.failure.commons.location;

public interface ILocatable {
	
	public void setLocation(Location location);
	
	public Location getLocation();

}
