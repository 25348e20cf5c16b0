package com.renvolor.framework.eclipse.widgets;

import com.renvolor.framework.common.util.ListXWrapper;

import org.eclipse.swt.widgets.Control;

/**
 * One row of controls of a wizard page, built through the page's DynamicControlManager. Each
 * input control keeps its row under IDENTIFIER, so listeners can find the row from the widget.
 */
public abstract class ControlSet {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	/** Data key under which a control stores its ControlSet. */
	public static final String IDENTIFIER = "com.renvolor.framework.eclipse.widgets.ControlSet"; //$NON-NLS-1$

	protected DynamicControlManager dcm;

	/** The row's controls, in creation order; registered by create(ListXWrapper). */
	protected ListXWrapper<Control> controlSequence;

	/** Whether dispose() disposes the controls of the row. */
	private final boolean ownsControls;

	/**
	 * @param dcm the control manager the row's controls are created with
	 * @param ownsControls true when dispose() should dispose the row's controls
	 */
	public ControlSet(DynamicControlManager dcm, boolean ownsControls) {
		this.dcm = dcm;
		this.ownsControls = ownsControls;
	}

	/**
	 * Registers the list the row adds its controls to; controls added later are included.
	 */
	protected void create(ListXWrapper<Control> cs) {
		controlSequence = cs;
	}

	/** Builds the row's controls in dcm.getCurrent(). */
	public abstract void create();

	/** Enables or disables every control of the row. */
	public void enableDisableControls(boolean enabled) {
		if (controlSequence != null) {
			for (Control control : controlSequence) {
				control.setEnabled(enabled);
			}
		}
	}

	public void dispose() {
		if (ownsControls && controlSequence != null) {
			for (Control control : controlSequence) {
				if (!control.isDisposed()) {
					control.dispose();
				}
			}
		}
	}
}
