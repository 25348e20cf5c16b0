package com.renvolor.framework.eclipse.widgets;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard page with a scrollable client area whose rows are built through dcm. The control
 * manager exists from construction on, so rows (ControlSets) can be made in subclass
 * constructors, before createControl.
 */
public abstract class AbstractWizardPage extends WizardPage implements IWizardPageX {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	/** Creates the page's controls. */
	protected DynamicControlManager dcm = new DynamicControlManager();

	/** The composite the page was created in. */
	protected Composite parent;

	/** The scrolled composite that the rows are created in. */
	protected Composite clientArea;

	protected AbstractWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * Makes the page's control a ScrolledComposite in parent with clientArea (a GridLayout of
	 * numColumns) inside, and makes clientArea the current composite of dcm. The client area
	 * fills the page and scrolls when the page is smaller than the client area's preferred size.
	 */
	protected void createScrollableControl(Composite parent, int numColumns) {
		this.parent = parent;
		final ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		clientArea = new Composite(scrolled, SWT.NONE);
		clientArea.setLayout(new GridLayout(numColumns, false));
		scrolled.setContent(clientArea);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		// Scroll bars appear once the page is smaller than what its rows need.
		clientArea.addListener(SWT.Resize, e -> scrolled.setMinSize(clientArea.computeSize(SWT.DEFAULT, SWT.DEFAULT)));
		dcm.setCurrent(clientArea);
		setControl(scrolled);
	}

	/** Nothing to do by default. */
	@Override
	public void onEnter() {
	}

	/** Nothing to do by default. */
	@Override
	public void onExit() {
	}
}
