package com.renvolor.framework.common.cslcomms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a command response: the text of one &lt;rsp&gt; element, read with the field definitions
 * of its response. The row is a list of SLBL(value) items separated by blanks; a value keeps its
 * blanks, nested parentheses count (so "A(B(1) C)" is the value "B(1) C" of A), and a backslash
 * takes the next character as it is, so "A(x\)y)" is the value "x)y".
 */
public class CSLObject implements Serializable {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	private final ArrayList<CSLFieldDefn> defns;
	private final String rsp;
	private final boolean type2;
	private final String cmd;
	private final Map<String, String> values;

	/**
	 * @param defns the field definitions of the response the row belongs to
	 * @param rsp the text of the &lt;rsp&gt; element
	 * @param type2 true when the row answers a type-2 IMS command
	 * @param cmd the command that produced the row
	 */
	public CSLObject(ArrayList<CSLFieldDefn> defns, String rsp, boolean type2, String cmd) {
		this.defns = defns;
		this.rsp = rsp;
		this.type2 = type2;
		this.cmd = cmd;
		this.values = parseRsp(rsp);
	}

	public ArrayList<CSLFieldDefn> getDefns() {
		return defns;
	}

	public String getRsp() {
		return rsp;
	}

	public boolean isType2() {
		return type2;
	}

	public String getCmd() {
		return cmd;
	}

	/**
	 * @return the value of the field with this short label, "" when the row has none
	 */
	public String getFieldValue(String shortLabel) {
		String value = values.get(shortLabel);
		return value == null ? "" : value; //$NON-NLS-1$
	}

	/**
	 * @return the value of the field with this long label (exact match first, then ignoring case),
	 * "" when the response defines no such field or the row has no value for it
	 */
	public String getFieldValueByLlbl(String longLabel) {
		CSLFieldDefn found = null;
		for (CSLFieldDefn defn : defns) {
			if (defn.getLlbl().equals(longLabel)) {
				found = defn;
				break;
			}
			if (found == null && defn.getLlbl().equalsIgnoreCase(longLabel)) found = defn;
		}
		return found == null ? "" : getFieldValue(found.getSlbl()); //$NON-NLS-1$
	}

	private static Map<String, String> parseRsp(String text) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		int pos = 0;
		int len = text.length();
		while (pos < len) {
			while (pos < len && Character.isWhitespace(text.charAt(pos))) pos++;
			int start = pos;
			while (pos < len && text.charAt(pos) != '(' && !Character.isWhitespace(text.charAt(pos))) pos++;
			String label = text.substring(start, pos);
			StringBuilder value = new StringBuilder();
			if (pos < len && text.charAt(pos) == '(') {
				int depth = 1;
				pos++;
				while (pos < len) {
					char c = text.charAt(pos++);
					if (c == '\\' && pos < len) {
						value.append(text.charAt(pos++));
						continue;
					}
					if (c == '(') depth++;
					if (c == ')' && --depth == 0) break;
					value.append(c);
				}
			}
			if (label.length() > 0) result.put(label, value.toString());
		}
		return result;
	}
}
