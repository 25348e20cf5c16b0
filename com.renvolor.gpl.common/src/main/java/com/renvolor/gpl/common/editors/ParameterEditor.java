/*
 * Builds host query commands for one parameter member, runs them through a driver, and turns each
 * reply into a time-stamped display list. Each constructor sets exactly one of seven owner fields
 * (ims, icon, om, rm, sci, odbm, repo), and no other code here changes them, so in each method
 * only the branches for that owner run. The driver is bound to that owner's repository connection
 * server. getSourceDetails asks for caller-chosen SHOW data and shows the reply's own columns.
 * getSourceContent asks for SHOW(DATA) and builds numbered source lines with host messages placed
 * among them. Both methods overwrite lastResponse, which getLastResponse exposes.
 */
package com.renvolor.gpl.common.editors;

import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.framework.common.cslcomms.CSLResponse;
import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.displaylist.ListField;
import com.renvolor.framework.common.displaylist.ListFieldDefn;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.editor.HistoricalEditor;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.model.GPLCSLObject;
import com.renvolor.gpl.common.model.IMS;
import com.renvolor.gpl.common.model.IMSConnect;
import com.renvolor.gpl.common.model.ODBM;
import com.renvolor.gpl.common.model.OM;
import com.renvolor.gpl.common.model.ParameterMemberMessage;
import com.renvolor.gpl.common.model.ParameterMemberSourceLine;
import com.renvolor.gpl.common.model.REPO;
import com.renvolor.gpl.common.model.RM;
import com.renvolor.gpl.common.model.SCI;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class is the editor for Parameter members.
 */
public class ParameterEditor extends HistoricalEditor {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Northwind Labs.  " +
			"Northwind Confidential.";
	
	public static final String EC_APAR = "2.2.0.00_00016";
	public static final String EC_FMID = "HAAF220";
	public static final String EC_PID = "5655-WR2";


	/**
	 * The driver
	 */
	private GPLDriver driver = null;
	
	/**
	 * If this is associated with an IMS, the IMS of this editor.
	 */
	private IMS ims = null;
	
	/**
	 * If this is associated with an IMSConnect, the IMSConnect of this editor.
	 */
	private IMSConnect icon = null;
	
	/**
	 * If this is associated with an OM, the OM of this editor.
	 */
	private OM om = null;
	
	/**
	 * If this is associated with an RM, the RM of this editor.
	 */
	private RM rm = null;
	
	/**
	 * If this is associated with an SCI, the SCI of this editor.
	 */
	private SCI sci = null;
	
	/**
	 * If this is associated with an ODBM, the ODBM of this editor.
	 */
	private ODBM odbm = null;
	
	/**
	 * If this is associated with a Repository, the Repository of this editor.
	 */
	private REPO repo = null;
	
	/**
	 * The Proclib member parameter's name.
	 */
	private String displayName = "";
	
	/**
	 * The source of the Proclib member.
	 */
	private GPLCSLObject source = null;
	
	/**
	 * The application instance.
	 */
	private AppInstance instance = null;
	
	/**
	 * The last response received from the host.
	 */
	private CSLResponse lastResponse = null;
	
	/**
	 * Constructor
	 */
	public ParameterEditor(AppInstance instance, GPLCSLObject source, IMS ims,
			String displayName) {
		super();
		this.instance = instance;
		this.source = source;
		this.displayName = displayName;
		this.ims = ims;
		// The driver is built from the IMS's own repository connection server; a null ims fails
		// here with a NullPointerException before any query can run.
		this.driver = new GPLDriver(instance,
				ims.getRepository().getConnectionServer());
	}

	/**
	 * Constructor
	 */
	public ParameterEditor(AppInstance instance, GPLCSLObject source,
			IMSConnect icon, String displayName) {
		super();
		this.instance = instance;
		this.source = source;
		this.displayName = displayName;
		this.icon = icon;
		// IMSConnect, like IMS, holds its repository directly; the other owner kinds reach it
		// through their IMSplex.
		this.driver = new GPLDriver(instance, icon.getRepository()
				.getConnectionServer());
	}

	/**
	 * Constructor
	 */
	public ParameterEditor(AppInstance instance, GPLCSLObject source, OM om,
			String displayName) {
		super();
		this.instance = instance;
		this.source = source;
		this.displayName = displayName;
		this.om = om;
		// OM reaches its repository through its IMSplex, and both the driver and the later
		// commands use that same repository.
		this.driver = new GPLDriver(instance, om.getIMSplex().getRepository()
				.getConnectionServer());
	}

	/**
	 * Constructor
	 */
	public ParameterEditor(AppInstance instance, GPLCSLObject source, RM rm,
			String displayName) {
		super();
		this.instance = instance;
		this.source = source;
		this.displayName = displayName;
		this.rm = rm;
		this.driver = new GPLDriver(instance, rm.getIMSplex().getRepository()
				.getConnectionServer());
	}

	/**
	 * Constructor
	 */
	public ParameterEditor(AppInstance instance, GPLCSLObject source, SCI sci,
			String displayName) {
		super();
		this.instance = instance;
		this.source = source;
		this.displayName = displayName;
		this.sci = sci;
		this.driver = new GPLDriver(instance, sci.getIMSplex().getRepository()
				.getConnectionServer());
	}

	/**
	 * Constructor
	 */
	public ParameterEditor(AppInstance instance, GPLCSLObject source,
			ODBM odbm, String displayName) {
		super();
		this.instance = instance;
		this.source = source;
		this.displayName = displayName;
		this.odbm = odbm;
		this.driver = new GPLDriver(instance, odbm.getIMSplex().getRepository()
				.getConnectionServer());
	}

	/**
	 * Constructor
	 */
	public ParameterEditor(AppInstance instance, GPLCSLObject source,
			REPO repo, String displayName) {
		super();
		this.instance = instance;
		this.source = source;
		this.displayName = displayName;
		this.repo = repo;
		this.driver = new GPLDriver(instance,
				repo.getIMSplex().getRepository().getConnectionServer());
	}

	/**
	 * Set a new instance.
	 */
	public void setInstance(AppInstance instance) {
		// Only getSourceContent reads the instance again, to build its list; the driver keeps the
		// instance it was given at construction.
		this.instance = instance;
	}
	
	/**
	 * This method builds the command which is sent to the host to
	 * get the data related to this Parameter member.
	 */
	public DisplayList getSourceDetails(String show) {
		CSLResponse cslResp = null;
		DisplayList list = new DisplayList();

		if (ims != null) {
			String cmd = "GPLQUERY PROCLIB TYPE(" +
			source.getFieldValueByLlbl("MemberType") +
			") NAME(" +
			source.getFieldValueByLlbl("MemberName")
			+ ") SHOW(" + show + ") REPOSITORY("
			+ ims.getRepository().getName() + ") IMSID("
			+ ims.getName() + ")";
			
			// The command goes to the owner's repository, the same one whose connection server the
			// driver was built from.
			cslResp = driver.runGPLCommandForResponse(ims.getRepository(), cmd);
			
		}
		
		if (icon != null) {
			String cmd = "GPLQUERY PROCLIB TYPE("
				+ source.getFieldValueByLlbl("MemberType")
				+ ") NAME("
				+ source.getFieldValueByLlbl("MemberName")
				+ ") SHOW(" + show + ") REPOSITORY("
				+ icon.getRepository().getName() + ") IMSCON("
				+ icon.getName() + ")";
			
			cslResp = driver.runGPLCommandForResponse(icon.getRepository(), cmd);
			
		}
		
		if (om != null) {
			String cmd = "GPLQUERY PROCLIB TYPE("
				+ source.getFieldValueByLlbl("MemberType")
				+ ") NAME("
				+ source.getFieldValueByLlbl("MemberName")
				+ ") SHOW(" + show + ") REPOSITORY("
				+ om.getIMSplex().getRepository().getName() + ") OMNAME("
				+ om.getName() + ")";
			
			cslResp = driver.runGPLCommandForResponse(om.getIMSplex().getRepository(), cmd);
		}
		
		if (rm != null) {
			String cmd = "GPLQUERY PROCLIB TYPE("
				+ source.getFieldValueByLlbl("MemberType")
				+ ") NAME("
				+ source.getFieldValueByLlbl("MemberName")
				+ ") SHOW(" + show + ") REPOSITORY("
				+ rm.getIMSplex().getRepository().getName() + ") RMNAME("
				+ rm.getName() + ")";
			
			cslResp = driver.runGPLCommandForResponse(rm.getIMSplex().getRepository(), cmd);
			
		}
		
		if (sci != null) {
			String cmd = "GPLQUERY PROCLIB TYPE("
				+ source.getFieldValueByLlbl("MemberType")
				+ ") NAME("
				+ source.getFieldValueByLlbl("MemberName")
				+ ") SHOW(" + show + ") REPOSITORY("
				+ sci.getIMSplex().getRepository().getName() + ") SCINAME("
				+ sci.getName() + ")";
			
			cslResp = driver.runGPLCommandForResponse(sci.getIMSplex().getRepository(), cmd);
			
		}
		
		if (odbm != null) {
			String cmd = "GPLQUERY PROCLIB TYPE("
				+ source.getFieldValueByLlbl("MemberType")
				+ ") NAME("
				+ source.getFieldValueByLlbl("MemberName")
				+ ") SHOW(" + show + ") REPOSITORY("
				+ odbm.getIMSplex().getRepository().getName() + ") ODBMNAME("
				+ odbm.getName() + ")";
			
			cslResp = driver.runGPLCommandForResponse(odbm.getIMSplex().getRepository(), cmd);
			
		}
		
		if (repo != null) {
			String cmd = "GPLQUERY PROCLIB TYPE("
				+ source.getFieldValueByLlbl("MemberType")
				+ ") NAME("
				+ source.getFieldValueByLlbl("MemberName")
				+ ") SHOW(" + show + ") REPOSITORY("
				+ repo.getIMSplex().getRepository().getName() + ") REPONAME("
				+ repo.getName() + ")";
			
			cslResp = driver.runGPLCommandForResponse(repo.getIMSplex().getRepository(), cmd);
		}

		// The reply is stored before the null check, so getLastResponse reports this call's result
		// even when it is null.
		lastResponse = cslResp;
		
		// With a null reply the list keeps no columns and no rows but still gets a run time.
		if (cslResp != null) {
			ArrayList<CSLObject> respObjects = cslResp.getAllObjects();
			// The columns come from the reply itself, so the list shows whichever fields the host
			// returned.
			list.addFieldDefns(cslResp.getFieldDefns(), null);
			
			// Each reply object becomes one row, and the owner's name is passed along with it.
			for (int idx = 0; idx < respObjects.size(); idx++) {
				if (ims != null) {
					list.addRow(respObjects.get(idx), null, ims.getName());
				}
				if (icon != null) {
					list.addRow(respObjects.get(idx), null, icon.getName());
				}
				
				if (om != null) {
					list.addRow(respObjects.get(idx), null, om.getName());
				}
				
				if (rm != null) {
					list.addRow(respObjects.get(idx), null, rm.getName());
				}
				
				if (sci != null) {
					list.addRow(respObjects.get(idx), null, sci.getName());
				}
				
				if (odbm != null) {
					list.addRow(respObjects.get(idx), null, odbm.getName());
				}
				
				if (repo != null) {
					list.addRow(respObjects.get(idx), null, repo.getName());
				}

			}
			
		}

		// The list is stamped at the moment it is finished, on both the empty and the filled path.
		setListRunTime(list);
		
		return list;

	}

	/**
	 * This method returns the contents of the Parameter member.
	 */
	public DisplayList getSourceContent() {
		// Unlike getSourceDetails, this list is built from the application instance, so a later
		// setInstance call affects it.
		DisplayList list = new DisplayList(instance.getInstance());
		CSLResponse cslResp = null;
		// Both columns are fixed here rather than taken from the reply: the line number is right
		// aligned and the source text is left aligned.
		ListFieldDefn defnLine = new ListFieldDefn("Line",
				ListFieldDefn.typeCharacter, ListFieldDefn.alignRight,
				false, true);
		ListFieldDefn defnSource = new ListFieldDefn("Source",
				ListFieldDefn.typeCharacter, ListFieldDefn.alignLeft,
				false, true);
		// Rows are gathered here first, so a message can be slotted in ahead of source lines
		// already read before anything reaches the list.
		ArrayList<ListRow> rows = new ArrayList<ListRow>();

		list.addFieldDefn(defnLine);
		list.addFieldDefn(defnSource);
		
		// For a member whose ParmSource is JCLOVERRIDES, the query asks for the name JCLOVER
		// instead of the member name; any other ParmSource, or none, keeps MemberName.
		String nameValue = source.getFieldValueByLlbl("MemberName");
		if ((source.getFieldValueByLlbl("ParmSource") != null) &&
				("JCLOVERRIDES".equals(source.getFieldValueByLlbl("ParmSource")))) {
			nameValue = "JCLOVER";
		}
		
		if (ims != null) {
			String cmd;
			// A non-empty DataSetName is used as LIBRARY, otherwise ProclibDsn is used. For
			// example, DataSetName "A.B" gives LIBRARY(A.B), while "" falls back to the proclib
			// name. DataSetName must not be null here, or length() throws.
			if (source.getFieldValueByLlbl("DataSetName").length() > 0) {
				cmd = "GPLQUERY PROCLIB NAME(" + nameValue 
				+ ") SHOW(DATA) REPOSITORY("
				+ ims.getRepository().getName() + ") TYPE("
				+ source.getFieldValueByLlbl("MemberType") + ") IMSID("
				+ ims.getName() + ") LIBRARY("
				+ source.getFieldValueByLlbl("DataSetName") + ")";				
			}
			else {
				cmd = "GPLQUERY PROCLIB NAME(" + nameValue 
				+ ") SHOW(DATA) REPOSITORY("
				+ ims.getRepository().getName() + ") TYPE("
				+ source.getFieldValueByLlbl("MemberType") + ") IMSID("
				+ ims.getName() + ") LIBRARY("
				+ source.getFieldValueByLlbl("ProclibDsn") + ")";
			}
			
			cslResp = driver.runGPLCommandForResponse(ims.getRepository(), cmd);
			
		} if (icon != null) {
			String cmd;
			if (source.getFieldValueByLlbl("DataSetName").length() > 0) {
				cmd = "GPLQUERY PROCLIB NAME(" + nameValue 
				+ ") SHOW(DATA) REPOSITORY("
				+ icon.getRepository().getName() + ") TYPE("
				+ source.getFieldValueByLlbl("MemberType") + ") IMSCON("
				+ icon.getName() + ") LIBRARY("
				+ source.getFieldValueByLlbl("DataSetName") + ")";				
			}
			else {
				cmd = "GPLQUERY PROCLIB NAME(" + nameValue 
				+ ") SHOW(DATA) REPOSITORY("
				+ icon.getRepository().getName() + ") TYPE("
				+ source.getFieldValueByLlbl("MemberType") + ") IMSCON("
				+ icon.getName() + ") LIBRARY("
				+ source.getFieldValueByLlbl("ProclibDsn") + ")";
			}
			
			cslResp = driver.runGPLCommandForResponse(icon.getRepository(), cmd);
			
		} if (om != null) {
			String cmd;
			if (source.getFieldValueByLlbl("DataSetName").length() > 0) {
				cmd = "GPLQUERY PROCLIB NAME(" + nameValue 
				+ ") SHOW(DATA) REPOSITORY("
				+ om.getIMSplex().getRepository().getName() + ") TYPE("
				+ source.getFieldValueByLlbl("MemberType") + ") OMNAME("
				+ om.getName() + ") LIBRARY("
				+ source.getFieldValueByLlbl("DataSetName") + ")";				
			}
			else {
				cmd = "GPLQUERY PROCLIB NAME(" + nameValue 
				+ ") SHOW(DATA) REPOSITORY("
				+ om.getIMSplex().getRepository().getName() + ") TYPE("
				+ source.getFieldValueByLlbl("MemberType") + ") OMNAME("
				+ om.getName() + ") LIBRARY("
				+ source.getFieldValueByLlbl("ProclibDsn") + ")";
			}
			
			cslResp = driver.runGPLCommandForResponse(om.getIMSplex().getRepository(), cmd);
		
		} if (rm != null) {
			String cmd;
			if (source.getFieldValueByLlbl("DataSetName").length() > 0) {
				cmd = "GPLQUERY PROCLIB NAME(" + nameValue 
				+ ") SHOW(DATA) REPOSITORY("
				+ rm.getIMSplex().getRepository().getName() + ") TYPE("
				+ source.getFieldValueByLlbl("MemberType") + ") RMNAME("
				+ rm.getName() + ") LIBRARY("
				+ source.getFieldValueByLlbl("DataSetName") + ")";				
			}
			else {
				cmd = "GPLQUERY PROCLIB NAME(" + nameValue 
				+ ") SHOW(DATA) REPOSITORY("
				+ rm.getIMSplex().getRepository().getName() + ") TYPE("
				+ source.getFieldValueByLlbl("MemberType") + ") RMNAME("
				+ rm.getName() + ") LIBRARY("
				+ source.getFieldValueByLlbl("ProclibDsn") + ")";
			}
			
			cslResp = driver.runGPLCommandForResponse(rm.getIMSplex().getRepository(), cmd);
			
		} if (sci != null) {
			String cmd;
			if (source.getFieldValueByLlbl("DataSetName").length() > 0) {
				cmd = "GPLQUERY PROCLIB NAME(" + nameValue 
				+ ") SHOW(DATA) REPOSITORY("
				+ sci.getIMSplex().getRepository().getName() + ") TYPE("
				+ source.getFieldValueByLlbl("MemberType") + ") SCINAME("
				+ sci.getName() + ") LIBRARY("
				+ source.getFieldValueByLlbl("DataSetName") + ")";				
			}
			else {
				cmd = "GPLQUERY PROCLIB NAME(" + nameValue 
				+ ") SHOW(DATA) REPOSITORY("
				+ sci.getIMSplex().getRepository().getName() + ") TYPE("
				+ source.getFieldValueByLlbl("MemberType") + ") SCINAME("
				+ sci.getName() + ") LIBRARY("
				+ source.getFieldValueByLlbl("ProclibDsn") + ")";
			}
			
			cslResp = driver.runGPLCommandForResponse(sci.getIMSplex().getRepository(), cmd);
			
		} if (odbm != null) {
			String cmd;
			if (source.getFieldValueByLlbl("DataSetName").length() > 0) {
				cmd = "GPLQUERY PROCLIB NAME(" + nameValue 
				+ ") SHOW(DATA) REPOSITORY("
				+ odbm.getIMSplex().getRepository().getName() + ") TYPE("
				+ source.getFieldValueByLlbl("MemberType") + ") ODBMNAME("
				+ odbm.getName() + ") LIBRARY("
				+ source.getFieldValueByLlbl("DataSetName") + ")";				
			}
			else {
				cmd = "GPLQUERY PROCLIB NAME(" + nameValue
				+ ") SHOW(DATA) REPOSITORY("
				+ odbm.getIMSplex().getRepository().getName() + ") TYPE("
				+ source.getFieldValueByLlbl("MemberType") + ") ODBMNAME("
				+ odbm.getName() + ") LIBRARY("
				+ source.getFieldValueByLlbl("ProclibDsn") + ")";
			}
			
			cslResp = driver.runGPLCommandForResponse(odbm.getIMSplex().getRepository(), cmd);
			
		} if (repo != null) {
			String cmd;
			if (source.getFieldValueByLlbl("DataSetName").length() > 0) {
				cmd = "GPLQUERY PROCLIB NAME(" + nameValue 
				+ ") SHOW(DATA) REPOSITORY("
				+ repo.getIMSplex().getRepository().getName() + ") TYPE("
				+ source.getFieldValueByLlbl("MemberType") + ") REPONAME("
				+ repo.getName() + ") LIBRARY("
				+ source.getFieldValueByLlbl("DataSetName") + ")";				
			}
			else {
				cmd = "GPLQUERY PROCLIB NAME(" + nameValue
				+ ") SHOW(DATA) REPOSITORY("
				+ repo.getIMSplex().getRepository().getName() + ") TYPE("
				+ source.getFieldValueByLlbl("MemberType") + ") REPONAME("
				+ repo.getName() + ") LIBRARY("
				+ source.getFieldValueByLlbl("ProclibDsn") + ")";
			}
			
			cslResp = driver.runGPLCommandForResponse(repo.getIMSplex().getRepository(), cmd);
			
		}

		// As in getSourceDetails, a null reply is recorded too.
		lastResponse = cslResp;

		if (cslResp != null) {
			ArrayList<CSLObject> respObjects = cslResp.getAllObjects();
			// Only data records advance this counter, so source lines are numbered 1, 2, 3 in the
			// order the host sends them, and messages take no number of their own.
			int line = 0;
			
			for (int idx = 0; idx < respObjects.size(); idx++) {
				CSLObject obj = respObjects.get(idx);
				ListRow row = new ListRow();

				// Records are told apart by MemberType: "D" is a source line and "M" is a message.
				// Records with any other value are dropped, and a record without a MemberType
				// throws here.
				if (obj.getFieldValueByLlbl("MemberType").equals("D")) {
					line++;
					ParameterMemberSourceLine sceLine = new ParameterMemberSourceLine(line,
							obj.getFieldValueByLlbl("MemberData"));
					
					row.addField(new ListField(defnLine, Integer.toString(sceLine
							.getSequence())));
					row.addField(new ListField(defnSource, sceLine
							.getContent()));
					// The source-line object is attached to the row so the message placement below
					// can read its sequence number back.
					row.setData(sceLine);
					rows.add(row);
					
				}
				
				else if (obj.getFieldValueByLlbl("MemberType").equals("M")) {
					// The message object is built from the record's MemberData and reports both
					// its text and the line it refers to.
					ParameterMemberMessage msg = new ParameterMemberMessage(
							obj.getFieldValueByLlbl("MemberData"));

					row
							.addField(new ListField(defnLine, Integer.toString(msg
									.getLine())));
					row.addField(new ListField(defnSource, msg.getMessage()));
					row.setData(msg);
					
					// Messages for earlier lines go in front of the first later source line
					if (line > msg.getLine()) {
						for (int idxRow = 0; idxRow < rows.size(); idxRow++) {
							if (ParameterMemberSourceLine.class.isInstance(rows.get(idxRow)
									.getData())) {
								ParameterMemberSourceLine sceLine = (ParameterMemberSourceLine) rows
										.get(idxRow).getData();
								if (sceLine.getSequence() > msg.getLine()) {
									rows.add(idxRow, row);
									break;
								}
							}
						}
					} else {
						// A message for the current line, or for a line not yet read, is appended
						// and so follows the source lines read so far, in arrival order.
						rows.add(row);
					}
				
				}
				
			}
		}
		
		// Rows are copied in their final order, each tagged with the owner's name, only after all
		// messages have been placed.
		for (int idx = 0; idx < rows.size(); idx++) {
			if (ims != null) {
				list.addRow(rows.get(idx), ims.getName());
			}
			
			if (icon != null) {
				list.addRow(rows.get(idx), icon.getName());
			}
			
			if (om != null) {
				list.addRow(rows.get(idx), om.getName());
			}
			
			if (rm != null) {
				list.addRow(rows.get(idx), rm.getName());
			}
			
			if (sci != null) {
				list.addRow(rows.get(idx), sci.getName());
			}
			if (odbm != null) {
				list.addRow(rows.get(idx), odbm.getName());
			}
			
			if (repo != null) {
				list.addRow(rows.get(idx), repo.getName());
			}

		}

		// Stamped even when the reply was null, in which case the list holds only the two column
		// definitions.
		setListRunTime(list);

		return list;

	}
	
	/**
	 * This method returns the last response gotten from any command.
	 */
	public CSLResponse getLastResponse() {
		// Returns the reply from whichever of the two query methods ran last, or null before
		// either has run.
		return lastResponse;
	}
	

	/**
	 * Sets the RunTime of a list
	 */
	private void setListRunTime(DisplayList list) {
		// The current time in milliseconds is formatted with the default locale's medium date and
		// medium time styles; DateFormat accepts the Long as a millisecond count.
		list.setTimeRun(DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM).format(
				Long.valueOf((new Date()).getTime())));

	}
	
}
