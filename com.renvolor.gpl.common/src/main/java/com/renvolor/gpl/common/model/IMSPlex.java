/*
 * Models one IMSplex as a node under a Repository for navigation and property display, and builds
 * the member objects that belong to it. An instance comes from a CSL query row, which also sets
 * its status from the row's Availability field, or from a resource path whose leading entries
 * rebuild the parent Repository, or from JAXB through the empty constructor. The query methods
 * send a command string through GPLDriver and wrap each returned CSLObject as an IMS, IMSConnect,
 * ODBM, OM, REPO, RM or SCI object that refers back to this plex. Repository queries keep only
 * rows whose comma-separated IMSplex field names this plex. hashCode and equals both use the name
 * and the repository's connection server.
 */
package com.renvolor.gpl.common.model;

import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.framework.common.cslcomms.CSLResponse;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.navigation.INavigationType;
import com.renvolor.framework.common.properties.ISelectionSource;
import com.renvolor.framework.common.properties.PropertyDefn;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.nl1.Messages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class IMSPlex implements INavigationType, Serializable, ISelectionSource
{
	// Embedded copyright
	public static final String			EC_COPYRIGHT = "(C) Copyright 2011, 2016 Acme Corp.  Acme Confidential.";
	public static final String			EC_APAR="2.2.0.00_00016";
	public static final String			EC_FMID="HAAF220";
	public static final String			EC_PID="5655-WR2";
	
	static final public String typeName = "IMSplex";

	private static final long serialVersionUID = 1L;
	private String name = null;
	private String connectUserid = "";
	private String connectPassword = "";
    private int connectStatus = 0;
    private boolean testingConnection = false;
    
    private Repository repository = null;
    
    /**
     * The getter returns this list itself, not a copy, so callers add to and read the same list.
     */
    private ArrayList<CSLResponse> sessionResponses = new ArrayList<CSLResponse>();
    
    private CSLObject cslObj = null;
	
	// Required by JAXB
	public IMSPlex()
	{
		
	}
    public IMSPlex(String name, String host, int port)
    {
    	super();
    	this.setName(name);
    }
    /**
     * The name is read from the row's IMSPLX field, and the row is kept so that testConnection can
     * derive the status again later.
     */
    public IMSPlex(CSLObject cslObj, Repository repos)
    {
    	this.repository = repos;
    	this.cslObj = cslObj;
    	this.setName(cslObj.getFieldValue("IMSPLX"));
    	setConnectStatus(cslObj);
    }
    /**
     * Example: for ["a","b","IMSplex","PLX1:x"], index starts at 3, the last entry is not the type
     * name, and index drops to 2, where "IMSplex" is found. The name becomes "PLX1", the part
     * before the first colon, and a Repository is built from ["a","b"]. If the last entry is
     * itself the type name, no name is set.
     */
    public IMSPlex(String[] resource)
    throws IllegalArgumentException
    {
    	int index = resource.length -1;
    	if (index < 0) throw new IllegalArgumentException("Empty resource array");
    	if (!resource[index].equals(this.getNavigationTypeName()))	{ 
    		
    		index--;

    		// The type name must come just before the name entry; a one-element array with any
    		// other value also fails here because index becomes -1.
    		if ((index < 0) || (!resource[index].equals(this.getNavigationTypeName()))) throw new IllegalArgumentException("Malformed resource array"); 

    		String[] properties = resource[index+1].split("\\:");
    		
    		this.setName(properties[0]);
    	}
		// When index is 0, the path holds only the type and name, so the repository stays null
		// until setRepository is called. getConfigDtls, getFullTitle and the query methods all
		// read it.
		if (index > 0) this.repository = new Repository(Arrays.copyOfRange(resource, 0, index));

    }
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String toString()
	{
		return (this.getName());
	}
	public String getConfigDtls()
	{
		// Example: plex PLX1 in repository R1 on server SRV gives "PLX1(SRV/R1)".
		return this.getName() + "(" + this.getRepository().getConnectionServer().getName() + "/" + this.getRepository().getName() + ")";
	}
	public int getConnectStatus() {
		return connectStatus;
	}
	/**
	 * The field is compared without regard to case. A value other than the three listed leaves
	 * connectStatus as it was.
	 */
	private void setConnectStatus(CSLObject cslObj)
	{
		// Status codes: 1 = available, 2 = unavailable, 0 = unknown
		if (cslObj.getFieldValueByLlbl("Availability").equalsIgnoreCase("avail"))
		{
			this.connectStatus = 1;
		}
		else
		{
			if (cslObj.getFieldValueByLlbl("Availability").equalsIgnoreCase("unavail"))
			{
				this.connectStatus = 2;
			}
			if (cslObj.getFieldValueByLlbl("Availability").equalsIgnoreCase("unknown"))
			{
				this.connectStatus = 0;
			}
		}
	}
	public void setConnectStatus(int connectStatus) {
		this.connectStatus = connectStatus;
	}
	public boolean testingConnection() {
		return testingConnection;
	}
	public void setTestingConnection(boolean testingConnection) {
		this.testingConnection = testingConnection;
	}

	public String getConnectUserid() {
		return connectUserid;
	}
	public void setConnectUserid(String connectUserid) {
		this.connectUserid = connectUserid;
	}
	public String getConnectPassword() {
		return connectPassword;
	}
	public void setConnectPassword(String connectPassword) {
		this.connectPassword = connectPassword;
	}
	public ArrayList<CSLResponse> getSessionResponses()
	{
		return sessionResponses;
	}
	
	/*
	 * INavigationType implementation
	 */
	@Override
	public String getNavigationTypeName() {
		return typeName;
	}
	public String getDisplayName()
	{
		return this.getName() + " [" + typeName + "]"; 
	}
    public String getFullTitle()
    {
		return this.getDisplayName() + " @ " + this.repository.getFullTitle();
    }

	/*
	 * IMS Methods
	 */
	public ArrayList<IMS> getIMSSystems(GPLDriver driver)
	{
		ArrayList<IMS> systems = new ArrayList<IMS>();
		
		ArrayList<CSLObject> systemsCSL = new ArrayList<CSLObject>();

		systemsCSL = driver.runDRDCommand(this, "", "QUERY IMSPLEX NAME(*) TYPE(IMS) SHOW(ALL)");

		if (systemsCSL != null)
		{
			Iterator<CSLObject> itObj = systemsCSL.iterator();
			
			while (itObj.hasNext())
			{
				CSLObject obj = itObj.next();
		    	
				systems.add(new IMS(this, obj));
			}
			
			return systems;
		}
		else
		{
			return systems;
		}
	}
	/*
	 * Returns IMS objects from this repository that belong to this IMSplex
	 */
	public ArrayList<IMS> getRepositoryIMSSystems(GPLDriver driver)
	{
		ArrayList<IMS> systems = new ArrayList<IMS>();
		
		ArrayList<CSLObject> objects = driver.runGPLCommand(this.repository, "GPLQUERY IMS NAME(*) SHOW(ALL) REPOSITORY(" + this.repository.getName() + ")");
		
		Iterator<CSLObject> itObj = objects.iterator();
		
		while (itObj.hasNext())
		{
			CSLObject obj = itObj.next();
	    	
			IMS system = new IMS(this.repository, obj);
			
			if (inIMSplexList(obj.getFieldValueByLlbl("IMSplex")) == true)
			{
				system.setIMSplex(this);
				systems.add(system);
			}
		}

		return systems;
				
	}
	/**
	 * Example: type "OM" sends "GPLQUERY OM NAME(*) SHOW(ALL) REPOSITORY(R1)", and "IMSCON" is
	 * sent as CONLIST. A type that matches none of the seven branches runs the query but returns
	 * an empty list.
	 */
	public ArrayList<Object> getRepositorySystems(GPLDriver driver, String type)
	{
		ArrayList<Object> systems = new ArrayList<Object>();
		String objType = "";
		if (type.equals("IMSCON"))
		{		
			objType = "CONLIST";
		}
		else
		{
			objType = type;
		}
		
		ArrayList<CSLObject> objects = driver.runGPLCommand(this.repository, "GPLQUERY " + objType + " NAME(*) SHOW(ALL) REPOSITORY(" + this.repository.getName() + ")");
		
		Iterator<CSLObject> itObj = objects.iterator();
		
		while (itObj.hasNext())
		{
			CSLObject obj = itObj.next();
	    	
			Object system = null;
			
			if (inIMSplexList(obj.getFieldValueByLlbl("IMSplex")) == true)
			{
				if (type.equals("IMS")) 	{ system = new IMS(this.repository, obj); 	((IMS) system).setIMSplex(this); }
				if (type.equals("IMSCON")) 	{ system = new IMSConnect(this, this.repository, obj); }
				if (type.equals("ODBM")) 	{ system = new ODBM(this, obj); }
				if (type.equals("OM")) 		{ system = new OM(this, obj); }
				if (type.equals("REPO")) 	{ system = new REPO(this, obj); }
				if (type.equals("RM")) 		{ system = new RM(this, obj); }
				if (type.equals("SCI")) 	{ system = new SCI(this, obj); }
				
			}
			
			if (system != null) systems.add(system);
		}

		return systems;
	}
	
	/*
	 * Get all systems that are members of this IMSPlex
	 * (IMS, IMSCON, ODBM, OM, REPO, RM, SCI)
	 */
	public ArrayList<Object> getMembers(GPLDriver driver)
	{
		ArrayList<Object> 	members = new ArrayList<Object>();
		String 				type = "";
		
		ArrayList<CSLObject> objects = driver.runGPLCommand(this.repository, "GPLQUERY PLEX IMSPLEX(" + this.getName() + ") REPOSITORY(" + this.repository.getName() + ")");
		
		Iterator<CSLObject> itObj = objects.iterator();
		while (itObj.hasNext())
		{
			CSLObject obj = itObj.next();
			
			type = obj.getFieldValueByLlbl("Type");
			
			Object system = null;
			
			if (type.equals("IMS")) 	{ system = new IMS(this.repository, obj); 	((IMS) system).setIMSplex(this); }
			if (type.equals("IMSCON")) 	{ system = new IMSConnect(this, this.repository, obj); }
			if (type.equals("ODBM")) 	{ system = new ODBM(this, obj); }
			if (type.equals("OM")) 		{ system = new OM(this, obj); }
			if (type.equals("REPO")) 	{ system = new REPO(this, obj); }
			if (type.equals("RM")) 		{ system = new RM(this, obj); }
			if (type.equals("SCI")) 	{ system = new SCI(this, obj); }
			
			if (system != null) members.add(system);
		}
		
		return members;
	}
	/**
	 * Example: " PLXA, PLX1" splits into "PLXA" and "PLX1" after trimming, so a plex named PLX1
	 * matches. The match is exact and case-sensitive, and an empty list gives false.
	 */
	private boolean inIMSplexList(String list)
	{
		boolean inList = false;
		
		// Parse list looking for this IMSplex
		StringTokenizer parser = new StringTokenizer(list, ",");
		
		while (parser.hasMoreTokens())
		{
			if (parser.nextToken().trim().equals(this.name))
			{
				// Found this IMSplex in list
				
				inList = true;
				break;
			}
		}

		return inList;
		
	}
	public Repository getRepository() {
		return repository;
	}
	public void setRepository(Repository repository) {
		this.repository = repository;
	}
	/**
	 * Must stay in step with equals: both read the same two fields. A plex without a repository
	 * has no connection server.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((this.name == null) ? 0 : this.name.hashCode());
		result = prime
				* result
				+ ((this.repository == null || this.repository.getConnectionServer() == null) ? 0 : this.repository.getConnectionServer().hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)		return true;
		if (obj == null)		return false;
		if (this.getClass() != obj.getClass())		return false;
		
		IMSPlex other = (IMSPlex) obj;
		
		if (this.name == null) {
			if (other.name != null)		return false;
		} else if (!this.name.equals(other.name))		return false;
		
		// Only the connection server is compared, not the repository itself, so two plexes with
		// the same name under different repositories on the same server are equal.
		if (this.repository == null || this.repository.getConnectionServer() == null) {
			if (other.repository != null && other.repository.getConnectionServer() != null)		return false;
		} else if (other.repository == null || !this.repository.getConnectionServer().equals(other.repository.getConnectionServer()))		return false;
		
		return true;
	}
	/*
	 * ISelectionSource Implementation
	 */
	public PropertyDefn[] getPropertyDefns() {
		
		// The labels and descriptions come from message texts; getPropertyValue answers the three
		// ids that match them.
		PropertyDefn[] defns = new PropertyDefn[3];
		
		defns[0] = new PropertyDefn(Messages.getString("IMSPlex_17"), Messages.getString("IMSPlex_18"));
		defns[1] = new PropertyDefn(Messages.getString("IMSPlex_19"), Messages.getString("IMSPlex_20"));
		defns[2] = new PropertyDefn(Messages.getString("IMSPlex_21"), Messages.getString("IMSPlex_22"));
		
		return defns;
	}
	@Override
	public String getPropertyValue(String id) {
        if (id.equals(Messages.getString("IMSPlex_23"))) 	return (this.getName());
        if (id.equals(Messages.getString("IMSPlex_24"))) 	return (this.getRepository().getName());
        if (id.equals(Messages.getString("IMSPlex_25"))) 	return (this.getRepository().getConnectionServer().getName());

        return (null);
	}

	/**
	 * No live check is made: the status is derived again from the CSL row stored by the query-row
	 * constructor, and the instance argument is not read.
	 */
	public int testConnection(AppInstance instance)
	{
		this.setConnectStatus(cslObj);
		return this.getConnectStatus();
	}
}
