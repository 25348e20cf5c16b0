package com.renvolor.framework.eclipse.widgets;

import com.renvolor.framework.common.displaylist.ListField;
import com.renvolor.framework.common.displaylist.ListRow;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;

/**
 * Labels the ListRows of a framework TableViewer. Column 0 shows the row's origin caption; any
 * other column shows the row's field under the column's header text, so the table must be set
 * with setTable before the first refresh. Cells in which a compared row differs are highlighted.
 */
public class DisplayListLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	/** Background of a cell in which a compared row differs. */
	private static final Color DIFFERENT = new Color(255, 236, 160);

	private Table table;

	public void setTable(Table table) {
		this.table = table;
	}

	public Table getTable() {
		return table;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * @return the value of the row's field under the column's header text, "" when there is none
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (!(element instanceof ListRow) || table == null || columnIndex >= table.getColumnCount()) {
			return ""; //$NON-NLS-1$
		}
		if (columnIndex == 0) {
			return ((ListRow) element).getCaption();
		}
		ListField field = ((ListRow) element).getField(table.getColumn(columnIndex).getText());
		return field == null ? "" : field.getValue(); //$NON-NLS-1$
	}

	/** Null keeps the table's own colour. */
	@Override
	public Color getForeground(Object element, int columnIndex) {
		return null;
	}

	/** Highlights the cells in which a compared row differs; null keeps the table's own colour. */
	@Override
	public Color getBackground(Object element, int columnIndex) {
		if (element instanceof EListRow && columnIndex > 0 && columnIndex < table.getColumnCount()
				&& ((EListRow) element).differs(table.getColumn(columnIndex).getText())) {
			return DIFFERENT;
		}
		return null;
	}
}
