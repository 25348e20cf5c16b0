package com.renvolor.framework.eclipse.widgets;

import com.renvolor.framework.eclipse.editors.IEditorToolBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Toolbar controls to find rows of the page's list: a text field (Enter finds the next row) and
 * Find Next / Find All buttons. A row matches when any of its cells contains the text, ignoring
 * case. It takes two cells of the toolbar grid.
 */
public class FindUI extends IToolBarUI {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private Text txtFind;
	private ToolBar tlbFind;
	private boolean enabled = true;

	private final Action actionFindNext = new Action("Find Next") { //$NON-NLS-1$
		@Override
		public void run() {
			find(false);
		}
	};

	private final Action actionFindAll = new Action("Find All") { //$NON-NLS-1$
		@Override
		public void run() {
			find(true);
		}
	};

	@Override
	public void create(Composite container, IEditorToolBar parent) {
		super.create(container, parent);
		txtFind = new Text(container, SWT.BORDER | SWT.SEARCH);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd.widthHint = 90;
		txtFind.setLayoutData(gd);
		txtFind.setMessage("Find"); //$NON-NLS-1$
		txtFind.setToolTipText("Text to find in the listed rows; Enter finds the next row"); //$NON-NLS-1$
		txtFind.addListener(SWT.DefaultSelection, e -> find(false));

		tlbFind = new ToolBar(container, SWT.FLAT | SWT.RIGHT);
		tlbFind.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		tlbFind.setBackground(container.getBackground());
		addItem(actionFindNext, "Next", "Select the next row that contains the text"); //$NON-NLS-1$ //$NON-NLS-2$
		addItem(actionFindAll, "All", "Select every row that contains the text"); //$NON-NLS-1$ //$NON-NLS-2$
		setEnabled(enabled);
	}

	private void addItem(Action action, String text, String tooltip) {
		action.setToolTipText(tooltip);
		ToolItem item = new ToolItem(tlbFind, SWT.PUSH);
		item.setText(text);
		item.setToolTipText(tooltip);
		item.addListener(SWT.Selection, e -> action.run());
	}

	@Override
	public List<Control> getTabOrder() {
		return Arrays.asList(txtFind, tlbFind);
	}

	@Override
	public List<IContributionItem> getMainMenuContribution() {
		List<IContributionItem> result = new ArrayList<IContributionItem>();
		result.add(new ActionContributionItem(actionFindNext));
		result.add(new ActionContributionItem(actionFindAll));
		return result;
	}

	@Override
	public void makeContextMenuContribution(IMenuManager menu) {
		menu.add(new Separator());
		menu.add(actionFindNext);
		menu.add(actionFindAll);
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		actionFindNext.setEnabled(enabled);
		actionFindAll.setEnabled(enabled);
		if (txtFind != null && !txtFind.isDisposed()) {
			txtFind.setEnabled(enabled);
			tlbFind.setEnabled(enabled);
		}
	}

	/** Finds the next matching row. */
	@Override
	public void apply() {
		find(false);
	}

	@Override
	public void dispose() {
	}

	/**
	 * Selects the next row after the current selection whose cells contain the text, wrapping at
	 * the end, or every such row. With no text the text field gets the focus; with no match the
	 * display beeps.
	 */
	private void find(boolean all) {
		TableViewer viewer = parent.getTableViewer();
		String text = txtFind.getText().trim().toLowerCase();
		if (viewer == null || text.isEmpty()) {
			txtFind.setFocus();
			return;
		}
		Table table = viewer.getTable();
		TableItem[] items = table.getItems();
		int start = 0;
		for (int index : table.getSelectionIndices()) {
			start = Math.max(start, index + 1);
		}
		List<Integer> found = new ArrayList<Integer>();
		for (int i = 0; i < items.length && (all || found.isEmpty()); i++) {
			int index = all ? i : (start + i) % items.length;
			if (matches(items[index], text)) {
				found.add(index);
			}
		}
		if (found.isEmpty()) {
			table.getDisplay().beep();
			return;
		}
		table.setSelection(found.stream().mapToInt(Integer::intValue).toArray());
		table.showSelection();
		// Tell the viewer and the page, as a click would.
		Event event = new Event();
		event.item = items[found.get(0)];
		table.notifyListeners(SWT.Selection, event);
	}

	private static boolean matches(TableItem item, String text) {
		for (int i = 0; i < item.getParent().getColumnCount(); i++) {
			if (item.getText(i).toLowerCase().contains(text)) {
				return true;
			}
		}
		return false;
	}
}
