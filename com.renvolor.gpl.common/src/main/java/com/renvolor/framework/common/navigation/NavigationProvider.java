package com.renvolor.framework.common.navigation;

import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.Environment;

import java.util.ArrayList;

/**
 * Contributes navigation items and menu items. Registered with the AppInstance after
 * initialise; every hook offers nothing here.
 */
public class NavigationProvider {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	protected AppInstance instance = null;

	public NavigationProvider() {
	}

	/**
	 * Calls initialise, which a subclass may override.
	 */
	public NavigationProvider(AppInstance instance) {
		initialise(instance);
	}

	public void initialise(AppInstance instance) {
		this.instance = instance;
	}

	/**
	 * @return the top-level items this provider adds
	 */
	public ArrayList<NavigationItem> getNavigationItems() {
		return new ArrayList<NavigationItem>();
	}

	/**
	 * Changes the item list of all providers in place.
	 */
	public void editNavigationItems(ArrayList<NavigationItem> navigationItems) {
	}

	public ArrayList<MenuItem> getContextMenuItems(Environment environment, Object sourceObject, Object contextObject) {
		return new ArrayList<MenuItem>();
	}

	public ArrayList<MenuItem> getEditMenuItems(Environment environment, Object sourceObject, Object contextObject) {
		return new ArrayList<MenuItem>();
	}

	/**
	 * Runs one of this provider's menu items.
	 */
	public void run(MenuItem item, Environment environment, Object sourceObject, Object sourceViewer) {
	}
}
