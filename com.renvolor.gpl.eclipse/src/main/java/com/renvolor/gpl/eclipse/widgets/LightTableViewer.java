/*
 * Wraps a JFace table viewer and sets up its table: array content, an ArrayLabelProvider, colors,
 * grid layout, visible headers and lines. Each column comes from a list field definition, and its
 * header text is also the key that the default label provider passes to each row element. The
 * wrapper stores itself on the table so code holding only the Table can find it.
 */
package com.renvolor.gpl.eclipse.widgets;

import com.renvolor.framework.common.displaylist.ListFieldDefn;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class LightTableViewer {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential.";
	public static final String EC_APAR = "2.2.0.00_00016";
	public static final String EC_FMID = "HAAF220";
	public static final String EC_PID = "5655-WR2";

	/**
	 * All public constructors create a JFace viewer and pass it to the private constructor, so
	 * every instance gets the same setup.
	 */
	private final org.eclipse.jface.viewers.TableViewer viewer;

	public LightTableViewer(Composite parent, int style) {
		this(new org.eclipse.jface.viewers.TableViewer(parent, style));
	}

	public LightTableViewer(Composite parent) {
		this(new org.eclipse.jface.viewers.TableViewer(parent));
	}

	public LightTableViewer(Table table) {
		this(new org.eclipse.jface.viewers.TableViewer(table));
	}

	private LightTableViewer(org.eclipse.jface.viewers.TableViewer viewer) {
		this.viewer = viewer;

		// The array content provider lets setInput take an array or collection of row elements
		// directly.
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		// Passing null keeps the label provider's default method name; setLabelProvider can
		// replace it.
		viewer.setLabelProvider(new ArrayLabelProvider(this, null));

		final Table table = viewer.getTable();
		table.setForeground(table.getShell().getDisplay()
				.getSystemColor(SWT.COLOR_DARK_BLUE));
		table.setBackground(table.getShell().getDisplay()
				.getSystemColor(SWT.COLOR_WHITE));
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Accessibility tools read the table's tooltip as its description.
		table.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = table.getToolTipText();
			}
		});

		// Stored under the "viewer" key for code that has only the Table.
		table.setData("viewer", this);
	}

	public void setLabelProvider(IBaseLabelProvider labelProvider) {
		viewer.setLabelProvider(labelProvider);
	}

	public void addColumn(ListFieldDefn defn, String overrideLabel) {
		int style = SWT.NULL;
		// Centre maps to CENTER and left to LEFT; any other alignment value, right included, maps
		// to RIGHT.
		if (defn.getAlignment().equals(ListFieldDefn.alignCentre)) {
			style |= SWT.CENTER;
		} else if (defn.getAlignment().equals(ListFieldDefn.alignLeft)) {
			style |= SWT.LEFT;
		} else {
			style |= SWT.RIGHT;
		}

		// A non-null override replaces the definition's label; this text is also what the default
		// label provider looks up.
		String label = (overrideLabel == null) ? defn.getLabel()
				: overrideLabel;

		TableColumn column = new TableColumn(viewer.getTable(), style);
		column.setText(label);
		// Columns stay fixed and unmovable, so their widths change only through pack.
		column.setMoveable(false);
		column.setResizable(false);
		column.pack();
	}

	public void setContentProvider(IContentProvider provider) {
		viewer.setContentProvider(provider);
	}

	public Table getTable() {
		return viewer.getTable();
	}

	public final void setInput(Object input) {
		viewer.setInput(input);
	}

	@Override
	public String toString() {
		return viewer.toString();
	}

	/**
	 * Sizes every column to its header and current cell contents; calling it after setInput fits
	 * the widths to the loaded rows.
	 */
	public void packControl() {
		for (TableColumn column : viewer.getTable().getColumns()) {
			column.pack();
		}
	}
}
