/*
 * Maps legacy saved-display files to the saved-display classes that can rebuild them, and wraps
 * object-stream reads and writes. The class is chosen only from marker text in the file name. Both
 * stream methods report any exception to the instance console and carry on rather than passing it
 * up.
 */
package com.renvolor.gpl.common.editors;

import com.renvolor.framework.common.instance.AppInstance;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DisplayListDeserializer extends com.renvolor.framework.common.displaylist.DisplayListDeserializer {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Corp.  Example Confidential.";
	public static final String EC_APAR = "2.2.0.00_00016";
	public static final String EC_FMID = "HAAF220";
	public static final String EC_PID = "5655-WR2";

	/**
	 * Markers are tested in order with case-sensitive indexOf, and the first match wins. Command
	 * and Resource files share one class for each scope, and a name with no marker returns null.
	 */
	public Object retrieveLegacySavedDisplay(AppInstance instance, File savedFile) {
		
		if (savedFile.getName().indexOf("_GPLIMSCommand_") >= 0) {
			return new SavedIMSEditorDisplay(instance, savedFile);
		} else if (savedFile.getName().indexOf("_GPLIMSResource_") >= 0) {
			return new SavedIMSEditorDisplay(instance, savedFile);
		} else if (savedFile.getName().indexOf("_GPLIMSplexCommand_") >= 0) {
			return new SavedIMSplexEditorDisplay(instance, savedFile);
		} else if (savedFile.getName().indexOf("_GPLIMSplexResource_") >= 0) {
			return new SavedIMSplexEditorDisplay(instance, savedFile);
		} else if (savedFile.getName().indexOf("_GPLIMSPlexParms_") >= 0) {
			return new SavedIMSplexParameterEditorDisplay(instance, savedFile);
		} else if (savedFile.getName().indexOf("_GPLSystemParms_") >= 0) {
			return new SavedSystemParameterEditorDisplay(instance, savedFile);
		}

		return null;
	}

	public void writeUnshared(AppInstance instance, ObjectOutputStream out, Object obj) {
		try {
			out.writeUnshared(obj);
		} catch (IOException e) {
			instance.addConsoleMessage(e);
		}
	}

	/**
	 * Any Throwable, including a missing class, is reported and turned into null, so callers
	 * cannot tell a failed read from a stored null.
	 */
	public Object readObject(AppInstance instance, ObjectInputStream in) {
		try {
			return in.readObject();
		} catch (Throwable e) {
			instance.addConsoleMessage(e);
		}
		return null;
	}

}
