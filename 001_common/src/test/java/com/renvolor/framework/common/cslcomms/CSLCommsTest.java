package com.renvolor.framework.common.cslcomms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.ConnectionServer;
import com.renvolor.framework.common.instance.ConsoleMessage;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.model.IMSPlex;
import com.renvolor.gpl.common.model.Repository;

import stubs.connserver.StandInServer;

/**
 * Commands through GPLDriver and ConnectionServerDriver to the stand-in, and the response parsing.
 */
class CSLCommsTest {
	@TempDir
	File folder;

	private final List<String> console = new ArrayList<String>();

	private AppInstance instance() {
		return new AppInstance(folder) {
			@Override
			protected void showConsoleMessage(ConsoleMessage message) {
				console.add(message.toString());
			}
		};
	}

	@Test
	void commandsComeBackAsObjects() throws Exception {
		try (StandInServer server = StandInServer.start(0)) {
			ConnectionServer srvr = new ConnectionServer("T", "localhost", server.getPort()); //$NON-NLS-1$ //$NON-NLS-2$
			GPLDriver driver = new GPLDriver(instance(), srvr);
			Repository repo = new Repository("PRODREPO", srvr); //$NON-NLS-1$
			CSLObject icon = null;
			for (CSLObject obj : driver.runGPLCommand(repo, "GPLQUERY CONLIST NAME(ICON*) SHOW(ALL) REPOSITORY(PRODREPO)")) { //$NON-NLS-1$
				if (obj.getFieldValueByLlbl("Member").equals("ICONAB")) icon = obj; //$NON-NLS-1$ //$NON-NLS-2$
			}
			assertEquals("PLEXA,PLEXB", icon.getFieldValueByLlbl("IMSplex")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("9999", icon.getFieldValue("EXTPORT")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("IMS Connect shared by PLEXA and PLEXB", icon.getFieldValueByLlbl("Description")); //$NON-NLS-1$ //$NON-NLS-2$

			IMSPlex plex = new IMSPlex(driver.runGPLCommand(repo, "GPLQUERY PLEXLIST NAME(PLEXA) REPOSITORY(PRODREPO)").get(0), repo); //$NON-NLS-1$
			CSLResponse live = driver.runDRDCommandForResponse(plex, "IMSA2", "QUERY DB NAME(PAYDB*) SHOW(ALL)"); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(live.isType2Response());
			assertEquals(2, live.getAllObjects().size());
			for (CSLObject db : live.getAllObjects()) {
				assertEquals("IMSA2", db.getFieldValueByLlbl("MbrName")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			assertTrue(console.isEmpty(), console.toString());
		}
	}

	@Test
	void errorCodesGoToTheConsole() throws Exception {
		int port;
		try (StandInServer server = StandInServer.start(0)) {
			port = server.getPort();
			GPLDriver driver = new GPLDriver(instance(), new ConnectionServer("T", "localhost", port)); //$NON-NLS-1$ //$NON-NLS-2$
			CSLResponse resp = driver.runGPLCommandForResponse((Repository) null, "GPLQUERY NOSUCH NAME(*)"); //$NON-NLS-1$
			assertTrue(resp.getAllObjects().isEmpty());
			assertEquals("00000008", resp.getReturnCode()); //$NON-NLS-1$
			assertTrue(console.get(0).contains("SIS001E"), console.get(0)); //$NON-NLS-1$
		}
		// the server is gone: the driver makes up an answer that says why
		GPLDriver driver = new GPLDriver(instance(), new ConnectionServer("T", "localhost", port)); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(driver.runGPLCommand((Repository) null, "GPLQUERY REPOS NAME(*) SHOW(ALL)").isEmpty()); //$NON-NLS-1$
		assertTrue(console.get(1).contains(ConnectionServerDriver.RC_NO_SERVER) && console.get(1).contains("not reachable"), console.get(1)); //$NON-NLS-1$
	}

	@Test
	void responsesBackToBackWithEscapedValues() {
		String doc1 = "<?xml version=\"1.0\"?><imsout><ctl><rc>00000000</rc><rsn>00000000</rsn></ctl>" //$NON-NLS-1$
				+ "<cmdrsphdr><hdr slbl=\"PGM\" llbl=\"PgmName\" key=\"1\"/><hdr slbl=\"TXT\" llbl=\"Text\"/></cmdrsphdr>" //$NON-NLS-1$
				+ "<cmdrspdata><rsp>PGM(A) TXT(two words (nested) and \\) &amp; more)</rsp></cmdrspdata></imsout>"; //$NON-NLS-1$
		String doc2 = "<?xml version=\"1.0\"?><imsout><ctl><rc>00000000</rc><rsn>00000000</rsn></ctl><cmd><verb>QRY</verb></cmd>" //$NON-NLS-1$
				+ "<msgdata><msg>done</msg></msgdata><cmdrsphdr><hdr slbl=\"PGM\" llbl=\"PgmName\"/><hdr slbl=\"MBR\" llbl=\"MbrName\"/></cmdrsphdr>" //$NON-NLS-1$
				+ "<cmdrspdata><rsp>PGM(B) MBR(IMS1)</rsp><rsp>PGM(C)</rsp></cmdrspdata></imsout>"; //$NON-NLS-1$
		CSLResponse resp = new CSLResponse(doc1 + doc2, "QRY PGM NAME(A);QRY PGM NAME(B,C)"); //$NON-NLS-1$
		assertEquals(3, resp.getAllObjects().size());
		assertEquals(3, resp.getFieldDefns().size());
		CSLObject first = resp.getAllObjects().get(0);
		assertEquals("two words (nested) and ) & more", first.getFieldValueByLlbl("Text")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", first.getFieldValueByLlbl("MbrName")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("IMS1", resp.getAllObjects().get(1).getFieldValue("MBR")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("", resp.getAllObjects().get(2).getFieldValue("MBR")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(resp.isType2Response() && !first.isType2() && resp.getAllObjects().get(1).isType2());
		assertEquals("[done]", resp.getMessageData().toString()); //$NON-NLS-1$
		assertEquals("00000000", new DRDResponse(doc1 + doc2).getReturnCode()); //$NON-NLS-1$
	}
}
