package com.evralor.fbp.it.tests;

import com.evralor.fbp.core.PojoWorkflow;
import com.evralor.fbp.core.PojoWorkflowModel;
import com.evralor.fbp.core.PojoWorkflowStep;
import com.evralor.fbp.core.exceptions.PojoWorkflowException;
import com.evralor.fbp.core.exceptions.PojoWorkflowInvocationException;
import com.evralor.fbp.it.tests.implementation.WorkflowStepTestModel;
import com.evralor.fbp.it.tests.implementation.WorkflowTestModel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.sling.junit.annotations.SlingAnnotationsTestRunner;
import org.apache.sling.junit.annotations.TestReference;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceRegistration;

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
	
	@Test
	public void testUnknownNamesAreNotFound() throws Exception {
		assertNotFound("UnknownWorkflow", () -> pojoWorkflow.start(new HashMap<String, Object>(), "UnknownWorkflow"));
		assertNotFound("UnknownStep", () -> pojoWorkflowStep.execute(new HashMap<String, Object>(), "UnknownStep"));
	}
	
	@Test
	public void testWorkflowModelRegisteredAtRuntime() throws Exception {
		final String workflowName = "RuntimeWorkflowTestModel";
		ServiceRegistration<PojoWorkflowModel> registration = FrameworkUtil.getBundle(getClass()).getBundleContext()
				.registerService(PojoWorkflowModel.class, new PojoWorkflowModel() {
					@Override
					public Map<String, Object> start(Map<String, Object> data) {
						data.put("sum", (Integer)data.get("a") + (Integer)data.get("b"));
						return data;
					}

					@Override
					public String getWorkflowName() {
						return workflowName;
					}
				}, null);
		Map<String, Object> metadata = new HashMap<String, Object>();
		metadata.put("a", 2);
		metadata.put("b", 5);
		try {
			Assert.assertEquals("Test that a workflow registered at runtime is started by its name", 7, pojoWorkflow.start(metadata, workflowName).get("sum"));
		} finally {
			registration.unregister();
		}
		assertNotFound(workflowName, () -> pojoWorkflow.start(new HashMap<String, Object>(), workflowName));
	}
	
	private static void assertNotFound(String name, Callable<Map<String, Object>> call) throws Exception {
		try {
			call.call();
			Assert.fail("Test that [" + name + "] is not found");
		} catch (PojoWorkflowInvocationException e) {
			Assert.assertTrue("Test that the exception names [" + name + "]", e.getMessage().contains("[" + name + "]"));
		}
	}
}
