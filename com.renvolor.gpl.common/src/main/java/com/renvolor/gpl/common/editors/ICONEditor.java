/*
 * Runs parameter queries against one or more connection systems and merges the responses into one
 * display list, with each row tagged by its system name. Each query is recorded as a view in the
 * editor history so it can be replayed by sequence number. Named parameter displays are saved,
 * listed and deleted as files in the instance working folder. Every such filename depends on the
 * prefix fixed at construction.
 */
package com.renvolor.gpl.common.editors;

import com.renvolor.framework.common.comparator.ComparatorSource;
import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.framework.common.cslcomms.CSLResponse;
import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.editor.HistoricalEditor;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.ConsoleMessage;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.model.IMSConnect;
import com.renvolor.gpl.common.model.ParameterMemberType;
import com.renvolor.gpl.common.nl1.Messages;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

public class ICONEditor extends HistoricalEditor {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Corp.  Example Confidential.";
	public static final String EC_APAR = "2.2.0.00_00016";
	public static final String EC_FMID = "HAAF220";
	public static final String EC_PID = "5655-WR2";

	/**
	 * drivers and iconSystems stay index-aligned: the constructors add one driver for each system,
	 * and the query methods pair drivers.get(i) with iconSystems.get(i).
	 */
	private ArrayList<GPLDriver> drivers = new ArrayList<GPLDriver>();
	private ArrayList<IMSConnect> iconSystems = new ArrayList<IMSConnect>();
	private String displayName = "";

	static public final String viewTypeCompare = Messages.getString("ICONEditor_15");

	/**
	 * Joins type and show into the view key recorded by getParameters; runPriorParametersCommand
	 * strips the spaces around it before splitting the key apart again.
	 */
	public static final String cmdDelimiter = Messages.getString("ICONEditor_26");

	private String savedDisplaySfx = Messages.getString("ICONEditor_27");
	private String savedDisplayParametersPfx = "";
	public static final String displayTypeParameters = "p";
	public static String savedDisplayPfx = Messages.getString("ICONEditor_32"); //$NON-NLS-1$

	private CSLResponse lastResponse = null;

	// parms
	private ArrayList<ParameterMemberType> parameterMembers = new ArrayList<ParameterMemberType>();

	private AppInstance instance = null;

	//constructor for a single system ICON Type display:
	public ICONEditor(GPLDriver driver, Object source) {
		// This constructor leaves displayName and savedDisplayParametersPfx empty, so its
		// saved-display filenames are only the description plus the suffix.
		super();
		drivers.add(driver);
		iconSystems.add((IMSConnect) source);
	}

	//constructor for a list of ICONs (single or plex):
	@SuppressWarnings("unchecked")
	public ICONEditor(AppInstance instance, Object source, String displayName) {
		super();

		this.displayName = displayName;

		// Any source that is not a single IMSConnect is cast to a list, and the prefix uses the
		// display name. A single system's prefix is built from its connection server, plex
		// repository and system names.
		if (!IMSConnect.class.isInstance(source)) {
			iconSystems = (ArrayList<IMSConnect>) source;

			// saved parameter display prefix
			savedDisplayParametersPfx = AppInstance.savedDisplayPfx + "GPLICONParms_" + displayName + "_";

			for (int idx = 0; idx < iconSystems.size(); idx++) {
				drivers.add(new GPLDriver(instance, iconSystems.get(idx).getRepository().getConnectionServer()));
			}
		} else {
			iconSystems.add((IMSConnect) source);
			savedDisplayParametersPfx = AppInstance.savedDisplayPfx + "GPLICONParms_" + iconSystems.get(0).getRepository().getConnectionServer().getName() + "_"
					+ iconSystems.get(0).getIMSplex().getRepository().getName() + "_" + iconSystems.get(0).getName() + "_";
			drivers.add(new GPLDriver(instance, iconSystems.get(0).getRepository().getConnectionServer()));
		}
	}

	// get saved display file prefix
	public String getSavedDisplayPrefix() {
		return savedDisplayParametersPfx;
	}

	// set instance
	public void setInstance(AppInstance instance) {
		this.instance = instance;
	}

	public ArrayList<ParameterMemberType> getParameterMembers() {

		String cmd = "";

		ArrayList<CSLObject> respObjects = null;
		ParameterMemberType type = null;

		for (int idxIMS = 0; idxIMS < iconSystems.size(); idxIMS++) {
			cmd = "GPLQUERY PROCLIB REPOSITORY(" + iconSystems.get(idxIMS).getRepository().getName() + ") TYPE(TYPES)";

			CSLResponse cslResp = drivers.get(idxIMS).runGPLCommandForResponse(iconSystems.get(idxIMS).getRepository(), cmd);

			respObjects = cslResp.getAllObjects();

			for (int idx = 0; idx < respObjects.size(); idx++) {
				type = new ParameterMemberType(respObjects.get(idx));
				// Only types whose system list contains IMSCON are kept. They are appended to the
				// parameterMembers field, so results from earlier calls remain in the returned
				// list.
				if (type.getSystemList().contains("IMSCON"))
					parameterMembers.add(type);
			}
		}

		return parameterMembers;
	}

	// This is for a retrieve of parameter values
	public DisplayList getParameters(String type, String show) {

		CSLResponse cslResp = null;
		DisplayList list = new DisplayList();
		String cmd = "";

		ArrayList<CSLObject> respObjects = null;

		for (int idxIMS = 0; idxIMS < iconSystems.size(); idxIMS++) {
			cmd = "GPLQUERY PROCLIB TYPE(" + type + ") NAME(*) SHOW(" + show + ") REPOSITORY(" + iconSystems.get(idxIMS).getRepository().getName() + ") IMSCON" + "("
					+ iconSystems.get(idxIMS).getName() + ")";
			cslResp = drivers.get(idxIMS).runGPLCommandForResponse(iconSystems.get(idxIMS).getRepository(), cmd);
			// A null response is skipped, so the merged list holds rows only from systems that
			// answered; field definitions are added once for each answering system.
			if (cslResp != null) {
				respObjects = cslResp.getAllObjects();
				list.addFieldDefns(cslResp.getFieldDefns(), null);
				for (int idx = 0; idx < respObjects.size(); idx++) {
					list.addRow(respObjects.get(idx), null, iconSystems.get(idxIMS).getName());
				}
			}
		}

		setListRunTime(list);
		// Records type and show in the history, where runPriorParametersCommand later reads them
		// back by sequence number.
		newView(type + cmdDelimiter + show, null);

		return list;
	}

	public DisplayList runPriorParametersCommand(int seq) {

		String type = "";
		String show = "";

		String priorCommand = getPriorCommand(seq);
		DisplayList list = null;

		// split the prior command into its type and show parts
		String[] tokens = priorCommand.replace(" " + ICONEditor.cmdDelimiter + " ", ICONEditor.cmdDelimiter).split(Pattern.quote(".."));

		// Without a second token, show stays empty. For example, a prior command of A..B gives
		// type A and show B, while A alone gives type A with an empty show.
		if (tokens.length > 0) {
			type = tokens[0];
			if (tokens.length > 1) show = tokens[1];

			list = getParameters(type, show);
		}

		setListRunTime(list);
		return list;
	}

	private void setListRunTime(DisplayList list) {
		// Stamps the list with the current time in the default locale's medium date and time
		// style.
		DateFormat mediumFmt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		list.setTimeRun(mediumFmt.format(new Date().getTime()));
	}

	//method to save the current parameter list as a named display:
	public String saveParameterDisplay(AppInstance instance, String desc, String type, String show, String addressCaption, DisplayList list, CSLResponse response) {
		SavedICONParameterEditorDisplay disp = new SavedICONParameterEditorDisplay(instance);

		disp.setType(type);
		disp.setShow(show);
		disp.setAddressCaption(addressCaption);
		disp.setList(list);
		disp.setResponse(response);
		disp.setTitle(this.displayName + "/" + desc);

		File saveFile = new File(instance.getWorkingFolder(), buildSavedDisplayFilename(instance, desc, displayTypeParameters));
		return disp.save(instance, saveFile);
	}

	//method to delete a saved parameter display file:
	public void deleteParameterDisplay(AppInstance instance, String desc, SavedICONParameterEditorDisplay display) {

		File dispFile = new File(instance.getWorkingFolder(), buildSavedDisplayFilename(instance, desc, displayTypeParameters));
		boolean deleted = dispFile.delete();
		// A failed delete, including a file that does not exist, is only reported to the console
		// with the description; nothing is thrown.
		if (!deleted) {
			instance.addConsoleMessage(new ConsoleMessage(Messages.getString("IMSplexEditor_130") + desc));
		}
	}

	// get saved display file
	public File getSavedDisplayFile(AppInstance instance, String desc, String type) {
		return new File(instance.getWorkingFolder(), buildSavedDisplayFilename(instance, desc, type));
	}

	/**
	 * Ignores the instance and type arguments, so every display type gets the name prefix + desc +
	 * suffix.
	 */
	private String buildSavedDisplayFilename(AppInstance instance, String desc, String type) {
		return savedDisplayParametersPfx + desc + savedDisplaySfx;
	}

	// get saved display filename -- part of file only
	public String getSavedDisplayFilename(String desc, String type) {
		// Removes every occurrence of the shared AppInstance prefix and appends desc without the
		// suffix, giving a short name rather than a path that exists on disk.
		return savedDisplayParametersPfx.replace(AppInstance.savedDisplayPfx, "") + desc;
	}

	//method to get the names of the available saved displays:
	public ArrayList<String> getSavedDisplays(AppInstance instance, String type) {
		ArrayList<String> displays = new ArrayList<String>();
		String pfx = "";

		// Only "p" selects the parameter prefix; any other type leaves pfx empty, and getUserFiles
		// is asked for that empty prefix.
		if (type.equals(displayTypeParameters))
			pfx = savedDisplayParametersPfx;

		ArrayList<File> files = instance.getUserFiles(pfx);
		String name = null;

		for (Iterator<File> itFile = files.iterator(); itFile.hasNext();) {
			name = itFile.next().getName();
			// Trims prefix and suffix by length alone. For example, a 20-character prefix, a
			// 4-character suffix and a 29-character file name leave a 5-character description.
			// Each file name must be at least as long as the prefix and suffix together.
			displays.add(name.substring(pfx.length(), name.length() - savedDisplaySfx.length()));
		}

		return displays;
	}

	public String getListContext() {
		return "GPLRes";
	}

	public String getParametersListContext() {
		return "GPLParms";
	}

	public CSLResponse getLastResponse() {
		return lastResponse;
	}

	//used to create a comparator source from a fresh retrieve of the parameters
	//for instant comparison:
	public ComparatorSource createInstantCompareSource(DisplayList list, String type, String show) {
		ComparatorSource source = null;

		DisplayList compareList = null;

		// The list argument is not used; a fresh retrieve is made instead, and because
		// getParameters calls newView, this also adds a history entry.
		compareList = getParameters(type, show);

		// IMSplex is both dropped as a key and ignored as a value, while IMSID, MbrName,
		// SystemName and SystemType only stop being keys.
		compareList.removeKeyField("IMSplex");
		compareList.addIgnoreField("IMSplex");

		compareList.removeKeyField("IMSID");
		compareList.removeKeyField("MbrName");
		compareList.removeKeyField("SystemName");
		compareList.removeKeyField("SystemType");

		source = new ComparatorSource(type, compareList);
		source.setInstantComparison(true);
		return source;
	}
}
