package com.renvolor.framework.common.displaylist;

import java.io.Serializable;

/**
 * One column of a {@link DisplayList}: its caption (label), which is also the key label its values
 * are known by, its alignment, whether it is hidden, and the property definition that makes it
 * editable.
 */
public class ListFieldDefn implements Serializable {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	public static final String typeCharacter = "CHAR"; //$NON-NLS-1$

	public static final String alignLeft = "left"; //$NON-NLS-1$
	public static final String alignRight = "right"; //$NON-NLS-1$
	public static final String alignCentre = "centre"; //$NON-NLS-1$

	private String label;
	private String alignment;
	private boolean hiddenByServer;
	private boolean hiddenByUser;
	private boolean inAllRows = true;
	private PropDefn propDefn;

	/**
	 * @param type the data type; every column is shown as text
	 */
	public ListFieldDefn(String label, String type, String alignment) {
		this.label = label;
		this.alignment = alignment;
	}

	/**
	 * @param hiddenByServer the column starts hidden
	 * @param inAllRows every row has the column (until the list recounts it)
	 */
	public ListFieldDefn(String label, String type, String alignment, boolean hiddenByServer, boolean inAllRows) {
		this(label, type, alignment);
		this.hiddenByServer = hiddenByServer;
		this.inAllRows = inAllRows;
	}

	/**
	 * A character column for a property: the key label is the property's, and so is the caption.
	 */
	public ListFieldDefn(PropDefn propDefn) {
		this(propDefn == null ? "" : propDefn.getKeyLabel(), typeCharacter, alignLeft); //$NON-NLS-1$
		this.propDefn = propDefn;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * @return the label: a column's key label is its caption
	 */
	public String getKeyLabel() {
		return label;
	}

	public String getAlignment() {
		return alignment;
	}

	public PropDefn getPropDefn() {
		return propDefn;
	}

	public void setPropDefn(PropDefn propDefn) {
		this.propDefn = propDefn;
	}

	public boolean isHiddenByServer() {
		return hiddenByServer;
	}

	public void setHiddenByServer(boolean hiddenByServer) {
		this.hiddenByServer = hiddenByServer;
	}

	public boolean isHiddenByUser() {
		return hiddenByUser;
	}

	public void setHiddenByUser(boolean hiddenByUser) {
		this.hiddenByUser = hiddenByUser;
	}

	/**
	 * @return true when every row of the list has this column; the list recounts it in
	 * {@link DisplayList#getFieldDefns(boolean)}
	 */
	public boolean isInAllRows() {
		return inAllRows;
	}

	void setInAllRows(boolean inAllRows) {
		this.inAllRows = inAllRows;
	}

	/**
	 * @return true when neither the server nor the user hides the column
	 */
	public boolean isVisible() {
		return !hiddenByServer && !hiddenByUser;
	}
}
