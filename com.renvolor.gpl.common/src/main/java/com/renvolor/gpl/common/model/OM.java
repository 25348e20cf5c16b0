/*
 * Models an OM member of an IMSplex for navigation and property display. An instance is built
 * either from a query row paired with its IMSPlex, or from a resource path whose earlier entries
 * rebuild the IMSPlex. The name comes from the row's Member field when the row's Type is OM,
 * otherwise from the last path entry. Connection status comes from the row, unless the plex is not
 * available, in which case the plex's status is copied. Equality combines the name and the plex.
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
public class OM implements INavigationType, ISelectionSource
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
    
	static final public String typeName = "OM";
	
	private int connectStatus = 0;
	
    public OM()
    {
    	
    }
    /**
     * Status is computed immediately from the plex's current status, so the order matters: set the
     * plex status first, then create the OM.
     */
    public OM(IMSPlex plex, CSLObject cslObj)
    {
    	this.plex = plex;
    	
    	this.cslObj = cslObj;
    	
    	setConnectStatus(cslObj);
    }
    /**
     * Example: ["a","b","IMSplex","PLX1","OM","OM1"] gives restName "OM1" and a plex rebuilt from
     * the first four entries. An array ending in "OM" keeps restName empty, and a second-to-last
     * entry that is not "OM" throws.
     */
    public OM(String[] resource)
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
     * A row of a different Type yields an empty name even when restName is set.
     */
    public String getName() {
    	if (this.cslObj != null)
    	{
    		if (this.cslObj.getFieldValueByLlbl("Type").equals(OM.typeName))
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
	 * Both hashCode and equals read getName, which comes from the live row when one is held, and
	 * both include the plex.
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
		
		OM other = (OM) obj;
		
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
	 * The plex check runs first, so a plex status of 0 or 2 overrides any row value. A blank
	 * Availability falls back to the Status field: exact "ready", "active", or either comma-joined
	 * order gives 1, and any other non-blank value gives 2.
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
			// If Availability is "unknown", the status becomes 0. If Availability is non-blank but
			// not one of the three known values, no branch matches and the status keeps its
			// previous value.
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
	@Override
	public String getPropertyValue(String id) {
        // Ids are matched against message texts. The plex-name id gives null when no plex is set,
        // and any other id gives null.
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
