package com.renvolor.gpl.common.model;

import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.navigation.INavigationType;
import com.renvolor.framework.common.properties.ISelectionSource;
import com.renvolor.framework.common.properties.PropertyDefn;
import com.renvolor.gpl.common.nl1.Messages;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The REPO Class is used to model an occurrence of a REPO resource.
 * 
 * REPO resources are members of an IMSPLEX.
 */
@XmlRootElement
public class REPO implements INavigationType, ISelectionSource {


	/**
	 * Copyright Notice
	 */
	public static final String EC_COPYRIGHT =
		"(C) Copyright 2011, 2016 Example Software.  Example Confidential.";

	/**
	 * Expedite Class APAR
	 */
	public static final String EC_APAR = "2.2.0.00_00016";

	/**
	 * Expedite Class FMID
	 */
	public static final String EC_FMID = "HAAF220";
	
	/**
	 * Expedite Class PID
	 */
	public static final String EC_PID = "5655-WR2";
	private static final long serialVersionUID = 1L;
	
    /** The navigation type name for a REPO. */
    public static final String typeName = "REPO";

	
	// The IMSPlex containing this resource
	private IMSPlex plex = null;
	
	private CSLObject cslObj = null;
    private String restName = "";

    // Connection status of this member. By default, status is zero (unable to determine).
    private int connectStatus = 0;

	
	/**
	 * Default Constructor
	 */
	public REPO() { }
	

	/**
	 * Constructor with parameters.
	 * @param plex The IMSPLEX associated with this REPO.
	 * @param cslObj The CSL object returned for this REPO.
	 */
	public REPO(IMSPlex plex, CSLObject cslObj) {
		this.plex = plex;
		this.cslObj = cslObj;
		setConnectStatus(cslObj);
		}

	
	/**
	 * Constructor with parameters for internal representations.
	 * 
	 * @param resource identifies resource.
	 * @throws IllegalArgumentException if the resource's name is not known.
	 */
	public REPO(String[] resource) throws IllegalArgumentException {
		// Make sure array contains a reference to this resource
		int index = resource.length - 1;
		if (index < 0) {
			throw new IllegalArgumentException(Messages.getString("IMS_6"));
		}
		// The last element must be "REPO", or "REPO" followed by a name. For ["X", "Y", "REPO",
		// "R1"] index ends at 2 and the name is "R1". For ["X", "Y", "REPO"] index stays 2 and the
		// name stays empty.
		if (!resource[index].equals(getNavigationTypeName())) {
			// The type name may be followed by the resource name
			if (--index < 0 ||
				!resource[index].equals(getNavigationTypeName())) {
				throw new IllegalArgumentException(Messages.getString("IMS_7"));
			}
			restName = resource[index+1];
		}
		
		// Index now points at the type name, so only the elements before it identify the IMSPlex.
		// With ["REPO"] or ["REPO", "R1"] index is 0 and no plex is set.
		if (index > 0)  {
			plex = new IMSPlex(Arrays.copyOfRange(resource, 0, index));
		}
	}

	/**
	 * Returns name of this REPO.
	 * @return Name of the REPO
	 */
	public String getName() {
		if (cslObj != null) {
			// When a CSL object is held, the name comes only from it: the Member field if Type is
			// "REPO", otherwise an empty string. The name taken from the path is used only when
			// there is no CSL object.
			if (cslObj.getFieldValueByLlbl("Type").equals(typeName)) {
				return cslObj.getFieldValueByLlbl("Member");
			} else {
				return "";
			}
		}
		return restName;
	}

	/**
	 * Returns the display name of this REPO object.
	 * 
	 */
	public String getDisplayName() {
		return getName() + " [" + typeName + "]";
	}

	/**
	 * Sets the IMSPLEX that owns the REPO.
	 * @param plex IMSPLEX to which this REPO is a member.
	 */
	public void setIMSplex(IMSPlex plex) {
		this.plex = plex;
	}

	/**
	 * Returns the IMSPLEX that owns the REPO.
	 * @return IMSPLEX to which this REPO is a member.
	 */
	public IMSPlex getIMSplex() {
		return plex;
	}

	/**
	 * Returns the fully qualified name by concatenating with name of the REPO.
	 * @return Fully qualified name of REPO
	 */
	public String getFullTitle() {
		String title;
		
		if (plex != null) {
			title = getDisplayName() + Messages.getString("IMS_14") + plex.getFullTitle();
		}
		else {
			title = getDisplayName() + Messages.getString("IMS_15");
		}
		return title;
	}


	/**
	 * Method returns hashCode value for this IMS REPO.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality both use the name and the plex, so calling setIMSplex changes both. Do
		// not change the plex while the object is a key in a hash-based collection.
		result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
		result = prime * result + ((plex == null) ? 0 : plex.hashCode());
		return result;
	}


	/**
	 * Method indicates if this object is equal to that passed as an argument.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		REPO other = (REPO) obj;
		if (getName() == null) {
			if (other.getName() != null)
				return false;
		} else if (!getName().equals(other.getName()))
			return false;
		if (plex == null) {
			if (other.plex != null)
				return false;
		} else if (!plex.equals(other.plex))
			return false;
		return true;
	}
	

	/**
	 * Method returns the navigation type name
	 */
	@Override
	public String getNavigationTypeName() {
		return typeName;
	}
	
	
	/**
	 * Method returns the member connection status.
	 */
	public int getConnectStatus() {
		return connectStatus;
	}
	
	
	/**
	 * Sets the status of this member given the availability status from CSL.
	 * 
	 * @param cslObj CSL object containing availability status.
	 */
	private void setConnectStatus(CSLObject cslObj) {
		// The value is lowercased so that "AVAIL" and "avail" both match.
		String avail = cslObj.getFieldValueByLlbl("Availability").toLowerCase();
		

		// A plex status other than 1 takes priority over this member's own availability, so a plex
		// that is not connected passes its status down. This check must stay first.
		if (plex != null && plex.getConnectStatus() != 1) {
			connectStatus = plex.getConnectStatus();
		}
		else if (avail.equals("avail")) {
			connectStatus = 1;
		}
		else if (avail.equals("unavail")) {
			connectStatus = 2;
		}
		else if (avail.equals("unknown")) {	// Unknown available status
			connectStatus = 0;
		}
		else if (avail.length() == 0) {	// Try to use status to determine avail
			avail = cslObj.getFieldValueByLlbl("Status").toLowerCase();
			if (avail.length() > 0) {
				if (avail.equals("ready") ||
					avail.equals("active") ||
					avail.equals("ready,active") ||
					avail.equals("active,ready") ) {
					connectStatus = 1;
				}
				else {
					connectStatus = 2;
				}
			}
		}
	}
	
		
	public void setConnectStatus(int status) {
		
	}

	
	public PropertyDefn[] getPropertyDefns() {
		PropertyDefn[] defns = new PropertyDefn[2];
		
		defns[0] = new PropertyDefn(Messages.getString("IMS_16"),
				Messages.getString("IMS_17"));
		
		defns[1] = new PropertyDefn(Messages.getString("IMS_18"),
				Messages.getString("IMS_19"));
		
    return defns;
	}	// getPropertyDefns
	
		
    /**
     * {@inheritDoc}
     */
    @Override
    public String getPropertyValue(String id) {
    	if (id.equals(Messages.getString("IMS_20"))) {
    		return getName();
    	}
    	else if (id.equals(Messages.getString("IMS_21")) && getIMSplex() != null) {
    		return getIMSplex().getName();
    	}
    	return null;
    }	// getPropertyValue


	public int testConnection(AppInstance instance) {
		// The status is recomputed from the stored CSL object and the plex's current status. One
		// built from a resource path holds no CSL object and keeps its status.
		if (cslObj != null) setConnectStatus(cslObj);
		return getConnectStatus();
	}
}	// REPO
