/*
 * Integration tests, run inside the OSGi container by the Sling test runner, for workflow and step
 * lookup by name. The injected PojoWorkflow and PojoWorkflowStep services are driven with metadata
 * maps, and each test checks the map they return or the PojoWorkflowInvocationException they
 * throw. assertNotFound is the shared check for names that must not resolve. callWhile runs that
 * check in a loop on a background thread, with an AtomicBoolean as its stop flag and an
 * AtomicReference that carries the first failure back to the test thread.
 */
package com.evralor.fbp.it.tests;

import com.evralor.fbp.core.PojoWorkflow;
import com.evralor.fbp.core.PojoWorkflowModel;
import com.evralor.fbp.core.PojoWorkflowStep;
import com.evralor.fbp.core.PojoWorkflowStepModel;
import com.evralor.fbp.core.exceptions.PojoWorkflowException;
import com.evralor.fbp.core.exceptions.PojoWorkflowInvocationException;
import com.evralor.fbp.it.tests.implementation.WorkflowStepTestModel;
import com.evralor.fbp.it.tests.implementation.WorkflowTestModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.sling.junit.annotations.SlingAnnotationsTestRunner;
import org.apache.sling.junit.annotations.TestReference;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.BundleContext;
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
		// The map starts empty, so the payload key is absent. Each of the three step calls inside
		// WorkflowTestModel.start then counts 0→1, 1→2 and 2→3, and the Integer cast unboxes the
		// final 3.
		metadata = pojoWorkflow.start(metadata, WorkflowTestModel.WORKFLOW_NAME);
		Assert.assertTrue("Test that workflow and workflow step invocation was successful", (Integer)metadata.get(WorkflowStepTestModel.PAYLOAD) == 3);
	}
	
	@Test
	public void testUnknownNamesAreNotFound() throws Exception {
		// The workflow lookup and the step lookup must each fail with
		// PojoWorkflowInvocationException, and its message must contain the requested name in
		// square brackets.
		assertNotFound("UnknownWorkflow", () -> pojoWorkflow.start(new HashMap<String, Object>(), "UnknownWorkflow"));
		assertNotFound("UnknownStep", () -> pojoWorkflowStep.execute(new HashMap<String, Object>(), "UnknownStep"));
	}
	
	@Test
	public void testWorkflowModelRegisteredAtRuntime() throws Exception {
		final String workflowName = "RuntimeWorkflowTestModel";
		// The anonymous model is registered through this bundle's own context. It exists only
		// until registration.unregister() is called.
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
			// With a=2 and b=5, the model puts 7 under "sum", and assertEquals compares it with
			// the boxed Integer 7.
			Assert.assertEquals("Test that a workflow registered at runtime is started by its name", 7, pojoWorkflow.start(metadata, workflowName).get("sum"));
		} finally {
			// Unregistering in finally removes the model even when the assertion fails, so it
			// cannot leak into other tests.
			registration.unregister();
		}
		// After unregistering, the same name must no longer resolve, which shows that removal is
		// honoured.
		assertNotFound(workflowName, () -> pojoWorkflow.start(new HashMap<String, Object>(), workflowName));
	}
	
	@Test
	public void testModelsBoundWhileRunning() throws Exception {
		final BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
		final AtomicBoolean running = new AtomicBoolean(true);
		final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		// Two callers keep looking up names that must stay unknown while this thread binds and
		// unbinds real models.
		Thread[] callers = {
				callWhile(running, failure, "UnknownWorkflow", () -> pojoWorkflow.start(new HashMap<String, Object>(), "UnknownWorkflow")),
				callWhile(running, failure, "UnknownStep", () -> pojoWorkflowStep.execute(new HashMap<String, Object>(), "UnknownStep"))};
		List<ServiceRegistration<?>> registrations = new ArrayList<ServiceRegistration<?>>();
		try {
			// This runs up to 200 rounds of one workflow model plus one step model, 400
			// registrations in all. The loop stops early as soon as a caller records a failure.
			for (int i = 0; i < 200 && null == failure.get(); i++) {
				registrations.add(bundleContext.registerService(PojoWorkflowModel.class, new WorkflowTestModel(), null));
				registrations.add(bundleContext.registerService(PojoWorkflowStepModel.class, new WorkflowStepTestModel(), null));
			}
		} finally {
			for (ServiceRegistration<?> registration : registrations) {
				registration.unregister();
			}
			// Callers are stopped only after every model is unregistered, so their lookups also
			// overlap the unbinding.
			running.set(false);
			for (Thread caller : callers) {
				// Joining before reading failure ensures that each caller's outcome has been
				// recorded.
				caller.join();
			}
		}
		Assert.assertNull("Test that models bound and unbound meanwhile do not disturb start and execute", failure.get());
	}
	
	/**
	 * Starts a thread that repeats assertNotFound for name until running turns false or a check
	 * throws, and stores any throwable in failure. The thread is returned already started.
	 */
	private static Thread callWhile(final AtomicBoolean running, final AtomicReference<Throwable> failure, final String name, final Callable<Map<String, Object>> call) {
		Thread caller = new Thread(() -> {
			try {
				while (running.get()) {
					assertNotFound(name, call);
				}
			} catch (Throwable e) {
				// Catching Throwable also catches the AssertionError from a failed check. That
				// ends this caller's loop and hands the error to the test thread.
				failure.set(e);
			}
		});
		caller.start();
		return caller;
	}
	
	private static void assertNotFound(String name, Callable<Map<String, Object>> call) throws Exception {
		try {
			call.call();
			// Assert.fail throws AssertionError, which the catch below does not match, so it
			// escapes to the caller. Any other exception from call escapes too.
			Assert.fail("Test that [" + name + "] is not found");
		} catch (PojoWorkflowInvocationException e) {
			Assert.assertTrue("Test that the exception names [" + name + "]", e.getMessage().contains("[" + name + "]"));
		}
	}
}
