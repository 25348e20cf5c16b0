/*
 * Shows the source of one parameter member in a read-only table on a page of a multi-page editor,
 * with a toolbar for compare, find, export, close, refresh and help. init picks the
 * ParameterEditor backend from the component reference the input carries. createPartControl builds
 * the controls and calls retrieveMember, which fetches the content in a background Job and applies
 * it on the UI thread. After each load, buildTableEditors lays a read-only StyledText over the
 * content cell of each source line, so highlightError can mark the column that a selected message
 * points at. refreshInProgress, editorContent, comparatorId and lastResponse are shared by the
 * job, the UI callbacks and dispose.
 */
package com.renvolor.gpl.eclipse.editors;

import com.renvolor.framework.common.comparator.ComparatorSource;
import com.renvolor.framework.common.cslcomms.CSLResponse;
import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.helpers.ExportHelper;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.navigation.IListViewer;
import com.renvolor.framework.eclipse.dialogs.CSLCommandDiagnosticsDialog;
import com.renvolor.framework.eclipse.editors.FrameworkEditorPage;
import com.renvolor.framework.eclipse.editors.IEditorToolBar;
import com.renvolor.framework.eclipse.widgets.DisplayListContentProvider;
import com.renvolor.framework.eclipse.widgets.FindUI;
import com.renvolor.framework.eclipse.widgets.IToolBarUI;
import com.renvolor.framework.eclipse.widgets.TablePositionChangedListener;
import com.renvolor.framework.eclipse.widgets.TableViewer;
import com.renvolor.gpl.common.editors.ParameterEditor;
import com.renvolor.gpl.common.model.ParameterMemberMessage;
import com.renvolor.gpl.common.model.ParameterMemberSourceLine;
import com.renvolor.gpl.common.nl1.Messages;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * 
 * Provides input-parameter editor page content.
 * 
 */
public class ParameterMemberEditor extends FrameworkEditorPage implements
		TablePositionChangedListener, IEditorToolBar, IListViewer
{

	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	/**
	 * Captured in createPartControl and used as the owner of the export, diagnostics and error
	 * dialogs and as the help-context target, so those paths need the page to have been created.
	 */
	private Shell shell;
	private Composite top;
	private Composite compToolbar;
	private ToolBar tlbCompare;
	private ToolBar tlbExport;
	private ToolBar tlbClose;
	private ToolBar tlbRefresh;
	private ToolBar tlbHelp;
	private ToolItem btnCompare;
	private ToolItem btnExport;
	private ToolItem btnClose;
	private ToolItem btnRefresh;
	private ToolItem btnHelp;
	private Label lblSep1;
	private Label lblSep2;
	private Label lblSep3;
	private Label lblSep4;
	private Label lblSep5;
	private Label lblListStatus;
	private Label lblHeader;
	private Table tblMember;
	/**
	 * Stays null until createPartControl runs, which is why getDisplayList checks it before
	 * reading the input.
	 */
	private TableViewer tbvMember = null;

	/**
	 * Set in init by casting the editor input, and read later for the source record, titles and
	 * the parent editor.
	 */
	private ParameterMemberEditorInput input;

	/**
	 * Return key listener for refresh.
	 */
	private KeyListener enterListener;

	/**
	 * Supplies the member content and the last response; chosen in init from whichever component
	 * reference the input holds.
	 */
	private ParameterEditor prmEdt = null;

	/**
	 * Menu label and id passed to hookMenu each time the page gains focus.
	 */
	private String mainMenuText = Messages.getString("ParameterMemberEditor_0"); //$NON-NLS-1$
	private String mainMenuID = "com.renvolor.gpl.eclipse.editors.ParameterEditor"; //$NON-NLS-1$
	private Action actionExport;
	private Action actionShowDiagnostics;
	private Action actionRefresh;

	/**
	 * Starts at -1 and only gets a real id once a load returns at least one visible row;
	 * openComparator and deregisterComparatorSource both receive whatever value it currently
	 * holds.
	 */
	private int comparatorId = -1;

	/**
	 * Response of the latest source retrieval
	 */
	private CSLResponse lastResponse = new CSLResponse();

	/**
	 * Holds one slot per table item, indexed like tblMember's items. Only rows whose data is a
	 * ParameterMemberSourceLine get an editor, and the other slots stay null, so every reader
	 * checks each slot for null.
	 */
	private TableEditor[] editorContent;

	private IToolBarUI find;

	/**
	 * True from the start of getMember until its UI-thread update finishes; enableDisableControls
	 * reads it to keep find disabled while a load is running.
	 */
	private boolean refreshInProgress = false;

	/**
	 * Tab order of the toolbar controls (see <code>createPartControl()</code>).
	 */
	private List<Control> tabOrder;

	/**
	 * <code>true</code> after editor has been disposed.
	 */
	private boolean isDisposed = false;

	/**
	 * Entry point for displaying contents of a parameter (member) until editor
	 * is disposed.
	 */
	public void init(IEditorSite site, IEditorInput editorInput)
			throws PartInitException
	{
		super.init(site, editorInput);

		// The cast assumes the multi-page editor passes a ParameterMemberEditorInput; any other
		// input type throws ClassCastException here.
		input = ((ParameterMemberEditorInput) editorInput);

		// These checks are independent rather than else-if, so if the input carries more than one
		// component reference, the last non-null one in this order decides the backend, with REPO
		// checked last.
		if (input.getIMS() != null)
		{
			prmEdt = new ParameterEditor(instance, input.getSource(), input
					.getIMS(), input.getDisplayName());
		}

		if (input.getIMSConnect() != null)
		{
			prmEdt = new ParameterEditor(instance, input.getSource(), input
					.getIMSConnect(), input.getDisplayName());
		}

		if (input.getOM() != null)
		{
			prmEdt = new ParameterEditor(instance, input.getSource(), input
					.getOM(), input.getDisplayName());
		}

		if (input.getRM() != null)
		{
			prmEdt = new ParameterEditor(instance, input.getSource(), input
					.getRM(), input.getDisplayName());
		}

		if (input.getSCI() != null)
		{
			prmEdt = new ParameterEditor(instance, input.getSource(), input
					.getSCI(), input.getDisplayName());
		}
		
		if (input.getODBM() != null)
		{
			prmEdt = new ParameterEditor(instance, input.getSource(), input
					.getODBM(), input.getDisplayName());
		}

		if (input.getREPO() != null)
		{
			prmEdt = new ParameterEditor(instance, input.getSource(), input
					.getREPO(), input.getDisplayName());
		}

		// prmEdt is dereferenced here without a check, so the input must carry at least one of the
		// seven component references.
		prmEdt.setInstance(instance);
	}

	/**
	 * Build the page controls.
	 */
	@Override
	public void createPartControl(Composite parent)
	{

		shell = parent.getShell();

		// Define the base panel
		GridLayout layMain = new GridLayout();
		layMain.verticalSpacing = 3;
		layMain.horizontalSpacing = 3;
		layMain.marginHeight = 2;
		layMain.marginWidth = 2;
		// Four columns let the toolbar and header span the full width with horizontalSpan 4, while
		// the table and the status label each take three.
		layMain.numColumns = 4;

		top = new Composite(parent, SWT.NONE);
		top.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		top.setLayout(layMain);

		// Reloads the member when Enter ('\r') is released; keyPressed does nothing, so one
		// keystroke causes only one reload.
		enterListener = new KeyListener()
		{

			public void keyReleased(KeyEvent event)
			{

				if (event.keyCode == '\r')
				{
					retrieveMember();
				}
			}

			public void keyPressed(KeyEvent event)
			{
			}
		};

		// toolbar
		compToolbar = new Composite(top, SWT.NONE);
		GridData gdToolbar = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		gdToolbar.horizontalSpan = 4;

		compToolbar.setLayoutData(gdToolbar);
		GridLayout layToolbar = new GridLayout();
		layToolbar.marginLeft = 2;
		// GridLayout wraps any child beyond this column count onto a new row, so the count must
		// grow if toolbar children are added.
		layToolbar.numColumns = 13;
		layToolbar.marginWidth = 0;
		layToolbar.marginHeight = 0;
		layToolbar.horizontalSpacing = 1;
		compToolbar.setLayout(layToolbar);
		compToolbar.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));

		// compare
		tlbCompare = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
		tlbCompare.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		tlbCompare.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		// Toolbars have no text of their own, so screen readers get the button's tooltip as both
		// name and description; the same pattern is repeated for each toolbar and for the table.
		tlbCompare.getAccessible().addAccessibleListener(
				new AccessibleAdapter()
				{

					@Override
					public void getName(AccessibleEvent e)
					{
						e.result = btnCompare.getToolTipText();
					}

					@Override
					public void getDescription(AccessibleEvent e)
					{
						e.result = btnCompare.getToolTipText();
					}
				});

		btnCompare = new ToolItem(tlbCompare, SWT.NONE);
		btnCompare.setImage(compareImage);
		btnCompare.setToolTipText(Messages
				.getString("IMSplexResourceEditor_10")); //$NON-NLS-1$
		btnCompare.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Passes the current comparatorId, which is still -1 if no load has yet produced
				// rows.
				instance.openComparator(comparatorId);
			}
		});

		lblSep1 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		lblSep1.setBackground(compToolbar.getBackground());
		GridData gdSep1 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1,
				1);
		gdSep1.widthHint = 5;
		gdSep1.heightHint = 20;
		lblSep1.setLayoutData(gdSep1);

		// find/find next/find all
		find = new FindUI();
		// FindUI puts its own controls into the toolbar row and gets this page, as an IListViewer,
		// to search the table through.
		find.create(compToolbar, this);

		lblSep3 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		lblSep3.setBackground(compToolbar.getBackground());
		GridData gdSep3 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1,
				1);
		gdSep3.widthHint = 5;
		gdSep3.heightHint = 20;
		lblSep3.setLayoutData(gdSep3);

		// export
		tlbExport = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
		tlbExport.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		tlbExport.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		tlbExport.getAccessible().addAccessibleListener(
				new AccessibleAdapter()
				{

					@Override
					public void getName(AccessibleEvent e)
					{
						e.result = btnExport.getToolTipText();
					}

					@Override
					public void getDescription(AccessibleEvent e)
					{
						e.result = btnExport.getToolTipText();
					}
				});

		btnExport = new ToolItem(tlbExport, SWT.NONE);
		btnExport.setImage(exportImage);
		btnExport.setToolTipText(Messages
				.getString("IMSplexResourceEditor_24")); //$NON-NLS-1$
		btnExport.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				export();
			}
		});

		lblSep4 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		lblSep4.setBackground(compToolbar.getBackground());
		GridData gdSep4 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1,
				1);
		gdSep4.widthHint = 5;
		gdSep4.heightHint = 20;
		lblSep4.setLayoutData(gdSep4);

		// close
		tlbClose = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
		tlbClose.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false,
				1, 1));

		tlbClose.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		tlbClose.getAccessible().addAccessibleListener(new AccessibleAdapter()
		{

			@Override
			public void getName(AccessibleEvent e)
			{
				e.result = btnClose.getToolTipText();
			}

			@Override
			public void getDescription(AccessibleEvent e)
			{
				e.result = btnClose.getToolTipText();
			}
		});

		btnClose = new ToolItem(tlbClose, SWT.NONE);
		btnClose.setImage(closeImage);
		btnClose
				.setToolTipText(Messages.getString("ParameterMemberEditor_1")); //$NON-NLS-1$
		btnClose.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				close();
			}
		});

		lblSep5 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		lblSep5.setBackground(compToolbar.getBackground());
		GridData gdSep5 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1,
				1);
		gdSep5.widthHint = 5;
		gdSep5.heightHint = 20;
		lblSep5.setLayoutData(gdSep5);

		// refresh
		tlbRefresh = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
		tlbRefresh.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));

		tlbRefresh.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		tlbRefresh.getAccessible().addAccessibleListener(
				new AccessibleAdapter()
				{

					@Override
					public void getName(AccessibleEvent e)
					{
						e.result = btnRefresh.getToolTipText();
					}

					@Override
					public void getDescription(AccessibleEvent e)
					{
						e.result = btnRefresh.getToolTipText();
					}
				});

		btnRefresh = new ToolItem(tlbRefresh, SWT.NONE);
		btnRefresh.setImage(refreshImage);
		btnRefresh
				.setToolTipText(Messages.getString("ParameterMemberEditor_3")); //$NON-NLS-1$
		btnRefresh.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				retrieveMember();
			}
		});

		lblSep2 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		lblSep2.setBackground(compToolbar.getBackground());
		GridData gdSep2 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1,
				1);
		gdSep2.widthHint = 5;
		gdSep2.heightHint = 20;
		lblSep2.setLayoutData(gdSep2);

		// help ToolBar
		tlbHelp = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
		tlbHelp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false,
				1, 1));
		tlbHelp.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		tlbHelp.getAccessible().addAccessibleListener(new AccessibleAdapter()
		{

			@Override
			public void getName(AccessibleEvent e)
			{
				e.result = btnHelp.getToolTipText();
			}

			@Override
			public void getDescription(AccessibleEvent e)
			{
				e.result = btnHelp.getToolTipText();
			}
		});

		btnHelp = new ToolItem(tlbHelp, SWT.NONE);
		btnHelp.setImage(helpImage);
		btnHelp.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				PlatformUI
						.getWorkbench()
						.getHelpSystem()
						.displayHelp(
								"com.renvolor.gpl.eclipsehelp.concepts_parameter_source"); //$NON-NLS-1$
			}
		});

		// The toolbar's tab list holds the compare bar, then the find controls in FindUI's order,
		// then help; controls not in the list are left out of Tab traversal inside the toolbar.
		tabOrder = new LinkedList<>();
		tabOrder.add(tlbCompare); // compare
		tabOrder.addAll(find.getTabOrder());
		tabOrder.add(tlbHelp);

		compToolbar.setTabList(tabOrder.toArray(new Control[tabOrder.size()]));

		lblHeader = new Label(top, SWT.NONE);
		lblHeader.setBackground(compToolbar.getBackground());

		GridData gdLblHder = new GridData(SWT.FILL, SWT.LEFT, true, false);
		gdLblHder.heightHint = 20;

		gdLblHder.horizontalSpan = 4;
		lblHeader.setLayoutData(gdLblHder);

		// define primary work area
		tblMember = new Table(top, SWT.MULTI | SWT.FULL_SELECTION);
		tblMember.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3,
				1));
		tblMember.setHeaderVisible(true);
		tblMember.setLinesVisible(true);
		// SWT fonts are operating-system resources owned by whoever creates them, so the dispose
		// listener on the next line frees this font when the table goes away; the status label's
		// font is handled the same way.
		tblMember.setFont(new Font(parent.getDisplay(), "Courier New", 8, //$NON-NLS-1$
				SWT.NORMAL));
		tblMember.addDisposeListener(e -> tblMember.getFont().dispose());
		tblMember.setForeground(parent.getDisplay().getSystemColor(
				SWT.COLOR_DARK_BLUE));
		tblMember.setBackground(parent.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		tblMember.getAccessible().addAccessibleListener(new AccessibleAdapter()
		{

			@Override
			public void getName(AccessibleEvent e)
			{
				e.result = tblMember.getToolTipText();
			}

			@Override
			public void getDescription(AccessibleEvent e)
			{
				e.result = tblMember.getToolTipText();
			}
		});

		// The viewer takes a DisplayList as input through DisplayListContentProvider; hash lookup
		// speeds up finding the item for a given element.
		tbvMember = new TableViewer(tblMember, getEditorSite());
		tbvMember.setInstance(instance);
		tbvMember.setContentProvider(new DisplayListContentProvider());
		tbvMember.setUseHashlookup(true);
		ParameterMemberEditorLabelProvider lblProvider = new ParameterMemberEditorLabelProvider();
		lblProvider.setTable(tblMember);
		tbvMember.setLabelProvider(lblProvider);
		// Makes positionChanged run whenever the viewer's position changes, which keeps the status
		// label and the overlay positions current.
		tbvMember.addPositionChangedListener(this);

		// Register the listener for selection changes
		tbvMember.addSelectionChangedListener(new ISelectionChangedListener()
		{

			public void selectionChanged(SelectionChangedEvent event)
			{
				highlightError();
			}
		});

		tbvMember.setAllowManageListLayout(false);

		// list status
		lblListStatus = new Label(top, SWT.RIGHT);
		lblListStatus.setAlignment(SWT.RIGHT);
		GridData gd_lblRunTime = new GridData(SWT.RIGHT, SWT.TOP, true,
				false, 3, 1);
		gd_lblRunTime.widthHint = 200;
		lblListStatus.setLayoutData(gd_lblRunTime);
		lblListStatus.setFont(new Font(parent.getDisplay(), Messages
				.getString("IMSplexResourceEditor_39"), 7, SWT.NORMAL)); //$NON-NLS-1$
		lblListStatus.addDisposeListener(e -> lblListStatus.getFont().dispose());
		lblListStatus.setText(""); //$NON-NLS-1$
		lblListStatus.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));

		// Tab moves from the table into the toolbar, so the table gets focus first.
		top.setTabList(new Control[]
		{ tblMember, compToolbar });

		// createMenuActions copies tooltip texts from btnExport and btnRefresh, so it must run
		// after those buttons exist. retrieveMember comes last so the job's UI update finds every
		// control already built.
		setHelpContextId();
		createMenuActions();

		retrieveMember();
	}

	@Override
	public void setFocus()
	{
		// Re-attaches the main menu with this page's items each time the page gains focus.
		hookMenu(mainMenuText, mainMenuID, mainMenuItems);

		// Expose this page's table to the parent editor's selection provider
		input.getParentEditor().getSelectionProvider().setSelectionProvider(
				getSelectionProvider());
		setHelpContextId();
	}

	private void setHelpContextId()
	{
		IWorkbenchHelpSystem whs = PlatformUI.getWorkbench().getHelpSystem();

		// Attaches the help context to the whole shell, and setFocus re-applies it on each focus.
		whs.setHelp(shell,
				"com.renvolor.gpl.eclipsehelp.concepts_parameter_source"); //$NON-NLS-1$
	}

	/**
	 * Create actions for the main menu.
	 */
	private void createMenuActions()
	{

		actionExport = new Action()
		{

			public void run()
			{
				export();
			}
		};
		actionExport.setText(btnExport.getToolTipText());
		actionExport.setToolTipText(btnExport.getToolTipText());

		// Opens the diagnostics dialog for lastResponse, meaning the response of the latest
		// retrieval, or the empty initial response if none has run yet.
		actionShowDiagnostics = new Action()
		{

			public void run()
			{
				CSLCommandDiagnosticsDialog dialog = new CSLCommandDiagnosticsDialog(
						shell, lastResponse);
				dialog.open();
			}
		};

		actionShowDiagnostics.setText(Messages
				.getString("IMSplexResourceEditor_46")); //$NON-NLS-1$
		actionShowDiagnostics.setToolTipText(Messages
				.getString("IMSplexResourceEditor_47")); //$NON-NLS-1$

		actionRefresh = new Action()
		{

			public void run()
			{
				retrieveMember();
			}
		};
		actionRefresh.setText(btnRefresh.getToolTipText());
		actionRefresh.setToolTipText(btnRefresh.getToolTipText());

		// add component-specific actions to main menu list
		mainMenuItems.add(actionRefresh);
		mainMenuItems.add(new Separator());
		mainMenuItems.addAll(find.getMainMenuContribution());
		mainMenuItems.add(new Separator());
		mainMenuItems.add(actionExport);
		mainMenuItems.add(new Separator());
	}

	/**
	 * Retrieve the member source into the table.
	 */
	public void retrieveMember()
	{
		// Every reload goes through getMember with an empty command, an empty caption and -1.
		getMember("", "", -1);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Retrieve the member source in a background job and display it.
	 */
	public void getMember(String command, String addressCaption,
			int priorSeq)
	{

		// Find is disabled before the job is scheduled, so it cannot run against a list that is
		// about to be replaced.
		refreshInProgress = true;
		enableDisableControls();

		Job job = new Job(Messages.getString("ParameterMemberEditor_2")) //$NON-NLS-1$
		{

			@Override
			protected IStatus run(IProgressMonitor monitor)
			{

				// Runs on the job's worker thread, where SWT widgets must not be touched; all UI
				// work is therefore posted through asyncExec below.
				final DisplayList contentList = prmEdt.getSourceContent();
				// lastResponse is written here on the worker thread and read on the UI thread by
				// the diagnostics action.
				lastResponse = prmEdt.getLastResponse();

				Display.getDefault().asyncExec(new Runnable()
				{

					@Override
					public void run()
					{
						// The page may have been closed while the job ran.
						if (tblMember.isDisposed()) return;

						// The rows are captured before the viewer refresh; buildTableEditors later
						// matches them by index against the new table items.
						ArrayList<ListRow> rows = contentList.getVisibleRows();
						String dsn = ""; //$NON-NLS-1$

						dsn = input.getSource().getFieldValueByLlbl(
								"DataSetName"); //$NON-NLS-1$
						// Falls back to ProclibDsn only when DataSetName is empty, so a non-empty
						// DataSetName always wins.
						if (dsn.length() <= 0)
						{
							dsn = input.getSource()
									.getFieldValueByLlbl("ProclibDsn"); //$NON-NLS-1$
						}

						String header;
						// JCL-override members and ordinary members use different header formats,
						// and both fill in the data set name and the member name.
						if (input.isJclOverrides())
						{
							header = String.format(Messages
									.getString("ParameterMemberEditor.3"), dsn, //$NON-NLS-1$
									input.getSource().getFieldValueByLlbl(
											"MemberName")); //$NON-NLS-1$
						}
						else
						{
							header = String.format(Messages
									.getString("ParameterMemberEditor.5"), dsn, //$NON-NLS-1$
									input.getSource().getFieldValueByLlbl(
											"MemberName")); //$NON-NLS-1$;
						}

						lblHeader.setText(header);
						// pack resizes the label to fit the new header text.
						lblHeader.pack();

						// The previous load's overlays are released before the table items are
						// replaced, so no editor stays tied to an item that the refresh discards.
						if (editorContent != null)
						{
							for (int idx = 0; idx < editorContent.length; idx++)
							{
								// rows without source lines have no editor; dispose()
								// forgets its control, so the control goes first
								if (editorContent[idx] != null)
								{
									if (editorContent[idx].getEditor() != null) editorContent[idx].getEditor().dispose();
									editorContent[idx].dispose();
								}
							}
						}

						// Makes the new list the viewer's input, which replaces the table items
						// that buildTableEditors reads next.
						tbvMember.refresh(contentList);

						// Don't want users moving columns around
						for (TableColumn column : tbvMember.getTable()
								.getColumns())
						{

							column.setMoveable(false);
						}

						// Must follow the refresh, because the overlays are placed on the items
						// the refresh just created.
						buildTableEditors(rows);

						instance.setOpenItem(input.getFullTitle(),
								getPageTitle(), prmEdt.getCurrentAddress());

						// The old comparator source is always deregistered. A new one is
						// registered only when rows exist, so a reload that returns 0 rows leaves
						// nothing to compare.
						instance.deregisterComparatorSource(comparatorId);
						if (contentList.getVisibleRowCount() > 0)
						{
							comparatorId = instance
									.registerComparatorSource(new ComparatorSource(
											getPageTitle(), contentList));
						}

						// Cleared only after the UI is fully updated, which re-enables find if
						// more than one row is visible.
						refreshInProgress = false;
						enableDisableControls();
					}
				});

				return Status.OK_STATUS;
			}
		};

		// INTERACTIVE priority asks the job manager to run this fetch ahead of background work,
		// because the user is waiting on it.
		job.setPriority(Job.INTERACTIVE);
		job.schedule();
	}

	/**
	 * Adjust the editors so clicking brings the user to the list item
	 * 
	 * @param rows
	 */
	private void buildTableEditors(ArrayList<ListRow> rows)
	{

		// Disposes the overlay controls of any earlier build before the array is replaced.
		if (editorContent != null)
		{
			for (int idx = 0; idx < editorContent.length; idx++)
			{
				if (editorContent[idx] != null
						&& editorContent[idx].getEditor() != null)
				{
					editorContent[idx].getEditor().dispose();
				}
			}
		}

		TableItem[] items = tblMember.getItems();
		// The array is sized by table items, but the loop walks the rows, so rows and items must
		// appear in the same order and the row count must not exceed the item count.
		editorContent = new TableEditor[items.length];

		for (int idx = 0; idx < rows.size(); idx++)
		{

			if (ParameterMemberSourceLine.class.isInstance(rows.get(idx)
					.getData()))
			{

				ParameterMemberSourceLine line = (ParameterMemberSourceLine) rows
						.get(idx).getData();

				// Column 1 shows the line's sequence number and column 2 holds the content; the
				// overlay covers column 2 only.
				items[idx].setText(1, Integer.toString(line.getSequence()));

				final int rowIndex = idx;
				editorContent[idx] = new TableEditor(tblMember);

				// Read-only text control associated to the corresponding cell
				StyledText text;
				text = new StyledText(tblMember, SWT.READ_ONLY);
				text.setBackground(tblMember.getBackground());
				text.setForeground(tblMember.getForeground());
				text.setFont(tblMember.getFont());

				text.setText(line.getContent());

				// The cell under the overlay also gets the text, so the table item itself carries
				// the content and not just the overlay.
				items[idx].setText(2, text.getText());
				text.pack();
				// The overlay is shrunk by twice the grid-line width on each axis so it sits
				// inside the cell borders; for example, a 400-pixel column with 1-pixel grid lines
				// gives a width of 398.
				text.setSize(
						tblMember.getColumn(2).getWidth()
								- (tblMember.getGridLineWidth() * 2), text
								.getSize().y
								- (tblMember.getGridLineWidth() * 2));

				editorContent[idx].minimumWidth = text.getSize().x;
				editorContent[idx].horizontalAlignment = SWT.LEFT;
				editorContent[idx].setEditor(text, items[idx], 2);

				// The overlay takes mouse events that would otherwise reach the table, so each
				// click on it selects its own row, using the captured rowIndex.
				text.addMouseListener(new MouseListener()
				{
					public void mouseDoubleClick(MouseEvent e)
					{
						tblMember.setSelection(rowIndex);
					}

					public void mouseDown(MouseEvent e)
					{
						tblMember.setSelection(rowIndex);
					}

					public void mouseUp(MouseEvent e)
					{
						tblMember.setSelection(rowIndex);
					}
				});
			}
		}
	}

	private void highlightError()
	{

		// getSelectionIndex returns -1 when nothing is selected, and in that case nothing is
		// highlighted.
		if (tblMember.getSelectionIndex() >= 0)
		{
			ListRow row = (ListRow) tblMember.getItem(
					tblMember.getSelectionIndex()).getData();

			// Only message rows trigger highlighting; selecting a source line leaves the current
			// marks as they are.
			if (ParameterMemberMessage.class.isInstance(row.getData()))
			{
				ParameterMemberMessage msg = (ParameterMemberMessage) row
						.getData();

				// Clears the mark in every overlay first, so at most one source line is
				// highlighted at a time.
				for (int idx = 0; idx < editorContent.length; idx++)
				{

					if (editorContent[idx] != null)
					{
						StyledText text = (StyledText) editorContent[idx]
								.getEditor();
						text.setSelection(-1);
					}
				}

				// Walks upward from the message to the nearest row that has an overlay and marks
				// text from the message's 1-based column to the end of the line. For example, a
				// message on row 7 with column 10, where row 6 is a source line, selects row 6
				// from offset 9 to the end.
				for (int idx = tblMember.getSelectionIndex(); idx >= 0; idx--)
				{

					if (editorContent[idx] != null)
					{
						StyledText text = (StyledText) editorContent[idx]
								.getEditor();
						text.setSelection(msg.getColumn() - 1, text.getText()
								.length());
						break;
					}
				}
			}
		}
	}

	/**
	 * Listen for changes to table view's position and update status label.
	 */
	public void positionChanged(TableViewer viewer, String newPosition)
	{

		// The input is null before the first load finishes, and then neither the status nor the
		// overlays are updated.
		if (tbvMember.getInput() != null)
		{
			String status = ((DisplayList) tbvMember.getInput()).getTimeRun();

			// The position is appended only when it is non-empty, which gives "<time>; <position>"
			// or just "<time>".
			if (newPosition.length() > 0)
			{
				status += "; " + newPosition; //$NON-NLS-1$
			}

			lblListStatus.setText(status);

			if (editorContent != null)
			{

				// Scrolling moves the cells, so each overlay is laid out again to follow its cell.
				for (TableEditor editor : editorContent)
				{
					if (editor != null)
					{
						editor.layout();
					}
				}
			}
		}
	}

	/**
	 * Callback for Close button.
	 */
	private void close()
	{

		// Releases this page's resources first, then removes the parent's active page, which is
		// this page because the Close button lives on it.
		dispose();

		input.getParentEditor().removePage(input.getParentEditor().getActivePage());
	}

	/**
	 * Release resources.
	 */
	public void dispose()
	{

		// The flag makes repeated calls do nothing, for example when close() calls dispose() and
		// the page is disposed again as it is removed.
		if (!isDisposed)
		{

			isDisposed = true;

			if (editorContent != null)
			{

				for (int idx = 0; idx < editorContent.length; idx++)
				{

					if (editorContent[idx] != null)
					{
						editorContent[idx].getEditor().dispose();
					}
				}
			}

			// Drops this page's comparator source, whether or not one was ever registered.
			instance.deregisterComparatorSource(comparatorId);
			tbvMember.removePositionChangedListener(this);

			// No need to keep track of these on system shutdown
			if (!getSite().getWorkbenchWindow().getWorkbench().isClosing())
			{
				instance.removeOpenItem(input.getFullTitle(),
						getPageTitle());
			}

			// Releases the find controls before the inherited disposal runs.
			find.dispose();

			super.dispose();
		}
	}

	/**
	 * Save display list contents to file
	 */
	private void export()
	{

		// Filter names and extensions are parallel arrays, so entry 0 of each describes the same
		// file type; filter index 0 is preselected.
		String filenameExtensions[] =
		{ Messages.getString("IMSplexResourceEditor_71"), Messages.getString("IMSplexResourceEditor_72") }; //$NON-NLS-1$ //$NON-NLS-2$

		String extensionSelect[] =
		{ Messages.getString("IMSplexResourceEditor_73"), Messages.getString("IMSplexResourceEditor_74") }; //$NON-NLS-1$ //$NON-NLS-2$

		String defaultFilename = Messages.getString("IMSplexResourceEditor_75") //$NON-NLS-1$
				+ input.getName();

		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFilterNames(filenameExtensions);
		dialog.setFilterExtensions(extensionSelect);
		dialog.setFileName(defaultFilename);
		dialog.setFilterIndex(0);
		// Asks for confirmation before the dialog returns the path of an existing file.
		dialog.setOverwrite(true);
		dialog.setText(Messages.getString("IMSplexResourceEditor_76")); //$NON-NLS-1$

		// open returns null when the user cancels, and then nothing is exported.
		String filePath = dialog.open();

		if (filePath != null)
		{

			ExportHelper helper = new ExportHelper(instance);
			// The helper gets the whole display list plus the selected rows, and returns false on
			// failure, which brings up the error dialog.
			if (!helper.export(tbvMember.getInput(),
					filePath,
					tbvMember.getSelectedListRows()))
			{

				MessageDialog.openError(shell,
						Messages.getString("IMSplexResourceEditor_77"), //$NON-NLS-1$
						Messages.getString("IMSplexResourceEditor_78")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Provide access for search
	 */
	@Override
	public ISelectionProvider getSelectionProvider()
	{
		// setFocus hands this viewer to the parent editor as its selection provider, so selections
		// on the page are published through it.
		return tbvMember;
	}

	@Override
	public TableViewer getTableViewer()
	{
		return tbvMember;
	}

	@Override
	public DisplayList getDisplayList()
	{
		DisplayList result = null;

		// Returns null before createPartControl or before the first load sets the viewer's input.
		if (tbvMember != null)
		{
			result = (DisplayList) tbvMember.getInput();
		}

		return result;
	}

	@Override
	public AppInstance getInstance()
	{
		return instance;
	}
	
	@Override
	public Shell getShell() {
		return shell;
	}

	/**
	 * Enable/disable controls based on current state
	 */
	public void enableDisableControls()
	{
		// Find needs no refresh running, a loaded list and more than one visible row; a list with
		// 1 row, for example, keeps it disabled.
		find.setEnabled(!refreshInProgress && getDisplayList() != null
				&& getDisplayList().getVisibleRowCount() > 1); // no need to
																// find if
																// only
																// 1 row
	}

	@Override
	protected void addContextMenuContribution(IMenuManager menuManager)
	{
		super.addContextMenuContribution(menuManager);
		// Find's entries are added after the base page's context-menu contributions.
		find.makeContextMenuContribution(menuManager);
	}

	/**
	 * This and the following list-layout methods all delegate straight to the table viewer.
	 */
	@Override
	public void manageListLayout()
	{
		tbvMember.manageListLayout();
		
	}

	@Override
	public void hideZeroColumns()
	{
		tbvMember.hideZeroColumns();
	}

	@Override
	public void hideSameValueColumns()
	{
		tbvMember.hideSameValueColumns();
	}

	@Override
	public void resetListLayout()
	{
		tbvMember.resetListLayout();		
	}

	@Override
	public void hideBlankColumns() {
		tbvMember.hideBlankColumns();
	}

	@Override
	public void showAllColumns() {
		tbvMember.showAllColumns();
	}
}
