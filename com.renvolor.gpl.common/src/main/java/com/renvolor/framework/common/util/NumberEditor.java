package com.renvolor.framework.common.util;

/**
 * Checks and converts a text that should hold a whole number.
 */
public class NumberEditor {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private final String text;
	private int value;

	public NumberEditor(String text) {
		this.text = text == null ? "" : text.trim(); //$NON-NLS-1$
	}

	/**
	 * Checks that the text is 1 to maxDigits decimal digits; if so, {@link #intValue()} gives the
	 * number, otherwise 0.
	 */
	public boolean isValidInteger(int maxDigits) {
		boolean valid = text.length() > 0 && text.length() <= maxDigits && text.length() <= 9 && text.matches("\\d+"); //$NON-NLS-1$
		value = valid ? Integer.parseInt(text) : 0;
		return valid;
	}

	/**
	 * @return the number found by the last {@link #isValidInteger(int)}, 0 before it or when invalid
	 */
	public int intValue() {
		return value;
	}
}
