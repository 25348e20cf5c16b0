package com.renvolor.framework.common.editor;

import com.renvolor.framework.common.displaylist.DisplayList;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A saved snapshot of an editor page: its title, the values of the page's named controls (texts,
 * and the DisplayList of each viewer) and extra objects the page stored with it, such as its last
 * response under "response".
 */
public class SavedDisplay implements Serializable {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	private final String title;
	private final LinkedHashMap<String, Object> values;
	private final LinkedHashMap<String, Object> extraData;
	private transient File file;

	/**
	 * @param values control name to its value: a String, or the DisplayList of a viewer
	 * @param extraData extra objects by key, or null
	 */
	public SavedDisplay(String title, Map<String, Object> values, Map<String, Object> extraData) {
		this.title = title;
		this.values = new LinkedHashMap<String, Object>(values);
		this.extraData = extraData == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<String, Object>(extraData);
	}

	public String getTitle() {
		return title;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	/**
	 * @return the first DisplayList among the control values, or null
	 */
	public DisplayList getList() {
		for (Object value : values.values()) {
			if (value instanceof DisplayList) return (DisplayList) value;
		}
		return null;
	}

	public Object getExtraData(String key) {
		return extraData.get(key);
	}

	/**
	 * @return the file the display was read from or written to (not saved with it)
	 */
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
