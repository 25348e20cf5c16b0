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
 * IMSConnect class.
 * <p>
 * Represents an IMS Connect
 * <p>
 * Implements <code>INavigationType</code> and <code>ISelectionSource</code> to provide a common definition for an IMS Connect.
 * 
 * @see INavigationType
 * @see ISelectionSource
 */
@XmlRootElement
public class IMSConnect implements INavigationType, ISelectionSource {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Vendor.  Example Vendor Confidential.";
	public static final String EC_APAR      = "2.2.0.00_00016";
	public static final String EC_FMID      = "HAAF220";
	public static final String EC_PID       = "5655-WR2";
	
	private static final long            serialVersionUID    = 1L;
	
	/**
	 * Name of this type.
	 */
	public static final String           typeName        	 = "IMS Connect";
	
	private IMSPlex    plex                = null;
	
	private CSLObject cslObj = null;
	
	private String restName = "";
	
	private Repository repository = null;
	private String connectionProfileName = "";
	private String name = "";
	private String host = "";
	private String port = "";
	/**
	 * Starts at 2, so the status stays 2 when built from a resource path or when the fields below
	 * decide nothing.
	 */
	private int connectStatus = 2;
		
	/**
	 * Constructor used by JAXB
	 */
	public IMSConnect() {}

	/**
	 * IMS Connects use a CSLObject for data
	 * 
	 * @param parentPlex  <code>IMSPlex</code> if IMS is associated with plex, or null if not
	 * @param repository  <code>Repository</code> associated with the IMS Connect
	 * @param cslObj  <code>CSLObject</code> that contains the IMS Connect's data
	 */
	public IMSConnect(IMSPlex parentPlex, Repository repository, CSLObject cslObj) {
		// plex is assigned before setConnectStatus() reads it, and cslObj before the getters below
		// read it.
		this.plex = parentPlex;
		this.repository = repository;
		this.cslObj = cslObj;
		
		// name, host and port are captured once here and are not re-read by hashCode(), equals()
		// or getFullTitle(). port holds "0" when the ExtensionsPort field is empty.
		this.name = getName();
		this.host = getConsoleHost();
		this.port = getConsolePort();
		
		setConnectStatus(cslObj);
	}

	/**
	 * Constructor from a resource URI
	 * @param resource URI for the IMS Connect
	 * @throws IllegalArgumentException if the URI does not represent an IMS Connect
	 */
	public IMSConnect(String[] resource) throws IllegalArgumentException {
		// The last element is either "IMS Connect" or the name preceded by "IMS Connect". For
		// example, {"A","IMS Connect","C1"} gives restName "C1" and index 1, so the plex is built
		// from {"A"}.
		int index = resource.length - 1;
		if (index < 0)
			throw new IllegalArgumentException(Messages.getString("IMSConnect_6")); //$NON-NLS-1$
		
		// Get this resource's name/id
		if (!resource[index].equals(getNavigationTypeName())) {
			index--;
			if (index < 0 || !resource[index].equals(getNavigationTypeName()))
				throw new IllegalArgumentException(Messages.getString("IMSConnect_7")); //$NON-NLS-1$
			
			restName = resource[index+1];
		}
		
		// Determines if the IMS Connect is part of a plex
		if (index > 0) {
			plex = new IMSPlex(Arrays.copyOfRange(resource, 0, index));
		}
	}
	
	public String getName() {
		if (cslObj != null)
			return cslObj.getFieldValueByLlbl("Member");
		else
			return restName;
	}
	
	public String getDisplayName(){
		return getName() + " [" + typeName + "]";
	}
	
	/**
	 * Sets the IMSplex associated with this IMS Connect
	 * 
	 * @param plex IMSplex associated with this IMS Connect
	 */
	public void setIMSplex(IMSPlex plex) {
		this.plex = plex; 
	} 
	
	public IMSPlex getIMSplex() {
		return plex;
	}
	
	public String getFullTitle() {
		String title;
		
		// A host captured at construction takes priority. The resource-path and JAXB constructors
		// leave host empty, so they fall back to the plex or, without one, to the repository,
		// which must then be set.
		if (this.host.length() > 0)
			title = getDisplayName() + " (" + getConsoleHost() + ":" + getConsolePort() + ")";
		else if (plex != null)
			title = getDisplayName() + Messages.getString("IMSConnect_14") + plex.getFullTitle(); //$NON-NLS-1$
		else
			title = getDisplayName() + Messages.getString("IMSConnect_14") + repository.getFullTitle(); //$NON-NLS-1$
			
		return title;
	}
	
	/**
	 * Sets the name of the connection profile.
	 * 
	 * @param name = name of the connection profile
	 */
	public void setConnectionProfileName(String name) {
		connectionProfileName = name;
	}
	
	public String getConnectionProfileName() {
		return connectionProfileName;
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
		// A plex status other than 1 overrides this object's own fields. Availability "avail",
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

	/**
	 * This value holds until testConnection() recomputes the status from the CSLObject fields.
	 */
	public void setConnectStatus(int status) {
		this.connectStatus = status;
	}
	
	public PropertyDefn[] getPropertyDefns() {
		PropertyDefn[] defns = new PropertyDefn [5];

		defns[0] = new PropertyDefn(Messages.getString("IMSConnect_1"), Messages.getString("IMSConnect_2"));
		defns[1] = new PropertyDefn(Messages.getString("IMSConnect_3"), Messages.getString("IMSConnect_4"));
		defns[2] = new PropertyDefn(Messages.getString("IMSConnect_5"), Messages.getString("IMSConnect_8"));
		defns[3] = new PropertyDefn(Messages.getString("IMSConnect_9"), Messages.getString("IMSConnect_10"));
		defns[4] = new PropertyDefn(Messages.getString("IMSConnect_11"), Messages.getString("IMSConnect_12"));

		return defns;
	}

	@Override
	public String getPropertyValue(String id) {
		if (id.equals(Messages.getString("IMSConnect_1"))) {
			return getName();
		} else if (id.equals(Messages.getString("IMSConnect_3"))) {
			return getDescription();
		} else if (id.equals(Messages.getString("IMSConnect_5"))) {
			return getConsoleHost();
		} else if (id.equals(Messages.getString("IMSConnect_9"))) {
			return getConsolePort();
		} else if (id.equals(Messages.getString("IMSConnect_11"))) {
			return getConnectionProfileName();
		}

		return null;
	}
	
	/**
	 * Needs a non-null cslObj, as do getConsoleHost() and getConsolePort().
	 */
	public String getDescription() {
		return cslObj.getFieldValueByLlbl("Description");
	}
	
	public String getConsoleHost() {
		return cslObj.getFieldValueByLlbl("ExtensionsHost");
	}
	
	public String getConsolePort() {
		String port = cslObj.getFieldValueByLlbl("ExtensionsPort");
		// An empty port is reported as "0". For example, ExtensionsPort "" gives "0", while "9999"
		// is returned unchanged.
		if (!port.equals(""))
			return port;
		else
			return "0";
	}
	
	/**
	 * Needs a non-null cslObj. The instance argument is not used, and any status set through
	 * setConnectStatus(int) is replaced.
	 */
	public int testConnection(AppInstance instance) {
		// Re-set the status of the IMS Connect Topology object so it has same details as underlying CSLObject information.
		// One built from a resource path holds no CSL object and keeps its status.
		if (cslObj != null) setConnectStatus(cslObj);
		return getConnectStatus();
	}

	public void setRepository(Repository repository) {
		this.repository = repository;
	}

	public Repository getRepository() {
		return repository;
	}

	/**
	 * Identity is host, name and port only. The plex and repository play no part.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result=1;
		result = prime * result + ((host == null) ? 0 : host.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((port == null) ? 0 : port.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		IMSConnect other = (IMSConnect) obj;
		if (host == null) {
			if (other.host != null) return false;
		} else if (!host.equals(other.host)) return false;
		if (name == null) {
			if (other.name != null) return false;
		} else if (!name.equals(other.name)) return false;
		// Ports are the ones captured at construction, as in hashCode.
		if (port == null) {
			if (other.port != null) return false;
		} else if (!port.equals(other.port)) return false;
		return true;
	}
}
