package com.evralor.fbp.core;

import com.evralor.fbp.core.exceptions.PojoWorkflowException;
import com.evralor.fbp.core.exceptions.PojoWorkflowInvocationException;

import java.util.Map;

/**
 * PojoWorkflowStep defines an interface used to execute discrete steps of a POJO-based workflow.<br>
 *
 */
public interface PojoWorkflowStep {
	/**
	 * Executes a single step of the POJO workflow.
	 * @param data
	 * @param stepName
	 * @return
	 * @throws PojoWorkflowException
	 * @throws PojoWorkflowInvocationException
	 */
	public Map<String, Object> execute(Map<String, Object> data, String stepName) throws PojoWorkflowException, PojoWorkflowInvocationException;
}
