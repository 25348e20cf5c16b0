/*
 * A modal, resizable dialog that shows the fields of a CSLResponse as pairs of a label and a
 * read-only text in a two-column grid, with only an OK button. A null response is replaced by an
 * empty CSLResponse, and null field values by empty strings, so the dialog can open before any
 * command has run.
 */
package com.renvolor.framework.eclipse.dialogs;

import com.renvolor.framework.common.cslcomms.CSLResponse;

import java.text.DateFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows what is known of the last command a page ran: the command, when it ran, its return and
 * reason codes, reason message and message lines.
 */
public class CSLCommandDiagnosticsDialog extends Dialog {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private CSLResponse response;

	/**
	 * @param response the response to show; null shows an empty one
	 */
	public CSLCommandDiagnosticsDialog(Shell parent, CSLResponse response) {
		super(parent);
		// Substituting an empty response lets every getter below be called without a null check on
		// the response.
		this.response = response == null ? new CSLResponse() : response;
		// Adds resizing to the default dialog style.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Command Diagnostics"); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Two columns: the label, then its value.
		area.setLayout(new GridLayout(2, false));
		addField(area, "Command:", response.getCmd(), SWT.SINGLE); //$NON-NLS-1$
		// The time is formatted in the default locale's medium date and time style; a missing time
		// shows as an empty field.
		addField(area, "Time run:", response.getTimeRun() == null ? "" //$NON-NLS-1$ //$NON-NLS-2$
				: DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(response.getTimeRun()), SWT.SINGLE);
		addField(area, "Return code:", response.getReturnCode(), SWT.SINGLE); //$NON-NLS-1$
		addField(area, "Reason code:", response.getReasonCode(), SWT.SINGLE); //$NON-NLS-1$
		addField(area, "Reason message:", response.getReasonMsg(), SWT.SINGLE); //$NON-NLS-1$
		// The message lines are joined with newlines into one multi-line, scrolling field.
		addField(area, "Messages:", String.join("\n", response.getMessageData()), SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL); //$NON-NLS-1$ //$NON-NLS-2$
		return area;
	}

	private void addField(Composite area, String label, String value, int style) {
		Label lbl = new Label(area, SWT.NONE);
		lbl.setText(label);
		lbl.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		Text txt = new Text(area, SWT.BORDER | SWT.READ_ONLY | style);
		txt.setText(value == null ? "" : value); //$NON-NLS-1$
		// Multi-line fields fill the cell vertically and take spare height; single-line fields
		// stay vertically centred.
		GridData data = new GridData(SWT.FILL, (style & SWT.MULTI) != 0 ? SWT.FILL : SWT.CENTER, true, (style & SWT.MULTI) != 0);
		// Every field asks for 450 pixels of width; multi-line fields also ask for 120 pixels of
		// height.
		data.widthHint = 450;
		if ((style & SWT.MULTI) != 0) {
			data.heightHint = 120;
		}
		txt.setLayoutData(data);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button, which is the default button.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
