package com.renvolor.framework.common.navigation;

import com.renvolor.framework.common.instance.AppInstance;

/**
 * Base of the editors that create, change and delete navigation items of a type; the subclass
 * says what it allows.
 */
public class NavigationItemEditor {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	public NavigationItemEditor() {
	}

	public NavigationItemEditor(AppInstance instance, NavigationType type) {
	}

	public NavigationItemEditor(AppInstance instance, NavigationItem item) {
	}
}
