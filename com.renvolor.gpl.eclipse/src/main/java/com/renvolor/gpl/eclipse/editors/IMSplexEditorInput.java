/*
 * Carries what an editor page needs to open one IMSplex: the application instance, the plex, the
 * open item it was reached from, and the hosting multi-page editor. The constructor sets the first
 * three and rejects a null instance or open item. The parent editor is attached later through
 * setParentEditor and is null before that. getName uses the plex display name, and the other
 * editor-input queries report false or null.
 */
package com.renvolor.gpl.eclipse.editors;

import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.OpenItem;
import com.renvolor.framework.eclipse.editors.FrameworkEditorPageInput;
import com.renvolor.framework.eclipse.editors.FrameworkMultiPageEditor;
import com.renvolor.gpl.common.model.IMSPlex;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

public class IMSplexEditorInput extends FrameworkEditorPageInput
 {
	public static final String EC_COPYRIGHT	= "(C) Copyright 2011, 2016 Example Software.  Example Confidential.";
	public static final String EC_APAR			= "2.2.0.00_00016";
	public static final String EC_FMID			= "HAAF220";
	public static final String EC_PID			= "5655-WR2";

	private AppInstance instance;

	private IMSPlex plex;

	private OpenItem priorItem;

	private FrameworkMultiPageEditor parentEditor;

	/**
	 * IMSplex Editor Input Constructor which sets up a GPL IMSplex
	 * @param instance application instance
	 * @param openItem plex
	 * @param priorItem open item that is the source item
	 */
    public IMSplexEditorInput(AppInstance instance, Object openItem, OpenItem priorItem)
    {
    	super(instance, openItem);

    	Assert.isNotNull(instance);
    	Assert.isNotNull(openItem);
    	
    	this.instance = instance;
    	// A non-IMSPlex open item makes this cast throw ClassCastException, ending construction.
    	this.plex = (IMSPlex)openItem;
    	this.priorItem = priorItem;
    }
	
	public boolean exists()
    {
        return false;
    }

	public ImageDescriptor getImageDescriptor()
    {
        return null;
    }

	public IPersistableElement getPersistable()
    {
        return null;
    }

	public Object getAdapter(Class adapter)
    {
		return null;
    }

	/**
	 * @return the instance
	 */
	public AppInstance getAppInstance()
	 {
		return instance;
	 }

	/**
	 * @return the plex
	 */
	public IMSPlex getIMSplex()
	 {
		return plex;
	 }

	public OpenItem getPriorItem()
	 {
		return priorItem;
	 }
	
	public String getName()
	 {
		// The constructor's assertion keeps plex non-null, so the display name is read without a
		// null check.
		return plex.getDisplayName();
	 }

	public String getToolTipText()	
	 {
		return null;
	 }

	public FrameworkMultiPageEditor getParentEditor()
	 {
    	return parentEditor;
	 }

    public void setParentEditor(FrameworkMultiPageEditor parent)
	 {
    	this.parentEditor = parent;
    }	
 }
