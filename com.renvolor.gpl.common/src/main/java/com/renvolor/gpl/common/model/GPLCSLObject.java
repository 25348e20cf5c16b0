/*
 * Classifies a CSL object by the command text that produced it. The constructor copies the source
 * object through the superclass, then determineType parses the command. It sets isLive, at most
 * one of the other flags, and a description type string. hasBadStatus compares the object's status
 * fields against a word list for whichever flag is set. getTypeAsString and
 * getFieldDescriptionType report the classification. The flags are public, so callers can read or
 * change them after construction.
 */
package com.renvolor.gpl.common.model;

import com.renvolor.framework.common.cslcomms.CSLObject;

/**
 * CSLObject instances extended with GPL information
 * 
 */
public class GPLCSLObject extends CSLObject {
	public static final String EC_COPYRIGHT          = "(C) Copyright 2011, 2016 Example Vendor.  Example Vendor Confidential.";
	public static final String EC_APAR               = "2.2.0.00_00016";
	public static final String EC_FMID               = "HAAF220";
	public static final String EC_PID                = "5655-WR2";
	
	private static final long     serialVersionUID   = 1L;
	
	/**
	 * Kind flags. determineType sets at most one of these, and hasBadStatus and getTypeAsString
	 * read them.
	 */
	public boolean isArea = false;
	public boolean isDb = false;
	public boolean isIMSMember = false;
	public boolean isLterm = false;
	public boolean isMember = false;
	public boolean isMSPLink = false;
	public boolean isNode = false;	
	public boolean isSystem = false;
	public boolean isPgm = false;
	public boolean isRTC = false;
	public boolean isTran = false;
	public boolean isUser = false;
	
	public boolean isDBDesc = false;
	public boolean isOTMADesc = false;
	public boolean isPgmDesc = false;
	public boolean isRTCDesc = false;
	public boolean isTranDesc = false;
	
	public boolean isGPLChangePackage = false;
	public boolean isGPLIMSplex = false;
	public boolean isGPLIMSSystem = false;
	public boolean isGPLIMSCONSystem = false;
	public boolean isGPLResourceGroup = false;
	public boolean isGPLProclibMember = false;
	
	/**
	 * True when the command's first word is qry or query; it decides whether determineType tries
	 * the live-only keywords or the other group.
	 */
	public boolean isLive = false;
	
	/**
	 * Stays empty when no keyword matched, and also for a proclib command, which sets only its
	 * flag.
	 */
	private String fieldDescriptionType = "";
	
	/**
	 * Constructor that acts as a copy constructor
	 * 
	 * @param cslObj CSLObject to copy
	 */
	public GPLCSLObject(CSLObject cslObj) {	
		// The superclass is built from the source's definitions, response, type-2 flag and
		// command. determineType must run after this, since it reads getCmd.
		super(cslObj.getDefns(), cslObj.getRsp(), cslObj.isType2(), cslObj.getCmd());
		determineType();
	}
	
	/*
	 * Determines the type of the CSLObject based on cmd.
	 */
	private void determineType() {
		// The trailing space lets every keyword test require a following space and still match a
		// one-word remainder. For example, "QRY TRAN" becomes "qry tran ".
		String cmdLcase = (getCmd().toLowerCase()).trim()+" ";
		isLive = (cmdLcase.startsWith("qry ") || cmdLcase.startsWith("query "));
		// The first word is always dropped, whatever it is. For example, "qry tran name(x) "
		// leaves "tran name(x) ", while a bare "tran " leaves "" and matches nothing.
		cmdLcase = cmdLcase.substring(cmdLcase.indexOf(" ")+1);
		// Because each keyword test needs the trailing space, "db " cannot match a "dbdesc ..."
		// command, so prefix order among these branches does not matter.
		if (cmdLcase.startsWith("db ")) {
			isDb = true;
			fieldDescriptionType = "DB";
		} else if (cmdLcase.startsWith("dbdesc ")) {
			isDBDesc = true;
			fieldDescriptionType = "DBDESC";
		} else if (cmdLcase.startsWith("ims ")) {
			// Only a non-live ims command sets this flag; a live one gets the description type
			// alone.
			isGPLIMSSystem = !isLive;
			fieldDescriptionType = "IMS";
		} else if (cmdLcase.startsWith("imsplex ") || cmdLcase.startsWith("plex ")) {
			// Strips the "imsplex" or "plex" keyword. The object is a System when " type(ims) "
			// occurs in the rest, padded so that a first or last word matches too, otherwise a Member.
			cmdLcase = " "+cmdLcase.substring(cmdLcase.indexOf(" ")+1).trim()+" ";
			// For example, "qry imsplex name(p) type(ims)" leaves " name(p) type(ims) " and gives
			// a System. "type(imscon)" does not match because the search needs the closing space.
			if (cmdLcase.indexOf(" type(ims) ")>=0) {
				isSystem = true;
				fieldDescriptionType = "SYSTEM";
			} else {
				isMember = true;
				fieldDescriptionType = "MEMBER";
			}
		} else if (cmdLcase.startsWith("pgm ")) {
			isPgm = true;
			fieldDescriptionType = "PGM";
		} else if (cmdLcase.startsWith("pgmdesc ")) {
			isPgmDesc = true;
			fieldDescriptionType = "PGMDESC";
		} else if (cmdLcase.startsWith("rtc ")) {
			isRTC = true;
			fieldDescriptionType = "RTC";
		} else if (cmdLcase.startsWith("rtcdesc ")) {
			isRTCDesc = true;
			fieldDescriptionType = "RTCDESC";
		} else if (cmdLcase.startsWith("tran ")) {
			isTran = true;
			fieldDescriptionType = "TRAN";
		} else if (cmdLcase.startsWith("trandesc ")) {
			isTranDesc = true;
			fieldDescriptionType = "TRANDESC";
		} else if (isLive) {
			if (cmdLcase.startsWith("area ")) {
				isArea = true;
				fieldDescriptionType = "AREA";
			} else if (cmdLcase.startsWith("le ")) {
				fieldDescriptionType = "LE";
			} else if (cmdLcase.startsWith("lterm ")) {
				isLterm = true;
				fieldDescriptionType = "LTERM";
			} else if (cmdLcase.startsWith("member ")) {
				isIMSMember = true;
				fieldDescriptionType = "IMSMEMBER";
			} else if (cmdLcase.startsWith("mslink ")) {
				fieldDescriptionType = "MSLINK";
			} else if (cmdLcase.startsWith("msname ")) {
				fieldDescriptionType = "MSNAME";
			} else if (cmdLcase.startsWith("msplink ")) {
				isMSPLink = true;
				fieldDescriptionType = "MSPLINK";
			} else if (cmdLcase.startsWith("node ")) {
				isNode = true;
				fieldDescriptionType = "NODE";
			} else if (cmdLcase.startsWith("odbm ")) {
				fieldDescriptionType = "ODBM";
			} else if (cmdLcase.startsWith("olc ")) {
				fieldDescriptionType = "OLC";
			} else if (cmdLcase.startsWith("olreorg ")) {
				fieldDescriptionType = "OLREORG";
			} else if (cmdLcase.startsWith("otmadesc ")) {
				isOTMADesc = true;
				fieldDescriptionType = "OTMADESC";
			} else if (cmdLcase.startsWith("otmati ")) {
				fieldDescriptionType = "OTMATI";
			} else if (cmdLcase.startsWith("pool ")) {
				fieldDescriptionType = "POOL";
			} else if (cmdLcase.startsWith("structure ")) {
				fieldDescriptionType = "STRUCTURE";
			} else if (cmdLcase.startsWith("user ")) {
				isUser = true;
				fieldDescriptionType = "USER";
			} else if (cmdLcase.startsWith("userid ")) {
				fieldDescriptionType = "USERID";
			}
		} else {
			// None of these matching leaves every kind flag false and the description type empty.
			if (cmdLcase.startsWith("cp ")) {
				isGPLChangePackage = true;
				fieldDescriptionType = "CP";
			} else if (cmdLcase.startsWith("plexlist ")) {
				isGPLIMSplex = true;
				fieldDescriptionType = "IMSPLEX";
			} else if (cmdLcase.startsWith("rg ")) {
				isGPLResourceGroup = true;
				fieldDescriptionType = "RG";
			} else if (cmdLcase.startsWith("proclib ")) {
				// Proclib sets no description type, so getFieldDescriptionType stays empty for it.
				isGPLProclibMember = true;
			}
		}
	}
	
	/**
	 * Returns whether the status of the object is '<i>bad</i>'.
	 * 
	 * @return boolean whether the status of the object is '<i>bad</i>'
	 */
	public boolean hasBadStatus() {
		// Stays false unless the word list for a set flag matches.
		boolean isBad = false;
		
		// A non-type-2 object keeps this empty string, so no word can match and the result is
		// false.
		String statusValue = "";
		
		// LSTT and STT are lowercased and joined with a comma, e.g. "STOPPED" and "" give
		// "stopped,". Matching is by substring, so a value such as "qlock" also satisfies a "lock"
		// test.
		if (super.isType2())
			statusValue = getFieldValue("LSTT").toLowerCase()+","+getFieldValue("STT").toLowerCase();

		// Each check is a separate if. Since determineType sets at most one of these flags, at
		// most one list applies.
		if (isMember || isSystem)
			if (statusValue.indexOf("notreachable")>=0 || statusValue.indexOf("old")>=0)
				isBad = true;
		
		if (isArea)
			if (	statusValue.indexOf("quiesced")>=0 ||
					statusValue.indexOf("quiescing")>=0 ||
					statusValue.indexOf("recovery")>=0 ||
					statusValue.indexOf("recovneeded")>=0 ||
					statusValue.indexOf("stoacc")>=0 ||
					statusValue.indexOf("stopped")>=0 ||
					statusValue.indexOf("preopen-fail")>=0 ||
					statusValue.indexOf("severe-error")>=0 ||
					statusValue.indexOf("unavail")>=0)
				isBad = true;
		
		if (isDb)
			if (	statusValue.indexOf("allocf")>=0 ||
					statusValue.indexOf("backout")>=0 ||
					statusValue.indexOf("eeqe")>=0 ||
					statusValue.indexOf("lock")>=0 ||
					statusValue.indexOf("none")>=0 ||
					statusValue.indexOf("notinit")>=0 ||
					statusValue.indexOf("stoacc")>=0 ||
					statusValue.indexOf("stoschd")>=0 ||
					statusValue.indexOf("stopupds")>=0)
				isBad = true;
		
		if (isLterm)
			if (	statusValue.indexOf("lock")>=0 ||
					statusValue.indexOf("qerr")>=0 ||
					statusValue.indexOf("qlock")>=0 ||
					statusValue.indexOf("stoq")>=0 ||
					statusValue.indexOf("stosend")>=0)
				isBad = true;
		
		if (isIMSMember)
			if (	statusValue.indexOf("olccmt2f")>=0 ||
					statusValue.indexOf("olccmt3f")>=0 ||
					statusValue.indexOf("olcprepf")>=0 ||
					statusValue.indexOf("olctermf")>=0)
				isBad = true;
		
		if (isMSPLink)
			if (	statusValue.indexOf("coldsess")>=0 ||
					statusValue.indexOf("ere")>=0 ||
					statusValue.indexOf("inop")>=0 ||
					statusValue.indexOf("nre")>=0 ||
					statusValue.indexOf("stocomm")>=0)
				isBad = true;
		
		if (isNode)
			if (	statusValue.indexOf("inop")>=0 ||	
					statusValue.indexOf("deact")>=0 ||	
					statusValue.indexOf("lock")>=0 ||	
					statusValue.indexOf("stolgn")>=0)
				isBad = true;
		
		if (isPgm)
			if (	statusValue.indexOf("db-notavl")>=0 ||
					statusValue.indexOf("ioprev")>=0 ||
					statusValue.indexOf("lock")>=0 ||
					statusValue.indexOf("notinit")>=0 ||
					statusValue.indexOf("stoschd")>=0)
				isBad = true;
		
		if (isRTC)
			if (	statusValue.indexOf("notinit")>=0 ||
					statusValue.indexOf("stoschd")>=0 ||
					statusValue.indexOf("stoq")>=0)
				isBad = true;
		
		if (isTran)
			if (	statusValue.indexOf("dyn")>=0 ||
					statusValue.indexOf("ioprev")>=0 ||
					statusValue.indexOf("lck")>=0 ||
					statusValue.indexOf("notinit")>=0 ||
					statusValue.indexOf("qerr")>=0 ||
					statusValue.indexOf("qstp")>=0 ||
					statusValue.indexOf("suspend")>=0 ||
					statusValue.indexOf("stoq")>=0 ||
					statusValue.indexOf("stoschd")>=0 ||
					statusValue.indexOf("usto")>=0)
				isBad = true;
		
		if (isUser)
			if (	statusValue.indexOf("convheld")>=0 ||
					statusValue.indexOf("stosgn")>=0)
				isBad = true;
		
		// False for the description kinds, the GPL kinds and the live kinds without a list, since
		// no block tests their flags.
		return isBad;
	}
	
	/**
	 * Returns a string for the CSLObject of what the object represents.
	 * 
	 * @return string describing what the object represents, or null if unknown
	 */
	public String getTypeAsString() {
		// Checks run in this order and the first set flag wins. Null is returned for area, lterm,
		// node, user, the IMS member and link kinds, the GPL kinds and the keywords that set no
		// flag.
		if (isMember)
			return "Member";
		else if (isSystem)
			return "System";
		else if (isDb)
			return "Database";
		else if (isPgm)
			return "Program";
		else if (isRTC)
			return "Routing Code";
		else if (isTran)
			return "Transaction";
		else if (isDBDesc)
			return "DB Desc";
		else if (isOTMADesc)
			return "OTMA Desc";
		else if (isPgmDesc)
			return "Pgm Desc";
		else if (isRTCDesc)
			return "RTC Desc";
		else if (isTranDesc)
			return "Tran Desc";
		
		return null;
	}
	
	/**
	 * Returns the type of description associated with the topology object.
	 * If no description type was determined, it will be an empty string.
	 * 
	 * @return type of field description
	 */
	public String getFieldDescriptionType(){
		// Never null: it is initialised to "" and every assignment in determineType uses a
		// literal.
		return fieldDescriptionType;
	}
}
