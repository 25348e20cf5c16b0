package com.renvolor.framework.eclipse.widgets;

import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.displaylist.ListRow;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Gives the visible rows of a DisplayList input, in list order, so that row i of
 * getVisibleRows() is table item i. Each row is handed out as an EListRow, which knows the
 * columns in which a compared row differs.
 */
public class DisplayListContentProvider implements IStructuredContentProvider {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	@Override
	public Object[] getElements(Object inputElement) {
		if (!(inputElement instanceof DisplayList)) {
			return new Object[0];
		}
		DisplayList list = (DisplayList) inputElement;
		List<ListRow> rows = list.getVisibleRows();
		Object[] result = new Object[rows.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new EListRow(rows.get(i), list.getDifferentFields(rows.get(i)));
		}
		return result;
	}
}
