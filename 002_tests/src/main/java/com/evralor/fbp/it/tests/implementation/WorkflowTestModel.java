/*
 * A workflow model that runs the step named WorkflowStepTestModel.STEP_NAME three times through
 * the PojoWorkflowStep service. Each call gets the map the previous call returned, so with
 * WorkflowStepTestModel as that step, an empty map comes back with payload 3.
 */
package com.evralor.fbp.it.tests.implementation;

import com.evralor.fbp.core.PojoWorkflowModel;
import com.evralor.fbp.core.PojoWorkflowStep;
import com.evralor.fbp.core.exceptions.PojoWorkflowException;
import com.evralor.fbp.core.exceptions.PojoWorkflowInvocationException;

import java.util.Map;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * 
 * Unit test implementation
 *
 */
@Component(immediate = false, 
  property={    	
	        "service.description=Custom PojoWorkflowModel Implementation for testing",
	        "Bundle-Name=EVRALOR FBP"
	    } ) 
public class WorkflowTestModel implements PojoWorkflowModel {

	
	
	public static final String WORKFLOW_NAME = "WorkflowTestModel";
	
	// Declarative Services injects the step service. Step lookup by name goes through this field
	// instead of a direct WorkflowStepTestModel instance.
	@Reference
	private PojoWorkflowStep pojoWorkflowStep;
	
	/* (non-Javadoc)
	 * @see com.evralor.fbp.core.PojoWorkflowModel#start(java.util.Map)
	 */
	@Override
	public Map<String, Object> start(Map<String, Object> metadata) throws PojoWorkflowException, PojoWorkflowInvocationException {
		// Reassigning metadata after every call keeps the chain working even if the service
		// returns a different map than it was given.
		metadata = pojoWorkflowStep.execute(metadata, WorkflowStepTestModel.STEP_NAME);
		metadata = pojoWorkflowStep.execute(metadata, WorkflowStepTestModel.STEP_NAME);
		metadata = pojoWorkflowStep.execute(metadata, WorkflowStepTestModel.STEP_NAME);
		return metadata;		
	}

	/* (non-Javadoc)
	 * @see com.evralor.fbp.core.PojoWorkflowModel#getWorkflowName()
	 */
	@Override
	public String getWorkflowName() {
		return WORKFLOW_NAME;
	}	
}
