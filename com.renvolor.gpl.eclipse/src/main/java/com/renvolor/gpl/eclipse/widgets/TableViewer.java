/*
 * Keeps a reference to an owning object and decides list layout management from it. For the two
 * known resource editor types it reads the text of the editor's show combo. For any other owner,
 * or none, it uses the framework viewer's rule.
 */
package com.renvolor.gpl.eclipse.widgets;

import com.renvolor.gpl.common.editors.IMSEditor;
import com.renvolor.gpl.common.editors.IMSplexEditor;
import com.renvolor.gpl.eclipse.editors.IMSResourceEditor;
import com.renvolor.gpl.eclipse.editors.IMSplexResourceEditor;

import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorSite;

/**
 * Table viewer that disallows list layout management while the owning IMS
 * editor shows the compare view.
 */
public class TableViewer extends com.renvolor.framework.eclipse.widgets.TableViewer {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential.";
	public static final String EC_APAR = "2.2.0.00_00016";
	public static final String EC_FMID = "HAAF220";
	public static final String EC_PID = "5655-WR2";

	/**
	 * May be any object or null; null matches neither editor type and falls through to the
	 * superclass rule.
	 */
	private Object viewer = null;

	public TableViewer(Table table, IEditorSite editorSite, Object providedViewer) {
		super(table, editorSite);
		
		viewer = providedViewer;
	}

	@Override
	public boolean allowManageListLayout() {
		boolean result;
		if (IMSResourceEditor.class.isInstance(viewer)) {
			// The constant is the receiver of equals, so empty combo text just counts as a view
			// other than compare.
			result = (!IMSEditor.viewTypeCompare.equals(((IMSResourceEditor)viewer).cboShow.getText())) ? true : false;
		} else if (IMSplexResourceEditor.class.isInstance(viewer)) {
			result = (!IMSplexEditor.viewTypeCompare.equals(((IMSplexResourceEditor)viewer).cboShow.getText())) ? true : false;			
		} else {
			result = super.allowManageListLayout();
		}
		
		return result;
	}

	public Object getViewer() {
		return viewer;
	}

	/**
	 * Replacing the owner changes which rule the next allowManageListLayout call applies.
	 */
	public void setViewer(Object viewer) {
		this.viewer = viewer;
	}
}
