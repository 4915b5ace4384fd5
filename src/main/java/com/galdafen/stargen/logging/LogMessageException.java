/*
 * Carries a log level, and optionally format arguments or a cause, with an exception message, so
 * that whoever catches it can write it to a java.util.logging Logger through log.
 */
package com.galdafen.stargen.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogMessageException extends Exception {
	private static final long serialVersionUID = 1291107347995755134L;

	private final Level level;
	private final Object[] msgObjects;
	
	public LogMessageException (Level level, String message) {
		super(message);
		this.level = level;
		this.msgObjects = null;
	}
	
	public LogMessageException (Level level, String message, Throwable cause) {
		super(message, cause);
		this.level = level;
		this.msgObjects = null;
	}

	public LogMessageException (Level level, String message, Object msgObject) {
		super(message);
		this.level = level;
		this.msgObjects = new Object[] {msgObject};
	}

	public LogMessageException (Level level, String message, Object[] msgObjects) {
		super(message);
		this.level = level;
		this.msgObjects = msgObjects;
	}

	public Level getLevel() {
		return level;
	}

	public Object[] getMsgObjects() {
		return msgObjects;
	}
	
	public void log(Logger logger) {
		// A cause takes precedence, so its stack trace is logged. Otherwise any arguments fill the
		// message's {0}-style placeholders.
		if (getCause() != null && getCause() != this) {
			logger.log(level, getMessage(), getCause());
		} else if (msgObjects != null) {
			logger.log(level, getMessage(), msgObjects);
		} else {
			logger.log(level, getMessage());
		}
	}

}
