package com.evralor.fbp.core;

import com.evralor.fbp.core.exceptions.PojoWorkflowException;
import com.evralor.fbp.core.exceptions.PojoWorkflowInvocationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Constants;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PojoWorkflowStepImpl acts as an aggregation service for POJO-based workflow step implementations.
 * An instance of the aggregation service listens for components that implement the PojoWorkflowStepModel interface,
 * adds them to a collection and delegates an execute method call by invoking the execute method of a specific step
 * based on the given name.
 *
 */
@Component(service=PojoWorkflowStep.class,
		immediate=false,
		property={
				Constants.SERVICE_DESCRIPTION + "=POJO Workflow Step Implementation Service - Responsible for aggregation of PojoWorkflowModelSteps",
				"Bundle-Name=EVRALOR FBP"}
)
public class PojoWorkflowStepImpl implements PojoWorkflowStep {

	/** Conveniently declare an SLF4J-based logger */
	protected final Logger log = LoggerFactory.getLogger(this.getClass());
	
	// Dynamic binding lets steps come and go without restarting this component; it stays satisfied
	// only while at least one step is bound.
	@Reference(policy=ReferencePolicy.DYNAMIC,
			cardinality=ReferenceCardinality.AT_LEAST_ONE,
			bind="bindModelList", unbind="unbindModelList")
	private volatile List<PojoWorkflowStepModel> modelList;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Object> execute(final Map<String, Object> data, final String stepName) throws PojoWorkflowException, PojoWorkflowInvocationException {
		// Iterates the list read at call start; bind and unbind publish a new list instead of
		// mutating it, so concurrent rebinding cannot break this loop.
		for (PojoWorkflowStepModel pojoWorkflowStepModel : modelList) {
			// Check for matching name
			if (pojoWorkflowStepModel.getStepName().equals(stepName)) {
				// Execute the step
				return pojoWorkflowStepModel.execute(data);
			}
		}
		// A null or unknown step name ends here, never in a null result.
		throw new PojoWorkflowInvocationException("Workflow step implementation with name: [" + stepName + "] could not be found");
	}

	@Activate
	protected void activate() throws Exception {
		log.info("[Service Activated]");
	}

	@Deactivate
	protected void deactivate() throws Exception { log.info("[Service Deactivated]"); }
	
	protected synchronized void bindModelList(PojoWorkflowStepModel pojoWorkflowStepModel) {
		// The first bind can run before the field holds a list.
		if(null==modelList) {
			modelList = new ArrayList<>();
		}
		// Copy on write, so that a running call never sees the list change
		List<PojoWorkflowStepModel> models = new ArrayList<>(modelList);
		models.add(pojoWorkflowStepModel);
		modelList = models;
		log.info("Bound service implementation: [" + pojoWorkflowStepModel.getClass().getName() + "].");
	}
	// Synchronized with bind so updates cannot overwrite each other; remove drops only the first
	// equal entry.
	protected synchronized void unbindModelList(PojoWorkflowStepModel pojoWorkflowStepModel) {
		List<PojoWorkflowStepModel> models = new ArrayList<>(modelList);
		models.remove(pojoWorkflowStepModel);
		modelList = models;
		log.info("Unbound service implementation: [" + pojoWorkflowStepModel.getClass().getName() + "].");
	}
}
