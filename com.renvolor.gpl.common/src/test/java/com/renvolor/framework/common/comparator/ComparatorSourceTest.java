package com.renvolor.framework.common.comparator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.gpl.common.StandInTestBase;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.editors.IMSplexEditor;
import com.renvolor.gpl.common.model.IMSPlex;

/**
 * Two lists sent to the comparator (PLEXA's databases in the repository and live) give
 * the rows that differ and the rows only one side has.
 */
class ComparatorSourceTest extends StandInTestBase {

	@Test
	void compareTwoLists() {
		IMSPlex plex = node(IMSPlex.class, "PLEXA"); //$NON-NLS-1$
		IMSplexEditor editor = new IMSplexEditor(new GPLDriver(instance, plex.getRepository().getConnectionServer()), plex);
		editor.setInstance(instance);
		ComparatorSource repository = new ComparatorSource("Repo", editor.getResourcesAsList(IMSplexEditor.resourceTypeDatabases, "", IMSplexEditor.viewTypeRepository)); //$NON-NLS-1$ //$NON-NLS-2$
		ComparatorSource live = new ComparatorSource("Live", editor.getResourcesAsList(IMSplexEditor.resourceTypeDatabases, "", IMSplexEditor.viewTypeLive)); //$NON-NLS-1$ //$NON-NLS-2$
		instance.registerComparatorSource(repository);
		instance.registerComparatorSource(live);
		DisplayList compared = instance.getComparatorSources().get(0).compare(instance.getComparatorSources().get(1));
		List<ListRow> rows = compared.getVisibleRows();
		// Each row is rendered as DBName/MbrName/caption, so the expected string fixes both the
		// row order and the source that captions each row. PAYDB2 on IMSA2 appears once from each
		// side.
		assertEquals("[PAYDB1/IMSA3/Repo, PAYDB2/IMSA2/Live, PAYDB2/IMSA2/Repo, PAYDB2/IMSA3/Repo]", rows.stream() //$NON-NLS-1$
				.map(r -> r.getField("DBName").getValue() + "/" + r.getField("MbrName").getValue() + "/" + r.getCaption()).collect(Collectors.toList()).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// For the second row, PAYDB2/IMSA2 from Live, AccessType is the only field reported as
		// different.
		assertEquals(List.of("AccessType"), compared.getDifferentFields(rows.get(1))); //$NON-NLS-1$
	}
}
