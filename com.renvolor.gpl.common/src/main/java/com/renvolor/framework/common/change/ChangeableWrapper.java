/*
 * Holds changed values by key label, in the order first set, beside the initial values a subclass
 * gives through getInitialValue, and builds display fields from them with the subclass's columns
 * from getDefn; any held change makes isChanged true.
 */
package com.renvolor.framework.common.change;

import com.renvolor.framework.common.displaylist.ListField;
import com.renvolor.framework.common.displaylist.ListFieldDefn;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The change bookkeeping shared by the wrappers; a subclass supplies initial values and columns.
 */
abstract class ChangeableWrapper implements IChangeable {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private final Map<String, String> changes = new LinkedHashMap<String, String>();

	/**
	 * @return the column for a key label, or null when the object has no such property
	 */
	abstract ListFieldDefn getDefn(String keyLabel);

	private ListField newField(String keyLabel, String value) {
		ListFieldDefn defn = getDefn(keyLabel);
		// A key label with no column still gets a left-aligned character column named after it, so
		// a change to a property the object lacks yields a field.
		if (defn == null) defn = new ListFieldDefn(keyLabel, ListFieldDefn.typeCharacter, ListFieldDefn.alignLeft);
		return new ListField(defn, value);
	}

	public Map<String, ListField> getChangedObjects() {
		Map<String, ListField> result = new LinkedHashMap<String, ListField>();
		for (Map.Entry<String, String> change : changes.entrySet()) {
			result.put(change.getKey(), newField(change.getKey(), change.getValue()));
		}
		return result;
	}

	public Object getFinalObject(String keyLabel) {
		// With neither a change nor a column there is nothing to show; a change alone is enough to
		// build a field.
		if (!changes.containsKey(keyLabel) && getDefn(keyLabel) == null) return null;
		return newField(keyLabel, getFinalValue(keyLabel));
	}

	public void setValue(String keyLabel, String value) {
		String initial = getInitialValue(keyLabel);
		// Null and "" count as equal, so a value matching the initial one drops the change:
		// initial "A", set "B" stores it, set "A" again removes it.
		if ((value == null ? "" : value).equals(initial == null ? "" : initial)) { //$NON-NLS-1$ //$NON-NLS-2$
			changes.remove(keyLabel);
		} else {
			changes.put(keyLabel, value);
		}
	}

	public void undoChange(String keyLabel) {
		changes.remove(keyLabel);
	}

	public String getFinalValue(String keyLabel) {
		// containsKey, not a null check on get, so a change stored as null (initial "X", set null)
		// wins over the initial value.
		return changes.containsKey(keyLabel) ? changes.get(keyLabel) : getInitialValue(keyLabel);
	}

	public boolean isChanged() {
		return !changes.isEmpty();
	}
}
