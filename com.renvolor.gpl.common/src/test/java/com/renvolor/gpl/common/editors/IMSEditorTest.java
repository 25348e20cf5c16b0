/*
 * Exercises IMSEditor for the single system IMSA1: setUp builds it with a new driver on that IMS's
 * repository connection server, and the tests list resources in live and repository views, run
 * commands, rerun history entries, and check which Edit items a row's context menu offers.
 */
package com.renvolor.gpl.common.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.renvolor.framework.common.displaylist.ResourceDefn;
import com.renvolor.framework.common.instance.Environment;
import com.renvolor.framework.common.navigation.IEditContext;
import com.renvolor.framework.common.navigation.MenuItem;
import com.renvolor.framework.common.navigation.NavigationItem;
import com.renvolor.framework.common.navigation.NavigationProvider;
import com.renvolor.gpl.common.StandInTestBase;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.model.IMS;
import com.renvolor.gpl.common.navigation.MenuProvider;

/**
 * IMSEditor, built as the IMS pages build it for IMSA1 under the PLEXA node.
 */
class IMSEditorTest extends StandInTestBase {
	private IMSEditor editor;
	private IMS ims;

	@BeforeEach
	void setUp() {
		NavigationItem plexA = tree().stream().filter(i -> i.getDisplayCaption().equals("PLEXA")).findFirst().get(); //$NON-NLS-1$
		// Index 2 of PLEXA's expanded sub-items is IMSA1, and the rows below assume that system.
		ims = plexA.getSubItems(true).get(2).getData(IMS.class);
		editor = new IMSEditor(new GPLDriver(instance, ims.getRepository().getConnectionServer()), ims);
		editor.setInstance(instance);
	}

	@Test
	void resourcesOfOneImsWithTheStatusFilter() {
		assertEquals("", editor.validateResourceSelection(IMSEditor.resourceTypeDatabases, IMSEditor.viewTypeLive)); //$NON-NLS-1$
		// All four live database rows carry member IMSA1, since the list is asked of this one
		// system rather than the whole plex.
		assertEquals(List.of("IMSA1", "IMSA1", "IMSA1", "IMSA1"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				column(editor.getResourcesAsList(IMSEditor.resourceTypeDatabases, "", IMSEditor.viewTypeLive), "MbrName")); //$NON-NLS-1$ //$NON-NLS-2$
		// the page fills its status choices from IMSplexEditor
		assertEquals(List.of("A1PGM"), column(editor.getResourcesAsList(IMSEditor.resourceTypePrograms, "", IMSEditor.viewTypeLive, //$NON-NLS-1$ //$NON-NLS-2$
				IMSplexEditor.statusTypeProgramsStopped), "PgmName")); //$NON-NLS-1$
		// Index 0 is the latest request, the stopped-programs list, so index 1 reruns the
		// databases list; only its first two names are checked.
		assertEquals(List.of("PAYDB1", "PAYDB2"), column(editor.runPriorCommand(1), "DBName").subList(0, 2)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	void commandRoutedToThisImsOrToTheRepository() {
		assertEquals("", editor.validateCommand("QUERY TRAN NAME(PAY*)")); //$NON-NLS-1$ //$NON-NLS-2$
		// A plain command is answered by the running system, where PAYTRN1 has class 7; the
		// GPLQUERY below reads the repository, where its class is 1, so the class column shows
		// which source answered.
		assertEquals(List.of("PAYTRN1/IMSA1/7", "PAYTRN2/IMSA1/2"), //$NON-NLS-1$ //$NON-NLS-2$
				rows(editor.runCommand("QUERY TRAN NAME(PAY*)", null))); //$NON-NLS-1$
		assertEquals(List.of("PAYTRN1/IMSA1/1", "PAYTRN2/IMSA1/2"), //$NON-NLS-1$ //$NON-NLS-2$
				rows(editor.runCommand("GPLQUERY TRAN NAME(PAY*) IMSID(IMSA1) SHOW(ALL) REPOSITORY(PRODREPO)", null))); //$NON-NLS-1$
		// Rerunning index 0 repeats the GPLQUERY, and the list keeps that command's context name.
		assertEquals("GPLRes_GPLQUERY_TRAN", editor.runPriorCommand(0).getContext()); //$NON-NLS-1$
	}

	/** The edit items of a row's context menu on a page with this definition and these permissions. */
	private List<String> editItems(Object row, ResourceDefn defn, boolean create, boolean update) {
		// The anonymous IEditContext acts as the page: its selection is the single row, its edit
		// type is DB, and its definition and create and update permissions come from the
		// arguments.
		IEditContext page = new IEditContext() {
			public String getEditResourceType() { return "DB"; } //$NON-NLS-1$
			public List<?> getSelectionFromWidget() { return List.of(row); }
			public Object getEditUI() { return null; }
			public ResourceDefn getResourceDefn() { return defn; }
			public boolean allowCreate() { return create; }
			public boolean allowUpdate() { return update; }
		};
		MenuProvider menus = new MenuProvider(instance, new NavigationProvider(instance));
		return menus.getContextMenuItems(new Environment(), row, page).stream().filter(i -> i.getCategory().equals("Edit")) //$NON-NLS-1$
				.map(MenuItem::getCaption).toList();
	}

	@Test
	void repositoryViewOffersCreateAndUpdate() {
		assertEquals(List.of(IMSEditor.viewTypeLive, IMSEditor.viewTypeRepository), editor.getViewTypeSelections());
		Object row = row(editor.getResourcesAsList(IMSEditor.resourceTypeDatabases, "", IMSEditor.viewTypeRepository), "DBName", "A1DB"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ResourceDefn db = new GPLDriver(instance, ims.getRepository().getConnectionServer()).getResourceProps(ims.getRepository(), "DB"); //$NON-NLS-1$
		// Create needs allowCreate and Update needs allowUpdate; with no resource definition, no
		// Edit item is offered at all.
		assertEquals(List.of("Create from Model...", "Update Resource..."), editItems(row, db, true, true)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of("Create from Model..."), editItems(row, db, true, false)); //$NON-NLS-1$
		assertEquals(List.of(), editItems(row, null, true, true));
		Object live = row(editor.getResourcesAsList(IMSEditor.resourceTypeDatabases, "", IMSEditor.viewTypeLive), "DBName", "A1DB"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The same database taken from the live view gets no Edit items, even with a definition
		// and both permissions.
		assertEquals(List.of(), editItems(live, db, true, true));
	}

	private static List<String> rows(com.renvolor.framework.common.displaylist.DisplayList list) {
		List<String> names = column(list, "Trancode"); //$NON-NLS-1$
		List<String> ims = column(list, "MbrName"); //$NON-NLS-1$
		List<String> classes = column(list, "Class"); //$NON-NLS-1$
		// Each transaction name is joined with the MbrName and Class values at the same index, so
		// PAYTRN1, IMSA1 and 7 become PAYTRN1/IMSA1/7.
		for (int i = 0; i < names.size(); i++) names.set(i, names.get(i) + "/" + ims.get(i) + "/" + classes.get(i)); //$NON-NLS-1$ //$NON-NLS-2$
		return names;
	}
}
