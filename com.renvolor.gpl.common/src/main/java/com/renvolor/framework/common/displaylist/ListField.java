package com.renvolor.framework.common.displaylist;

import java.io.Serializable;

/**
 * One value of a {@link ListRow}, with the column it belongs to.
 */
public class ListField implements Serializable {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	private ListFieldDefn defn;
	private String value = ""; //$NON-NLS-1$

	/**
	 * An empty value with no column yet; {@link #setDefn} follows.
	 */
	public ListField() {
	}

	public ListField(ListFieldDefn defn, String value) {
		this.defn = defn;
		setValue(value);
	}

	/**
	 * @return the value, never null
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value == null ? "" : value; //$NON-NLS-1$
	}

	public ListFieldDefn getDefn() {
		return defn;
	}

	public void setDefn(ListFieldDefn defn) {
		this.defn = defn;
	}

	/**
	 * @return the property definition of the field's column, or null
	 */
	public PropDefn getPropDefn() {
		return defn == null ? null : defn.getPropDefn();
	}

	/**
	 * @return the key label of the field's column, or null without a column
	 */
	public String getKeyLabel() {
		return defn == null ? null : defn.getKeyLabel();
	}
}
