package com.renvolor.gpl.common.editors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.framework.common.cslcomms.CSLResponse;
import com.renvolor.framework.common.instance.Environment;
import com.renvolor.gpl.common.StandInTestBase;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.model.GPLCSLObject;
import com.renvolor.gpl.common.model.IMS;
import com.renvolor.gpl.common.model.IMSPlex;
import com.renvolor.gpl.common.navigation.MenuProvider;
import com.renvolor.gpl.common.navigation.NavigationProvider;
import com.renvolor.gpl.common.nl1.Messages;

/**
 * As the two Commands pages use the common editors: what they refuse
 * before sending, what an unknown command leaves for the page and its diagnostics, the history
 * both pages share, and detail items run from an IMS page.
 */
class CommandPagesTest extends StandInTestBase {
	private IMSPlex plex;

	@BeforeEach
	void setUp() {
		plex = node(IMSPlex.class, "PLEXA"); //$NON-NLS-1$
	}

	/** As the IMSplex Commands page makes it for each run. */
	private IMSplexEditor plexEditor() {
		IMSplexEditor editor = new IMSplexEditor(new GPLDriver(instance, plex.getRepository().getConnectionServer()), plex);
		editor.setInstance(instance);
		return editor;
	}

	/** As the IMS Commands page makes it for each run. */
	private IMSEditor imsEditor(String name) {
		IMS ims = node(IMS.class, name);
		IMSEditor editor = new IMSEditor(new GPLDriver(instance, ims.getRepository().getConnectionServer()), ims);
		editor.setInstance(instance);
		return editor;
	}

	@Test
	void commandsRefusedBeforeSending() {
		assertEquals(Messages.getString("IMSplexEditor_31"), plexEditor().validateCommand("")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Messages.getString("IMSEditor_31"), imsEditor("IMSA1").validateCommand("")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// an unavailable IMS (IMSA3) or IMSplex takes no command at all
		assertEquals(Messages.getString("IMSEditor_49"), imsEditor("IMSA3").validateCommand("QUERY TRAN NAME(*)")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		plex.setConnectStatus(2);
		assertEquals(Messages.getString("IMSplexEditor_52"), plexEditor().validateCommand("")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void unknownCommandLeavesItsCodesForTheDiagnostics() {
		IMSEditor editor = imsEditor("IMSA2"); //$NON-NLS-1$
		assertEquals(0, editor.runCommand("BLAH XYZ", null).getVisibleRowCount()); //$NON-NLS-1$
		assertEquals(1, console.size());
		// the diagnostics show the command as typed, the codes and the server's messages
		CSLResponse last = editor.getLastResponse();
		assertEquals(List.of("BLAH XYZ", "00000008", "00002000"), List.of(last.getCmd(), last.getReturnCode(), last.getReasonCode())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(last.getReasonMsg().contains("BLAH XYZ") && last.getMessageData().get(0).startsWith("SIS001E"), last.getReasonMsg()); //$NON-NLS-1$ //$NON-NLS-2$
		// the next command runs as before, and its answer replaces the last response
		assertEquals(List.of("PAYTRN1"), column(editor.runCommand("QUERY TRAN NAME(PAYTRN1)", null), "Trancode")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("00000000", editor.getLastResponse().getReturnCode()); //$NON-NLS-1$
	}

	@Test
	void bothPagesShareTheHistoryAcrossARestart() {
		assertNull(plexEditor().getCommandHistory());
		String[] commands = new String[60];
		for (int i = 0; i < commands.length; i++) commands[i] = "QUERY PGM NAME(P" + i + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		plexEditor().saveCommandHistory(commands);
		instance = newInstance();
		String[] read = imsEditor("IMSA1").getCommandHistory(); //$NON-NLS-1$
		assertEquals(IMSplexEditor.maxAdhocCmdHistory, read.length);
		assertArrayEquals(Arrays.copyOf(commands, IMSplexEditor.maxAdhocCmdHistory), read);
		assertTrue(console.isEmpty(), console.toString());
	}

	@Test
	void detailItemFromAnImsPageBatchesThatImsNamesOnly() {
		MenuProvider menus = new MenuProvider(instance, new NavigationProvider(instance));
		CSLObject db = row(imsEditor("IMSA2").runCommand("QUERY DB NAME(PAYDB1)", null), "DBName", "PAYDB1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		menus.parseItem(menus.dbItemPgmsDetail, new Environment(), db);
		String first = menus.replaceCommandTokens(plex.getRepository(), new GPLCSLObject(db));
		// A1PGM uses PAYDB1 on IMSA1 only, so it is asked for from the IMSplex page but not from IMSA2's
		assertEquals("QUERY PGM NAME(PAYPGM1) SHOW(ALL)", menus.formatDetailCmds(first, menus.getSubCmd(), menus.getSubField(), plex, "IMSA2")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("QUERY PGM NAME(PAYPGM1,A1PGM) SHOW(ALL)", menus.formatDetailCmds(first, menus.getSubCmd(), menus.getSubField(), plex, "*")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
