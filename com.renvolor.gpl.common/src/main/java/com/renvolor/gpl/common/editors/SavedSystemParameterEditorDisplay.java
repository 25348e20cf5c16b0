/*
 * Holds a saved system parameter editor display's type, show and address caption strings, its
 * DisplayList and a CSLResponse, and moves them to and from a file through Java serialization.
 * save hands the object, its title and its list to AppInstance.writeSavedDisplay. The file
 * constructor skips two objects, casts the third to this class, and copies title, strings, list
 * and response into the new instance. The list goes only through setList, which also sets it as
 * the superclass data.
 */
package com.renvolor.gpl.common.editors;

import com.renvolor.framework.common.comparator.ComparatorSource;
import com.renvolor.framework.common.cslcomms.CSLResponse;
import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.instance.AppInstance;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class SavedSystemParameterEditorDisplay extends ComparatorSource
{
	
	/**
	 * Saved files load only while this value is unchanged; a mismatch surfaces as an exception
	 * caught and reported by the file constructor.
	 */
	private static final long serialVersionUID = 1L;

	public static final String EC_COPYRIGHT="(C) Copyright 2011, 2016 Example Corp.  Example Corp Confidential.";
	public static final String EC_APAR="2.2.0.00_00016";
	public static final String EC_FMID="HAAF220";
	public static final String EC_PID="5655-WR2";

	/*
	----------------------------------------------------------------------------
								  Global Variables
	----------------------------------------------------------------------------
	*/
	private String type="";
	/**
	 * Strings start as "", so getters give "" on a fresh display or after a failed load.
	 */
	private String show="";
	private String addressCaption="";
	
	private DisplayList list=null;
	private CSLResponse response=null;
	
	/*
	----------------------------------------------------------------------------
 									Constructors
	----------------------------------------------------------------------------
	*/
	public SavedSystemParameterEditorDisplay(AppInstance ai)
	{
		// All values remain at their defaults until set.
		super("", null);
	}
	
	/**
	 * Never throws: any failure is reported to the console, and the object keeps its defaults or
	 * whatever was copied before the failure.
	 */
	public SavedSystemParameterEditorDisplay(AppInstance ai, File file)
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
			
			// A ClassCastException here means no value has been copied yet.
			SavedSystemParameterEditorDisplay sd=(SavedSystemParameterEditorDisplay)in.readObject();
			
			setTitle(sd.getTitle());
			type=sd.getType();
			show=sd.getShow();
			addressCaption=sd.getAddressCaption();
			// setList rather than the field, so the superclass data matches the loaded list.
			setList(sd.getList());
			response=sd.getResponse();
			
			in.close();
		}
		catch (Throwable t)
		{
			ai.addConsoleMessage(t);
		}
	}
	
	/*
	----------------------------------------------------------------------------
 									(De)Serializers
	----------------------------------------------------------------------------
	*/
	public String save(AppInstance ai, File file)
	{
		// Returns the string produced by writeSavedDisplay. The file constructor reads this object
		// back as the third one in the file.
		return ai.writeSavedDisplay(this, getTitle(), getList(), file);
	}
	
	/*
	----------------------------------------------------------------------------
 									Gets and Sets
	----------------------------------------------------------------------------
	*/
	public String getType()
	{
		return type;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	public String getShow()
	{
		return show;
	}
	public void setShow(String show)
	{
		this.show = show;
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
		// Without this call the superclass would keep the earlier list after a replacement.
		setData(list);
	}
	public CSLResponse getResponse()
	{
		// Null until setResponse is called or a loaded display carried a response.
		return response;
	}
	public void setResponse(CSLResponse response)
	{
		this.response=response;
	}
}
