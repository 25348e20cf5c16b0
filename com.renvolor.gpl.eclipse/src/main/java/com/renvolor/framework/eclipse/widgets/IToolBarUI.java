package com.renvolor.framework.eclipse.widgets;

import com.renvolor.framework.eclipse.editors.IEditorToolBar;

import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A self-contained widget in a page's toolbar. The page builds it with the no-arg constructor,
 * calls create(toolbar, page) and then wires its tab order, menu items, enablement and apply().
 */
public abstract class IToolBarUI {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	/** The host page, set by create. */
	protected IEditorToolBar parent;

	/**
	 * Creates the widget's controls as direct children of container (a GridLayout composite).
	 * Subclasses call this first.
	 */
	public void create(Composite container, IEditorToolBar parent) {
		this.parent = parent;
	}

	/** @return the widget's controls for the container's tab list, all direct children of it */
	public abstract List<Control> getTabOrder();

	/** @return the items the page appends to its main menu */
	public abstract List<IContributionItem> getMainMenuContribution();

	/** Appends the widget's items to the context menu being built. */
	public abstract void makeContextMenuContribution(IMenuManager menu);

	/** Enables or disables the widget; may be called before create. */
	public abstract void setEnabled(boolean enabled);

	/** Applies the widget's current state, e.g. to a newly loaded list. */
	public abstract void apply();

	/** Releases the widget's resources. */
	public abstract void dispose();
}
