/*
 * Pairs one line of parameter member source text with its line number. The values are set only in
 * the constructor and have no setters.
 */
package com.renvolor.gpl.common.model;

import java.io.Serializable;

public class ParameterMemberSourceLine implements Serializable
{
	// Embedded copyright
	public static final String			EC_COPYRIGHT = "(C) Copyright 2011, 2016 Acme Corp.  Acme Confidential.";
	public static final String			EC_APAR="2.2.0.00_00016";
	public static final String			EC_FMID="HAAF220";
	public static final String			EC_PID="5655-WR2";
	
	private static final long serialVersionUID = 1L;
	
	private int		lineNo = 0;
	private String	content = "";
	

	public ParameterMemberSourceLine(int lineNo, String content)
	{
		super();
		this.lineNo = lineNo;
		this.content = content;
	}

	/**
	 * Returns the line number passed to the constructor.
	 */
	public int getSequence()
	{
		return lineNo;
	}

	public String getContent()
	{
		return content;
	}


}
