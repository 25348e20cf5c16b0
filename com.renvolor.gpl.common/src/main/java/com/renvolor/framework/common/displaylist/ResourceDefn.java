package com.renvolor.framework.common.displaylist;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One resource type that can be edited in the repository: its internal name (as in
 * GPLQUERY PROPS NAME(name)), its display and plural names, and its property definitions keyed by
 * key label.
 */
public class ResourceDefn {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	/**
	 * The resource types the wizards name, by internal name.
	 */
	public enum ResourceType {
		DB;

		public String getTypeName() {
			return name();
		}
	}

	private final String name;
	private final String displayName;
	private final String pluralName;
	private Map<String, PropDefn> props = new LinkedHashMap<String, PropDefn>();

	public ResourceDefn(String name, String displayName, String pluralName) {
		this.name = name;
		this.displayName = displayName;
		this.pluralName = pluralName;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPluralName() {
		return pluralName;
	}

	public Map<String, PropDefn> getProps() {
		return props;
	}

	public void setProps(Map<String, PropDefn> props) {
		this.props = props;
	}

	/**
	 * @return the property with this key label, or null
	 */
	public PropDefn getPropDefn(String keyLabel) {
		return props.get(keyLabel);
	}

	/**
	 * @return true when at least one property can be edited, so resources of the type can be
	 * created and updated
	 */
	public boolean isEditable() {
		for (PropDefn pdefn : props.values()) {
			if (pdefn.isEditable()) return true;
		}
		return false;
	}
}
