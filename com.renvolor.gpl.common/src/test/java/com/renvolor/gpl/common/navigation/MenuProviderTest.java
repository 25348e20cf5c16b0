package com.renvolor.gpl.common.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.instance.Environment;
import com.renvolor.framework.common.navigation.MenuItem;
import com.renvolor.framework.common.navigation.NavigationItem;
import com.renvolor.gpl.common.StandInTestBase;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.editors.IMSplexEditor;
import com.renvolor.gpl.common.model.GPLCSLObject;
import com.renvolor.gpl.common.model.IMS;
import com.renvolor.gpl.common.model.IMSConnect;
import com.renvolor.gpl.common.model.IMSPlex;
import com.renvolor.gpl.common.model.OM;
import com.renvolor.gpl.common.model.Repository;

/**
 * The context menus of navigation nodes and list rows, and the commands their
 * items run, as GPLMenuProvider.run uses MenuProvider from the IMSplex pages of PLEXA.
 */
class MenuProviderTest extends StandInTestBase {
	private MenuProvider menus;
	private IMSPlex plex;

	@BeforeEach
	void setUp() {
		menus = new MenuProvider(instance, new NavigationProvider(instance));
		plex = node(IMSPlex.class, "PLEXA"); //$NON-NLS-1$
	}

	private IMSplexEditor editor() {
		IMSplexEditor editor = new IMSplexEditor(new GPLDriver(instance, plex.getRepository().getConnectionServer()), plex);
		editor.setInstance(instance);
		return editor;
	}

	private List<MenuItem> items(Object source) {
		return menus.getContextMenuItems(new Environment(), source, null);
	}

	/** Runs a command item on a row as GPLMenuProvider.run does from an IMSplex page (route *). */
	private DisplayList run(MenuItem item, CSLObject row) {
		menus.parseItem(item, new Environment(), row);
		String cmd = menus.replaceCommandTokens(plex.getRepository(), new GPLCSLObject(row));
		if (menus.getSubCmd().length() > 0) cmd = menus.formatDetailCmds(cmd, menus.getSubCmd(), menus.getSubField(), plex, "*"); //$NON-NLS-1$
		return editor().runCommand(cmd.toUpperCase(), null);
	}

	@Test
	void navigationNodesOfferTheirEditor() {
		ArrayList<NavigationItem> tree = tree();
		NavigationItem plexItem = tree.stream().filter(i -> i.getDisplayCaption().equals("PLEXA")).findFirst().get(); //$NON-NLS-1$
		assertEquals(List.of(menus.imsPlexItemOpen), items(plexItem));
		NavigationItem ims = plexItem.getSubItems(true).get(2);
		assertEquals(List.of(menus.gplIMSItemOpen), items(ims));
		assertEquals(List.of(menus.gplICONItemOpen), items(plexItem.getSubItems(true).get(0)));
		NavigationItem group = new NavigationItem("Group", null, null); //$NON-NLS-1$
		group.addSubItem(ims);
		assertEquals(List.of(menus.imsPlexItemOpen), items(group));
		assertEquals(List.of(), items(instance.getConnectionServerItems().get(0)));
	}

	@Test
	void resourceGroupRows() {
		DisplayList groups = editor().runCommand("GPLQUERY RG NAME(*) SHOW(ALL) IMSPLEX(PLEXA) REPOSITORY(PRODREPO)", null); //$NON-NLS-1$
		CSLObject sys = row(groups, "ResourceGroup", "SYSA1"); //$NON-NLS-1$ //$NON-NLS-2$
		CSLObject com = row(groups, "ResourceGroup", "COMPAY"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of(menus.rgItemIMSSystems, menus.rgItemDBs, menus.rgItemPgms, menus.rgItemRTCs, menus.rgItemTrans, menus.itemSummarize), items(sys));
		assertEquals(menus.rgItemSystemRGs, items(com).get(1));
		assertEquals(List.of("A1DB"), column(run(menus.rgItemDBs, sys), "DBName")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of("SYSA1", "SYSA2", "SYSA3"), column(run(menus.rgItemSystemRGs, com), "ResourceGroup")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(List.of("IMSA1", "IMSA2", "IMSA3"), column(run(menus.rgItemIMSSystems, com), "Member")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	void changePackageRows() {
		DisplayList packages = editor().runCommand("GPLQUERY CP SHOW(ALL) IMSPLEX(PLEXA) REPOSITORY(PRODREPO)", null); //$NON-NLS-1$
		CSLObject onA2 = row(packages, "MbrName", "IMSA2"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of(menus.cpItemDBs, menus.cpItemPgms, menus.cpItemRTCs, menus.cpItemTrans, menus.itemSummarize), items(onA2));
		DisplayList pgms = run(menus.cpItemPgms, onA2);
		assertEquals(List.of("PAYPGM2"), column(pgms, "PgmName")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of("IMSA2"), column(pgms, "MbrName")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void liveDatabaseAndProgramRows() {
		IMSplexEditor editor = editor();
		CSLObject db = row(editor.getResourcesAsList(IMSplexEditor.resourceTypeDatabases, "", IMSplexEditor.viewTypeLive), "DBName", "PAYDB2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		CSLObject pgm = row(editor.getResourcesAsList(IMSplexEditor.resourceTypePrograms, "", IMSplexEditor.viewTypeLive), "PgmName", "PAYPGM1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(List.of(menus.dbItemPgmsDetail, menus.dbItemPgmsSummary, menus.itemSummarize), items(db));
		assertEquals(List.of(menus.pgmItemDBsDetail, menus.pgmItemDBsSummary, menus.pgmItemRTCsDetail, menus.pgmItemRTCsSummary,
				menus.pgmItemTransDetail, menus.pgmItemTransSummary, menus.itemSummarize), items(pgm));
		// summary: the related names per IMS; detail: the related resources themselves
		assertEquals(List.of("PAYPGM1", "PAYPGM2", "PAYPGM1", "PAYPGM2"), column(run(menus.dbItemPgmsSummary, db), "PgmName")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		DisplayList detail = run(menus.dbItemPgmsDetail, db);
		assertEquals(List.of("PAYPGM1", "PAYPGM1", "PAYPGM2", "PAYPGM2"), column(detail, "PgmName")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		assertEquals(List.of("PARALLEL", "PARALLEL", "SERIAL", "SERIAL"), column(detail, "ScheduleType")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		assertEquals(List.of("PAYTRN1", "PAYTRN1"), column(run(menus.pgmItemTransDetail, pgm), "Trancode")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	void memberRowsOpenTheirSystem() {
		DisplayList members = editor().getResourcesAsList(IMSplexEditor.resourceTypeMembers, "", IMSplexEditor.viewTypeLive); //$NON-NLS-1$
		CSLObject ims = row(members, "Member", "IMSA1"); //$NON-NLS-1$ //$NON-NLS-2$
		CSLObject om = row(members, "Member", "OMA1"); //$NON-NLS-1$ //$NON-NLS-2$
		CSLObject icon = row(members, "Member", "ICONAB"); //$NON-NLS-1$ //$NON-NLS-2$
		// the open items share their texts; GPLMenuProvider.run tells them apart by identity
		assertEquals(2, items(ims).size());
		assertSame(menus.imsItemOpen, items(ims).get(0));
		assertSame(menus.omItemOpen, items(om).get(0));
		assertSame(menus.imsconItemOpen, items(icon).get(0));
		// what GPLMenuProvider.run opens for them
		IMS system = new IMS(plex, new GPLCSLObject(ims));
		assertEquals(Arrays.asList("IMSA1", 1, "PLEXA"), Arrays.asList(system.getName(), system.testConnection(instance), system.getIMSplex().getName())); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("OMA1", new OM(plex, new GPLCSLObject(om)).getName()); //$NON-NLS-1$
		assertEquals("ICONAB", new IMSConnect(plex, plex.getRepository(), new GPLCSLObject(icon)).getName()); //$NON-NLS-1$
		CSLObject gplIms = row(editor().runCommand("GPLQUERY IMS NAME(IMSA2) SHOW(ALL) REPOSITORY(PRODREPO)", null), "Member", "IMSA2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(List.of(menus.gplIMSItemOpen, menus.itemSummarize), items(gplIms));
		// TYPE(IMS) as the last word makes the rows systems, as it does in the middle
		CSLObject last = row(editor().runCommand("QUERY IMSPLEX TYPE(IMS)", null), "Member", "IMSA1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(items(row(editor().runCommand("QUERY IMSPLEX NAME(*) TYPE(IMS) SHOW(ALL)", null), "Member", "IMSA1")), items(last)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(8, items(last).size());
	}

	@Test
	void detailCommandsPackDistinctNamesIntoBatches() throws Exception {
		String xml = "<imsout><ctl><rc>00000000</rc><rsn>00000000</rsn></ctl><cmdrsphdr><hdr slbl=\"PGM\" llbl=\"PgmName\"/>" //$NON-NLS-1$
				+ "<hdr slbl=\"LPGM\" llbl=\"LPgmName\"/></cmdrsphdr><cmdrspdata>"; //$NON-NLS-1$
		for (String name : "NAMEAAA1 NAMEAAA2 NAMEAAA3 - NAMEAAA4 NAMEAAA1 NAMEAAA5 NAMEAAA6 NAMEAAA7 = NAMEAAA8".split(" ")) { //$NON-NLS-1$ //$NON-NLS-2$
			xml += name.equals("-") ? "<rsp>PGM() LPGM(LNAMEAA1)</rsp>" : name.equals("=") ? "<rsp>PGM( ) LPGM()</rsp>" : "<rsp>PGM(" + name + ")</rsp>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		}
		plex.setRepository(new Repository("PRODREPO", cannedServer(xml + "</cmdrspdata></imsout>"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Q NAME(NAMEAAA1,NAMEAAA2,NAMEAAA3,LNAMEAA1,NAMEAAA4,NAMEAAA5);Q NAME(NAMEAAA6,NAMEAAA7,NAMEAAA8)", //$NON-NLS-1$
				menus.formatDetailCmds("QUERY X", "Q NAME(?)", "PgmName", plex, "*")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		plex.setRepository(new Repository("PRODREPO", cannedServer(answer("00000000", "00000000", "")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals("", menus.formatDetailCmds("QUERY X", "Q NAME(?)", "PgmName", plex, "*")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
}
