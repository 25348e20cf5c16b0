package com.renvolor.gpl.common.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.renvolor.framework.common.cslcomms.CSLResponse;
import com.renvolor.framework.common.displaylist.ListField;
import com.renvolor.framework.common.displaylist.ListFieldDefn;
import com.renvolor.framework.common.displaylist.ResourceDefn;
import com.renvolor.framework.common.instance.ConnectionServer;
import com.renvolor.gpl.common.StandInTestBase;
import com.renvolor.gpl.common.model.Repository;

/**
 * The rules of GPLDriver: which answers count as errors (console message, no rows), and the
 * parameters it builds for an update.
 */
class GPLDriverTest extends StandInTestBase {

	/** Runs a query against a server giving these codes; true when it counted as an error. */
	private boolean isError(String rc, String rsn, String msg) throws Exception {
		int before = console.size();
		CSLResponse resp = new GPLDriver(instance, cannedServer(answer(rc, rsn, msg, "A"))).runGPLCommandForResponse((Repository) null, "GPLQUERY PGM"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(console.size() > before, resp.getAllObjects().isEmpty());
		return console.size() > before;
	}

	@Test
	void responseCodesThatCountAsErrors() throws Exception {
		assertEquals(false, isError("00000000", "00000000", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(true, isError("00000004", "00000000", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(true, isError("00000000", "00000000", "SOME MESSAGE")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(false, isError("0F000004", "00001010", "NO RESOURCES")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(true, isError("0F000004", "00001011", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(false, isError("00000008", "00002000", "CSLN054I NO MATCH")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(console.get(0).contains("00000004"), console.get(0)); //$NON-NLS-1$
		// only the first of several commands decides, and an error there hides every row
		GPLDriver driver = new GPLDriver(instance, new ConnectionServer("T", "localhost", server.getPort())); //$NON-NLS-1$ //$NON-NLS-2$
		int errors = console.size();
		assertEquals(3, driver.runGPLCommand((Repository) null, "GPLQUERY REPOS NAME(*);GPLQUERY NOSUCH").size()); //$NON-NLS-1$
		assertEquals(errors, console.size());
		assertEquals(0, driver.runGPLCommand((Repository) null, "GPLQUERY NOSUCH;GPLQUERY REPOS NAME(*)").size()); //$NON-NLS-1$
		assertEquals(errors + 1, console.size());
		// the CMD/XROUTE path fills the message template
		driver.runGPLCommandForResponse("UPDATE DB NAME(NOSUCH) SET(ACCTYPE(READ))", "XROUTE(REPOSITORY(PRODREPO))"); //$NON-NLS-1$ //$NON-NLS-2$
		String msg = console.get(errors + 1);
		assertTrue(msg.contains("CMD(UPDATE DB NAME(NOSUCH) SET(ACCTYPE(READ))) XROUTE(REPOSITORY(PRODREPO))") && msg.contains("00000004") //$NON-NLS-1$ //$NON-NLS-2$
				&& msg.contains("00001004") && msg.contains("SIS104W") && !msg.contains("{"), msg); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// there too each command of several is sent once, on its own
		assertEquals(List.of("Production resource definitions", "Payroll IMS 1"), driver.runGPLCommandForResponse( //$NON-NLS-1$ //$NON-NLS-2$
				"GPLQUERY REPOS NAME(PRODREPO);GPLQUERY IMS NAME(IMSA1) SHOW(ALL)", "XROUTE(REPOSITORY(PRODREPO))") //$NON-NLS-1$ //$NON-NLS-2$
				.getAllObjects().stream().map(o -> o.getFieldValueByLlbl("Description")).toList()); //$NON-NLS-1$
	}

	/** The fields as the wizards hand them to the driver: one per property, by key label. */
	private static ArrayList<ListField> fields(ResourceDefn defn, String[][] values) {
		ArrayList<ListField> fields = new ArrayList<ListField>();
		for (String[] value : values) fields.add(new ListField(new ListFieldDefn(defn.getPropDefn(value[0])), value[1]));
		return fields;
	}

	@Test
	void updateQuotesCharacterValuesAndDropsTheImsOfACommonGroup() {
		Repository repo = new Repository("PRODREPO", new ConnectionServer("T", "localhost", server.getPort())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		GPLDriver driver = new GPLDriver(instance, repo.getConnectionServer());
		ResourceDefn db = driver.getResourceProps(repo, "DB"); //$NON-NLS-1$
		String[][] values = { { "DBName", "'PAYDB1'" }, { "ResourceGroup", "COMPAY" }, { "RgType", "COM" }, { "MbrName", "IMSA2" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				{ "AccessType", "READ" }, { "Notes", "it's (new)" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		CSLResponse resp = driver.updateResource(repo, fields(db, values));
		assertEquals(List.of("SIS101I DB PAYDB1 UPDATED ON 3 IMS IN PRODREPO"), resp.getMessageData(), console.toString()); //$NON-NLS-1$
		com.renvolor.framework.common.cslcomms.CSLObject row = driver.runGPLCommand(repo, "GPLQUERY DB NAME(PAYDB1) IMSID(IMSA3) REPOSITORY(PRODREPO)").get(0); //$NON-NLS-1$
		assertEquals("READ", row.getFieldValueByLlbl("AccessType")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("it's (new)", row.getFieldValueByLlbl("Notes")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void createLikeAModelCopiesItsAttributesAndRefusesAnExistingName() {
		Repository repo = new Repository("PRODREPO", new ConnectionServer("T", "localhost", server.getPort())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		GPLDriver driver = new GPLDriver(instance, repo.getConnectionServer());
		String[][] values = { { "DBName", "NEWDB" }, { "ResourceGroup", "SYSA2" }, { "RgType", "SYS" }, { "MbrName", "IMSA2" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				{ "ModelName", "PAYDB2" }, { "ModelType", "RSC" }, { "Notes", "copy" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		ArrayList<ListField> fields = fields(driver.getResourceProps(repo, "DB"), values); //$NON-NLS-1$
		assertEquals(List.of("SIS100I DB NEWDB CREATED FOR 1 IMS IN PRODREPO"), driver.createResource(repo, fields).getMessageData(), console.toString()); //$NON-NLS-1$
		List<com.renvolor.framework.common.cslcomms.CSLObject> rows = driver.runGPLCommand(repo, "GPLQUERY DB NAME(NEWDB) SHOW(ALL) REPOSITORY(PRODREPO)"); //$NON-NLS-1$
		assertEquals(1, rows.size());
		assertEquals(List.of("IMSA2", "SYSA2", "UPD", "Y", "copy"), List.of(rows.get(0).getFieldValueByLlbl("MbrName"), rows.get(0).getFieldValueByLlbl("ResourceGroup"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				rows.get(0).getFieldValueByLlbl("AccessType"), rows.get(0).getFieldValueByLlbl("Resident"), rows.get(0).getFieldValueByLlbl("Notes"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// a second create of that name is refused, and the command text and message reach the console
		assertEquals(List.of(), driver.createResource(repo, fields).getAllObjects());
		String msg = console.get(console.size() - 1);
		assertTrue(msg.contains("CMD(CREATE DB NAME('NEWDB') LIKE(RSC(PAYDB2)) XSET(NOTES('copy'))) XROUTE(REPOSITORY(PRODREPO) RGNAME(SYSA2)") //$NON-NLS-1$
				&& msg.contains("SIS013E"), msg); //$NON-NLS-1$
	}
}
