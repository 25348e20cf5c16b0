package com.renvolor.framework.common.instance;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * An object whose editor is open, with the address each editor page last showed. It keeps the
 * source object the editor was opened for (null when unknown), so the editor can be opened again
 * at the next start with this item as its prior item.
 */
public class OpenItem implements Serializable {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	private Object sourceObject;
	private LinkedHashMap<String, String> addresses = new LinkedHashMap<String, String>();

	OpenItem(Object sourceObject) {
		this.sourceObject = sourceObject;
	}

	/**
	 * @return the object the editor was opened for, or null
	 */
	public Object getSourceObject() {
		return sourceObject;
	}

	/**
	 * @param pageTitle the editor page's title
	 * @return the address the page last showed, or null
	 */
	public String getEditorAddress(String pageTitle) {
		return addresses.get(pageTitle);
	}

	void setEditorAddress(String pageTitle, String address) {
		addresses.put(pageTitle, address);
	}

	/**
	 * @return true when no page is left
	 */
	boolean removeEditorAddress(String pageTitle) {
		addresses.remove(pageTitle);
		return addresses.isEmpty();
	}
}
