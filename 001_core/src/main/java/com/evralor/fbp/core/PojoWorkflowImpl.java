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
 * PojoWorkflowImpl acts as an aggregation service for POJO-based workflow implementations.
 * An instance of the aggregation service listens for components that implement the PojoWorkflowModel interface,
 * adds them to a collection and delegates a start method call by invoking the start method of a specific workflow
 * based on the given name.
 *
 */
@Component(service=PojoWorkflow.class,
		immediate=true,
		property={
				Constants.SERVICE_DESCRIPTION + "=POJO Workflow Implementation Service - Responsible for aggregation of PojoWorkflowModels",
				"Bundle-Name=EVRALOR FBP"}
)
public class PojoWorkflowImpl implements PojoWorkflow {

	/** Conveniently declare an SLF4J-based logger */
	protected final Logger log = LoggerFactory.getLogger(this.getClass());

	// Dynamic binding lets models come and go without restarting this component; it stays
	// satisfied only while at least one model is bound.
	@Reference(policy=ReferencePolicy.DYNAMIC,
			cardinality=ReferenceCardinality.AT_LEAST_ONE,
			bind="bindModelList", unbind="unbindModelList")
	private volatile List<PojoWorkflowModel> modelList;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Object> start(final Map<String, Object> data, final String workFlowName) throws PojoWorkflowException, PojoWorkflowInvocationException {
		// Iterates the list read at call start; bind and unbind publish a new list instead of
		// mutating it, so concurrent rebinding cannot break this loop.
		for (PojoWorkflowModel pojoWorkflowModel : modelList) {
			// Check for matching name
			if (pojoWorkflowModel.getWorkflowName().equals(workFlowName)) {
				// Execute the workflow
				return pojoWorkflowModel.start(data);
			}
		}
		// A null or unknown name ends here, never in a null result.
		throw new PojoWorkflowInvocationException("Workflow implementation with name: [" + workFlowName + "] could not be found");
	}

	@Activate
	protected void activate() throws Exception {
		log.info("[Service Activated]");
	}

	@Deactivate
	protected void deactivate() throws Exception { log.info("[Service Deactivated]"); }

	protected synchronized void bindModelList(PojoWorkflowModel pojoWorkflowModel) {
		// The first bind can run before the field holds a list.
		if(null==modelList) {
			modelList = new ArrayList<>();
		}
		// Copy on write, so that a running call never sees the list change
		List<PojoWorkflowModel> models = new ArrayList<>(modelList);
		models.add(pojoWorkflowModel);
		modelList = models;
		log.info("Bound service implementation: [" + pojoWorkflowModel.getClass().getName() + "].");
	}
	// Synchronized with bind so two concurrent updates cannot overwrite each other; remove drops
	// only the first equal entry.
	protected synchronized void unbindModelList(PojoWorkflowModel pojoWorkflowModel) {
		List<PojoWorkflowModel> models = new ArrayList<>(modelList);
		models.remove(pojoWorkflowModel);
		modelList = models;
		log.info("Unbound service implementation: [" + pojoWorkflowModel.getClass().getName() + "].");
	}
}
