package com.renvolor.framework.common.util;

import java.util.Objects;

/**
 * Checks on a text.
 */
public class StringEditor {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private final String text;

	public StringEditor(String text) {
		this.text = text == null ? "" : text; //$NON-NLS-1$
	}

	/**
	 * @return false when the text contains any of \ / : * ? " &lt; &gt; |
	 */
	public boolean isValidFilename() {
		for (char c : "\\/:*?\"<>|".toCharArray()) { //$NON-NLS-1$
			if (text.indexOf(c) >= 0) return false;
		}
		return true;
	}

	/**
	 * @return true when both are null or they are equal
	 */
	public static boolean bothNullOrEqual(String a, String b) {
		return Objects.equals(a, b);
	}
}
