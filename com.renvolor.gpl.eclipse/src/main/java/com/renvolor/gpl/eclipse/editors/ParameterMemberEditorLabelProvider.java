package com.renvolor.gpl.eclipse.editors;

import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.eclipse.widgets.DisplayListLabelProvider;
import com.renvolor.gpl.common.model.ParameterMemberMessage;
import com.renvolor.gpl.common.model.ParameterMemberSourceLine;
import com.renvolor.gpl.common.nl1.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * This class provides indications for each row and column
 * within the GPL GUI application.  There are different handlings for 
 * source lines, as opposed to messages.  
 */
public class ParameterMemberEditorLabelProvider extends DisplayListLabelProvider {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Corp.  Example Confidential."; //$NON-NLS-1$
	public static final String EC_APAR      = "2.2.0.00_00016";                                               //$NON-NLS-1$
	public static final String EC_FMID      = "HAAF220";                                                      //$NON-NLS-1$
	public static final String EC_PID       = "5655-WR2";                                                     //$NON-NLS-1$

	/**
	 * A single element is to be evaluated for a particular column.
	 * This routine will return the string representation of the provided element.
	 *
	 * @param element The ListRow which represents the element to be rendered in this row
	 * @param columnIndex The index of the column to be rendered
	 *
	 * @return The text string to be displayed.
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Rows whose data is not a source line are cast to ParameterMemberMessage, so any other
		// data type throws ClassCastException.
		ListRow row = ((ListRow) element);
		if (ParameterMemberSourceLine.class.isInstance(row.getData())) {
			ParameterMemberSourceLine sce = (ParameterMemberSourceLine) row.getData();
			// Columns are matched by header text, not by index. Changing the localized header
			// string changes which column shows the sequence number.
			if (getTable().getColumn(columnIndex).getText().equals(Messages.getString("ParameterMemberEditorLabelProvider_0"))) { //$NON-NLS-1$
				return Integer.toString(sce.getSequence());
			}
			else {
				return sce.getContent();
			}
		}    
		else {
			ParameterMemberMessage msg = (ParameterMemberMessage) row.getData();
			if (getTable().getColumn(columnIndex).getText().equals(Messages.getString("ParameterMemberEditorLabelProvider_1"))) { //$NON-NLS-1$
				// Message rows leave this column empty. Every other column shows the prefix, the
				// message column and the message text.
				return null;
			}
			else {
				return Messages.getString("ParameterMemberEditorLabelProvider_2") + msg.getColumn() + ":  " + msg.getMessage(); //$NON-NLS-1$
			}
		}
	}

	/**
	 * This will return the foreground to be displayed for this element 
	 * and the provided column.
	 * @param element The row.
	 * @param columnIndex The column number.
	 * @return Returns the colour.
	 */
	public Color getForeground (Object element, int columnIndex) {
		ListRow row = ((ListRow) element);
		if (ParameterMemberMessage.class.isInstance(row.getData()) && getTable().getColumn(columnIndex).getText().equals(Messages.getString("ParameterMemberEditorLabelProvider_4"))) { //$NON-NLS-1$
			// Only message rows in the column whose header matches get red text, the display's own
			// red, which is never disposed.
			return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
		}
		return getTable().getForeground();
	}
	
	/**
	 * This will return the background to be displayed for this element 
	 * and the provided column.
	 * @param element The row.
	 * @param columnIndex The column number.
	 * @return Returns the colour.
	 */
	public Color getBackground (Object element, int columnIndex) {
		return getTable().getBackground();
	}
}
