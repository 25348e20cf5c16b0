package com.renvolor.framework.eclipse.widgets;

import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.displaylist.ListField;
import com.renvolor.framework.common.displaylist.ListFieldDefn;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.displaylist.ResourceDefn;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.navigation.IEditContext;
import com.renvolor.framework.common.navigation.IListViewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * The result table of a page: a JFace TableViewer whose input is a DisplayList. Column 0 shows
 * each row's origin caption, and is zero-width unless the visible rows come from more than one
 * origin (a compare, several systems); columns 1 on are the list's visible fields. The elements
 * are the list's visible rows as EListRows.
 * <p>
 * The user's column layout (the fields hidden by the user, and the column order) is kept per
 * list context in ListLayouts.properties in the working folder and put back on every list of
 * that context.
 */
public class TableViewer extends org.eclipse.jface.viewers.TableViewer implements IEditContext, IListViewer {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private static final String LAYOUT_FILE = "ListLayouts.properties"; //$NON-NLS-1$

	/** Header of column 0. */
	private static final String ORIGIN = "Origin"; //$NON-NLS-1$

	/** Stored layouts by list context: "+label" (shown) / "-label" (hidden by the user), tab separated, in order. */
	private static Properties layouts;

	private AppInstance instance;
	private Object parentEditor;
	private final List<TablePositionChangedListener> positionListeners = new ArrayList<TablePositionChangedListener>();
	private boolean allowManageListLayout = false;
	private boolean allowHideZeroColumns = true;
	private boolean allowCreate = false;
	private boolean allowUpdate = false;

	/** Context of the current list, null when it has none. */
	private String context;

	/** Reports the position once the table has scrolled. */
	private final Listener positionListener = e -> getTable().getDisplay().asyncExec(this::firePositionChanged);

	/** Keeps a column order the user dragged. */
	private final Listener moveListener = e -> {
		if (!isNaturalOrder()) {
			storeLayout();
		}
		firePositionChanged();
	};

	/**
	 * @param table the table to show the lists in
	 * @param site the site of the page the table belongs to
	 */
	public TableViewer(Table table, IEditorSite site) {
		super(table);
		table.addListener(SWT.Selection, positionListener);
		table.addListener(SWT.Resize, positionListener);
		for (ScrollBar bar : new ScrollBar[] { table.getVerticalBar(), table.getHorizontalBar() }) {
			if (bar != null) {
				bar.addListener(SWT.Selection, positionListener);
			}
		}
	}

	public void setInstance(AppInstance instance) {
		this.instance = instance;
	}

	/** @param editor the page that owns the table; its IEditContext answers for the edit type */
	public void setParentEditor(Object editor) {
		parentEditor = editor;
	}

	public void addPositionChangedListener(TablePositionChangedListener listener) {
		positionListeners.add(listener);
	}

	public void removePositionChangedListener(TablePositionChangedListener listener) {
		positionListeners.remove(listener);
	}

	public void setAllowManageListLayout(boolean allow) {
		allowManageListLayout = allow;
	}

	/** @return whether the user may change the columns; resetting is always allowed */
	public boolean allowManageListLayout() {
		return allowManageListLayout;
	}

	public void setAllowHideZeroColumns(boolean allow) {
		allowHideZeroColumns = allow;
	}

	public void setAllowCreate(boolean allow) {
		allowCreate = allow;
	}

	public void setAllowUpdate(boolean allow) {
		allowUpdate = allow;
	}

	public boolean allowCreate() {
		return allowCreate;
	}

	@Override
	public boolean allowUpdate() {
		return allowUpdate;
	}

	/** @return false: deleting rows is not offered */
	public boolean allowDelete() {
		return false;
	}

	/** @return the list shown, or null */
	public DisplayList getList() {
		return (DisplayList) getInput();
	}

	/**
	 * Shows list: the stored layout of its context is put on it, it becomes the input, and the
	 * columns are rebuilt from its visible fields.
	 */
	public void refresh(DisplayList list) {
		context = (list == null || list.getContext() == null || list.getContext().isEmpty()) ? null : list.getContext();
		List<String> order = new ArrayList<String>();
		String stored = context == null ? null : layouts().getProperty(context);
		if (stored != null) {
			for (String entry : stored.split("\t")) { //$NON-NLS-1$
				if (entry.length() > 1) {
					order.add(entry.substring(1));
					for (ListFieldDefn defn : list.getFieldDefns()) {
						if (defn.getLabel().equals(entry.substring(1))) {
							defn.setHiddenByUser(entry.charAt(0) == '-');
						}
					}
				}
			}
		}
		Table table = getTable();
		table.setRedraw(false);
		try {
			for (TableColumn column : table.getColumns()) {
				column.dispose();
			}
			if (list != null) {
				TableColumn origin = new TableColumn(table, SWT.LEFT);
				origin.setText(ORIGIN);
				List<ListFieldDefn> shown = list.getFieldDefns(true);
				// Stable: fields the stored layout orders come first, in its order.
				shown.sort((a, b) -> Integer.compare(rank(order, a), rank(order, b)));
				for (ListFieldDefn defn : shown) {
					TableColumn column = new TableColumn(table, alignment(defn));
					column.setText(defn.getLabel());
					column.setData(defn);
					column.setMoveable(allowManageListLayout());
				}
			}
			setInput(list);
			for (TableColumn column : table.getColumns()) {
				if (column.getData() != null) {
					column.pack();
					column.addListener(SWT.Resize, positionListener);
					column.addListener(SWT.Move, moveListener);
				}
			}
			if (list != null) {
				Set<String> origins = new HashSet<String>();
				for (ListRow row : list.getVisibleRows()) {
					origins.add(row.getCaption());
				}
				TableColumn origin = table.getColumn(0);
				origin.setResizable(origins.size() > 1);
				if (origins.size() > 1) {
					origin.pack();
				} else {
					origin.setWidth(0);
				}
			}
		} finally {
			table.setRedraw(true);
		}
		firePositionChanged();
	}

	private static int rank(List<String> order, ListFieldDefn defn) {
		int index = order.indexOf(defn.getLabel());
		return index < 0 ? order.size() : index;
	}

	/**
	 * Runs loader (which normally calls refresh(DisplayList)) and then, as asked, scrolls back to
	 * the same top row and selects again the rows that show the same texts as those selected before.
	 */
	public void refresh(Runnable loader, boolean maintainPosition, boolean maintainSelection) {
		Table table = getTable();
		int top = table.getTopIndex();
		Set<String> selected = new HashSet<String>();
		for (TableItem item : table.getSelection()) {
			selected.add(itemKey(item));
		}
		loader.run();
		if (table.isDisposed()) {
			return;
		}
		if (maintainSelection && !selected.isEmpty()) {
			List<Object> rows = new ArrayList<Object>();
			for (TableItem item : table.getItems()) {
				if (selected.contains(itemKey(item))) {
					rows.add(item.getData());
				}
			}
			setSelection(new StructuredSelection(rows), false);
		}
		if (maintainPosition && top < table.getItemCount()) {
			table.setTopIndex(top);
		}
		firePositionChanged();
	}

	private static String itemKey(TableItem item) {
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < item.getParent().getColumnCount(); i++) {
			key.append(item.getText(i)).append('\u0001');
		}
		return key.toString();
	}

	/** @return the selected rows of the DisplayList in table order, empty when none */
	public ListRow[] getSelectedListRows() {
		List<ListRow> rows = new ArrayList<ListRow>();
		for (Object element : getStructuredSelection().toList()) {
			if (element instanceof EListRow) {
				rows.add(((EListRow) element).getRow());
			} else if (element instanceof ListRow) {
				rows.add((ListRow) element);
			}
		}
		return rows.toArray(new ListRow[rows.size()]);
	}

	// ----------------------------------------------------------------- IEditContext

	/**
	 * Both JFace's and IEditContext's: the selected elements, which are EListRows.
	 */
	@Override
	public List<?> getSelectionFromWidget() {
		return super.getSelectionFromWidget();
	}

	/** @return the owning page's edit resource type, or null */
	@Override
	public String getEditResourceType() {
		return parentEditor instanceof IEditContext ? ((IEditContext) parentEditor).getEditResourceType() : null;
	}

	@Override
	public Object getEditUI() {
		return parentEditor instanceof IEditContext ? ((IEditContext) parentEditor).getEditUI() : null;
	}

	@Override
	public ResourceDefn getResourceDefn() {
		return parentEditor instanceof IEditContext ? ((IEditContext) parentEditor).getResourceDefn() : null;
	}

	// ----------------------------------------------------------------- list layout

	/** Lets the user choose which of the fields the server shows are to be shown. */
	@Override
	public void manageListLayout() {
		DisplayList list = getList();
		if (!allowManageListLayout() || list == null) {
			return;
		}
		List<String> labels = new ArrayList<String>();
		List<String> shown = new ArrayList<String>();
		for (ListFieldDefn defn : list.getFieldDefns()) {
			if (!defn.isHiddenByServer()) {
				labels.add(defn.getLabel());
				if (!defn.isHiddenByUser()) {
					shown.add(defn.getLabel());
				}
			}
		}
		ListSelectionDialog dialog = ListSelectionDialog.of(labels.toArray())
				.contentProvider(ArrayContentProvider.getInstance())
				.labelProvider(new LabelProvider())
				.preselect(shown.toArray())
				.title("Manage List Layout") //$NON-NLS-1$
				.message("Select the columns to show:") //$NON-NLS-1$
				.create(getControl().getShell());
		if (dialog.open() == Window.OK) {
			List<Object> chosen = Arrays.asList(dialog.getResult());
			for (ListFieldDefn defn : list.getFieldDefns()) {
				if (labels.contains(defn.getLabel())) {
					defn.setHiddenByUser(!chosen.contains(defn.getLabel()));
				}
			}
			layoutChanged();
		}
	}

	/** Hides the shown columns whose values are all blank. */
	@Override
	public void hideBlankColumns() {
		hideColumns(values -> values.stream().allMatch(String::isEmpty));
	}

	/** Hides the shown columns whose values are all zero (blanks aside), when allowed. */
	@Override
	public void hideZeroColumns() {
		if (allowHideZeroColumns) {
			hideColumns(values -> values.stream().anyMatch(TableViewer::isZero)
					&& values.stream().allMatch(v -> v.isEmpty() || isZero(v)));
		}
	}

	/** Hides the shown columns that have one value in every row (two rows or more). */
	@Override
	public void hideSameValueColumns() {
		hideColumns(values -> values.size() > 1 && new HashSet<String>(values).size() == 1);
	}

	/** Shows every column the user has hidden. */
	@Override
	public void showAllColumns() {
		if (allowManageListLayout() && getList() != null) {
			for (ListFieldDefn defn : getList().getFieldDefns()) {
				defn.setHiddenByUser(false);
			}
			layoutChanged();
		}
	}

	/** Forgets the stored layout of the list's context and puts back the list's default layout. */
	@Override
	public void resetListLayout() {
		DisplayList list = getList();
		if (list != null) {
			if (context != null) {
				layouts().remove(context);
				saveLayouts();
			}
			list.resetLayout();
			refresh(list);
		}
	}

	private void hideColumns(Predicate<List<String>> hide) {
		DisplayList list = getList();
		if (!allowManageListLayout() || list == null) {
			return;
		}
		for (ListFieldDefn defn : list.getFieldDefns(true)) {
			List<String> values = new ArrayList<String>();
			for (ListRow row : list.getVisibleRows()) {
				ListField field = row.getField(defn.getLabel());
				values.add(field == null ? "" : field.getValue().trim()); //$NON-NLS-1$
			}
			if (hide.test(values)) {
				defn.setHiddenByUser(true);
			}
		}
		layoutChanged();
	}

	private static boolean isZero(String value) {
		try {
			return Double.parseDouble(value) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void layoutChanged() {
		storeLayout();
		refresh(getList());
	}

	private boolean isNaturalOrder() {
		int[] order = getTable().getColumnOrder();
		for (int i = 0; i < order.length; i++) {
			if (order[i] != i) {
				return false;
			}
		}
		return true;
	}

	private static int alignment(ListFieldDefn defn) {
		if (Objects.equals(defn.getAlignment(), ListFieldDefn.alignRight)) {
			return SWT.RIGHT;
		}
		return Objects.equals(defn.getAlignment(), ListFieldDefn.alignCentre) ? SWT.CENTER : SWT.LEFT;
	}

	// ----------------------------------------------------------------- layout store

	/**
	 * Stores the layout on screen for the list's context: the shown columns in display order,
	 * then the other fields, each with whether the user hides it.
	 */
	private void storeLayout() {
		DisplayList list = getList();
		if (context == null || list == null) {
			return;
		}
		Map<String, Boolean> entries = new LinkedHashMap<String, Boolean>();
		Table table = getTable();
		for (int index : table.getColumnOrder()) {
			if (table.getColumn(index).getData() instanceof ListFieldDefn) {
				entries.put(((ListFieldDefn) table.getColumn(index).getData()).getLabel(), Boolean.FALSE);
			}
		}
		for (ListFieldDefn defn : list.getFieldDefns()) {
			entries.put(defn.getLabel(), defn.isHiddenByUser());
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Boolean> entry : entries.entrySet()) {
			text.append(entry.getValue() ? '-' : '+').append(entry.getKey()).append('\t');
		}
		if (!text.toString().equals(layouts().getProperty(context))) {
			layouts().setProperty(context, text.toString());
			saveLayouts();
		}
	}

	private void saveLayouts() {
		File file = layoutFile();
		if (file != null) {
			try (OutputStream out = new FileOutputStream(file)) {
				layouts().store(out, "List layouts by list context"); //$NON-NLS-1$
			} catch (IOException e) {
				instance.addConsoleMessage(e);
			}
		}
	}

	private Properties layouts() {
		if (layouts == null) {
			layouts = new Properties();
			File file = layoutFile();
			if (file != null && file.isFile()) {
				try (InputStream in = new FileInputStream(file)) {
					layouts.load(in);
				} catch (IOException e) {
					instance.addConsoleMessage(e);
				}
			}
		}
		return layouts;
	}

	private File layoutFile() {
		return instance == null ? null : new File(instance.getWorkingFolder(), LAYOUT_FILE);
	}

	// ----------------------------------------------------------------- position

	/**
	 * Tells the listeners the rows in view, e.g. "Rows 1-20 of 85, 2 selected"; nothing is sent
	 * while there is no list.
	 */
	private void firePositionChanged() {
		Table table = getTable();
		if (table.isDisposed() || getInput() == null) {
			return;
		}
		String position = ""; //$NON-NLS-1$
		int count = table.getItemCount();
		if (count > 0) {
			int top = table.getTopIndex();
			int inView = Math.max(1, (table.getClientArea().height - table.getHeaderHeight()) / Math.max(1, table.getItemHeight()));
			position = "Rows " + (top + 1) + "-" + Math.min(count, top + inView) + " of " + count; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (table.getSelectionCount() > 0) {
				position += ", " + table.getSelectionCount() + " selected"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		for (TablePositionChangedListener listener : new ArrayList<TablePositionChangedListener>(positionListeners)) {
			listener.positionChanged(this, position);
		}
	}
}
