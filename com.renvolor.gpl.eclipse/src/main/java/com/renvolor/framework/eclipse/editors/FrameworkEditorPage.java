package com.renvolor.framework.eclipse.editors;

import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.Environment;
import com.renvolor.framework.common.navigation.IListViewer;
import com.renvolor.framework.common.navigation.MenuItem;
import com.renvolor.framework.common.navigation.NavigationProvider;
import com.renvolor.framework.eclipse.navigation.JFaceAction;
import com.renvolor.framework.eclipse.widgets.TableViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

/**
 * One page of a FrameworkMultiPageEditor. It takes the application instance from its
 * FrameworkEditorPageInput, keeps an environment for the menu providers, the page title, the
 * toolbar images, the page's main menu and the context menu of its list.
 */
public abstract class FrameworkEditorPage extends EditorPart {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	protected AppInstance instance;

	/**
	 * Given to the menu providers with every menu item of this page; set up by init.
	 */
	protected Environment environment;

	/**
	 * The page's main menu, in order: IActions and IContributionItems.
	 */
	protected List<Object> mainMenuItems = new ArrayList<Object>();

	/**
	 * The open summary of the list, or null.
	 */
	protected Window summaryDialog;

	protected Image compareImage;
	protected Image summaryImage;
	protected Image saveResultsImage;
	protected Image deleteResultsImage;
	protected Image exportImage;
	protected Image helpImage;
	protected Image refreshImage;
	protected Image closeImage;

	private String pageTitle = ""; //$NON-NLS-1$
	private MenuManager mainMenu;

	/**
	 * The page menu now in the menu bar; the pages of every FrameworkMultiPageEditor share it.
	 */
	private static MenuManager hookedMenu;
	private MenuManager contextMenu;
	private TableViewer contextViewer;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		if (input instanceof FrameworkEditorPageInput) {
			instance = ((FrameworkEditorPageInput) input).getAppInstance();
		}
		environment = new Environment();
		// the workbench's shared images; they are not disposed here
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		compareImage = images.getImage(ISharedImages.IMG_TOOL_COPY);
		summaryImage = images.getImage(ISharedImages.IMG_OBJ_ELEMENT);
		saveResultsImage = images.getImage(ISharedImages.IMG_ETOOL_SAVE_EDIT);
		deleteResultsImage = images.getImage(ISharedImages.IMG_ETOOL_DELETE);
		exportImage = images.getImage(ISharedImages.IMG_ETOOL_SAVEAS_EDIT);
		helpImage = images.getImage(ISharedImages.IMG_LCL_LINKTO_HELP);
		refreshImage = images.getImage(ISharedImages.IMG_ELCL_SYNCED);
		closeImage = images.getImage(ISharedImages.IMG_ELCL_REMOVE);
	}

	/**
	 * @param title the page's title, which names it in its editor and in the open items
	 */
	public void setPageTitle(String title) {
		pageTitle = title;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public Environment getEnvironment() {
		return environment;
	}

	/**
	 * @return the provider of the page's selection; pages with a list return its viewer
	 */
	public ISelectionProvider getSelectionProvider() {
		return getSite().getSelectionProvider();
	}

	/**
	 * Shows this page's menu in the workbench window's menu bar in place of the menu another page
	 * showed there, and gives the list of the page (its selection provider) its context menu.
	 * @param text the menu's label
	 * @param id the menu's id
	 * @param items the menu's IActions and IContributionItems, in order
	 */
	protected void hookMenu(String text, String id, List<Object> items) {
		// called when the page gets the focus, so the list has its menu before the first right-click
		if (contextMenu == null && getSelectionProvider() instanceof TableViewer) {
			buildContextMenu((TableViewer) getSelectionProvider());
		}
		if (mainMenu != null && mainMenu == hookedMenu) {
			return;
		}
		IActionBars bars = getEditorSite().getActionBars();
		IMenuManager menuBar = bars.getMenuManager();
		mainMenu = new MenuManager(text, id);
		for (Object item : items) {
			if (item instanceof IAction) {
				mainMenu.add((IAction) item);
			} else if (item instanceof IContributionItem) {
				mainMenu.add((IContributionItem) item);
			}
		}
		// the menu bar manager of the editor's action bars holds only what pages put there
		menuBar.removeAll();
		menuBar.add(mainMenu);
		hookedMenu = mainMenu;
		bars.updateActionBars();
	}

	/**
	 * Gives the viewer's table its context menu, unless it has it already. Each time the menu
	 * opens it holds the items every registered navigation provider offers for the selected row's
	 * data (or the list of the selected rows' data), then those of addContextMenuContribution.
	 */
	protected void buildContextMenu(TableViewer viewer) {
		Control control = viewer.getControl();
		if (contextMenu != null && contextViewer == viewer && control.getMenu() == contextMenu.getMenu()) {
			return;
		}
		if (contextMenu != null) {
			contextMenu.dispose();
		}
		contextViewer = viewer;
		contextMenu = new MenuManager();
		// filled when shown, so a right-click that also selects a row gets that row's items
		contextMenu.setRemoveAllWhenShown(true);
		contextMenu.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager menu) {
				fillContextMenu(menu);
			}
		});
		control.setMenu(contextMenu.createContextMenu(control));
	}

	private void fillContextMenu(IMenuManager menu) {
		List<?> rows = ((IStructuredSelection) contextViewer.getSelection()).toList();
		Object source;
		if (rows.size() == 1) {
			source = dataOf(rows.get(0));
		} else {
			List<Object> data = new ArrayList<Object>(rows.size());
			for (Object row : rows) {
				data.add(dataOf(row));
			}
			source = data;
		}
		final Object sourceObject = source;
		if (instance != null) {
			for (NavigationProvider provider : instance.getNavigationProviders()) {
				List<MenuItem> items = provider.getContextMenuItems(environment, sourceObject, this);
				if (items == null || items.isEmpty()) {
					continue;
				}
				if (!menu.isEmpty()) {
					menu.add(new Separator());
				}
				for (MenuItem item : items) {
					menu.add(new JFaceAction(item) {
						@Override
						public void run() {
							((NavigationProvider) getItem().getProvider()).run(getItem(), environment, sourceObject,
									FrameworkEditorPage.this);
						}
					});
				}
			}
		}
		addContextMenuContribution(menu);
	}

	private static Object dataOf(Object row) {
		return row instanceof ListRow ? ((ListRow) row).getData() : row;
	}

	/**
	 * Adds the page's own items to the list's context menu; here the column items of the list.
	 */
	protected void addContextMenuContribution(IMenuManager menu) {
		if (contextViewer == null || !contextViewer.allowManageListLayout()) {
			return;
		}
		final IListViewer list = this instanceof IListViewer ? (IListViewer) this : contextViewer;
		MenuManager columns = new MenuManager("Columns"); //$NON-NLS-1$
		columns.add(new Action("Manage List Layout...") { //$NON-NLS-1$
			@Override
			public void run() {
				list.manageListLayout();
			}
		});
		columns.add(new Action("Hide Blank Columns") { //$NON-NLS-1$
			@Override
			public void run() {
				list.hideBlankColumns();
			}
		});
		columns.add(new Action("Hide Columns With One Value") { //$NON-NLS-1$
			@Override
			public void run() {
				list.hideSameValueColumns();
			}
		});
		columns.add(new Action("Show All Columns") { //$NON-NLS-1$
			@Override
			public void run() {
				list.showAllColumns();
			}
		});
		columns.add(new Action("Reset List Layout") { //$NON-NLS-1$
			@Override
			public void run() {
				list.resetListLayout();
			}
		});
		menu.add(new Separator());
		menu.add(columns);
	}

	/**
	 * Closes the open summary, which would describe the list before it changes.
	 */
	protected void closeSummary() {
		if (summaryDialog != null) {
			summaryDialog.close();
			summaryDialog = null;
		}
	}

	@Override
	public void dispose() {
		if (contextMenu != null) {
			contextMenu.dispose();
			contextMenu = null;
		}
		super.dispose();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
