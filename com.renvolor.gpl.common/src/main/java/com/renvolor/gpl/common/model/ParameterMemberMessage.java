/*
 * Parses one fixed-layout message string into a line number, a column number and the message text.
 */
package com.renvolor.gpl.common.model;

import com.renvolor.framework.common.util.NumberEditor;

import java.io.Serializable;

public class ParameterMemberMessage
implements Serializable
{
	// Embedded copyright
	public static final String			EC_COPYRIGHT = "(C) Copyright 2011, 2016 Acme Corp.  Acme Confidential.";
	public static final String			EC_APAR="2.2.0.00_00016";
	public static final String			EC_FMID="HAAF220";
	public static final String			EC_PID="5655-WR2";
	
	private static final long serialVersionUID = 1L;

	private int 	line = 0;
	private int 	column = 0;
	private String	message = "";
	
	// Source layout: 3-digit line, 3-digit column, then message text
	public ParameterMemberMessage(String source)
	{
		NumberEditor edt = new NumberEditor(source.substring(0, 3));
		edt.isValidInteger(3);
		this.line = edt.intValue();
		
		edt = new NumberEditor(source.substring(3,6));
		edt.isValidInteger(3);
		this.column = edt.intValue();
		
		this.message = source.substring(6);
	}

	public int getLine()
	{
		return line;
	}

	public int getColumn()
	{
		return column;
	}

	public String getMessage()
	{
		return message;
	}
	

}
