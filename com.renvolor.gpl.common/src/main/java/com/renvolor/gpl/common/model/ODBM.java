/*
 * Models an ODBM member of an IMSplex for navigation and property display. An instance comes from
 * a query row together with its owning IMSPlex, or from a resource path whose leading entries
 * rebuild the IMSPlex through its own path constructor. When a row is held, the name is read from
 * it on every call, so hashCode and equals follow the row. Connection status is derived from the
 * row at construction and again in testConnection, and the plex's status takes precedence whenever
 * the plex is not available.
 */
package com.renvolor.gpl.common.model;

import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.navigation.INavigationType;
import com.renvolor.framework.common.properties.ISelectionSource;
import com.renvolor.framework.common.properties.PropertyDefn;
import com.renvolor.gpl.common.nl1.Messages;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement	
public class ODBM implements INavigationType, ISelectionSource
{
	// Embedded copyright
	public static final String			EC_COPYRIGHT = "(C) Copyright 2011, 2016 Acme Corp.  Acme Confidential.";
	public static final String			EC_APAR="2.2.0.00_00016";
	public static final String			EC_FMID="HAAF220";
	public static final String			EC_PID="5655-WR2";
	
	private static final long serialVersionUID = 1L;
	
    private IMSPlex plex = null;
    
    private CSLObject cslObj = null;
    
    private String restName = "";
    
	static final public String typeName = "ODBM";
	
	private int connectStatus = 0;
	
    public ODBM()
    {
    	
    }
    /**
     * The status is derived here from the plex's status at this moment, so the plex's own status
     * must be set before its members are built.
     */
    public ODBM(IMSPlex plex, CSLObject cslObj)
    {
    	this.plex = plex;
    	
    	this.cslObj = cslObj;
    	
    	setConnectStatus(cslObj);
    }
    /**
     * Example: for ["a","b","IMSplex","PLX1","ODBM","ODB1"], index stops at 4, restName becomes
     * "ODB1", and the first four entries rebuild plex PLX1 in a repository built from ["a","b"].
     */
    public ODBM(String[] resource)
    throws IllegalArgumentException
    {
    	int index = resource.length -1;
    	if (index < 0) throw new IllegalArgumentException(Messages.getString("IMS_6"));
    	if (!resource[index].equals(this.getNavigationTypeName()))	{ 
    		
    		index--;

    		if ((index < 0) || (!resource[index].equals(this.getNavigationTypeName()))) throw new IllegalArgumentException(Messages.getString("IMS_7")); 

    		this.restName = resource[index+1];
    	}
		if (index > 0) this.plex = new IMSPlex(Arrays.copyOfRange(resource, 0, index));

    }
    /**
     * If the held row's Type is not ODBM, this returns an empty string, not restName.
     */
    public String getName() {
    	if (this.cslObj != null)
    	{
    		if (this.cslObj.getFieldValueByLlbl("Type").equals(ODBM.typeName))
    			return (this.cslObj.getFieldValueByLlbl("Member"));
    		else
    			return ("");
    	}
    	else
    		return (restName);
    }
	public String getDisplayName()
	{
		return this.getName() + " [" + typeName + "]"; 
	}

	public void setIMSplex(IMSPlex plex)
    {
    	this.plex = plex;
    }
	public IMSPlex getIMSplex() {
		return plex;
	}
    /**
     * Without a plex the title gets a different message suffix instead of the plex's full title.
     */
    public String getFullTitle()
    {
		String title;
    	if (this.plex != null)
    		title = this.getDisplayName() + Messages.getString("IMS_14") + this.plex.getFullTitle();
    	else
    		title = this.getDisplayName() + Messages.getString("IMS_15");
    	
    	return (title);
    }
	/**
	 * The name is read again on each call, so the hash stays consistent with equals, which also
	 * compares getName and the plex.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((this.getName() == null) ? 0 : this.getName().hashCode());
		result = prime
				* result
				+ ((this.plex == null) ? 0 : this.plex.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)		return true;
		if (obj == null)		return false;
		if (this.getClass() != obj.getClass())		return false;
		
		ODBM other = (ODBM) obj;
		
		if (this.getName() == null) {
			if (other.getName() != null)		return false;
		} else if (!this.getName().equals(other.getName()))		return false;
		
		if (this.plex == null) {
			if (other.plex != null)		return false;
		} else if (!this.plex.equals(other.plex))		return false;
		
		return true;
	}
	@Override
	public String getNavigationTypeName() {
		
		return typeName;
	}
	public int getConnectStatus() {

		return connectStatus;
	}
	/**
	 * Example: a plex with status 2 sets this member to 2 whatever the row says. Otherwise an
	 * Availability of "UNAVAIL" gives 2. A blank Availability falls back to Status, where
	 * "Ready,Active" gives 1 and "stopped" gives 2. A blank Status, or an unlisted Availability,
	 * leaves the status as it was.
	 */
	private void setConnectStatus(CSLObject cslObj) {

		String avail = cslObj.getFieldValueByLlbl("Availability").toLowerCase();
		
		// Status codes: 1 = available, 2 = unavailable, 0 = unknown
		if ((plex != null) && (plex.getConnectStatus() != 1))
		{
			// IMSplex is not up
			this.connectStatus = plex.getConnectStatus();
			
			return;
		}

		// Determine value of Availability field
		if (avail.equals("avail"))
		{
			this.connectStatus = 1;
		}
		else if (avail.equals("unavail"))
		{
			this.connectStatus = 2;
		}
		else if (avail.equals("unknown"))
		{
			this.connectStatus = 0;
		}
		else if (avail.length() == 0)
		{
			// Get value of Status field
			avail = cslObj.getFieldValueByLlbl("Status").toLowerCase();

			// Check for 'Ready', 'Active'
			if (avail.length() > 0)
				if ((avail.equals("ready")) || (avail.equals("active")) || (avail.equals("ready,active")) || (avail.equals("active,ready")))
					this.connectStatus = 1;
				else
					this.connectStatus = 2;	// Something else unavailable
		}
	
	}
	public void setConnectStatus(int connectStatus) {
		
	}
	/*
	 * ISelectionSource Implementation
	 */
	public PropertyDefn[] getPropertyDefns() {
		
		PropertyDefn[] defns = new PropertyDefn[2];
		
		defns[0] = new PropertyDefn(Messages.getString("IMS_16"), Messages.getString("IMS_17"));
		defns[1] = new PropertyDefn(Messages.getString("IMS_18"), Messages.getString("IMS_19"));
		
		return defns;
	}
	/**
	 * The plex-name property returns null when no plex is set.
	 */
	@Override
	public String getPropertyValue(String id) {
        if (id.equals(Messages.getString("IMS_20"))) 			return (this.getName());
        if ((id.equals(Messages.getString("IMS_21"))) && (this.getIMSplex() != null))	
        	return (this.getIMSplex().getName());
        
        return (null);
	}
	public int testConnection(AppInstance instance)
	{
		// One built from a resource path holds no CSL object and keeps its status.
		if (cslObj != null) this.setConnectStatus(cslObj);
		return this.getConnectStatus();
	}
}
