package com.evralor.fbp.core;

import com.evralor.fbp.core.exceptions.PojoWorkflowException;
import com.evralor.fbp.core.exceptions.PojoWorkflowInvocationException;

import java.util.Map;

/**
 * PojoWorkflow defines an interface that is used to initiate a POJO-based workflow.
 *
 */
public interface PojoWorkflow {

    /**
     * Starts the execution of a POJO-based workflow using the given data map and the given workflow name.
     * @param data
     * @param workflowName
     * @return
     * @throws PojoWorkflowException
     * @throws PojoWorkflowInvocationException
     */
    public Map<String, Object> start(Map<String, Object> data, String workflowName) throws PojoWorkflowException, PojoWorkflowInvocationException;
}
