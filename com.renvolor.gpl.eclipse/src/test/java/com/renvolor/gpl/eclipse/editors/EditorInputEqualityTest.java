package com.renvolor.gpl.eclipse.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.navigation.NavigationItem;
import com.renvolor.framework.eclipse.editors.FrameworkMultiPageEditorInput;
import com.renvolor.gpl.common.model.IMS;
import com.renvolor.gpl.common.model.IMSPlex;
import com.renvolor.gpl.common.navigation.NavigationProvider;

import stubs.connserver.StandInServer;

/**
 * Opening an object again, also from a tree built anew by Refresh, brings its editor forward
 * and adds no page, because the workbench and findEditors match the inputs ObjectEditorSelector
 * makes by class and object.
 */
class EditorInputEqualityTest {
	@TempDir
	File folder;

	private static NavigationItem node(ArrayList<NavigationItem> tree, String caption) {
		return tree.stream().filter(i -> i.getDisplayCaption().equals(caption)).findFirst().get();
	}

	@Test
	void reopenedObjectFindsItsEditorAndPages() throws Exception {
		try (StandInServer server = StandInServer.start(0)) {
			Files.writeString(new File(folder, AppInstance.connectionsFile).toPath(), "T localhost " + server.getPort() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			AppInstance instance = new AppInstance(folder);
			ArrayList<NavigationItem> tree = new NavigationProvider(instance).getNavigationItems();
			ArrayList<NavigationItem> refreshed = new NavigationProvider(instance).getNavigationItems();
			IMSPlex plex = node(tree, "PLEXA").getData(IMSPlex.class); //$NON-NLS-1$
			IMSPlex samePlex = node(refreshed, "PLEXA").getData(IMSPlex.class); //$NON-NLS-1$
			FrameworkMultiPageEditorInput editor = new FrameworkMultiPageEditorInput(instance, plex);
			assertEquals(editor, new FrameworkMultiPageEditorInput(instance, samePlex));
			assertEquals(editor.hashCode(), new FrameworkMultiPageEditorInput(instance, samePlex).hashCode());
			assertNotEquals(editor, new FrameworkMultiPageEditorInput(instance, node(tree, "PLEXB").getData(IMSPlex.class))); //$NON-NLS-1$
			// the Resources and Commands pages share one input; the Parameters page has its own
			assertEquals(new IMSplexEditorInput(instance, plex, null), new IMSplexEditorInput(instance, samePlex, null));
			assertNotEquals(new IMSplexEditorInput(instance, plex, null), new IMSplexParameterEditorInput(instance, plex, null));
			// an IMS of a plex: the node under the plex and the top-level one open one editor
			IMS ims = node(node(tree, "PLEXA").getSubItems(true), "IMSA1").getData(IMS.class); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(new FrameworkMultiPageEditorInput(instance, ims),
					new FrameworkMultiPageEditorInput(instance, node(refreshed, "IMSA1").getData())); //$NON-NLS-1$
			assertNotEquals(new IMSEditorInput(instance, ims, null), new SystemParameterEditorInput(instance, ims, null));
		}
	}
}
