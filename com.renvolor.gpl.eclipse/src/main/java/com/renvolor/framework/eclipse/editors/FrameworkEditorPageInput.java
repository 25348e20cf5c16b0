package com.renvolor.framework.eclipse.editors;

import com.renvolor.framework.common.instance.AppInstance;

import java.util.Objects;

import org.eclipse.ui.IEditorInput;

/**
 * Base of the inputs of the pages of a FrameworkMultiPageEditor: the application instance and the
 * object a page shows. Two inputs are equal when they are of the same class over equal objects,
 * so findEditors finds the page that already shows an object.
 */
public abstract class FrameworkEditorPageInput implements IEditorInput {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private AppInstance instance;
	private Object sourceObject;

	public FrameworkEditorPageInput(AppInstance instance, Object sourceObject) {
		this.instance = instance;
		this.sourceObject = sourceObject;
	}

	public AppInstance getAppInstance() {
		return instance;
	}

	public Object getSourceObject() {
		return sourceObject;
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass()
				&& Objects.equals(sourceObject, ((FrameworkEditorPageInput) obj).sourceObject);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass().getName(), sourceObject);
	}
}
