package com.renvolor.framework.common.cslcomms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The response to a command: the joined XML of one or more &lt;imsout&gt; documents, read into field
 * definitions (&lt;hdr&gt; elements), rows (&lt;rsp&gt; elements, as {@link CSLObject}s) and messages
 * (&lt;msg&gt; elements of &lt;msgdata&gt; and &lt;cmderr&gt;), plus the codes and the time the command ran.
 * A document that echoes its command in a &lt;cmd&gt; element answers a type-2 IMS command. The XML is
 * read with a few patterns (no parser library), so the class needs no imports under OSGi.
 */
public class CSLResponse implements Serializable {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private static final long serialVersionUID = 1L;

	private String cmd = ""; //$NON-NLS-1$
	private ArrayList<CSLObject> objects = new ArrayList<CSLObject>();
	private ArrayList<CSLFieldDefn> fieldDefns = new ArrayList<CSLFieldDefn>();
	private ArrayList<String> messageData = new ArrayList<String>();
	private boolean type2Response = false;
	private boolean hasDataObjects = true;
	private String returnCode = ""; //$NON-NLS-1$
	private String reasonCode = ""; //$NON-NLS-1$
	private String reasonMsg = ""; //$NON-NLS-1$
	private Date timeRun = null;
	private transient Object provider = null;

	/**
	 * An empty response: no rows, no field definitions, empty codes.
	 */
	public CSLResponse() {
	}

	/**
	 * @param xml one or more &lt;imsout&gt; documents, back to back
	 * @param cmd the command as the caller gave it (several commands joined by ";")
	 */
	public CSLResponse(String xml, String cmd) {
		this.cmd = cmd;
		Matcher docs = Pattern.compile("<imsout\\b.*?</imsout>", Pattern.DOTALL).matcher(xml); //$NON-NLS-1$
		while (docs.find()) {
			readDocument(docs.group());
		}
	}

	private void readDocument(String doc) {
		boolean type2 = Pattern.compile("<cmd[\\s>]").matcher(doc).find(); //$NON-NLS-1$
		type2Response |= type2;
		ArrayList<CSLFieldDefn> defns = new ArrayList<CSLFieldDefn>();
		Matcher hdr = Pattern.compile("<hdr\\b([^>]*)>").matcher(doc); //$NON-NLS-1$
		while (hdr.find()) {
			String slbl = "", llbl = "", key = ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Matcher attr = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"").matcher(hdr.group(1)); //$NON-NLS-1$
			while (attr.find()) {
				if (attr.group(1).equals("slbl")) slbl = xmlText(attr.group(2)); //$NON-NLS-1$
				if (attr.group(1).equals("llbl")) llbl = xmlText(attr.group(2)); //$NON-NLS-1$
				if (attr.group(1).equals("key")) key = attr.group(2); //$NON-NLS-1$
			}
			CSLFieldDefn defn = new CSLFieldDefn(slbl, llbl, key.equals("1")); //$NON-NLS-1$
			defns.add(defn);
			boolean known = false;
			for (CSLFieldDefn have : fieldDefns) {
				known |= have.getLlbl().equals(defn.getLlbl());
			}
			if (!known) fieldDefns.add(defn);
		}
		Matcher rsp = Pattern.compile("<rsp>(.*?)</rsp>", Pattern.DOTALL).matcher(doc); //$NON-NLS-1$
		while (rsp.find()) {
			objects.add(new CSLObject(defns, xmlText(rsp.group(1)), type2, cmd));
		}
		Matcher msg = Pattern.compile("<msg>(.*?)</msg>", Pattern.DOTALL).matcher(doc); //$NON-NLS-1$
		while (msg.find()) {
			messageData.add(xmlText(msg.group(1)).trim());
		}
	}

	/**
	 * @return the text with the XML entities (&amp;lt; &amp;gt; &amp;quot; &amp;apos; &amp;amp; and
	 * numeric ones) replaced by their characters
	 */
	static String xmlText(String text) {
		Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|lt|gt|quot|apos|amp);").matcher(text); //$NON-NLS-1$
		StringBuffer result = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String c = e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\"" : e.equals("apos") ? "'" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
					: e.equals("amp") ? "&" : new String(Character.toChars(e.startsWith("#x") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1))));
			m.appendReplacement(result, Matcher.quoteReplacement(c));
		}
		m.appendTail(result);
		return result.toString();
	}

	/**
	 * @return all rows in response order; empty when the response has no data objects
	 */
	public ArrayList<CSLObject> getAllObjects() {
		return hasDataObjects ? objects : new ArrayList<CSLObject>();
	}

	/**
	 * @return the field definitions of all documents, one per long label, in order
	 */
	public ArrayList<CSLFieldDefn> getFieldDefns() {
		return fieldDefns;
	}

	/**
	 * @return the message lines of the response
	 */
	public ArrayList<String> getMessageData() {
		return messageData;
	}

	public boolean isType2Response() {
		return type2Response;
	}

	public String getCmd() {
		return cmd;
	}

	public Object getProvider() {
		return provider;
	}

	/**
	 * @param provider the Repository or IMSplex the command ran against
	 */
	public void setProvider(Object provider) {
		this.provider = provider;
	}

	public Date getTimeRun() {
		return timeRun;
	}

	public void setTimeRun(Date timeRun) {
		this.timeRun = timeRun;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getReasonMsg() {
		return reasonMsg;
	}

	public void setReasonMsg(String reasonMsg) {
		this.reasonMsg = reasonMsg;
	}

	/**
	 * @param hasDataObjects false when the command failed: the response then offers no rows
	 */
	public void setHasDataObjects(boolean hasDataObjects) {
		this.hasDataObjects = hasDataObjects;
	}
}
