package com.renvolor.gpl.common.model;

import com.renvolor.framework.common.cslcomms.CSLObject;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class holds information returned for a Parameter Member Type object.
 * 
 * {@link CSLObject#getCmd()} is used to store the command for a member type.
 */
public class ParameterMemberType extends CSLObject
{
    public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Software.  Example Confidential.";
    public static final String EC_APAR = "2.2.0.00_00016";
    public static final String EC_FMID = "HAAF220";
    public static final String EC_PID = "5655-WR2";
    private static final long serialVersionUID = 1L;
    private ArrayList<String> showItems = new ArrayList<String>();
    private ArrayList<String> showSystems = new ArrayList<String>();
	
    /**
     * Creates a PMT.
     * 
     * @param cslObj
     *            the base CSL object.
     */
    public ParameterMemberType(CSLObject cslObj)
    {
        super(cslObj.getDefns(), cslObj.getRsp(), cslObj.isType2(), cslObj.getCmd());
        // The lists are filled once, during construction, from the SHOW and SYSTEM values present
        // at that time.
        extractShowItems();
        extractShowSystems();
    }
    
 
    
    /**
     * Returns the type for this object.
     * 
     * @return the type.
     */
    public String getType()
    {
        return super.getFieldValue("TYPE");
    }
    
    
    /**
     * Extracts all the SHOW Items from the SHOW field in the object data
     */
    private void extractShowItems()
    {
    	String show = super.getFieldValue("SHOW");
    	
    	// The records split on commas
    	StringTokenizer parser = new StringTokenizer(show, ",");
    	// StringTokenizer skips empty tokens and does not trim, so "A,,B" gives [A, B], " A" keeps
    	// its leading space, and an empty field gives an empty list.
    	while(parser.hasMoreTokens())
    		showItems.add(parser.nextToken());
    }
    
    /**
     * Extracts all the systems from the SYSTEM field in the object data
     */
    private void extractShowSystems()
    {
    	String systems = super.getFieldValue("SYSTEM");
    	
    	// The records split on commas
    	StringTokenizer parser = new StringTokenizer(systems, ",");
    	// The comma splitting is the same as for the SHOW items, with the same handling of empty
    	// and spaced entries.
    	while(parser.hasMoreTokens())
    		showSystems.add(parser.nextToken());
    }
    
    
    /**
     * Gets the showlist for the subcommands in this member type
     */
    public ArrayList<String> getShowList()
    {
    	// The list itself is returned, so changes made by a caller alter this object's contents.
    	return showItems;
    }
    
    /**
     * Gets the supported systems for this member type
     */
    public ArrayList<String> getSystemList()
    {
    	return showSystems;
    }
}
