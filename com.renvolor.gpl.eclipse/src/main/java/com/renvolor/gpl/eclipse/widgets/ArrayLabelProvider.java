/*
 * Supplies table cell text by calling, through reflection, a public one-String-argument method on
 * each row element and passing the column's header text to it. The method is getPropertyValue
 * unless the constructor names another. The header texts of the viewer's table drive both cell
 * lookup and isLabelProperty, so headers must match what the elements accept. No images are
 * supplied.
 */
package com.renvolor.gpl.eclipse.widgets;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableColumn;

public class ArrayLabelProvider implements ITableLabelProvider {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential.";
	public static final String EC_APAR = "2.2.0.00_00016";
	public static final String EC_FMID = "HAAF220";
	public static final String EC_PID = "5655-WR2";

	private LightTableViewer viewer;
	private String methodName = "getPropertyValue";

	public ArrayLabelProvider(LightTableViewer viewer, String method) {
		this.viewer = viewer;
		// A null method argument keeps the default name, so callers can pass null to use
		// getPropertyValue.
		methodName = (method == null) ? methodName : method;
	}

	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		boolean result = false;

		// A property counts as a label property only if it equals some column header text; a null
		// property matches nothing.
		for (TableColumn column : viewer.getTable().getColumns()) {
			if (column.getText().equals(property)) {
				result = true;
				break;
			}
		}

		return result;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		Class<?>[] parameterTypes = { String.class };
		String result = "";

		// An index at or past the column count yields an empty cell instead of an index error.
		if (!(columnIndex < viewer.getTable().getColumnCount()))
			return result;

		try {
			// getMethod finds only public methods, inherited ones included, whose single parameter
			// is exactly String.
			Method method = element.getClass().getMethod(methodName,
					parameterTypes);
			// Example: an element whose getPropertyValue("Name") returns "ABC" shows ABC under the
			// Name header; a null return becomes the text "null".
			result = String.valueOf(method.invoke(element, viewer.getTable()
					.getColumn(columnIndex).getText()));
		} catch (NoSuchMethodException | InvocationTargetException
				| IllegalAccessException e) {
			/*
			 * going to end up here many times while we iterate here. so we keep
			 * going.
			 */
		}

		return result;
	}

}
