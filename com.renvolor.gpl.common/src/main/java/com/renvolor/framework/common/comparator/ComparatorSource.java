package com.renvolor.framework.common.comparator;

import com.renvolor.framework.common.displaylist.DisplayList;

import java.io.Serializable;

/**
 * A titled list offered to the comparator. An instant comparison compares the rows of its own list
 * among themselves and is shown as soon as it is registered; any other source is compared with a
 * second source the user picks (see {@link #compare(ComparatorSource)}).
 */
public class ComparatorSource implements Serializable {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	private String title;
	private DisplayList data;
	private boolean instantComparison;

	public ComparatorSource(String title, DisplayList data) {
		this.title = title;
		this.data = data;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public DisplayList getData() {
		return data;
	}

	public void setData(DisplayList data) {
		this.data = data;
	}

	public boolean isInstantComparison() {
		return instantComparison;
	}

	public void setInstantComparison(boolean instantComparison) {
		this.instantComparison = instantComparison;
	}

	/**
	 * The list the comparator shows, in compare mode: with no other source, this list's rows
	 * compared among themselves by key; otherwise this source's rows (captioned with its title)
	 * against the other's (captioned with its title), paired by this list's key fields. Its
	 * {@link DisplayList#getVisibleRows()} are the differing rows, and
	 * {@link DisplayList#getDifferentFields} names the columns to mark in each.
	 *
	 * @param other the source to compare with, or null
	 */
	public DisplayList compare(ComparatorSource other) {
		if (other == null) return data.compare(null, null, null);
		return data.compare(other.getData(), title, other.getTitle());
	}
}
