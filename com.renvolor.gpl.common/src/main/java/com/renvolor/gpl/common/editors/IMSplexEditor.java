/*
 * Builds the queries and commands an editor session sends for one or more IMSplexes, turns each
 * CSL response into a DisplayList, and stores saved displays and the ad hoc command history in the
 * instance's working folder. The lists imsPlexes and drivers are parallel: drivers[i] runs
 * commands for imsPlexes[i]. Parameter and system-name queries loop over every plex, but resource
 * queries, ad hoc commands, connect checks and titles use only index 0. Each run updates
 * lastResponse and records a history key through the inherited newView. runPriorCommand and
 * runPriorParametersCommand later split that key on ".." to run the query again.
 */
package com.renvolor.gpl.common.editors;

import com.renvolor.framework.common.comparator.ComparatorSource;
import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.framework.common.cslcomms.CSLResponse;
import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.displaylist.ListFieldDefn;
import com.renvolor.framework.common.editor.HistoricalEditor;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.ConsoleMessage;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.model.IMSPlex;
import com.renvolor.gpl.common.model.ParameterMemberType;
import com.renvolor.gpl.common.nl1.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Holds one or more IMSplexes together with the driver used to reach each one. The resource, view
 * and status constants below are localized labels, and every method matches a caller's selection
 * against them with equals, so callers must pass back these exact strings.
 */
public class IMSplexEditor extends HistoricalEditor {

	public static final String EC_COPYRIGHT = "(C) " + "Copyright 2011, 2016 Northwind Labs.  Northwind Confidential.";
	public static final String EC_APAR = "2.2.0.00_00016";
	public static final String EC_FMID = "HAAF220";
	public static final String EC_PID = "5655-WR2";

	/**
	 * Kept index-aligned with imsPlexes: the constructors add exactly one driver per plex, in the
	 * same order.
	 */
	private ArrayList<GPLDriver> drivers = new ArrayList<GPLDriver>();
	/**
	 * Element 0 is the plex for every repository and live resource query, ad hoc command,
	 * connect-status check and saved display title.
	 */
	private ArrayList<IMSPlex> imsPlexes = new ArrayList<IMSPlex>();
	/**
	 * Set only by the list-or-plex constructor. It names the parameters file prefix when a list is
	 * given and titles saved parameter displays; the other constructor leaves it "".
	 */
	private String displayName = "";

	public static final String resourceTypeAll = Messages.getString("IMSplexEditor_4"); //$NON-NLS-1$
	public static final String resourceTypeChangePackages = Messages.getString("IMSplexEditor_5"); //$NON-NLS-1$
	public static final String resourceTypeResourceGroups = Messages.getString("IMSplexEditor_6"); //$NON-NLS-1$
	public static final String resourceTypeIMSSystems = Messages.getString("IMSplexEditor_7"); //$NON-NLS-1$
	public static final String resourceTypeDatabases = Messages.getString("IMSplexEditor_8"); //$NON-NLS-1$
	public static final String resourceTypeDescriptorsDatabase = Messages.getString("IMSplexEditor_9"); //$NON-NLS-1$
	public static final String resourceTypeMembers = Messages.getString("IMSplexEditor_10"); //$NON-NLS-1$
	public static final String resourceTypeDescriptorsOTMA = Messages.getString("IMSplexEditor_11"); //$NON-NLS-1$
	public static final String resourceTypePrograms = Messages.getString("IMSplexEditor_12"); //$NON-NLS-1$
	public static final String resourceTypeDescriptorsProgram = Messages.getString("IMSplexEditor_13"); //$NON-NLS-1$
	public static final String resourceTypeRoutingCodes = Messages.getString("IMSplexEditor_14"); //$NON-NLS-1$
	public static final String resourceTypeDescriptorsRoutingCode = Messages.getString("IMSplexEditor_15"); //$NON-NLS-1$
	public static final String resourceTypeTransactions = Messages.getString("IMSplexEditor_16"); //$NON-NLS-1$
	public static final String resourceTypeDescriptorsTransaction = Messages.getString("IMSplexEditor_17"); //$NON-NLS-1$
	/**
	 * Resource groups are the default resource type. getResourceTypeSelections does not offer
	 * them, but getResourcesAsList still has a repository query for them.
	 */
	public static final String resourceTypeDefault = IMSplexEditor.resourceTypeResourceGroups;

	public static final String viewTypeCompare = Messages.getString("IMSplexEditor_18"); //$NON-NLS-1$
	public static final String viewTypeLive = Messages.getString("IMSplexEditor_19"); //$NON-NLS-1$
	public static final String viewTypeRepository = Messages.getString("IMSplexEditor_20"); //$NON-NLS-1$
	/**
	 * The repository view is the default. getViewTypeSelections offers it only for members.
	 */
	public static final String viewTypeDefault = IMSplexEditor.viewTypeRepository;

	/**
	 * Apart from statusTypeAll, each status picks exactly one filtered live QUERY in
	 * getResourcesAsList. A status that does not belong to a resource type adds no live query for
	 * that type.
	 */
	public static final String statusTypeAll = Messages.getString("IMSplexEditor_21"); //$NON-NLS-1$
	public static final String statusTypeDatabasesNotInit = Messages.getString("IMSplexEditor_22"); //$NON-NLS-1$
	public static final String statusTypeDatabasesStopped = Messages.getString("IMSplexEditor_23"); //$NON-NLS-1$
	public static final String statusTypeProgramsDBUnavail = Messages.getString("IMSplexEditor_24"); //$NON-NLS-1$
	public static final String statusTypeProgramsLocked = Messages.getString("IMSplexEditor_25"); //$NON-NLS-1$
	public static final String statusTypeProgramsNotInit = Messages.getString("IMSplexEditor_26"); //$NON-NLS-1$
	public static final String statusTypeProgramsStopped = Messages.getString("IMSplexEditor_27"); //$NON-NLS-1$
	public static final String statusTypeRoutingCodesActive = Messages.getString("IMSplexEditor_28"); //$NON-NLS-1$

	/**
	 * Joins the fields of a history key. For example, resource R, view V, status S and an empty
	 * search value produce "R..V..S..". When split, the trailing empty token is dropped, leaving
	 * three tokens.
	 */
	public static final String cmdDelimiter = ".."; //$NON-NLS-1$

	/**
	 * Added to every saved display file name and stripped again by getSavedDisplays. Both steps
	 * must use the same suffix.
	 */
	private String savedDisplaySfx = ".txt"; //$NON-NLS-1$
	/**
	 * The resource and command prefixes are filled only by the driver constructor; the parameters
	 * prefix is filled only by the instance constructor. Any prefix a constructor does not set
	 * stays "".
	 */
	private String savedDisplayResourcePfx = ""; //$NON-NLS-1$
	private String savedDisplayCommandPfx = ""; //$NON-NLS-1$
	private String savedDisplayParametersPfx = ""; //$NON-NLS-1$
	/**
	 * These one-letter codes select a file prefix. In getSavedDisplayPrefix and
	 * buildSavedDisplayFilename, any code other than "r" or "c" falls through to the parameters
	 * prefix.
	 */
	public static final String displayTypeResource = "r"; //$NON-NLS-1$
	public static final String displayTypeCommand = "c"; //$NON-NLS-1$
	public static final String displayTypeParameters = "p"; //$NON-NLS-1$

	public static String savedDisplayPfx = Messages.getString("IMSplexEditor_35"); //$NON-NLS-1$

	/**
	 * Base list contexts. getResourcesAsList, runCommand and getParameters add "_"-joined suffixes
	 * that identify the query.
	 */
	public static final String listContext = "GPLRes"; //$NON-NLS-1$
	public static final String listContextParameters = "GPLParms"; //$NON-NLS-1$

	/**
	 * The history file sits in the instance's working folder and holds one serialized String[].
	 * saveCommandHistory writes at most maxAdhocCmdHistory entries.
	 */
	public static final String adhocCommandsHistoryFile = Messages.getString("IMSplexEditor_2"); //$NON-NLS-1$
	public static final int maxAdhocCmdHistory = 50;

	/**
	 * Replaced by every command run and by loading a saved display, so it always holds the most
	 * recent response. Callers read it through getLastResponse.
	 */
	private CSLResponse lastResponse = null;
	/**
	 * Set only through setInstance. When it is null, lists are built with the default DisplayList
	 * constructor. getCommandHistory and saveCommandHistory dereference it, so setInstance must be
	 * called before them.
	 */
	private AppInstance instance = null;

	/**
	 * getParameterMembers clears and refills this same list, so every call returns the same object
	 * with new contents.
	 */
	private ArrayList<ParameterMemberType> parameterMembers = new ArrayList<ParameterMemberType>(); 
	
	/**
	 * Wraps a single plex with the caller's driver. The source must be an IMSPlex, or the cast
	 * throws ClassCastException. Only the resource and command file prefixes are built here;
	 * instance stays null until setInstance is called.
	 */
	public IMSplexEditor(GPLDriver driver, Object source) {

		drivers.add(driver);
		imsPlexes.add((IMSPlex) source);

		// The prefix takes the form saved-display prefix, then a localized tag, then
		// "server_repository_plex_". For server S1, repository R1 and plex P1 this gives
		// pfx+tag+"S1_R1_P1_".
		savedDisplayResourcePfx = AppInstance.savedDisplayPfx + Messages.getString("IMSplexEditor_37") + //$NON-NLS-1$
				imsPlexes.get(0).getRepository().getConnectionServer().getName() + "_" + //$NON-NLS-1$
				imsPlexes.get(0).getRepository().getName() + "_" + //$NON-NLS-1$
				imsPlexes.get(0).getName() + "_"; //$NON-NLS-1$

		savedDisplayCommandPfx = AppInstance.savedDisplayPfx + Messages.getString("IMSplexEditor_41") + //$NON-NLS-1$
				imsPlexes.get(0).getRepository().getConnectionServer().getName() + "_" + //$NON-NLS-1$
				imsPlexes.get(0).getRepository().getName() + "_" + //$NON-NLS-1$
				imsPlexes.get(0).getName() + "_"; //$NON-NLS-1$

	}

	/**
	 * Accepts either a single IMSPlex or a list of them. A new GPLDriver is created for each plex
	 * from its repository's connection server, which keeps drivers index-aligned with imsPlexes.
	 * Only the parameters prefix is built here.
	 */
	@SuppressWarnings("unchecked")
	public IMSplexEditor(AppInstance instance, Object source, String displayName) {
		// source may be a list of IMSPLEXes, or 1 single IMSPLEX

		this.displayName = displayName;

		// Any source that is not an IMSPlex is cast to a list without a check. A wrong element
		// type only fails later, when an element is read.
		if (!IMSPlex.class.isInstance(source)) {
			imsPlexes = (ArrayList<IMSPlex>) source;
			// A list has no single plex to name the file, so the caller's displayName is used
			// instead.
			savedDisplayParametersPfx = AppInstance.savedDisplayPfx + "GPLIMSPlexParms_" + displayName + "_";
			for (int idx = 0; idx < imsPlexes.size(); idx++) {
				drivers.add(new GPLDriver(instance, imsPlexes.get(idx).getRepository().getConnectionServer()));
			}
			// Returns early so the single-plex setup below does not add a second entry to
			// imsPlexes and drivers.
			return;
		}

		imsPlexes.add((IMSPlex) source);
		// Uses the same "server_repository_plex_" pattern as the other constructor, under a
		// parameters tag.
		savedDisplayParametersPfx = AppInstance.savedDisplayPfx + "GPLIMSPlexParms_" +
				imsPlexes.get(0).getRepository().getConnectionServer().getName() + "_" +
				imsPlexes.get(0).getRepository().getName() + "_" +
				imsPlexes.get(0).getName() + "_";
		drivers.add(new GPLDriver(instance, imsPlexes.get(0).getRepository().getConnectionServer()));

	}

	/**
	 * Get saved display prefix
	 */
	public String getSavedDisplayPrefix(String type) {
		// "r" selects the resource prefix and "c" the command prefix; any other value selects the
		// parameters prefix.
		if (type.equals(displayTypeResource)) {
			return savedDisplayResourcePfx ;
		} else if (type.equals(displayTypeCommand)) {
			return savedDisplayCommandPfx ;
		} else {
			return savedDisplayParametersPfx;
		}
	}

	/**
	 * Set the application instance.
	 */
	public void setInstance(AppInstance instance) {
		this.instance = instance;
	}

	/**
	 * Return resource type selections, sorted
	 */
	public static ArrayList<String> getResourceTypeSelections() {

		// Change packages, resource groups and IMS systems are not offered here, although
		// getResourcesAsList can query them. The order after sorting follows the localized label
		// text, so it varies by locale.
		ArrayList<String> selections = new  ArrayList<String>();
		selections.add(resourceTypeAll);
		selections.add(resourceTypeDatabases);
		selections.add(resourceTypeDescriptorsDatabase);
		selections.add(resourceTypeMembers);
		selections.add(resourceTypeDescriptorsOTMA);
		selections.add(resourceTypePrograms);
		selections.add(resourceTypeDescriptorsProgram);
		selections.add(resourceTypeRoutingCodes);
		selections.add(resourceTypeDescriptorsRoutingCode);
		selections.add(resourceTypeTransactions);
		selections.add(resourceTypeDescriptorsTransaction);
		Collections.sort(selections);
		return selections;

	}

	/**
	 * Return view type selections for the resource type, sorted
	 */
	public static ArrayList<String> getViewTypeSelections(String resourceType) {

		ArrayList<String> selections = new  ArrayList<String>();
		// Members may be viewed live, from the repository or compared. Every other resource type
		// can only be viewed live.
		if (resourceType.equals(resourceTypeMembers)) {
			selections.add(viewTypeCompare);
			selections.add(viewTypeLive);
			selections.add(viewTypeRepository);
		} else {
			selections.add(viewTypeLive);
		}
		Collections.sort(selections);
		return selections;

	}

	/**
	 * Return all the parameter members
	 */
	public ArrayList<ParameterMemberType> getParameterMembers() {

		// Clears the list, then sends GPLQUERY PROCLIB TYPE(TYPES) to each plex's repository and
		// wraps every response object as a ParameterMemberType. If two plexes share a repository,
		// the same members are queried twice and appear twice.
		parameterMembers.clear();
		for (int idxPlx = 0; idxPlx < imsPlexes.size(); idxPlx++) {
			String cmd = "GPLQUERY PROCLIB REPOSITORY(" + imsPlexes.get(idxPlx).getRepository().getName() + ") TYPE(TYPES)";
			CSLResponse cslResp = drivers.get(idxPlx).runGPLCommandForResponse(imsPlexes.get(idxPlx).getRepository(), cmd);
			ArrayList<CSLObject> respObjects = cslResp.getAllObjects();
			for (int idx=0; idx < respObjects.size(); idx++) {
				parameterMembers.add(new ParameterMemberType(respObjects.get(idx)));
			}
		}

		return parameterMembers;

	}	

	/**
	 * Return status type selections for the resource type and view type selected, sorted
	 */
	public static ArrayList<String> getStatusTypeSelections(String resourceType, String viewType) {

		// statusTypeAll is always present, but sorting can move it away from the first position.
		ArrayList<String> selections = new  ArrayList<String>();
		selections.add(statusTypeAll);
		// Status filters exist only in the live view: two for databases, four for programs and one
		// for routing codes. Every other combination offers only statusTypeAll.
		if (viewType.equals(viewTypeLive)) {
			if (resourceType.equals(resourceTypeDatabases)) {
				selections.add(statusTypeDatabasesNotInit);
				selections.add(statusTypeDatabasesStopped);
			} else if (resourceType.equals(resourceTypePrograms)) {
				selections.add(statusTypeProgramsDBUnavail);
				selections.add(statusTypeProgramsLocked);
				selections.add(statusTypeProgramsNotInit);
				selections.add(statusTypeProgramsStopped);
			} else if (resourceType.equals(resourceTypeRoutingCodes)) {
				selections.add(statusTypeRoutingCodesActive);
			}
		}
		Collections.sort(selections);
		return selections;

	}

	/**
	 * Validate resource type selection:
	 *   - both a resource type and a view type must be selected
	 *   - cannot view change packages or resource groups in live view
	 */
	public String validateResourceSelection(String resourceType, String viewType) {

		// Returns "" when the selection is valid, otherwise the first message that applies. Each
		// later check runs only while msg is still empty, so the order of the checks decides which
		// message is shown.
		String msg = ""; //$NON-NLS-1$
		if (resourceType.length() == 0 ||
				viewType.length() == 0) {
			msg = Messages.getString("IMSplexEditor_30"); //$NON-NLS-1$
		}
		
		// Live and compare views need the first plex to have connect status 1. The repository view
		// does not need a connection.
		if ((msg.length() == 0) && 
				(viewType.equals(IMSplexEditor.viewTypeLive) || viewType.equals(IMSplexEditor.viewTypeCompare)) &&
				(imsPlexes.get(0).getConnectStatus() != 1) ) {
			msg = Messages.getString("IMSplexEditor_46"); //$NON-NLS-1$
		}


		if (msg.length() == 0) {

			// Change packages and resource groups are rejected only in the live view. The compare
			// and repository views fall through with no message.
			if (resourceType.equals(IMSplexEditor.resourceTypeChangePackages) ||
					resourceType.equals(IMSplexEditor.resourceTypeResourceGroups)) {
				if (viewType.equals(IMSplexEditor.viewTypeLive)) {
					msg = Messages.getString("IMSplexEditor_47"); //$NON-NLS-1$
				}

			} else if (viewType.equals(IMSplexEditor.viewTypeRepository) || viewType.equals(IMSplexEditor.viewTypeCompare)) {
				// Descriptor types cannot be compared. OTMA descriptors are also rejected in the
				// repository view, because getResourcesAsList has no repository query for them.
				if (viewType.equals(IMSplexEditor.viewTypeCompare) && 
						(resourceType.equals(IMSplexEditor.resourceTypeDescriptorsDatabase) ||
								resourceType.equals(IMSplexEditor.resourceTypeDescriptorsOTMA) ||
								resourceType.equals(IMSplexEditor.resourceTypeDescriptorsProgram) ||
								resourceType.equals(IMSplexEditor.resourceTypeDescriptorsRoutingCode) ||
								resourceType.equals(IMSplexEditor.resourceTypeDescriptorsTransaction))) {
					msg = Messages.getString("IMSplexEditor_48"); //$NON-NLS-1$
				} else if (resourceType.equals(IMSplexEditor.resourceTypeDescriptorsOTMA)) {
					msg = Messages.getString("IMSplexEditor_48"); //$NON-NLS-1$
				}
			}

		}
		
		// Comparing all resource types at once is rejected as the last check.
		if (msg.length() == 0 && viewType.equals(viewTypeCompare) && resourceType.equals(IMSplexEditor.resourceTypeAll)) {
			msg = Messages.getString("IMSplexEditor_50"); //$NON-NLS-1$
		}

		return msg;

	}

	/**
	 * Validate command
	 */
	public String validateCommand(String cmd) {

		String msg = ""; //$NON-NLS-1$

		// The connection check comes before the empty-command check, so a disconnected plex
		// reports that first even when the command is blank.
		if (imsPlexes.get(0).getConnectStatus() != 1) {
			msg = Messages.getString("IMSplexEditor_52"); //$NON-NLS-1$
		}
		if (msg.length() == 0 && cmd.length() == 0) {
			msg = Messages.getString("IMSplexEditor_31"); //$NON-NLS-1$
		}

		return msg;

	}

	/**
	 * Run the GPLQUERY PROCLIB command for each IMSPLEX, or only for the given system, and fill
	 * the list with the command's response objects.  Last, set the list context.
	 */
	public DisplayList getParameters(String type, String show, String system) {

		// Builds a GPLQUERY PROCLIB list for the given type and show value. Each plex's rows are
		// tagged with that plex's name.
		DisplayList list = new DisplayList(); 
		String cmd;
		CSLResponse cslResp = null;
		boolean runningAgainstSystemOnly = false;

		for (int idxPlx = 0; idxPlx < imsPlexes.size(); idxPlx++) {
			// When system matches the lowercase message label, every plex is queried with
			// IMSPLEX(name). Any other value is treated as one IMSID.
			if (system.toLowerCase().equals(Messages.getString("IMSplexEditor_29"))) { //$NON-NLS-1$
				cmd = "GPLQUERY PROCLIB TYPE(" +
						type + ") NAME(*) SHOW(" + show + ") REPOSITORY(" +
						imsPlexes.get(idxPlx).getRepository().getName() + ") IMSPLEX(" +
						imsPlexes.get(idxPlx).getName() + ")";
			} else {
				cmd = "GPLQUERY PROCLIB TYPE(" +
						type + ") NAME(*) SHOW(" + show + ") REPOSITORY(" +
						imsPlexes.get(idxPlx).getRepository().getName() + ") IMSID(" +
						system + ")";
				// With an IMSID query the loop stops after the first plex, so the command runs
				// once, against imsPlexes[0] and its repository.
				runningAgainstSystemOnly = true;
			}
			cslResp = drivers.get(idxPlx).runGPLCommandForResponse(imsPlexes.get(idxPlx).getRepository(), cmd);
			// A null response is skipped, so the returned list can be empty but is never null.
			if (cslResp != null) {
				ArrayList<CSLObject> respObjects = cslResp.getAllObjects();
				list.addFieldDefns(cslResp.getFieldDefns(), null);
				for (int idx=0; idx < respObjects.size(); idx++) {
					list.addRow(respObjects.get(idx), null, imsPlexes.get(idxPlx).getName());	
				}
			}
			if (runningAgainstSystemOnly) break;
		}		
	
		setListRunTime(list);

		// For example, type T and show S give the context "GPLParms_T_S".
		list.setContext(IMSplexEditor.listContextParameters + "_" + type + "_" + show);

		// Records "type..show..system" as the history key that runPriorParametersCommand splits.
		newView(type + IMSplexEditor.cmdDelimiter + show + IMSplexEditor.cmdDelimiter + system, null);

		return list;

	}

	/**
	 * Run the GPLQUERY IMS command to retrieve the system names.  Collect the member names
	 * of the response objects belonging to each IMSPLEX of this editor.
	 */
	public ArrayList<String> getRepositorySystemNames() {

		// Sends GPLQUERY IMS to each plex's repository. That query is not limited to one IMSplex,
		// so only objects whose IMSplex field equals the plex's name are kept, and their Member
		// field is collected.
		String cmd;
		ArrayList<String> systems = new ArrayList<String>();
		Iterator<CSLObject> itObj;
		CSLObject obj;
		ArrayList<CSLObject> objects;

		for (int idx = 0; idx < imsPlexes.size(); idx++) {
			cmd = "GPLQUERY IMS NAME(*) SHOW(ALL) REPOSITORY(" + imsPlexes.get(idx).getRepository().getName() + ")"; //$NON-NLS-1$//$NON-NLS-2$
			objects = drivers.get(idx).runGPLCommand(imsPlexes.get(idx).getRepository(), cmd);

			itObj = objects.iterator();
			while (itObj.hasNext()) {
				obj = itObj.next();

				if (imsPlexes.get(idx).getName().equals(obj.getFieldValueByLlbl("IMSplex"))) { //$NON-NLS-1$
					systems.add(obj.getFieldValueByLlbl("Member")); //$NON-NLS-1$
				}
			}
		}
		// Sorted alphabetically across all plexes; duplicates are kept.
		Collections.sort(systems);

		return systems;

	}

	/**
	 * Run queries for the resource type requested, for all statuses, and return a single DisplayList
	 * of all the resources.
	 */
	public DisplayList getResourcesAsList(String resourceType, String searchValue, String viewType) {
		// Defaults the status to statusTypeAll, which selects the unfiltered live queries.
		return getResourcesAsList(resourceType, searchValue, viewType, statusTypeAll);
	}
	
	/**
	 * Run queries for the resource type, view type and status requested and return a single DisplayList
	 * of all the resources.
	 */
	public DisplayList getResourcesAsList(String resourceType, String searchValue, String viewType, String statusType) {

		// Chooses repository GPLQUERY commands and live QUERY commands from the resource, view and
		// status selections, then runs them in that order and merges every response into one list.
		// It finally sets key fields and layout, stamps the run time and records a four-field
		// history key.
		String cmd = ""; //$NON-NLS-1$
		CSLResponse cslResp = null;
		ArrayList<CSLObject> resources = new ArrayList<CSLObject>();
		
		// repository-only selections
		String cmdReposCP = "GPLQUERY CP SHOW(ALL) IMSPLEX(" + 
				imsPlexes.get(0).getName() + ") REPOSITORY(" + 
				imsPlexes.get(0).getRepository().getName() + ")"; //$NON-NLS-1$
		String cmdReposDB = "GPLQUERY DB NAME(*) SHOW(ALL) IMSPLEX(" + 
				imsPlexes.get(0).getName() + ") REPOSITORY(" +
				imsPlexes.get(0).getRepository().getName() + ")"; //$NON-NLS-1$
		String cmdReposIMS = "GPLQUERY IMS NAME(*) SHOW(ALL) IMSPLEX(" + 
				imsPlexes.get(0).getName() + ") REPOSITORY(" +
				imsPlexes.get(0).getRepository().getName() + ")"; //$NON-NLS-1$
		String cmdReposPGM = "GPLQUERY PGM NAME(*) SHOW(ALL) IMSPLEX(" + 
				imsPlexes.get(0).getName() + ") REPOSITORY(" +
				imsPlexes.get(0).getRepository().getName() + ")"; //$NON-NLS-1$
		String cmdReposRG = "GPLQUERY RG NAME(*) SHOW(ALL) IMSPLEX(" + 
				imsPlexes.get(0).getName() + ") REPOSITORY(" +
				imsPlexes.get(0).getRepository().getName() + ")"; //$NON-NLS-1$
		String cmdReposRTC = "GPLQUERY RTC NAME(*) SHOW(ALL) IMSPLEX(" + 
				imsPlexes.get(0).getName() + ") REPOSITORY(" +
				imsPlexes.get(0).getRepository().getName() + ")"; //$NON-NLS-1$
		String cmdReposTran = "GPLQUERY TRAN NAME(*) SHOW(ALL) IMSPLEX(" + 
				imsPlexes.get(0).getName() + ") REPOSITORY(" +
				imsPlexes.get(0).getRepository().getName() + ")"; //$NON-NLS-1$
		String cmdReposDBDesc = "GPLQUERY DBDESC NAME(*) SHOW(ALL) IMSPLEX(" + 
				imsPlexes.get(0).getName() + ") REPOSITORY(" +
				imsPlexes.get(0).getRepository().getName() + ")"; //$NON-NLS-1$
		String cmdReposPGMDesc = "GPLQUERY PGMDESC NAME(*) SHOW(ALL) IMSPLEX(" + 
				imsPlexes.get(0).getName() + ") REPOSITORY(" +
				imsPlexes.get(0).getRepository().getName() + ")"; //$NON-NLS-1$
		String cmdReposRTCDesc = "GPLQUERY RTCDESC NAME(*) SHOW(ALL) IMSPLEX(" + 
				imsPlexes.get(0).getName() + ") REPOSITORY(" +
				imsPlexes.get(0).getRepository().getName() + ")"; //$NON-NLS-1$
		String cmdReposTranDesc = "GPLQUERY TRANDESC NAME(*) SHOW(ALL) IMSPLEX(" + 
				imsPlexes.get(0).getName() + ") REPOSITORY(" +
				imsPlexes.get(0).getRepository().getName() + ")"; //$NON-NLS-1$
		String cmdReposMbr = "GPLQUERY PLEX IMSPLEX(" +
				imsPlexes.get(0).getName() + ") REPOSITORY(" +
				imsPlexes.get(0).getRepository().getName() + ")"; //$NON-NLS-1$

		// live-only selections
		String cmdLiveDB = "QUERY DB NAME(*) SHOW(ALL)"; //$NON-NLS-1$
		String cmdLiveDBStopped = "QUERY DB NAME(*) SHOW(ALL) STATUS(STOACC,STOSCHD,STOUPDS)"; //$NON-NLS-1$
		String cmdLiveDBNotInit = "QUERY DB NAME(*) SHOW(ALL) STATUS(NOTINIT)"; //$NON-NLS-1$
		String cmdLiveIMS = "QUERY IMSPLEX NAME(*) TYPE(IMS) SHOW(ALL)"; //$NON-NLS-1$
		String cmdLiveMbr = "QUERY IMSPLEX SHOW(ALL)";
		String cmdLivePGM = "QUERY PGM NAME(*) SHOW(ALL)"; //$NON-NLS-1$
		String cmdLivePGMDBUnavail = "QUERY PGM NAME(*) SHOW(ALL) STATUS(DB-NOTAVL)"; //$NON-NLS-1$
		String cmdLivePGMLocked = "QUERY PGM NAME(*) SHOW(ALL) STATUS(LOCK)"; //$NON-NLS-1$
		String cmdLivePGMNotInit = "QUERY PGM NAME(*) SHOW(ALL) STATUS(NOTINIT)"; //$NON-NLS-1$
		String cmdLivePGMStopped = "QUERY PGM NAME(*) SHOW(ALL) STATUS(STOSCHD)"; //$NON-NLS-1$
		String cmdLiveRTC = "QUERY RTC NAME(*) SHOW(ALL)"; //$NON-NLS-1$
		String cmdLiveRTCActive = "QUERY RTC NAME(*) SHOW(ALL) STATUS(ACTIVE)"; //$NON-NLS-1$
		// The transaction query uses SHOW(LOCAL) and has no status variants.
		String cmdLiveTran = "QUERY TRAN NAME(*) SHOW(LOCAL)"; //$NON-NLS-1$
		String cmdLiveDBDesc = "QUERY DBDESC NAME(*) SHOW(ALL)"; //$NON-NLS-1$
		String cmdLiveOTMADesc = "QUERY OTMADESC NAME(*) SHOW(ALL)"; //$NON-NLS-1$
		String cmdLivePGMDesc = "QUERY PGMDESC NAME(*) SHOW(ALL)"; //$NON-NLS-1$
		String cmdLiveRTCDesc = "QUERY RTCDESC NAME(*) SHOW(ALL)"; //$NON-NLS-1$
		String cmdLiveTranDesc = "QUERY TRANDESC NAME(*) SHOW(ALL)"; //$NON-NLS-1$

		// GPL commands go to the repository and DRD commands go to IMS. The compare view fills
		// both lists, so the same list gets rows from both sources.
		ArrayList<String> gplCmdsToRun = new ArrayList<String>();
		ArrayList<String> drdCmdsToRun = new ArrayList<String>();

		// These aliases map each type's own name column to a common Name column. They are applied
		// only for statusTypeAll... only for the All resource type, so rows of different types
		// line up under one Name field. Live rows also alias DestName.
		ArrayList<String> reposNameAliases = new ArrayList<String>();
		ArrayList<String> liveNameAliases = new ArrayList<String>();
		ArrayList<String> fixedFields = new ArrayList<String>();

		reposNameAliases.add("DBName=Name"); //$NON-NLS-1$
		reposNameAliases.add("PgmName=Name"); //$NON-NLS-1$
		reposNameAliases.add("Rtcode=Name"); //$NON-NLS-1$
		reposNameAliases.add("Trancode=Name"); //$NON-NLS-1$
		reposNameAliases.add("DescName=Name"); //$NON-NLS-1$

		liveNameAliases.add("DBName=Name"); //$NON-NLS-1$
		liveNameAliases.add("PgmName=Name"); //$NON-NLS-1$
		liveNameAliases.add("Rtcode=Name"); //$NON-NLS-1$
		liveNameAliases.add("Trancode=Name"); //$NON-NLS-1$
		liveNameAliases.add("DescName=Name"); //$NON-NLS-1$
		liveNameAliases.add("DestName=Name"); //$NON-NLS-1$

		// The All type adds the database, program, routing code and transaction queries and their
		// four descriptor queries. Change packages, IMS systems, resource groups and members are
		// queried only when chosen directly.
		if (viewType.equals(IMSplexEditor.viewTypeRepository) || viewType.equals(IMSplexEditor.viewTypeCompare)) {
			if (resourceType.equals(resourceTypeChangePackages)) {
				gplCmdsToRun.add(cmdReposCP);
			}
			if (resourceType.equals(resourceTypeDatabases) || resourceType.equals(resourceTypeAll)) {
				gplCmdsToRun.add(cmdReposDB);
			}
			if (resourceType.equals(resourceTypeIMSSystems)) {
				gplCmdsToRun.add(cmdReposIMS);
			}
			if (resourceType.equals(resourceTypePrograms) || resourceType.equals(resourceTypeAll)) {
				gplCmdsToRun.add(cmdReposPGM);
			}
			if (resourceType.equals(resourceTypeResourceGroups)) {
				gplCmdsToRun.add(cmdReposRG);			
			}
			if (resourceType.equals(resourceTypeRoutingCodes) || resourceType.equals(resourceTypeAll)) {
				gplCmdsToRun.add(cmdReposRTC);			
			}
			if (resourceType.equals(resourceTypeTransactions) || resourceType.equals(resourceTypeAll)) {
				gplCmdsToRun.add(cmdReposTran);			
			}
			if (resourceType.equals(resourceTypeDescriptorsDatabase) || resourceType.equals(resourceTypeAll)) {
				gplCmdsToRun.add(cmdReposDBDesc);			
			}
			if (resourceType.equals(resourceTypeDescriptorsProgram) || resourceType.equals(resourceTypeAll)) {
				gplCmdsToRun.add(cmdReposPGMDesc);			
			}
			if (resourceType.equals(resourceTypeDescriptorsRoutingCode) || resourceType.equals(resourceTypeAll)) {
				gplCmdsToRun.add(cmdReposRTCDesc);			
			}
			if (resourceType.equals(resourceTypeDescriptorsTransaction) || resourceType.equals(resourceTypeAll)) {
				gplCmdsToRun.add(cmdReposTranDesc);			
			}
			if (resourceType.equals(resourceTypeMembers)) {
				gplCmdsToRun.add(cmdReposMbr);			
			}
		}
		// Each status filter picks at most one query per type. For example, All with the
		// databases-stopped status adds the stopped-DB query and the descriptor and transaction
		// queries, but no program or routing code query.
		if (viewType.equals(IMSplexEditor.viewTypeLive) || viewType.equals(IMSplexEditor.viewTypeCompare)) {			
			if (resourceType.equals(resourceTypeDatabases) || resourceType.equals(resourceTypeAll)) {
				if (statusType.equals(statusTypeAll)) drdCmdsToRun.add(cmdLiveDB);			
				if (statusType.equals(statusTypeDatabasesNotInit)) drdCmdsToRun.add(cmdLiveDBNotInit);			
				if (statusType.equals(statusTypeDatabasesStopped)) drdCmdsToRun.add(cmdLiveDBStopped);			
			}
			if (resourceType.equals(resourceTypeDescriptorsDatabase) || resourceType.equals(resourceTypeAll)) {
				drdCmdsToRun.add(cmdLiveDBDesc);			
			}
			if (resourceType.equals(resourceTypeDescriptorsOTMA) || resourceType.equals(resourceTypeAll)) {
				drdCmdsToRun.add(cmdLiveOTMADesc);			
			}
			if (resourceType.equals(resourceTypeDescriptorsProgram) || resourceType.equals(resourceTypeAll)) {
				drdCmdsToRun.add(cmdLivePGMDesc);			
			}
			if (resourceType.equals(resourceTypeDescriptorsRoutingCode) || resourceType.equals(resourceTypeAll)) {
				drdCmdsToRun.add(cmdLiveRTCDesc);			
			}
			if (resourceType.equals(resourceTypeDescriptorsTransaction) || resourceType.equals(resourceTypeAll)) {
				drdCmdsToRun.add(cmdLiveTranDesc);			
			}
			if (resourceType.equals(resourceTypeIMSSystems)) {
				drdCmdsToRun.add(cmdLiveIMS);			
			}
			if (resourceType.equals(resourceTypeMembers)) {
				drdCmdsToRun.add(cmdLiveMbr);			
			}
			if (resourceType.equals(resourceTypePrograms) || resourceType.equals(resourceTypeAll)) {
				if (statusType.equals(statusTypeAll)) drdCmdsToRun.add(cmdLivePGM);			
				if (statusType.equals(statusTypeProgramsLocked)) drdCmdsToRun.add(cmdLivePGMLocked);			
				if (statusType.equals(statusTypeProgramsNotInit)) drdCmdsToRun.add(cmdLivePGMNotInit);			
				if (statusType.equals(statusTypeProgramsStopped)) drdCmdsToRun.add(cmdLivePGMStopped);			
				if (statusType.equals(statusTypeProgramsDBUnavail)) drdCmdsToRun.add(cmdLivePGMDBUnavail);			
			}
			if (resourceType.equals(resourceTypeRoutingCodes) || resourceType.equals(resourceTypeAll)) {
				if (statusType.equals(statusTypeAll)) drdCmdsToRun.add(cmdLiveRTC);			
				if (statusType.equals(statusTypeRoutingCodesActive)) drdCmdsToRun.add(cmdLiveRTCActive);			
			}
			if (resourceType.equals(resourceTypeTransactions) || resourceType.equals(resourceTypeAll)) {
				drdCmdsToRun.add(cmdLiveTran);			
			}
		}
		
		DisplayList list;
		if (instance != null) {
			list = new DisplayList(instance.getInstance()); 
		} else {
			list = new DisplayList(); 
		}
		// With All, only the fields common to the merged responses are shown.
		list.setShowCommonFieldsOnly(resourceType.equals(resourceTypeAll) ? true : false);
		if (viewType.equals(viewTypeCompare)) {
			list.setCompareRows(true);
		}
		String context = IMSplexEditor.listContext;
		if (viewType.equals(viewTypeCompare)) {
			context += "_COMPARE";
		} else if (viewType.equals(viewTypeLive)) {
			context += "_QUERY";
		} else {
			context += "_GPLQUERY";
		}
		// For a single type, the context takes the second word of the first command, and
		// repository commands win over live ones. For example, comparing databases turns "GPLQUERY
		// DB NAME(*)..." into "GPLRes_COMPARE_DB". If neither command list is filled, get(0)
		// throws IndexOutOfBoundsException.
		if (resourceType.equals(resourceTypeAll)) {
			context += "_ALL";
		} else if (gplCmdsToRun.size() > 0) {
			int space1st = gplCmdsToRun.get(0).indexOf(" ");
			int space2nd = gplCmdsToRun.get(0).indexOf(" ", space1st + 1);
			context += "_" + gplCmdsToRun.get(0).subSequence(space1st + 1, space2nd);
		} else {
			int space1st = drdCmdsToRun.get(0).indexOf(" ");
			int space2nd = drdCmdsToRun.get(0).indexOf(" ", space1st + 1);
			context += "_" + drdCmdsToRun.get(0).subSequence(space1st + 1, space2nd);
		}
		list.setContext(context);

		Iterator<String> itCmd = gplCmdsToRun.iterator();
		Iterator<CSLObject> itRes;
		while (itCmd.hasNext()) {
			cmd = itCmd.next();
			// fixedFields is reused from one command to the next, so it is cleared before each
			// command to avoid tagging rows with the previous command's ResourceType.
			fixedFields.clear();
			cslResp = drivers.get(0).runGPLCommandForResponse(imsPlexes.get(0).getRepository(), cmd);
			// Overwritten on each command, so after the method it holds the response of the last
			// command run, which is the last live command when any live command ran.
			this.lastResponse = cslResp;
			resources = cslResp.getAllObjects();
			// For All, each row gets a ResourceType fixed field. Together with Name and MbrName it
			// forms the key set below, so a database and a program with the same name stay
			// distinct rows.
			if (resourceType.equals(IMSplexEditor.resourceTypeAll)) {
				list.addFieldDefns(cslResp.getFieldDefns(), reposNameAliases);
				if (cmd.equals(cmdReposDB)) fixedFields.add("ResourceType=DB");
				if (cmd.equals(cmdReposPGM)) fixedFields.add("ResourceType=PGM");
				if (cmd.equals(cmdReposRTC)) fixedFields.add("ResourceType=RTC");
				if (cmd.equals(cmdReposTran)) fixedFields.add("ResourceType=TRAN");
				if (cmd.equals(cmdReposDBDesc)) fixedFields.add("ResourceType=DBDESC");
				if (cmd.equals(cmdReposPGMDesc)) fixedFields.add("ResourceType=PGMDESC");
				if (cmd.equals(cmdReposRTCDesc)) fixedFields.add("ResourceType=RTCDESC");
				if (cmd.equals(cmdReposTranDesc)) fixedFields.add("ResourceType=TRANDESC");
			} else {
				list.addFieldDefns(cslResp.getFieldDefns(), null);					
			}
			itRes = resources.iterator();
			while (itRes.hasNext()) {
				// Repository rows carry one message label as their third argument, and live rows
				// at the loop below carry a different one.
				list.addRow(itRes.next(), fixedFields, Messages.getString("IMSplexEditor_0"));
			}
		}
		
		itCmd = drdCmdsToRun.iterator();
		while (itCmd.hasNext()) {
			cmd = itCmd.next();
			fixedFields.clear();
			// Sent through DRD to the first plex with route "*".
			cslResp = drivers.get(0).runDRDCommandForResponse(imsPlexes.get(0), "*", cmd);
			this.lastResponse = cslResp;
			resources = cslResp.getAllObjects();
			if (resourceType.equals(IMSplexEditor.resourceTypeAll)) {
				list.addFieldDefns(cslResp.getFieldDefns(), liveNameAliases);
				if (cmd.equals(cmdLiveDB)) fixedFields.add("ResourceType=DB");
				if (cmd.equals(cmdLivePGM)) fixedFields.add("ResourceType=PGM");
				if (cmd.equals(cmdLiveRTC)) fixedFields.add("ResourceType=RTC");
				if (cmd.equals(cmdLiveTran)) fixedFields.add("ResourceType=TRAN");
				if (cmd.equals(cmdLiveDBDesc)) fixedFields.add("ResourceType=DBDESC");
				if (cmd.equals(cmdLiveOTMADesc)) fixedFields.add("ResourceType=OTMADESC");
				if (cmd.equals(cmdLivePGMDesc)) fixedFields.add("ResourceType=PGMDESC");
				if (cmd.equals(cmdLiveRTCDesc)) fixedFields.add("ResourceType=RTCDESC");
				if (cmd.equals(cmdLiveTranDesc)) fixedFields.add("ResourceType=TRANDESC");
				if (cmd.equals(cmdLiveTran)) fixedFields.add("ResourceType=TRAN");
			} else {
				list.addFieldDefns(cslResp.getFieldDefns(), null);					
			}
			itRes = resources.iterator();
			while (itRes.hasNext()) {
				list.addRow(itRes.next(), fixedFields, Messages.getString("IMSplexEditor_119"));
			}
		}

		// For All, keys are ResourceType, Name and MbrName. Any field that is not present in every
		// row is also hidden, on top of the fields the server already hides.
		if (resourceType.equals(IMSplexEditor.resourceTypeAll)) {
			list.setKeyFields("ResourceType;Name;MbrName");
			ArrayList<ListFieldDefn> fields = list.getFieldDefns(false);
			for (ListFieldDefn fieldDefn : fields) {
				fieldDefn.setHiddenByServer(fieldDefn.isHiddenByServer() || (! fieldDefn.isInAllRows()));					
			}
		}
		// The default layout captures the key fields and hidden flags set above.
		list.saveDefaultLayout();
		
		setListRunTime(list);

		// set the search filter after the default layout has been saved
		list.setContainValue(searchValue);

		// Records "resource..view..status..search" as the key that runPriorCommand splits into
		// four tokens. An empty search value leaves a trailing "..", which split drops.
		newView(resourceType + IMSplexEditor.cmdDelimiter + viewType + IMSplexEditor.cmdDelimiter + statusType + IMSplexEditor.cmdDelimiter + searchValue, null);

		return list;

	}

	/**
	 * Run the given command and create the list from the response.
	 * If the command begins with 'GPL', run it as a GPL command against the repository.
	 * Otherwise, send the command to IMS via DRD.
	 */
	public DisplayList runCommand(String cmd, String addressCaption) {

		// The context is built from the first two words, uppercased. "query tran x" gives
		// "GPLRes_QUERY_TRAN". "query tran" has no second space, so space2nd becomes the length
		// and the result is the same. "qry" has no space at all and gives "GPLRes_QRY".
		String context = IMSplexEditor.listContext;
		int space1st = cmd.indexOf(" ");
		int space2nd = cmd.indexOf(" ", space1st + 1);
		if (space2nd < 0) space2nd = cmd.length();
		if (space1st >= 0) {
			context += "_" + cmd.substring(0, space1st).toUpperCase() + "_" + cmd.substring(space1st + 1, space2nd).toUpperCase();
		} else {
			context += "_" + cmd.toUpperCase();
		}

		// The "gpl" test ignores case. runGPLCommand sets no context of its own, so the context is
		// applied afterwards; runGPLCommand also records the view and the run time.
		if (cmd.toLowerCase().startsWith("gpl")) {
			DisplayList list = runGPLCommand(cmd, addressCaption);
			list.setContext(context);
			return list;
		}

		CSLResponse cslResp = null;
		ArrayList<CSLObject> resources = new ArrayList<CSLObject>();
		DisplayList list;
		if (instance != null) {
			list = new DisplayList(instance.getInstance());
		} else {
			list = new DisplayList();
		}
		list.setShowCommonFieldsOnly(false);
		list.setContext(context);
		// Any command that is not a GPL command is sent to IMS through the first plex's driver
		// with route "*". Its rows carry no fixed fields and no row label.
		cslResp = drivers.get(0).runDRDCommandForResponse(imsPlexes.get(0), "*", cmd);
		this.lastResponse = cslResp;
		resources = cslResp.getAllObjects();
		list.addFieldDefns(cslResp.getFieldDefns(), null);
		Iterator<CSLObject> itRes = resources.iterator();
		while (itRes.hasNext()) {
			list.addRow(itRes.next(), null);
		}

		setListRunTime(list);

		newView(cmd, addressCaption);

		return list;

	}

	/**
	 * Run the given command against the repository and create the list from the response.
	 */
	public DisplayList runGPLCommand(String cmd, String addressCaption) {

		// Runs the command against the first plex's repository with no aliases or fixed fields. It
		// sets no list context; runCommand adds one afterwards.
		CSLResponse cslResp = null;
		ArrayList<CSLObject> resources = new ArrayList<CSLObject>();
		DisplayList list;
		if (instance != null) {
			list = new DisplayList(instance.getInstance());
		} else {
			list = new DisplayList();
		}
		list.setShowCommonFieldsOnly(false);
		cslResp = drivers.get(0).runGPLCommandForResponse(imsPlexes.get(0).getRepository(), cmd);
		this.lastResponse = cslResp;
		resources = cslResp.getAllObjects();
		list.addFieldDefns(cslResp.getFieldDefns(), null);
		Iterator<CSLObject> itRes = resources.iterator();
		while (itRes.hasNext()) {
			list.addRow(itRes.next(), null);
		}

		setListRunTime(list);

		newView(cmd, addressCaption);

		return list;

	}

	/**
	 * Run the given command from the prior list and return the prior list.  The command is either
	 * a simple IMS type command, e.g. '/DIS DB', or a resource selection of the form
	 * resourceType..viewType, optionally followed by ..statusType and ..searchValue.
	 */
	public DisplayList runPriorCommand(int seq) {

		// Chooses the replay path from the stored key. A key with no ".." is a raw command, which
		// runs again with its stored address caption. Any other key is split into resource, view,
		// status and search.
		String resType = ""; //$NON-NLS-1$
		String status = ""; //$NON-NLS-1$
		String srchVal = ""; //$NON-NLS-1$
		String view = ""; //$NON-NLS-1$
		String priorCommand = getPriorCommand(seq);
		DisplayList list = null;

		if (priorCommand.indexOf(IMSplexEditor.cmdDelimiter) < 0) {
			list = runCommand(priorCommand, getPriorAddress(seq));
		} else {
			// Spaces around the delimiter are removed first. "R .. V .. S" becomes "R..V..S",
			// which splits into [R, V, S] with an empty search value.
			String[] tokens = (priorCommand.replace(" " + IMSplexEditor.cmdDelimiter + " ", IMSplexEditor.cmdDelimiter)).split(Pattern.quote(IMSplexEditor.cmdDelimiter));
			if (tokens.length > 0) {
				resType = tokens[0];
				view = tokens[1];
				// A key with only two tokens leaves status as "". getResourcesAsList then adds
				// none of the status-filtered database, program or routing code live queries.
				if (tokens.length > 2) status = tokens[2];
				if (tokens.length > 3) srchVal = tokens[3];
				list = getResourcesAsList(resType, srchVal, view, status);
			}
		}
		setListRunTime(list);
		return list;

	}


	/**
	 * Run the given command from the prior list and return the prior list.  
	 */
	public DisplayList runPriorParametersCommand(int seq) {

		String type = ""; //$NON-NLS-1$
		String show = ""; //$NON-NLS-1$
		String system = ""; //$NON-NLS-1$
		String priorCommand = getPriorCommand(seq);
		DisplayList list = null;

		// Splits "type..show..system" the same way. Any token that is missing stays "", and
		// getParameters treats an empty system as an IMSID.
		String[] tokens = (priorCommand.replace(" " + IMSplexEditor.cmdDelimiter + " ", IMSplexEditor.cmdDelimiter)).split(Pattern.quote(IMSplexEditor.cmdDelimiter));
		if (tokens.length > 0) {
			type = tokens[0];
			if (tokens.length > 1) show = tokens[1];
			if (tokens.length > 2) system = tokens[2];
			list = getParameters(type, show, system);
		}
		setListRunTime(list);
		return list;

	}

	/**
	 * Set the time the list was run based on the locale.
	 */
	private void setListRunTime(DisplayList list) {
		
		// Stamps the time at the moment of the call, in the default locale's medium date and time
		// style.
		list.setTimeRun(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, 
				DateFormat.MEDIUM).format
				((new Date()).getTime()));
		
	}
	
	/**
	 * Save the results of the editor session as a resource display definition.
	 */
	public String saveDisplay(AppInstance instance, String desc, String command,
			String resourceType, String viewType, String searchValue,
			String addressCaption, DisplayList list) {
		// This overload saves without a response; the next one adds statusTypeAll as the status.
		return saveDisplay(instance, desc, command, resourceType, viewType, searchValue, addressCaption, list, null);
	}
	
	/**
	 * Save the results of the editor session as a resource display definition.
	 */
	public String saveDisplay(AppInstance instance, String desc, String command,
			String resourceType, String viewType, String searchValue,
			String addressCaption, DisplayList list, CSLResponse response) {

		return saveDisplay(instance, desc, command, resourceType, viewType, statusTypeAll,
				searchValue, addressCaption, list, response);

	}

	/**
	 * Save the results of the editor session as a resource display definition.
	 */
	public String saveDisplay(AppInstance instance, String desc, String command,
			String resourceType, String viewType, String statusType, String searchValue,
			String addressCaption, DisplayList list, CSLResponse response) {

		// An empty command saves a resource display and any other command saves a command display.
		// The same test then picks the file prefix below, so the type and the file name always
		// agree.
		SavedIMSplexEditorDisplay disp = new SavedIMSplexEditorDisplay(instance);

		if (command.length() == 0) {
			disp.setDisplayType(IMSplexEditor.displayTypeResource);
		} else {
			disp.setDisplayType(IMSplexEditor.displayTypeCommand);
		}
		disp.setResourceType(resourceType);
		disp.setCommand(command);
		disp.setViewType(viewType);
		disp.setStatusType(statusType);
		disp.setSearchValue(searchValue);
		disp.setAddressCaption(addressCaption);
		disp.setList(list);
		disp.setResponse(response);
		// The title starts with the first plex's display name, followed by "/" and the
		// description.
		disp.setTitle(imsPlexes.get(0).getDisplayName() + "/" + desc);

		File saveFile;
		if (command.length() == 0) {
			saveFile = new File(instance.getWorkingFolder(), buildSavedDisplayFilename(instance, desc, IMSplexEditor.displayTypeResource));
		} else {
			saveFile = new File(instance.getWorkingFolder(), buildSavedDisplayFilename(instance, desc, IMSplexEditor.displayTypeCommand));			
		}

		return disp.save(instance, saveFile);

	}

	/**
	 * Retrieve the command history by deserializing the history file.
	 */
	public String[] getCommandHistory() {

		// Returns null when no history file exists yet or when reading fails. A bad cast from
		// readObject is also caught by the Throwable clause and sent to the console.
		String[] cmds = null;

		File file = new File(instance.getWorkingFolder(), IMSplexEditor.adhocCommandsHistoryFile);

		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			cmds = (String[])in.readObject();			
		} catch (FileNotFoundException e) {
			// no history saved yet
		} catch (Throwable e) {
			instance.addConsoleMessage(e);
		}

		return cmds;

	}

	/**
	 * Save the ad hoc command history.
	 */
	public void saveCommandHistory(String[] cmds) {

		ObjectOutputStream out = null;
		String[] saveCmds;

		// save at most the max number of commands
		if (cmds.length <= IMSplexEditor.maxAdhocCmdHistory) {
			saveCmds = new String[cmds.length];
		} else {
			saveCmds = new String[IMSplexEditor.maxAdhocCmdHistory];
		}
		for (int idx = 0; idx < saveCmds.length; idx++) {
			saveCmds[idx] = cmds[idx];
		}

		File saveFile = new File(instance.getWorkingFolder(), IMSplexEditor.adhocCommandsHistoryFile);		

		try {
			// Overwrites any earlier history file. Failures are reported to the console instead of
			// being thrown.
			out = new ObjectOutputStream(new FileOutputStream(saveFile.getAbsolutePath()));
			out.writeObject(saveCmds);
			out.flush();
			out.close();
		} catch (Throwable e) {
			instance.addConsoleMessage(e);
		}

	}

	/**
	 * Save the results of the editor session parameters as a resource display definition.
	 */
	public String saveParameterDisplay(AppInstance instance, String desc, String type, String show, String system,
			String addressCaption, DisplayList list, CSLResponse response) {

		SavedIMSplexParameterEditorDisplay disp = new SavedIMSplexParameterEditorDisplay(instance);
		disp.setType(type);
		disp.setShow(show);
		disp.setSystem(system);		
		disp.setAddressCaption(addressCaption);
		disp.setList(list);
		disp.setResponse(response);
		// The title uses displayName, which is "" when the editor was built with the driver
		// constructor.
		disp.setTitle(displayName + "/" + desc);
		File saveFile = new File(instance.getWorkingFolder(), buildSavedDisplayFilename(instance, desc, displayTypeParameters));
		return disp.save(instance, saveFile);

	}

	/**
	 * Load the saved parameters display from its file storage and keep its response.
	 */
	public SavedIMSplexParameterEditorDisplay getSavedParametersDisplay(AppInstance instance, String desc, String type) {

		// Loading a display also replaces lastResponse with the saved response, so getLastResponse
		// returns what was loaded.
		SavedIMSplexParameterEditorDisplay disp = 
				new SavedIMSplexParameterEditorDisplay(instance, getSavedDisplayFile(instance, desc, type));
		lastResponse = disp.getResponse();
		return disp;

	}

	/**
	 * Delete the saved parameters display file.
	 */
	public void deleteParameterDisplay(AppInstance instance, String desc, SavedIMSplexParameterEditorDisplay display) {

		File dispFile;
		// The file name always comes from the parameters prefix; the display argument is not
		// consulted. A failed delete only adds a console message naming desc.
		dispFile = new File(instance.getWorkingFolder(), buildSavedDisplayFilename(instance, desc, displayTypeParameters));
		boolean deleted = dispFile.delete();
		if (! deleted) {
			instance.addConsoleMessage(
					new ConsoleMessage(Messages.getString("IMSplexEditor_130") + desc));
		}

	}

	/**
	 * Delete the saved display file.
	 */
	public void deleteDisplay(AppInstance instance, String desc, SavedIMSplexEditorDisplay display) {

		File dispFile;
		// The prefix is chosen from the display's own type, so a resource display and a command
		// display with the same description delete different files.
		dispFile = new File(instance.getWorkingFolder(), buildSavedDisplayFilename(instance, desc, display.getDisplayType()));
		boolean deleted = dispFile.delete();
		if (! deleted) {
			instance.addConsoleMessage(
					new ConsoleMessage(Messages.getString("IMSplexEditor_130") + desc));
		}

	}

	/**
	 * Load the saved display from its file storage and keep its response.
	 */
	public SavedIMSplexEditorDisplay getSavedDisplay(AppInstance instance, String desc, String type) {

		SavedIMSplexEditorDisplay disp = new SavedIMSplexEditorDisplay(instance, getSavedDisplayFile(instance, desc, type));
		lastResponse = disp.getResponse();
		return disp;

	}

	/**
	 * Return the File object for this object.
	 */
	public File getSavedDisplayFile(AppInstance instance, String desc, String type) {
		// The type code selects the prefix, in the same way as buildSavedDisplayFilename.
		return new File(instance.getWorkingFolder(), buildSavedDisplayFilename(instance, desc, type));
	}

	/**
	 * Build the saved display file name from the prefix, user description and suffix.
	 */
	private String buildSavedDisplayFilename(AppInstance instance, String desc, String type) {
		// Gives prefix + description + ".txt"; any code other than "r" or "c" uses the parameters
		// prefix.
		if (type.equals(displayTypeResource)) {
			return savedDisplayResourcePfx + desc + this.savedDisplaySfx;
		} else if (type.equals(displayTypeCommand)) {
			return savedDisplayCommandPfx + desc + this.savedDisplaySfx;
		} else {
			return savedDisplayParametersPfx + desc + this.savedDisplaySfx;			
		}
	}

	/**
	 * Build the saved display file name from its description.
	 */
	public String getSavedDisplayFilename(String desc, String type) {
		// Removes the shared saved-display prefix and leaves the name without the suffix. For
		// example, prefix+tag+"S1_R1_P1_" with desc "D" gives tag+"S1_R1_P1_D". replace removes
		// every occurrence of that prefix, not only the leading one.
		if (type.equals(displayTypeResource)) {
			return savedDisplayResourcePfx.replace(AppInstance.savedDisplayPfx, "") + desc;
		} else if (type.equals(displayTypeCommand)) {
			return savedDisplayCommandPfx.replace(AppInstance.savedDisplayPfx, "") + desc;
		} else {
			return savedDisplayParametersPfx.replace(AppInstance.savedDisplayPfx, "") + desc;
		}
	}

	/**
	 * Return all the saved display names from the user file area.
	 */
	public ArrayList<String> getSavedDisplays(AppInstance instance, String type) {

		ArrayList<String> displays = new ArrayList<String>();
		String pfx = "";
		// Unlike buildSavedDisplayFilename, an unknown type code leaves pfx as "" here instead of
		// using the parameters prefix.
		if (type.equals(displayTypeResource)) {
			pfx = savedDisplayResourcePfx;
		} else if (type.equals(displayTypeCommand)) {
			pfx = savedDisplayCommandPfx;
		} else if (type.equals(displayTypeParameters)) {
			pfx = savedDisplayParametersPfx;
		}

		ArrayList<File> files = instance.getUserFiles(pfx);
		Iterator<File> itFile = files.iterator();
		while (itFile.hasNext()) {
			String name = itFile.next().getName();
			// Cuts off the prefix and the ".txt" suffix, so "pfxMy view.txt" becomes "My view".
			// This assumes each returned file name starts with pfx and ends with the suffix.
			displays.add(name.substring(pfx.length(),name.length() - savedDisplaySfx.length()));
		}

		return displays;

	}

	/**
	 * Return the IMS list context.
	 */
	public String getListContext() {
		return IMSplexEditor.listContext;
	}

	/**
	 * Return the IMS list context for parameters.
	 */
	public String getParametersListContext() {
		return IMSplexEditor.listContextParameters;
	}

	/**
	 * Return the last response returned in the command.
	 */
	public CSLResponse getLastResponse() {
		return lastResponse;
	}

	/**
	 * Builds a comparator source from a fresh parameters query that uses a fixed system label,
	 * which also records a new view in the history. Plex and system key fields are then dropped,
	 * and IMSplex is ignored, so rows from different systems match on their remaining keys.
	 */
	public ComparatorSource createInstantCompareSource(DisplayList list, String type, String show){

		ComparatorSource source = null;
		DisplayList compareList = null;
		
		compareList = getParameters(type, show , Messages.getString("IMSplexEditor_38"));
		compareList.removeKeyField("IMSplex");
		compareList.addIgnoreField("IMSplex");
		compareList.removeKeyField("IMSID");
		compareList.removeKeyField("MemberName");
		compareList.removeKeyField("SystemName");
		compareList.removeKeyField("SystemType");

		// Instant comparison is switched on for the returned source.
		source = new ComparatorSource(type, compareList);
		source.setInstantComparison(true);
		return source;

	}

}
