/*
 * Eclipse editor page that lets the user type a command for one IMSplex, runs it in a background
 * job through a GPLDriver, and shows the returned DisplayList in a table with filter, find,
 * summary, compare, export and saved-display tools. init builds the driver and an IMSplexEditor
 * from the editor input; createPartControl then builds the toolbar, command combo and table, and
 * may replay a prior item carried by the input. runCommand validates the command, disables the run
 * controls and runs it on a Job, then finishes on the UI thread, where it refreshes the table,
 * records the command history, registers the list as a comparator source and re-enables the
 * controls. The history combo mixes the current command with prefixed saved-display names placed
 * under a header, and runHistorySelection either reruns the command or restores a saved display
 * through SavedDisplayManager. The fields lastResponse, comparatorId and refreshInProgress are
 * shared by these paths and drive enableDisableControls.
 */
package com.renvolor.gpl.eclipse.editors;

import com.renvolor.framework.common.comparator.ComparatorSource;
import com.renvolor.framework.common.cslcomms.CSLResponse;
import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.displaylist.ResourceDefn;
import com.renvolor.framework.common.editor.SavedDisplay;
import com.renvolor.framework.common.helpers.ExportHelper;
import com.renvolor.framework.common.navigation.IListViewer;
import com.renvolor.framework.common.util.StringEditor;
import com.renvolor.framework.eclipse.dialogs.CSLCommandDiagnosticsDialog;
import com.renvolor.framework.eclipse.dialogs.ListSummaryDialog;
import com.renvolor.framework.eclipse.editors.IEditorToolBar;
import com.renvolor.framework.eclipse.editors.SavedDisplayManager;
import com.renvolor.framework.eclipse.widgets.DisplayListContentProvider;
import com.renvolor.framework.eclipse.widgets.DisplayListLabelProvider;
import com.renvolor.framework.eclipse.widgets.FindUI;
import com.renvolor.framework.eclipse.widgets.IToolBarUI;
import com.renvolor.framework.eclipse.widgets.ListFilterUI;
import com.renvolor.framework.eclipse.widgets.TablePositionChangedListener;
import com.renvolor.framework.eclipse.widgets.TableViewer;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.editors.DisplayListDeserializer;
import com.renvolor.gpl.common.editors.IMSplexEditor;
import com.renvolor.gpl.common.editors.SavedIMSplexEditorDisplay;
import com.renvolor.gpl.common.model.Repository;
import com.renvolor.gpl.common.nl1.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Editor page bound to an IMSplexEditorInput. It listens to position changes of its own table
 * viewer, passes itself to the filter and find widgets it hosts, and offers summarizing of the
 * shown list.
 */
public class IMSplexCommandEditor extends GPLEditor implements TablePositionChangedListener, IEditorToolBar, IListViewer, ISummarizableViewer {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Renvolor Software.  Renvolor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	/**
	 * Matches a command that starts with optional blanks and a word ending in "query",
	 * then captures the next word as group 1. For "query tran name(*)" group 1 is "tran"; "xquery
	 * db" gives "db". Matching ignores case, so "QUERY TRAN" gives "TRAN".
	 */
	static Pattern cmdResourceTypePattern = Pattern.compile("\\A\\s*\\w*query\\s+(\\w+)(\\s|\\z)", Pattern.CASE_INSENSITIVE);

	/**
	 * Parent handed to createPartControl. It is kept so the UI-thread callback of each run can
	 * create the new table font on the same display.
	 */
	private Composite parentComposite;
	/**
	 * Four-column grid that holds the toolbar row, the command row, the table and the status
	 * label.
	 */
	private Composite top;
	private Composite compToolbar;
	private Composite compSelections;
	private ToolBar tlbCompare;
	private ToolBar tlbSummary;
	private ToolBar tlbSaveDisplay;
	private ToolBar tlbDeleteDisplay;
	private ToolBar tlbExport;
	private ToolBar tlbHelp;
	private ToolBar tlbRefresh;
	private ToolItem btnCompare;
	private ToolItem btnSummary;
	private ToolItem btnSaveDisplay;
	private ToolItem btnDeleteDisplay;
	private ToolItem btnExport;
	private ToolItem btnHelp;
	private ToolItem btnRefresh;
	/**
	 * Read-only combo listing the current command, then a blank entry, the saved-display header
	 * and the prefixed saved-display names. Selecting an entry runs it or restores it.
	 */
	private Combo cboHistory;
	private Label lblCmd;
	/**
	 * Editable command entry. Its items are the persisted command history, newest first, and its
	 * text is what runCommand sends.
	 */
	public Combo cboCmd;
	private Label lblSep2;
	private Label lblSep3;
	private Label lblSep4;
	private Label lblSep5;
	private Label lblSep6;
	private Label lblSep7;
	/**
	 * Shows the list's run time and, when one is reported, the table position text built in
	 * positionChanged.
	 */
	private Label lblListStatus;

	/**
	 * Command and saved-display helper for this plex. It is replaced with a fresh instance on
	 * every run, so code that reads it after a run sees that run's state.
	 */
	private IMSplexEditor plexEdt = null;
	/**
	 * History-combo entry that marks where the saved displays begin. runHistorySelection treats
	 * entries after it as saved displays and never runs the header itself as a command.
	 */
	private static final String savedDisplaysHeader = Messages.getString("IMSplexCommandEditor_4");
	/**
	 * Prefix placed before each saved-display name in the history combo. It is removed again with
	 * substring(prefix length) before the name becomes a file name.
	 */
	private static String savedDisplayPfx = Messages.getString("IMSplexCommandEditor_5");

	/**
	 * Text and ID of the main menu that hookMenu rebuilds each time the page gets focus.
	 */
	private String mainMenuText = Messages.getString("IMSplexCommandEditor_6");
	private String mainMenuID = "com.renvolor.gpl.eclipse.editors.IMSplexCommandEditor";

	private Action actionSummarize;
	private Action actionSaveDisplay;
	private Action actionDeleteDisplay;
	private Action actionExport;
	private Action actionRefresh;
	private Action actionShowDiagnostics;

	/**
	 * Response of the latest run or restored display. It starts as an empty response, so the
	 * diagnostics dialog and the save path have an object before the first run. The job thread
	 * writes it and the UI thread reads it.
	 */
	private CSLResponse lastResponse = new CSLResponse();
	
	/**
	 * Id returned by registerComparatorSource for the list now offered to the compare tool; it is
	 * -1 before any registration. Each run or restore deregisters the old id first.
	 */
	private int comparatorId = -1;

	/**
	 * Filter and find widgets placed in the toolbar. Both must exist before the tab order and
	 * createMenuActions are built, because those take controls and menu items from them.
	 */
	private IToolBarUI filter;
	private IToolBarUI find;

	/**
	 * True from the start of runCommand until its UI callback or a validation failure. While it is
	 * set, enableDisableControls keeps filter, find and save disabled.
	 */
	private boolean refreshInProgress = false;
	/**
	 * Toolbar controls in keyboard tab order. The filter and find widgets supply their own
	 * sub-lists.
	 */
	private List<Control> tabOrder;


	/**
	 * Must run before createPartControl. It casts the input to IMSplexEditorInput, so any other
	 * input type throws ClassCastException. It builds the driver from the repository's connection
	 * server, builds the IMSplexEditor, and publishes the driver and repository in the environment
	 * map under their identifiers.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
		super.init(site, editorInput);
		
		input = (IMSplexEditorInput) editorInput;

		driver = new GPLDriver(instance, ((IMSplexEditorInput) input).getIMSplex().getRepository().getConnectionServer());
		plexEdt = new IMSplexEditor(driver, ((IMSplexEditorInput) input).getIMSplex());
		plexEdt.setInstance(instance);

		environment.put(GPLDriver.IDENTIFIER, driver);
		environment.put(Repository.IDENTIFIER, ((IMSplexEditorInput) input).getIMSplex().getRepository());
	}

	//	Create the editor window
	public void createPartControl(Composite parent) {
		// priorAddress and fnd are used only at the end, when the input carries a prior item to
		// reopen.
		String priorAddress = null;
		boolean fnd = false;

		//		Save off the parent window

		parentComposite = parent;
		// The shell is stored for the dialogs, message boxes and help context opened later.
		shell = parent.getShell();

		//		Layout

		GridLayout layMain = new GridLayout();
		layMain.verticalSpacing = 3;
		layMain.horizontalSpacing = 3;
		layMain.marginHeight = 2;
		layMain.marginWidth = 2;
		// Four columns: the toolbar row and the command row each span all four, while the table
		// and the status label take three.
		layMain.numColumns = 4;

		top = new Composite(parent, SWT.NULL);
		top.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		top.setLayout(layMain);

		//		Key listener

		this.enterListener = new KeyListener() {
			public void keyReleased(KeyEvent event) {
				// The enabled check stops Enter from starting a second
				// run while one is in progress, because runCommand disables btnRefresh.
				if (event.keyCode == SWT.CR) {
					if (btnRefresh.isEnabled()) runCommand();
				}
			}
			public void keyPressed(KeyEvent event) {}
		};

		//		Headerbutton (toolbar) composite 
		compToolbar = new Composite(top, SWT.NULL);
		GridData gdToolbar = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gdToolbar.horizontalSpan = 4;
		compToolbar.setLayoutData(gdToolbar);
		GridLayout layToolbar = new GridLayout();
		layToolbar.marginLeft = 2;
		// The toolbar is a single grid row. Its column count must cover every control added to
		// compToolbar, including those the filter and find widgets create, or the extra controls
		// wrap onto a new row.
		layToolbar.numColumns = 21;
		layToolbar.marginWidth = 0;
		layToolbar.marginHeight = 0;
		layToolbar.horizontalSpacing = 1;
		compToolbar.setLayout(layToolbar);
		compToolbar.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		//		History combo box

		cboHistory = new Combo(compToolbar, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gd_cboHistory = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_cboHistory.widthHint = 80;
		cboHistory.setLayoutData(gd_cboHistory);
		cboHistory.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
		// Each font created here belongs to its widget and is freed by a dispose listener. The
		// table's font is also replaced on every run, and the old font is freed at that point.
		cboHistory.setFont(new Font(parent.getDisplay(), Messages.getString("IMSplexCommandEditor_8"), 8, SWT.NORMAL)); 
		cboHistory.addDisposeListener(e -> cboHistory.getFont().dispose());
		cboHistory.setText(Messages.getString("IMSplexCommandEditor_9"));
		cboHistory.setToolTipText(Messages.getString("IMSplexCommandEditor_10"));
		// Screen readers get the tooltip text as both name and description. The same pattern is
		// repeated for every toolbar and for the table.
		cboHistory.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = cboHistory.getToolTipText();
			}
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = cboHistory.getToolTipText();
			}
		});
		cboHistory.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				runHistorySelection();
			}
		});

		//		Separator

		lblSep6 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		lblSep6.setBackground(compToolbar.getBackground());
		GridData gdSep6 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gdSep6.widthHint = 5;
		gdSep6.heightHint = 20;
		lblSep6.setLayoutData(gdSep6);

		//		Compare button

		tlbCompare = new ToolBar (compToolbar, SWT.FLAT | SWT.RIGHT);
		tlbCompare.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		tlbCompare.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		tlbCompare.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = btnCompare.getToolTipText();
			}
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = btnCompare.getToolTipText();
			}
		});
		btnCompare = new ToolItem(tlbCompare, SWT.NONE);
		btnCompare.setImage(compareImage);
		btnCompare.setToolTipText(Messages.getString("IMSplexCommandEditor_11"));
		btnCompare.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the compare tool with the source registered from the latest list.
				instance.openComparator(comparatorId);
			}
		});

		//		Separator

		lblSep7 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		lblSep7.setBackground(compToolbar.getBackground());
		GridData gdSep7 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gdSep7.widthHint = 5;
		gdSep7.heightHint = 20;
		lblSep7.setLayoutData(gdSep7);

		//		Summarize button

		tlbSummary = new ToolBar (compToolbar, SWT.FLAT | SWT.RIGHT);
		tlbSummary.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		tlbSummary.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		tlbSummary.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = btnSummary.getToolTipText();
			}
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = btnSummary.getToolTipText();
			}
		});
		btnSummary = new ToolItem(tlbSummary, SWT.NONE);
		btnSummary.setImage(summaryImage);
		btnSummary.setToolTipText(Messages.getString("IMSplexCommandEditor_0"));
		btnSummary.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				summarizeList();
			}
		});

		//		Separator

		lblSep5 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		lblSep5.setBackground(compToolbar.getBackground());
		GridData gdSep5 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gdSep5.widthHint = 5;
		gdSep5.heightHint = 20;
		lblSep5.setLayoutData(gdSep5);

		//		List filter UI

		filter = new ListFilterUI();
		// The filter and find widgets add their own controls to compToolbar and call back into
		// this editor. Where they are created decides where they sit in the toolbar row.
		filter.create(compToolbar, this);

		//		Separator

		lblSep4 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		lblSep4.setBackground(compToolbar.getBackground());
		GridData gdSep4 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gdSep4.widthHint = 5;
		gdSep4.heightHint = 20;
		lblSep4.setLayoutData(gdSep4);

		//		Find UI

		find = new FindUI();
		find.create(compToolbar, this);

		//		Separator

		lblSep3 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		lblSep3.setBackground(compToolbar.getBackground());
		GridData gdSep3 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gdSep3.widthHint = 5;
		gdSep3.heightHint = 20;
		lblSep3.setLayoutData(gdSep3);

		//		Save Selections button

		tlbSaveDisplay = new ToolBar (compToolbar, SWT.FLAT | SWT.RIGHT);
		tlbSaveDisplay.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		tlbSaveDisplay.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		tlbSaveDisplay.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = btnSaveDisplay.getToolTipText();
			}
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = btnSaveDisplay.getToolTipText();
			}
		});
		btnSaveDisplay = new ToolItem(tlbSaveDisplay, SWT.NONE);
		btnSaveDisplay.setImage(saveResultsImage);
		btnSaveDisplay.setToolTipText(Messages.getString("IMSplexCommandEditor_23"));
		btnSaveDisplay.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveDisplay();
			}
		});
		// Save and delete start disabled. enableDisableControls enables save once a list with rows
		// is shown; delete is enabled only after a saved display is shown or saved.
		btnSaveDisplay.setEnabled(false);

		//		Delete selections button

		tlbDeleteDisplay = new ToolBar (compToolbar, SWT.FLAT | SWT.RIGHT);
		tlbDeleteDisplay.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		tlbDeleteDisplay.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		tlbDeleteDisplay.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = btnDeleteDisplay.getToolTipText();
			}
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = btnDeleteDisplay.getToolTipText();
			}
		});
		btnDeleteDisplay = new ToolItem(tlbDeleteDisplay, SWT.NONE);
		btnDeleteDisplay.setImage(deleteResultsImage);
		btnDeleteDisplay.setToolTipText(Messages.getString("IMSplexCommandEditor_24"));
		btnDeleteDisplay.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteDisplay();
			}
		});
		btnDeleteDisplay.setEnabled(false);

		//		Export button

		tlbExport = new ToolBar (compToolbar, SWT.FLAT | SWT.RIGHT);
		tlbExport.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		tlbExport.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		tlbExport.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = btnExport.getToolTipText();
			}
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = btnExport.getToolTipText();
			}
		});
		btnExport = new ToolItem(tlbExport, SWT.NONE);
		btnExport.setImage(exportImage);
		btnExport.setToolTipText(Messages.getString("IMSplexCommandEditor_25"));
		btnExport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				export();
			}
		});

		//		Separator

		lblSep2 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		lblSep2.setBackground(compToolbar.getBackground());
		GridData gdSep2 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gdSep2.widthHint = 5;
		gdSep2.heightHint = 20;
		lblSep2.setLayoutData(gdSep2);

		//		Help button

		tlbHelp = new ToolBar (compToolbar, SWT.FLAT | SWT.RIGHT);
		tlbHelp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		tlbHelp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		tlbHelp.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = btnHelp.getToolTipText();
			}
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = btnHelp.getToolTipText();
			}
		});
		btnHelp = new ToolItem(tlbHelp, SWT.NONE);
		btnHelp.setImage(helpImage);
		btnHelp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Uses the same help topic that setHelpContextId binds to F1.
				PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.renvolor.gpl.eclipsehelp.concepts_command_editor");
			}
		});

		// Tab moves through compare, summary, the filter controls, the find controls, save,
		// delete, export and help, in that order.
		tabOrder = new LinkedList<Control>();
		tabOrder.add(tlbCompare);
		tabOrder.add(tlbSummary);
		tabOrder.addAll(filter.getTabOrder());
		tabOrder.addAll(find.getTabOrder());
		tabOrder.add(tlbSaveDisplay);
		tabOrder.add(tlbDeleteDisplay);
		tabOrder.add(tlbExport);
		tabOrder.add(tlbHelp);

		compToolbar.setTabList(tabOrder.toArray(new Control[tabOrder.size()]));

		//		Command/refresh composite 

		compSelections = new Composite(top, SWT.NULL);
		GridData gdSelections = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gdSelections.horizontalSpan = 4;
		compSelections.setLayoutData(gdSelections);
		GridLayout laySelections = new GridLayout();
		laySelections.marginLeft = 2;
		laySelections.numColumns = 3;
		laySelections.marginWidth = 0;
		laySelections.marginHeight = 0;
		laySelections.horizontalSpacing = 1;
		compSelections.setLayout(laySelections);
		compSelections.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		//		Command label

		lblCmd = new Label(compSelections, SWT.NONE);
		lblCmd.setText(Messages.getString("IMSplexCommandEditor_26"));
		lblCmd.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		//		Command combo box

		cboCmd = new Combo(compSelections, SWT.NONE);
		// The drop-down shows up to 20 history entries at a time.
		cboCmd.setVisibleItemCount(20);
		GridData gd_cboCmd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_cboCmd.widthHint = 150;
		cboCmd.setLayoutData(gd_cboCmd);
		cboCmd.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		cboCmd.setToolTipText(Messages.getString("IMSplexCommandEditor_27"));
		cboCmd.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = cboCmd.getToolTipText();
			}
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = cboCmd.getToolTipText();
			}
		});

		//		Enter key listener

		this.cboCmd.addKeyListener(enterListener);

		//	Refresh button

		tlbRefresh = new ToolBar (compSelections, SWT.FLAT | SWT.RIGHT);
		tlbRefresh.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		tlbRefresh.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		tlbRefresh.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = btnRefresh.getToolTipText();
			}
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = btnRefresh.getToolTipText();
			}
		});
		btnRefresh = new ToolItem(tlbRefresh, SWT.NONE);
		btnRefresh.setImage(refreshImage);
		btnRefresh.setToolTipText(Messages.getString("IMSplexCommandEditor_28"));
		btnRefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Guarded by isEnabled because runCommand disables this button until the run ends.
				if (btnRefresh.isEnabled()) runCommand();
			}
		});

		//		Table control

		tblResponse = new Table(top, SWT.MULTI | SWT.FULL_SELECTION);
		// The table spans three of the four columns and takes all spare height.
		tblResponse.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		tblResponse.setHeaderVisible(true);
		tblResponse.setLinesVisible(true);
		tblResponse.setFont(new Font(parent.getDisplay(), Messages.getString("IMSplexCommandEditor_29"), 8, SWT.NORMAL));
		tblResponse.addDisposeListener(e -> tblResponse.getFont().dispose());
		tblResponse.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
		tblResponse.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		tblResponse.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = tblResponse.getToolTipText();
			}
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = tblResponse.getToolTipText();
			}
		});

		//		List viewer

		tbvResponse = new TableViewer(tblResponse, getEditorSite());
		tbvResponse.setInstance(instance);
		tbvResponse.setContentProvider(new DisplayListContentProvider());
		DisplayListLabelProvider lblProvider = new DisplayListLabelProvider();
		lblProvider.setTable(tblResponse);
		tbvResponse.setLabelProvider(lblProvider);
		tbvResponse.addPositionChangedListener(this);
		// The context menu is rebuilt on every selection change, so it is built for the current
		// selection.
		tbvResponse.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				buildContextMenu(tbvResponse);
			}
		});

		// Users may manage the column layout, but the option to hide zero columns is turned off
		// for this table.
		tbvResponse.setAllowManageListLayout(true);
		tbvResponse.setAllowHideZeroColumns(false);

		//		Run time label

		lblListStatus = new Label(top, SWT.RIGHT);
		lblListStatus.setAlignment(SWT.RIGHT);
		GridData gd_lblRunTime = new GridData(SWT.RIGHT, SWT.TOP, true, false, 3, 1);
		gd_lblRunTime.widthHint = 200;
		lblListStatus.setLayoutData(gd_lblRunTime);
		lblListStatus.setFont(new Font(parent.getDisplay(), Messages.getString("IMSplexCommandEditor_30"), 7, SWT.NORMAL));
		lblListStatus.addDisposeListener(e -> lblListStatus.getFont().dispose());
		lblListStatus.setText(""); //$NON-NLS-1$
		lblListStatus.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));;

		//		Tab sequence

		top.setTabList(new Control[] {compSelections, tblResponse, compToolbar});

		//		Populate menu constants

		repopulateHistoryList();
		// createMenuActions must come after the button, filter and find setup. It copies button
		// tooltips and pulls the filter and find menu contributions.
		createMenuActions();
		setHelpContextId();

		//		Repopulate adhoc commands

		restoreAdhocCommands();

		//		If adhoc items were passed to us, select them as the default

		if (((IMSplexEditorInput) input).getPriorItem() != null) {
			// The prior item supplies an address for this page title. When it has one, that entry
			// is selected in the history combo, added at the top if it is missing, and then run or
			// restored.
			priorAddress = ((IMSplexEditorInput) input).getPriorItem().getEditorAddress(getPageTitle());
			if (priorAddress != null) {

				//				Select the prior item

				repopulateHistoryList();
				cboHistory.setText(priorAddress);
				for (int idx = 0; idx < cboHistory.getItemCount(); idx++) {
					if (cboHistory.getItem(idx).equals(priorAddress)) {
						fnd = true;
						cboHistory.select(idx);
						break;
					}
				}

				//				If we didn't find it in the list, we need to add it

				if (!fnd) {
					// Inserting at index 0 puts the address above any saved-display header, so
					// runHistorySelection treats it as a command.
					cboHistory.add(priorAddress, 0);
					cboHistory.select(0);
				}

				//				Run it

				runHistorySelection();
			}
		}
	}

	/**
	 * Acts on the history combo's current text. A text that is not one of the items, or is the
	 * blank separator or the header, does nothing. An entry whose selection index lies after the
	 * header is a saved display: its prefix is removed and the display is restored from its file.
	 * Any other entry is copied into the command combo and run. Example: with items [query tran,
	 * blank, header, prefix+daily], index 3 restores "daily" and index 0 runs "query tran".
	 */
	private void runHistorySelection()
	{
		int idx;
		boolean withinSavedDisplays = false;
		int savedHeaderItem = -1;
		boolean goodItem = false;

		//		Determine if the item is good

		for (idx = 0; idx < cboHistory.getItemCount(); idx++) {
			// A single pass finds the header's index and checks that the text equals some item.
			if (cboHistory.getItem(idx).equals(savedDisplaysHeader)) savedHeaderItem = idx;
			if (cboHistory.getText().equals(cboHistory.getItem(idx))) goodItem = true;
		}

		//		The header and blank are not good selections

		if (cboHistory.getText().equals(savedDisplaysHeader)) goodItem = false;
		if (cboHistory.getText().equals("")) goodItem = false;

		//		If it isn't a good item, return

		if (!goodItem) return;

		//		Flag if the selected item is within the saved displays

		if (savedHeaderItem >= 0 && cboHistory.getSelectionIndex() > savedHeaderItem) withinSavedDisplays = true;

		//	If we are within the commands and not a saved display, run the command

		if (!withinSavedDisplays) {
			cboCmd.setText(cboHistory.getText());
			runCommand();

		//		Else restore from disk

		} else {
			// The "c" argument goes with every saved-display file name and prefix in this editor.
			new SavedDisplayManager(instance).restore(plexEdt.getSavedDisplayFilename(cboHistory.getText().substring(savedDisplayPfx.length()), "c"), this, btnDeleteDisplay);
		}
	}

	/**
	 * Takes a restored display. An old-format SavedIMSplexEditorDisplay is reloaded from its file,
	 * using the name in the history combo, and its list, response and command are pushed into the
	 * table and combo. A new-format SavedDisplay carries the response under the "response" key
	 * that saveDisplay writes, and keeps whatever list the table now holds. Both paths then
	 * register the list for compare, enable the delete and run controls, record the open item and
	 * recompute control states.
	 */
	public void showSavedDisplay(Object savedDisplay)
	{
		SavedIMSplexEditorDisplay disp;

		//	It was saved under the old mechanism

		if (SavedIMSplexEditorDisplay.class.isInstance(savedDisplay)) {
			disp = new SavedIMSplexEditorDisplay(instance, plexEdt.getSavedDisplayFile(instance, cboHistory.getText().substring(savedDisplayPfx.length()), "c"));
			tbvResponse.refresh(disp.getList());
			lastResponse = disp.getResponse();
			cboCmd.setText(disp.getCommand());

			// The previous compare source is dropped first. A new one is registered only when the
			// list has at least one visible row.
			instance.deregisterComparatorSource(comparatorId);
			if (disp.getList().getVisibleRowCount() > 0) {
				comparatorId = instance.registerComparatorSource(new ComparatorSource(disp.getTitle(), disp.getList()));
			}

		//	Else it was saved under the new mechanism
			
		} else {
			lastResponse = (CSLResponse) ((SavedDisplay) savedDisplay).getExtraData("response");

			instance.deregisterComparatorSource(comparatorId);
			if (tbvResponse.getList().getVisibleRowCount() > 0) {
				comparatorId = instance.registerComparatorSource(new ComparatorSource(tbvResponse.getList().getTitle(), tbvResponse.getList()));
			}

		}

		//		Clean up

		btnDeleteDisplay.setEnabled(true);
		actionDeleteDisplay.setEnabled(true);
		// The delete button's data holds the display object. deleteDisplay reads it to pick the
		// delete path and the title.
		btnDeleteDisplay.setData(savedDisplay);

		btnRefresh.setEnabled(true);
		actionRefresh.setEnabled(true);
		cboHistory.setEnabled(true);

		//		Set in the opens list

		instance.setOpenItem(((IMSplexEditorInput) input).getIMSplex().getFullTitle(), getPageTitle(), cboHistory.getText());

		//		Enable/disable controls

		enableDisableControls();
	}
		
	//	Sets the focus

	public void setFocus() {

		//		Rebuild the menu bar

		hookMenu(mainMenuText, mainMenuID, mainMenuItems);
		((IMSplexEditorInput) input).getParentEditor().getSelectionProvider().setSelectionProvider(getSelectionProvider());

		//		Set the F1 callback

		setHelpContextId();

		//		Repopulate adhoc commands

		restoreAdhocCommands();
	}

	/**
	 * Binds F1 on the shell to the command-editor help topic. It is called at creation and again
	 * on every focus gain.
	 */
	private void setHelpContextId()
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "com.renvolor.gpl.eclipsehelp.concepts_command_editor");
	}

	//	Method to repopulate adhoc commands in the command drop-down

	private void restoreAdhocCommands()
	{
		// Reloads the command combo's items from the persisted history; a null history leaves the
		// combo as it is. The typed text is saved before removeAll and put back afterwards, so a
		// focus change does not lose a command that has not been run.
		String[] cmds;
		String currCmd;

		//		Retrieve the commands

		if ((cmds = plexEdt.getCommandHistory()) != null) {
			currCmd = cboCmd.getText();
			cboCmd.removeAll();
			for (int idx = 0; idx < cmds.length; idx++) {
				cboCmd.add(cmds[idx]);
			}
			cboCmd.setText(currCmd);
		}
	}

	//	Creates the menu actions 

	private void createMenuActions()
	{
		//		Summarize the list

		actionSummarize = new Action() {
			@Override
			public void run() {
				summarizeList();
			}
		};
		actionSummarize.setText(Messages.getString("IMSplexCommandEditor_2"));
		actionSummarize.setToolTipText(actionSummarize.getText());

		//		Save display

		actionSaveDisplay = new Action() {
			@Override
			public void run() {
				saveDisplay();
			}
		};
		// Save, delete, export and refresh reuse their toolbar buttons' tooltips as menu text, so
		// the buttons must exist before this runs.
		actionSaveDisplay.setText(btnSaveDisplay.getToolTipText());
		actionSaveDisplay.setToolTipText(btnSaveDisplay.getToolTipText());
		// Starts disabled like its button; enableDisableControls keeps the two in step.
		actionSaveDisplay.setEnabled(false);

		//		Delete display

		actionDeleteDisplay = new Action() {
			@Override
			public void run() {
				deleteDisplay();
			}
		};
		actionDeleteDisplay.setText(btnDeleteDisplay.getToolTipText());
		actionDeleteDisplay.setToolTipText(btnDeleteDisplay.getToolTipText());
		actionDeleteDisplay.setEnabled(false);

		//		Export

		actionExport = new Action() {
			@Override
			public void run() {
				export();
			}
		};
		actionExport.setText(btnExport.getToolTipText());
		actionExport.setToolTipText(btnExport.getToolTipText());

		//		Refresh action

		actionRefresh = new Action() {
			@Override
			public void run() {
				// Same guard as the refresh button, so the menu cannot start a second run while
				// one is in progress.
				if (btnRefresh.isEnabled()) runCommand();
			}
		};
		actionRefresh.setText(btnRefresh.getToolTipText());
		actionRefresh.setToolTipText(btnRefresh.getToolTipText());

		//		Display Diagnostics action

		actionShowDiagnostics = new Action() {
			@Override
			public void run() {
				CSLCommandDiagnosticsDialog dialog;
				// Shows diagnostics for lastResponse, which stays the empty initial response until
				// a run or a restore replaces it.
				dialog = new CSLCommandDiagnosticsDialog(shell, lastResponse);
				dialog.open();
			}
		};
		actionShowDiagnostics.setText(Messages.getString("IMSplexCommandEditor_34"));
		actionShowDiagnostics.setToolTipText(Messages.getString("IMSplexCommandEditor_35"));

		//		Add menu items

		mainMenuItems.add(actionRefresh);
		mainMenuItems.add(new Separator());
		mainMenuItems.addAll(filter.getMainMenuContribution());
		mainMenuItems.add(actionSummarize);
		mainMenuItems.add(new Separator());
		mainMenuItems.addAll(find.getMainMenuContribution());
		mainMenuItems.add(new Separator());
		mainMenuItems.add(actionSaveDisplay);
		mainMenuItems.add(actionDeleteDisplay);
		mainMenuItems.add(actionExport);
		mainMenuItems.add(new Separator());
		mainMenuItems.add(actionShowDiagnostics);
	}

	//	Refresh action

	public void refresh()
	{
		// Reruns the current text of the command combo.
		runCommand();
	}

	//	Method to actually run a command

	public void runCommand(String cmd) {
		// Puts the given text in the command combo, so the run, the history and the open-item
		// record all use it.
		cboCmd.setText(cmd);
		runCommand();
	}

	//	Method to actually run a command

	private void runCommand() {
		String cmd;
		String msg;
		// A new IMSplexEditor is built for each run into the field, so the edit resource type
		// reads the address of the list shown; the job and its UI callback use it.
		plexEdt = new IMSplexEditor(driver, ((IMSplexEditorInput) input).getIMSplex());
		plexEdt.setInstance(instance);
		boolean withinSavedDisplays = false;

		// The command text is read once here and the job uses this copy. The UI callback reads the
		// combo again after the run, which is unchanged because the combo is disabled in between.
		cmd = cboCmd.getText();

		//	Reset the delete button and toolbar item

		btnDeleteDisplay.setEnabled(false);
		actionDeleteDisplay.setEnabled(false);

		//		Close the summary if opened

		closeSummary();

		//		Disable the controls

		cboCmd.setEnabled(false);

		// Every run trigger stays disabled until the run ends; the isEnabled guards on Enter, the
		// refresh button and the refresh menu rely on this.
		btnRefresh.setEnabled(false);
		actionRefresh.setEnabled(false);
		cboHistory.setEnabled(false);

		// Set before enableDisableControls, so filter, find and save are disabled for the whole
		// run.
		refreshInProgress = true;

		enableDisableControls();

		//		Run the command

		if (!withinSavedDisplays) {
			// validateCommand returns an empty string for an accepted command. Any other text is
			// shown as an error and no job starts.
			if ((msg = plexEdt.validateCommand(cmd)).length() == 0) {
				// The command runs on an Eclipse Job, which keeps the UI thread free; INTERACTIVE
				// priority is set before the job is scheduled.
				Job job = new Job(Messages.getString("IMSplexCommandEditor_36")) {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						DisplayList resourceList;
						
						// Sends the upper-cased command, so "query tran" goes out as "QUERY TRAN".
						// lastResponse is read from the same IMSplexEditor right after the run.
						resourceList = plexEdt.runCommand(cmd.toUpperCase(), null);
						lastResponse = plexEdt.getLastResponse();

						// SWT widgets may only be touched on the UI thread, so every table and
						// combo update is posted there with asyncExec.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								boolean alreadyStored = false;
								int max;
								int cnt;
								// The page may have been closed while the job ran.
								if (tblResponse.isDisposed()) return;

								// Type-2 responses and other responses use different table fonts. The font
								// of the previous run is disposed once the new one is set.
								Font oldFont = tblResponse.getFont();
								if (lastResponse.isType2Response()) {
									tblResponse.setFont(new Font(parentComposite.getDisplay(), Messages.getString("IMSplexCommandEditor_37"), 8, SWT.NORMAL)); //$NON-NLS-1$
								} else {
									tblResponse.setFont(new Font(parentComposite.getDisplay(), Messages.getString("IMSplexCommandEditor_38"), 8, SWT.NORMAL)); //$NON-NLS-1$
								}
								oldFont.dispose();
								// Shows the new list, then reapplies the current filter to it.
								tbvResponse.refresh(resourceList);

								//		Reapply list filter

								filter.apply();
								
								//		Add to the command history

								max = cboCmd.getItemCount();
								// A command is added to the history only if no item equals it
								// ignoring case. For example, after "query tran" is stored, a
								// later "QUERY TRAN" is not added again.
								for (cnt = 0; cnt < max; cnt++) {
									if (cboCmd.getItem(cnt).equalsIgnoreCase(cboCmd.getText())) {
										alreadyStored = true;
										break;
									}
								}
								// The trimmed text goes in at index 0, so the combo lists the
								// newest command first; the whole item list is then persisted.
								if (!alreadyStored) cboCmd.add(cboCmd.getText().trim(), 0);

								//		Persist the command

								plexEdt.saveCommandHistory(cboCmd.getItems());

								//		Re-populate the combo boxes

								repopulateHistoryList();

								//		Set in the opens list

								instance.setOpenItem(((IMSplexEditorInput) input).getIMSplex().getFullTitle(), getPageTitle(), cboCmd.getText());

								//		Register a comparatorSource

								instance.deregisterComparatorSource(comparatorId);
								// Registered under the plex display name and the command, e.g.
								// "<plex>/query tran", and only when the list has visible rows.
								if (resourceList.getVisibleRowCount() > 0) {
									comparatorId = instance.registerComparatorSource(new ComparatorSource(((IMSplexEditorInput) input).getIMSplex().getDisplayName() + "/" + cboCmd.getText(), resourceList));
								}

								//		Enable the controls again

								cboCmd.setEnabled(true);

								btnRefresh.setEnabled(true);
								actionRefresh.setEnabled(true);
								cboHistory.setEnabled(true);

								//		Clear the global flag

								refreshInProgress = false;

								//		Controls

								enableDisableControls();
							}
						});

						// The job itself always returns OK status; the outcome of the command is
						// carried by resourceList and lastResponse.
						return Status.OK_STATUS;
					}
				};	
				job.setPriority(Job.INTERACTIVE);
				job.schedule();
			} else {
				// No callback will run for a rejected command, so the controls are re-enabled
				// here.
				MessageDialog.openError(shell, Messages.getString("IMSplexCommandEditor_40"), msg);

				//		Enable the controls again

				cboCmd.setEnabled(true);
				btnRefresh.setEnabled(true);
				actionRefresh.setEnabled(true);
				cboHistory.setEnabled(true);
				refreshInProgress = false;
				enableDisableControls();
			}
		} else {
			SavedIMSplexEditorDisplay disp = new SavedIMSplexEditorDisplay(instance, plexEdt.getSavedDisplayFile(instance, cboCmd.getText(), "c"));
			tbvResponse.refresh(disp.getList());

			//	Clean up

			btnDeleteDisplay.setEnabled(true);
			btnDeleteDisplay.setData(disp);
			lastResponse = disp.getResponse();

			instance.setOpenItem(((IMSplexEditorInput) input).getIMSplex().getFullTitle(), getPageTitle(), cboCmd.getText());

			//		Enable the controls again

			cboCmd.setEnabled(true);

			btnRefresh.setEnabled(true);
			actionRefresh.setEnabled(true);
			cboHistory.setEnabled(true);

			//		Clear the global flag

			refreshInProgress = false;

			//		Enable/disable controls

			enableDisableControls();
		}
	}

	//	Method to populate the history list

	private void repopulateHistoryList()
	{
		// Rebuilds the history combo: the current command if it is not blank, then, when saved
		// displays exist, a blank entry, the header and each saved name with its prefix. Example:
		// command "query tran" with saved "a" and "b" gives [query tran, blank, header, prefix+a,
		// prefix+b]. With no saved displays only the command entry remains, and nothing at all
		// when the command is blank.
		int cnt;
		ArrayList<String> saved;

		//		Populate the commands

		cboHistory.removeAll();
		if (cboCmd.getText().trim().length() > 0) {
			cboHistory.add(cboCmd.getText());
			cboHistory.setText(cboCmd.getText());
		}

		//		If there are any saved displays, add them

		saved = new SavedDisplayManager(instance).getEditorSavedDisplays(plexEdt.getSavedDisplayPrefix("c"));
		if (saved.size() > 0) {
			cboHistory.add("");
			cboHistory.add(savedDisplaysHeader);
			for (cnt = 0; cnt < saved.size(); cnt++) {
				cboHistory.add(savedDisplayPfx + saved.get(cnt));
			}
		}
	}

	//	Method to update the status label to indicate when data was last refreshed

	public void positionChanged(TableViewer viewer, String newPosition)
	{
		// The status text is the list's run time, plus "; " and the position when the viewer
		// reports one. With no input the label keeps its old text.
		String status;

		//		Does the table viewer have an input?

		if (tbvResponse.getInput() != null) {
			status = ((DisplayList) tbvResponse.getInput()).getTimeRun();
			if (newPosition.length() > 0) status += "; " + newPosition; //$NON-NLS-1$
			lblListStatus.setText(status);
		}
	}

	//	Called to stop listening to notices

	@Override
	public void dispose()
	{
		// The compare source and the position listener are released first. The open-item entry is
		// removed only when the workbench is not closing.
		instance.deregisterComparatorSource(comparatorId);
		tbvResponse.removePositionChangedListener(this);

		//		Clear the opens list provided the workbench isn't shutting down

		if (!getSite().getWorkbenchWindow().getWorkbench().isClosing()) {
			instance.removeOpenItem(((IMSplexEditorInput) input).getIMSplex().getFullTitle(), getPageTitle());
		}

		//		Dispose

		filter.dispose();
		find.dispose();

		// super.dispose runs last, after the filter and find widgets are released.
		super.dispose();
	}

	//	Saves the current display to a data store

	private void saveDisplay()
	{
		// Asks for a description until one is saved or the dialog is cancelled. A blank entry
		// reopens the dialog without a message. A name that fails the file-name check shows an
		// error that lists characters. An existing name asks whether to overwrite and reopens the
		// dialog on No. A good name saves the command combo and the table under that name,
		// rebuilds the history, selects the new entry and enables delete.
		boolean needDesc = true;
		int ret;
		String desc = ""; //$NON-NLS-1$
		String msg = ""; //$NON-NLS-1$
		InputDialog inpDlg;
		boolean goodDesc;
		String[] ctls;
		Object sd;
		SavedDisplayManager mgr = new SavedDisplayManager(instance);
		Map<String, String> viewers = new HashMap<String, String>();
		Map<String, Object> extra = new HashMap<String, Object>();

		//		Set up the input dialog text

		inpDlg = new InputDialog(shell, Messages.getString("IMSplexCommandEditor_45"), Messages.getString("IMSplexCommandEditor_46"), "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		//		Continue to loop until a valid description has been obtained

		while (needDesc) {

			//			Open the dialog

			msg = "";
			ret = inpDlg.open();
			// Any return code other than OK ends the loop.
			if (ret == InputDialog.OK) {

				//				Properly formatted?

				if ((desc = inpDlg.getValue().trim()).length() > 0) {
					goodDesc = true;

					//					Valid as a filename?

					if (!new StringEditor(desc).isValidFilename()) {
						msg = Messages.getString("IMSplexCommandEditor_49")+"\\/:*?\"<>|"; //$NON-NLS-1$ //$NON-NLS-2$
						goodDesc = false;
					} else if (mgr.displayExists(plexEdt.getSavedDisplayFilename(desc, "c"))) {
						if (! MessageDialog.openQuestion(getSite().getShell(), Messages.getString("IMSplexCommandEditor_50"), Messages.getString("IMSplexCommandEditor_51")+desc+Messages.getString("IMSplexCommandEditor_52"))) {
							goodDesc = false;
						}
					}

					//						If it's good, save it off

					if (goodDesc) {
						// Controls are saved by field name and the viewer by its key. The response
						// goes in as extra data under "response", the key showSavedDisplay reads
						// back.
						ctls = new String [] {"cboCmd", "tbvResponse"}; //$NON-NLS-1$ //$NON-NLS-2$
						viewers.put("tbvResponse", ""); //$NON-NLS-1$ //$NON-NLS-2$
						extra.put("response", lastResponse);
						
						// An empty result from save counts as success. Any other text is shown as
						// an error and the dialog reopens.
						msg = mgr.save(((IMSplexEditorInput) input).getIMSplex().getDisplayName(), 
									   plexEdt.getSavedDisplayFilename(desc, "c"), 
									   desc, this, ctls, viewers, extra, DisplayListDeserializer.class.getName());
						if (msg.length() == 0) {
							needDesc = false;

							//						Add it to the history list

							repopulateHistoryList();
							cboHistory.setText(savedDisplayPfx + desc);

							//							Enable the delete button

							sd = mgr.retrieveDisplay(plexEdt.getSavedDisplayFilename(desc, "c"), this, false);
							if (sd != null) {
								btnDeleteDisplay.setData(sd);
								btnDeleteDisplay.setEnabled(true);
								actionDeleteDisplay.setEnabled(true);
							}
						} else {
							MessageDialog.openError(shell, Messages.getString("IMSplexCommandEditor_57"), msg);
						}

						//			Not good

					} else {
						if (msg.length() > 0) {
							MessageDialog.openError(shell, Messages.getString("IMSplexCommandEditor_58"), msg); 
						}
					}
				}

				//			Cancel was clicked

			} else {
				needDesc = false;
			}
		}
	}

	//	Method to save off the listview to a file export

	private void export() {
		// Offers two file types, with the first one chosen, and a default name built from the
		// history text. A leading saved-display prefix (the IMSplexEditor_35 message) is removed,
		// then the text up to its second blank is appended. Example: "query tran name(*)" appends
		// "query tran"; "query tran" has no second blank and is appended whole.
		String[] filterNames =  {Messages.getString("IMSplexCommandEditor_59"), Messages.getString("IMSplexCommandEditor_60")};  //$NON-NLS-1$ //$NON-NLS-2$
		String[] filterExtensions = {Messages.getString("IMSplexCommandEditor_61"), Messages.getString("IMSplexCommandEditor_62")};  //$NON-NLS-1$ //$NON-NLS-2$
		String defaultFilename = Messages.getString("IMSplexCommandEditor_63"); //$NON-NLS-1$
		String filePath;
		String wrk;
		int pos;
		ExportHelper helper;

		//		Build the default filename

		if (cboHistory.getText().startsWith(Messages.getString("IMSplexEditor_35"))) { //$NON-NLS-1$
			wrk = cboHistory.getText().substring(Messages.getString("IMSplexEditor_35").length()); //$NON-NLS-1$
		} else {
			wrk = cboHistory.getText();
		}

		//		Find the first blank

		if ((pos = wrk.indexOf(" ")) > 0) pos = wrk.indexOf(" ", pos+1); //$NON-NLS-1$ //$NON-NLS-2$

		//		If none are found, use the entire string

		if (pos < 0) {
			// pos is -1 when no blank follows the first word. A text that starts with a blank
			// leaves pos at 0, so the substring below appends nothing.
			defaultFilename += wrk;

			//			Otherwise get the string up to the second blank		
		} else {
			defaultFilename += wrk.substring(0, pos);
		}

		//		Setup the dialog

		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFilterNames(filterNames);
		dialog.setFilterExtensions(filterExtensions);
		dialog.setFileName(defaultFilename);
		dialog.setFilterIndex(0);
		// With overwrite on, the dialog asks before replacing an existing file.
		dialog.setOverwrite(true);
		dialog.setText(Messages.getString("IMSplexCommandEditor_66")); //$NON-NLS-1$

		//		Do it

		if ((filePath = dialog.open()) != null) {
			helper = new ExportHelper(instance);
			// Passes the viewer's input list together with the selected rows; a false return shows
			// an error.
			if (!helper.export(tbvResponse.getInput(), filePath, tbvResponse.getSelectedListRows())) {
				MessageDialog.openError(shell, Messages.getString("IMSplexCommandEditor_67"), Messages.getString("IMSplexCommandEditor_68"));
			}
		}
	}

	//	Method to delete a saved display 

	private void deleteDisplay()
	{
		// The delete button's data decides the path. Old-format displays are deleted through
		// plexEdt, using the name after the prefix in the history combo; new-format ones go
		// through SavedDisplayManager. Either way the user confirms first, and afterwards the
		// history is rebuilt and delete is disabled.
		String title;
		SavedDisplayManager mgr = new SavedDisplayManager(instance);

		//		Confirm with the user

		if (SavedIMSplexEditorDisplay.class.isInstance(btnDeleteDisplay.getData())) {
			title = ((SavedIMSplexEditorDisplay) btnDeleteDisplay.getData()).getTitle();
		} else {
			title = ((SavedDisplay) btnDeleteDisplay.getData()).getTitle();;
		}
		if (MessageDialog.openQuestion(getSite().getShell(), Messages.getString("IMSplexCommandEditor_69"), Messages.getString("IMSplexCommandEditor_70")+title+Messages.getString("IMSplexCommandEditor_71"))) {

			//	It was saved under the old mechanism

			if (SavedIMSplexEditorDisplay.class.isInstance(btnDeleteDisplay.getData())) {
				plexEdt.deleteDisplay(instance, cboHistory.getText().substring(savedDisplayPfx.length()), (SavedIMSplexEditorDisplay) btnDeleteDisplay.getData());
			} else {
				mgr.deleteDisplay((SavedDisplay) btnDeleteDisplay.getData());
			}

			//			Refresh the history

			cboHistory.setText(""); //$NON-NLS-1$
			repopulateHistoryList();

			//			Disable the delete button

			btnDeleteDisplay.setEnabled(false);
			actionDeleteDisplay.setEnabled(false);
		}
	}

	//	Opens the summarization dialog

	@Override
	public void summarizeList() {
		// Keeps a single summary dialog in summaryDialog. It opens blocking. After OK the dialog
		// is closed and the field cleared, so the next call builds a fresh one; any other return
		// leaves the dialog in the field for the next call to reopen.
		int rc;

		if (summaryDialog == null) {
			summaryDialog = new ListSummaryDialog(shell, instance, tbvResponse, getEditorSite(), Messages.getString("IMSplexCommandEditor_3")); //$NON-NLS-1$
			summaryDialog.setBlockOnOpen(true);

			rc = summaryDialog.open();

			if (rc == ListSummaryDialog.OK) {
				summaryDialog.close();
				summaryDialog = null;
			}
		} else {
			summaryDialog.open();
		}
	}

	//	Methods called to manager listview columns

	public void hideBlankColumns()
	{
		// Column operations go straight to the table viewer.
		tbvResponse.hideBlankColumns();
	}

	public void showAllColumns()
	{
		tbvResponse.showAllColumns();
	}

	//	Callback to indicate who the selection provider for the editor is

	@Override
	public ISelectionProvider getSelectionProvider()
	{
		// The table viewer is the selection provider that setFocus hands to the parent editor.
		return tbvResponse;
	}

	//	Enable/disable controls

	@Override
	public void enableDisableControls()
	{
		// Example: with no list, or with a run in progress, filter, find and save are all
		// disabled. A list with one visible row enables filter and save but not find, and two or
		// more rows enable all three. The save menu action follows the button.
		filter.setEnabled(!refreshInProgress && getDisplayList() != null);
		find.setEnabled(!refreshInProgress && getDisplayList() != null && getDisplayList().getVisibleRowCount() > 1);
		btnSaveDisplay.setEnabled(!refreshInProgress && getDisplayList() != null && getDisplayList().getVisibleRowCount() > 0);
		actionSaveDisplay.setEnabled(btnSaveDisplay.getEnabled());
	}

	//	Add context menu items

	@Override
	protected void addContextMenuContribution(IMenuManager menuManager)
	{
		//		Add columns

		super.addContextMenuContribution(menuManager);

		//		Add filter items 

		filter.makeContextMenuContribution(menuManager);

		//		Add find items

		find.makeContextMenuContribution(menuManager);
	}
	/**
	 * Layout management, like the other column operations, is handled by tbvResponse.
	 */
	public void manageListLayout()
	{
		tbvResponse.manageListLayout();
	}
	@Override
	public void hideZeroColumns() {
		tbvResponse.hideZeroColumns();
	}
	@Override
	public void hideSameValueColumns() {
		tbvResponse.hideSameValueColumns();
	}
	@Override
	public void resetListLayout() {
		tbvResponse.resetListLayout();
	}
	/**
	 * Returns the word after "...query" in the current address, or null when the address is
	 * null, empty or does not match the pattern.
	 */
	@Override
	public String refreshEditResourceType() {
		String result = null;
		String currentAddress = plexEdt.getCurrentAddress();
		if (currentAddress != null && ! currentAddress.isEmpty()) {
			Matcher matcher = cmdResourceTypePattern.matcher(currentAddress);
			if (matcher.find()) {
				result = matcher.group(1);
			}
		}
		return result;
	}
	/**
	 * Looks up resource properties for the type from getEditResourceType in this plex's
	 * repository. When there is no type, there is no definition.
	 */
	@Override
	protected ResourceDefn refreshResourceDefn()
	{
		if (getEditResourceType() != null) {
			return driver.getResourceProps(((IMSplexEditorInput) input).getIMSplex().getRepository(), getEditResourceType());
		} else {
			return null;
		}
	}
	/**
	 * Both parameterized refresh overloads do nothing in this editor; the no-argument refresh
	 * reruns the command.
	 */
	@Override
	public void refresh(String type, String show, String status, boolean maintainPosition, boolean maintainSelection) {
		// empty implementation
	}
	@Override
	public void refresh(boolean maintainPosition, boolean maintainSelection) {
		// empty implementation
	}
}
