package com.renvolor.framework.eclipse.navigation;

import com.renvolor.framework.common.navigation.MenuItem;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A JFace action that shows a navigation provider's menu item: its caption as the text, its
 * tooltip, and the ImageDescriptor it carries under "image". Whoever builds it overrides run.
 */
public class JFaceAction extends Action {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private MenuItem item;

	public JFaceAction(MenuItem item) {
		super(item.getCaption());
		this.item = item;
		setToolTipText(item.getTooltipText());
		Object image = item.getData("image"); //$NON-NLS-1$
		if (image instanceof ImageDescriptor) {
			setImageDescriptor((ImageDescriptor) image);
		}
	}

	public MenuItem getItem() {
		return item;
	}
}
