/*
 * A modeless dialog that lists the rows a comparison reports as differing. The constructor gathers
 * the other registered sources that hold data, unless the comparison is instant. createDialogArea
 * builds a combo of those sources (only when a partner is needed), the table and a status label,
 * then runs compare once; choosing in the combo runs it again. Each run of compare rebuilds the
 * table: a Side column with the row caption, then the visible fields plus any field that differs
 * in some row, with differing cells in red.
 */
package com.renvolor.framework.eclipse.dialogs;

import com.renvolor.framework.common.comparator.ComparatorSource;
import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.displaylist.ListField;
import com.renvolor.framework.common.displaylist.ListFieldDefn;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.instance.AppInstance;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The comparator: the rows of a comparator source that differ. An instant comparison pairs the
 * rows of the source's one list by their key fields across the systems they come from; otherwise
 * the source is compared with a second registered source the user picks. Rows of a key that one
 * side lacks, or that differ in a compared field, are listed under the side they come from, with
 * the differing values in red.
 */
public class ComparatorDialog extends Dialog {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private ComparatorSource source;
	/**
	 * Filled only in the constructor. The combo's indices match this list's indices, so its order
	 * must not change once the combo is built.
	 */
	private List<ComparatorSource> others = new ArrayList<ComparatorSource>();
	/**
	 * Null when there is no source or the comparison is instant. compare reads it only in the
	 * branch where the source needs a partner and others is not empty, and there it always exists.
	 */
	private Combo cboOther;
	private Table tblRows;
	private Label lblStatus;

	/**
	 * @param instance holds the registered sources a source is compared with
	 * @param source the source to compare, or null when there is none
	 */
	public ComparatorDialog(Shell parent, AppInstance instance, ComparatorSource source) {
		super(parent);
		this.source = source;
		// An instant comparison needs no partner, so no other sources are collected for it.
		if (source != null && !source.isInstantComparison()) {
			for (ComparatorSource other : instance.getComparatorSources()) {
				// Excludes the source itself (by identity) and any source whose data is null.
				if (other != source && other.getData() != null) {
					others.add(other);
				}
			}
		}
		// MODELESS together with setBlockOnOpen(false) makes open return at once and leaves the
		// workbench usable while the dialog is shown.
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | SWT.MODELESS);
		setBlockOnOpen(false);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(source == null ? "Compare" : "Compare " + source.getTitle()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		// The combo is built only when the source is compared with another source.
		if (source != null && !source.isInstantComparison()) {
			new Label(area, SWT.NONE).setText("Compare with:"); //$NON-NLS-1$
			cboOther = new Combo(area, SWT.READ_ONLY);
			cboOther.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			for (ComparatorSource other : others) {
				cboOther.add(other.getTitle());
			}
			cboOther.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					compare();
				}
			});
		}
		tblRows = new Table(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tblRows.setHeaderVisible(true);
		tblRows.setLinesVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		data.widthHint = 800;
		data.heightHint = 400;
		tblRows.setLayoutData(data);
		lblStatus = new Label(area, SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// With exactly one candidate it is preselected, so the first compare below already shows a
		// result. With more candidates, the user must choose one.
		if (cboOther != null && others.size() == 1) {
			cboOther.select(0);
		}
		// Runs after the table and the status label exist, because compare writes to both.
		compare();
		return area;
	}

	/**
	 * Lists the differing rows of the comparison now chosen.
	 */
	private void compare() {
		// Redrawing is suspended while the table is rebuilt and resumed at the end.
		tblRows.setRedraw(false);
		tblRows.removeAll();
		// Old columns are disposed because the set of columns depends on each result.
		for (TableColumn column : tblRows.getColumns()) {
			column.dispose();
		}
		DisplayList result = null;
		// Each of the first four outcomes leaves result null and explains why in the status label.
		if (source == null) {
			lblStatus.setText("There is no list to compare."); //$NON-NLS-1$
		} else if (source.isInstantComparison()) {
			result = source.compare(null);
		} else if (others.isEmpty()) {
			lblStatus.setText("There is no other list to compare with. Lists shown in the editors can be compared."); //$NON-NLS-1$
		} else if (cboOther.getSelectionIndex() < 0) {
			lblStatus.setText("Choose the list to compare with."); //$NON-NLS-1$
		} else {
			result = source.compare(others.get(cboOther.getSelectionIndex()));
		}
		if (result != null) {
			List<ListRow> rows = result.getVisibleRows();
			Set<String> differing = new HashSet<String>();
			for (ListRow row : rows) {
				// Collects the labels that differ in any row. A hidden field that differs in even
				// one row therefore becomes a column for all rows.
				differing.addAll(result.getDifferentFields(row));
			}
			List<String> labels = new ArrayList<String>();
			for (ListFieldDefn defn : result.getFieldDefns()) {
				// getDifferentFields returns labels, so definitions are matched by label, not by
				// id.
				if (defn.isVisible() || differing.contains(defn.getLabel())) {
					labels.add(defn.getLabel());
				}
			}
			new TableColumn(tblRows, SWT.LEFT).setText("Side"); //$NON-NLS-1$
			for (String label : labels) {
				new TableColumn(tblRows, SWT.LEFT).setText(label);
			}
			Color red = tblRows.getDisplay().getSystemColor(SWT.COLOR_RED);
			for (ListRow row : rows) {
				TableItem item = new TableItem(tblRows, SWT.NONE);
				// Column 0 is Side and holds the row's caption.
				item.setText(0, row.getCaption());
				List<String> different = result.getDifferentFields(row);
				// Field columns start at index 1, after Side.
				for (int idx = 0; idx < labels.size(); idx++) {
					ListField field = row.getField(labels.get(idx));
					// A row that lacks a field shows an empty cell.
					item.setText(idx + 1, field == null ? "" : field.getValue()); //$NON-NLS-1$
					// Only the cells this row reports as different turn red.
					if (different.contains(labels.get(idx))) {
						item.setForeground(idx + 1, red);
					}
				}
			}
			for (TableColumn column : tblRows.getColumns()) {
				// Each column is sized to its content.
				column.pack();
			}
			// For example, 3 rows give "3 rows differ or have no partner."; an empty result gives
			// "No differences.".
			lblStatus.setText(rows.isEmpty() ? "No differences." : rows.size() + " rows differ or have no partner."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		tblRows.setRedraw(true);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only a Close button, which is the default button.
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Dialog's own handling covers only OK and Cancel, so Close is closed here and every other
		// id is passed on.
		if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}
}
