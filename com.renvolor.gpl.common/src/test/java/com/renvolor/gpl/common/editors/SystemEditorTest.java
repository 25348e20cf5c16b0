package com.renvolor.gpl.common.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.navigation.NavigationItem;
import com.renvolor.gpl.common.StandInTestBase;

/**
 * The System parameters page of a group node (an IMSplex, a stand-alone IMS and a
 * stand-alone IMS Connect) through SystemEditor.
 */
class SystemEditorTest extends StandInTestBase {

	@Test
	void parametersOfAGroup() {
		Set<Object> group = new HashSet<Object>();
		for (NavigationItem item : tree()) {
			if (List.of("PLEXB", "IMSX1", "ICONX1").contains(item.getDisplayCaption())) group.add(item.getData()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		SystemEditor editor = new SystemEditor(instance, group, "Group"); //$NON-NLS-1$
		editor.setInstance(instance);
		assertEquals(10, editor.getParameterMembers().size());
		// DFSPB is a type of IMS systems only: the plex's systems and the stand-alone IMS
		assertEquals("[IMSB1, IMSB2, IMSX1]", captions(editor.getParameters("DFSPB", "ALL"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// HWSCFG is a type of IMS Connects only: the plex's and the stand-alone one
		DisplayList icons = editor.getParameters("HWSCFG", "ALL"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("[ICONAB, ICONX1]", captions(icons)); //$NON-NLS-1$
		assertEquals(8, icons.getVisibleRowCount());
		assertEquals("GPLParms_HWSCFG_ALL", icons.getContext()); //$NON-NLS-1$
		assertEquals("[IMSB1, IMSB2, IMSX1]", captions(editor.runPriorParametersCommand(1))); //$NON-NLS-1$
	}

	private static String captions(DisplayList list) {
		return list.getVisibleRows().stream().map(r -> r.getCaption()).distinct().sorted().collect(Collectors.toList()).toString();
	}
}
