package com.renvolor.framework.common.navigation;

import com.renvolor.framework.common.instance.AppInstance;

/**
 * Creates, changes and deletes navigation items of a type. This base allows nothing.
 */
public class NavigationItemEditor {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	protected AppInstance instance;
	protected NavigationType type;
	protected NavigationItem item;

	public NavigationItemEditor() {
	}

	public NavigationItemEditor(AppInstance instance, NavigationType type) {
		this.instance = instance;
		this.type = type;
	}

	public NavigationItemEditor(AppInstance instance, NavigationItem item) {
		this.instance = instance;
		this.item = item;
	}

	public boolean canCreateType() {
		return false;
	}

	public boolean canChangeType() {
		return false;
	}

	public boolean canDeleteType() {
		return false;
	}

	/**
	 * @return the new item, or null
	 */
	public NavigationItem create() {
		return null;
	}

	/**
	 * @return true if the item changed
	 */
	public boolean edit(NavigationItem item) {
		return false;
	}

	/**
	 * @return true if the item was deleted
	 */
	public boolean delete(NavigationItem item) {
		return false;
	}
}
