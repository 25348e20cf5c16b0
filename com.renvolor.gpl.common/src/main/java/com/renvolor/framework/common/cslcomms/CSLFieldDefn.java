package com.renvolor.framework.common.cslcomms;

import java.io.Serializable;

/**
 * One field definition of a response: a &lt;hdr&gt; element of the &lt;cmdrsphdr&gt;, with its short label
 * (the label of the values in the &lt;rsp&gt; rows), its long label (the column label) and whether the
 * server marks it as a key field.
 */
public class CSLFieldDefn implements Serializable {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	private final String slbl;
	private final String llbl;
	private final boolean key;

	public CSLFieldDefn(String slbl, String llbl, boolean key) {
		this.slbl = slbl;
		this.llbl = llbl.length() > 0 ? llbl : slbl;
		this.key = key;
	}

	/**
	 * @return the short label, as used in the &lt;rsp&gt; rows
	 */
	public String getSlbl() {
		return slbl;
	}

	/**
	 * @return the long label, the column label of the field
	 */
	public String getLlbl() {
		return llbl;
	}

	/**
	 * @return true when the server marks the field as a key field (hdr attribute key="1")
	 */
	public boolean isKey() {
		return key;
	}
}
