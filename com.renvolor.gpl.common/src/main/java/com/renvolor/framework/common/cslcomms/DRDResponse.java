package com.renvolor.framework.common.cslcomms;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The answer of the connection server to one command: the answer text (one or more &lt;imsout&gt;
 * documents) and the return code, reason code and reason message of its first &lt;ctl&gt; element.
 */
public class DRDResponse {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private final String response;
	private final String returnCode;
	private final String reasonCode;
	private final String reasonMsgTxt;

	public DRDResponse(String response) {
		this.response = response == null ? "" : response; //$NON-NLS-1$
		Matcher ctl = Pattern.compile("<ctl>(.*?)</ctl>", Pattern.DOTALL).matcher(this.response); //$NON-NLS-1$
		String text = ctl.find() ? ctl.group(1) : ""; //$NON-NLS-1$
		returnCode = element(text, "rc"); //$NON-NLS-1$
		reasonCode = element(text, "rsn"); //$NON-NLS-1$
		reasonMsgTxt = element(text, "rsnmsg"); //$NON-NLS-1$
	}

	private static String element(String text, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(text); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (!m.find()) return ""; //$NON-NLS-1$
		return CSLResponse.xmlText(m.group(1).trim());
	}

	/**
	 * @return the whole answer text
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * @return the return code (8 hex digits), "" when there is none
	 */
	public String getReturnCode() {
		return returnCode;
	}

	/**
	 * @return the reason code (8 hex digits), "" when there is none
	 */
	public String getReasonCode() {
		return reasonCode;
	}

	/**
	 * @return the reason message, "" when there is none
	 */
	public String getReasonMsgTxt() {
		return reasonMsgTxt;
	}
}
