package com.renvolor.gpl.eclipse.navigation;

import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.navigation.NavigationItem;
import com.renvolor.framework.common.navigation.NavigationType;

/**
 * <p>
 * Class used by the application framework to make changes to the navigation item manager (i.e., navigation bar).
 * Creating, changing and deleting items is not supported.
 * @see com.renvolor.framework.common.navigation.NavigationItemEditor
 */

@SuppressWarnings("unused")
public class NavigationItemEditor extends com.renvolor.framework.common.navigation.NavigationItemEditor {

	/**
	 * The application global copyright statement
	 */
	static public final String	EC_COPYRIGHT		= "(C) Copyright 2011, 2016 Example Vendor.  Example Confidential."; //$NON-NLS-1$

	/**
	 * The APAR number for the current edit
	 */
	static public final String	EC_APAR				= "2.2.0.00_00016";									//$NON-NLS-1$

	/**
	 * Current technical FMID
	 */
	static public final String	EC_FMID				= "HAAF220"; //$NON-NLS-1$

	/**
	 * Current technical PID
	 */
	static public final String	EC_PID				= "5655-WR2"; //$NON-NLS-1$

	/**
	 * Default constructor
	 */

	public NavigationItemEditor() {
		super();
	}

	/**
	 * Constructor
	 * @param instance The application instance
	 * @param type The navigation type being edited
	 */

	public NavigationItemEditor(AppInstance instance, NavigationType type) {
		super(instance, type);
	}

	/**
	 * Constructor
	 * @param instance The application instance
	 * @param item The navigation item being edited
	 */

	public NavigationItemEditor(AppInstance instance, NavigationItem item) {
		super(instance, item);
	}

	/**
	 * All type queries return false, so the framework offers no create, change or delete for this
	 * navigation type.
	 */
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
	 * No item is ever created, so callers receive null.
	 */
	public NavigationItem create() {
		return null;
	}

	/**
	 * Edit and delete always return false, which reports that nothing was changed.
	 */
	public boolean edit(NavigationItem item) {
		return false;
	}

	public boolean delete(NavigationItem item) {
		return false;
	}

}
