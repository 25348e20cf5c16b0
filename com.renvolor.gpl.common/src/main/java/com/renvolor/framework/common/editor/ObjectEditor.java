package com.renvolor.framework.common.editor;

import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.OpenItem;

/**
 * Opens the editor for an object of the navigation tree or a list row. The application builds
 * each registered subclass with (instance, sourceObject), asks {@link #canProvideEditor()} and
 * calls {@link #openEditor(OpenItem)} on those that can.
 */
public abstract class ObjectEditor {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	protected AppInstance instance;
	protected Object sourceObject;

	public ObjectEditor() {
	}

	/**
	 * @param context reserved; callers pass null
	 */
	public ObjectEditor(AppInstance instance, Object sourceObject, Object context) {
		this.instance = instance;
		this.sourceObject = sourceObject;
	}

	/**
	 * @return true when this editor handles the source object; false here
	 */
	public boolean canProvideEditor() {
		return false;
	}

	/**
	 * @param priorItem the open item recorded for the object before, or null
	 */
	public abstract void openEditor(OpenItem priorItem);
}
