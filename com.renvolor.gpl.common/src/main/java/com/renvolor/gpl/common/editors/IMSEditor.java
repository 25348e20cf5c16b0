/*
 * Builds the data behind an editor for one or more IMS systems. It offers the resource, view and
 * status choices, checks a chosen combination, and turns it into repository (GPLQUERY) and live
 * (QUERY) command strings. Those commands run through GPLDriver, and the CSLResponse objects they
 * return are merged into one DisplayList. The imsSystems and drivers lists run in parallel: the
 * driver at index i serves the system at index i, and most resource and command work uses only
 * index 0. Each query records a view key through newView, and the runPrior methods split that key
 * apart to rerun it. Saved displays are files in the instance working folder, named from
 * per-editor prefixes plus a shared suffix, and the ad hoc command history is a serialized String
 * array.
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
import com.renvolor.gpl.common.model.IMS;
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
 * Builds on HistoricalEditor, from which it uses newView, getPriorCommand and getPriorAddress to
 * keep a history of views.
 */
public class IMSEditor extends HistoricalEditor {
	
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Renvolor Software.  Renvolor Confidential.";
	public static final String EC_APAR = "2.2.0.00_00016";
	public static final String EC_FMID = "HAAF220";
	public static final String EC_PID = "5655-WR2";
	
	/**
	 * Parallel to imsSystems: entry i is the driver used to query system i. The first constructor
	 * supplies one driver, and the second builds one per system.
	 */
	private ArrayList<GPLDriver> drivers = new ArrayList<GPLDriver>();
	/**
	 * Resource, command, validation and save-title logic read only the first entry, so the list
	 * must hold at least one system.
	 */
	private ArrayList<IMS> imsSystems = new ArrayList<IMS>();
	/**
	 * Used in the list-case parameter file prefix and in parameter display titles; it stays empty
	 * with the first constructor.
	 */
	private String displayName = "";
	
	/**
	 * Selection strings passed into this class are compared with equals against these localized
	 * labels, so callers must pass the values of these constants.
	 */
	public static final String resourceTypeAll = Messages.getString("IMSEditor_4");
	public static final String resourceTypeChangePackages = Messages.getString("IMSEditor_5");
	public static final String resourceTypeResourceGroups = Messages.getString("IMSEditor_28");;
	public static final String resourceTypeDatabases = Messages.getString("IMSEditor_6");
	public static final String resourceTypeDescriptorsDatabase = Messages.getString("IMSEditor_7");
	public static final String resourceTypeDescriptorsOTMA = Messages.getString("IMSEditor_8");
	public static final String resourceTypePrograms = Messages.getString("IMSEditor_9");
	public static final String resourceTypeDescriptorsProgram = Messages.getString("IMSEditor_10");
	public static final String resourceTypeRoutingCodes = Messages.getString("IMSEditor_11");
	public static final String resourceTypeDescriptorsRoutingCode = Messages.getString("IMSEditor_12");
	public static final String resourceTypeTransactions = Messages.getString("IMSEditor_13");
	public static final String resourceTypeDescriptorsTransaction = Messages.getString("IMSEditor_14");
	/**
	 * The defaults are the same strings as the constants they name, so they match those constants
	 * under equals.
	 */
	public static final String resourceTypeDefault = resourceTypeChangePackages;
	
	/**
	 * Compare is checked in validation and in getResourcesAsList, where it runs both the
	 * repository and the live command sets.
	 */
	public static final String viewTypeCompare = Messages.getString("IMSEditor_15");
	public static final String viewTypeLive = Messages.getString("IMSEditor_16");
	public static final String viewTypeRepository = Messages.getString("IMSEditor_17");
	public static final String viewTypeDefault = viewTypeRepository;
	
	public static final String statusTypeAll = Messages.getString("IMSEditor_18");
	public static final String statusTypeDatabasesNotInit = Messages.getString("IMSEditor_19");
	public static final String statusTypeDatabasesStopped = Messages.getString("IMSEditor_20");
	public static final String statusTypeProgramsDBUnavail = Messages.getString("IMSEditor_21");
	public static final String statusTypeProgramsLocked = Messages.getString("IMSEditor_22");
	public static final String statusTypeProgramsNotInit = Messages.getString("IMSEditor_23");
	public static final String statusTypeProgramsStopped = Messages.getString("IMSEditor_24");
	public static final String statusTypeRoutingCodesActive = Messages.getString("IMSEditor_25");
	
	/**
	 * Separates the parts of the view keys passed to newView; runPriorCommand checks for it to
	 * tell a selection-based view from an ad hoc command.
	 */
	public static final String cmdDelimiter = Messages.getString("IMSEditor_26");
	
	/**
	 * Appended to every saved display file name; getSavedDisplays strips exactly its length back
	 * off.
	 */
	private String savedDisplaySfx = Messages.getString("IMSEditor_27");
	/**
	 * Each prefix is set only by the constructor that handles its display kind and otherwise stays
	 * empty.
	 */
	private String savedDisplayResourcePfx = "";
	private String savedDisplayCommandPfx = "";
	private String savedDisplayParametersPfx = "";
	/**
	 * getSavedDisplays compares against the same letters written out as literals.
	 */
	public static final String displayTypeResource = "r";
	public static final String displayTypeCommand = "c";
	public static final String displayTypeParameters = "p";
	public static String  savedDisplayPfx = Messages.getString("IMSEditor_32");
	
	/**
	 * Holds the response of the most recent command run, or of the display loaded by
	 * getSavedDisplay. It is overwritten per command, so a multi-command query leaves only its
	 * last response here.
	 */
	private CSLResponse lastResponse = null;
	
	/**
	 * Grows on every getParameterMembers call and is never cleared.
	 */
	private ArrayList<ParameterMemberType> parameterMembers = new ArrayList<ParameterMemberType>();
	
	/**
	 * Optional. When it is null, lists are built with the no-argument DisplayList constructor.
	 * getCommandHistory and saveCommandHistory dereference it, so setInstance must run before
	 * either is called.
	 */
	private AppInstance instance = null;

	// Create an editor for a single IMS system using an existing driver (resource and command displays)
	public IMSEditor(GPLDriver driver, Object source) {
		// Both lists are filled at index 0 together, which keeps the driver-per-system pairing.
		drivers.add(driver);
		imsSystems.add(((IMS)source));
		
		// The resource and command prefixes differ only in their message text. Both carry the
		// server name, repository name and system name, with the system name appended twice:
		// server S, repository R and system A give a tail of S_R_A_A_. This constructor leaves the
		// parameters prefix empty.
		savedDisplayResourcePfx = new StringBuilder(AppInstance.savedDisplayPfx).append(Messages.getString("IMSEditor_33")).append(imsSystems.get(0).getRepository().getConnectionServer().getName())
			.append("_").append(imsSystems.get(0).getRepository().getName()).append("_").append(imsSystems.get(0).getName()).append("_")
			.append(imsSystems.get(0).getName()).append("_").toString();
		savedDisplayCommandPfx = new StringBuilder(AppInstance.savedDisplayPfx).append(Messages.getString("IMSEditor_38")).append(imsSystems.get(0).getRepository().getConnectionServer().getName())
			.append("_").append(imsSystems.get(0).getRepository().getName()).append("_").append(imsSystems.get(0).getName()).append("_")
			.append(imsSystems.get(0).getName()).append("_").toString();
	}
	
	// Create an editor for one IMS system or a list of IMS systems (parameter displays)
	public IMSEditor(AppInstance instance, Object source, String displayName) {
		this.displayName = displayName;
		// Any source that is not an IMS is cast to a list of IMS. The editor keeps that same list
		// object, so later changes the caller makes to it are seen here. This constructor leaves
		// the resource and command prefixes empty, and it uses the instance argument only to build
		// drivers.
		if (IMS.class.isInstance(source) == false) {
			this.imsSystems = (ArrayList<IMS>)source;
			// In the list case the prefix is keyed by displayName rather than by one system:
			// displayName X gives GPLIMSParms_X_ after the application prefix.
			savedDisplayParametersPfx = new StringBuilder(AppInstance.savedDisplayPfx).append("GPLIMSParms_").append(displayName).append("_").toString();
			for (int idx=0; idx < imsSystems.size(); idx++) {
				// Builds one driver per system from that system's connection server, so drivers
				// stay aligned with imsSystems by index.
				drivers.add(new GPLDriver(instance, imsSystems.get(idx).getRepository().getConnectionServer()));
			}
		} else {
			imsSystems.add((IMS)source);
			// For a single system the prefix uses the server, repository and system names once
			// each, e.g. GPLIMSParms_S_R_A_.
			savedDisplayParametersPfx = new StringBuilder(AppInstance.savedDisplayPfx).append("GPLIMSParms_")
				.append(imsSystems.get(0).getRepository().getConnectionServer().getName())
				.append("_").append(imsSystems.get(0).getRepository().getName()).append("_").append(imsSystems.get(0).getName()).append("_").toString();
			drivers.add(new GPLDriver(instance, imsSystems.get(0).getRepository().getConnectionServer())); 
		}
	}
	
	public String getSavedDisplayPrefix(String type) {
		// Any type other than the resource or command code falls through to the parameters prefix.
		if (type.equals(displayTypeResource)) {
			return savedDisplayResourcePfx;
		} else if (type.equals(displayTypeCommand)) {
			return savedDisplayCommandPfx;
		} else {
			return savedDisplayParametersPfx;
		}
	}
	
	public void setInstance(AppInstance instance) {
		this.instance = instance;
	}
	
	// Provide the list of resource types which can be selected in the UI
	public ArrayList<String> getResourceTypeSelections() {
		// Change packages and resource groups are not offered here, even though validation and
		// getResourcesAsList handle them. The OTMA descriptor entry appears only when haveAPlex
		// finds a system with an IMSplex. The list is sorted in String natural order of the
		// localized texts, so the order, including where All lands, depends on the message values.
		ArrayList<String> selections = new ArrayList<String>();
		selections.add(resourceTypeAll);
		selections.add(resourceTypeDatabases);
		selections.add(resourceTypeDescriptorsDatabase);
		if (haveAPlex()) {
			selections.add(resourceTypeDescriptorsOTMA);	
		}
		selections.add(resourceTypeDescriptorsProgram);
		selections.add(resourceTypeDescriptorsRoutingCode);
		selections.add(resourceTypeDescriptorsTransaction);
		selections.add(resourceTypePrograms);
		selections.add(resourceTypeRoutingCodes);
		selections.add(resourceTypeTransactions);
		Collections.sort(selections);
		return selections;
	}
	
	// Provide the list of view types which can be selected in the UI
	public ArrayList<String> getViewTypeSelections() {
		// Compare is not offered in this list, although validateResourceSelection and
		// getResourcesAsList accept it.
		ArrayList<String> selections = new ArrayList<String>();
		// Live, and the repository view where resources are created and updated.
		selections.add(viewTypeLive);
		selections.add(viewTypeRepository);
		return selections;
	}
	
	private boolean haveAPlex() {
		// Becomes true at the first system with a non-null IMSplex and stays false for an empty
		// list.
		boolean haveAPlex = false;
		for (int idx=0; idx < imsSystems.size(); idx++) {
			if (imsSystems.get(idx).getIMSplex() != null) {
				haveAPlex = true;
				break;
			}
		}
		return haveAPlex;
	}
	
	// Return the ArrayList of parameter members supported by the server
	// Note: ONLY call this once per a Model elements lifetime
	public ArrayList<ParameterMemberType> getParameterMembers() {
		// For each system, sends a GPLQUERY PROCLIB TYPE(TYPES) query to its repository through
		// the driver at the same index. Each returned object is wrapped in ParameterMemberType,
		// and only types whose system list contains IMS are kept. Results are appended to the
		// parameterMembers field, so a second call adds the same types again.
		for (int idxIMS=0; idxIMS < imsSystems.size(); idxIMS++) {
			String cmd = new StringBuilder("GPLQUERY PROCLIB REPOSITORY(").append(imsSystems.get(idxIMS).getRepository().getName()).append(") TYPE(TYPES)").toString();
			CSLResponse cslResp = drivers.get(idxIMS).runGPLCommandForResponse(imsSystems.get(idxIMS).getRepository(),cmd);
			ArrayList<CSLObject> respObjects = cslResp.getAllObjects();
			for (int idx=0; idx < respObjects.size(); idx++) {
				ParameterMemberType type = new ParameterMemberType(respObjects.get(idx));
				if (type.getSystemList().contains("IMS")) {
					this.parameterMembers.add(type);
				}
			}
		}
		return this.parameterMembers;
	}
	
	// Provide the list of status types which can be selected in the UI, based on the resource and view types
	public ArrayList<String> getStatusTypeSelections(String resourceType, String viewType) {
		// Only the Live view adds status filters, and only for databases, programs and routing
		// codes; any other pair yields just the All entry.
		ArrayList<String> selections = new ArrayList<String>();
		selections.add(statusTypeAll);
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
	
	// Test the resource and view selection for valid combinations
	public String validateResourceSelection(String resourceType, String viewType) {
		// Checks run in order, and each later one runs only while msg is still empty, so the first
		// failure wins. An empty string means the pair is accepted.
		String msg = "";
		// Check mandatory fields were non blank
		if (resourceType.length() == 0 || viewType.length() == 0) {
			msg = Messages.getString("IMSEditor_30");
		}
		
		// If displaying Live data, ensure IMSplex is connected
		if (msg.length() == 0 && (viewType.equals(viewTypeLive) || viewType.equals(viewTypeCompare))) {
			// Only the first system's connect status is read, and any value other than 1 rejects
			// Live and Compare.
			if (imsSystems.get(0).getConnectStatus() != 1) {
				msg = Messages.getString("IMSEditor_44");
			}
		}
		// Now check for unsupported viewing types with repository descriptors
		if (msg.length() == 0) {
			// Live is rejected for change packages and resource groups, e.g. Live with change
			// packages returns the IMSEditor_45 text; Compare passes this check for them.
			if (resourceType.equals(resourceTypeChangePackages) || resourceType.equals(resourceTypeResourceGroups)) {
				if (viewType.equals(viewTypeLive)){
					msg = Messages.getString("IMSEditor_45");
				}
			} else {
				// For every other type, Compare of any descriptor type fails here, and so does
				// Repository with OTMA descriptors, both with IMSEditor_46. Live passes this block
				// for every type. E.g. Compare with database descriptors fails, while Compare with
				// Programs passes.
				if (viewType.equals(viewTypeRepository) || viewType.equals(viewTypeCompare)) {
					if (viewType.equals(viewTypeCompare) && (resourceType.equals(resourceTypeDescriptorsDatabase) 
							|| resourceType.equals(resourceTypeDescriptorsOTMA)
							|| resourceType.equals(resourceTypeDescriptorsProgram)
							|| resourceType.equals(resourceTypeDescriptorsRoutingCode)
							|| resourceType.equals(resourceTypeDescriptorsTransaction))) {
						msg = Messages.getString("IMSEditor_46");
					} else {
						if (resourceType.equals(resourceTypeDescriptorsOTMA)) {
							msg = Messages.getString("IMSEditor_46");
						}
					}	
				}
			}
		}
		// Compare does not support All resources
		if (msg.length() == 0 && viewType.equals(viewTypeCompare)) {
			// Compare with All passes every earlier check, because All is neither a
			// repository-only nor a descriptor type, so this final test is what stops it.
			if (resourceType.equals(resourceTypeAll)) {
				msg = Messages.getString("IMSEditor_47");
			}
		}
		return msg;
	}
	
	// Validation when running a command
	public String validateCommand(String cmd) {
		// The connection is checked before the command text, so an unconnected system reports the
		// connection message even when the command is empty.
		String msg = "";
		// Running a command requires an active connection to IMS
		if (imsSystems.get(0).getConnectStatus() != 1) {
			msg = Messages.getString("IMSEditor_49");
		}
		// Is there a command?
		if (msg.length() == 0 && cmd.length() == 0) {
			msg = Messages.getString("IMSEditor_31");
		}
		return msg;
	}
	
	// Return members parameter data matching the supplied type
	public DisplayList getParameters(String type, String show) {
		// Queries every system in turn through its own driver and repository, adding each
		// response's field definitions to the one list. A null response skips that system.
		DisplayList list = new DisplayList();
		CSLResponse cslResp = null;
		for (int idxIMS=0; idxIMS < imsSystems.size(); idxIMS++) {
			String cmd = new StringBuilder("GPLQUERY PROCLIB TYPE(").append(type).append(") NAME(*")
					.append(") SHOW(").append(show).append(")")
					.append(" REPOSITORY(").append(imsSystems.get(idxIMS).getRepository().getName()).append(")")
					.append(" IMSID(").append(imsSystems.get(idxIMS).getName()).append(")")
					.toString();
			cslResp = drivers.get(idxIMS).runGPLCommandForResponse(imsSystems.get(idxIMS).getRepository(),cmd);
			if (cslResp != null) {
				ArrayList<CSLObject> respObjects = cslResp.getAllObjects();
				list.addFieldDefns(cslResp.getFieldDefns(), null);
				for (int idx=0; idx < respObjects.size(); idx++) {
					// Each row is tagged with its system's name, so rows from different systems
					// stay distinct in the merged list.
					list.addRow(respObjects.get(idx), null, imsSystems.get(idxIMS).getName());
				}
			}
		}
		this.setListRunTime(list);
		// Type T and show S give the context GPLParms_T_S.
		list.setContext(new StringBuilder("GPLParms_").append(type).append("_").append(show).toString());
		// The view key is type, delimiter, show, which is the form runPriorParametersCommand
		// splits back into type and show.
		newView(new StringBuilder(String.valueOf(type)).append(cmdDelimiter).append(show).toString(), null);
		return list;
	}
	
	// Return resources (defaults status filter to all).
	public DisplayList getResourcesAsList(String resourceType, String searchValue, String viewType) {
		// Passes statusTypeAll, so no live status filter is applied.
		return getResourcesAsList(resourceType, searchValue, viewType, statusTypeAll);
	}
	
	// Return resources as a DisplayList matching the selected resource, view and status types,
	// based on a filter string.
	public DisplayList getResourcesAsList(String resourceType, String searchValue, String viewType, String statusType) {
		// Works in stages. It picks the repository and live commands from the view, resource and
		// status types, then creates the list and its context. Next it runs each repository
		// command and then each live command through the first driver, appending their rows.
		// Finally it adjusts column visibility for All and Compare and records the view key.
		String cmd = "";
		CSLResponse cslResp = null;
		ArrayList<CSLObject> resources = new ArrayList<CSLObject>();
		
		// Repository commands (always for the first IMS system).
		String cmdReposCP = new StringBuilder("GPLQUERY CP SHOW(ALL) IMSID(").append(imsSystems.get(0).getName())
				.append(") REPOSITORY(").append(imsSystems.get(0).getRepository().getName()).append(")").toString();
		// Each command is kept in a local so the run loop can compare cmd against it with equals
		// to choose the ResourceType tag.
		String cmdReposDB = new StringBuilder("GPLQUERY DB NAME(*) SHOW(ALL) IMSID(").append(imsSystems.get(0).getName())
				.append(") REPOSITORY(").append(imsSystems.get(0).getRepository().getName()).append(")").toString();
		String cmdReposPGM = new StringBuilder("GPLQUERY PGM NAME(*) SHOW(ALL) IMSID(").append(imsSystems.get(0).getName())
				.append(") REPOSITORY(").append(imsSystems.get(0).getRepository().getName()).append(")").toString();
		String cmdReposRTC = new StringBuilder("GPLQUERY RTC NAME(*) SHOW(ALL) IMSID(").append(imsSystems.get(0).getName())
				.append(") REPOSITORY(").append(imsSystems.get(0).getRepository().getName()).append(")").toString();
		String cmdReposTran = new StringBuilder("GPLQUERY TRAN NAME(*) SHOW(ALL) IMSID(").append(imsSystems.get(0).getName())
				.append(") REPOSITORY(").append(imsSystems.get(0).getRepository().getName()).append(")").toString();
		String cmdReposRG = new StringBuilder("GPLQUERY RG NAME(*) SHOW(ALL) IMSID(").append(imsSystems.get(0).getName())
				.append(") REPOSITORY(").append(imsSystems.get(0).getRepository().getName()).append(")").toString();
		String cmdReposDBDesc = new StringBuilder("GPLQUERY DBDESC NAME(*) SHOW(ALL) IMSID(").append(imsSystems.get(0).getName())
				.append(") REPOSITORY(").append(imsSystems.get(0).getRepository().getName()).append(")").toString();
		String cmdReposPGMDesc = new StringBuilder("GPLQUERY PGMDESC NAME(*) SHOW(ALL) IMSID(").append(imsSystems.get(0).getName())
				.append(") REPOSITORY(").append(imsSystems.get(0).getRepository().getName()).append(")").toString();
		String cmdReposRTCDesc = new StringBuilder("GPLQUERY RTCDESC NAME(*) SHOW(ALL) IMSID(").append(imsSystems.get(0).getName())
				.append(") REPOSITORY(").append(imsSystems.get(0).getRepository().getName()).append(")").toString();
		String cmdReposTranDesc = new StringBuilder("GPLQUERY TRANDESC NAME(*) SHOW(ALL) IMSID(").append(imsSystems.get(0).getName())
				.append(") REPOSITORY(").append(imsSystems.get(0).getRepository().getName()).append(")").toString();
		
		// DRD commands.
		String cmdLiveDB = "QUERY DB NAME(*) SHOW(ALL)";
		// Live commands carry no system name; the target comes from the IMSplex and system name
		// passed to runDRDCommandForResponse. Only the DB, PGM and RTC variants carry STATUS
		// filters.
		String cmdLiveDBStopped = "QUERY DB NAME(*) SHOW(ALL) STATUS(STOACC,STOSCHD,STOUPDS)";
		String cmdLiveDBNotInit = "QUERY DB NAME(*) SHOW(ALL) STATUS(NOTINIT)";
		String cmdLivePGM = "QUERY PGM NAME(*) SHOW(ALL)";
		String cmdLivePGMDBUnavail = "QUERY PGM NAME(*) SHOW(ALL) STATUS(DB-NOTAVL)";
		String cmdLivePGMLocked = "QUERY PGM NAME(*) SHOW(ALL) STATUS(LOCK)";
		String cmdLivePGMNotInit = "QUERY PGM NAME(*) SHOW(ALL) STATUS(NOTINIT)";
		String cmdLivePGMStopped = "QUERY PGM NAME(*) SHOW(ALL) STATUS(STOSCHD)";
		String cmdLiveRTC = "QUERY RTC NAME(*) SHOW(ALL)";
		String cmdLiveRTCActive = "QUERY RTC NAME(*) SHOW(ALL) STATUS(ACTIVE)";
		String cmdLiveTran = "QUERY TRAN NAME(*) SHOW(LOCAL)";
		String cmdLiveDBDesc = "QUERY DBDESC NAME(*) SHOW(ALL)";
		String cmdLiveOTMADesc = "QUERY OTMADESC NAME(*) SHOW(ALL)";
		String cmdLivePGMDesc = "QUERY PGMDESC NAME(*) SHOW(ALL)";
		String cmdLiveRTCDesc = "QUERY RTCDESC NAME(*) SHOW(ALL)";
		String cmdLiveTranDesc = "QUERY TRANDESC NAME(*) SHOW(ALL)";
		
		ArrayList<String> gplCmdsToRun = new ArrayList<String>();
		ArrayList<String> drdCmdsToRun = new ArrayList<String>();
		
		ArrayList<String> reposNameAliases = new ArrayList<String>();
		ArrayList<String> liveNameAliases = new ArrayList<String>();
		ArrayList<String> fixedFields = new ArrayList<String>();
		
		ArrayList<String> allReposFields = new ArrayList<String>();
		ArrayList<String> allLiveFields = new ArrayList<String>();
		
		// Aliases take the form column=Name and are passed to addFieldDefns only for All. This
		// lets the differently named name columns of each resource type share one Name column,
		// which the key fields set below rely on.
		reposNameAliases.add("DBName=Name");
		reposNameAliases.add("PgmName=Name");
		reposNameAliases.add("Rtcode=Name");
		reposNameAliases.add("Trancode=Name");
		reposNameAliases.add("DescName=Name");
		
		liveNameAliases.add("DBName=Name");
		liveNameAliases.add("PgmName=Name");
		liveNameAliases.add("Rtcode=Name");
		liveNameAliases.add("Trancode=Name");
		liveNameAliases.add("DescName=Name");
		// The live alias list has one more entry, for DestName.
		liveNameAliases.add("DestName=Name");
		
		// Set up command array list
		if (viewType.equals(viewTypeRepository) || viewType.equals(viewTypeCompare)) {
			// Compare enters both this block and the live one below, so it runs both command sets.
			// Change packages and resource groups each add one command and are not part of All.
			if (resourceType.equals(resourceTypeChangePackages)) {
				gplCmdsToRun.add(cmdReposCP);
			}
			if (resourceType.equals(resourceTypeResourceGroups)) {
				gplCmdsToRun.add(cmdReposRG);
			}
			
			// With All the repository set has eight commands: DB, PGM, RTC, TRAN and the four
			// descriptor queries. There is no repository OTMA descriptor query.
			if (resourceType.equals(resourceTypeDatabases) || resourceType.equals(resourceTypeAll)) {
				gplCmdsToRun.add(cmdReposDB);
			}
			if (resourceType.equals(resourceTypePrograms) || resourceType.equals(resourceTypeAll)) {
				gplCmdsToRun.add(cmdReposPGM);	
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
		} 
		// View type of Live or Compare
		if (viewType.equals(viewTypeLive) || viewType.equals(viewTypeCompare)) {
			// The status picks exactly one DB variant, and a status belonging to another resource
			// type adds none. E.g. Live, Databases and the stopped status add only the
			// STATUS(STOACC,STOSCHD,STOUPDS) query.
			if (resourceType.equals(resourceTypeDatabases) || resourceType.equals(resourceTypeAll)) {
				if (statusType.equals(statusTypeAll)) {
					drdCmdsToRun.add(cmdLiveDB);
				}
				if (statusType.equals(statusTypeDatabasesNotInit)) {
					drdCmdsToRun.add(cmdLiveDBNotInit);
				}
				if (statusType.equals(statusTypeDatabasesStopped)) {
					drdCmdsToRun.add(cmdLiveDBStopped);
				}
			}
			// Descriptor queries ignore statusType. With All and the All status the live set has
			// nine commands: DB, five descriptor queries, PGM, RTC and TRAN.
			if (resourceType.equals(resourceTypeDescriptorsDatabase) || resourceType.equals(resourceTypeAll)) {
				drdCmdsToRun.add(cmdLiveDBDesc);
			}
			// OTMA descriptors are queried only on the live side.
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
			if (resourceType.equals(resourceTypePrograms) || resourceType.equals(resourceTypeAll)) {
				if (statusType.equals(statusTypeAll)) {
					drdCmdsToRun.add(cmdLivePGM);
				}
				if (statusType.equals(statusTypeProgramsLocked)) {
					drdCmdsToRun.add(cmdLivePGMLocked);
				}
				if (statusType.equals(statusTypeProgramsNotInit)) {
					drdCmdsToRun.add(cmdLivePGMNotInit);
				}
				if (statusType.equals(statusTypeProgramsStopped)) {
					drdCmdsToRun.add(cmdLivePGMStopped);
				}
				if (statusType.equals(statusTypeProgramsDBUnavail)) {
					drdCmdsToRun.add(cmdLivePGMDBUnavail);
				}
				
			}
			if (resourceType.equals(resourceTypeRoutingCodes) || resourceType.equals(resourceTypeAll)) {
				if (statusType.equals(statusTypeAll)) {
					drdCmdsToRun.add(cmdLiveRTC);
				}
				if (statusType.equals(statusTypeRoutingCodesActive)) {
					drdCmdsToRun.add(cmdLiveRTCActive);
				}
			}
			// Transactions ignore statusType and always use the SHOW(LOCAL) query.
			if (resourceType.equals(resourceTypeTransactions) || resourceType.equals(resourceTypeAll)) {
				drdCmdsToRun.add(cmdLiveTran);
			}
		}
		
		// Create the list, with a context, based on the resource type selected.
		DisplayList list;
		// With an instance the list is built against instance.getInstance(); without one the
		// no-argument constructor is used.
		if (instance != null) {
			 list = new DisplayList(instance.getInstance());
		} else {
			 list = new DisplayList();
		}
		
		// All Resources show only the fields common to every resource type
		list.setShowCommonFieldsOnly(resourceType.equals(resourceTypeAll));
		if (viewType.equals(viewTypeCompare)) {
			list.setCompareRows(true);
		}
		// Set the context based on the first repository or query command.
		String context = "GPLRes";
		if (viewType.equals(viewTypeCompare)) {
			context = new StringBuilder(context).append("_COMPARE").toString();
		} else if (viewType.equals(viewTypeLive)) {
			context = new StringBuilder(context).append("_QUERY").toString(); 
		} else {
			context = new StringBuilder(context).append("_GPLQUERY").toString();
		}
		if (resourceType.equals(resourceTypeAll)) {
			context = new StringBuilder(context).append("_ALL").toString();
		} else {
			if (gplCmdsToRun.size() > 0) {
				// The suffix is the word between the first two spaces of the first command. For
				// GPLQUERY DB NAME(*) the spaces sit at 8 and 11, giving DB and a context of
				// GPLRes_GPLQUERY_DB. Live with QUERY DB gives GPLRes_QUERY_DB. Compare takes the
				// repository command first, giving GPLRes_COMPARE_DB.
				int space1st = gplCmdsToRun.get(0).indexOf(" ");
				int space2nd = gplCmdsToRun.get(0).indexOf(" ",space1st+1);
				context = new StringBuilder(context).append("_").append(gplCmdsToRun.get(0).subSequence(space1st+1, space2nd)).toString();
			} else {
				int space1st = drdCmdsToRun.get(0).indexOf(" ");
				int space2nd = drdCmdsToRun.get(0).indexOf(" ",space1st+1);
				context = new StringBuilder(context).append("_").append(drdCmdsToRun.get(0).subSequence(space1st+1, space2nd)).toString();
			}
		}
		list.setContext(context);
		
		// Run all repository resource commands
		Iterator<String> itCmd = gplCmdsToRun.iterator();
		while (itCmd.hasNext()) {
			cmd = itCmd.next();
			
			// fixedFields is shared across iterations and cleared here, so one command's
			// ResourceType tag does not carry into the next.
			fixedFields.clear();
			
			// Every repository command runs through the first driver against the first system's
			// repository.
			cslResp = drivers.get(0).runGPLCommandForResponse(imsSystems.get(0).getRepository(), cmd);
			lastResponse = cslResp;
			
			// Add the resources from this command to the list.
			resources = cslResp.getAllObjects();
			if (resourceType.equals(resourceTypeAll)) {
				// For All, each command's field definitions are merged through the alias list, and
				// its rows get a ResourceType value matching the command: cmdReposPGM rows get
				// ResourceType=PGM. The equals tests match because cmd is one of the strings built
				// above.
				list.addFieldDefns(cslResp.getFieldDefns(), reposNameAliases);
				if (cmd.equals(cmdReposDB)) {
					fixedFields.add("ResourceType=DB");
				}
				if (cmd.equals(cmdReposPGM)) {
					fixedFields.add("ResourceType=PGM");
				}
				if (cmd.equals(cmdReposRTC)) {
					fixedFields.add("ResourceType=RTC");
				}
				if (cmd.equals(cmdReposTran)) {
					fixedFields.add("ResourceType=TRAN");
				}
				if (cmd.equals(cmdReposDBDesc)) {
					fixedFields.add("ResourceType=DBDESC");
				}
				if (cmd.equals(cmdReposPGMDesc)) {
					fixedFields.add("ResourceType=PGMDESC");
				}
				if (cmd.equals(cmdReposRTCDesc)) {
					fixedFields.add("ResourceType=RTCDESC");
				}
				if (cmd.equals(cmdReposTranDesc)) {
					fixedFields.add("ResourceType=TRANDESC");
				}
			} else {
				list.addFieldDefns(cslResp.getFieldDefns(), null);
				// In Compare, each column's long label is collected so the visibility pass below
				// knows which columns the repository side returned.
				if (viewType.equals(viewTypeCompare)) {
					for (int idxFld=0; idxFld < cslResp.getFieldDefns().size(); idxFld++) {
						allReposFields.add(cslResp.getFieldDefns().get(idxFld).getLlbl());
					}
				}
			}
			for (int idxRes=0; idxRes < resources.size(); idxRes++) {
				// For a single type fixedFields stays empty, so rows get no ResourceType tag.
				// Repository rows carry the IMSEditor_1 text as the third argument; live rows
				// below carry IMSEditor_0.
				list.addRow(resources.get(idxRes), fixedFields, Messages.getString("IMSEditor_1"));
			}
		}
		
		// Run all live resource commands
		itCmd = drdCmdsToRun.iterator();
		while (itCmd.hasNext()) {
			cmd = itCmd.next();
			
			fixedFields.clear();
			
			// Live commands go through the first driver to the first system's IMSplex, addressed
			// by that system's name.
			cslResp = drivers.get(0).runDRDCommandForResponse(imsSystems.get(0).getIMSplex(),imsSystems.get(0).getName(),cmd);
			lastResponse = cslResp;
			
			// Add the resources from this command to the list.
			resources = cslResp.getAllObjects();
			if (resourceType.equals(resourceTypeAll)) {
				// Same tagging as the repository loop, using the live alias list; OTMA descriptor
				// rows get ResourceType=OTMADESC.
				list.addFieldDefns(cslResp.getFieldDefns(), liveNameAliases);
				if (cmd.equals(cmdLiveDB)) {
					fixedFields.add("ResourceType=DB");
				}
				if (cmd.equals(cmdLivePGM)) {
					fixedFields.add("ResourceType=PGM");
				}
				if (cmd.equals(cmdLiveRTC)) {
					fixedFields.add("ResourceType=RTC");
				}
				if (cmd.equals(cmdLiveTran)) {
					fixedFields.add("ResourceType=TRAN");
				}
				if (cmd.equals(cmdLiveDBDesc)) {
					fixedFields.add("ResourceType=DBDESC");
				}
				if (cmd.equals(cmdLiveOTMADesc)) {
					fixedFields.add("ResourceType=OTMADESC");
				}
				if (cmd.equals(cmdLivePGMDesc)) {
					fixedFields.add("ResourceType=PGMDESC");
				}
				if (cmd.equals(cmdLiveRTCDesc)) {
					fixedFields.add("ResourceType=RTCDESC");
				}
				if (cmd.equals(cmdLiveTranDesc)) {
					fixedFields.add("ResourceType=TRANDESC");
				}
				if (cmd.equals(cmdLiveTran)) {
					fixedFields.add("ResourceType=TRAN");
				}
			} else {
				list.addFieldDefns(cslResp.getFieldDefns(), null);
				if (viewType.equals(viewTypeCompare)) {
					for (int idxFld=0; idxFld < cslResp.getFieldDefns().size(); idxFld++) {
						allLiveFields.add(cslResp.getFieldDefns().get(idxFld).getLlbl());
					}
				}
			}
			for (int idxRes=0; idxRes < resources.size(); idxRes++) {
				list.addRow(resources.get(idxRes), fixedFields, Messages.getString("IMSEditor_0"));
			}
		}
		
		// With ALL group commands, set the key fields and recalculate the fields
		if (resourceType.equals(resourceTypeAll)) {
			// Rows from all types are keyed by ResourceType, the aliased Name and MbrName
			// together, so a database and a program with the same name remain separate rows.
			list.setKeyFields("ResourceType;Name;MbrName");
			// Show And Hide fields based on population
			ArrayList<ListFieldDefn> fields = list.getFieldDefns(false);
			for (ListFieldDefn fieldDefn: fields) {
				// The OR keeps server-hidden fields hidden and also hides any field not populated
				// in every row. E.g. a column returned only by the DB query is hidden once PGM
				// rows sit in the same list.
				fieldDefn.setHiddenByServer(fieldDefn.isHiddenByServer() || !fieldDefn.isInAllRows());
			}
		}
		
		// Compare display handling, for any fields which exist in both lists, do not hide
		if (viewType.equals(viewTypeCompare)) {
			// In Compare, only columns whose label is in both the repository and the live label
			// lists stay visible; all others are marked hidden by user. Validation rejects Compare
			// with All, so these lists are filled by the single-type branches.
			for (int idxFld=0; idxFld < list.getFieldDefns().size(); idxFld++) {
				ListFieldDefn field = list.getFieldDefns().get(idxFld);
				boolean fnd = true;
				if (allReposFields.contains(field.getLabel()) == false) {
					fnd = false;
				} else {
					if (allLiveFields.contains(field.getLabel()) == false) {
						fnd = false;
					}
				}
				if (fnd == false) {
					field.setHiddenByUser(true);
				}
			}
		}
		
		// Save the default layout
		list.saveDefaultLayout();
		
		// Set the run time and the search value once created
		setListRunTime(list);
		list.setContainValue(searchValue);
		
		// The view key joins resource, view, status and search value with cmdDelimiter, in the
		// order runPriorCommand reads its tokens back.
		newView(new StringBuilder(resourceType).append(cmdDelimiter).append(viewType).append(cmdDelimiter).append(statusType).append(cmdDelimiter).append(searchValue).toString(), null);
		return list;
	}
	
	// Return data as a DisplayList matching the selected command
	public DisplayList runCommand(String cmd, String addressCaption) {
		// The context is GPLRes plus the upper-cased first and second words: query db name(*)
		// gives GPLRes_QUERY_DB.
		String context = "GPLRes";
		int space1st = cmd.indexOf(" ");
		int space2nd = cmd.indexOf(" ",space1st+1);
		// For a one-word command both searches return -1; space2nd is moved to the length and the
		// else branch runs, so gplx gives GPLRes_GPLX. A command starting with a space also takes
		// the else branch with its whole text.
		if (space2nd < 0) {
			space2nd = cmd.length();
		}
		if (space1st > 0) {
			context = new StringBuilder(context).append("_").append(cmd.substring(0, space1st).toUpperCase()).append("_").append(cmd.substring(space1st+1,space2nd).toUpperCase()).toString();
		} else {
			context = new StringBuilder(context).append("_").append(cmd.toUpperCase()).toString();
		}
		// GPLQUERY we can simply call runGPLCommand(cmd)
		if (cmd.toLowerCase().startsWith("gpl")) {
			// GPL specific command
			DisplayList list = runGPLCommand(cmd, addressCaption);
			// runGPLCommand builds the list and records the view but sets no context, so the
			// context is applied here.
			list.setContext(context);
			return list;
		} else {
			// Is a DRD command
			CSLResponse cslResp = null;
			ArrayList<CSLObject> resources = new ArrayList<CSLObject>();
			DisplayList list;
			if (instance != null) {
				 list = new DisplayList(instance.getInstance());
			} else {
				 list = new DisplayList();
			}
			
			// Ad hoc output keeps every column, and its rows carry no tag.
			list.setShowCommonFieldsOnly(false);		
			list.setContext(context);
			
			cslResp = drivers.get(0).runDRDCommandForResponse(imsSystems.get(0).getIMSplex(),imsSystems.get(0).getName(),cmd);
			lastResponse = cslResp;
			
			// Add the resources from this command to the list.
			resources = cslResp.getAllObjects();
			list.addFieldDefns(cslResp.getFieldDefns(), null);
			for (Iterator<CSLObject> itRes = resources.iterator(); itRes.hasNext();) {
				list.addRow(itRes.next(), null);
			}
			setListRunTime(list);
			// The raw command text is the view key here; runPriorCommand treats a key without
			// cmdDelimiter as such a command and reruns it with the saved caption.
			newView(cmd, addressCaption);
			return list;
		}
	}	
	
	// Return data as a DisplayList matching the selected GPL command
	public DisplayList runGPLCommand(String cmd, String addressCaption) {
		CSLResponse cslResp = null;
		ArrayList<CSLObject> resources = new ArrayList<CSLObject>();
		DisplayList list;
		if (instance != null) {
			 list = new DisplayList(instance.getInstance());
		} else {
			 list = new DisplayList();
		}
		
		list.setShowCommonFieldsOnly(false);
		
		// GPL commands go to the repository of the first system's IMSplex, not to the system's own
		// repository as getResourcesAsList uses.
		cslResp = drivers.get(0).runGPLCommandForResponse(imsSystems.get(0).getIMSplex().getRepository(), cmd);
		lastResponse = cslResp;
		
		// Add the resources from this command to the list.
		resources = cslResp.getAllObjects();
		list.addFieldDefns(cslResp.getFieldDefns(), null);
		for (Iterator<CSLObject> itRes = resources.iterator(); itRes.hasNext();) {
			list.addRow(itRes.next(), null);
		}
		setListRunTime(list);
		newView(cmd, addressCaption);
		return list;
	}
	
	// Run a command from history
	public DisplayList runPriorCommand(int seq) {
		
		String resType = "";
		String status = "";
		String srchVal = "";
		String view = "";
		
		String priorCommand = getPriorCommand(seq);
		DisplayList list = null;
		// A key without cmdDelimiter is rerun as an ad hoc command with its saved address caption;
		// otherwise it is a key from getResourcesAsList.
		if (priorCommand.indexOf(cmdDelimiter) < 0) {
			list = runCommand(priorCommand, getPriorAddress(seq));
		} else {
			// Spaces around the delimiter are removed, then the key is split on the literal
			// two-dot string. Tokens come back as resource, view, then an optional status and
			// search value, both of which default to empty strings.
			String[] tokens = priorCommand.replace(new StringBuilder(" ").append(cmdDelimiter).append(" ").toString(), cmdDelimiter).split(Pattern.quote(".."));
			if (tokens.length > 0) {
				resType = tokens[0];
				view = tokens[1];
				if (tokens.length > 2) {
					status = tokens[2];
				}
				if (tokens.length > 3) {
					srchVal = tokens[3];
				}
				// Rerunning goes through getResourcesAsList, which records the view again.
				list = this.getResourcesAsList(resType, srchVal, view, status);
			}
		}
		setListRunTime(list);
		return list;
	}
	
	// Run a IMSplex Parameter Command from history
	public DisplayList runPriorParametersCommand(int seq) {
		
		String type = "";
		String show = "";
		
		String priorCommand = getPriorCommand(seq);
		DisplayList list = null;
		// Same split as runPriorCommand; show defaults to an empty string when the key has a
		// single token.
		String[] tokens = priorCommand.replace(new StringBuilder(" ").append(cmdDelimiter).append(" ").toString(), cmdDelimiter).split(Pattern.quote(".."));
		if (tokens.length > 0) {
			type = tokens[0];
			if (tokens.length > 1) show = tokens[1];
			list = this.getParameters(type, show);
		}
		setListRunTime(list);
		return list;
	}
	
	// Set the run time as the current time for this displaylist
	private void setListRunTime (DisplayList list) {
		Date date = new java.util.Date();
		// Uses the default locale's medium date and medium time style for the run-time text.
		DateFormat df = DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, DateFormat.MEDIUM);
		list.setTimeRun(df.format(date.getTime()));
	}
	
	// Create a save state object and save it to disk
	public String saveDisplay(AppInstance instance, String desc, String command, 
			String resourceType, String viewType, String searchValue, String addressCaption,
			DisplayList list) {
		// Delegates with a null response.
		return saveDisplay(instance, desc, command, resourceType, viewType, searchValue, addressCaption, list, null);
	}
	
	// Create a save state object and save it to disk (if CSL Response is null, this is already saved in DisplayList)
	public String saveDisplay(AppInstance instance, String desc, String command, 
			String resourceType, String viewType, String searchValue, String addressCaption,
			DisplayList list, CSLResponse response) {
		// Fills in statusTypeAll for callers that do not pass a status.
		return saveDisplay(instance, desc, command, resourceType, viewType, statusTypeAll, searchValue, addressCaption, list, response);
	}
	
	// Create a save state object and save it to disk (if CSL Response is null, this is already saved in DisplayList)
		public String saveDisplay(AppInstance instance, String desc, String command, 
				String resourceType, String viewType, String statusType, String searchValue, String addressCaption,
				DisplayList list, CSLResponse response) {
		
		// Build the object
		SavedIMSEditorDisplay disp = new SavedIMSEditorDisplay(instance);
		// An empty command marks a resource display, otherwise a command display. The same test
		// picks the file prefix below, so the stored type matches the file name that deleteDisplay
		// later rebuilds from it.
		if (command.length() == 0) {
			disp.setDisplayType(IMSEditor.displayTypeResource);
		} else {
			disp.setDisplayType(IMSEditor.displayTypeCommand);
		}
		disp.setResourceType(resourceType);
		disp.setCommand(command);
		disp.setViewType(viewType);
		disp.setStatusType(statusType);
		disp.setSearchValue(searchValue);
		disp.setAddressCaption(addressCaption);
		disp.setList(list);
		disp.setResponse(response);
		// The title is the first system's display name, a slash, then the description.
		disp.setTitle(new StringBuilder(String.valueOf(imsSystems.get(0).getDisplayName())).append("/").append(desc).toString());
		// Save object to disk		
		File saveFile;
		if (command.length() == 0) {
			 saveFile = new File(instance.getWorkingFolder(), buildSavedDisplayFilename(instance, desc, displayTypeResource));
		} else {
			 saveFile = new File(instance.getWorkingFolder(), buildSavedDisplayFilename(instance, desc, displayTypeCommand));
		}
		return disp.save(instance, saveFile);
	}
	
	/* Support for command history */
	public String[] getCommandHistory() {
		String[] cmds = null;
		
		// The history file name comes from IMSplexEditor and lives in this editor's instance
		// working folder.
		File file = new File(instance.getWorkingFolder(), IMSplexEditor.adhocCommandsHistoryFile);
		// Returns null both when the file is absent and when reading fails; failures other than a
		// missing file are posted to the console.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			cmds = (String[])in.readObject();
		} catch (FileNotFoundException fnf) {
			// No saved history yet, return null.
		} catch (Throwable t) {
			instance.addConsoleMessage(t);
		}
		
		return cmds;
	}
	
	public void saveCommandHistory(String[] cmds) {
		ObjectOutputStream out = null;
		String[] saveCmds;
		// Keep at most 50 commands
		if (cmds.length <= IMSplexEditor.maxAdhocCmdHistory) {
			saveCmds = new String[cmds.length];
		} else {
			saveCmds = new String[IMSplexEditor.maxAdhocCmdHistory];
		}
		for (int idx=0; idx < saveCmds.length; idx++) {
			saveCmds[idx] = cmds[idx];
		}
		// Save String Array to disk		
		File saveFile = new File(instance.getWorkingFolder(), IMSplexEditor.adhocCommandsHistoryFile);
		
		try {
			out = new ObjectOutputStream(new FileOutputStream(saveFile.getAbsolutePath()));
			out.writeObject(saveCmds);
			out.flush();
			out.close();
		} catch (Throwable t) {
			instance.addConsoleMessage(t);
		}
		
	}
	
	
	/* IMSplex Parameter commands */
	
	// Create a save state object and save it to disk (if CSL Response is null, this is already saved in DisplayList)
	public String saveParameterDisplay(AppInstance instance, String desc, String type, String show, String addressCaption,
			DisplayList list, CSLResponse response) {
		
		// Build the object
		SavedIMSParameterEditorDisplay  disp = new SavedIMSParameterEditorDisplay(instance);
		disp.setType(type);
		disp.setShow(show);
		disp.setAddressCaption(addressCaption);
		disp.setList(list);
		disp.setResponse(response);
		// The title uses displayName, which is empty when the first constructor built the editor.
		disp.setTitle(new StringBuilder(String.valueOf(displayName)).append("/").append(desc).toString());
		
		// Save object to disk	
		File saveFile = new File(instance.getWorkingFolder(), buildSavedDisplayFilename(instance, desc, displayTypeParameters));
		
		return disp.save(instance, saveFile);
	}
	
	// Delete saved display file from disk
	public void deleteParameterDisplay(AppInstance instance, String desc, SavedIMSParameterEditorDisplay display) {
		File dispFile = new File(instance.getWorkingFolder(), this.buildSavedDisplayFilename(instance, desc, displayTypeParameters));
		// File.delete returns false both when the file is absent and when it cannot be removed;
		// either case posts a console message naming desc.
		boolean deleted = dispFile.delete();
		if (deleted == false) {
			// Could not delete object
			instance.addConsoleMessage(new ConsoleMessage(new StringBuilder(Messages.getString("IMSplexEditor_130")).append(desc).toString()));
		}
	}
	
	// Delete saved display file from disk
	public void deleteDisplay(AppInstance instance, String desc, SavedIMSEditorDisplay display) {
		// The file name is rebuilt from the display's stored type, which saveDisplay set to match
		// the prefix it saved under.
		File dispFile = new File(instance.getWorkingFolder(), this.buildSavedDisplayFilename(instance, desc, display.getDisplayType()));
		boolean deleted = dispFile.delete();
		if (deleted == false) {
			// Could not delete object
			instance.addConsoleMessage(new ConsoleMessage(new StringBuilder(Messages.getString("IMSEditor_117")).append(desc).toString()));
		}
	}
	
	public SavedIMSEditorDisplay getSavedDisplay(AppInstance instance, String desc, String type) {
		// Loads the display from its file and makes its saved response the value getLastResponse
		// returns.
		SavedIMSEditorDisplay disp = new SavedIMSEditorDisplay(instance, getSavedDisplayFile(instance, desc, type));
		lastResponse = disp.getResponse();
		return disp;
	}
	
	public File getSavedDisplayFile(AppInstance instance, String desc, String type) {
		return new File(instance.getWorkingFolder(), buildSavedDisplayFilename(instance, desc, type));
	}
	
	private String buildSavedDisplayFilename(AppInstance instance, String desc, String type) {
		// The file name is prefix, then desc, then suffix; a command display named Daily becomes
		// savedDisplayCommandPfx + Daily + savedDisplaySfx.
		if (type.equals(IMSEditor.displayTypeResource)) {
			return new StringBuilder(savedDisplayResourcePfx).append(desc).append(savedDisplaySfx).toString();
		} else if (type.equals(IMSEditor.displayTypeCommand)) {
			return new StringBuilder(savedDisplayCommandPfx).append(desc).append(savedDisplaySfx).toString();
		} else {
			return new StringBuilder(savedDisplayParametersPfx).append(desc).append(savedDisplaySfx).toString();
		}
	}
	
	public String getSavedDisplayFilename(String desc, String type) {
		if (type.equals(IMSEditor.displayTypeResource)) {
			// Unlike the file name, this drops the application-wide prefix and adds no suffix,
			// leaving the editor-specific part and the description.
			return new StringBuilder(savedDisplayResourcePfx.replace(AppInstance.savedDisplayPfx, "")).append(desc).toString();
		} else if (type.equals(IMSEditor.displayTypeCommand)) {
			return new StringBuilder(savedDisplayCommandPfx.replace(AppInstance.savedDisplayPfx, "")).append(desc).toString();
		} else {
			return new StringBuilder(savedDisplayParametersPfx.replace(AppInstance.savedDisplayPfx, "")).append(desc).toString();
		}
	}

	public ArrayList<String> getSavedDisplays(AppInstance instance, String type) {
		ArrayList<String> displays = new ArrayList<String>();
		String pfx = "";
		// An unknown type leaves the prefix empty, so getUserFiles is asked for files matching the
		// empty prefix.
		if (type.equals("r")) {
			pfx = savedDisplayResourcePfx;
		} else if (type.equals("c")) {
			pfx = savedDisplayCommandPfx;
		} else if (type.equals("p")) {
			pfx = savedDisplayParametersPfx;
		}
		ArrayList<File> files = instance.getUserFiles(pfx);
		Iterator<File> itFile = files.iterator();
		while (itFile.hasNext()) {
			String name = itFile.next().getName();
			// Each name is trimmed of the prefix and the suffix to give back the description used
			// when saving: a file named prefix + Daily + suffix lists as Daily.
			displays.add(name.substring(pfx.length(),name.length() - savedDisplaySfx.length()));
		}
		return displays;
	}
	
	public String getListContext() {
		// Matches the start of every context that getResourcesAsList and runCommand build.
		return "GPLRes";
	}
	
	public String getParametersListContext() {
		// Matches the start of the contexts getParameters builds.
		return "GPLParms";
	}
	
	public CSLResponse getLastResponse() {
		return lastResponse;
	}
	
	public ComparatorSource createInstantCompareSource(DisplayList list, String type, String show) {
		ComparatorSource source = null;
		
		DisplayList compareList = null;
		// Query the parameters and drop the per-system key fields before comparing
		compareList = this.getParameters(type, show);
		// Removing the per-system key fields matches rows across systems on the remaining keys,
		// and IMSplex is also left out of the compared values.
		compareList.removeKeyField("IMSplex");
		compareList.addIgnoreField("IMSplex");
		compareList.removeKeyField("IMSID");
		compareList.removeKeyField("MemberName");
		compareList.removeKeyField("SystemName");
		compareList.removeKeyField("SystemType");
			
		// The source is labelled with the parameter type and marked for instant comparison.
		source = new ComparatorSource(type, compareList);
		source.setInstantComparison(true);
		
		return source;
	}
}
