/*
 * Runs an unrecognized command through a GPLDriver connected to the server that
 * StandInServer.start(0) opens, and shows the response in a non-blocking
 * CSLCommandDiagnosticsDialog. The test reads the text of every Text widget in the dialog, in tree
 * order, and checks the texts by position. A null response must give the same six fields, all
 * empty.
 */
package com.renvolor.framework.eclipse.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.renvolor.framework.common.cslcomms.CSLResponse;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.ConnectionServer;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.model.Repository;

import stubs.connserver.StandInServer;

/**
 * The diagnostics action of a page shows the response of its last command, and an empty
 * dialog when the page has run none.
 */
class CSLCommandDiagnosticsDialogTest {
	@TempDir
	File folder;

	/** The texts the dialog shows for that response, top to bottom. */
	private static List<String> shown(CSLResponse response) {
		Shell shell = new Shell(Display.getDefault());
		try {
			CSLCommandDiagnosticsDialog dialog = new CSLCommandDiagnosticsDialog(shell, response);
			// Without this, open would run the event loop until the dialog closed, so the widgets
			// could not be read here.
			dialog.setBlockOnOpen(false);
			dialog.open();
			List<String> texts = new ArrayList<String>();
			collect(dialog.getShell(), texts);
			dialog.close();
			return texts;
		} finally {
			shell.dispose();
		}
	}

	/**
	 * This walk is depth-first in child order, which fixes the indexes the asserts use.
	 */
	private static void collect(Control control, List<String> texts) {
		if (control instanceof Text) texts.add(((Text) control).getText());
		if (control instanceof Composite) for (Control child : ((Composite) control).getChildren()) collect(child, texts);
	}

	@Test
	void showsTheCodesAndMessagesOfTheLastCommand() throws Exception {
		try (StandInServer server = StandInServer.start(0)) {
			GPLDriver driver = new GPLDriver(new AppInstance(folder), new ConnectionServer("T", "localhost", server.getPort())); //$NON-NLS-1$ //$NON-NLS-2$
			List<String> texts = shown(driver.runGPLCommandForResponse((Repository) null, "GPLQUERY NOSUCH")); //$NON-NLS-1$
			String msg = "SIS001E COMMAND NOT RECOGNIZED: GPLQUERY NOSUCH"; //$NON-NLS-1$
			// Text 1 is skipped here and below is only checked for being non-empty.
			assertEquals(List.of("GPLQUERY NOSUCH", "00000008", "00002000", msg, msg), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					List.of(texts.get(0), texts.get(2), texts.get(3), texts.get(4), texts.get(5)));
			assertEquals(false, texts.get(1).isEmpty());
		}
		assertEquals(List.of("", "", "", "", "", ""), shown(null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
