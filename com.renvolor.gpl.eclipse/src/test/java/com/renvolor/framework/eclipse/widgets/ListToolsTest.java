/*
 * Builds a shell holding one table viewer over a four-row list of context GPLRes_QUERY_DB, then
 * drives the find and filter tool UIs, the summary dialog and the column-hiding calls against that
 * viewer. The test class itself plays the editor page: FindUI and ListFilterUI are created with
 * this as their IEditorToolBar and reach the table and list only through the four getters at the
 * end. Each test gets a fresh shell, instance, viewer and list from open, and close disposes the
 * shell together with every control the test added to it.
 */
package com.renvolor.framework.eclipse.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.displaylist.ListField;
import com.renvolor.framework.common.displaylist.ListFieldDefn;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.eclipse.dialogs.ListSummaryDialog;
import com.renvolor.framework.eclipse.editors.IEditorToolBar;

/**
 * On a page's list, as the pages wire them: find, filter, summarize/group
 * and the column layout kept per list context.
 */
class ListToolsTest implements IEditorToolBar {
	/**
	 * Each test's AppInstance is rooted in its own temporary folder, so tests share no instance
	 * files.
	 */
	@TempDir
	File folder;
	private Shell shell;
	private AppInstance instance;
	private TableViewer viewer;
	private DisplayList list;

	@BeforeEach
	void open() {
		shell = new Shell(Display.getDefault());
		shell.setLayout(new GridLayout(4, false));
		instance = new AppInstance(folder);
		viewer = viewer();
		list = list("DBName,MbrName,AccessType,LocalStatus", "PAYDB1,IMSA1,UPD,", "PAYDB1,IMSA2,UPD,", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"PAYDB2,IMSA1,READ,", "HRDB,IMSA2,EXCL,"); //$NON-NLS-1$ //$NON-NLS-2$
		viewer.refresh(list);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/** A viewer as the Resources pages make it. */
	private TableViewer viewer() {
		Table table = new Table(shell, SWT.MULTI | SWT.FULL_SELECTION);
		TableViewer tableViewer = new TableViewer(table, null);
		// Both viewers in hiddenColumnsAreKeptForTheListContext are made here with this same
		// instance, and their lists carry the same context.
		tableViewer.setInstance(instance);
		tableViewer.setContentProvider(new DisplayListContentProvider());
		DisplayListLabelProvider labels = new DisplayListLabelProvider();
		labels.setTable(table);
		tableViewer.setLabelProvider(labels);
		tableViewer.setAllowManageListLayout(true);
		return tableViewer;
	}

	/** A list of context GPLRes_QUERY_DB: a header line and rows of comma-separated values. */
	private static DisplayList list(String header, String... rows) {
		DisplayList result = new DisplayList();
		result.setContext("GPLRes_QUERY_DB"); //$NON-NLS-1$
		List<ListFieldDefn> defns = new ArrayList<ListFieldDefn>();
		for (String label : header.split(",")) { //$NON-NLS-1$
			defns.add(new ListFieldDefn(label, ListFieldDefn.typeCharacter, ListFieldDefn.alignLeft));
		}
		for (String values : rows) {
			ListRow row = new ListRow();
			// The limit of -1 keeps trailing empty strings: "PAYDB1,IMSA1,UPD," gives four cells
			// with an empty LocalStatus, while the plain split would give three, and cells[3]
			// would throw.
			String[] cells = values.split(",", -1); //$NON-NLS-1$
			for (int i = 0; i < defns.size(); i++) {
				row.addField(new ListField(defns.get(i), cells[i]));
			}
			result.addRow(row, "PLEXA"); //$NON-NLS-1$
		}
		return result;
	}

	private List<String> column(int index) {
		List<String> values = new ArrayList<String>();
		for (TableItem item : viewer.getTable().getItems()) values.add(item.getText(index));
		return values;
	}

	private List<String> headers(TableViewer tableViewer) {
		List<String> labels = new ArrayList<String>();
		for (TableColumn column : tableViewer.getTable().getColumns()) labels.add(column.getText());
		return labels;
	}

	private static <T extends Control> T find(Composite parent, Class<T> type) {
		for (Control control : parent.getChildren()) {
			// A depth-first search that returns the first control of the type, looking into nested
			// composites before the later siblings; null when there is none.
			T found = type.isInstance(control) ? type.cast(control) : control instanceof Composite ? find((Composite) control, type) : null;
			if (found != null) return found;
		}
		return null;
	}

	private static Text text(IToolBarUI ui) {
		// Takes the first control in the tool's tab order to be its text field.
		return (Text) ui.getTabOrder().get(0);
	}

	@Test
	void findMovesToTheNextMatchingRowAndWraps() {
		FindUI find = new FindUI();
		find.create(shell, this);
		// The lower-case "paydb1" still finds PAYDB1 in rows 0 and 1, so the selection goes 0, 1,
		// and the third apply wraps back to 0.
		text(find).setText("paydb1"); //$NON-NLS-1$
		find.apply();
		assertEquals(0, viewer.getTable().getSelectionIndex());
		find.apply();
		assertEquals(1, viewer.getTable().getSelectionIndex());
		find.apply();
		assertEquals(0, viewer.getTable().getSelectionIndex());
	}

	@Test
	void filterLeavesTheMatchingRowsAndClearingBringsAllBack() {
		ListFilterUI filter = new ListFilterUI();
		filter.create(shell, this);
		text(filter).setText("imsa2"); //$NON-NLS-1$
		filter.apply();
		// Index 1 is DBName because the viewer shows an Origin column first (see the last test);
		// the IMSA2 rows are the second and fourth.
		assertEquals(Arrays.asList("PAYDB1", "HRDB"), column(1)); //$NON-NLS-1$ //$NON-NLS-2$
		// An empty filter text is what brings all four rows back.
		text(filter).setText(""); //$NON-NLS-1$
		filter.apply();
		assertEquals(4, viewer.getTable().getItemCount());
	}

	@Test
	void summaryGroupsTheListedRowsByTheChosenColumn() {
		// The contain value "paydb" leaves the three PAYDB rows and drops HRDB (EXCL), so the
		// summary counts READ once (PAYDB2) and UPD twice (PAYDB1 on IMSA1 and IMSA2).
		list.setContainValue("paydb"); //$NON-NLS-1$
		viewer.refresh(list);
		ListSummaryDialog dialog = new ListSummaryDialog(shell, instance, viewer, null, "Summary"); //$NON-NLS-1$
		// Without this, open would run the dialog's event loop and not return until the dialog
		// closed.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Combo columns = find(dialog.getShell(), Combo.class);
		Table table = find(dialog.getShell(), Table.class);
		columns.select(columns.indexOf("AccessType")); //$NON-NLS-1$
		// SWT sends no Selection event when a selection is set by code, so the event is fired by
		// hand for the dialog to regroup.
		columns.notifyListeners(SWT.Selection, null);
		List<String> groups = new ArrayList<String>();
		for (TableItem item : table.getItems()) groups.add(item.getText(0) + "=" + item.getText(1)); //$NON-NLS-1$
		assertEquals(Arrays.asList("READ=1", "UPD=2"), groups); //$NON-NLS-1$ //$NON-NLS-2$
		dialog.close();
	}

	@Test
	void hiddenColumnsAreKeptForTheListContext() {
		// LocalStatus is empty in all four rows, so it is the only column dropped.
		viewer.hideBlankColumns();
		assertEquals(Arrays.asList("Origin", "DBName", "MbrName", "AccessType"), headers(viewer)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// another list of the same context, in another viewer, gets the same layout
		TableViewer other = viewer();
		// This row's LocalStatus is NOTINIT, not blank, yet the column stays hidden, so the layout
		// comes from the list context rather than from this list's data.
		other.refresh(list("DBName,MbrName,AccessType,LocalStatus", "A1DB,IMSA1,READ,NOTINIT")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Arrays.asList("Origin", "DBName", "MbrName", "AccessType"), headers(other)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		other.showAllColumns();
		assertEquals(Arrays.asList("Origin", "DBName", "MbrName", "AccessType", "LocalStatus"), headers(other)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	// ----------------------------------------------------------------- the page

	@Override
	public AppInstance getInstance() {
		// The tools created with this page read the instance, viewer, list and shell only through
		// these getters; they act on the viewer made in open, never on other.
		return instance;
	}

	@Override
	public TableViewer getTableViewer() {
		return viewer;
	}

	@Override
	public DisplayList getDisplayList() {
		// The list the viewer last got, including any contain value set on it.
		return viewer.getList();
	}

	@Override
	public Shell getShell() {
		return shell;
	}
}
