package com.renvolor.framework.common.instance;

import java.io.Serializable;
import java.util.Objects;

/**
 * One configured connection server: its name, the host and port it listens on and the name of the
 * connection profile in use. Two servers are equal when name, host and port are equal.
 */
public class ConnectionServer implements Serializable {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	private String name = ""; //$NON-NLS-1$
	private String host = ""; //$NON-NLS-1$
	private int port = 0;
	private String connectionProfileName = ""; //$NON-NLS-1$

	public ConnectionServer(String name, String host, int port) {
		this.name = name;
		this.host = host;
		this.port = port;
	}

	/**
	 * Rebuilds a server from the leading elements of a navigation path: name, host, port and
	 * connection profile name, in that order. Missing elements stay empty (port 0).
	 */
	public ConnectionServer(String[] path) {
		if (path.length > 0) name = path[0];
		if (path.length > 1) host = path[1];
		if (path.length > 2) {
			try {
				port = Integer.parseInt(path[2].trim());
			} catch (NumberFormatException e) {
				port = 0;
			}
		}
		if (path.length > 3) connectionProfileName = path[3];
	}

	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getConnectionProfileName() {
		return connectionProfileName;
	}

	/**
	 * @return for example "SERVER1 (localhost:7777)"
	 */
	public String getFullTitle() {
		return name + " (" + host + ":" + port + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public String toString() {
		return getFullTitle();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		ConnectionServer other = (ConnectionServer) obj;
		return port == other.port && Objects.equals(name, other.name) && Objects.equals(host, other.host);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, host, Integer.valueOf(port));
	}
}
