/*
 * STAND-IN: part of a small stand-in for the real connection server (which routes commands to IMS
 * systems). It only answers from a sample data file; see StandInServer.
 */
package stubs.connserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sample data of the stand-in: one table of rows per resource kind, read from a plain text file.
 * <pre>
 * # a comment
 * [KIND]                            starts the table of one kind
 * = SLBL:LongLabel* SLBL:LongLabel   its fields: short label, long label, '*' marks a key field
 * SLBL(value) SLBL(value)            one row per line; a value keeps blanks and balanced parentheses,
 *                                    a backslash takes the next character as it is
 * </pre>
 */
final class SampleData {

	/** One field of a table: short label, long label, key flag. */
	static final class Field {
		final String slbl;
		final String llbl;
		final boolean key;

		Field(String slbl, String llbl, boolean key) {
			this.slbl = slbl;
			this.llbl = llbl;
			this.key = key;
		}
	}

	/** The rows of one kind. */
	static final class Table {
		final List<Field> fields = new ArrayList<>();
		final List<Map<String, String>> rows = new ArrayList<>();

		String nameField() {
			return fields.get(0).slbl;
		}
	}

	final Map<String, Table> tables = new LinkedHashMap<>();

	static SampleData load(Reader reader) throws IOException {
		SampleData data = new SampleData();
		Table table = null;
		BufferedReader in = new BufferedReader(reader);
		int lineNo = 0;
		for (String line; (line = in.readLine()) != null;) {
			lineNo++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				table = new Table();
				data.tables.put(line.substring(1, line.length() - 1).trim(), table);
			} else if (table == null) {
				throw new IOException("line " + lineNo + ": row outside a [KIND] block");
			} else if (line.startsWith("=")) {
				for (String def : line.substring(1).trim().split("\\s+")) {
					String[] parts = def.split(":", 2);
					String llbl = parts.length > 1 ? parts[1] : parts[0];
					boolean key = llbl.endsWith("*");
					table.fields.add(new Field(parts[0], key ? llbl.substring(0, llbl.length() - 1) : llbl, key));
				}
			} else {
				table.rows.add(parseItems(line, false));
			}
		}
		return data;
	}

	Table table(String kind) {
		Table t = tables.get(kind);
		return t != null ? t : new Table();
	}

	/**
	 * Reads "LABEL(value) LABEL(value) ..." into an ordered map; labels are upper-cased. A value keeps
	 * blanks and balanced parentheses; a backslash escapes one character; with quotes true (commands)
	 * parentheses inside '...' do not count. A label without a value maps to null.
	 */
	static Map<String, String> parseItems(String text, boolean quotes) {
		Map<String, String> items = new LinkedHashMap<>();
		int pos = 0;
		int len = text.length();
		while (pos < len) {
			while (pos < len && Character.isWhitespace(text.charAt(pos))) pos++;
			int start = pos;
			while (pos < len && text.charAt(pos) != '(' && !Character.isWhitespace(text.charAt(pos))) pos++;
			String label = text.substring(start, pos).toUpperCase();
			StringBuilder value = null;
			if (pos < len && text.charAt(pos) == '(') {
				value = new StringBuilder();
				int depth = 1;
				boolean quoted = false;
				pos++;
				while (pos < len) {
					char c = text.charAt(pos++);
					if (c == '\\' && pos < len) {
						value.append(text.charAt(pos++));
						continue;
					}
					if (quotes && c == '\'') quoted = !quoted;
					if (!quoted && c == '(') depth++;
					if (!quoted && c == ')' && --depth == 0) break;
					value.append(c);
				}
			}
			if (!label.isEmpty()) items.put(label, value == null ? null : value.toString());
		}
		return items;
	}
}
