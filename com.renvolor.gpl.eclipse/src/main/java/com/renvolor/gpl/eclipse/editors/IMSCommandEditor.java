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
import com.renvolor.gpl.common.editors.IMSEditor;
import com.renvolor.gpl.common.editors.SavedIMSEditorDisplay;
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
 * The IMS command editor allows entering commands that are 
 * submitted directly for processing against a specific IMS 
 * system.  
 * <p>
 * The editor provides the following controls:
 * <ul>
 * <li> a drop down list containing the command(s) that were 
 * previously entered; </li>
 * <li> a button which can be used to submit the command 
 * specified in the drop down list; </li>
 * <li> a "Summary" button which can be used to launch a 
 * summary dialog to show a summarization of the contents of the 
 * list; </li>
 * <li> a status control showing when the list was retrieved 
 * and the current position in the list; </li>
 * <li> a help button; </li>
 * <li> the list of resources displayed for the command submitted.</li>
 * </ul>
 * <p>
 * The editor requires an IMSEditorInput that supplies:
 * <ul>
 * <li> the IMS system (required); </li>
 * <li> the prior item whose command is restored when the editor 
 * is opened (optional).</li>
 * </ul>
 */

public class IMSCommandEditor extends GPLEditor implements 
            TablePositionChangedListener,
            IEditorToolBar,
            IListViewer,
            ISummarizableViewer {
	
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
    public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
    public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$
    
    /**
     * Finds the resource type in a command whose first word ends in "query" and takes the word
     * after it. Matching ignores case. Example: "  query tran name(*)" gives "tran". "query
     * tran(x)" gives no match, because the word must be followed by whitespace or the end of the
     * text.
     */
    static Pattern cmdResourceTypePattern = Pattern.compile("\\A\\s*\\w*query\\s+(\\w+)(\\s|\\z)", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

	private Composite parentComposite;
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
    private Combo cboHistory;
    private Label lblCmd;
    public Combo cboCmd;
	private Label lblSep2;
	private Label lblSep3;
	private Label lblSep4;
	private Label lblSep5;
	private Label lblSep6;
	private Label lblSep7;
	private Label lblListStatus; 
	
	private IMSEditor imsEdt = null;
	
	private static final String savedDisplaysHeader = Messages.getString("IMSCommandEditor_4"); //$NON-NLS-1$
	private static String savedDisplayPfx = Messages.getString("IMSCommandEditor_5"); //$NON-NLS-1$
	
	private String mainMenuText = Messages.getString("IMSCommandEditor_6"); //$NON-NLS-1$
	private String mainMenuID = "com.renvolor.gpl.eclipse.editors.IMSCommandEditor"; //$NON-NLS-1$
	
	private Action actionSummarize;
	private Action actionSaveDisplay;
	private Action actionDeleteDisplay;
	private Action actionExport;
	private Action actionRefresh;
	private Action actionShowDiagnostics; 
		    
	/**
	 * Starts as an empty response so the diagnostics action has something to show before the first
	 * command runs.
	 */
	private CSLResponse lastResponse = new CSLResponse();
	
    /**
     * -1 means no comparator source has been registered by this editor.
     */
    private int comparatorId = -1;
    
    private IToolBarUI filter;
    private IToolBarUI find;
	/**
	 * True from the start of runCommand until the job's display-thread update finishes, or until
	 * validation fails.
	 */
	private boolean refreshInProgress = false;
    
    private List<Control> tabOrder;
	
	/**
	 * The constructor.
	 */
	public IMSCommandEditor() {
		super();
	}
    
    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
        super.init(site, editorInput);
        
        // The input must be an IMSEditorInput, as every later cast depends on it. The driver is
        // built first because IMSEditor takes it.
        input = (IMSEditorInput) editorInput; 

        driver = new GPLDriver(instance, ((IMSEditorInput) input).getIMS().getRepository().getConnectionServer());
        imsEdt = new IMSEditor(driver, ((IMSEditorInput) input).getIMS());
        imsEdt.setInstance(instance);
        environment.put(GPLDriver.IDENTIFIER, driver);
        environment.put(Repository.IDENTIFIER, ((IMSEditorInput) input).getIMS().getRepository());
    }

	/*
     * (non-Javadoc) This is a callback that will allow us to create the layout
     * within the editor.
     * @see
     * org.eclipse.ui.part.EditorPart#createPartControl(org.eclipse.swt.widgets
     * .Composite)
     */
	public void createPartControl(Composite parent) {
		String priorAddress = null;
		boolean fnd = false;
		
		shell = parent.getShell();
		
		parentComposite = parent;
		
		GridLayout layMain = new GridLayout();
        layMain.verticalSpacing = 3;
        layMain.horizontalSpacing = 3;
        layMain.marginHeight = 2;
        layMain.marginWidth = 2;
        layMain.numColumns = 4;
        
        top = new Composite(parent, SWT.NONE);
        top.setBackground(Display.getCurrent().getSystemColor (
                SWT.COLOR_WHITE));
        top.setLayout(layMain);
        
        // Acts on key release, and only while the refresh button is enabled, so Enter pressed
        // during a running command is ignored.
        enterListener = new KeyListener() {

			public void keyReleased(KeyEvent event) {
				if (event.keyCode == SWT.CR &&
				    btnRefresh.isEnabled()) {
					runCommand();
				}
			}

			public void keyPressed(KeyEvent event) {
				// set this so no action is taken unless key is released
			}
        	
        };

        // Create, layout and setup command toolbar
        compToolbar = new Composite(top, SWT.NONE);

        GridData gdToolbar = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gdToolbar.horizontalSpan = 4;
        
        compToolbar.setLayoutData(gdToolbar);
        GridLayout layToolbar = new GridLayout();

        layToolbar.marginLeft = 2;
        // Twenty-one columns keep the toolbar children in one row. GridLayout wraps to a new row
        // if the children, including those added by ListFilterUI and FindUI, outnumber the
        // columns.
        layToolbar.numColumns = 21;
        layToolbar.marginWidth = 0;
        layToolbar.marginHeight = 0;
        layToolbar.horizontalSpacing = 1;
        
        compToolbar.setLayout(layToolbar);
		compToolbar.setBackground(Display.getCurrent().getSystemColor (
				SWT.COLOR_WHITE));

        cboHistory = new Combo(compToolbar, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridData gd_cboHistory = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
	    gd_cboHistory.widthHint = 80;
	    cboHistory.setLayoutData(gd_cboHistory);
	    cboHistory.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
	    cboHistory.setFont(new org.eclipse.swt.graphics.Font(parent.getDisplay(), Messages.getString("IMSCommandEditor_8"), 8, SWT.NORMAL)); //$NON-NLS-1$
	    cboHistory.addDisposeListener(e -> cboHistory.getFont().dispose());
	    cboHistory.setText(Messages.getString("IMSCommandEditor_9")); //$NON-NLS-1$
	    cboHistory.setToolTipText(Messages.getString("IMSCommandEditor_10")); //$NON-NLS-1$
		
		// Set up the accessible name/description for accessibility readers 
		// used by visually impaired.
		cboHistory.getAccessible().addAccessibleListener (new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {e.result = cboHistory.getToolTipText();}
			public void getDescription(AccessibleEvent e) {e.result = cboHistory.getToolTipText();}
		});

		cboHistory.addSelectionListener(new SelectionAdapter() {
			// called when a combo item is selected
			public void widgetSelected(SelectionEvent event) {
				// flag says executed from selection, not startup logic
				runHistorySelection(false);
			}
		});
		
		lblSep6 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		lblSep6.setBackground(compToolbar.getBackground());
	    GridData gdSep6 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
	    gdSep6.widthHint = 5;
	    gdSep6.heightHint = 20;
	    lblSep6.setLayoutData(gdSep6);

		tlbCompare = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
	    tlbCompare.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	    tlbCompare.setBackground(Display.getCurrent().getSystemColor (
                SWT.COLOR_WHITE));
	    
		// The listener reads the tooltip when an accessibility query arrives, so it may be
		// registered before btnCompare is created.
		tlbCompare.getAccessible().addAccessibleListener (new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {e.result = btnCompare.getToolTipText();}
			public void getDescription(AccessibleEvent e) {e.result = btnCompare.getToolTipText();}
		});
	    
	    btnCompare = new ToolItem(tlbCompare, SWT.NONE);
	    btnCompare.setImage(compareImage);
	    btnCompare.setToolTipText(Messages.getString("IMSCommandEditor_11")); //$NON-NLS-1$

	    // comparatorId stays -1 until a list with visible rows has been registered.
	    btnCompare.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// open comparator
				instance.openComparator(comparatorId);
			}
	    });

	    lblSep7 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		lblSep7.setBackground(compToolbar.getBackground());
	    GridData gdSep7 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
	    gdSep7.widthHint = 5;
	    gdSep7.heightHint = 20;
	    lblSep7.setLayoutData(gdSep7);

	    tlbSummary = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
	    tlbSummary.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	    tlbSummary.setBackground(Display.getCurrent().getSystemColor (
                SWT.COLOR_WHITE));
	    
		tlbSummary.getAccessible().addAccessibleListener (new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {e.result = btnSummary.getToolTipText();}
			public void getDescription(AccessibleEvent e) {e.result = btnSummary.getToolTipText();}
		});
	    
	    btnSummary = new ToolItem(tlbSummary, SWT.NONE);
	    btnSummary.setImage(summaryImage);
	    btnSummary.setToolTipText(Messages.getString("IMSCommandEditor_0")); //$NON-NLS-1$

	    btnSummary.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				summarizeList();
			}
	    });

	    lblSep5 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		lblSep5.setBackground(compToolbar.getBackground());
	    GridData gdSep5 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
	    gdSep5.widthHint = 5;
	    gdSep5.heightHint = 20;
	    lblSep5.setLayoutData(gdSep5);

	    filter = new ListFilterUI();
	    filter.create(compToolbar, this);

		lblSep4 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		lblSep4.setBackground(compToolbar.getBackground());
	    GridData gdSep4= new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
	    gdSep4.widthHint = 5;
	    gdSep4.heightHint = 20;
	    lblSep4.setLayoutData(gdSep4);
	    
	    find = new FindUI();
	    find.create(compToolbar, this);
	    
		lblSep3 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		lblSep3.setBackground(compToolbar.getBackground());
	    GridData gdSep3= new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
	    gdSep3.widthHint = 5;
	    gdSep3.heightHint = 20;
	    lblSep3.setLayoutData(gdSep3);
		

	    tlbSaveDisplay = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
	    tlbSaveDisplay.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	    tlbSaveDisplay.setBackground(Display.getCurrent().getSystemColor (
                SWT.COLOR_WHITE));
	    
		tlbSaveDisplay.getAccessible().addAccessibleListener (new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {e.result = btnSaveDisplay.getToolTipText();}
			public void getDescription(AccessibleEvent e) {e.result = btnSaveDisplay.getToolTipText();}
		});
	    
	    btnSaveDisplay = new ToolItem(tlbSaveDisplay, SWT.NONE);
	    btnSaveDisplay.setImage(saveResultsImage);
	    btnSaveDisplay.setToolTipText(Messages.getString("IMSCommandEditor_23")); //$NON-NLS-1$

	    btnSaveDisplay.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveDisplay();
			}
	    });
	    
	    // Stays disabled until enableDisableControls sees a list with rows.
	    btnSaveDisplay.setEnabled(false);

	    tlbDeleteDisplay = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
	    tlbDeleteDisplay.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	    tlbDeleteDisplay.setBackground(Display.getCurrent().getSystemColor(
                SWT.COLOR_WHITE));
	    
		tlbDeleteDisplay.getAccessible().addAccessibleListener (new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {e.result = btnDeleteDisplay.getToolTipText();}
			public void getDescription(AccessibleEvent e) {e.result = btnDeleteDisplay.getToolTipText();}
		});
	    
	    btnDeleteDisplay = new ToolItem(tlbDeleteDisplay, SWT.NONE);
	    btnDeleteDisplay.setImage(deleteResultsImage);
	    btnDeleteDisplay.setToolTipText(Messages.getString("IMSCommandEditor_24")); //$NON-NLS-1$

	    btnDeleteDisplay.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				deleteDisplay();
			}
	    });
	    
	    btnDeleteDisplay.setEnabled(false);

	    tlbExport = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
	    tlbExport.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	    tlbExport.setBackground(Display.getCurrent().getSystemColor (
                SWT.COLOR_WHITE));
	    
		tlbExport.getAccessible().addAccessibleListener (new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {e.result = btnExport.getToolTipText();}
			public void getDescription(AccessibleEvent e) {e.result = btnExport.getToolTipText();}
		});
	    
	    btnExport = new ToolItem(tlbExport, SWT.NONE);
	    btnExport.setImage(exportImage);
	    btnExport.setToolTipText(Messages.getString("IMSCommandEditor_25")); //$NON-NLS-1$

	    btnExport.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				export();
			}
	    });
	    
		lblSep2 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		lblSep2.setBackground(compToolbar.getBackground());
	    GridData gdSep2 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
	    gdSep2.widthHint = 5;
	    gdSep2.heightHint = 20;
	    lblSep2.setLayoutData(gdSep2);
	   
	    tlbHelp = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
	    tlbHelp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	    tlbHelp.setBackground(Display.getCurrent().getSystemColor (
                SWT.COLOR_WHITE));
	    
		tlbHelp.getAccessible().addAccessibleListener (new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {e.result = btnHelp.getToolTipText();}
			public void getDescription(AccessibleEvent e) {e.result = btnHelp.getToolTipText();}
		});
	    
	    btnHelp = new ToolItem(tlbHelp, SWT.NONE);
	    btnHelp.setImage(helpImage);

	    btnHelp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(
		        		"com.renvolor.gpl.eclipsehelp.concepts_command_editor"); //$NON-NLS-1$
			}
	    });

	    // set the tab order for all controls in the toolbar
	    tabOrder = new LinkedList<Control>();
	    tabOrder.add(tlbCompare);
	    tabOrder.add(tlbSummary);
	    tabOrder.addAll(filter.getTabOrder());
		tabOrder.addAll(find.getTabOrder());
		tabOrder.add(tlbSaveDisplay);
		tabOrder.add(tlbDeleteDisplay);
		tabOrder.add(tlbExport);
		tabOrder.add(tlbHelp);
		
		// Tab moves through the toolbar controls in the order of this list.
		compToolbar.setTabList(tabOrder.toArray(new Control[tabOrder.size()]));

	    // Create, layout and setup command/list selection choice
        compSelections = new Composite(top, SWT.NONE);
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
        compSelections.setBackground(Display.getCurrent().getSystemColor (
                SWT.COLOR_WHITE));
        
		lblCmd = new Label(compSelections, SWT.NONE);
		
		lblCmd.setText(Messages.getString("IMSCommandEditor_26")); //$NON-NLS-1$
		lblCmd.setBackground(Display.getCurrent().getSystemColor (
				SWT.COLOR_WHITE));

		cboCmd = new Combo(compSelections, SWT.NONE);
		cboCmd.setVisibleItemCount(20);

		GridData gd_cboCmd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_cboCmd.widthHint = 150;
		cboCmd.setLayoutData(gd_cboCmd);
		cboCmd.setBackground(Display.getCurrent().getSystemColor (
				SWT.COLOR_WHITE));
		cboCmd.setToolTipText(Messages.getString("IMSCommandEditor_27")); //$NON-NLS-1$

		// Set up the accessible name/description for accessibility readers 
		// used by visually impaired.
		cboCmd.getAccessible().addAccessibleListener (new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {e.result = cboCmd.getToolTipText();}
			public void getDescription(AccessibleEvent e) {e.result = cboCmd.getToolTipText();}
		});
		
		cboCmd.addKeyListener(enterListener);

	    tlbRefresh = new ToolBar(compSelections, SWT.FLAT | SWT.RIGHT);
	    tlbRefresh.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	    tlbRefresh.setBackground(Display.getCurrent().getSystemColor (
                SWT.COLOR_WHITE));
	    
		tlbRefresh.getAccessible().addAccessibleListener (new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {e.result = btnRefresh.getToolTipText();}
			public void getDescription(AccessibleEvent e) {e.result = btnRefresh.getToolTipText();}
		});
	    
		btnRefresh = new ToolItem(tlbRefresh, SWT.NONE);
	    btnRefresh.setImage(refreshImage);
	    btnRefresh.setToolTipText(Messages.getString("IMSCommandEditor_28")); //$NON-NLS-1$

		btnRefresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (btnRefresh.isEnabled()) {
					runCommand();
				}
			}
		});
		
		tblResponse = new Table(top, SWT.MULTI | SWT.FULL_SELECTION);
		tblResponse.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		tblResponse.setHeaderVisible(true);
		tblResponse.setLinesVisible(true);
		tblResponse.setFont(new org.eclipse.swt.graphics.Font(parent.getDisplay(), Messages.getString("IMSCommandEditor_29"), 8, SWT.NORMAL)); //$NON-NLS-1$
		tblResponse.addDisposeListener(e -> tblResponse.getFont().dispose());
		tblResponse.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
		tblResponse.setBackground(parent.getDisplay().getSystemColor (
		        SWT.COLOR_WHITE));
		
		// Set up the accessible name/description for accessibility readers 
		// used by visually impaired.
		tblResponse.getAccessible().addAccessibleListener (new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {e.result = tblResponse.getToolTipText();}
			public void getDescription(AccessibleEvent e) {e.result = tblResponse.getToolTipText();}
		});
		
		tbvResponse = new TableViewer(tblResponse, getEditorSite());
        tbvResponse.setInstance(instance);

        tbvResponse.setContentProvider(new DisplayListContentProvider());
		
		DisplayListLabelProvider lblProvider = new DisplayListLabelProvider();
		lblProvider.setTable(tblResponse);
		tbvResponse.setLabelProvider(lblProvider);

		// add position changed events
	    tbvResponse.addPositionChangedListener(this);
	    
	    // add listeners to build context menus as needed
		tbvResponse.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
		        buildContextMenu(tbvResponse);
			}
		});

		// allow the list layout for the list to be managed instead of just resetting it
		tbvResponse.setAllowManageListLayout(true);

		// do not allow hiding the zero-value columns
		tbvResponse.setAllowHideZeroColumns(false);

        lblListStatus = new Label(top, SWT.RIGHT | SWT.TRAIL);
		lblListStatus.setAlignment(SWT.RIGHT);
		GridData gd_lblRunTime = new GridData(SWT.RIGHT, SWT.TOP, true, false, 3, 1);
		gd_lblRunTime.widthHint = 200;
		lblListStatus.setLayoutData(gd_lblRunTime);
		lblListStatus.setFont(new org.eclipse.swt.graphics.Font(parent.getDisplay(), Messages.getString("IMSCommandEditor_30"), 7, SWT.NORMAL)); //$NON-NLS-1$
		lblListStatus.addDisposeListener(e -> lblListStatus.getFont().dispose());
		lblListStatus.setText(""); //$NON-NLS-1$
		lblListStatus.setBackground(Display.getCurrent().getSystemColor (
				SWT.COLOR_WHITE));
		
	    // Tab goes from the command entry to the result table, then the toolbar.
	    top.setTabList(new Control[] { compSelections, tblResponse, compToolbar });

	    // add to the drop down list any prior commands
	    repopulateHistoryList();

	    createMenuActions();
	    
	    setHelpContextId();
	    
	    restoreAdhocCommands();
	    
	    // reload any selections that were open when the workbench was shutdown
	    if (((IMSEditorInput) input).getPriorItem() != null) {
		    priorAddress = ((IMSEditorInput) input).getPriorItem().getEditorAddress(getPageTitle());

			// The history list is rebuilt after restoreAdhocCommands. If the prior address is not
			// among the items, it is inserted at index 0 and selected. Index 0 is always above the
			// saved-displays header, so it is treated as a command.
			if (priorAddress != null) {
				repopulateHistoryList();
				cboHistory.setText(priorAddress);
				for (int idx=0; idx<cboHistory.getItemCount(); idx++) {
					if (cboHistory.getItem(idx).equals(priorAddress)) {
						// found the address in list, set its selection
						fnd = true;
						cboHistory.select(idx);
						break;
					}
				}
				if (!fnd) {
					// prior address not found, must be an adhoc command
					cboHistory.add(priorAddress, 0);
					cboHistory.select(0);
				}

				// flag to call says inside the startup process;
				// means the command is restored but not run
				runHistorySelection(true); 
			}
	    }
	}
	
	/*
	 * Called upon selecting a cboHistory item or from init
	 * Sets value into current command or runs the history command
	 */
	private void runHistorySelection(boolean startup) {
		// Acts only when the combo text equals an existing item and is neither blank nor the
		// saved-displays header. Items below the header restore a saved display; anything above it
		// is treated as a command. With startup true the command is only placed in cboCmd and is
		// not run.
		boolean withinSavedDisplays = false;
		int savedHeaderItem = -1;
		boolean goodItem = false;

		// make sure the selected item is somehow from the drop down list
		for (int idx=0; idx<cboHistory.getItemCount(); idx++) {
			if (cboHistory.getItem(idx).equals(savedDisplaysHeader)) {
				savedHeaderItem = idx;
			}
			if (cboHistory.getText().equals(cboHistory.getItem(idx))) {
				goodItem  = true;
			}
		}

		if (cboHistory.getText().equals(savedDisplaysHeader) ||
			cboHistory.getText().equals("")) { //$NON-NLS-1$
			goodItem = false;
		}

		if (!goodItem) return; // ignore since was not from the drop down list
		
		// An index greater than the header's index means the item is one of the prefixed
		// saved-display entries added by repopulateHistoryList.
		if (savedHeaderItem >= 0 && cboHistory.getSelectionIndex() > savedHeaderItem) {
			// at one point showed Saved Displays and that entry is before this one
			withinSavedDisplays = true;
		}

		if (!withinSavedDisplays) {
			cboCmd.setText(cboHistory.getText());
			if (!startup) runCommand();
		}
		else {
			// Stripping savedDisplayPfx by length gives the saved name that was passed to
			// getSavedDisplayFilename when the display was saved.
			new SavedDisplayManager(instance).restore(imsEdt.getSavedDisplayFilename(
					cboHistory.getText().substring(savedDisplayPfx.length()), "c"), //$NON-NLS-1$
					this, btnDeleteDisplay);
		}
	}

	/*
	 * Called by SaveDisplayManager after restoring based on cboHistory item selection
	 */
	public void showSavedDisplay(Object savedDisplay) {
		// restore the saved command editor information
		if (SavedIMSEditorDisplay.class.isInstance(savedDisplay)) {
			SavedIMSEditorDisplay disp = new SavedIMSEditorDisplay(instance, 
				imsEdt.getSavedDisplayFile(instance, cboHistory.getText().substring(savedDisplayPfx.length()), "c")); //$NON-NLS-1$
			tbvResponse.refresh(disp.getList());
			lastResponse = disp.getResponse();
			cboCmd.setText(disp.getCommand());
	    	instance.deregisterComparatorSource(comparatorId);
			if (disp.getList().getVisibleRowCount() > 0) {
	    		comparatorId = instance.registerComparatorSource(
	    				new ComparatorSource(disp.getTitle(), disp.getList())); 
	    	}
		}
		else {
			lastResponse = (CSLResponse) ((SavedDisplay) savedDisplay).getExtraData("response"); //$NON-NLS-1$
	    	instance.deregisterComparatorSource(comparatorId);
			if (tbvResponse.getList().getVisibleRowCount() > 0) {
	    		comparatorId = instance.registerComparatorSource(
	    				new ComparatorSource(tbvResponse.getList().getTitle(), tbvResponse.getList())); 
	    	}
		}

		btnDeleteDisplay.setEnabled(true);
		actionDeleteDisplay.setEnabled(true);
		// deleteDisplay reads the display to delete from this data, so it must be set whenever the
		// delete button is enabled.
		btnDeleteDisplay.setData(savedDisplay);
		btnRefresh.setEnabled(true);
		actionRefresh.setEnabled(true);
		cboHistory.setEnabled(true);
		instance.setOpenItem(((IMSEditorInput) input).getIMS().getFullTitle(), 
				getPageTitle(), cboHistory.getText());

		enableDisableControls();
	}
	
	/*
	 * Establishes the controls and menu items that are related to this 
	 * instance of this editor.  
	 */
	public void setFocus() {
		// Runs on every focus. It rehooks this editor's main menu, points the parent's selection
		// provider at the table, and reloads the stored command history.
		hookMenu(mainMenuText, mainMenuID, mainMenuItems);
		((IMSEditorInput) input).getParentEditor().getSelectionProvider().setSelectionProvider(getSelectionProvider());
		setHelpContextId();
		restoreAdhocCommands();
	}
	
	private void setHelpContextId() {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, 
				"com.renvolor.gpl.eclipsehelp.concepts_command_editor"); //$NON-NLS-1$		
	}
	
	// restore those adhoc commands that have been entered for this IMS in prior sessions
	private void restoreAdhocCommands() {
		// A null history leaves the command combo untouched. Otherwise the items are replaced and
		// the text being typed is put back after removeAll.
		String[] cmds = imsEdt.getCommandHistory();
		String currCmd = ""; //$NON-NLS-1$
		
		if (cmds != null) {
			currCmd = cboCmd.getText();
			cboCmd.removeAll();
			for (int idx = 0; idx < cmds.length ; idx++) {
				cboCmd.add(cmds[idx]);
			}
			cboCmd.setText(currCmd);
		}
	}
	
	/**
	 * The order in which items are added to mainMenuItems is the order they appear in the main
	 * menu.
	 */
	private void createMenuActions() {
		actionSummarize = new Action() {
			public void run() {
				summarizeList();
			}
		};
		actionSummarize.setText(Messages.getString("IMSCommandEditor_2")); //$NON-NLS-1$
		actionSummarize.setToolTipText(actionSummarize.getText());
		
		actionSaveDisplay = new Action() {
			public void run() {
				saveDisplay();
			}
		};
		actionSaveDisplay.setText(btnSaveDisplay.getToolTipText());
		actionSaveDisplay.setToolTipText(btnSaveDisplay.getToolTipText());
		actionSaveDisplay.setEnabled(false);

		actionDeleteDisplay = new Action() {
			public void run() {
				deleteDisplay();
			}
		};
		actionDeleteDisplay.setText(btnDeleteDisplay.getToolTipText());
		actionDeleteDisplay.setToolTipText(btnDeleteDisplay.getToolTipText());
		actionDeleteDisplay.setEnabled(false);

		actionExport = new Action() {
			public void run() {
				export();
			}
		};
		actionExport.setText(btnExport.getToolTipText());
		actionExport.setToolTipText(btnExport.getToolTipText());

		actionRefresh = new Action() {
			public void run() {
				if (btnRefresh.isEnabled()) {
					runCommand();
				}
			}
		};
		actionRefresh.setText(btnRefresh.getToolTipText());
		actionRefresh.setToolTipText(btnRefresh.getToolTipText());
		
		actionShowDiagnostics = new Action() {
			public void run() {
				CSLCommandDiagnosticsDialog dialog = new CSLCommandDiagnosticsDialog(shell, lastResponse);
				dialog.open();
			}
		};
		actionShowDiagnostics.setText(Messages.getString("IMSCommandEditor_34")); //$NON-NLS-1$
		actionShowDiagnostics.setToolTipText(Messages.getString("IMSCommandEditor_35")); //$NON-NLS-1$

		// define the main menu items for this editor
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

	/*
	 * Reruns the command rather than just redrawing the list
	 */
	public void refresh() {
		runCommand();
	}
	
	/*
	 * Sets the given command and runs it
	 */
	public void runCommand(String cmd) {
		cboCmd.setText(cmd);
		runCommand();
	}
	
	/*
	 * Called after cboCmd and cboHistory text are set for a new command or for a selection
	 */
	private void runCommand() {
		// A fresh IMSEditor is built for each run into the field, so the edit resource type reads
		// the address of the list shown. The Job and the history save below use it.
		imsEdt = new IMSEditor(driver, ((IMSEditorInput) input).getIMS());
		imsEdt.setInstance(instance);
		final String cmd = cboCmd.getText();
		
		boolean withinSavedDisplays = false;

		// Input is locked while the command runs, and refreshInProgress keeps filter, find and
		// save disabled. Every path below must undo this: the validation-error branch does so
		// directly, the job does so in its asyncExec block.
		btnDeleteDisplay.setEnabled(false);
		actionDeleteDisplay.setEnabled(false);
		
		closeSummary();
		
		cboCmd.setEnabled(false);
		btnRefresh.setEnabled(false);
		actionRefresh.setEnabled(false);
		cboHistory.setEnabled(false);
		refreshInProgress = true;
		enableDisableControls();
		
		if (!withinSavedDisplays) {
			// validateCommand returns an empty string when the command is acceptable. Otherwise
			// its text is shown and nothing is sent.
			String msg = imsEdt.validateCommand(cboCmd.getText());
			
			if (msg.length() == 0) {
				Job job = new Job(Messages.getString("IMSCommandEditor_36")) { //$NON-NLS-1$
					@Override
					protected IStatus run(final IProgressMonitor monitor) {
						// Runs on the Job's worker thread. The command is sent upper-cased, and
						// lastResponse is written here and read later on the UI thread.
						final DisplayList resourceList = imsEdt.runCommand(cmd.toUpperCase(), null);
						lastResponse = imsEdt.getLastResponse();
						
						// UI elements must be updated on the display thread
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								boolean alreadyStored = false;
								// The page may have been closed while the job ran.
								if (tblResponse.isDisposed()) return;
								// the font of the previous run is disposed once the new one is set
								org.eclipse.swt.graphics.Font oldFont = tblResponse.getFont();
								
								if (lastResponse.isType2Response()) {
									tblResponse.setFont(new org.eclipse.swt.graphics.Font(parentComposite.getDisplay(), Messages.getString("IMSCommandEditor_37"), 8, SWT.NORMAL)); //$NON-NLS-1$
								}
								else {
									tblResponse.setFont(new org.eclipse.swt.graphics.Font(parentComposite.getDisplay(), Messages.getString("IMSCommandEditor_38"), 8, SWT.NORMAL)); //$NON-NLS-1$
								}
								oldFont.dispose();
								
								// reload the table with the DisplayList instance
				                tbvResponse.refresh(resourceList);
				                filter.apply();
								
								// If the command has not already been saved, write it the dropdown
				                // so it can be reused 
								int max = cboCmd.getItemCount();
								for(int cnt=0; cnt < max; cnt++) {
									if (cboCmd.getItem(cnt).equalsIgnoreCase(cboCmd.getText())) {
										alreadyStored = true;
										break;
									}
								}
								if (!alreadyStored) cboCmd.add(cboCmd.getText().trim(), 0);

								// save the data for restore purposes
								imsEdt.saveCommandHistory(cboCmd.getItems());
								
								repopulateHistoryList();
								
								instance.setOpenItem(((IMSEditorInput) input).getIMS().getFullTitle(), 
										getPageTitle(), cboCmd.getText());

								// The previous comparator source is always dropped. A new one,
								// named IMS display name + "/" + command, is registered only when
								// the list has visible rows.
								instance.deregisterComparatorSource(comparatorId);
								if (resourceList.getVisibleRowCount() > 0) {
					    			comparatorId = instance.registerComparatorSource(
					    					new ComparatorSource(((IMSEditorInput) input).getIMS().getDisplayName() + "/" + cboCmd.getText(),  //$NON-NLS-1$
					    							resourceList)); 
								}
							
								cboCmd.setEnabled(true);
								btnRefresh.setEnabled(true);
								actionRefresh.setEnabled(true);
								cboHistory.setEnabled(true);
								refreshInProgress = false;
								enableDisableControls();
							}
						});

						return Status.OK_STATUS;
					}
				};

				// Start the Job
				job.setPriority(Job.INTERACTIVE);
				job.schedule();
			}
			else {
				MessageDialog.openError (shell, Messages.getString("IMSCommandEditor_40"), msg); //$NON-NLS-1$
				cboCmd.setEnabled(true);
				btnRefresh.setEnabled(true);
				actionRefresh.setEnabled(true);
				cboHistory.setEnabled(true);
				refreshInProgress = false;
				enableDisableControls();
			}
		}
		else { 
			SavedIMSEditorDisplay disp = new SavedIMSEditorDisplay(instance, imsEdt.getSavedDisplayFile(instance, cboCmd.getItem(cboCmd.getSelectionIndex()), "c")); //$NON-NLS-1$
			tbvResponse.refresh(disp.getList());
			
			btnDeleteDisplay.setEnabled(true);
			btnDeleteDisplay.setData(disp);
			lastResponse = disp.getResponse();
			instance.setOpenItem(((IMSEditorInput) input).getIMS().getFullTitle(), 
					getPageTitle(), cboCmd.getText());
			cboCmd.setEnabled(true);
			btnRefresh.setEnabled(true);
			actionRefresh.setEnabled(true);
			cboHistory.setEnabled(true);
			refreshInProgress = false;
			enableDisableControls();
		}
	}
	
	/*
	 * Establish the contents of the command history and saved displays.
	 * Command history is simply cboCmd.getText(), which is set when a 
	 * command is submitted.
	 */
	private void repopulateHistoryList() {
		// Rebuilds the history list as: the current command (if not blank), then a blank line, the
		// saved-displays header and one prefixed entry per saved display. Example: with command
		// "QRY TRAN" and saved displays a and b, the items are "QRY TRAN", "", header, pfx+"a",
		// pfx+"b". The header sits at index 2, so selections 3 and 4 are saved displays.
		cboHistory.removeAll();
		
		// only show command if not blanks
		if (cboCmd.getText().trim().length() > 0) {
			cboHistory.add(cboCmd.getText()); 
			cboHistory.setText(cboCmd.getText());
		}
	
		// if there are saved displays, list them
		ArrayList<String> saved = new SavedDisplayManager(instance).getEditorSavedDisplays(imsEdt.getSavedDisplayPrefix("c")); //$NON-NLS-1$
		if (saved.size() > 0) {
			// The blank item and the header are both rejected by runHistorySelection, so selecting
			// them does nothing.
			cboHistory.add(""); //$NON-NLS-1$
			cboHistory.add(savedDisplaysHeader);
			for (int cnt=0; cnt<saved.size(); cnt++) {
				cboHistory.add(savedDisplayPfx + saved.get(cnt));
			}
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	//TablePositionChangedListener
	/////////////////////////////////////////////////////////////////////////////////////////////
	public void positionChanged(TableViewer viewer, String newPosition) {
		if (tbvResponse.getInput() != null) {
			String status = ((DisplayList) tbvResponse.getInput()).getTimeRun();
			if (newPosition.length() > 0) {
				status = status + "; " + newPosition; //$NON-NLS-1$
			}
			lblListStatus.setText(status);
		}
	}
	
	/**
	 * The open item is removed only when the editor is closed on its own. During workbench
	 * shutdown it is kept so createPartControl can restore it as the prior item.
	 */
	public void dispose() {
		instance.deregisterComparatorSource(comparatorId);
		tbvResponse.removePositionChangedListener(this);
		if (!getSite().getWorkbenchWindow().getWorkbench().isClosing()) {
			instance.removeOpenItem(((IMSEditorInput) input).getIMS().getFullTitle(), getPageTitle());
		}
		filter.dispose();
		find.dispose();
		super.dispose();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	//button/menu action methods
	///////////////////////////////////////////////////////////////////////////////////////////
	private void saveDisplay() {
		// Repeats the prompt until a save succeeds or the dialog is cancelled. A blank description
		// re-prompts without a message. A name with characters invalid in a filename shows the
		// list of those characters. An existing name asks before overwriting, and declining
		// re-prompts.
		boolean needDesc = true;
		String desc = ""; //$NON-NLS-1$
		String msg = ""; //$NON-NLS-1$
		SavedDisplayManager mgr = new SavedDisplayManager(instance);
		Map<String, String> viewers = new HashMap<String, String>();
		Map<String, Object> extra = new HashMap<String, Object>();
		InputDialog inpDlg = new InputDialog(shell, 
				Messages.getString("IMSCommandEditor_45"),  //$NON-NLS-1$
				Messages.getString("IMSCommandEditor_46"),  //$NON-NLS-1$
				"", null); //$NON-NLS-1$
		
		while (needDesc) {
			msg = ""; //$NON-NLS-1$
			int ret = inpDlg.open();
			if (ret == InputDialog.OK) {
				desc = inpDlg.getValue().trim();
				if (desc.length() > 0) {
					boolean goodDesc = true;
					if (!new StringEditor(desc).isValidFilename()) {
						msg = Messages.getString("IMSCommandEditor_49") + "\\/:*?\"<>|"; //$NON-NLS-1$ //$NON-NLS-2$
						goodDesc = false;
					}
					else {
						if (mgr.displayExists(imsEdt.getSavedDisplayFilename(desc, "c"))) { //$NON-NLS-1$
							if (!MessageDialog.openQuestion(
									getSite().getShell(), 
									Messages.getString("IMSCommandEditor_50"),  //$NON-NLS-1$
									Messages.getString("IMSCommandEditor_51") + desc +
									Messages.getString("IMSCommandEditor_52"))) {										 //$NON-NLS-1$
								goodDesc = false;
							}
						}
					}
					
					if (goodDesc) {
						// capture the names of the controls to be saved
						String[] ctls = {"cboCmd", "tbvResponse"}; //$NON-NLS-1$ //$NON-NLS-2$
						
						viewers.put("tbvResponse", ""); //$NON-NLS-1$ //$NON-NLS-2$
						
						// Saved under "response" so showSavedDisplay can read it back for the
						// diagnostics dialog.
						extra.put("response", lastResponse); //$NON-NLS-1$
						
						msg = mgr.save(((IMSEditorInput) input).getIMS().getDisplayName(), 
								imsEdt.getSavedDisplayFilename(desc, "c"),  //$NON-NLS-1$
								desc, this, ctls, viewers, extra, DisplayListDeserializer.class.getName());
						
						// An empty message from save means success. The display is then read back
						// so the delete button has an object to act on.
						if (msg.length() == 0) {
							needDesc = false;
							repopulateHistoryList();
							cboHistory.setText(savedDisplayPfx + desc);
							
							Object sd = mgr.retrieveDisplay(
									imsEdt.getSavedDisplayFilename(desc, "c"),  //$NON-NLS-1$
									this, false);
							
							if (sd != null) {
								btnDeleteDisplay.setData(sd);
								btnDeleteDisplay.setEnabled(true);
								actionDeleteDisplay.setEnabled(true);
							}
						}
						else {
							MessageDialog.openError (shell, 
									Messages.getString("IMSCommandEditor_57"), msg); //$NON-NLS-1$
						}
					}
					else {
						if (msg.length() > 0) {
							MessageDialog.openError (shell, 
									Messages.getString("IMSCommandEditor_58"), msg); //$NON-NLS-1$
						}
					}
				}
			}
			else {
				needDesc = false;
			}
		}
	}
	
	/**
	 * The default file name is the base name plus the first two words of the history text, with
	 * the saved-display prefix removed. Example: "QRY TRAN NAME(*)" gives base + "QRY TRAN". "QRY"
	 * alone gives base + "QRY". Text starting with a space leaves pos at 0 and adds nothing.
	 */
	private void export() {
		String[] filterNames = new String[] {Messages.getString("IMSCommandEditor_59"), Messages.getString("IMSCommandEditor_60")}; //$NON-NLS-1$ //$NON-NLS-2$
		String[] filterExtensions = new String[] {Messages.getString("IMSCommandEditor_61"), Messages.getString("IMSCommandEditor_62")}; //$NON-NLS-1$ //$NON-NLS-2$
		String defaultFilename = Messages.getString("IMSCommandEditor_63"); //$NON-NLS-1$
		String wrk;

		if (cboHistory.getText().startsWith(Messages.getString("IMSEditor_32"))) { //$NON-NLS-1$
			wrk = cboHistory.getText().substring(Messages.getString("IMSEditor_32").length()); //$NON-NLS-1$
		}
		else {
			wrk = cboHistory.getText();
		}
		
		// take only first two words of the command
		int pos = wrk.indexOf(" "); //$NON-NLS-1$
		if (pos > 0) pos = wrk.indexOf(" ", pos+1); //$NON-NLS-1$

		if (pos < 0) {
			defaultFilename = defaultFilename + wrk;
		}
		else {
			defaultFilename = defaultFilename + wrk.substring(0, pos);
		}

		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		
		dialog.setFilterNames(filterNames);
		dialog.setFilterExtensions(filterExtensions);
		dialog.setFileName(defaultFilename);
		dialog.setFilterIndex(0); // first index is default
		dialog.setOverwrite(true);
		dialog.setText(Messages.getString("IMSCommandEditor_66"));  //$NON-NLS-1$

		String filePath = dialog.open();
		
		// FileDialog returns null when cancelled. Only the selected rows are passed on, and a
		// false result from the helper is reported as an error.
		if (filePath != null) {
			ExportHelper helper = new ExportHelper(instance);
			
			if (!helper.export(
					tbvResponse.getInput(), 
					filePath, tbvResponse.getSelectedListRows())) {
				MessageDialog.openError (shell, 
						Messages.getString("IMSCommandEditor_67"),  //$NON-NLS-1$
						Messages.getString("IMSCommandEditor_68")); //$NON-NLS-1$
			}
		}
	}
	
	private void deleteDisplay() {
		SavedDisplayManager mgr = new SavedDisplayManager(instance);
		String title;
		
		// The title is read through SavedIMSEditorDisplay when the data is of that type, and
		// through SavedDisplay otherwise, as the delete below goes.
		if (SavedIMSEditorDisplay.class.isInstance(btnDeleteDisplay.getData())) {
			title = ((SavedIMSEditorDisplay) btnDeleteDisplay.getData()).getTitle();
		}
		else {
			title = ((SavedDisplay) btnDeleteDisplay.getData()).getTitle();
		}
		
		if (MessageDialog.openQuestion(
				getSite().getShell(), 
				Messages.getString("IMSCommandEditor_69"),  //$NON-NLS-1$
				Messages.getString("IMSCommandEditor_70") + title +									Messages.getString("IMSCommandEditor_71"))) { //$NON-NLS-1$
			if (SavedIMSEditorDisplay.class.isInstance(btnDeleteDisplay.getData())) {
				imsEdt.deleteDisplay(instance, cboHistory.getText().substring(savedDisplayPfx.length()), (SavedIMSEditorDisplay) btnDeleteDisplay.getData());
			}
			else {
				mgr.deleteDisplay((SavedDisplay) btnDeleteDisplay.getData());
			}

			cboHistory.setText(""); //$NON-NLS-1$
			repopulateHistoryList();
			btnDeleteDisplay.setEnabled(false);
			actionDeleteDisplay.setEnabled(false);
		}
	}

	// Prepares and launches the ListSummaryDialog
	public void summarizeList() {
		// The dialog blocks on open. A return code of 0 closes and forgets it. Any other code
		// keeps the instance, and the next call reopens the same dialog.
		if (summaryDialog == null) {
			summaryDialog = new ListSummaryDialog(shell, instance, tbvResponse, 
					getEditorSite(), Messages.getString("IMSCommandEditor_3")); //$NON-NLS-1$
			summaryDialog.setBlockOnOpen(true);
			
			int rc = summaryDialog.open();
			if (rc == ListSummaryDialog.OK) { // OK button pressed, so close dialog
				summaryDialog.close();
				summaryDialog = null;
			}
		}
		else {
			summaryDialog.open();
		}
	}
	
	public void hideBlankColumns() {
		tbvResponse.hideBlankColumns();
	}
	
	public void showAllColumns() {
		tbvResponse.showAllColumns();
	}
	
	public ISelectionProvider getSelectionProvider() {
		return tbvResponse;
	}
	
	/**
	 * Filter needs a list, find needs more than one visible row, and save needs at least one.
	 * Example: a one-row list enables filter and save but not find. All three stay off while a
	 * command runs.
	 */
	public void enableDisableControls() {
		filter.setEnabled(!refreshInProgress && getDisplayList() != null);
		find.setEnabled(!refreshInProgress && getDisplayList() != null && getDisplayList().getVisibleRowCount() > 1);
		btnSaveDisplay.setEnabled(!refreshInProgress && getDisplayList() != null && getDisplayList().getVisibleRowCount() > 0);
		actionSaveDisplay.setEnabled(btnSaveDisplay.getEnabled());
	}
	
	// add the filter and find items to the context menu
    protected void addContextMenuContribution(IMenuManager menuManager) {
    	super.addContextMenuContribution(menuManager);
		filter.makeContextMenuContribution(menuManager);
    	find.makeContextMenuContribution(menuManager);
    }

	public void refresh(boolean maintainPosition, boolean maintainSelection) {
	}

	public void refresh(String type, String show, String status,
			boolean maintainPosition, boolean maintainSelection) {
	}
	
	public void manageListLayout() {
		tbvResponse.manageListLayout();
	}
	
	public void hideZeroColumns() {
		tbvResponse.hideZeroColumns();
	}
	
	public void hideSameValueColumns() {
		tbvResponse.hideSameValueColumns();
	}
	
	public void resetListLayout() {
		tbvResponse.resetListLayout();
	}

	/**
	 * Starts from null and takes the resource type only when the current address matches
	 * cmdResourceTypePattern. A null or empty address gives null.
	 */
	public String refreshEditResourceType() {
		String result = null;
		String currentAddress = imsEdt.getCurrentAddress();
		
		if (currentAddress != null && !currentAddress.isEmpty()) {
			// must analyze current address of displayed response
			// to identify the resource type based on the command
			Matcher matcher = cmdResourceTypePattern.matcher(currentAddress);
			if (matcher.find()) {
				result = matcher.group(1);
			}
		}
		
		return result;
	}
	
	@Override
	protected ResourceDefn refreshResourceDefn() {
		// Without a resource type the driver is not asked and no definition is returned.
		if (getEditResourceType()!= null) {
			return driver.getResourceProps(((IMSEditorInput) input).getIMS().getRepository(), getEditResourceType());
		}
		else
			return null;
	}
	
}
