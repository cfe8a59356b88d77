/*
 * Checked exception the aggregating services throw when no bound model's name matches the
 * requested workflow or step; workflow models may also declare it.
 */
package com.evralor.fbp.core.exceptions;

public class PojoWorkflowInvocationException extends Exception {

	private static final long serialVersionUID = -607342188085588668L;
	
	public PojoWorkflowInvocationException() {
		super();
	}
	
	public PojoWorkflowInvocationException(final String message) {
		super(message);
	}
	
	public PojoWorkflowInvocationException(final String message, final Throwable e) {
		super(message, e);
	}
}
