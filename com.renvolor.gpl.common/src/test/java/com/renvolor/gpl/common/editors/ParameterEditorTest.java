package com.renvolor.gpl.common.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.instance.Environment;
import com.renvolor.gpl.common.StandInTestBase;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.model.GPLCSLObject;
import com.renvolor.gpl.common.model.IMS;
import com.renvolor.gpl.common.model.IMSPlex;
import com.renvolor.gpl.common.model.ParameterMemberMessage;
import com.renvolor.gpl.common.navigation.MenuProvider;
import com.renvolor.gpl.common.navigation.NavigationProvider;

/**
 * Open a member from a row of the IMSplex Parameters page and see its source lines with
 * their messages, as GPLMenuProvider.run and the Member page do.
 */
class ParameterEditorTest extends StandInTestBase {

	@Test
	void memberSourceLinesWithTheirMessages() {
		IMSPlex plex = node(IMSPlex.class, "PLEXA"); //$NON-NLS-1$
		ArrayList<IMSPlex> plexes = new ArrayList<IMSPlex>();
		plexes.add(plex);
		IMSplexEditor parameters = new IMSplexEditor(instance, plexes, plex.getDisplayName());
		parameters.setInstance(instance);
		MenuProvider menus = new MenuProvider(instance, new NavigationProvider(instance));
		// parameters from the system definition or in effect have no member to open
		DisplayList all = parameters.getParameters("DFSPB", "ALL", "IMSA1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertFalse(menus.getContextMenuItems(new Environment(), row(all, "Parameter", "IMSID"), null).contains(menus.prmOpenMember)); //$NON-NLS-1$ //$NON-NLS-2$
		CSLObject cplog = row(all, "Parameter", "CPLOG"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(menus.getContextMenuItems(new Environment(), cplog, null).contains(menus.prmOpenMember));
		assertEquals("[1 *  DFSPB00: control region parameters shared by PLEXA, 2 AUTO=Y,, 3 ARMRST=Y,, 4 CPLOG=500000,, " //$NON-NLS-1$
				+ "4 DFS1928W CPLOG IS BELOW THE RECOMMENDED 1000000, 5 PSBW=20000,, 6 QBUF=500,, 7 SVC2=(254,255)]", source(plex, cplog)); //$NON-NLS-1$
		// a JCL override is read from the member JCLOVER of its library
		CSLObject override = row(parameters.getParameters("MBRLIST", "ALL", "IMSA2"), "ParmSource", "JCLOVERRIDES"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		assertEquals("[1 //IMSA2    EXEC IMSA,, 2 //         CPLOG=1000000, 2 DFS0582I JCL OVERRIDE OF CPLOG REPLACES THE PROCLIB VALUE]", source(plex, override)); //$NON-NLS-1$
	}

	/** The lines of the member page: the system looked up as the page input does, then the source. */
	private String source(IMSPlex plex, CSLObject row) {
		GPLCSLObject sceObj = new GPLCSLObject(row);
		IMS ims = null;
		for (Object system : plex.getRepositorySystems(new GPLDriver(instance, plex.getRepository().getConnectionServer()), sceObj.getFieldValueByLlbl("SystemType"))) { //$NON-NLS-1$
			if (((IMS) system).getName().equals(sceObj.getFieldValueByLlbl("SystemName"))) ims = (IMS) system; //$NON-NLS-1$
		}
		DisplayList lines = new ParameterEditor(instance, sceObj, ims, "member").getSourceContent(); //$NON-NLS-1$
		List<String> text = lines.getVisibleRows().stream().map(r -> r.getField("Line").getValue() + " " + r.getField("Source").getValue()).collect(Collectors.toList()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(lines.getVisibleRows().stream().anyMatch(r -> r.getData() instanceof ParameterMemberMessage));
		return text.toString();
	}
}
