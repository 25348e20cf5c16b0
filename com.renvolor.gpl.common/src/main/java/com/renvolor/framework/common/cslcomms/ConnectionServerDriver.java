package com.renvolor.framework.common.cslcomms;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.ConnectionServer;

/**
 * Sends commands to one connection server.
 * <p>
 * The wire: one TCP connection per command to the server's host and port. The client writes, in
 * UTF-8, the product id on the first line and the command text on the second line, then shuts down
 * its output. The server writes the whole answer (UTF-8) and closes the connection. The answer is
 * one or more IMS Operations Manager XML documents, back to back:
 * <pre>
 * &lt;imsout&gt;&lt;ctl&gt;&lt;rc&gt;00000000&lt;/rc&gt;&lt;rsn&gt;00000000&lt;/rsn&gt;&lt;rsnmsg&gt;&lt;/rsnmsg&gt;&lt;/ctl&gt;
 *   [&lt;cmd&gt;...&lt;/cmd&gt;  (type-2 IMS commands only)]
 *   [&lt;cmderr&gt;&lt;msg&gt;...&lt;/msg&gt;&lt;/cmderr&gt;] [&lt;msgdata&gt;&lt;msg&gt;...&lt;/msg&gt;&lt;/msgdata&gt;]
 *   &lt;cmdrsphdr&gt;&lt;hdr slbl="DB" llbl="DBName" key="1"/&gt;...&lt;/cmdrsphdr&gt;
 *   &lt;cmdrspdata&gt;&lt;rsp&gt;DB(DBA) MBR(IMS1)&lt;/rsp&gt;...&lt;/cmdrspdata&gt;&lt;/imsout&gt;
 * </pre>
 * In a row a value keeps its blanks and balanced parentheses; a backslash escapes the next character
 * (see {@link CSLObject}).
 */
public class ConnectionServerDriver {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	/** Return code of an answer made up here when the server cannot be reached. */
	public static final String RC_NO_SERVER = "00000010"; //$NON-NLS-1$
	/** Reason code of an answer made up here when the server cannot be reached. */
	public static final String RSN_NO_SERVER = "00000001"; //$NON-NLS-1$

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 120000;

	private final ConnectionServer server;

	/**
	 * @param instance the application (errors reach its console through the caller)
	 * @param server the connection server to send to
	 */
	public ConnectionServerDriver(AppInstance instance, ConnectionServer server) {
		this.server = server;
	}

	/**
	 * Sends one command and returns the answer text. When the server cannot be reached the answer
	 * is made up here: an &lt;imsout&gt; with return code {@link #RC_NO_SERVER}, reason code
	 * {@link #RSN_NO_SERVER} and a reason message that says why; no exception escapes.
	 */
	public String runCommand(String command, String productId) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(server.getHost(), server.getPort()), CONNECT_TIMEOUT);
			socket.setSoTimeout(READ_TIMEOUT);
			OutputStream out = socket.getOutputStream();
			out.write((productId + "\n" + command.replace('\n', ' ').replace('\r', ' ') + "\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
			out.flush();
			socket.shutdownOutput();
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			in.transferTo(answer);
			return answer.toString(StandardCharsets.UTF_8);
		} catch (Exception e) {
			String why = "CSLDRV01E Connection server " + server.getFullTitle() + " not reachable: " + e; //$NON-NLS-1$ //$NON-NLS-2$
			return "<imsout><ctl><rc>" + RC_NO_SERVER + "</rc><rsn>" + RSN_NO_SERVER + "</rsn><rsnmsg>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ why.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
					+ "</rsnmsg></ctl></imsout>"; //$NON-NLS-1$
		}
	}
}
