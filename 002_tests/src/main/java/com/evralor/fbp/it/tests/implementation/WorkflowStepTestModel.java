/*
 * A step model that counts its own invocations by incrementing an int stored under PAYLOAD in the
 * metadata map. It changes the caller's map in place and returns that same map.
 */
package com.evralor.fbp.it.tests.implementation;

import com.evralor.fbp.core.PojoWorkflowStepModel;
import com.evralor.fbp.core.exceptions.PojoWorkflowException;

import java.util.Map;

import org.osgi.service.component.annotations.Component;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Unit test implementation
 *
 */
@Component(immediate = false, 
  property={    	
	        "service.description=Custom PojoWorkflowStepModel Implementation for testing",
	        "Bundle-Name=EVRALOR FBP"
	    } ) 
public class WorkflowStepTestModel implements PojoWorkflowStepModel {
	
	/**
	 * Use this constant as key in the metadata Map to put an int value which will be incremented..
	 */	
	public static final String PAYLOAD = "payload";
	
	public static final String STEP_NAME = "WorkflowStepTestModel";
	
	/**
     * logging
     */
    protected final Logger log = LoggerFactory.getLogger(this.getClass());

	@Override
	public Map<String, Object> execute(Map<String, Object> metadata) throws PojoWorkflowException {
		log.info("Running "+STEP_NAME+".execute()");
		int stepNumber;
		Object payload = metadata.get(PAYLOAD);
		if (null == payload) {
			stepNumber = 0;
		} else {
			// An absent key counts as 0. A value that is not an Integer makes this cast throw
			// ClassCastException. For example, a stored 2 becomes 3 below.
			stepNumber = (int)payload;
		}		
		stepNumber++;
		log.info(STEP_NAME+".execute() setting: ["+PAYLOAD+"] to: ["+stepNumber+"].");
		// Writing back into the same map lets the next step call, which receives this map,
		// continue the count.
		metadata.put(PAYLOAD, stepNumber);
		return metadata;

	}

	@Override
	public String getStepName() {
		return STEP_NAME;
	}

}
