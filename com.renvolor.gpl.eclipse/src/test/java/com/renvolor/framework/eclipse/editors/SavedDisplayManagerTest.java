package com.renvolor.framework.eclipse.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.displaylist.ListField;
import com.renvolor.framework.common.displaylist.ListFieldDefn;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.editor.SavedDisplay;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.eclipse.widgets.DisplayListContentProvider;
import com.renvolor.framework.eclipse.widgets.TableViewer;
import com.renvolor.gpl.common.editors.DisplayListDeserializer;
import com.renvolor.gpl.common.editors.SavedIMSEditorDisplay;
import com.renvolor.gpl.common.editors.SavedIMSplexEditorDisplay;

/**
 * A page's display saved under a name, listed, loaded back into the page (also by a
 * new instance, as after a restart) and deleted; and a display of the older form, written by its
 * Saved*Display class, loaded through the GPL deserializer.
 */
class SavedDisplayManagerTest {
	private static final String PREFIX = AppInstance.savedDisplayPfx + "GPLIMSplexResource_S_R_PLEXA_"; //$NON-NLS-1$

	@TempDir
	File folder;
	private Shell shell;
	/** The page's saved controls, found by their field names. */
	Combo cboType;
	TableViewer tbvResponse;
	Object shown;

	@BeforeEach
	void open() {
		shell = new Shell(Display.getDefault());
		cboType = new Combo(shell, SWT.DROP_DOWN);
		tbvResponse = new TableViewer(new Table(shell, SWT.NONE), null);
		tbvResponse.setContentProvider(new DisplayListContentProvider());
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/** The callback the manager makes into the page after a restore. */
	public void showSavedDisplay(Object display) {
		shown = display;
	}

	/** An instance as the application makes it. */
	private AppInstance instance() {
		AppInstance instance = new AppInstance(folder);
		instance.registerDisplayListDeserializer(new DisplayListDeserializer());
		return instance;
	}

	private static DisplayList list(String... names) {
		DisplayList list = new DisplayList();
		ListFieldDefn defn = new ListFieldDefn("DBName", ListFieldDefn.typeCharacter, ListFieldDefn.alignLeft); //$NON-NLS-1$
		for (String name : names) {
			ListRow row = new ListRow();
			row.addField(new ListField(defn, name));
			list.addRow(row, "PLEXA"); //$NON-NLS-1$
		}
		return list;
	}

	private static List<String> names(DisplayList list) {
		return list.getVisibleRows().stream().map(r -> r.getField("DBName").getValue()).toList(); //$NON-NLS-1$
	}

	@Test
	void savedDisplayIsListedLoadedBackAndDeleted() {
		SavedDisplayManager manager = new SavedDisplayManager(instance());
		cboType.setText("Databases"); //$NON-NLS-1$
		tbvResponse.refresh(list("PAYDB1", "HRDB")); //$NON-NLS-1$ //$NON-NLS-2$
		Map<String, String> viewers = new HashMap<String, String>();
		viewers.put("tbvResponse", ""); //$NON-NLS-1$ //$NON-NLS-2$
		Map<String, Object> extra = new HashMap<String, Object>();
		extra.put("response", "the response"); //$NON-NLS-1$ //$NON-NLS-2$
		String[] controls = { "cboType", "tbvResponse" }; //$NON-NLS-1$ //$NON-NLS-2$
		String name = PREFIX.substring(AppInstance.savedDisplayPfx.length());
		// an empty name is refused
		assertFalse(manager.save("PLEXA", name + " ", " ", this, controls, viewers, extra, DisplayListDeserializer.class.getName()).isEmpty()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(List.of(), manager.getEditorSavedDisplays(PREFIX));
		assertEquals("", manager.save("PLEXA", name + "daily", "daily", this, controls, viewers, extra, DisplayListDeserializer.class.getName())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(List.of("daily"), manager.getEditorSavedDisplays(PREFIX)); //$NON-NLS-1$

		// after a restart the page shows something else, and the display is loaded back into it
		cboType.setText("Programs"); //$NON-NLS-1$
		tbvResponse.refresh(list("PAYPGM1")); //$NON-NLS-1$
		manager = new SavedDisplayManager(instance());
		manager.restore(name + "daily", this, null); //$NON-NLS-1$
		SavedDisplay display = (SavedDisplay) shown;
		assertEquals("Databases", cboType.getText()); //$NON-NLS-1$
		assertEquals(List.of("PAYDB1", "HRDB"), names(tbvResponse.getList())); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("PLEXA/daily", tbvResponse.getList().getTitle()); //$NON-NLS-1$
		assertEquals("the response", display.getExtraData("response")); //$NON-NLS-1$ //$NON-NLS-2$

		manager.deleteDisplay(display);
		assertEquals(List.of(), manager.getEditorSavedDisplays(PREFIX));
	}

	@Test
	void displayOfTheOlderFormIsReadByTheGplDeserializer() {
		AppInstance instance = instance();
		SavedIMSplexEditorDisplay old = new SavedIMSplexEditorDisplay(instance);
		old.setTitle("PLEXA [IMSplex]/old"); //$NON-NLS-1$
		old.setDisplayType("r"); //$NON-NLS-1$
		old.setResourceType("Routing Codes"); //$NON-NLS-1$
		old.setList(list("PAYRTC")); //$NON-NLS-1$
		assertEquals("", old.save(instance, new File(folder, PREFIX + "old.txt"))); //$NON-NLS-1$ //$NON-NLS-2$
		// the same form under a name that carries no marker of the GPL pages
		assertEquals("", old.save(instance, new File(folder, AppInstance.savedDisplayPfx + "Other_old.txt"))); //$NON-NLS-1$ //$NON-NLS-2$

		SavedDisplayManager manager = new SavedDisplayManager(instance);
		assertEquals(List.of("old"), manager.getEditorSavedDisplays(PREFIX)); //$NON-NLS-1$
		manager.restore(PREFIX.substring(AppInstance.savedDisplayPfx.length()) + "old", this, null); //$NON-NLS-1$
		SavedIMSplexEditorDisplay read = (SavedIMSplexEditorDisplay) shown;
		assertEquals("PLEXA [IMSplex]/old", read.getTitle()); //$NON-NLS-1$
		assertEquals("Routing Codes", read.getResourceType()); //$NON-NLS-1$
		assertEquals(List.of("PAYRTC"), names(read.getList())); //$NON-NLS-1$
		assertNull(manager.retrieveDisplay("Other_old", this, false)); //$NON-NLS-1$
		// the IMS pages' older form, whose list is also the data it offers the comparator
		SavedIMSEditorDisplay ims = new SavedIMSEditorDisplay(instance);
		ims.setList(list("PAYDB1")); //$NON-NLS-1$
		File imsFile = new File(folder, AppInstance.savedDisplayPfx + "GPLIMSResource_S_R_IMSA1_old.txt"); //$NON-NLS-1$
		assertEquals("", ims.save(instance, imsFile)); //$NON-NLS-1$
		assertEquals(List.of("PAYDB1"), names(((SavedIMSEditorDisplay) new DisplayListDeserializer().retrieveLegacySavedDisplay(instance, imsFile)).getData())); //$NON-NLS-1$
	}
}
