package com.renvolor.gpl.eclipse.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.navigation.NavigationItem;
import com.renvolor.gpl.common.editors.ParameterEditor;
import com.renvolor.gpl.common.editors.SystemEditor;
import com.renvolor.gpl.common.model.GPLCSLObject;
import com.renvolor.gpl.common.navigation.NavigationProvider;

import stubs.connserver.StandInServer;

/**
 * On a group node: the System parameters page's input knows every system its list
 * reports, also those reported under an IMSplex of the group, so a member opens with its system.
 */
class SystemParameterEditorInputTest {
	@TempDir
	File folder;

	@Test
	void groupMemberOpensWithItsSystem() throws Exception {
		try (StandInServer server = StandInServer.start(0)) {
			Files.writeString(new File(folder, AppInstance.connectionsFile).toPath(), "T localhost " + server.getPort() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			AppInstance instance = new AppInstance(folder);
			NavigationItem group = new NavigationItem("Group", null, null); //$NON-NLS-1$
			for (NavigationItem item : new NavigationProvider(instance).getNavigationItems()) {
				if (List.of("PLEXB", "IMSX1", "ICONX1").contains(item.getDisplayCaption())) group.addSubItem(item); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			// as the page and GPLMenuProvider.run use it: the list, then the system of a row by its name
			SystemParameterEditorInput input = new SystemParameterEditorInput(instance, group, null);
			SystemEditor editor = new SystemEditor(instance, input.getGroupMembers(), input.getDisplayName());
			editor.setInstance(instance);
			editor.getParameterMembers();
			List<String> systems = new ArrayList<String>();
			ParameterMemberEditorInput om = null;
			for (ListRow row : editor.getParameters("MBRLIST", "ALL").getVisibleRows()) { //$NON-NLS-1$ //$NON-NLS-2$
				GPLCSLObject sceObj = new GPLCSLObject((CSLObject) row.getData());
				Object system = input.getSystem(sceObj.getFieldValueByLlbl("SystemName")); //$NON-NLS-1$
				systems.add(sceObj.getFieldValueByLlbl("SystemName") + "=" + (system == null ? null : system.getClass().getSimpleName())); //$NON-NLS-1$ //$NON-NLS-2$
				if (sceObj.getFieldValueByLlbl("SystemType").equals("OM")) om = new ParameterMemberEditorInput(instance, sceObj, system, "ALL"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			assertEquals("[ICONAB=IMSConnect, IMSB1=IMS, IMSB1=IMS, IMSB2=IMS, OMB1=OM, RMB1=RM, SCIB1=SCI, IMSX1=IMS, ICONX1=IMSConnect]", systems.toString()); //$NON-NLS-1$
			// the member page of the OM reads its source with OMNAME of that system
			ParameterEditor member = new ParameterEditor(instance, om.getSource(), om.getOM(), om.getDisplayName());
			member.setInstance(instance);
			assertEquals(1, member.getSourceContent().getVisibleRowCount());
		}
	}
}
