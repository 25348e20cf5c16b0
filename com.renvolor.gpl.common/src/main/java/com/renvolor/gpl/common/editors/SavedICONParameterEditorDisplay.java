package com.renvolor.gpl.common.editors;

import com.renvolor.framework.common.comparator.ComparatorSource;
import com.renvolor.framework.common.cslcomms.CSLResponse;
import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.instance.AppInstance;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class SavedICONParameterEditorDisplay extends ComparatorSource {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Northwind Labs.  " +
			"Northwind Confidential.";
	
	public static final String EC_APAR = "2.2.0.00_00016";
	public static final String EC_FMID = "HAAF220";
	public static final String EC_PID = "5655-WR2";
	
	private static final long serialVersionUID = 1L;

	/**
	 * The type of data in this Editor
	 */
	private String type = "";

	/**
	 * The Show data in this Editor.
	 */
	private String show = "";
	
	/**
	 * The address caption
	 */
	private String addressCaption = "";

	/**
	 * The list in the Parameter
	 */
	private DisplayList list = null;

	/**
	 * The response returned with the results in this Parameter
	 */
	private CSLResponse response = null;

	/**
	 * Constructor
	 */
	public SavedICONParameterEditorDisplay(AppInstance instance) {
		super("", null);
	}
	
	/**
	 * Constructor from file
	 */
	public SavedICONParameterEditorDisplay(AppInstance instance, File saveFile) {
		super("", null);
		
		// The file is closed on every path, also when a read or the cast below fails.
		try (FileInputStream fileIn = new FileInputStream(saveFile)) {
			ObjectInputStream in = new ObjectInputStream(fileIn);
			// Skip the two leading objects written ahead of the display
			in.readObject();
			in.readObject();

			SavedICONParameterEditorDisplay saved = (SavedICONParameterEditorDisplay) in
					.readObject();
			this.setTitle(saved.getTitle());
			this.type = saved.getType();
			this.show = saved.getShow();
			this.addressCaption = saved.getAddressCaption();
			this.setList(saved.getList());
			this.response = saved.getResponse();
			
			in.close();
			
		} catch (Throwable e) {
			instance.addConsoleMessage(e);
		}
	}
	
	/**
	 * Convenience method to save this display. This defers to the
	 * AppInstance method to save.
	 */
	public String save(AppInstance instance, File saveFile) {
		return instance.writeSavedDisplay(this, getTitle(), getList(), saveFile);
	}
	

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the show
	 */
	public String getShow() {
		return show;
	}

	/**
	 * @param show the show to set
	 */
	public void setShow(String show) {
		this.show = show;
	}

	/**
	 * @return the addressCaption
	 */
	public String getAddressCaption() {
		return addressCaption;
	}

	/**
	 * @param addressCaption the addressCaption to set
	 */
	public void setAddressCaption(String addressCaption) {
		this.addressCaption = addressCaption;
	}

	/**
	 * @return the list
	 */
	public DisplayList getList() {
		return list;
	}

	/**
	 * @param list the list to set
	 */
	public void setList(DisplayList list) {
		this.list = list;
		setData(list);
	}

	/**
	 * @return the response
	 */
	public CSLResponse getResponse() {
		return response;
	}

	/**
	 * @param response the response to set
	 */
	public void setResponse(CSLResponse response) {
		this.response = response;
	}

}
