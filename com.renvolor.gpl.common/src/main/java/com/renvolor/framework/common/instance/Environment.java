package com.renvolor.framework.common.instance;

import java.util.HashMap;

/**
 * Named values shared by an editor page and the menu providers (e.g. "AppInstance").
 */
public class Environment extends HashMap<String, Object> {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;
}
