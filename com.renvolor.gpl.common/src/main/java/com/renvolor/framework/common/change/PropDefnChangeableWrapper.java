package com.renvolor.framework.common.change;

import com.renvolor.framework.common.displaylist.ListFieldDefn;
import com.renvolor.framework.common.displaylist.PropDefn;

import java.util.Map;

/**
 * Changes to a set of property definitions, as for a resource not yet chosen or several resources
 * at once; the initial values are the properties' default values, or none.
 */
public class PropDefnChangeableWrapper extends ChangeableWrapper {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private final Map<String, PropDefn> props;
	private final boolean forceNoInitialValue;

	public PropDefnChangeableWrapper(Map<String, PropDefn> props) {
		this(props, false);
	}

	/**
	 * @param forceNoInitialValue true gives no initial values instead of the defaults
	 */
	public PropDefnChangeableWrapper(Map<String, PropDefn> props, boolean forceNoInitialValue) {
		this.props = props;
		this.forceNoInitialValue = forceNoInitialValue;
	}

	public Object getSource() {
		return props;
	}

	public String getInitialValue(String keyLabel) {
		PropDefn pdefn = props.get(keyLabel);
		return pdefn == null || forceNoInitialValue ? null : pdefn.getDefaultValue();
	}

	ListFieldDefn getDefn(String keyLabel) {
		PropDefn pdefn = props.get(keyLabel);
		return pdefn == null ? null : new ListFieldDefn(pdefn);
	}
}
