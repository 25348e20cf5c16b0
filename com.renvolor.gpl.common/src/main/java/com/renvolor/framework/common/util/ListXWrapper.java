package com.renvolor.framework.common.util;

import java.util.ArrayList;

/**
 * An ArrayList that also answers its first and last elements.
 */
public class ListXWrapper<T> extends ArrayList<T> {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	public ListXWrapper() {
	}

	public ListXWrapper(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * @return the first element, or null when empty
	 */
	public T first() {
		return isEmpty() ? null : get(0);
	}

	/**
	 * @return the last element, or null when empty
	 */
	public T last() {
		return isEmpty() ? null : get(size() - 1);
	}
}
