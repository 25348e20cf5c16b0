package com.renvolor.framework.common.displaylist;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of a {@link DisplayList}: its fields, the object it shows (a CSLObject for response rows)
 * and the caption of its origin (a system name, or the repository or live side of a compare).
 */
public class ListRow implements Serializable {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	private ArrayList<ListField> fields = new ArrayList<ListField>();
	private Object data;
	private String caption = ""; //$NON-NLS-1$

	public void addField(ListField field) {
		fields.add(field);
	}

	public ArrayList<ListField> getFields() {
		return fields;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * @return the origin caption given to {@link DisplayList#addRow}, "" when none
	 */
	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption == null ? "" : caption; //$NON-NLS-1$
	}

	/**
	 * @return the field of the column with this key label, or null
	 */
	public ListField getFieldByKeyLabel(String keyLabel) {
		for (ListField field : fields) {
			if (keyLabel != null && keyLabel.equals(field.getKeyLabel())) return field;
		}
		return null;
	}

	/**
	 * @return the value of the field with this key label, "" when the row has none
	 */
	public String getFieldValueByKeyLabel(String keyLabel) {
		ListField field = getFieldByKeyLabel(keyLabel);
		return field == null ? "" : field.getValue(); //$NON-NLS-1$
	}

	/**
	 * @return the field of the column with this caption (which is also its key label), or null
	 */
	public ListField getField(String label) {
		return getFieldByKeyLabel(label);
	}

	/**
	 * @return the field of this column (the same column object), or null
	 */
	ListField getField(ListFieldDefn defn) {
		for (ListField field : fields) {
			if (field.getDefn() == defn) return field;
		}
		return null;
	}

	/**
	 * @return a row sharing this row's fields and data under another caption
	 */
	ListRow copy(String newCaption) {
		ListRow row = new ListRow();
		row.fields.addAll(fields);
		row.data = data;
		row.setCaption(newCaption);
		return row;
	}
}
