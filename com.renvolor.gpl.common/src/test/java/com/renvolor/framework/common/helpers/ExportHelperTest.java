/*
 * Exports PLEXA's member list, read from the repository through an IMSplexEditor, with
 * ExportHelper and reads the files back. It checks a full CSV export, with a header and eleven
 * rows and comma-bearing values quoted. It then checks an export limited to two selected rows, and
 * a tab-separated text export where one selected row gives way to the list's contain filter. Last,
 * an export to a missing folder returns false and leaves one console message.
 */
package com.renvolor.framework.common.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.gpl.common.StandInTestBase;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.editors.IMSplexEditor;
import com.renvolor.gpl.common.model.IMSPlex;

/**
 * A list of PLEXA's members written to a file (and the list filter).
 */
class ExportHelperTest extends StandInTestBase {

	@Test
	void exportWritesTheListedRows() throws Exception {
		IMSPlex plex = node(IMSPlex.class, "PLEXA"); //$NON-NLS-1$
		IMSplexEditor editor = new IMSplexEditor(new GPLDriver(instance, plex.getRepository().getConnectionServer()), plex);
		editor.setInstance(instance);
		DisplayList list = editor.getResourcesAsList(IMSplexEditor.resourceTypeMembers, "", IMSplexEditor.viewTypeRepository); //$NON-NLS-1$
		ExportHelper export = new ExportHelper(instance);
		File csv = new File(folder, "members.csv"); //$NON-NLS-1$
		// An empty selection array exports every listed row.
		assertTrue(export.export(list, csv.getPath(), new ListRow[0]));
		List<String> lines = Files.readAllLines(csv.toPath());
		assertEquals(1 + 11, lines.size());
		assertTrue(lines.get(0).startsWith("Member,Type,IMSplex,"), lines.get(0)); //$NON-NLS-1$
		// The IMSplex value PLEXA,PLEXB contains a comma, so it is written in quotes.
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("ICONAB,IMSCON,\"PLEXA,PLEXB\",PRODREPO,")), lines.toString()); //$NON-NLS-1$
		// two selected rows: only they; otherwise the rows the filter leaves
		List<ListRow> rows = list.getVisibleRows();
		// Indexes 3 and 5 refer to the visible rows read before any filter is set.
		export.export(list, csv.getPath(), new ListRow[] { rows.get(3), rows.get(5) });
		assertEquals(List.of(rows.get(3).getField("Member").getValue(), rows.get(5).getField("Member").getValue()), //$NON-NLS-1$ //$NON-NLS-2$
				Files.readAllLines(csv.toPath()).subList(1, 3).stream().map(l -> l.split(",")[0]).toList()); //$NON-NLS-1$
		list.setContainValue("sci"); //$NON-NLS-1$
		File txt = new File(folder, "members.txt"); //$NON-NLS-1$
		// With a single selected row, the export falls back to the rows the "sci" filter leaves,
		// SCIA1 and SCIA2; the text file's columns are split on tabs.
		export.export(list, txt.getPath(), new ListRow[] { rows.get(0) });
		lines = Files.readAllLines(txt.toPath());
		assertEquals(List.of("SCIA1", "SCIA2"), lines.subList(1, lines.size()).stream().map(l -> l.split("\t")[0]).toList()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertFalse(export.export(list, new File(folder, "no/such/folder.csv").getPath(), null)); //$NON-NLS-1$
		// That failed export is the only console message of the whole test.
		assertEquals(1, console.size());
	}
}
