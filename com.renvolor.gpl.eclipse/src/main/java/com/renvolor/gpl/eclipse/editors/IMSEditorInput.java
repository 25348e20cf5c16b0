/*
 * Carries what an editor page needs to open one IMS system: the application instance, the IMS
 * object, the open item it was reached from, and the hosting multi-page editor. The constructor
 * fills the first three, and the parent editor stays null until setParentEditor is called. getName
 * shows the IMS display name, and the remaining editor-input queries return false or null.
 */
package com.renvolor.gpl.eclipse.editors;

import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.OpenItem;
import com.renvolor.framework.eclipse.editors.FrameworkEditorPageInput;
import com.renvolor.framework.eclipse.editors.FrameworkMultiPageEditor;
import com.renvolor.gpl.common.model.IMS;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

public class IMSEditorInput extends FrameworkEditorPageInput
 {
	public static final String EC_COPYRIGHT	= "(C) Copyright 2011, 2016 Example Software.  Example Confidential.";
	public static final String EC_APAR			= "2.2.0.00_00016";
	public static final String EC_FMID			= "HAAF220";
	public static final String EC_PID			= "5655-WR2";

	private AppInstance instance;

	private IMS ims;

	private OpenItem priorItem;

	private FrameworkMultiPageEditor parentEditor;

	/**
	 * IMS Editor Input Constructor which sets up a GPL IMS
	 * @param instance application instance
	 * @param openitem the IMS
	 * @param priorItem open item that is the source item
	 */
    public IMSEditorInput(AppInstance instance, Object openitem, OpenItem priorItem)
     {
		super(instance, openitem);

        // Java requires the super call first, so these checks run only after the superclass has
        // already received the arguments.
        Assert.isNotNull(instance);
        Assert.isNotNull(openitem);
        this.instance = instance;
        // The cast throws ClassCastException when the open item is not an IMS, so callers must
        // pass an IMS here.
        this.ims = (IMS)openitem;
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
	 * @return the ims
	 */
	public IMS getIMS()
	 {
		return ims;
	 }

	public OpenItem getPriorItem()
	 {
		return priorItem;
	 }
	
	public String getName()
	 {
		return ims.getDisplayName();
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
