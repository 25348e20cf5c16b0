package com.renvolor.framework.eclipse.widgets;

/**
 * A wizard page that is told when it becomes the current page and when it is left.
 */
public interface IWizardPageX {

	/** Called when the page becomes the current page, after the previous page's onExit. */
	public void onEnter();

	/** Called when the page stops being the current page. */
	public void onExit();
}
