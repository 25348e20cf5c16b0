package com.renvolor.gpl.common.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.renvolor.framework.common.comparator.ComparatorSource;
import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.displaylist.ListFieldDefn;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.OpenItem;
import com.renvolor.gpl.common.StandInTestBase;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.model.IMSPlex;
import com.renvolor.gpl.common.model.ParameterMemberType;

/**
 * IMSplexEditor, built as the IMSplex pages build it for the
 * PLEXA node of the navigation tree, and the rules of its lists.
 */
class IMSplexEditorTest extends StandInTestBase {
	private IMSPlex plex;

	@BeforeEach
	void setUp() {
		plex = node(IMSPlex.class, "PLEXA"); //$NON-NLS-1$
	}

	/** As the Resources and Commands pages make it. */
	private IMSplexEditor editor() {
		IMSplexEditor editor = new IMSplexEditor(new GPLDriver(instance, plex.getRepository().getConnectionServer()), plex);
		editor.setInstance(instance);
		return editor;
	}

	/** As the Parameters page makes it. */
	private IMSplexEditor parameterEditor() {
		ArrayList<IMSPlex> plexes = new ArrayList<IMSPlex>();
		plexes.add(plex);
		IMSplexEditor editor = new IMSplexEditor(instance, plexes, plex.getDisplayName());
		editor.setInstance(instance);
		return editor;
	}

	private static String rows(DisplayList list, String... labels) {
		return list.getVisibleRows().stream().map(r -> {
			List<String> values = new ArrayList<String>();
			for (String label : labels) values.add(r.getField(label) == null ? "-" : r.getField(label).getValue()); //$NON-NLS-1$
			return String.join("/", values); //$NON-NLS-1$
		}).collect(Collectors.toList()).toString();
	}

	@Test
	void resourceListPerView() {
		IMSplexEditor editor = editor();
		String dbs = IMSplexEditor.resourceTypeDatabases;
		assertEquals("", editor.validateResourceSelection(dbs, IMSplexEditor.viewTypeRepository)); //$NON-NLS-1$
		assertEquals("[PAYDB1/IMSA1, PAYDB1/IMSA2, PAYDB1/IMSA3, PAYDB2/IMSA1, PAYDB2/IMSA2, PAYDB2/IMSA3, HRDB/IMSA1, A1DB/IMSA1]", //$NON-NLS-1$
				rows(editor.getResourcesAsList(dbs, "", IMSplexEditor.viewTypeRepository), "DBName", "MbrName")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// live: routed to every IMS of the plex that answers (IMSA3 is down)
		assertEquals("[PAYDB1/IMSA1/UPD, PAYDB1/IMSA2/UPD, PAYDB2/IMSA1/UPD, PAYDB2/IMSA2/READ, HRDB/IMSA1/EXCL, A1DB/IMSA1/READ]", //$NON-NLS-1$
				rows(editor.getResourcesAsList(dbs, "", IMSplexEditor.viewTypeLive), "DBName", "MbrName", "AccessType")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// compare (offered for members): only the member whose repository and live rows differ
		String members = IMSplexEditor.resourceTypeMembers;
		assertTrue(IMSplexEditor.getViewTypeSelections(members).contains(IMSplexEditor.viewTypeCompare));
		DisplayList compare = editor.getResourcesAsList(members, "", IMSplexEditor.viewTypeCompare); //$NON-NLS-1$
		assertEquals("[ICONAB/PLEXA, ICONAB/PLEXA,PLEXB]", rows(compare, "Member", "IMSplex")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(List.of("IMSplex"), compare.getDifferentFields(compare.getVisibleRows().get(0))); //$NON-NLS-1$
		assertTrue(console.isEmpty(), console.toString());
	}

	@Test
	void statusFilterKeepsOnlyTheBadRows() {
		IMSplexEditor editor = editor();
		String live = IMSplexEditor.viewTypeLive;
		assertTrue(IMSplexEditor.getStatusTypeSelections(IMSplexEditor.resourceTypePrograms, live).contains(IMSplexEditor.statusTypeProgramsStopped));
		assertEquals("[PAYDB2/IMSA2/STOACC]", rows(editor.getResourcesAsList(IMSplexEditor.resourceTypeDatabases, "", live, //$NON-NLS-1$ //$NON-NLS-2$
				IMSplexEditor.statusTypeDatabasesStopped), "DBName", "MbrName", "LocalStatus")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("[A1PGM/IMSA1/STOSCHD]", rows(editor.getResourcesAsList(IMSplexEditor.resourceTypePrograms, "", live, //$NON-NLS-1$ //$NON-NLS-2$
				IMSplexEditor.statusTypeProgramsStopped), "PgmName", "MbrName", "LocalStatus")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	void allTypesShareOneNameColumn() {
		DisplayList all = editor().getResourcesAsList(IMSplexEditor.resourceTypeAll, "", IMSplexEditor.viewTypeRepository); //$NON-NLS-1$
		List<String> columns = all.getFieldDefns(true).stream().map(ListFieldDefn::getLabel).collect(Collectors.toList());
		assertEquals(List.of("ResourceType", "Name", "MbrName", "ResourceGroup", "RgType", "RepositoryName", "Notes"), columns); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		String shown = rows(all, "ResourceType", "Name"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(shown.contains("DB/PAYDB1") && shown.contains("PGM/PAYPGM1") && shown.contains("RTC/PAYRTC") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				&& shown.contains("TRAN/PAYTRN1") && shown.contains("DBDESC/DBDSC1") && shown.contains("TRANDESC/TRNDSC1"), shown); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// the search value given to the list keeps the rows that contain it
		DisplayList found = editor().getResourcesAsList(IMSplexEditor.resourceTypeAll, "paytrn2", IMSplexEditor.viewTypeRepository); //$NON-NLS-1$
		assertEquals("[TRAN/PAYTRN2, TRAN/PAYTRN2, TRAN/PAYTRN2]", rows(found, "ResourceType", "Name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	void commandRoutedToEveryIms() {
		IMSplexEditor editor = editor();
		assertEquals("", editor.validateCommand("QUERY PGM NAME(PAYPGM1) SHOW(ALL)")); //$NON-NLS-1$ //$NON-NLS-2$
		DisplayList list = editor.runCommand("QUERY PGM NAME(PAYPGM1) SHOW(ALL)", null); //$NON-NLS-1$
		assertEquals("[PAYPGM1/IMSA1, PAYPGM1/IMSA2]", rows(list, "PgmName", "MbrName")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(editor.getLastResponse().isType2Response());
		assertEquals("QUERY PGM NAME(PAYPGM1) SHOW(ALL)", editor.getCurrentAddress()); //$NON-NLS-1$
	}

	@Test
	void priorViewRerunsAndSurvivesANewInstance() {
		IMSplexEditor editor = editor();
		DisplayList first = editor.getResourcesAsList(IMSplexEditor.resourceTypePrograms, "", IMSplexEditor.viewTypeLive); //$NON-NLS-1$
		String address = editor.getCurrentAddress();
		editor.runCommand("QUERY TRAN NAME(*)", null); //$NON-NLS-1$
		assertEquals(address, editor.getPriorAddress(1));
		assertEquals(rows(first, "PgmName", "MbrName"), rows(editor.runPriorCommand(1), "PgmName", "MbrName")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(address, editor.getCurrentAddress());
		// the page records the address; at the next start the editor gets it back and runs it
		instance.openObjectEditors(plex);
		instance.setOpenItem(plex.getFullTitle(), "Resources", address); //$NON-NLS-1$
		AppInstance next = newInstance();
		OpenItem item = next.getOpenItems().get(0);
		assertEquals(plex, item.getSourceObject());
		// built, as at the start, from the plex read back from the working folder
		IMSPlex read = (IMSPlex) item.getSourceObject();
		IMSplexEditor reopened = new IMSplexEditor(new GPLDriver(next, read.getRepository().getConnectionServer()), read);
		reopened.setInstance(next);
		reopened.newView(item.getEditorAddress("Resources"), item.getEditorAddress("Resources")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(rows(first, "PgmName", "MbrName"), rows(reopened.runPriorCommand(0), "PgmName", "MbrName")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	void parametersOfThePlexAndOfOneSystem() {
		IMSplexEditor editor = parameterEditor();
		List<String> types = editor.getParameterMembers().stream().map(ParameterMemberType::getType).collect(Collectors.toList());
		assertTrue(types.contains("MBRLIST") && types.contains("DFSPB"), types.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of("IMSA1", "IMSA2", "IMSA3"), editor.getRepositorySystemNames()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// the member list of one system; "Parameter details" drills from a row to its type
		DisplayList members = editor.getParameters("MBRLIST", "ALL", "IMSA2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("[DFSPB/DFSPB00, DFSPB/IMSA2, DFSDC/DFSDCA2, DFSDF/DFSDFA2]", rows(members, "MemberType", "MemberName")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String type = members.getVisibleRows().get(1).getField("MemberType").getValue(); //$NON-NLS-1$
		DisplayList plexWide = editor.getParameters(type, "ALL", "All"); //$NON-NLS-1$ //$NON-NLS-2$
		String cplog = plexWide.getVisibleRows().stream().filter(r -> r.getField("Parameter").getValue().equals("CPLOG")) //$NON-NLS-1$ //$NON-NLS-2$
				.map(r -> r.getField("SystemName").getValue() + "=" + r.getField("Value").getValue()).collect(Collectors.toList()).toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("[IMSA1=500000, IMSA2=1000000, IMSA3=500000]", cplog); //$NON-NLS-1$
		assertEquals("GPLParms_DFSPB_ALL", plexWide.getContext()); //$NON-NLS-1$
		assertEquals("DFSPB..ALL..All", editor.getCurrentAddress()); //$NON-NLS-1$
		assertEquals(22, editor.runPriorParametersCommand(0).getVisibleRowCount());
	}

	@Test
	void instantCompareOfOneTypeAcrossTheSystems() {
		ComparatorSource source = parameterEditor().createInstantCompareSource(null, "DFSPB", "ALL"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(source.isInstantComparison());
		assertEquals("DFSPB", source.getTitle()); //$NON-NLS-1$
		DisplayList compared = source.compare(null);
		// rows pair up by parameter across the systems; CPLOG differs in value on IMSA2
		List<ListRow> cplog = compared.getVisibleRows().stream().filter(r -> r.getField("Parameter").getValue().equals("CPLOG")).collect(Collectors.toList()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(3, cplog.size());
		assertTrue(compared.getDifferentFields(cplog.get(1)).contains("Value")); //$NON-NLS-1$
		assertFalse(compared.getDifferentFields(cplog.get(1)).contains("IMSplex")); //$NON-NLS-1$
		// a parameter with one value on every system is left out, one that a system lacks is shown,
		// though its member name (a side field) varies from system to system
		assertEquals("[CPLOG, IMSID, DBRC]", compared.getVisibleRows().stream().map(r -> r.getField("Parameter").getValue()) //$NON-NLS-1$ //$NON-NLS-2$
				.distinct().collect(Collectors.toList()).toString());
	}
}
