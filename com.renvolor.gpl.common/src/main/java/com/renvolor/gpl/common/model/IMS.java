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
 * IMS class.
 * <p>
 * Represents an IMS
 * <p>
 * Implements <code>INavigationType</code> and <code>ISelectionSource</code> to provide a common definition for an IMS.
 * 
 * @see INavigationType
 * @see ISelectionSource
 */
@XmlRootElement
public class IMS implements INavigationType, ISelectionSource {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Vendor.  Example Vendor Confidential.";
	public static final String EC_APAR      = "2.2.0.00_00016";
	public static final String EC_FMID      = "HAAF220";
	public static final String EC_PID       = "5655-WR2";
	
	
	private static final long            serialVersionUID     = 1L;
	
	/**
	 * Name of this type.
	 */
	public static final String           typeName        	  = "IMS";
	
	private IMSPlex plex = null;
	
	private CSLObject cslObj = null;
	
	private String restName = "";
	
	private Repository repos = null;
	private int connectStatus = 0;
	
	/**
	 * Create a new instance
	 */
	public IMS() {}
	
	/**
	 * Constructor for an IMS belonging to an IMSPlex
	 * 
	 * @param plex
	 * 		<code>IMSPlex</code> associated with the IMS
	 * @param cslObj
	 * 		<code>CSLObject</code> that contains the IMS's data
	 */
	public IMS(IMSPlex plex, CSLObject cslObj) {
		// plex must be non-null. It is assigned before setConnectStatus(), which reads the plex's
		// status.
		this.plex = plex;
		this.cslObj = cslObj;
		this.repos = plex.getRepository();
		setConnectStatus(cslObj);
	}

	/**
	 * IMSs use a CSLObject for data
	 * 
	 * @param repos <code>Repository</code> associated with the IMS
	 * @param cslObj  <code>CSLObject</code> that contains the IMS's data
	 */
	public IMS(Repository repos, CSLObject cslObj) {
		// There is no plex here, so the status comes only from the Availability or Status fields.
		this.repos = repos;
		this.cslObj = cslObj;
		setConnectStatus(cslObj);
	}

	/**
	 * Constructor from a resource URI
	 * 
	 * @param resource URI for the IMS
	 * @throws IllegalArgumentException if the URI does not represent an IMS
	 */
	public IMS(String[] resource) throws IllegalArgumentException {
		// The last element is either the type name "IMS" or this IMS's name preceded by "IMS". For
		// example, {"A","B","IMS","I1"} gives restName "I1" and index 2, so the plex is built from
		// {"A","B"}. {"IMS"} alone leaves restName "" and no plex.
		int index = resource.length - 1;
		if (index < 0)
			throw new IllegalArgumentException(Messages.getString("IMS_6")); //$NON-NLS-1$
		
		// Get this resource's name/id
		if (!resource[index].equals(getNavigationTypeName())) {
			index--;
			if (index < 0 || !resource[index].equals(getNavigationTypeName()))
				throw new IllegalArgumentException(Messages.getString("IMS_7")); //$NON-NLS-1$
			
			restName = resource[index+1];
		}
		
		// Determine if the IMS is part of a plex
		if (index > 0) {
			plex = new IMSPlex(Arrays.copyOfRange(resource, 0, index));
		}
	}

	/**
	 * The name comes from the Member field when the Type field is exactly "IMS", otherwise from
	 * IMSMBR. Without a CSLObject it is the name parsed from the resource path.
	 */
	public String getName() {
		if (cslObj != null) {
			if (cslObj.getFieldValueByLlbl("Type").equals("IMS")){
				return cslObj.getFieldValueByLlbl("Member");
			}else{
				return cslObj.getFieldValue("IMSMBR");
			}
		} else
			return restName;
	}
	
	public String getDisplayName(){
		return getName() + " [" + typeName + "]";
	}

	/**
	 * Sets the IMSplex associated with this IMS
	 * 
	 * @param plex IMSplex associated with this IMS
	 */
	public void setIMSplex(IMSPlex plex) {
		this.plex = plex; 
		// plex must be non-null. Its repository replaces any repository set earlier.
		this.repos = this.plex.getRepository();
	} 
	
	public IMSPlex getIMSplex() {
		return plex;
	}

	public String getFullTitle() {
		String title;
		
		// With no plex, repos must already be set. The resource-path constructor does not set it.
		if (plex != null)
			title = getDisplayName() + Messages.getString("IMS_14") + plex.getFullTitle(); //$NON-NLS-1$
		else
			title = getDisplayName() + Messages.getString("IMS_14") + repos.getFullTitle(); //$NON-NLS-1$
			
		return title;
	}

	/**
	 * Identity is the name plus the plex, matching equals(). Changing the plex through
	 * setIMSplex() changes the hash of an IMS already held in a hash collection.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result=1;
		result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
		result = prime * result + ((plex == null) ? 0 : plex.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		IMS other = (IMS) obj;
		if (getName() == null) {
			if (other.getName() != null) return false;
		} else if (!getName().equals(other.getName())) return false;
		if (plex == null) {
			if (other.plex != null) return false;
		} else if (!plex.equals(other.plex)) return false;
		return true;
	}

	@Override
	public String getNavigationTypeName() {
		return typeName;
	}
	
	public int getConnectStatus() {
		return connectStatus;
	}

	// Sets the status from the plex, or from the Availability or Status attributes
	private void setConnectStatus(CSLObject cslObj) {
		String avail = cslObj.getFieldValueByLlbl("Availability").toLowerCase();
		// A plex status other than 1 overrides this IMS's own fields. Availability "avail",
		// "unavail" and "unknown" map to 1, 2 and 0. Any other non-empty value leaves the status
		// unchanged.
		if (plex != null && plex.getConnectStatus() != 1) {
			connectStatus = plex.getConnectStatus();		
		} else if (avail.equals("avail")) {
			connectStatus = 1;
		} else if (avail.equals("unavail")) {
			connectStatus = 2;
		} else if (avail.equals("unknown")) {
			connectStatus = 0;
		} else if (avail.length() == 0) {
			// This fallback applies only when Availability is empty. Exactly "ready", "active", or
			// both in either order give 1, and any other non-empty value gives 2. An empty Status
			// leaves the status unchanged.
			avail = cslObj.getFieldValueByLlbl("Status").toLowerCase();
			if (avail.length() > 0) {
				if (avail.equals("ready") || avail.equals("active") || avail.equals("ready,active") || avail.equals("active,ready"))
					connectStatus = 1;
				else
					connectStatus = 2;
			}
		}
	}
	
	public void setConnectStatus(int status) {}
	
	public PropertyDefn[] getPropertyDefns() {
		PropertyDefn[] defns = new PropertyDefn [2];

		defns[0] = new PropertyDefn(Messages.getString("IMS_16"), Messages.getString("IMS_17"));
		defns[1] = new PropertyDefn(Messages.getString("IMS_18"), Messages.getString("IMS_19"));

		return defns;
	}

	@Override
	public String getPropertyValue(String id) {
		if (id.equals(Messages.getString("IMS_20"))) {
			return getName();
		} else if (id.equals(Messages.getString("IMS_21"))) {
			if (getIMSplex() != null)
				return getIMSplex().getName();
		}

		// Returned for an unrecognised id, or for the plex id when there is no plex.
		return null;
	}
	
	/**
	 * Needs a non-null cslObj. The instance argument is not used.
	 */
	public int testConnection(AppInstance instance) {
		// Re-set the status of the IMS Topology object so it has same details as underlying CSLObject information.
		// One built from a resource path holds no CSL object and keeps its status.
		if (cslObj != null) setConnectStatus(cslObj);
		return getConnectStatus();
	}

	public Repository getRepository() {
		return repos;
	}
	
	public void setRepository(Repository repos) {
		this.repos = repos;
	}
}
