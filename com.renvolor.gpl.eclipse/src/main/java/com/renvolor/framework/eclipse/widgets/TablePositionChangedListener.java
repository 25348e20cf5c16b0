package com.renvolor.framework.eclipse.widgets;

/**
 * Told when the visible position or the selection of a framework TableViewer changes.
 */
public interface TablePositionChangedListener {

	/**
	 * @param viewer the viewer whose position changed
	 * @param newPosition the position as display text, e.g. "Rows 1-20 of 85"; never null, may be empty
	 */
	public void positionChanged(TableViewer viewer, String newPosition);
}
