/*
 * Sets up the perspective's starting layout, with a navigation view docked beside the editor area
 * and a folder below it that holds the console view.
 */
package com.renvolor.gpl.eclipse.perspectives;

import com.renvolor.framework.common.nl1.Messages;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class GPLPerspectiveFactory implements
		IPerspectiveFactory {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential.";
	public static final String EC_APAR = "2.2.0.00_00016";
	public static final String EC_FMID = "HAAF220";
	public static final String EC_PID = "5655-WR2";

	public String ID = "gpl.persp";
	protected String editorArea;

	@Override
	public void createInitialLayout(IPageLayout layout) {
		// The editor area id is the reference part that both the navigation view and the bottom
		// folder are placed against.
		String editorArea = layout.getEditorArea();

		// A ratio of 0.25f for LEFT gives the new view the left quarter of the editor area's
		// space.
		layout.addView("com.renvolor.framework.eclipse.views.NavigationView",
				IPageLayout.LEFT, 0.25f, editorArea);

		// For BOTTOM, 0.75f leaves the editor area the top three quarters, so the folder gets the
		// bottom quarter; the folder id comes from the message bundle.
		IFolderLayout bottomRight = layout.createFolder(
				Messages.getString("FrameworkPerspectiveFactory_5"),
				IPageLayout.BOTTOM, 0.75f, editorArea);

		bottomRight.addView("org.eclipse.ui.console.ConsoleView");

	}
}
