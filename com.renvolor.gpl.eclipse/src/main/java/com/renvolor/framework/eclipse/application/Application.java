/*
 * The application entry point. It builds the AppInstance in a working folder and stores it in the
 * Activator. It then runs the workbench with an advisor that opens the GPL perspective, titles the
 * window and reopens saved editors after startup. createInstance sends console messages to an
 * Eclipse message console, shows comparator requests in a ComparatorDialog, and registers the
 * navigation and menu providers, the editor selector and the display list deserializer. The
 * instance must be stored before the workbench runs, because postStartup reads it back through the
 * Activator.
 */
package com.renvolor.framework.eclipse.application;

import com.renvolor.framework.common.comparator.ComparatorSource;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.ConsoleMessage;
import com.renvolor.framework.common.instance.OpenItem;
import com.renvolor.framework.eclipse.activator.Activator;
import com.renvolor.framework.eclipse.dialogs.ComparatorDialog;
import com.renvolor.gpl.common.editors.DisplayListDeserializer;
import com.renvolor.gpl.common.navigation.NavigationProvider;
import com.renvolor.gpl.eclipse.editors.ObjectEditorSelector;
import com.renvolor.gpl.eclipse.navigation.GPLMenuProvider;

import java.io.File;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * The application: creates the one AppInstance (working folder from the system property
 * gpl.workdir, default ~/gpl), registers the GPL providers, editors and saved-display reader with
 * it, and runs the workbench in the GPL perspective.
 */
public class Application implements IApplication {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	public static final String PERSPECTIVE_ID = "gpl.persp"; //$NON-NLS-1$

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			// Uses gpl.workdir when that property is set; otherwise user.home, the separator and
			// "gpl", so a home of /u gives /u/gpl.
			AppInstance instance = createInstance(new File(System.getProperty("gpl.workdir", //$NON-NLS-1$
					System.getProperty("user.home") + File.separator + "gpl"))); //$NON-NLS-1$ //$NON-NLS-2$
			// Stored before the workbench starts, because the advisor's postStartup fetches it
			// from the Activator.
			Activator.getDefault().setAppInstance(instance);
			// Blocks until the workbench closes.
			int rc = PlatformUI.createAndRunWorkbench(display, new Advisor());
			// Started with java -jar org.eclipse.osgi, the framework would keep the JVM running.
			System.setProperty("osgi.noShutdown", "false"); //$NON-NLS-1$ //$NON-NLS-2$
			// A restart request becomes EXIT_RESTART so the launcher starts the application again;
			// any other code exits normally.
			return rc == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			// The display is disposed even when creating the instance or running the workbench
			// throws.
			display.dispose();
		}
	}

	@Override
	public void stop() {
		// There is nothing to close when the workbench never started or has already closed.
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		Display display = PlatformUI.getWorkbench().getDisplay();
		// Closing must run on the UI thread; syncExec waits until it has run.
		display.syncExec(() -> PlatformUI.getWorkbench().close());
	}

	/**
	 * The instance writes its console messages to a console in the Console view.
	 */
	private static AppInstance createInstance(File workingFolder) {
		MessageConsole console = new MessageConsole("GPL Console", null); //$NON-NLS-1$
		// Registering the console makes it appear in the Console view.
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
		MessageConsoleStream stream = console.newMessageStream();
		AppInstance instance = new AppInstance(workingFolder) {
			@Override
			protected void showConsoleMessage(ConsoleMessage message) {
				// Writes each message as one line, using its toString.
				stream.println(message.toString());
			}

			@Override
			protected void showComparator(ComparatorSource source) {
				// asyncExec runs the dialog on the UI thread later, so the caller does not wait
				// and need not be on that thread.
				Display.getDefault().asyncExec(() -> new ComparatorDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), this, source).open());
			}
		};
		NavigationProvider navigationProvider = new NavigationProvider();
		// Each provider is initialised with the instance before it is registered.
		navigationProvider.initialise(instance);
		instance.registerNavigationProvider(navigationProvider);
		GPLMenuProvider menuProvider = new GPLMenuProvider();
		menuProvider.initialise(instance);
		// The menu provider is registered through the same call as the navigation provider.
		instance.registerNavigationProvider(menuProvider);
		instance.registerObjectEditor(ObjectEditorSelector.class);
		instance.registerDisplayListDeserializer(new DisplayListDeserializer());
		return instance;
	}

	private static class Advisor extends WorkbenchAdvisor {
		@Override
		public String getInitialWindowPerspectiveId() {
			return PERSPECTIVE_ID;
		}

		/**
		 * Reopens the editors that were open at the last exit, each with its open item.
		 */
		@Override
		public void postStartup() {
			AppInstance instance = Activator.getDefault().getAppInstance();
			for (OpenItem item : instance.getOpenItems()) {
				// Open items that have no source object are skipped.
				if (item.getSourceObject() != null) {
					instance.openObjectEditors(item.getSourceObject(), item);
				}
			}
		}

		@Override
		public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
			return new WorkbenchWindowAdvisor(configurer) {
				@Override
				public void preWindowOpen() {
					// Sets the window title to "GPL" before the window opens.
					getWindowConfigurer().setTitle("GPL"); //$NON-NLS-1$
				}
			};
		}
	}
}
