package com.renvolor.framework.common.instance;

import com.renvolor.framework.common.comparator.ComparatorSource;
import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.displaylist.DisplayListDeserializer;
import com.renvolor.framework.common.editor.ObjectEditor;
import com.renvolor.framework.common.navigation.IEditContext;
import com.renvolor.framework.common.navigation.INavigationType;
import com.renvolor.framework.common.navigation.MenuItem;
import com.renvolor.framework.common.navigation.NavigationItem;
import com.renvolor.framework.common.navigation.NavigationProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The application's one instance, plain Java. It holds the working folder (connection servers in
 * connections.txt, saved displays, command history, IMSplex cache files and the open items), the
 * registered navigation providers, object editors and comparator sources, and sends console
 * messages to showConsoleMessage, which the start may override.
 * <p>
 * connections.txt holds one connection server a line, "name host port [profile]", separated by
 * blanks; empty lines and lines starting with # are skipped.
 */
public class AppInstance {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	/**
	 * Common start of the saved-display file names; it ends with "_".
	 */
	public static final String savedDisplayPfx = "SavedDisplay_"; //$NON-NLS-1$

	/**
	 * The settings file of the connection servers, in the working folder.
	 */
	public static final String connectionsFile = "connections.txt"; //$NON-NLS-1$

	private static final String openItemsFile = "openitems.ser"; //$NON-NLS-1$

	private File workingFolder;
	private ArrayList<NavigationItem> connectionServerItems = new ArrayList<NavigationItem>();
	private long connectionsRead = -1;
	private ArrayList<NavigationProvider> navigationProviders = new ArrayList<NavigationProvider>();
	private ArrayList<Class<? extends ObjectEditor>> objectEditors = new ArrayList<Class<? extends ObjectEditor>>();
	private ArrayList<DisplayListDeserializer> displayListDeserializers = new ArrayList<DisplayListDeserializer>();
	private LinkedHashMap<Integer, ComparatorSource> comparatorSources = new LinkedHashMap<Integer, ComparatorSource>();
	private int lastComparatorId = -1;
	private LinkedHashMap<String, OpenItem> openItems = null;
	private HashMap<String, Object> openedSources = new HashMap<String, Object>();

	/**
	 * @param workingFolder the folder of this user's files; it is created if missing
	 */
	public AppInstance(File workingFolder) {
		this.workingFolder = workingFolder;
		workingFolder.mkdirs();
	}

	/**
	 * @return this instance
	 */
	public AppInstance getInstance() {
		return this;
	}

	public File getWorkingFolder() {
		return workingFolder;
	}

	/**
	 * @param prefix the start of the names ("" for all)
	 * @return the files of the working folder whose names start with the prefix, by name
	 */
	public ArrayList<File> getUserFiles(String prefix) {
		ArrayList<File> files = new ArrayList<File>();
		File[] all = workingFolder.listFiles();
		if (all != null) {
			Arrays.sort(all);
			for (File file : all) {
				if (file.isFile() && file.getName().startsWith(prefix)) {
					files.add(file);
				}
			}
		}
		return files;
	}

	/**
	 * Writes the title, the list and the display, in that order, as serialized objects.
	 * @return "" when written, otherwise the error
	 */
	public String writeSavedDisplay(Object display, String title, DisplayList list, File file) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(title);
			out.writeObject(list);
			out.writeObject(display);
			return ""; //$NON-NLS-1$
		} catch (IOException e) {
			return e.toString();
		}
	}

	/**
	 * @param deserializer a plug-in's deserializer, which recognises its saved displays of the older form
	 */
	public void registerDisplayListDeserializer(DisplayListDeserializer deserializer) {
		displayListDeserializers.add(deserializer);
	}

	public ArrayList<DisplayListDeserializer> getDisplayListDeserializers() {
		return new ArrayList<DisplayListDeserializer>(displayListDeserializers);
	}

	/*
	 * Console
	 */

	public void addConsoleMessage(ConsoleMessage message) {
		showConsoleMessage(message);
	}

	public void addConsoleMessage(Throwable throwable) {
		showConsoleMessage(new ConsoleMessage(exceptionToString(throwable)));
	}

	/**
	 * Shows a console message; here on System.out. The start overrides it to write to the
	 * Console view. Called on any thread.
	 */
	protected void showConsoleMessage(ConsoleMessage message) {
		System.out.println(message);
	}

	/**
	 * @return the exception with its stack trace
	 */
	public String exceptionToString(Throwable throwable) {
		StringWriter text = new StringWriter();
		throwable.printStackTrace(new PrintWriter(text));
		return text.toString();
	}

	/*
	 * Connection servers
	 */

	/**
	 * The items are read from connections.txt again only when the file changed, so the same item
	 * objects come back and providers can add sub-items to them.
	 * @return one item a connection server, its data a ConnectionServer
	 */
	public synchronized ArrayList<NavigationItem> getConnectionServerItems() {
		File file = new File(workingFolder, connectionsFile);
		if (!file.isFile()) {
			connectionServerItems.clear();
			if (connectionsRead != 0) {
				addConsoleMessage(new ConsoleMessage("No connection servers: put them in " + file.getAbsolutePath() //$NON-NLS-1$
						+ ", one a line as \"name host port\"")); //$NON-NLS-1$
			}
			connectionsRead = 0;
		} else if (file.lastModified() != connectionsRead) {
			connectionServerItems.clear();
			connectionsRead = file.lastModified();
			try (BufferedReader in = new BufferedReader(new FileReader(file))) {
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.isEmpty() || line.startsWith("#")) { //$NON-NLS-1$
						continue;
					}
					String[] fields = line.split("\\s+"); //$NON-NLS-1$
					if (fields.length < 3 || !fields[2].matches("\\d+")) { //$NON-NLS-1$
						addConsoleMessage(new ConsoleMessage(file.getName() + ": not \"name host port\": " + line)); //$NON-NLS-1$
						continue;
					}
					ConnectionServer server = new ConnectionServer(fields);
					connectionServerItems.add(new NavigationItem(server.getName(), server, null));
				}
			} catch (IOException e) {
				addConsoleMessage(e);
			}
		}
		return new ArrayList<NavigationItem>(connectionServerItems);
	}

	/*
	 * Navigation providers and object editors
	 */

	/**
	 * @param provider a provider already initialised with this instance
	 */
	public void registerNavigationProvider(NavigationProvider provider) {
		navigationProviders.add(provider);
	}

	public ArrayList<NavigationProvider> getNavigationProviders() {
		return new ArrayList<NavigationProvider>(navigationProviders);
	}

	/**
	 * @return the edit-menu items of every provider
	 */
	public ArrayList<MenuItem> getEditMenuItems(Environment environment, Object sourceObject, IEditContext context) {
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		for (NavigationProvider provider : navigationProviders) {
			items.addAll(provider.getEditMenuItems(environment, sourceObject, context));
		}
		return items;
	}

	/**
	 * @param editorClass built with (AppInstance, Object) for every object to open
	 */
	public void registerObjectEditor(Class<? extends ObjectEditor> editorClass) {
		objectEditors.add(editorClass);
	}

	public void openObjectEditors(Object sourceObject) {
		openObjectEditors(sourceObject, null);
	}

	/**
	 * Builds every registered object editor for the object; those that can provide an editor open
	 * it. Call on the UI thread.
	 * @param priorItem the open item to restore, or null
	 */
	public void openObjectEditors(Object sourceObject, OpenItem priorItem) {
		String title = titleOf(sourceObject);
		if (title != null) {
			synchronized (this) {
				openedSources.put(title, sourceObject);
			}
		}
		for (Class<? extends ObjectEditor> editorClass : objectEditors) {
			try {
				ObjectEditor editor = editorClass.getConstructor(AppInstance.class, Object.class).newInstance(this, sourceObject);
				if (editor.canProvideEditor()) {
					editor.openEditor(priorItem);
				}
			} catch (ReflectiveOperationException e) {
				addConsoleMessage(e);
			}
		}
	}

	/**
	 * @return the full title editors use for the object's open item, or null
	 */
	private static String titleOf(Object object) {
		if (object instanceof INavigationType) {
			return ((INavigationType) object).getFullTitle();
		}
		if (object instanceof NavigationItem) {
			return ((NavigationItem) object).getFullTitle();
		}
		return null;
	}

	/*
	 * Comparator
	 */

	/**
	 * @return the id of the registered source
	 */
	public synchronized int registerComparatorSource(ComparatorSource source) {
		comparatorSources.put(Integer.valueOf(++lastComparatorId), source);
		return lastComparatorId;
	}

	/**
	 * @param id a registered id; -1 and unknown ids are ignored
	 */
	public synchronized void deregisterComparatorSource(int id) {
		comparatorSources.remove(Integer.valueOf(id));
	}

	/**
	 * @return the registered sources, oldest first
	 */
	public synchronized ArrayList<ComparatorSource> getComparatorSources() {
		return new ArrayList<ComparatorSource>(comparatorSources.values());
	}

	/**
	 * @param id a registered id, or -1
	 */
	public void openComparator(int id) {
		ComparatorSource source;
		synchronized (this) {
			source = comparatorSources.get(Integer.valueOf(id));
		}
		showComparator(source);
	}

	/**
	 * Shows the comparator with the registered sources (getComparatorSources); here only a console
	 * message. The start overrides it to open the comparator window.
	 * @param source the source to compare first, or null
	 */
	protected void showComparator(ComparatorSource source) {
		addConsoleMessage(new ConsoleMessage("No comparator window to show " //$NON-NLS-1$
				+ (source == null ? "an empty list" : source.getTitle()))); //$NON-NLS-1$
	}

	/*
	 * Open items
	 */

	/**
	 * Records the address an editor page shows, and keeps the open items in the working folder.
	 * @param objectTitle the full title of the editor's object
	 */
	public synchronized void setOpenItem(String objectTitle, String pageTitle, String address) {
		OpenItem item = openItems().get(objectTitle);
		if (item == null) {
			item = new OpenItem(openedSources.get(objectTitle));
			openItems.put(objectTitle, item);
		}
		item.setEditorAddress(pageTitle, address);
		saveOpenItems();
	}

	public synchronized void removeOpenItem(String objectTitle, String pageTitle) {
		OpenItem item = openItems().get(objectTitle);
		if (item != null) {
			if (item.removeEditorAddress(pageTitle)) {
				openItems.remove(objectTitle);
				openedSources.remove(objectTitle);
			}
			saveOpenItems();
		}
	}

	/**
	 * The items left open at the last end come back here; the start opens them again with
	 * openObjectEditors(item.getSourceObject(), item) where the source object is not null.
	 * @return the open items
	 */
	public synchronized ArrayList<OpenItem> getOpenItems() {
		return new ArrayList<OpenItem>(openItems().values());
	}

	@SuppressWarnings("unchecked")
	private LinkedHashMap<String, OpenItem> openItems() {
		if (openItems == null) {
			openItems = new LinkedHashMap<String, OpenItem>();
			File file = new File(workingFolder, openItemsFile);
			if (file.isFile()) {
				try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
					openItems = (LinkedHashMap<String, OpenItem>) in.readObject();
				} catch (IOException | ClassNotFoundException | ClassCastException e) {
					addConsoleMessage(e);
				}
			}
		}
		return openItems;
	}

	private void saveOpenItems() {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(workingFolder, openItemsFile)))) {
			out.writeObject(openItems);
		} catch (IOException e) {
			addConsoleMessage(e);
		}
	}
}
