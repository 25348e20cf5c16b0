package com.renvolor.framework.common.instance;

/**
 * A text for the application console (AppInstance.addConsoleMessage).
 */
public class ConsoleMessage {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private String text;

	public ConsoleMessage(String text) {
		this.text = text;
	}

	/**
	 * @return the message text
	 */
	@Override
	public String toString() {
		return text;
	}
}
