/*
 * Checks ICONEditor on one IMS Connect of the test tree: the PLEXA node's second sub-item supplies
 * the IMS Connect, and the editor lists its parameter member types, reads the HWSCFG member, then
 * reruns that read from its history.
 */
package com.renvolor.gpl.common.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.navigation.NavigationItem;
import com.renvolor.gpl.common.StandInTestBase;
import com.renvolor.gpl.common.model.IMSConnect;
import com.renvolor.gpl.common.model.ParameterMemberType;

/**
 * The parameters of an IMS Connect through ICONEditor's public calls (no page uses it).
 */
class ICONEditorTest extends StandInTestBase {

	@Test
	void parametersOfAnImsConnect() {
		NavigationItem plexA = tree().stream().filter(i -> i.getDisplayCaption().equals("PLEXA")).findFirst().get(); //$NON-NLS-1$
		// Index 1 of PLEXA's expanded sub-items is taken as the IMS Connect, so a change in the
		// tree's order breaks this lookup.
		IMSConnect icon = plexA.getSubItems(true).get(1).getData(IMSConnect.class);
		ICONEditor editor = new ICONEditor(instance, icon, icon.getDisplayName());
		editor.setInstance(instance);
		assertEquals(List.of("MBRLIST", "HWSCFG"), editor.getParameterMembers().stream().map(ParameterMemberType::getType).collect(Collectors.toList())); //$NON-NLS-1$ //$NON-NLS-2$
		DisplayList list = editor.getParameters("HWSCFG", "ALL"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of("HWS.ID", "HWS.RACF", "TCPIP.PORTID", "TCPIP.MAXSOC"), column(list, "Parameter")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		assertEquals(List.of("ICONAB", "Y", "9999", "4000"), column(list, "Value")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// Index 0 is the latest parameters read, so the rerun gives the four HWSCFG rows above
		// again.
		assertEquals(4, editor.runPriorParametersCommand(0).getVisibleRowCount());
	}
}
