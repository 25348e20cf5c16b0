/*
 * Declares one operation for viewers whose listed data can be summarized; each implementer decides
 * what the summary holds and where it appears.
 */
package com.renvolor.gpl.eclipse.editors;

public interface ISummarizableViewer
 {
	 public static final String		EC_COPYRIGHT	= "(C) Copyright 2011, 2016 Example Software.  Example Confidential.";
	 public static final String		EC_APAR			= "2.2.0.00_00016";
	 public static final String		EC_FMID			= "HAAF220";
	 public static final String		EC_PID			= "5655-WR2";
	 
	/**
	 * Summarizes the data listed in the viewer.
	 */
	void summarizeList();
	 
 }
