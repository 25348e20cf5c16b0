package com.renvolor.framework.common.navigation;

import com.renvolor.framework.common.instance.ConnectionServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * A node of the navigation tree: a caption, a data object (a ConnectionServer, a model object, a
 * String or null for a group), alternate data objects and sub-items. Serializable, so an open
 * item can keep it across a restart.
 */
public class NavigationItem implements Serializable {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	private String caption;
	private Object data;
	private String fullTitle = null;
	private ArrayList<Object> alternateData = new ArrayList<Object>();
	private ArrayList<NavigationItem> subItems = new ArrayList<NavigationItem>();

	/**
	 * @param caption the text shown
	 * @param data the data object, or null
	 * @param type the item's navigation type, or null (not used)
	 */
	public NavigationItem(String caption, Object data, NavigationType type) {
		this.caption = caption;
		this.data = data;
	}

	public String getDisplayCaption() {
		return caption;
	}

	public Object getData() {
		return data;
	}

	/**
	 * @return the data if it is of the type, otherwise the alternate data of that type, or null
	 */
	public <T> T getData(Class<T> type) {
		if (type.isInstance(data)) {
			return type.cast(data);
		}
		return getAlternateData(type);
	}

	/**
	 * @return the first alternate data object of the type, or null
	 */
	public <T> T getAlternateData(Class<T> type) {
		for (Object alternate : alternateData) {
			if (type.isInstance(alternate)) {
				return type.cast(alternate);
			}
		}
		return null;
	}

	public void setAlternateData(Object alternate) {
		alternateData.add(alternate);
	}

	public void addSubItem(NavigationItem item) {
		subItems.add(item);
	}

	/**
	 * @param sorted true to sort the copy by caption
	 * @return a copy of the sub-items
	 */
	public ArrayList<NavigationItem> getSubItems(boolean sorted) {
		ArrayList<NavigationItem> result = new ArrayList<NavigationItem>(subItems);
		if (sorted) {
			result.sort(Comparator.comparing(NavigationItem::getDisplayCaption, Comparator.nullsFirst(String::compareTo)));
		}
		return result;
	}

	/**
	 * @return the live list of sub-items
	 */
	public ArrayList<NavigationItem> getSubItemsUnaltered() {
		return subItems;
	}

	/**
	 * Works the full title out again from the data (after the data's plex was set).
	 */
	public void setFullTitle() {
		if (data instanceof INavigationType) {
			fullTitle = ((INavigationType) data).getFullTitle();
		} else if (data instanceof ConnectionServer) {
			fullTitle = ((ConnectionServer) data).getFullTitle();
		} else {
			fullTitle = caption;
		}
	}

	public String getFullTitle() {
		if (fullTitle == null) {
			setFullTitle();
		}
		return fullTitle;
	}
}
