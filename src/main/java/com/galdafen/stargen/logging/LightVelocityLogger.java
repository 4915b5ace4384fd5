package com.galdafen.stargen.logging;

import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogSystem;

/*
 * This class is overrides the default implementation of Velocity Logger
 * just for hide some unexpected messages.
 */
public class LightVelocityLogger implements LogSystem {

	/**
	 * Nothing is set up here, since every message passed to this logger is dropped.
	 */
	public void init(RuntimeServices services) throws Exception {}

	public void logVelocityMessage(int level, String message) {}

}
