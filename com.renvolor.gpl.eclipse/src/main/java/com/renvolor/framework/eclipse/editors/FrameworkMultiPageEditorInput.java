package com.renvolor.framework.eclipse.editors;

import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.navigation.INavigationType;
import com.renvolor.framework.common.navigation.NavigationItem;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of a whole FrameworkMultiPageEditor: the object whose pages it holds. Equal inputs over
 * equal objects make the workbench bring an open editor forward instead of opening another.
 */
public class FrameworkMultiPageEditorInput extends FrameworkEditorPageInput {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	public FrameworkMultiPageEditorInput(AppInstance instance, Object sourceObject) {
		super(instance, sourceObject);
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/**
	 * @return the object's display name, the editor's tab text
	 */
	public String getName() {
		Object sourceObject = getSourceObject();
		if (sourceObject instanceof INavigationType) {
			return ((INavigationType) sourceObject).getDisplayName();
		}
		if (sourceObject instanceof NavigationItem) {
			return ((NavigationItem) sourceObject).getDisplayCaption();
		}
		return String.valueOf(sourceObject);
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		Object sourceObject = getSourceObject();
		if (sourceObject instanceof INavigationType) {
			return ((INavigationType) sourceObject).getFullTitle();
		}
		if (sourceObject instanceof NavigationItem) {
			return ((NavigationItem) sourceObject).getFullTitle();
		}
		return getName();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
