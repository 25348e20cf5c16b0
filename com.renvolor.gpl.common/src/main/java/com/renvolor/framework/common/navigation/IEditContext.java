package com.renvolor.framework.common.navigation;

import com.renvolor.framework.common.displaylist.ResourceDefn;

import java.util.List;

/**
 * A place whose selected rows can be edited; the menu providers ask it what to offer.
 */
public interface IEditContext {

	/**
	 * @return the resource type of the selected rows when they can be edited, otherwise null
	 */
	public String getEditResourceType();

	/**
	 * @return the selected rows, never null
	 */
	public List<?> getSelectionFromWidget();

	/**
	 * @return the edit-UI object, or null
	 */
	public Object getEditUI();

	/**
	 * @return the definition of the edit resource type, or null
	 */
	public ResourceDefn getResourceDefn();

	/**
	 * @return true when resources may be created here
	 */
	public boolean allowCreate();

	/**
	 * @return true when the selection may be updated
	 */
	public boolean allowUpdate();
}
