/*
 * Counts how many of the rows a list viewer now shows share each label text in one chosen column,
 * and shows those counts in a table. createDialogArea builds the column choices once, then
 * summarize rebuilds the table each time the combo selection changes. The columns list maps each
 * combo position to a viewer column index, so the two must be filled together and in the same
 * order.
 */
package com.renvolor.framework.eclipse.dialogs;

import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.eclipse.widgets.TableViewer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.ui.IEditorSite;

/**
 * Groups the rows a list viewer now shows (its filter applied) by the values of a column the
 * user picks, with the number of rows of each value.
 */
public class ListSummaryDialog extends Dialog {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private TableViewer viewer;
	private String title;
	private Combo cboColumn;
	private Table tblSummary;
	private Label lblTotal;
	/**
	 * Viewer column index for each combo entry, in combo order; for example, if column 1 has width
	 * zero, entries 0, 1, 2 map to columns 0, 2, 3.
	 */
	private List<Integer> columns = new ArrayList<Integer>();

	/**
	 * @param viewer the viewer whose list is summarized
	 * @param title the dialog's title
	 */
	public ListSummaryDialog(Shell parent, AppInstance instance, TableViewer viewer, IEditorSite site, String title) {
		super(parent);
		this.viewer = viewer;
		this.title = title;
		// Resizable so the summary table, which fills the area, can grow with the shell.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		new Label(area, SWT.NONE).setText("Group by:"); //$NON-NLS-1$
		cboColumn = new Combo(area, SWT.READ_ONLY);
		cboColumn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Cleared so that building the area again does not append a second copy of the indexes.
		columns.clear();
		TableColumn[] tableColumns = viewer.getTable().getColumns();
		for (int idx = 0; idx < tableColumns.length; idx++) {
			// Columns of width zero are never offered in the combo.
			if (tableColumns[idx].getWidth() > 0) {
				columns.add(Integer.valueOf(idx));
				cboColumn.add(tableColumns[idx].getText());
			}
		}
		tblSummary = new Table(area, SWT.BORDER | SWT.FULL_SELECTION);
		tblSummary.setHeaderVisible(true);
		tblSummary.setLinesVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		data.heightHint = 300;
		data.widthHint = 400;
		tblSummary.setLayoutData(data);
		new TableColumn(tblSummary, SWT.LEFT).setText("Value"); //$NON-NLS-1$
		new TableColumn(tblSummary, SWT.RIGHT).setText("Count"); //$NON-NLS-1$
		lblTotal = new Label(area, SWT.NONE);
		lblTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		cboColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				summarize();
			}
		});
		// With no offered columns nothing is selected, the index stays -1 and summarize leaves the
		// table empty.
		if (cboColumn.getItemCount() > 0) {
			cboColumn.select(0);
		}
		// Called directly because selecting from code does not fire widgetSelected.
		summarize();
		return area;
	}

	/**
	 * Lists the values of the chosen column with their counts, and the number of rows.
	 */
	private void summarize() {
		tblSummary.removeAll();
		lblTotal.setText(""); //$NON-NLS-1$
		DisplayList list = (DisplayList) viewer.getInput();
		int index = cboColumn.getSelectionIndex();
		if (list == null || index < 0) {
			return;
		}
		// Turns the combo position into the viewer's own column index for the label provider.
		int column = columns.get(index).intValue();
		ITableLabelProvider labels = (ITableLabelProvider) viewer.getLabelProvider();
		// TreeMap lists values in case-sensitive String order, so "B" comes before "a".
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		List<ListRow> rows = list.getVisibleRows();
		for (ListRow row : rows) {
			// Uses the label provider's text, so rows group by what the list displays.
			String value = labels.getColumnText(row, column);
			// A null label is counted with empty labels: rows "A", null, "A", "" give A=2 and
			// ""=2.
			counts.merge(value == null ? "" : value, Integer.valueOf(1), Integer::sum); //$NON-NLS-1$
		}
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			new TableItem(tblSummary, SWT.NONE).setText(new String[] { entry.getKey(), entry.getValue().toString() });
		}
		// The total equals the sum of the counts, since every visible row adds one.
		lblTotal.setText("Rows: " + rows.size()); //$NON-NLS-1$
		// Packed after filling so each column fits its longest value.
		for (TableColumn tableColumn : tblSummary.getColumns()) {
			tableColumn.pack();
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button, because the dialog changes nothing.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
