/*
 * Shows a tree whose roots are the app instance's connection server items followed by the items of
 * each navigation provider, and lets every provider edit that combined list before it becomes the
 * viewer input. Each node is labelled with its display caption and a 16x16 status icon; icons are
 * cached by kind and status. The context menu is rebuilt from the providers' menu items each time
 * it opens. A double-click opens editors for the node. An adapter factory registered for
 * NavigationItem gives the Properties view a read-only property source. createPartControl must run
 * before refresh, since refresh uses instance and viewer, and dispose frees the adapter, icons and
 * font.
 */
package com.renvolor.framework.eclipse.views;

import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.ConnectionServer;
import com.renvolor.framework.common.instance.Environment;
import com.renvolor.framework.common.navigation.INavigationType;
import com.renvolor.framework.common.navigation.MenuItem;
import com.renvolor.framework.common.navigation.NavigationItem;
import com.renvolor.framework.common.navigation.NavigationProvider;
import com.renvolor.framework.common.properties.ISelectionSource;
import com.renvolor.framework.common.properties.PropertyDefn;
import com.renvolor.framework.eclipse.activator.Activator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * The navigation tree: the connection servers with their repositories, then the items of every
 * registered navigation provider. The right-click menu comes from the providers, a double-click
 * opens the node's editors, and the selected node's properties show in the Properties view.
 */
public class NavigationView extends ViewPart {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	public static final String ID = "com.renvolor.framework.eclipse.views.NavigationView"; //$NON-NLS-1$

	/**
	 * Indexed by the status that testConnection returns; imageFor maps any status outside 0 to 2
	 * to index 0.
	 */
	private static final int[] STATUS_COLOURS = { SWT.COLOR_GRAY, SWT.COLOR_DARK_GREEN, SWT.COLOR_RED };
	/**
	 * Codes drawn on the icons; a kind not listed here is drawn with its first two characters.
	 */
	private static final Map<String, String> KIND_CODES = Map.of("Server", "CS", "Repository", "RP", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"IMSplex", "PX", "IMS Connect", "IC"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private TreeViewer viewer;
	private AppInstance instance;
	/**
	 * Passed to every provider when the context menu is built and when an entry runs; it holds the
	 * AppInstance under "AppInstance".
	 */
	private Environment environment = new Environment();
	/**
	 * Icons keyed by kind plus status, e.g. "Server1"; the view owns them and disposes them in
	 * dispose.
	 */
	private Map<String, Image> images = new HashMap<String, Image>();
	private Font codeFont;
	/**
	 * Kept in a field so that dispose can unregister the same instance it registered.
	 */
	private IAdapterFactory propertiesAdapter = new PropertiesAdapter();

	@Override
	public void createPartControl(Composite parent) {
		instance = Activator.getDefault().getAppInstance();
		environment.put("AppInstance", instance); //$NON-NLS-1$
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ContentProvider());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((NavigationItem) element).getDisplayCaption();
			}

			@Override
			public Image getImage(Object element) {
				return imageFor(((NavigationItem) element).getData());
			}
		});
		viewer.addDoubleClickListener(event -> {
			NavigationItem item = selectedItem();
			if (item != null) {
				Object data = item.getData();
				// When the node's data is null or a String, the NavigationItem itself is opened;
				// otherwise its data object is.
				instance.openObjectEditors(data == null || data instanceof String ? item : data);
			}
		});
		MenuManager menuManager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// With this setting the menu is emptied before each showing, so fillContextMenu rebuilds
		// it from the current selection every time.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(this::fillContextMenu);
		viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menuManager, viewer);
		getSite().setSelectionProvider(viewer);
		// Lets the Properties view adapt a selected NavigationItem to IPropertySource through
		// PropertiesAdapter.
		Platform.getAdapterManager().registerAdapters(propertiesAdapter, NavigationItem.class);
		Action refresh = new Action("Refresh") { //$NON-NLS-1$
			@Override
			public void run() {
				refresh();
			}
		};
		getViewSite().getActionBars().getToolBarManager().add(refresh);
		refresh();
	}

	/**
	 * Rebuilds the tree from the connection servers and the providers.
	 */
	public void refresh() {
		ArrayList<NavigationItem> items = new ArrayList<NavigationItem>();
		// The list that getSubItemsUnaltered returns for each server is cleared, so every refresh
		// starts the servers without children before the providers run.
		ArrayList<NavigationItem> servers = instance.getConnectionServerItems();
		for (NavigationItem server : servers) {
			server.getSubItemsUnaltered().clear();
		}
		items.addAll(servers);
		for (NavigationProvider provider : instance.getNavigationProviders()) {
			// A provider that throws is reported to the console and the others still contribute; a
			// provider that returns null adds nothing.
			try {
				ArrayList<NavigationItem> provided = provider.getNavigationItems();
				if (provided != null) {
					items.addAll(provided);
				}
			} catch (RuntimeException e) {
				instance.addConsoleMessage(e);
			}
		}
		// Runs only after every item is collected, so each provider sees the servers and all
		// providers' items. This loop does not catch exceptions, so one thrown here ends refresh
		// before setInput.
		for (NavigationProvider provider : instance.getNavigationProviders()) {
			provider.editNavigationItems(items);
		}
		viewer.setInput(items);
	}

	private NavigationItem selectedItem() {
		// The tree is SWT.SINGLE, so the first element is the whole selection; it is null when
		// nothing is selected.
		return (NavigationItem) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	private void fillContextMenu(IMenuManager manager) {
		NavigationItem item = selectedItem();
		if (item == null) {
			return;
		}
		String category = null;
		for (NavigationProvider provider : instance.getNavigationProviders()) {
			List<MenuItem> menuItems = provider.getContextMenuItems(environment, item, null);
			if (menuItems == null) {
				continue;
			}
			for (MenuItem menuItem : menuItems) {
				// A separator goes between consecutive entries whose categories differ, across
				// providers too. For example, categories Open, Open, Delete give a separator
				// before Delete. No separator is placed before the first entry.
				if (category != null && !category.equals(menuItem.getCategory())) {
					manager.add(new Separator());
				}
				category = menuItem.getCategory();
				manager.add(new Action(menuItem.getCaption()) {
					@Override
					public void run() {
						// The action captured the provider that offered the entry, so the run goes
						// back to that provider with the clicked node.
						provider.run(menuItem, environment, item, NavigationView.this);
					}
				});
			}
		}
	}

	/**
	 * A small square per node kind, coloured by the status the model computes (grey unknown,
	 * green available, red unavailable), with a two-letter code of the kind.
	 */
	private Image imageFor(Object data) {
		// A ConnectionServer is "Server", another INavigationType uses its type name, and any
		// other data is "Group".
		String kind = data instanceof ConnectionServer ? "Server" : data instanceof INavigationType //$NON-NLS-1$
				? ((INavigationType) data).getNavigationTypeName() : "Group"; //$NON-NLS-1$
		// testConnection is called on each image request for a node whose data is an
		// INavigationType; every other node gets status 0.
		int status = data instanceof INavigationType ? ((INavigationType) data).testConnection(instance) : 0;
		String key = kind + status;
		Image image = images.get(key);
		if (image == null) {
			Display display = viewer.getControl().getDisplay();
			image = new Image(display, 16, 16);
			GC gc = new GC(image);
			gc.setBackground(display.getSystemColor(STATUS_COLOURS[status < 0 || status > 2 ? 0 : status]));
			gc.fillRoundRectangle(0, 0, 16, 16, 5, 5);
			gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
			if (codeFont == null) {
				// Created once, bold at height 7, and shared by every icon; dispose releases it.
				codeFont = JFaceResources.getDefaultFontDescriptor().setHeight(7).setStyle(SWT.BOLD).createFont(display);
			}
			gc.setFont(codeFont);
			// "Repository" draws "RP" and "Group" draws "Gr"; a one-letter kind draws just that
			// letter.
			gc.drawText(KIND_CODES.getOrDefault(kind, kind.substring(0, Math.min(2, kind.length()))), 1, 1, true);
			gc.dispose();
			images.put(key, image);
		}
		return image;
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		// The adapter is unregistered before the icons and the font are freed.
		Platform.getAdapterManager().unregisterAdapters(propertiesAdapter);
		for (Image image : images.values()) {
			image.dispose();
		}
		if (codeFont != null) {
			codeFont.dispose();
		}
		super.dispose();
	}

	private static class ContentProvider extends ArrayContentProvider implements ITreeContentProvider {
		@Override
		public Object[] getChildren(Object parentElement) {
			// getSubItems(true) backs both getChildren and hasChildren, so the expand arrow
			// matches the children shown.
			return ((NavigationItem) parentElement).getSubItems(true).toArray();
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return !((NavigationItem) element).getSubItems(true).isEmpty();
		}
	}

	/**
	 * Shows the selected node's property definitions with their values in the Properties view.
	 */
	private static class PropertiesAdapter implements IAdapterFactory {
		@Override
		public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
			Object data = ((NavigationItem) adaptableObject).getData();
			// Only data that is an ISelectionSource gets a property source, and only when
			// IPropertySource is asked for; otherwise the Properties view gets null.
			if (!(data instanceof ISelectionSource) || adapterType != IPropertySource.class) {
				return null;
			}
			ISelectionSource source = (ISelectionSource) data;
			return adapterType.cast(new IPropertySource() {
				@Override
				public Object getEditableValue() {
					// The source is read-only: there is no editable value, nothing counts as set,
					// and reset and set do nothing.
					return null;
				}

				@Override
				public IPropertyDescriptor[] getPropertyDescriptors() {
					PropertyDefn[] defns = source.getPropertyDefns();
					IPropertyDescriptor[] descriptors = new IPropertyDescriptor[defns.length];
					for (int i = 0; i < defns.length; i++) {
						// The definition's id becomes the descriptor id, which the Properties view
						// later passes back to getPropertyValue as a String.
						descriptors[i] = new PropertyDescriptor(defns[i].getId(), defns[i].getDisplayName());
					}
					return descriptors;
				}

				@Override
				public Object getPropertyValue(Object id) {
					return source.getPropertyValue((String) id);
				}

				@Override
				public boolean isPropertySet(Object id) {
					return false;
				}

				@Override
				public void resetPropertyValue(Object id) {
				}

				@Override
				public void setPropertyValue(Object id, Object value) {
				}
			});
		}

		@Override
		public Class<?>[] getAdapterList() {
			// The Properties view looks up this list to see what the factory can produce.
			return new Class<?>[] { IPropertySource.class };
		}
	}
}
