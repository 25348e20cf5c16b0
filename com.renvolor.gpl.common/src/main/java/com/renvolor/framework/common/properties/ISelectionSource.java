package com.renvolor.framework.common.properties;

/**
 * An object whose properties can be shown for the selection (the navigation view's Properties).
 */
public interface ISelectionSource {

	/**
	 * @return the properties to show, each with the id that getPropertyValue answers
	 */
	public PropertyDefn[] getPropertyDefns();

	/**
	 * Called reflectively by name too, so the name and signature must stay.
	 * @param id a property id
	 * @return the value, or null
	 */
	public String getPropertyValue(String id);
}
