package com.renvolor.gpl.eclipse.wizards;

import com.renvolor.framework.eclipse.widgets.IWizardPageX;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * XWizard implementation is used for connected wizards that need to perform additional page switching operations
 * in addition to the native mechanism.
 */
public abstract class WizardX extends Wizard {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Vendor.  Example Vendor Confidential.";
	public static final String EC_APAR = "2.2.0.00_00016";
	public static final String EC_FMID = "HAAF220";
	public static final String EC_PID = "5655-WR2";
	
	/**
	 * Wrapper listener class to handle switch between pages on wizard
	 * 
	 */
	private class WizardDialogPageChangeListener implements IPageChangedListener {

		/**
		 * Holds the page being left, so its onExit runs before the new page's onEnter.
		 */
		private Object lastPageSelection = null;
		
		/**
		 * Order matters: XRouteInputPage.onExit loads the resource definition that the following
		 * pages are initialised with. Pages that are not IWizardPageX are skipped.
		 */
		public void pageChanged(PageChangedEvent event) {
			
			if (lastPageSelection != null && IWizardPageX.class.isInstance(lastPageSelection)) {
				((IWizardPageX)lastPageSelection).onExit();
			}
			lastPageSelection = event.getSelectedPage();
			
			if (lastPageSelection != null && IWizardPageX.class.isInstance(lastPageSelection)) {
				((IWizardPageX)lastPageSelection).onEnter();
			}
			
		}

	}
	
	/**
	 * Wiring listeners to handle page navigation
	 */
	@Override
	public void addPages() {
		((WizardDialog)getContainer()).addPageChangedListener(new WizardDialogPageChangeListener());
		// The container is cast to WizardDialog above, so this wizard works only when hosted in
		// one.
		super.addPages();
	}
}
