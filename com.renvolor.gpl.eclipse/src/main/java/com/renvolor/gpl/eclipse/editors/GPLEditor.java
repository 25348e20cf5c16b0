package com.renvolor.gpl.eclipse.editors;

import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.displaylist.ResourceDefn;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.navigation.IEditContext;
import com.renvolor.framework.eclipse.editors.FrameworkEditorPage;
import com.renvolor.framework.eclipse.editors.FrameworkEditorPageInput;
import com.renvolor.framework.eclipse.widgets.EListRow;
import com.renvolor.framework.eclipse.widgets.IToolBarUI;
import com.renvolor.framework.eclipse.widgets.TableViewer;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.model.GPLCSLObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

/**
 * Base editor page for GPL resource tables. The edit resource type, selected rows and resource
 * definition are cached and worked out again only after the cache is cleared, which happens when
 * the table viewer is replaced or the selection changes.
 */
public abstract class GPLEditor extends FrameworkEditorPage implements IEditContext
 {
	public static final String EC_COPYRIGHT	= "(C) Copyright 2011, 2016 Example Software.  Example Confidential.";
	public static final String EC_APAR			= "2.2.0.00_00016";
	public static final String EC_FMID			= "HAAF220";
	public static final String EC_PID			= "5655-WR2";
	
	protected GPLDriver driver;
	public TableViewer tbvResponse = null;
	protected Table tblResponse;
	protected Shell shell;
	protected KeyListener enterListener;
	protected FrameworkEditorPageInput input;

	protected Cache cache = new Cache();

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	 {
		super.init(site, input);

		// This runs after super.init so the entry sits in the environment that the framework page
		// has already set up; other code finds the instance under the "AppInstance" key.
		environment.put("AppInstance", instance);
	 }

	@Override
	public String getEditResourceType()
	 {
		// Calls refreshEditResourceType only on the first read after the cache is cleared; later
		// reads return the stored value, null included.
		return cache.getEditResourceType();
	 }
	
	/**
	 * Implemented by the child classes to determine the edit resourcetype.
	 * 
	 * @return the editresourcetype, or null.
	 */
	protected abstract String refreshEditResourceType();

	public TableViewer getTableViewer()
	 {
		return tbvResponse;
	 }

	/**
	 * The one shared selectionAdapter is attached to the new table, and the cache is cleared so no
	 * values from the previous viewer are returned.
	 */
	public void setTableViewer(TableViewer tableViewer)
	 {
		tbvResponse = tableViewer;
		tbvResponse.setParentEditor(this);
		tbvResponse.getTable().addSelectionListener(selectionAdapter);
		cache.clear();
	 }

	public DisplayList getDisplayList()
	 {
		DisplayList result = null;
		if (tbvResponse != null)
		 {
			result = (DisplayList) tbvResponse.getInput();
		 }
		return result;
	 }

	public AppInstance getInstance()
	 {
		return instance;
	 }

	public Shell getShell()
	 {
		return shell;
	 }

    public abstract void refresh(String plex, String system, String resourcetype, boolean reload, boolean all);

    public abstract void refresh(boolean all, boolean selection);

	/**
	 * Method that stops creation of data.
	 * This can be called in enableDisableControls to do the actual test.
	 * @return true if the data can be created
	 */
	public boolean allowCreate()
	 {
		// With no viewer, create is allowed, while update and delete below are refused. An editor
		// can therefore create before any table exists.
		if (tbvResponse != null && tbvResponse.allowCreate() == false)
			return false;
		return true;
	 }

	public boolean allowUpdate()
	 {
		if (tbvResponse == null || tbvResponse.allowUpdate() == false)
			return false;
		return true;
	 }

	public boolean allowDelete()
	 {
		if (tbvResponse == null || tbvResponse.allowDelete() == false)
			return false;
		return true;
	 }

	/**
	 * Implements the method in IEditContext.
	 * @return the table rows that are currently being edited.
	 */
	@Override
	public List<?> getSelectionFromWidget()
	 {
		// Comes from the viewer when it implements IEditContext, and is an empty list otherwise,
		// so it is never null.
		return cache.getSelection();
	 }

	/**
	 * This editor has no edit UI, so null is always returned.
	 */
	@Override
	public IToolBarUI getEditUI()
	 {
		return null;
	 }

	public ResourceDefn getResourceDefn()
	 {
		return cache.getRdefn();
	 }

	protected abstract ResourceDefn refreshResourceDefn();
	
    /**
     * Search through the selected rows to find the resourcetype.
     * Search for the resource type to determine if all object are from
     * the same resourcetype.
     *
     * If any selected object is live, or the objects are not all
     * of the same type, Null is returned.
     *
     * @return Resource Type or Null
     */
    protected String scanForEditResourceType()
     {
    	String result = null;
    	
		// An empty selection returns null. So does any row that is not an EListRow, holds no
		// CSLObject, is live, or has a different type. For example, types A, A give A, but A, B
		// give null.
		for (Object listrow : getSelectionFromWidget())
		 {
			if (EListRow.class.isInstance(listrow) == false)
			 {
				result = null;
				break;
			 }
			Object next = ((EListRow)listrow).getData();
			if (CSLObject.class.isInstance(next) == false)
			 {
				result = null;
				break;
			 }
			GPLCSLObject sceObj  = new GPLCSLObject((CSLObject) next);
	    	if (sceObj.isLive == true) 
	    	 {
	    		result = null;
				break;
	    	 }
			if (result == null)
			 {
				result = sceObj.getFieldDescriptionType();
			 }
			else if (result.equals(sceObj.getFieldDescriptionType()) == false)
			 {
				result = null;
				break;
			 }
		 }
		return result;
    }

    /**
     * Changes the enabling or disabling of buttons and other controls
     * as the selected rows change.
     * This can and should be overridden by the child classes when applicable.
     * The default method does nothing.
     */
    public void enableDisableControls()
     {
     }
    
	/**
	 * Lazy per-editor cache. Each value is rebuilt on the first read after clear(), and the
	 * refresh hooks run while the cache's lock is held.
	 */
	protected class Cache
	 {
		private String editResourceType = null;
		private List<?> selection = null;
		private ResourceDefn rdefn = null;
		private boolean editResourceTypeNew = true;
		private boolean selectionNew = true;
		private boolean rdefnNew = true;

		public void clear()
		 {
			editResourceTypeNew = true;
			editResourceType = null;
			selectionNew = true;
			selection = null;
			// Only the flag is reset. The old definition is kept so getRdefn can reuse it when its
			// name still matches.
			rdefnNew = true;
			// Do not alter cache.rdefn, getRdefn tests whether it still matches.
		 }

		public String getEditResourceType()
		 {
			if (editResourceTypeNew == true)
			 {
				synchronized (this)
				 {
					editResourceType = refreshEditResourceType();
					editResourceTypeNew = false;
				 }
			 }
			return editResourceType;
		 }

		public List<?> getSelection()
		 {
			if (selectionNew == true)
			 {
				synchronized (this)
				 {
					List<?> result = null;
					if (tbvResponse != null && IEditContext.class.isInstance(tbvResponse))
						result = ( (IEditContext) tbvResponse).getSelectionFromWidget();
					else
						result = new ArrayList<>();
					selection = result;
					selectionNew = false;
				 }
			 }
			return selection;
		 }

		public ResourceDefn getRdefn()
		 {
			// The check uses the editResourceType field and does not call getEditResourceType.
			// After clear() the field is null until that getter runs, which forces a refresh;
			// newSelection therefore fills the type first.
			if (rdefnNew == true)
			 {
				synchronized (this)
				 {
					// Only refresh when the cached definition does not match the edit resource type.
					if (rdefn == null || rdefn.getName().equals(editResourceType) == false)
						rdefn = refreshResourceDefn();
					rdefnNew = false;
				 }
			 }
				 
			return rdefn;
		 }
	 }
	
	/**
	 * A Single Widget Selection listener for the whole editor.
	 * Also it is a SelectionAdaptor so that we don't need to worry
	 * about whether the listener is implemented yet.
	 * It delegates the work to a method in the editor class.
	 */
	protected SelectionAdapter selectionAdapter = new SelectionAdapter()
	 {
		@Override
		public void widgetSelected(SelectionEvent e)
		 {
			// Single selection and default selection (double-click or Enter) take the same path.
			newSelection(e);
		 }

		@Override
		public void widgetDefaultSelected(SelectionEvent e)
		 {
			newSelection(e);
		 }

		private void newSelection(SelectionEvent e)
		 {
			// The order matters. Clear first, then load the edit type, then update controls, so
			// enableDisableControls sees values for the new selection.
			cache.clear();
			// Populates the cache.
			getEditResourceType();
			// Fixes up the buttons and tool items.
			enableDisableControls();
		 }
	 };
 }
