/*
 * Runs PROCLIB parameter queries for one system, one IMSplex or a group of them, and turns each
 * GPLQUERY response into rows of a DisplayList. A constructor works out from the source which
 * connection servers are involved, keeps one GPLDriver per server in a map, records which source
 * types are present and builds the prefix for saved display files. getParameterMembers must run
 * before getParameters can query non-IMSplex members, because its list of types decides which
 * systems support a parameter type. getParameters queries IMSplex members first and collects the
 * subsystems their responses name, then queries the remaining members not already covered, and
 * records the view so it can be rerun or compared. Saved displays are files in the instance's
 * working folder named prefix, then description, then suffix.
 */
package com.renvolor.gpl.common.editors;

import com.renvolor.framework.common.comparator.ComparatorSource;
import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.framework.common.cslcomms.CSLResponse;
import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.editor.HistoricalEditor;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.ConnectionServer;
import com.renvolor.framework.common.instance.ConsoleMessage;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.model.IMS;
import com.renvolor.gpl.common.model.IMSConnect;
import com.renvolor.gpl.common.model.IMSPlex;
import com.renvolor.gpl.common.model.ODBM;
import com.renvolor.gpl.common.model.OM;
import com.renvolor.gpl.common.model.ParameterMemberType;
import com.renvolor.gpl.common.model.REPO;
import com.renvolor.gpl.common.model.RM;
import com.renvolor.gpl.common.model.Repository;
import com.renvolor.gpl.common.model.SCI;
import com.renvolor.gpl.common.nl1.Messages;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class SystemEditor extends HistoricalEditor {
	
	public static final String	EC_COPYRIGHT	= "(C) Copyright 2011, 2016 Example Software.  Example Confidential.";
	public static final String	EC_APAR			= "2.2.0.00_00016" ;
	public static final String	EC_FMID			= "HAAF220";
	public static final String	EC_PID			= "5655-WR2";

	
	
	/**
	 * One driver per connection server. putDriver keeps the first driver registered for a server,
	 * so commands for every member on that server go through the same driver.
	 */
	private Map<ConnectionServer, GPLDriver> drivers = new HashMap<ConnectionServer, GPLDriver>();
	/**
	 * Systems built from IMSplex query rows in getParameters. Members found here are skipped by
	 * the second query loop, so a system is not queried twice.
	 */
	private Set<Object> subSystems = new HashSet<Object>();
	/**
	 * Holds the single selected system or IMSplex, or the caller's own Set when a group is
	 * selected, because the group branch assigns that set rather than copying it.
	 */
	private Set<Object> groupMembers = new HashSet<Object>();
	/**
	 * Used in saved display titles and, for groups, in the saved file prefix. It stays empty with
	 * the driver-only constructor.
	 */
	private String displayName = "";
	
	public static final String viewTypeCompare = Messages.getString("SystemEditor_15");
	public static final String cmdDelimiter = Messages.getString("SystemEditor_26");
	/**
	 * Appended to every saved display file name and stripped again by getSavedDisplays.
	 */
	private String savedDisplaySfx = Messages.getString("SystemEditor_27");
	/**
	 * Stays empty unless the second constructor sees a system or a group. Saved file names then
	 * reduce to the description plus the suffix.
	 */
	private String savedDisplayParametersPfx = "";
	
	public static final String displayTypeParameters = "p";
	public static String savedDisplayPfx = Messages.getString("SystemEditor_32");

	private CSLResponse lastResponse = null;
	
	/**
	 * Null until the first getParameterMembers call, which fills it from the server.
	 */
	private ArrayList<CSLObject> allPossibleTypes;

	/**
	 * Rebuilt on each getParameterMembers call. getParameters reads it to decide whether a member
	 * supports a type, so it must be filled first.
	 */
	private ArrayList<ParameterMemberType> parameterMembers = new ArrayList<ParameterMemberType>();
	
	private AppInstance instance = null;
	
	//used to track all the different types of source in this group.
	private ArrayList<String> sourceTypes = new ArrayList<String>();
	
	//system source types for the different systems gathered through the group.
	private static final String sourceTypeIMSConnect = "IMSCON";
	private static final String sourceTypeIMS = "IMS";
	private static final String sourceTypeOM = "OM";
	private static final String sourceTypeRM = "RM";
	private static final String sourceTypeSCI = "SCI";
	private static final String sourceTypeODBM = "ODBM";
	private static final String sourceTypeREPO = "REPO";

	/**
	 * Registers the given driver and the single source only. No source type or saved file prefix
	 * is set, so saved files get no system-specific prefix.
	 */
	public SystemEditor(GPLDriver driver, Object source) {
		this.putDriver(driver);
		this.groupMembers.add(source);
	}

	/**
	 * The instance argument goes only to the new drivers. The instance field is set separately
	 * through setInstance.
	 */
	public SystemEditor(AppInstance instance, Object source, String displayName) {
		this.displayName = displayName;
		if (IMSConnect.class.isInstance(source) 
		|| IMS.class.isInstance(source) 
		|| OM.class.isInstance(source) 
		|| RM.class.isInstance(source) 
		|| SCI.class.isInstance(source) 
		|| ODBM.class.isInstance(source) 
		|| REPO.class.isInstance(source)) {
			//user clicked a system - drill down directly to that system.
			this.groupMembers.add(source);
			// These checks are independent ifs, not else-ifs. A source of one type runs one block,
			// which sets the prefix, creates the driver for its server and records its source
			// type. For example, server CS1, repository R1 and name IMS1 give savedDisplayPfx +
			// "GPLSystemParms_CS1_R1_IMS1_".
			if (IMSConnect.class.isInstance(source)) {
				IMSConnect sys = (IMSConnect) source;
				// The IMSConnect block takes the server from the system's own repository but takes
				// the repository name from its IMSplex's repository.
				this.savedDisplayParametersPfx = AppInstance.savedDisplayPfx
						+ "GPLSystemParms_" 
						+ sys.getRepository().getConnectionServer().getName()
						+ "_" + sys.getIMSplex().getRepository().getName()		 + "_"
						+ sys.getName()
						+ "_";
				this.putDriver(new GPLDriver(instance, sys.getRepository().getConnectionServer()));
				this.sourceTypes.add(sourceTypeIMSConnect);
			}
			if (IMS.class.isInstance(source)) {
				IMS sys = (IMS) source;
				this.savedDisplayParametersPfx = AppInstance.savedDisplayPfx
						+ "GPLSystemParms_" 
						+ sys.getRepository().getConnectionServer().getName()
						+ "_" + sys.getRepository().getName()
						+ "_" + sys.getName()
						+ "_";
				this.putDriver(new GPLDriver(instance, sys.getRepository().getConnectionServer()));
				this.sourceTypes.add(sourceTypeIMS);
			}
			if(OM.class.isInstance(source)){
				OM sys = (OM) source;
				this.savedDisplayParametersPfx = AppInstance.savedDisplayPfx
						+ "GPLSystemParms_" 
						+ sys.getIMSplex().getRepository().getConnectionServer().getName()
						+ "_" + sys.getIMSplex().getRepository().getName()
						+ "_" + sys.getName()
						+ "_";
				this.putDriver(new GPLDriver(instance, sys.getIMSplex().getRepository().getConnectionServer()));
				this.sourceTypes.add(sourceTypeOM);
			}
			if(RM.class.isInstance(source)){
				RM sys = (RM)source;
				this.savedDisplayParametersPfx = AppInstance.savedDisplayPfx
						+ "GPLSystemParms_" 
						+ sys.getIMSplex().getRepository().getConnectionServer().getName()
						+ "_" + sys.getIMSplex().getRepository().getName()
						+ "_" + sys.getName()
						+ "_";
				this.putDriver(new GPLDriver(instance, sys.getIMSplex().getRepository().getConnectionServer()));
				this.sourceTypes.add(sourceTypeRM);
			}
			if(SCI.class.isInstance(source)){
				SCI sys = (SCI)source;
				this.savedDisplayParametersPfx = AppInstance.savedDisplayPfx
						+ "GPLSystemParms_" 
						+ sys.getIMSplex().getRepository().getConnectionServer().getName()
						+ "_" + sys.getIMSplex().getRepository().getName()
						+ "_" + sys.getName()
						+ "_";
				this.putDriver(new GPLDriver(instance, sys.getIMSplex().getRepository().getConnectionServer()));
				this.sourceTypes.add(sourceTypeSCI);
			}
			if(ODBM.class.isInstance(source)){
				ODBM sys = (ODBM) source;
				this.savedDisplayParametersPfx = AppInstance.savedDisplayPfx
						+ "GPLSystemParms_" 
						+ sys.getIMSplex().getRepository().getConnectionServer().getName()
						+ "_" + sys.getIMSplex().getRepository().getName()
						+ "_" + sys.getName()
						+ "_";
				this.putDriver(new GPLDriver(instance, sys.getIMSplex().getRepository().getConnectionServer()));
				this.sourceTypes.add(sourceTypeODBM);
			}
			if(REPO.class.isInstance(source)){
				REPO sys = (REPO) source;
				this.savedDisplayParametersPfx = AppInstance.savedDisplayPfx
						+ "GPLSystemParms_" 
						+ sys.getIMSplex().getRepository().getConnectionServer().getName()
						+ "_" + sys.getIMSplex().getRepository().getName()
						+ "_" + sys.getName()
						+ "_";
				this.putDriver(new GPLDriver(instance, sys.getIMSplex().getRepository().getConnectionServer()));
				this.sourceTypes.add(sourceTypeREPO);
			}			
		} else if (IMSPlex.class.isInstance(source)) {

			//single IMSplex selected.
			this.groupMembers.add(source);
			// A lone IMSplex gets a driver but no source type and no saved file prefix.
			this.putDriver(new GPLDriver(instance, ((IMSPlex) source).getRepository().getConnectionServer()));
		} else {
			//group of IA systems selected...
			this.groupMembers = (Set<Object>)source;
			// The group prefix uses the display name instead of server and repository, for example
			// savedDisplayPfx + "GPLSystemParms_Group1_".
			this.savedDisplayParametersPfx = AppInstance.savedDisplayPfx
			+ "GPLSystemParms_" 
			+ displayName 
			+"_";
			//put each system group member into a list, and identify which servers you need to run commands on
			for (Object sys:groupMembers) {
				// Each member adds its source type once and registers its server. Members of an
				// unrecognised type leave the server null and add no driver.
				ConnectionServer server = null;
				if (IMSConnect.class.isInstance(sys)) {
					server = ((IMSConnect) sys).getRepository().getConnectionServer();
					if(!this.sourceTypes.contains(sourceTypeIMSConnect)) this.sourceTypes.add(sourceTypeIMSConnect);
				}
				if (IMS.class.isInstance(sys)) {
					server = ((IMS) sys).getRepository().getConnectionServer();
					if(!this.sourceTypes.contains(sourceTypeIMS)) this.sourceTypes.add(sourceTypeIMS);
				}
				if(OM.class.isInstance(sys)){
					server = ((OM) sys).getIMSplex().getRepository().getConnectionServer();
					if(!this.sourceTypes.contains(sourceTypeOM)) this.sourceTypes.add(sourceTypeOM);
				}
				if(RM.class.isInstance(sys)){
					server = ((RM) sys).getIMSplex().getRepository().getConnectionServer();
					if(!this.sourceTypes.contains(sourceTypeRM)) this.sourceTypes.add(sourceTypeRM);
				}
				if(SCI.class.isInstance(sys)){
					server = ((SCI) sys).getIMSplex().getRepository().getConnectionServer();
					if(!this.sourceTypes.contains(sourceTypeSCI)) this.sourceTypes.add(sourceTypeSCI);
				}
				if(ODBM.class.isInstance(sys)){
					server = ((ODBM) sys).getIMSplex().getRepository().getConnectionServer();
					if(!this.sourceTypes.contains(sourceTypeODBM)) this.sourceTypes.add(sourceTypeODBM);
				}
				if(REPO.class.isInstance(sys)){
					server = ((REPO) sys).getIMSplex().getRepository().getConnectionServer();
					if(!this.sourceTypes.contains(sourceTypeREPO)) this.sourceTypes.add(sourceTypeREPO);
				}
				// IMSplex members give a server but no source type.
				if (IMSPlex.class.isInstance(sys)) {
					server = ((IMSPlex) sys).getRepository().getConnectionServer();
				}
				if (server != null) this.putDriver(instance, server);
			}
		}
	}

	/**
	 * Creates a driver only for a server that has none yet, so group members that share a server
	 * share one driver.
	 */
	private void putDriver(AppInstance instance, ConnectionServer server) {
		if (!drivers.containsKey(server)) {
			drivers.put(server, new GPLDriver(instance, server));
		}
	}

	/**
	 * An existing entry for the same server wins, so the supplied driver is dropped in that case.
	 */
	private void putDriver(GPLDriver driver) {
		if (!drivers.containsKey(driver.getConnectionServer())) {
			drivers.put(driver.getConnectionServer(), driver);
		}
	}
	public String getSavedDisplayPrefix(){
		return this.savedDisplayParametersPfx;
	}
	public void setInstance(AppInstance instance) {
		this.instance = instance;
	}

	public ArrayList<ParameterMemberType> getParameterMembers(){
		CSLResponse cslResp = null;
		if(allPossibleTypes == null){
			String cmd = "GPLQUERY PROCLIB TYPE(TYPES)"; //only query one time.
			// Uses whichever driver the map yields first. The map must hold at least one driver,
			// otherwise next() throws NoSuchElementException. The type list is fetched once and
			// cached in allPossibleTypes, and every call rebuilds parameterMembers from it.
			cslResp = drivers.values().iterator().next().runGPLCommandForResponse((Repository)null, cmd);	
			allPossibleTypes = cslResp.getAllObjects();
		}
		// Clearing first keeps repeated calls from duplicating entries. Callers get the same list
		// object back each time.
		parameterMembers.clear();
		Iterator<CSLObject> allPossibleIter = allPossibleTypes.iterator();
		CSLObject cslType = null;
		while(allPossibleIter.hasNext()){
			cslType = allPossibleIter.next();
			parameterMembers.add(new ParameterMemberType(cslType));
		}

        return parameterMembers;
    }
	
	//action implementor
	public DisplayList getParameters(String type, String show) {
		DisplayList list = new DisplayList();

		CSLResponse cslResp = null;
		Repository repos = null;
		String sysType = "";
		String name = "";
		String sceType = "";
		
		for (Object sys:groupMembers) {
		// The query adds the IMSPLEX keyword and the plex name, so rows for all the plex's systems
		// come back in one response.
		if (IMSPlex.class.isInstance(sys)) {
				repos = ((IMSPlex) sys).getRepository();
				sysType = "IMSPLEX";
				String plexName = ((IMSPlex) sys).getName();
				String cmd = String.format("GPLQUERY PROCLIB TYPE(%s) NAME(*) SHOW(%s) REPOSITORY(%s) %s(%s)",
					type, show, repos.getName(), sysType, plexName);
				cslResp = drivers.get(repos.getConnectionServer()).runGPLCommandForResponse(repos, cmd);
				if (cslResp != null) {
						ArrayList<CSLObject> respObjects = cslResp.getAllObjects();
						//add the fields as defined by the returned response.
						list.addFieldDefns(cslResp.getFieldDefns(), null);
						for ( CSLObject respObj : respObjects) {
							// A subsystem object is built only when SYSNM differs from the
							// previous row's value. If a row has no SYSNM, it is labelled with the
							// last name seen, which starts as the empty string.
							String rowName = respObj.getFieldValue("SYSNM");
							if(rowName != null && !rowName.equals(name)){ 
								subSystems.add(instantiateSystem((IMSPlex)sys, respObj));
								name = rowName;
							}
							list.addRow(respObj, null, name);
						}
				}
			}
		}
		for (Object sys : groupMembers) {
			if (IMSPlex.class.isInstance(sys)) continue; // done above; else it reran the previous member
			// If parameterMembers is empty, performQuery stays false and no single-system query
			// runs.
			boolean performQuery = false;
			if (IMSConnect.class.isInstance(sys)) {
				repos = ((IMSConnect) sys).getRepository();
				sysType = "IMSCON";
				name = ((IMSConnect) sys).getName();
				sceType = sourceTypeIMSConnect;
			}
			if (IMS.class.isInstance(sys)){
				repos = ((IMS) sys).getRepository();
				sysType = "IMSID";
				name = ((IMS) sys).getName();
				sceType = sourceTypeIMS;
			}
			if (OM.class.isInstance(sys)){
				repos = ((OM) sys).getIMSplex().getRepository();
				sysType = "OMNAME";
				name = ((OM) sys).getName();
				sceType = sourceTypeOM;
			}
			if (RM.class.isInstance(sys)){
				repos = ((RM) sys).getIMSplex().getRepository();
				sysType = "RMNAME";
				name = ((RM) sys).getName();
				sceType = sourceTypeRM;
			}
			if (SCI.class.isInstance(sys)){
				repos = ((SCI) sys).getIMSplex().getRepository();
				sysType = "SCINAME";
				name = ((SCI) sys).getName();
				sceType = sourceTypeSCI;
			}
			if (ODBM.class.isInstance(sys)){
				repos = ((ODBM) sys).getIMSplex().getRepository();
				sysType = "ODBMNAME";
				name = ((ODBM) sys).getName();
				sceType = sourceTypeODBM;
			}
			if (REPO.class.isInstance(sys)){
				repos = ((REPO) sys).getIMSplex().getRepository();
				sysType = "REPONAME";
				name = ((REPO) sys).getName();
				sceType = sourceTypeREPO;
			}
			//if we're already processed, then don't rerun it.
			if(!subSystems.contains(sys)){
				// A member is queried only when some parameter member type equals the requested
				// type and lists this member's source type. For example, TYPE(DFSPB) for an IMS
				// member needs an entry whose type is DFSPB and whose system list contains "IMS".
				for(ParameterMemberType pm:parameterMembers){
					if (pm.getType().equals(type) && pm.getSystemList().contains(sceType)){
						performQuery = true;
						break;
					}
					else performQuery = false;
				}
		
			//if system doesn't support the type, then don't perform the query.
				if(performQuery){
					// sysType selects the keyword that names the system, for example "IMSID(IMS1)"
					// for an IMS member.
					String cmd = String.format("GPLQUERY PROCLIB TYPE(%s) NAME(*) SHOW(%s) REPOSITORY(%s) %s(%s)", type, show,
							repos.getName(), sysType, name);
					cslResp = drivers.get(repos.getConnectionServer()).runGPLCommandForResponse(repos, cmd);
					if (cslResp != null) {
						ArrayList<CSLObject> respObjects = cslResp.getAllObjects();
						// add the fields as defined by the returned
						// response.
	
						list.addFieldDefns(cslResp.getFieldDefns(), null);
						for (CSLObject respObj : respObjects) {
							list.addRow(respObj, null, name);
						}
					}
				}
			}
		}
		// This context is replaced two lines below, so the list leaves with "GPLParms_" + type +
		// "_" + show, for example GPLParms_DFSPB_ALL.
		list.setContext(getParametersListContext());
		
		setListRunTime(list);
		list.setContext(new StringBuilder("GPLParms_").append(type).append("_").append(show).toString());

		// The view key uses the form that runPriorParametersCommand splits back into type and
		// show.
		newView(type + cmdDelimiter + show, null);
		return list;
	}
	
	/**
	 * Maps the SYSTYP field of a response row to a model object tied to the plex. It returns null
	 * when SYSTYP matches none of the seven values.
	 */
	private Object instantiateSystem(IMSPlex sys, CSLObject respObj){
		Object result = null;
		String sysTyp = respObj.getFieldValue("SYSTYP");
		if(sysTyp.equals("IMS")) result = new IMS(sys, respObj);
		else if(sysTyp.equals("IMSCON")) result = new IMSConnect(sys, sys.getRepository(), respObj);
	    else if(sysTyp.equals("ODBM")) result = new ODBM(sys, respObj);
	    else if(sysTyp.equals("OM")) result = new OM(sys, respObj);
	    else if(sysTyp.equals("REPO")) result = new REPO(sys, respObj);
	    else if(sysTyp.equals("RM")) result = new RM(sys, respObj);
		else if(sysTyp.equals("SCI")) result = new SCI(sys, respObj);
		
		return result;
	}
	
	/**
	 * Rerunning goes through getParameters, so it sends fresh queries to the servers and records
	 * the view again.
	 */
	public DisplayList runPriorParametersCommand(int seq) {
		String type = "";
		String show = "";
		String priorCommand = this.getPriorCommand(seq);
		DisplayList list = null;
		// Reverses the view key recorded by getParameters as type + cmdDelimiter + show. The
		// space-padded delimiter is collapsed first, then the text is split on a literal "..", so
		// tokens[0] is the type and tokens[1] the show value, empty when the view had none.
		String[] tokens = priorCommand.replace(" " + cmdDelimiter + " ", cmdDelimiter).split(Pattern.quote("..")); // inverse delimit
																							// changes
		if (tokens.length > 0) {
			type = tokens[0];
			if (tokens.length > 1) show = tokens[1];
			list = getParameters(type, show);
		}
		setListRunTime(list);
		return list;
	}
	
	/**
	 * Stamps the list with the current date and time in the default locale's medium style.
	 */
	private void setListRunTime(DisplayList list){
		list.setTimeRun(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format((new Date()).getTime()));
	}
	/**
	 * The display is written to the file that buildSavedDisplayFilename derives from desc. The
	 * title combines the editor's display name and the description, for example "Group1/mydisp".
	 */
	public String saveParameterDisplay(AppInstance instance, String desc, String type, String show, String addressCaption,
			DisplayList list, CSLResponse response) {
		SavedSystemParameterEditorDisplay disp = new SavedSystemParameterEditorDisplay(instance);
		disp.setType(type);
		disp.setShow(show);
		disp.setAddressCaption(addressCaption);
		disp.setList(list);
		disp.setResponse(response);
		disp.setTitle(displayName + "/" + desc);
		File saveFile = new File(instance.getWorkingFolder(), buildSavedDisplayFilename(instance, desc, displayTypeParameters));
		return disp.save(instance, saveFile);
	}
	
	/**
	 * A failed delete only adds a console message naming the description; no exception is raised.
	 */
	public void deleteParameterDisplay(AppInstance instance, String desc, SavedSystemParameterEditorDisplay display) {
		File dispFile = new File(instance.getWorkingFolder(), buildSavedDisplayFilename(instance, desc, displayTypeParameters));
		boolean deleted = dispFile.delete();
		if (!deleted) {
			instance.addConsoleMessage(new ConsoleMessage(Messages.getString("IMSplexEditor_130") + desc));
		}
	}
	public File getSavedDisplayFile(AppInstance instance, String desc, String type) {
		return new File(instance.getWorkingFolder(), buildSavedDisplayFilename(instance, desc, type));
	}
	
	/**
	 * The name depends only on the prefix, the description and the suffix. The instance and type
	 * arguments do not change it.
	 */
	private String buildSavedDisplayFilename(AppInstance instance, String desc, String type) {
		return new StringBuilder(savedDisplayParametersPfx).append(desc).append(savedDisplaySfx).toString();
	}
	
	/**
	 * Drops every occurrence of the shared saved display prefix and adds no suffix. This gives the
	 * form shown to users rather than the file name on disk.
	 */
	public String getSavedDisplayFilename(String desc, String type) {
		return new StringBuilder(savedDisplayParametersPfx.replace(AppInstance.savedDisplayPfx, "")).append(desc).toString();
	}
	/**
	 * Only type "p" sets a prefix, so any other type asks the instance for files with an empty
	 * prefix. Each name is cut down to its description, for example prefix + "mydisp" + suffix
	 * becomes "mydisp".
	 */
	public ArrayList<String> getSavedDisplays(AppInstance instance, String type) {
		ArrayList<String> displays = new ArrayList<String>();
		String pfx = "";
		if (type.equals(displayTypeParameters)) {
			pfx = savedDisplayParametersPfx;
		}
		ArrayList<File> files = instance.getUserFiles(pfx);
		Iterator<File> itFile = files.iterator();
		while (itFile.hasNext()) {
			String name = itFile.next().getName();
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
	
	/**
	 * The incoming list is not used. A fresh list is fetched through getParameters, which also
	 * records a view. Removing the system and member columns as key fields, and ignoring IMSplex,
	 * lets rows from different systems line up for an instant comparison.
	 */
	public ComparatorSource createInstantCompareSource(DisplayList list, String type, String show){
		ComparatorSource source = null;
		DisplayList compareList = null;
		compareList = getParameters(type, show);
		compareList.removeKeyField("IMSplex");
		compareList.addIgnoreField("IMSplex");
		compareList.removeKeyField("IMSID");
		compareList.removeKeyField("MbrName");
		compareList.removeKeyField("MemberName");
		compareList.removeKeyField("SystemName");
		compareList.removeKeyField("SystemType");
		source = new ComparatorSource(type, compareList);
		source.setInstantComparison(true);
		return source;
	}
}
