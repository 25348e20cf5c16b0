/*
 * Provides an edit toolbar with a drop-down button. Clicking the button body runs the current top
 * menu item through its NavigationProvider against the rows selected in the parent's table viewer.
 * Clicking the arrow pops up a menu that is rebuilt from the instance's edit menu items each time
 * it is shown. setEnabled reloads those items and chooses the top item: the last item run or
 * notified if it is still present, otherwise the first. It does nothing until create has built the
 * toolbar. The allow, selection and resource type queries are answered by the parent's table
 * viewer.
 */
package com.renvolor.gpl.eclipse.widgets;

import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.displaylist.ResourceDefn;
import com.renvolor.framework.common.instance.Environment;
import com.renvolor.framework.common.navigation.IEditContext;
import com.renvolor.framework.common.navigation.MenuItem;
import com.renvolor.framework.common.navigation.NavigationProvider;
import com.renvolor.framework.eclipse.activator.Activator;
import com.renvolor.framework.eclipse.editors.IEditorToolBar;
import com.renvolor.framework.eclipse.navigation.JFaceAction;
import com.renvolor.framework.eclipse.widgets.IToolBarUI;
import com.renvolor.gpl.common.navigation.MenuProvider;
import com.renvolor.gpl.common.nl1.Messages;
import com.renvolor.gpl.eclipse.editors.GPLEditor;
import com.renvolor.gpl.eclipse.navigation.GPLMenuProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class EditUI extends IToolBarUI implements IEditContext {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential.";
	public static final String EC_APAR = "2.2.0.00_00016";
	public static final String EC_FMID = "HAAF220";
	public static final String EC_PID = "5655-WR2";

	/**
	 * Each constant bundles a label, a tooltip and an icon descriptor, all resolved from localized
	 * messages when the enum is first loaded.
	 */
	public enum Action {
		CREATE(Messages.getString("EditUI_4"), Messages.getString("EditUI_5"), //$NON-NLS-1$ //$NON-NLS-2$
				Activator.getImageDescriptor(Messages.getString("EditUI_6"))),
		CREATE_FROM_MODEL(Messages.getString("EditUI_7"), Messages.getString("EditUI_8"), //$NON-NLS-1$ //$NON-NLS-2$
				Activator.getImageDescriptor(Messages.getString("EditUI_9"))), //$NON-NLS-1$
		UPDATE(Messages.getString("EditUI_10"), Messages.getString("EditUI_11"), //$NON-NLS-1$ //$NON-NLS-2$
				Activator.getImageDescriptor(Messages.getString("EditUI_12"))); //$NON-NLS-1$

		final String text;
		final String tooltipText;
		final ImageDescriptor icon;

		Action(final String text, final String tooltipText,
				final ImageDescriptor icon) {
			this.text = text;
			this.tooltipText = tooltipText;
			this.icon = icon;
		}
	}

	/**
	 * Keys into menuManagers; create registers managers only for UI and MAIN.
	 */
	private enum UIMenu {
		UI, MAIN, CONTEXT;
	}

	/**
	 * Holds the last requested state so that notify and apply can rerun setEnabled without
	 * changing it.
	 */
	private boolean enabled;
	/**
	 * Replaced in create by the editor's environment when the parent is a GPLEditor.
	 */
	private Environment environment = new Environment();
	private ToolBar tlbModule;
	private ToolItem btnModule;
	private Map<UIMenu, MenuManager> menuManagers;
	private MenuProvider menuProvider;
	private List<Control> tabOrder;
	private ArrayList<MenuItem> refMenuItems;
	/**
	 * The item most recently run or notified; setEnabled promotes it to topItem only while it is
	 * still in refMenuItems.
	 */
	private MenuItem lastItem;
	private MenuItem topItem;
	/**
	 * Key in a MenuItem's data under which the button icon is stored; loadRefItems puts the edit
	 * icon there for the update item.
	 */
	private String imageKey = "image";
	private ImageDescriptor imageAdd = Activator.getImageDescriptor(Messages
			.getString("EditUI_1"));
	private ImageDescriptor imageAddModel = Activator.getImageDescriptor(Messages
			.getString("EditUI_2"));
	private ImageDescriptor imageEdit = Activator.getImageDescriptor(Messages
			.getString("EditUI_3"));

	@Override
	public Object getEditUI() {
		return this;
	}

	private void setButtonProperties(MenuItem inputItem) {
		// The icon is read from the item's data under imageKey and created through the activator's
		// resource manager.
		btnModule.setImage(Activator.getRM().createImage(
				(ImageDescriptor) inputItem.getData(imageKey)));
		btnModule.setToolTipText(inputItem.getTooltipText());
	}

	/**
	 * Order matters: the environment and menu provider come first, then the toolbar and button,
	 * and then the menus. The closing setEnabled(true) then replaces the default add icon and
	 * tooltip with those of the chosen item, when there is one.
	 */
	@Override
	public void create(Composite container, IEditorToolBar parent) {
		super.create(container, parent);

		if (GPLEditor.class.isInstance(parent)) {
			environment = ((GPLEditor) parent).getEnvironment();
		}
		menuProvider = new MenuProvider(parent.getInstance(),
				new GPLMenuProvider(parent.getInstance()));
		tlbModule = new ToolBar(container, SWT.FLAT | SWT.RIGHT);
		tlbModule.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false,
				1, 1));
		tlbModule.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		// Screen readers get the button's tooltip as both name and description, and that tooltip
		// follows the current top item.
		tlbModule.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					@Override
					public void getName(AccessibleEvent e) {
						e.result = btnModule.getToolTipText();
					}

					@Override
					public void getDescription(AccessibleEvent e) {
						e.result = btnModule.getToolTipText();
					}
				});

		// A DROP_DOWN item reports arrow clicks through a nonzero event detail, which
		// apply(SelectionEvent) uses to tell them apart from body clicks.
		btnModule = new ToolItem(tlbModule, SWT.DROP_DOWN);
		btnModule.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				apply(event);
			}
		});
		tabOrder = new LinkedList<Control>();
		tabOrder.add(tlbModule);

		menuManagers = new HashMap<UIMenu, MenuManager>();
		createMenuManager(UIMenu.UI);
		createMenuManager(UIMenu.MAIN);

		// The UI menu is both the toolbar's context menu and the menu that apply(SelectionEvent)
		// shows under the arrow.
		menuManagers.get(UIMenu.UI).createContextMenu(tlbModule);
		// This fills the menu once; because the manager removes all items when shown, menuListener
		// refills it on every show.
		buildMenu(menuManagers.get(UIMenu.UI), null);

		// These defaults stay only until setEnabled finds at least one edit item.
		btnModule.setImage(Activator.getRM().createImage(imageAdd));
		btnModule.setToolTipText(Messages.getString("EditUI.0"));
		setEnabled(true);
	}

	@Override
	public void makeContextMenuContribution(IMenuManager manager) {
	}

	@Override
	public List<IContributionItem> getMainMenuContribution() {
		List<IContributionItem> result = new ArrayList<IContributionItem>();
		// The MAIN manager carries a submenu label and is filled by menuListener when it is shown.
		result.add(menuManagers.get(UIMenu.MAIN));
		return result;
	}

	@Override
	public List<Control> getTabOrder() {
		return tabOrder;
	}

	@Override
	public void dispose() {
	}

	/**
	 * Only MenuItem arguments are recorded; the button switches to that item if it is in the
	 * freshly loaded list.
	 */
	public void notify(Object o) {
		if (MenuItem.class.isInstance(o)) {
			lastItem = (MenuItem) o;
			setEnabled(enabled);
		}
	}
	
	@Override
	public void apply() {
		apply(topItem);
	}

	/**
	 * The item is recorded and the button refreshed before running, so whatever runs becomes the
	 * new top item. It runs with the item's data as its environment and the current table
	 * selection as its source. Any exception, including one from a null item or a provider that is
	 * not a NavigationProvider, is printed and not rethrown.
	 */
	public void apply(MenuItem item) {
		try {
			lastItem = item;
			setEnabled(enabled);
			((NavigationProvider) item.getProvider()).run(item,
					(Environment) item.getData(), getSourceObject(), parent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void apply(SelectionEvent event) {
		// SWT.NONE means the body was clicked; any other detail is treated as the arrow.
		if (event.detail == SWT.NONE) {
			apply();
			setFocus();
		} else {
			// SWT.ARROW
			Rectangle rect = btnModule.getBounds();

			// The menu is placed just below the button. Example: a button at (10, 2) with height
			// 22 in a toolbar whose display origin is (300, 100) opens the menu at (310, 124).
			Point pt = btnModule.getParent().toDisplay(
					new Point(rect.x, rect.y));
			menuManagers.get(UIMenu.UI).getMenu()
					.setLocation(pt.x, pt.y + rect.height);
			menuManagers.get(UIMenu.UI).getMenu().setVisible(true);
		}

	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Before create runs, only the flag is stored.
		if (tlbModule != null) {
			loadRefItems();
			if (refMenuItems.isEmpty()) {
				// With no edit items the toolbar is disabled whatever the argument was.
				tlbModule.setEnabled(false);
			} else {
				topItem = null;
				if (lastItem != null) {
					// indexOf compares with equals, so an equal item from a fresh load still
					// counts as the last item.
					int itemIndex = refMenuItems.indexOf(lastItem);
					if (itemIndex != -1) {
						topItem = refMenuItems.get(itemIndex);
					}
				}
				if (topItem == null && !refMenuItems.isEmpty()) {
					topItem = refMenuItems.get(0);
				}
				setButtonProperties(topItem);
				tlbModule.setEnabled(enabled);
			}
		}
	}

	private void loadRefItems() {
		// Items are fetched again on every call, so the button reflects the current environment
		// and edit context.
		refMenuItems = parent.getInstance().getEditMenuItems(environment, null,
				(IEditContext) parent);

		for (MenuItem item : refMenuItems) {
			if (menuProvider.itemUpdate.equals(item)) {
				item.setData(imageKey, imageEdit);
			}
		}
	}

	private void createMenuManager(UIMenu menu) {

		MenuManager mm;
		if (menu == UIMenu.MAIN) {
			// Only MAIN gets a label, since it appears as a named submenu in the main menu.
			mm = new MenuManager(Messages.getString("EditUI.1"));
		} else {
			mm = new MenuManager();
		}

		mm.addMenuListener(menuListener);
		// Removing all items before each show lets menuListener rebuild the menu from current
		// items and avoids duplicates.
		mm.setRemoveAllWhenShown(true);

		menuManagers.put(menu, mm);
	}

	private void setFocus() {
		tlbModule.setFocus();
	}

	/**
	 * Returns null when there is no table viewer. One selected row gives that row's data object.
	 * Zero or several rows give an ArrayList of their data in selection order, which is empty when
	 * nothing is selected.
	 */
	private Object getSourceObject() {
		Object sourceObject = null;

		if (parent.getTableViewer() == null)
			return null;

		ListRow[] items = parent.getTableViewer().getSelectedListRows();
		if (items.length == 1) {
			sourceObject = items[0].getData();
		} else {
			sourceObject = new ArrayList<Object>(items.length);
			for (ListRow row : items) {
				((List<Object>) sourceObject).add(row.getData());
			}
		}

		return sourceObject;
	}

	private void buildMenu(IMenuManager menu, Boolean setDirection) {
		try {
			ArrayList<MenuItem> itemList = parent.getInstance()
					.getEditMenuItems(environment, null, (IEditContext) parent);
			for (MenuItem item : itemList) {
				buildMenuItem(menu, item, setDirection);
			}
		} catch (Exception e) {
			// Failures go to the instance's console, so the menu may be left with only the items
			// added before the error.
			parent.getInstance().addConsoleMessage(e);
		}
	}

	private void buildMenuItem(IMenuManager menuManager, MenuItem item,
			Boolean setDirection) {

		menuManager.add(new JFaceAction(item) {
			public void run() {
				// Choosing a menu entry goes through apply(MenuItem), so it also becomes the
				// button's top item.
				EditUI.this.apply(getItem());
			}
		});

	}

	/**
	 * Created at construction by the field initializer, so it exists before create registers it on
	 * the menu managers.
	 */
	private IMenuListener menuListener = new IMenuListener() {
		@Override
		public void menuAboutToShow(IMenuManager manager) {
			buildMenu(manager, null);
		}
	};

	/**
	 * Each allow method answers false when there is no table viewer and otherwise uses that
	 * viewer's answer.
	 */
	public boolean allowCreate() {
		if (parent.getTableViewer() == null) {
			return false;
		} else {
			if (parent.getTableViewer().allowCreate()) {
				return true;
			}
		}
		return false;
	}

	public boolean allowUpdate() {
		if (parent.getTableViewer() == null) {
			return false;
		} else {
			if (parent.getTableViewer().allowUpdate()) {
				return true;
			}
		}
		return false;
	}

	public boolean allowDelete() {
		if (parent.getTableViewer() == null) {
			return false;
		} else {
			if (parent.getTableViewer().allowDelete()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<?> getSelectionFromWidget() {
		List<?> result = null;
		// An empty list stands in when the viewer is missing or is not an edit context.
		if (parent.getTableViewer() == null
				|| !IEditContext.class.isInstance(parent.getTableViewer())) {
			result = new ArrayList<Object>();
		} else {
			result = ((IEditContext) parent.getTableViewer())
					.getSelectionFromWidget();
		}

		return result;
	}

	@Override
	public String getEditResourceType() {
		String result = null;
		// Stays null under the same conditions that give an empty selection above.
		if (parent.getTableViewer() != null
				&& IEditContext.class.isInstance(parent.getTableViewer())) {
			result = ((IEditContext) parent.getTableViewer())
					.getEditResourceType();
		}
		return result;
	}

	public ResourceDefn getResourceDefn() {
		return null;
	}

}
