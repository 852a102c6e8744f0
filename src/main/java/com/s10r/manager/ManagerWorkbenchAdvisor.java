/*
 * Gives the workbench one ManagerWorkbenchWindowAdvisor per window it opens and names
 * DefaultPerspective as the perspective a new window starts in.
 */
package com.s10r.manager;

import com.s10r.manager.perspectives.DefaultPerspective;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens the workbench window in the Default perspective.
 */
public class ManagerWorkbenchAdvisor extends WorkbenchAdvisor {

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new ManagerWorkbenchWindowAdvisor(configurer);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return DefaultPerspective.ID;
	}
}
