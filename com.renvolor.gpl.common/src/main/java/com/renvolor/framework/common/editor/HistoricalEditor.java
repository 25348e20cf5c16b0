package com.renvolor.framework.common.editor;

import java.util.ArrayList;

/**
 * The view history of an editor: each view is a replayable command with the address it is shown
 * under, newest first, so index 0 is the current view and an index into {@link #getAddressList()}
 * is the sequence number of {@link #getPriorCommand(int)}. Recording an address again moves it to
 * the front. An empty history answers "" for every address and command.
 */
public class HistoricalEditor {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private final ArrayList<String> commands = new ArrayList<String>();
	private final ArrayList<String> addresses = new ArrayList<String>();

	public HistoricalEditor() {
	}

	/**
	 * Records a view as the current one.
	 *
	 * @param command the text that replays the view
	 * @param addressCaption the address shown for it; null or "" shows the command
	 */
	public void newView(String command, String addressCaption) {
		String address = addressCaption == null || addressCaption.length() == 0 ? command : addressCaption;
		int old = addresses.indexOf(address);
		if (old >= 0) {
			addresses.remove(old);
			commands.remove(old);
		}
		addresses.add(0, address);
		commands.add(0, command);
	}

	/**
	 * @return the command of view seq (0 = current), "" when there is none
	 */
	public String getPriorCommand(int seq) {
		return seq >= 0 && seq < commands.size() ? commands.get(seq) : ""; //$NON-NLS-1$
	}

	/**
	 * @return the address of view seq (0 = current), "" when there is none
	 */
	public String getPriorAddress(int seq) {
		return seq >= 0 && seq < addresses.size() ? addresses.get(seq) : ""; //$NON-NLS-1$
	}

	/**
	 * @return the address of the current view, "" when there is none
	 */
	public String getCurrentAddress() {
		return getPriorAddress(0);
	}

	/**
	 * @return the addresses, newest first
	 */
	public ArrayList<String> getAddressList() {
		return new ArrayList<String>(addresses);
	}
}
