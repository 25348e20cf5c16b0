package com.renvolor.framework.eclipse.editors;

import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.eclipse.widgets.TableViewer;

import org.eclipse.swt.widgets.Shell;

/**
 * The page that hosts toolbar widgets (IToolBarUI): what they need of it.
 */
public interface IEditorToolBar {

	public AppInstance getInstance();

	/**
	 * @return the page's list viewer, or null
	 */
	public TableViewer getTableViewer();

	/**
	 * @return the list the page shows, or null
	 */
	public DisplayList getDisplayList();

	public Shell getShell();
}
