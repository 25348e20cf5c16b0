package com.renvolor.gpl.common.model;

import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.ConnectionServer;
import com.renvolor.framework.common.navigation.INavigationType;
import com.renvolor.framework.common.properties.ISelectionSource;
import com.renvolor.framework.common.properties.PropertyDefn;
import com.renvolor.gpl.common.nl1.Messages;

import java.io.Serializable;
import java.util.Arrays;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A repository defined by a name and the connection server it is reached through.
 */
@XmlRootElement
public class Repository implements INavigationType, ISelectionSource, Serializable {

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

    // Connection server of this repository
    private ConnectionServer connectionServer = null;

    // Name of this repository
    private String name = "";
	
	/** The navigation type name for a repository. */
	public static final String typeName = Messages.getString("Repository_5");

    /**
     *  Assign an unique id for the repository class
     */
    public static final String IDENTIFIER = Repository.class.getName();

    // Connection status of this repository. By default, status is zero (unable to determine).
    private int connectStatus = 0;

	
	/**
	 * Default constructor.
	 */
	public Repository() {
	}
	
	/**
	 * Construct the object with params
	 * 
	 * @param name
	 * @param connSrvr
	 */
	public Repository(String name, ConnectionServer connSrvr) {
		this.name = name;
		this.connectionServer = connSrvr;
	}

	
	/** 
	 * Construct the object with params and an open status
	 * @param name
	 * @param connSrvr
	 * @param status
	 */
	public Repository(String name, ConnectionServer connSrvr, String status) {
		this.name = name;
		this.connectionServer = connSrvr;
		
		// Matching is exact and case-sensitive: "OPEN" gives 1, "NOTOPEN" gives 2, and anything
		// else leaves 0 (unable to determine). The status must not be null.
		if (status.equals("OPEN")) {
			connectStatus = 1;
		}
		else if (status.equals("NOTOPEN")) {
			connectStatus = 2;
		}
	}

	
	/**
	 * Constructor with parameters for internal representations.
	 * @param resource identifies resource.
	 * @throws IllegalArgumentException if the resource's name is not known.
	 */
	public Repository(String[] resource) throws IllegalArgumentException
	{
		// Make sure array contains a reference to this resource
		int index = resource.length - 1;
		if (index < 0)
		{
			throw new IllegalArgumentException(Messages.getString("Repository_6"));
		}
		// typeName comes from the message bundle, so the path must carry the same localized text.
		// With type name T, ["A", "B", T, "R1"] gives the name "R1" and a server built from ["A",
		// "B"]. ["A", "B", T] leaves the name empty.
		if (!resource[index].equals(getNavigationTypeName()))
		{
			// The type name may be followed by the repository name
			if (--index < 0 || !resource[index].equals(getNavigationTypeName()))
			{
				throw new IllegalArgumentException(Messages.getString("Repository_7"));
			}
			name = resource[index+1];
		}
		
		// Index points at the type name here, so only the elements before it build the connection
		// server. With index 0 no server is created.
		if (index > 0)
		{
			connectionServer = new ConnectionServer(Arrays.copyOfRange(resource, 0, index));
		}
	}

	/**
	 * Returns the display name of this Repository.
	 * @return Display name of the repository. This is a concatenation of the repository name
	 * and the type name.
	 */
	public String getDisplayName() {
		return getName() + " [" + typeName + "]";
	}

	/**
	 * Host name of this repository, whether or not connected
	 * 
	 * @return Name of host
	 */
	public String getHost() {
		// This requires a connection server. The default constructor, and a path with no leading
		// elements, leave it null. The same holds for getPort and getFullTitle.
		return connectionServer.getHost();
	}

	/**
	 * Port number of this repository, whether or not connected
	 * 
	 * @return Port number
	 */
	public int getPort() {
		return connectionServer.getPort();
	}

	/**
	 * Method returns the navigation type name
	 */
	@Override
	public String getNavigationTypeName() {
		return typeName;
	}
	
	/**
	 * Returns the fully qualified name by concatenating with name of the repository.
	 * @return Fully qualified name of repository
	 */
	public String getFullTitle() {
		return getDisplayName() + " @ " + connectionServer.getFullTitle();
	}

	/**
	 * Returns name of this repository.
	 * @return Name of the repository.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality use the connection server and the name, so setName and
		// setConnectionServer change both. Do not call them while the object is a key in a
		// hash-based collection.
		result = prime * result + ((connectionServer == null) ? 0 : connectionServer.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Repository other = (Repository) obj;
		if (connectionServer == null) {
			if (other.connectionServer != null)
				return false;
		} else if (!connectionServer.equals(other.connectionServer))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	/**
	 * @return the connectionServer
	 */
	public ConnectionServer getConnectionServer() {
		return connectionServer;
	}

	/**
	 * @param connectionServer the connectionServer to set
	 */
	public void setConnectionServer(ConnectionServer connectionServer) {
		this.connectionServer = connectionServer;
	}

	/**
	 * Method returns the member connection status.
	 */
	public int getConnectStatus() {
		return connectStatus;
	}


	/**
	 * Method sets the repository connection status.
	 *
	 * @param connectStatus Connection status of this repository to be used to display icon
	 */	
	public void setConnectStatus(int connectStatus) {
		// Values follow the constructor's codes: 0 means unable to determine, 1 open, 2 not open.
		this.connectStatus = connectStatus;
	}

	public PropertyDefn[] getPropertyDefns() {
		PropertyDefn[] defns = new PropertyDefn[2];
		
		defns[0] = new PropertyDefn(Messages.getString("Repository_0"),
				Messages.getString("Repository_12"));
		
		defns[1] = new PropertyDefn(Messages.getString("Repository_13"),
				Messages.getString("Repository_14"));
		
    return defns;
	}   // getPropertyDefns
		
    /**
     * {@inheritDoc}
     */
    @Override
    public String getPropertyValue(String id) {
    	if (id.equals(Messages.getString("Repository_15"))) {
    		return getName();
    	}
    	else if (id.equals(Messages.getString("Repository_16"))) {
    		return getConnectionServer().getName();
    	}
    	return null;
    }	// getPropertyValue

	public int testConnection(AppInstance instance) {
		// This returns the stored status without contacting the server. The status changes only
		// through the three-argument constructor or setConnectStatus.
		return getConnectStatus();
	}
}
