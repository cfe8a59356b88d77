package com.evralor.fbp.it.tests;

import com.evralor.fbp.core.PojoWorkflow;
import com.evralor.fbp.core.PojoWorkflowStep;
import com.evralor.fbp.core.exceptions.PojoWorkflowException;
import com.evralor.fbp.core.exceptions.PojoWorkflowInvocationException;
import com.evralor.fbp.it.tests.implementation.WorkflowStepTestModel;
import com.evralor.fbp.it.tests.implementation.WorkflowTestModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.sling.junit.annotations.SlingAnnotationsTestRunner;
import org.apache.sling.junit.annotations.TestReference;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(SlingAnnotationsTestRunner.class)
public class WorkflowModelTest {

	@TestReference
	private PojoWorkflow pojoWorkflow;
	
	@TestReference
	private PojoWorkflowStep pojoWorkflowStep;
	

	@Test
	public void testPojoWorkflowServiceRef() {
		Assert.assertNotNull("Test that pojoWorkflow service reference is available", pojoWorkflow);
	}
	
	@Test
	public void testPojoWorkflowStepServiceRef() {
		Assert.assertNotNull("Test that pojoWorkflowStep service reference is available", pojoWorkflowStep);
	}
	
	
	@Test
	public void testWorkflow() throws PojoWorkflowException, PojoWorkflowInvocationException {
		Map<String, Object> metadata = new HashMap<String, Object>();
		metadata = pojoWorkflow.start(metadata, WorkflowTestModel.WORKFLOW_NAME);
		Assert.assertTrue("Test that workflow and workflow step invocation was successful", (Integer)metadata.get(WorkflowStepTestModel.PAYLOAD) == 3);
	}
	
	
}
