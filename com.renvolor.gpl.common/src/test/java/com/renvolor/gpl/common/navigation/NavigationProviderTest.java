/*
 * Tests the navigation tree that NavigationProvider builds from the test server, and the property
 * values of its nodes. The tree has repositories under the connection server, plexes with their
 * IMS systems and IMS Connects, and every system again at the top level. The helpers find nodes by
 * caption and read each node's testConnection result. A further test closes the server first and
 * checks that the tree comes back empty and that the console says why.
 */
package com.renvolor.gpl.common.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.renvolor.framework.common.cslcomms.ConnectionServerDriver;
import com.renvolor.framework.common.navigation.INavigationType;
import com.renvolor.framework.common.navigation.NavigationItem;
import com.renvolor.framework.common.properties.ISelectionSource;
import com.renvolor.framework.common.properties.PropertyDefn;
import com.renvolor.gpl.common.StandInTestBase;
import com.renvolor.gpl.common.model.IMSConnect;

/**
 * The navigation tree NavigationProvider builds from the stand-in, and the properties
 * of its nodes.
 */
class NavigationProviderTest extends StandInTestBase {

	/**
	 * Captions are sorted so the assertions do not depend on the tree's order. Duplicates are
	 * kept, so ICONAB, listed twice at the top level, appears twice in the string.
	 */
	private static String captions(List<NavigationItem> items) {
		return items.stream().map(NavigationItem::getDisplayCaption).sorted().collect(Collectors.toList()).toString();
	}

	/**
	 * Returns the first node with that caption, so with duplicate captions only the first is
	 * reached. Optional.get throws NoSuchElementException when no node matches, and that fails the
	 * test.
	 */
	private static NavigationItem item(List<NavigationItem> items, String caption) {
		return items.stream().filter(i -> i.getDisplayCaption().equals(caption)).findFirst().get();
	}

	/**
	 * Casts the node's data to INavigationType and returns its testConnection result for the
	 * instance. The tests compare this result with 1 or 2.
	 */
	private int status(List<NavigationItem> items, String caption) {
		return ((INavigationType) item(items, caption).getData()).testConnection(instance);
	}

	@Test
	void treeOfServersRepositoriesPlexesAndSystems() {
		ArrayList<NavigationItem> items = tree();
		// The first connection server node; its sub items are the repositories.
		NavigationItem srv = instance.getConnectionServerItems().get(0);
		assertEquals("[OLDREPO, PRODREPO, TESTREPO]", captions(srv.getSubItems(true))); //$NON-NLS-1$
		assertEquals(2, status(srv.getSubItems(true), "OLDREPO")); //$NON-NLS-1$
		// the plexes with their IMS systems and IMS Connects; ICONAB belongs to two plexes
		assertEquals("[ICONA1, ICONAB, IMSA1, IMSA2, IMSA3]", captions(item(items, "PLEXA").getSubItems(true))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("[ICONAB, IMSB1, IMSB2]", captions(item(items, "PLEXB").getSubItems(true))); //$NON-NLS-1$ //$NON-NLS-2$
		// The ICONAB node listed under PLEXB reports PLEXB as its IMSplex, so a system's data
		// follows the plex it was listed under.
		assertEquals("PLEXB", ((IMSConnect) item(item(items, "PLEXB").getSubItems(true), "ICONAB").getData()).getIMSplex().getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// every system at the top level too, the stand-alone ones only there
		assertEquals("[ICONA1, ICONAB, ICONAB, ICONX1, IMSA1, IMSA2, IMSA3, IMSB1, IMSB2, IMST1, IMSX1, PLEXA, PLEXB, PLEXT]", captions(items)); //$NON-NLS-1$
		// A stand-alone IMS Connect has no IMSplex.
		assertNull(((IMSConnect) item(items, "ICONX1").getData()).getIMSplex()); //$NON-NLS-1$
		assertEquals(1, status(items, "PLEXA")); //$NON-NLS-1$
		assertEquals(1, status(items, "IMSA1")); //$NON-NLS-1$
		assertEquals(2, status(items, "IMSA3")); //$NON-NLS-1$
		// Nothing may be written to the console while the tree builds; on failure the message
		// shows what was written.
		assertTrue(console.isEmpty(), console.toString());
	}

	@Test
	void stoppedServerGivesAnEmptyTreeAndSaysWhy() throws Exception {
		// The server is closed before tree() runs, so building the tree cannot connect.
		server.close();
		assertTrue(tree().isEmpty());
		// The server node still exists but has no repositories under it.
		assertEquals("[]", captions(instance.getConnectionServerItems().get(0).getSubItems(false)));
		// The first console line must carry both the no-server return code and the "not reachable"
		// text.
		assertTrue(console.get(0).contains(ConnectionServerDriver.RC_NO_SERVER) && console.get(0).contains("not reachable"), console.toString()); //$NON-NLS-1$
	}

	@Test
	void propertiesOfTheNodes() {
		ArrayList<NavigationItem> items = tree();
		// The repository node at index 1 is PRODREPO; its values are its name followed by T.
		assertEquals("[PRODREPO, T]", values(instance.getConnectionServerItems().get(0).getSubItems(true).get(1).getData())); //$NON-NLS-1$
		assertEquals("[PLEXA, PRODREPO, T]", values(item(items, "PLEXA").getData())); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("[IMSA1, PLEXA]", values(item(items, "IMSA1").getData())); //$NON-NLS-1$ //$NON-NLS-2$
		// The last property of a stand-alone IMS Connect has an empty value, which shows as the
		// trailing empty entry.
		assertEquals("[ICONX1, Stand-alone IMS Connect (in no IMSplex), sysx.example.com, 7001, ]", values(item(items, "ICONX1").getData())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The values shown for a node: each defined property's value. */
	private static String values(Object node) {
		List<String> values = new ArrayList<String>();
		// Casts the node to ISelectionSource, so a node of any other type throws
		// ClassCastException. Values are listed in the order of the property definitions.
		for (PropertyDefn defn : ((ISelectionSource) node).getPropertyDefns()) values.add(((ISelectionSource) node).getPropertyValue(defn.getId()));
		return values.toString();
	}
}
