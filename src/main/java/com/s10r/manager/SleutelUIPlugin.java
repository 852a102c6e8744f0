package com.s10r.manager;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the manager_rcp bundle; it holds the preference store and the dialog settings.
 */
public class SleutelUIPlugin extends AbstractUIPlugin {

	private static SleutelUIPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static SleutelUIPlugin getDefault() {
		return plugin;
	}
}
