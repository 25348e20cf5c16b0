package com.renvolor.framework.eclipse.editors;

import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.displaylist.DisplayListDeserializer;
import com.renvolor.framework.common.editor.SavedDisplay;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.ConsoleMessage;
import com.renvolor.framework.eclipse.widgets.TableViewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Saves, lists, reads back and deletes the saved displays of editor pages. A saved display is the
 * file AppInstance.savedDisplayPfx + name + ".txt" in the working folder, where the name starts
 * with the page's prefix. It holds the class name of the page's DisplayListDeserializer, then,
 * written and read by that deserializer, the title, the list and a SavedDisplay with the values of
 * the page's controls (combo texts, viewer lists) and its extra data. A file of the older form
 * (the title, the list and a display object of the page's own) is read by the deserializer
 * registered with the instance that recognises it.
 */
public class SavedDisplayManager {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private static final String suffix = ".txt"; //$NON-NLS-1$

	private AppInstance instance;

	public SavedDisplayManager(AppInstance instance) {
		this.instance = instance;
	}

	/**
	 * @param filePrefix the start of the file names of the page's saved displays
	 * @return the names of the page's saved displays, without prefix and suffix
	 */
	public ArrayList<String> getEditorSavedDisplays(String filePrefix) {
		ArrayList<String> names = new ArrayList<String>();
		for (File file : instance.getUserFiles(filePrefix)) {
			String name = file.getName();
			if (name.endsWith(suffix)) {
				names.add(name.substring(filePrefix.length(), name.length() - suffix.length()));
			}
		}
		return names;
	}

	/**
	 * @param filename the saved display's name, without AppInstance.savedDisplayPfx
	 */
	public boolean displayExists(String filename) {
		return fileOf(filename).exists();
	}

	/**
	 * Saves the values of the editor's named fields: the text of a Combo or Text, the list of a
	 * TableViewer.
	 * @param title the title of the page's object; the display's title is title/description
	 * @param filename the saved display's name, without AppInstance.savedDisplayPfx
	 * @param description the name the user gave; it may not be empty
	 * @param editor the page
	 * @param controlNames names of the editor's fields to save, in the order they are restored
	 * @param viewers the names among them that are viewers
	 * @param extra objects kept with the display, read back with SavedDisplay.getExtraData
	 * @param deserializerClassName the DisplayListDeserializer that writes and reads the objects
	 * @return "" when saved, otherwise why not
	 */
	public String save(String title, String filename, String description, Object editor, String[] controlNames,
			Map<String, String> viewers, Map<String, Object> extra, String deserializerClassName) {
		if (description == null || description.trim().length() == 0) {
			return "A saved display needs a name."; //$NON-NLS-1$
		}
		String displayTitle = title + "/" + description; //$NON-NLS-1$
		try {
			LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
			for (String name : controlNames) {
				Object control = fieldOf(editor, name).get(editor);
				if (control instanceof TableViewer) {
					values.put(name, ((TableViewer) control).getList());
				} else if (control instanceof Combo) {
					values.put(name, ((Combo) control).getText());
				} else if (control instanceof Text) {
					values.put(name, ((Text) control).getText());
				}
			}
			SavedDisplay display = new SavedDisplay(displayTitle, values, extra);
			DisplayList list = display.getList();
			if (list != null) {
				list.setTitle(displayTitle);
			}
			DisplayListDeserializer writer = deserializer(editor, deserializerClassName);
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileOf(filename)))) {
				out.writeObject(deserializerClassName);
				writer.writeUnshared(instance, out, displayTitle);
				writer.writeUnshared(instance, out, list);
				writer.writeUnshared(instance, out, display);
			}
			return ""; //$NON-NLS-1$
		} catch (Exception e) {
			instance.addConsoleMessage(e);
			return e.toString();
		}
	}

	/**
	 * Reads a saved display.
	 * @param filename the saved display's name, without AppInstance.savedDisplayPfx
	 * @param editor the page
	 * @param apply whether to put the saved values back into the page's fields
	 * @return the SavedDisplay, the display object of a file of the older form (never applied),
	 * or null when the file cannot be read or no deserializer recognises it
	 */
	public Object retrieveDisplay(String filename, Object editor, boolean apply) {
		File file = fileOf(filename);
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			Object first = in.readObject();
			DisplayListDeserializer reader = first instanceof String ? deserializerOrNull(editor, (String) first) : null;
			if (reader == null) {
				for (DisplayListDeserializer legacy : instance.getDisplayListDeserializers()) {
					Object display = legacy.retrieveLegacySavedDisplay(instance, file);
					if (display != null) {
						return display;
					}
				}
				return null;
			}
			reader.readObject(instance, in);
			reader.readObject(instance, in);
			SavedDisplay display = (SavedDisplay) reader.readObject(instance, in);
			if (display == null) {
				return null;
			}
			display.setFile(file);
			if (apply) {
				for (Map.Entry<String, Object> entry : display.getValues().entrySet()) {
					Object control = fieldOf(editor, entry.getKey()).get(editor);
					if (control instanceof TableViewer && entry.getValue() instanceof DisplayList) {
						((TableViewer) control).refresh((DisplayList) entry.getValue());
					} else if (control instanceof Combo && entry.getValue() instanceof String) {
						((Combo) control).setText((String) entry.getValue());
					} else if (control instanceof Text && entry.getValue() instanceof String) {
						((Text) control).setText((String) entry.getValue());
					}
				}
			}
			return display;
		} catch (Exception e) {
			instance.addConsoleMessage(new ConsoleMessage("Saved display " + file.getName() + " cannot be read: " + e)); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}

	/**
	 * Reads a saved display, puts its values back into the page's fields and hands it to the
	 * page's showSavedDisplay(Object), which arms the delete button.
	 * @param deleteButton the page's button that deletes the display
	 */
	public void restore(String filename, Object editor, ToolItem deleteButton) {
		Object display = retrieveDisplay(filename, editor, true);
		if (display != null) {
			try {
				editor.getClass().getMethod("showSavedDisplay", Object.class).invoke(editor, display); //$NON-NLS-1$
			} catch (InvocationTargetException e) {
				instance.addConsoleMessage(e.getCause());
			} catch (ReflectiveOperationException e) {
				instance.addConsoleMessage(e);
			}
		}
	}

	/**
	 * Deletes the file of a display read by retrieveDisplay.
	 */
	public void deleteDisplay(SavedDisplay display) {
		if (display.getFile() == null || !display.getFile().delete()) {
			instance.addConsoleMessage(new ConsoleMessage("Saved display " + display.getTitle() + " was not deleted.")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private File fileOf(String filename) {
		return new File(instance.getWorkingFolder(), AppInstance.savedDisplayPfx + filename + suffix);
	}

	/**
	 * @return the named field of the object's class or a superclass
	 */
	private static Field fieldOf(Object object, String name) throws NoSuchFieldException {
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * The deserializer class is loaded by the editor's class loader, which sees the classes of the
	 * editor's objects.
	 */
	private static DisplayListDeserializer deserializer(Object editor, String className) throws ReflectiveOperationException {
		return Class.forName(className, true, editor.getClass().getClassLoader()).asSubclass(DisplayListDeserializer.class)
				.getDeclaredConstructor().newInstance();
	}

	private static DisplayListDeserializer deserializerOrNull(Object editor, String className) {
		try {
			return deserializer(editor, className);
		} catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
			return null;
		}
	}
}
