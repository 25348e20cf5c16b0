package com.renvolor.framework.eclipse.widgets;

import com.renvolor.framework.common.displaylist.DisplayList;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Toolbar controls that filter the page's list: a text field (Enter applies it) and Filter /
 * Clear buttons. The text becomes the list's contain value, so only rows containing it stay
 * visible; clearing it brings every row back. It takes two cells of the toolbar grid.
 */
public class ListFilterUI extends IToolBarUI {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private Text txtFilter;
	private ToolBar tlbFilter;
	private boolean enabled = true;

	private final Action actionFilter = new Action("Filter List") { //$NON-NLS-1$
		@Override
		public void run() {
			if (txtFilter.getText().trim().isEmpty()) {
				txtFilter.setFocus();
			} else {
				apply();
			}
		}
	};

	private final Action actionClear = new Action("Clear Filter") { //$NON-NLS-1$
		@Override
		public void run() {
			txtFilter.setText(""); //$NON-NLS-1$
			apply();
		}
	};

	@Override
	public void create(Composite container, IEditorToolBar parent) {
		super.create(container, parent);
		txtFilter = new Text(container, SWT.BORDER | SWT.SEARCH);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gd.widthHint = 90;
		txtFilter.setLayoutData(gd);
		txtFilter.setMessage("Filter"); //$NON-NLS-1$
		txtFilter.setToolTipText("Show only the rows that contain this text; Enter applies it"); //$NON-NLS-1$
		txtFilter.addListener(SWT.DefaultSelection, e -> apply());

		tlbFilter = new ToolBar(container, SWT.FLAT | SWT.RIGHT);
		tlbFilter.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		tlbFilter.setBackground(container.getBackground());
		addItem(actionFilter, "Filter", "Show only the rows that contain the text"); //$NON-NLS-1$ //$NON-NLS-2$
		addItem(actionClear, "Clear", "Clear the filter and show all rows"); //$NON-NLS-1$ //$NON-NLS-2$
		setEnabled(enabled);
	}

	private void addItem(Action action, String text, String tooltip) {
		action.setToolTipText(tooltip);
		ToolItem item = new ToolItem(tlbFilter, SWT.PUSH);
		item.setText(text);
		item.setToolTipText(tooltip);
		item.addListener(SWT.Selection, e -> action.run());
	}

	@Override
	public List<Control> getTabOrder() {
		return Arrays.asList(txtFilter, tlbFilter);
	}

	@Override
	public List<IContributionItem> getMainMenuContribution() {
		List<IContributionItem> result = new ArrayList<IContributionItem>();
		result.add(new ActionContributionItem(actionFilter));
		result.add(new ActionContributionItem(actionClear));
		return result;
	}

	@Override
	public void makeContextMenuContribution(IMenuManager menu) {
		menu.add(new Separator());
		menu.add(actionFilter);
		menu.add(actionClear);
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		actionFilter.setEnabled(enabled);
		actionClear.setEnabled(enabled);
		if (txtFilter != null && !txtFilter.isDisposed()) {
			txtFilter.setEnabled(enabled);
			tlbFilter.setEnabled(enabled);
		}
	}

	/**
	 * Sets the filter text as the contain value of the page's current list and shows the list
	 * again. Called by the pages after each new list, so the filter also holds for it.
	 */
	@Override
	public void apply() {
		DisplayList list = parent.getDisplayList();
		TableViewer viewer = parent.getTableViewer();
		if (list == null || viewer == null || txtFilter == null) {
			return;
		}
		list.setContainValue(txtFilter.getText().trim());
		viewer.refresh(list);
	}

	@Override
	public void dispose() {
	}
}
