/*
 * Keeps the settings of a saved editor display (display type, command, resource type, view and
 * status types, search value and address caption) together with its DisplayList and a CSLResponse,
 * and moves them to and from a file through Java serialization. save hands the object, its title
 * and its list to AppInstance.writeSavedDisplay. The file constructor reads such a file back,
 * takes the third object, and copies each value into the new instance. The list is only ever
 * stored through setList, which keeps the field and the superclass data pointing at the same list.
 */
package com.renvolor.gpl.common.editors;

import com.renvolor.framework.common.comparator.ComparatorSource;
import com.renvolor.framework.common.cslcomms.CSLResponse;
import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.instance.AppInstance;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class SavedIMSEditorDisplay extends ComparatorSource
{
	
	/**
	 * Saved files are read back by plain deserialization, so changing this value makes existing
	 * files fail with an InvalidClassException, which the file constructor reports to the console.
	 */
	private static final long serialVersionUID = 1L;

	public static final String EC_COPYRIGHT="(C) Copyright 2011, 2016 Example Corp.  Example Corp Confidential.";
	public static final String EC_APAR="2.2.0.00_00016";
	public static final String EC_FMID="HAAF220";
	public static final String EC_PID="5655-WR2";

	/*
	----------------------------------------------------------------------------
									  Globals
	----------------------------------------------------------------------------
	*/
	private String displayType="";
	
	/**
	 * All string settings start as empty strings, so a new display, or one whose load failed,
	 * returns "" from its getters rather than null until a setter stores null.
	 */
	private String command="";
	private String resourceType="";
	
	private String viewType="";
	private String statusType="";
	
	private String searchValue="";
	private String addressCaption="";
	
	/**
	 * Stays null until setList runs, so a load that fails before setList leaves it null.
	 */
	private DisplayList list=null;
	private CSLResponse response=null;
	
	/*
	----------------------------------------------------------------------------
							     		  Constructors
	----------------------------------------------------------------------------
	*/
	public SavedIMSEditorDisplay(AppInstance ai)
	{
		// Leaves every setting at its default: empty strings, and a null list and response.
		super("", null);
	}
	
	/**
	 * Never throws for a bad file. Any failure from opening, reading, casting or copying is caught
	 * below, and the object keeps whatever values were copied before the failure, which are all
	 * defaults if the cast failed.
	 */
	public SavedIMSEditorDisplay(AppInstance ai, File file)
	{
		super("", null);
		
		ObjectInputStream in;
		
		// The file is closed on every path, also when a read or the cast below fails.
		try (FileInputStream fileIn=new FileInputStream(file))
		{
			in=new ObjectInputStream(fileIn);
			
			// skip the two objects stored ahead of the display
			in.readObject();
			in.readObject();
			
			// Fails with a ClassCastException when the third object is of any other class, and
			// nothing has been copied at that point.
			SavedIMSEditorDisplay sd=(SavedIMSEditorDisplay)in.readObject();
			
			setTitle(sd.getTitle());
			displayType=sd.getDisplayType();
			command=sd.getCommand();
			resourceType=sd.getResourceType();
			viewType=sd.getViewType();
			statusType=sd.getStatusType();
			searchValue=sd.getSearchValue();
			addressCaption=sd.getAddressCaption();
			// Goes through setList rather than the field, so that the superclass data points to
			// the loaded list too.
			setList(sd.getList());
			response=sd.getResponse();
			
			in.close();
		}
		catch (Throwable t)
		{
			// Catches Throwable, so a missing file, an unknown class or a serialVersionUID
			// mismatch all end here instead of reaching the caller.
			ai.addConsoleMessage(t);
		}
	}
	
	/*
	----------------------------------------------------------------------------
									 (De)Serializers
	----------------------------------------------------------------------------
	*/
	public String save(AppInstance ai,  File file)
	{
		// The string result comes straight from writeSavedDisplay. The title and list are passed
		// besides the object itself, and the file constructor expects the display to be the third
		// object in the file.
		return ai.writeSavedDisplay(this, getTitle(), getList(), file);
	}
	
	/*
	----------------------------------------------------------------------------
						  	Gets and Sets
	----------------------------------------------------------------------------
	*/
	public String getCommand()
	{
		return command;
	}
	public void setCommand(String command)
	{
		this.command = command;
	}
	public String getResourceType()
	{
		return resourceType;
	}
	public void setResourceType(String resourceType)
	{
		this.resourceType = resourceType;
	}
	public String getViewType()
	{
		return viewType;
	}
	public void setViewType(String viewType)
	{
		this.viewType = viewType;
	}
	public String getStatusType()
	{
		return statusType;
	}
	public void setStatusType(String statusType)
	{
		this.statusType = statusType;
	}
	public String getSearchValue()
	{
		return searchValue;
	}
	public void setSearchValue(String searchValue)
	{
		this.searchValue = searchValue;
	}
	public String getAddressCaption()
	{
		return addressCaption;
	}
	public void setAddressCaption(String addressCaption)
	{
		this.addressCaption = addressCaption;
	}
	public DisplayList getList()
	{
		return list;
	}
	public void setList(DisplayList list)
	{
		this.list = list;
		// Keeps the superclass data in step with list. Setting the field alone would leave the
		// superclass holding the previous list.
		setData(list);
	}
	public String getDisplayType()
	{
		return displayType;
	}
	public void setDisplayType(String displayType)
	{
		this.displayType=displayType;
	}
	/**
	 * Null until setResponse is called, or until a loaded file carried a response.
	 */
	public CSLResponse getResponse()
	{
		return response;
	}
	public void setResponse(CSLResponse response)
	{
		this.response = response;
	}
}
