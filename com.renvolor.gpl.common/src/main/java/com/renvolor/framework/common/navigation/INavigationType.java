package com.renvolor.framework.common.navigation;

import com.renvolor.framework.common.instance.AppInstance;

import java.io.Serializable;

/**
 * The data object of a navigation node (repository, IMSplex, IMS, ...). Serializable, so an open
 * item can keep it across a restart.
 */
public interface INavigationType extends Serializable {

	/**
	 * @return the type name, e.g. "IMSplex"
	 */
	public String getNavigationTypeName();

	/**
	 * @return the fully qualified title
	 */
	public String getFullTitle();

	/**
	 * @return the short name
	 */
	public String getDisplayName();

	/**
	 * @param instance the application instance
	 * @return 0 unknown, 1 available, 2 unavailable
	 */
	public int testConnection(AppInstance instance);
}
