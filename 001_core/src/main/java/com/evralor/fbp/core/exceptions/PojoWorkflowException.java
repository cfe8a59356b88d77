/*
 * Checked exception that workflow and step models may throw; the aggregating services let it
 * propagate to their callers unchanged.
 */
package com.evralor.fbp.core.exceptions;

public class PojoWorkflowException extends Exception {
	private static final long serialVersionUID = 1581981693077214087L;
	
	public PojoWorkflowException() {
		super();
	}
	
	public PojoWorkflowException(final String message) {
		super(message);
	}
	
	public PojoWorkflowException(final String message, final Throwable e) {
		super(message, e);
	}


}
