package com.renvolor.framework.common.navigation;

import java.util.HashMap;
import java.util.Objects;

/**
 * A context or edit menu entry: caption, category, tooltip, the provider that runs it, its data
 * (a command or an Environment) and keyed extra data. Items with the same caption, category and
 * tooltip are equal.
 */
public class MenuItem {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private String caption;
	private String category;
	private String tooltipText;
	private Object provider;
	private Object data;
	private HashMap<String, Object> extraData = new HashMap<String, Object>();

	public MenuItem(String caption, String category, String tooltipText, Object provider) {
		this(caption, category, tooltipText, provider, null);
	}

	public MenuItem(String caption, String category, String tooltipText, Object provider, Object data) {
		this.caption = caption;
		this.category = category;
		this.tooltipText = tooltipText;
		this.provider = provider;
		this.data = data;
	}

	public String getCaption() {
		return caption;
	}

	public String getCategory() {
		return category;
	}

	public String getTooltipText() {
		return tooltipText;
	}

	/**
	 * @return the NavigationProvider that runs this item
	 */
	public Object getProvider() {
		return provider;
	}

	public Object getData() {
		return data;
	}

	public Object getData(String key) {
		return extraData.get(key);
	}

	public void setData(String key, Object value) {
		extraData.put(key, value);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MenuItem)) {
			return false;
		}
		MenuItem other = (MenuItem) obj;
		return Objects.equals(caption, other.caption) && Objects.equals(category, other.category)
				&& Objects.equals(tooltipText, other.tooltipText);
	}

	@Override
	public int hashCode() {
		return Objects.hash(caption, category, tooltipText);
	}
}
