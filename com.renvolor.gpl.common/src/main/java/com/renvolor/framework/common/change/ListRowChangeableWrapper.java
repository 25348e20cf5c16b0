/*
 * Reads both the initial values and the columns from the wrapped row's field with the same key
 * label, so a label the row lacks has neither.
 */
package com.renvolor.framework.common.change;

import com.renvolor.framework.common.displaylist.ListField;
import com.renvolor.framework.common.displaylist.ListFieldDefn;
import com.renvolor.framework.common.displaylist.ListRow;

/**
 * Changes to one list row; its initial values are the row's field values.
 */
public class ListRowChangeableWrapper extends ChangeableWrapper {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private final ListRow row;

	public ListRowChangeableWrapper(ListRow row) {
		// The row is held by reference; nothing here writes the changes into it.
		this.row = row;
	}

	public Object getSource() {
		return row;
	}

	/**
	 * The row's value is read on every call, so a later change to the row shifts what setValue
	 * treats as unchanged.
	 */
	public String getInitialValue(String keyLabel) {
		ListField field = row.getFieldByKeyLabel(keyLabel);
		return field == null ? null : field.getValue();
	}

	ListFieldDefn getDefn(String keyLabel) {
		ListField field = row.getFieldByKeyLabel(keyLabel);
		return field == null ? null : field.getDefn();
	}
}
