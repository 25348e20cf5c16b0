package com.renvolor.gpl.eclipse.wizards;

import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.gpl.eclipse.widgets.LightTableViewer;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A label provider for the ChoiceWizard table
 * 
 */
public class ChoiceWizardLabelProvider implements ITableLabelProvider {

	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Software.  Example Confidential.";
	public static final String EC_APAR      = "2.2.0.00_00016";
	public static final String EC_FMID      = "HAAF220";
	public static final String EC_PID       = "5655-WR2";

	/**
	 * Create an instance of the label provider which is tied to a specific viewer.
	 * 
	 * @param viewer
	 *            the viewer which is using this label provider
	 */
	public ChoiceWizardLabelProvider(LightTableViewer viewer) {
		super();
		this.viewer = viewer;
	}

	/**
	 * Just a seam
	 * @see ITableLabelProvider#addListener
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/**
	 * Just a seam
	 * @see ITableLabelProvider#dispose
	 */
	public void dispose() {
	}

	/**
	 * @see ITableLabelProvider#isLabelProperty
	 */
	public boolean isLabelProperty(Object element, String property) {
		boolean result = false ;
		// Properties are matched against column header text, exactly and case-sensitively, so only
		// a property named like a shown column triggers a relabel.
		for (TableColumn column : viewer.getTable().getColumns()) {
			if (column.getText().equals(property)) {
				result = true ;
				break ;
			}
		}
		
		return result;
	}

	/**
	 * Just a seam.
	 * @see ITableLabelProvider#removeListener
	 */
	public void removeListener(ILabelProviderListener listener) {
	}

	final private LightTableViewer viewer;

	/**
	 * No images are shown in the table.
	 * @see ITableLabelProvider#getColumnImage
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * The values for this column are CSLObjects; the field shown is the one named by
	 * the column header. An index past the last column yields an empty string.
	 * 
	 * @see ITableLabelProvider#getColumnText
	 */
	public String getColumnText(Object element, int columnIndex) {
		String result = "" ;

		// Guards the upper bound only, so an index at or past the column count yields "" instead
		// of a range error from getColumn.
		if (columnIndex < viewer.getTable().getColumnCount()) {
			String fieldName = viewer.getTable().getColumn(columnIndex).getText() ;
			// The header text is used as the field label, so renaming a column changes which field
			// is shown. Elements must be CSLObjects or the cast throws.
			result = ((CSLObject) element).getFieldValueByLlbl(fieldName);
		}
		
		return result;
	}

}
