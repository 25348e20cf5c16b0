/*
 * The bundle activator keeps a static reference to the running plug-in, a shared resource manager
 * and the AppInstance. The plug-in reference is set in start and cleared in stop, so getDefault
 * returns null outside that span. The resource manager is created on the first getRM call and
 * disposed at stop. Application sets the AppInstance once the plug-in has started.
 */
package com.renvolor.framework.eclipse.activator;

import com.renvolor.framework.common.instance.AppInstance;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's bundle activator: shared images and the one application instance.
 */
public class Activator extends AbstractUIPlugin {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	public static final String PLUGIN_ID = "com.renvolor.gpl.eclipse"; //$NON-NLS-1$

	/**
	 * Set in start and cleared in stop.
	 */
	private static Activator plugin;
	/**
	 * Static and created lazily by getRM; stop disposes it.
	 */
	private static ResourceManager resourceManager;
	private AppInstance appInstance;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned after super.start, so getDefault never returns a plug-in that has not started.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		if (resourceManager != null) {
			// Disposing releases the images created through getRM. The field is then nulled, so a
			// later getRM builds a new manager.
			resourceManager.dispose();
			resourceManager = null;
		}
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * @param path a plug-in relative path such as icons/ims.png
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// Returns null when the plug-in holds no image at that path.
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * The shared resource manager; images it creates live until the plug-in stops.
	 */
	public static ResourceManager getRM() {
		if (resourceManager == null) {
			// Wraps JFace's global resources, so disposing this manager frees only what it
			// allocated.
			resourceManager = new LocalResourceManager(JFaceResources.getResources());
		}
		return resourceManager;
	}

	public AppInstance getAppInstance() {
		return appInstance;
	}

	/**
	 * Application.start calls this before the workbench runs; until then the instance is null.
	 */
	public void setAppInstance(AppInstance appInstance) {
		this.appInstance = appInstance;
	}
}
