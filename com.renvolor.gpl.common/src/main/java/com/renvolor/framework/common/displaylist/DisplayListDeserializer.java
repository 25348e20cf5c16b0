package com.renvolor.framework.common.displaylist;

import com.renvolor.framework.common.instance.AppInstance;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Reads and writes the objects of a saved display. The saved-display manager is given the name of
 * a subclass that lives beside the saved classes, so that the streams resolve them with that
 * subclass's class loader; the subclass also recognises the files of older saved displays.
 */
public abstract class DisplayListDeserializer {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	/**
	 * @return the display held by a file of an older format, or null when the file is not one
	 */
	public abstract Object retrieveLegacySavedDisplay(AppInstance instance, File savedFile);

	/**
	 * Writes one object; a failure goes to the console.
	 */
	public abstract void writeUnshared(AppInstance instance, ObjectOutputStream out, Object obj);

	/**
	 * Reads one object; a failure goes to the console and gives null.
	 */
	public abstract Object readObject(AppInstance instance, ObjectInputStream in);
}
