/*
 * Checked exception that TraceScanner raises for null input, parser setup failure, and wrapped
 * errors while reading trace events.
 */
package com.galdafen.trace.analyzer;

/**
 * Exceptions thrown by tracescanner
 *
 */

public class TraceScannerException extends Exception   {
	
	public TraceScannerException() {
		super();
	}
	
	public TraceScannerException(String message) {
		super(message);
	}
	
	public TraceScannerException(String message,Throwable glue) {
		super(message,glue);
	}

	public TraceScannerException(Throwable glue) {
		super(glue);
	}

}
