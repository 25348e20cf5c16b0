package com.renvolor.framework.common.change;

import com.renvolor.framework.common.displaylist.ListRow;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The changes a wizard makes: one change item per resource being created or updated, plus a
 * default item over the property definitions. A value is recorded on every item; the reference
 * item, whose values a page shows, is the only change item, or the default item when there are
 * several (bulk mode) or none.
 */
public class ChangeListScope {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private IChangeable defaultItem;
	private final Map<Object, IChangeable> changeItems = new LinkedHashMap<Object, IChangeable>();

	public void setDefaultItem(IChangeable item) {
		defaultItem = item;
	}

	/**
	 * Adds a change item, keyed by the object it wraps.
	 */
	public void add(IChangeable item) {
		changeItems.put(item.getSource(), item);
	}

	public int itemCount() {
		return changeItems.size();
	}

	/**
	 * @return the change items by wrapped object, in the order added
	 */
	public Map<Object, IChangeable> getChangeItems() {
		return changeItems;
	}

	/**
	 * @return the change item wrapping the row, or null
	 */
	public IChangeable get(ListRow row) {
		return changeItems.get(row);
	}

	public IChangeable getReferenceItem() {
		return changeItems.size() == 1 ? changeItems.values().iterator().next() : defaultItem;
	}

	public void setValue(String keyLabel, String value) {
		for (IChangeable item : changeItems.values()) {
			item.setValue(keyLabel, value);
		}
		if (defaultItem != null) defaultItem.setValue(keyLabel, value);
	}

	public void undoChange(String keyLabel) {
		for (IChangeable item : changeItems.values()) {
			item.undoChange(keyLabel);
		}
		if (defaultItem != null) defaultItem.undoChange(keyLabel);
	}

	/**
	 * @return true when a change item has a change
	 */
	public boolean isChanged() {
		for (IChangeable item : changeItems.values()) {
			if (item.isChanged()) return true;
		}
		return false;
	}

	/**
	 * @param item a change item, the object a change item wraps, or null for the reference item
	 * @return the value after the changes, or null
	 */
	public Object getFinalValue(Object item, String keyLabel) {
		IChangeable changeable = resolve(item);
		return changeable == null ? null : changeable.getFinalValue(keyLabel);
	}

	/**
	 * @param item as for {@link #getFinalValue(Object, String)}
	 * @return the value before the changes, or null
	 */
	public Object getInitialValue(Object item, String keyLabel) {
		IChangeable changeable = resolve(item);
		return changeable == null ? null : changeable.getInitialValue(keyLabel);
	}

	private IChangeable resolve(Object item) {
		if (item instanceof IChangeable) return (IChangeable) item;
		if (item != null && changeItems.containsKey(item)) return changeItems.get(item);
		if (item != null && defaultItem != null && defaultItem.getSource() == item) return defaultItem;
		return getReferenceItem();
	}

	/**
	 * @return true when both are null or they are equal
	 */
	public boolean isNullOrEqual(Object a, Object b) {
		return Objects.equals(a, b);
	}
}
