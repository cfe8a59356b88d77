package com.evralor.fbp.core;

import com.evralor.fbp.core.exceptions.PojoWorkflowException;

import java.util.Map;

/**
 * The PojoWorkflowStepModel interface serves as a blueprint for different POJO-based step-workflow implementations.
 * Via this interface, unique step-workflow implementations can be identified via their step name and executed
 * with the use of the execute method.
 */
public interface PojoWorkflowStepModel {
    /**
     * Only PojoWorkflowException can come from a step itself.
     */
    public Map<String, Object> execute(Map<String, Object> data) throws PojoWorkflowException;
    /**
     * Lookup key, compared with equals; it must not be null and should be unique.
     */
    public String getStepName();
}
