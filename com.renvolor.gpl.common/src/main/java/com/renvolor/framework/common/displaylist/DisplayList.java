package com.renvolor.framework.common.displaylist;

import com.renvolor.framework.common.cslcomms.CSLFieldDefn;
import com.renvolor.framework.common.cslcomms.CSLObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rows and columns a table shows: columns built from command responses (a field may be folded
 * into another column by an alias), rows built from response objects, a "contains" filter, key
 * fields that identify a row, and the comparison of rows with the same key.
 * <p>
 * In compare mode ({@link #setCompareRows(boolean)}) the visible rows are those whose key group
 * differs: the group has fewer sides than the fullest group (or than the list has captions), or
 * its rows differ in a field that both have and that is neither a key, a side field nor an ignored
 * field. A row's side is its caption plus the values of the fields removed from the key by
 * {@link #removeKeyField(String)}.
 */
public class DisplayList implements Serializable {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;
	private static final String SEP = "\u0001"; //$NON-NLS-1$

	private ArrayList<ListFieldDefn> fieldDefns = new ArrayList<ListFieldDefn>();
	private ArrayList<ListRow> rows = new ArrayList<ListRow>();
	private ArrayList<String> keyFields = new ArrayList<String>();
	private ArrayList<String> sideFields = new ArrayList<String>();
	private ArrayList<String> ignoreFields = new ArrayList<String>();
	private HashMap<String, String> aliases = new HashMap<String, String>();
	private HashMap<String, Boolean> defaultLayout = new HashMap<String, Boolean>();
	private String title = ""; //$NON-NLS-1$
	private String timeRun = ""; //$NON-NLS-1$
	private String context = ""; //$NON-NLS-1$
	private String containValue = ""; //$NON-NLS-1$
	private boolean showCommonFieldsOnly;
	private boolean compareRows;
	private transient Object owner;
	private transient IdentityHashMap<ListRow, ArrayList<String>> differences;

	public DisplayList() {
	}

	/**
	 * @param owner the application context the list belongs to; it is not saved with the list
	 */
	public DisplayList(Object owner) {
		this.owner = owner;
	}

	/**
	 * Adds a column for each field definition of a response that has none yet, in order. An alias
	 * "DBName=Name" puts the field DBName in the column Name; the aliases hold for the rows added
	 * until the next call. A field the server marks as key makes its column a key field.
	 *
	 * @param defns the CSLFieldDefn list of a CSLResponse
	 * @param aliases "field=column" entries, or null
	 */
	public void addFieldDefns(List<?> defns, ArrayList<String> aliases) {
		this.aliases.clear();
		if (aliases != null) {
			for (String alias : aliases) {
				int eq = alias.indexOf('=');
				if (eq > 0) this.aliases.put(alias.substring(0, eq).trim(), alias.substring(eq + 1).trim());
			}
		}
		for (Object item : defns) {
			CSLFieldDefn defn = (CSLFieldDefn) item;
			String label = columnOf(defn.getLlbl());
			getOrAddFieldDefn(label, false);
			if (defn.isKey() && !keyFields.contains(label)) keyFields.add(label);
		}
	}

	public void addFieldDefn(ListFieldDefn defn) {
		if (!fieldDefns.contains(defn)) fieldDefns.add(defn);
	}

	/**
	 * Adds a row for a response object: a field per "column=value" entry of fixedFields (their
	 * columns go first), then a field per field definition of the object, under its alias column.
	 * The row's data is the object.
	 */
	public void addRow(CSLObject obj, ArrayList<String> fixedFields, String caption) {
		ListRow row = new ListRow();
		row.setData(obj);
		if (fixedFields != null) {
			for (String fixed : fixedFields) {
				int eq = fixed.indexOf('=');
				if (eq > 0) {
					row.addField(new ListField(getOrAddFieldDefn(fixed.substring(0, eq).trim(), true), fixed.substring(eq + 1)));
				}
			}
		}
		for (CSLFieldDefn defn : obj.getDefns()) {
			ListFieldDefn column = getOrAddFieldDefn(columnOf(defn.getLlbl()), false);
			if (row.getField(column) == null) row.addField(new ListField(column, obj.getFieldValue(defn.getSlbl())));
		}
		addRow(row, caption);
	}

	public void addRow(CSLObject obj, ArrayList<String> fixedFields) {
		addRow(obj, fixedFields, null);
	}

	/**
	 * Adds a built row under an origin caption; columns of its fields that the list lacks are added.
	 */
	public void addRow(ListRow row, String caption) {
		row.setCaption(caption);
		for (ListField field : row.getFields()) {
			if (field.getDefn() != null && getFieldDefn(field.getDefn().getLabel()) == null) fieldDefns.add(field.getDefn());
		}
		rows.add(row);
	}

	private String columnOf(String llbl) {
		String column = aliases.get(llbl);
		return column == null ? llbl : column;
	}

	private ListFieldDefn getFieldDefn(String label) {
		for (ListFieldDefn defn : fieldDefns) {
			if (defn.getLabel().equals(label)) return defn;
		}
		return null;
	}

	private ListFieldDefn getOrAddFieldDefn(String label, boolean first) {
		ListFieldDefn defn = getFieldDefn(label);
		if (defn == null) {
			defn = new ListFieldDefn(label, ListFieldDefn.typeCharacter, ListFieldDefn.alignLeft);
			defn.setInAllRows(rows.isEmpty());
			fieldDefns.add(first ? 0 : fieldDefns.size(), defn);
		}
		return defn;
	}

	/**
	 * @return all columns, in order (the list's own)
	 */
	public ArrayList<ListFieldDefn> getFieldDefns() {
		return fieldDefns;
	}

	/**
	 * Recounts which columns every row has, then returns the columns.
	 *
	 * @param visibleOnly only the columns to show: not hidden, and in every row when only the
	 * common fields are shown
	 */
	public ArrayList<ListFieldDefn> getFieldDefns(boolean visibleOnly) {
		ArrayList<ListFieldDefn> result = new ArrayList<ListFieldDefn>();
		for (ListFieldDefn defn : fieldDefns) {
			boolean inAll = true;
			for (int i = 0; inAll && i < rows.size(); i++) {
				inAll = rows.get(i).getField(defn.getLabel()) != null;
			}
			defn.setInAllRows(inAll);
			if (!visibleOnly || (defn.isVisible() && (inAll || !showCommonFieldsOnly))) result.add(defn);
		}
		return result;
	}

	/**
	 * Remembers which columns the user hides, for {@link #resetLayout()}.
	 */
	public void saveDefaultLayout() {
		defaultLayout.clear();
		for (ListFieldDefn defn : fieldDefns) {
			defaultLayout.put(defn.getLabel(), defn.isHiddenByUser());
		}
	}

	/**
	 * Hides again exactly the columns hidden when the default layout was saved.
	 */
	public void resetLayout() {
		for (ListFieldDefn defn : fieldDefns) {
			defn.setHiddenByUser(Boolean.TRUE.equals(defaultLayout.get(defn.getLabel())));
		}
	}

	/**
	 * @param keyFields the key columns, separated by ';', e.g. "ResourceType;Name;MbrName"
	 */
	public void setKeyFields(String keyFields) {
		this.keyFields.clear();
		for (String key : keyFields.split(";")) { //$NON-NLS-1$
			if (key.trim().length() > 0) this.keyFields.add(key.trim());
		}
	}

	/**
	 * Drops a key column; it then tells the sides of a comparison apart. A label that is not a key
	 * is ignored.
	 */
	public void removeKeyField(String label) {
		if (keyFields.remove(label) && !sideFields.contains(label)) sideFields.add(label);
	}

	/**
	 * Leaves a column out of the comparison of values.
	 */
	public void addIgnoreField(String label) {
		if (!ignoreFields.contains(label)) ignoreFields.add(label);
	}

	/**
	 * @param value the text a visible field of a row must contain (ignoring case) for the row to
	 * be visible; "" or null shows every row
	 */
	public void setContainValue(String value) {
		containValue = value == null ? "" : value; //$NON-NLS-1$
	}

	public void setShowCommonFieldsOnly(boolean showCommonFieldsOnly) {
		this.showCommonFieldsOnly = showCommonFieldsOnly;
	}

	public void setCompareRows(boolean compareRows) {
		this.compareRows = compareRows;
	}

	/**
	 * @return the rows that pass the filter (in compare mode: the rows of differing key groups,
	 * each group together and ordered by side)
	 */
	public ArrayList<ListRow> getVisibleRows() {
		ArrayList<ListRow> result = new ArrayList<ListRow>();
		String text = containValue.toLowerCase();
		for (ListRow row : rows) {
			boolean match = text.length() == 0;
			for (int i = 0; !match && i < row.getFields().size(); i++) {
				ListField field = row.getFields().get(i);
				match = (field.getDefn() == null || field.getDefn().isVisible()) && field.getValue().toLowerCase().contains(text);
			}
			if (match) result.add(row);
		}
		return compareRows ? compareGroups(result) : result;
	}

	public int getVisibleRowCount() {
		return getVisibleRows().size();
	}

	private String valuesOf(ListRow row, List<String> labels) {
		StringBuilder text = new StringBuilder();
		for (String label : labels) {
			ListField field = row.getField(label);
			text.append(field == null ? "" : field.getValue()).append(SEP); //$NON-NLS-1$
		}
		return text.toString();
	}

	private String sideOf(ListRow row) {
		return row.getCaption() + SEP + valuesOf(row, sideFields);
	}

	private boolean compared(String label) {
		return !keyFields.contains(label) && !sideFields.contains(label) && !ignoreFields.contains(label);
	}

	private ArrayList<ListRow> compareGroups(ArrayList<ListRow> candidates) {
		differences = new IdentityHashMap<ListRow, ArrayList<String>>();
		Set<String> captions = new LinkedHashSet<String>();
		Map<String, ArrayList<ListRow>> groups = new LinkedHashMap<String, ArrayList<ListRow>>();
		for (ListRow row : candidates) {
			captions.add(row.getCaption());
			String key;
			if (keyFields.isEmpty()) {
				// Without key fields a row is identified by all its compared values.
				ArrayList<String> labels = new ArrayList<String>();
				for (ListField field : row.getFields()) {
					if (field.getDefn() != null && compared(field.getDefn().getLabel())) labels.add(field.getDefn().getLabel());
				}
				Collections.sort(labels);
				key = labels + valuesOf(row, labels);
			} else {
				key = valuesOf(row, keyFields);
			}
			if (!groups.containsKey(key)) groups.put(key, new ArrayList<ListRow>());
			groups.get(key).add(row);
		}
		// A full group has as many sides as the fullest group, and at least one per caption.
		int sides = captions.size();
		for (ArrayList<ListRow> group : groups.values()) {
			sides = Math.max(sides, sidesOf(group).size());
		}
		ArrayList<ListRow> result = new ArrayList<ListRow>();
		for (ArrayList<ListRow> group : groups.values()) {
			Map<String, Set<String>> values = new LinkedHashMap<String, Set<String>>();
			for (ListRow row : group) {
				for (ListField field : row.getFields()) {
					String label = field.getDefn() == null ? null : field.getDefn().getLabel();
					if (label != null && compared(label)) {
						if (!values.containsKey(label)) values.put(label, new LinkedHashSet<String>());
						values.get(label).add(field.getValue());
					}
				}
			}
			boolean missingSide = sidesOf(group).size() < sides;
			ArrayList<String> differing = new ArrayList<String>();
			for (Map.Entry<String, Set<String>> entry : values.entrySet()) {
				if (entry.getValue().size() > 1) differing.add(entry.getKey());
			}
			if (missingSide || !differing.isEmpty()) {
				for (ListRow row : group) {
					differences.put(row, missingSide ? new ArrayList<String>(values.keySet()) : differing);
				}
				group.sort(Comparator.comparing(this::sideOf));
				result.addAll(group);
			}
		}
		return result;
	}

	private Set<String> sidesOf(List<ListRow> group) {
		Set<String> result = new LinkedHashSet<String>();
		for (ListRow row : group) {
			result.add(sideOf(row));
		}
		return result;
	}

	/**
	 * In compare mode, the columns in which a visible row differs from the other rows of its key
	 * group (all its compared columns when the group lacks a side).
	 *
	 * @return the column labels, empty when the row does not differ or the list does not compare
	 */
	public List<String> getDifferentFields(ListRow row) {
		if (!compareRows) return new ArrayList<String>();
		if (differences == null) getVisibleRows();
		ArrayList<String> labels = differences.get(row);
		return labels == null ? new ArrayList<String>() : labels;
	}

	/**
	 * Builds the list a comparator shows: this list's rows and the other list's rows, paired by
	 * this list's key fields, in compare mode. The columns are this list's plus those only the
	 * other list has; ignored and side fields of both count.
	 *
	 * @param other the list compared with, or null to compare this list's rows among themselves
	 * (by their own captions, as an instant comparison does)
	 * @param caption the side caption of this list's rows; null keeps their captions
	 * @param otherCaption the side caption of the other list's rows
	 */
	public DisplayList compare(DisplayList other, String caption, String otherCaption) {
		DisplayList result = new DisplayList(owner);
		result.title = title;
		result.timeRun = timeRun;
		result.context = context;
		result.compareRows = true;
		result.fieldDefns.addAll(fieldDefns);
		result.keyFields.addAll(keyFields);
		result.sideFields.addAll(sideFields);
		result.ignoreFields.addAll(ignoreFields);
		for (ListRow row : rows) {
			result.rows.add(row.copy(caption == null ? row.getCaption() : caption));
		}
		if (other != null) {
			for (ListFieldDefn defn : other.fieldDefns) {
				if (result.getFieldDefn(defn.getLabel()) == null) result.fieldDefns.add(defn);
			}
			for (String label : other.sideFields) {
				if (!result.sideFields.contains(label)) result.sideFields.add(label);
			}
			for (String label : other.ignoreFields) {
				result.addIgnoreField(label);
			}
			for (ListRow row : other.rows) {
				result.rows.add(row.copy(otherCaption));
			}
		}
		return result;
	}

	public String getTimeRun() {
		return timeRun;
	}

	public void setTimeRun(String timeRun) {
		this.timeRun = timeRun;
	}

	/**
	 * @return the context, e.g. GPLRes_QUERY_PGM, that names the list's kind for its layout
	 */
	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Set by whoever names the list, e.g. the saved-display manager with the saved display's title.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
