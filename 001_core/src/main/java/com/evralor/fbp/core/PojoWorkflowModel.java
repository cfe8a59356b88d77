package com.evralor.fbp.core;

import com.evralor.fbp.core.exceptions.PojoWorkflowException;
import com.evralor.fbp.core.exceptions.PojoWorkflowInvocationException;

import java.util.Map;

/**
 * The PojoWorkflowModel interface serves as a blueprint for different POJO-based workflow implementations.
 * Via this interface unique workflow implementations can be identified via their workflow name and executed
 * with the use of the start method.
 */
public interface PojoWorkflowModel {
    /**
     * The returned map is passed straight back to the caller of the aggregation service.
     */
    public Map<String, Object> start(Map<String, Object> data) throws PojoWorkflowException, PojoWorkflowInvocationException;
    /**
     * Lookup key, compared with equals; it must not be null, and a duplicate is shadowed by the
     * earlier bound model.
     */
    public String getWorkflowName();
}
