package com.renvolor.framework.common.helpers;

import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.displaylist.ListField;
import com.renvolor.framework.common.displaylist.ListFieldDefn;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.instance.AppInstance;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes a list to a file: a header line of the visible column captions, then a line per row.
 * A file name ending in .csv gets comma-separated values (quoted where needed), any other name
 * tab-separated text.
 */
public class ExportHelper {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private final AppInstance instance;

	public ExportHelper(AppInstance instance) {
		this.instance = instance;
	}

	/**
	 * @param list the DisplayList to write
	 * @param selectedRows the selected rows: when two or more are selected only they are written,
	 * otherwise every visible row
	 * @return false when the list is not a DisplayList or the file cannot be written (the error goes
	 * to the console)
	 */
	public boolean export(Object list, String filePath, ListRow[] selectedRows) {
		if (!(list instanceof DisplayList)) return false;
		DisplayList displayList = (DisplayList) list;
		boolean csv = filePath.toLowerCase().endsWith(".csv"); //$NON-NLS-1$
		List<ListFieldDefn> columns = displayList.getFieldDefns(true);
		List<ListRow> rows = selectedRows != null && selectedRows.length > 1 ? Arrays.asList(selectedRows) : displayList.getVisibleRows();
		try (Writer out = new OutputStreamWriter(Files.newOutputStream(Paths.get(filePath)), StandardCharsets.UTF_8)) {
			List<String> line = new ArrayList<String>();
			for (ListFieldDefn column : columns) {
				line.add(column.getLabel());
			}
			writeLine(out, line, csv);
			for (ListRow row : rows) {
				line.clear();
				for (ListFieldDefn column : columns) {
					ListField field = row.getField(column.getLabel());
					line.add(field == null ? "" : field.getValue()); //$NON-NLS-1$
				}
				writeLine(out, line, csv);
			}
			return true;
		} catch (IOException e) {
			instance.addConsoleMessage(e);
			return false;
		}
	}

	private static void writeLine(Writer out, List<String> values, boolean csv) throws IOException {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			String value = values.get(i);
			if (i > 0) text.append(csv ? ',' : '\t');
			if (csv && (value.contains(",") || value.contains("\"") || value.contains("\n"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				value = '"' + value.replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
			}
			text.append(csv ? value : value.replace('\t', ' '));
		}
		out.write(text.append(System.lineSeparator()).toString());
	}
}
