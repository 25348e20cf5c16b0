package com.renvolor.framework.eclipse.widgets;

import com.renvolor.framework.common.displaylist.ListField;
import com.renvolor.framework.common.displaylist.ListRow;

import java.util.List;

/**
 * A row as the framework TableViewer holds it: a ListRow with the fields, data and caption of a
 * row of the DisplayList, so that the viewer's elements and selection are ListRows and EListRows
 * at once. It equals another EListRow of the same list row.
 */
public class EListRow extends ListRow {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	private final ListRow row;
	private final List<String> differentFields;

	/**
	 * @param row the DisplayList row; its fields are shared, not copied
	 * @param differentFields the columns in which a compared row differs
	 */
	EListRow(ListRow row, List<String> differentFields) {
		this.row = row;
		this.differentFields = differentFields;
		for (ListField field : row.getFields()) {
			addField(field);
		}
		setData(row.getData());
		setCaption(row.getCaption());
	}

	/** @return the DisplayList row this one stands for */
	ListRow getRow() {
		return row;
	}

	/** @return true when the row differs from its compare group in that column */
	boolean differs(String label) {
		return differentFields.contains(label);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof EListRow && ((EListRow) other).row == row;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(row);
	}
}
