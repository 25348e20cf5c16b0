/*
 * Builds an editor page that lists IMS resources. The user picks a resource type, view and status,
 * or a history entry; a background job asks the IMSEditor request processor for the list; and the
 * result is shown in a table viewer with filter, find, summary, compare, export and saved-display
 * tools. init must run before createPartControl, because it builds the driver and request
 * processor that every later step uses. The history combo is the hub: repopulateHistoryList fills
 * it, runHistorySelection replays or restores the chosen row, and refreshList rewrites it after
 * each request. The refreshInProgress flag and enableDisableControls keep buttons and menu actions
 * in step while a request runs.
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
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.editors.DisplayListDeserializer;
import com.renvolor.gpl.common.editors.IMSEditor;
import com.renvolor.gpl.common.editors.IMSplexEditor;
import com.renvolor.gpl.common.editors.SavedIMSEditorDisplay;
import com.renvolor.gpl.common.editors.SavedIMSplexEditorDisplay;
import com.renvolor.gpl.common.model.Repository;
import com.renvolor.gpl.common.nl1.Messages;
import com.renvolor.gpl.eclipse.widgets.TableViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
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
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
 * IMS resource selection and display editor.
 */
public class IMSResourceEditor
	extends GPLEditor
	implements 
		TablePositionChangedListener,
		IEditorToolBar,
		IListViewer,
		ISummarizableViewer
{
	// Version strings
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Software.  Example Confidential.";  
	public static final String EC_APAR = "2.2.0.00_00016";
	public static final String EC_FMID = "HAAF220";
	public static final String EC_PID = "5655-WR2";
	
	// Top-level composite
	private Composite top;
	
	// Composite encompassing the toolbar
	private Composite compToolbar;
	
	// Composite encompassing the resource type, view and status selectors
	private Composite compSelections;
	
	// Persistent toolbar
	private ToolBar tlbCompare;
	private ToolBar tlbSummary;
	private ToolBar tlbSaveDisplay;
	private ToolBar tlbDeleteDisplay;
	private ToolBar tlbExport;
	private ToolBar tlbHelp;
	private ToolBar tlbRefresh;
	
	// Toolbar buttons
	private ToolItem btnCompare;
	private ToolItem btnSummary;
	private ToolItem btnSaveDisplay;
	private ToolItem btnDeleteDisplay;
	private ToolItem btnExport;
	private ToolItem btnHelp;
	private ToolItem btnRefresh;
	
	// History list selector
	private Combo cboHistory;
	
	// Resource type selector controls
	private Label lblType;
	/**
	 * Public so outside code can read or set the chosen resource type; setting its text fires the
	 * modify handler that rebuilds the status choices.
	 */
	public Combo cboType;
	
	// View type selector controls
	private Label lblShow;	
	/**
	 * Public view selector; populateStatusCombo resets it to the live view whenever the resource
	 * type changes.
	 */
	public Combo cboShow;
	
	// Status selector controls
	private Label lblStatus;	
	/**
	 * Public status selector whose items depend on the chosen type and view, so it is refilled by
	 * populateStatusCombo rather than by populateCombos.
	 */
	public Combo cboStatus;
	/**
	 * Resource type the status list was last built for. It starts null, so the first type change
	 * always builds the list, and a repeated modify event for the same type is ignored.
	 */
	private String typeOfSelectors;
	
	// Toolbar separators and fillers
	private Label lblSep2;
	private Label lblSep3;
	private Label lblSep4;
	private Label lblSep5;
	private Label lblSep6;
	private Label lblSep7;
	private Label lblSep8;
	private Label lblFill1;
	private Label lblFill2;
	private Label lblFill3;
	
	// Status line
	private Label lblListStatus;
	
	// Editor request processor
	private IMSEditor imsEdt = null;
	
	// Main menu action fields
	private String mainMenuText = Messages.getString("IMSResourceEditor_4");
	/**
	 * Identifier passed with the menu text and items to hookMenu each time the page takes focus.
	 */
	private String mainMenuID = "com.renvolor.gpl.eclipse.editors.IMSResourceEditor";

	/**
	 * Menu actions mirror the toolbar buttons; each button and its action are enabled and disabled
	 * together throughout the class.
	 */
	private Action actionSummarize;
	private Action actionSaveDisplay;
	private Action actionDeleteDisplay;	
	private Action actionExport;
	private Action actionRefresh;
	private Action actionShowDiagnostics;
	
	// Saved display prefix and history list header for saved displays
	private static String savedDisplayPfx = Messages.getString("IMSplexCommandEditor_5");
	/**
	 * Header row that separates past addresses from saved displays in the history combo; rows
	 * below it are treated as saved displays.
	 */
	private static String savedDisplaysHeader = Messages.getString("IMSResourceEditor_6");

	// Response from host for last command sent
	private CSLResponse lastResponse = new CSLResponse();

	// Identifier for last comparator source 
	private int comparatorId = -1;
	
	// Filter controls
	private IToolBarUI filter;

	// Find controls
	private IToolBarUI find;
	
	// Flag to show whether a refresh is in progress
	private boolean refreshInProgress = false;
	
	// List of tabbable controls
	private List<Control> tabOrder;
	
	/**
	 * Initialize the editor with its driver and IMS request processor. 
	 */
    @Override
	public void init(
    	IEditorSite site, 
    	IEditorInput editorInput) 
    		throws PartInitException 
    {
        // super.init runs first; the lines after it use the inherited input, instance, driver and
        // environment fields.
        super.init(site, editorInput);
		// The cast means this editor accepts only an IMSEditorInput; any other input fails here
		// with a ClassCastException that init does not catch.
		input = (IMSEditorInput)editorInput;
		// The driver uses the connection server of the repository that owns the chosen IMS, and
		// the IMSEditor built next sends all requests through this driver.
		driver = new GPLDriver(instance, ((IMSEditorInput)input).getIMS().getRepository().getConnectionServer());
		imsEdt = new IMSEditor(driver, ((IMSEditorInput)input).getIMS());
		imsEdt.setInstance(instance);
		// Stores the driver and the repository in the shared environment map, each keyed by its
		// class's IDENTIFIER constant.
		environment.put(GPLDriver.IDENTIFIER, driver);
		environment.put(Repository.IDENTIFIER, ((IMSEditorInput)input).getIMS().getRepository());
    }
	
	/**
	 * Create part control.
	 * 
	 * @param parent A <code>Composite</code> surface on the editor page.
	 */
    @Override
	public void createPartControl(Composite parent)
	{  
    	// Stays null unless the editor input carries a prior item with an address for this page
    	// title; it is acted on only after the combos and the history list exist.
    	String priorAddress = null;
    	
        shell = parent.getShell();      
        // Four-column grid: the toolbar row and the selector row each span all four columns, and
        // the table and status line span three.
        GridLayout layMain = new GridLayout();
        layMain.verticalSpacing = 3;
        layMain.horizontalSpacing = 3;
        layMain.marginHeight = 2;
        layMain.marginWidth = 2;
        layMain.numColumns = 4;
        
        top = new Composite(parent, SWT.NONE);
        top.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        top.setLayout(layMain);
        
	    // enterListener
	    enterListener = new KeyListener()
	    {
    		@Override
			public void keyPressed(KeyEvent event)
    		{
    			// nothing
    		}
    		
    		@Override
			public void keyReleased(KeyEvent event)
    		{
        		// Enter refreshes only while the refresh button is enabled. That button is off
        		// while a request runs, so Enter presses on a selector combo cannot start
        		// overlapping jobs.
        		if ((event.keyCode == SWT.CR) && (btnRefresh.isEnabled()))
    				refreshList();
    		}
	    };
    	    	
        // Toolbar
        compToolbar = new Composite(top, SWT.NONE);
        // The toolbar row fills the full width and does not grow vertically.
        GridData gdToolbar = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gdToolbar.horizontalSpan = 4;
        compToolbar.setLayoutData(gdToolbar);
        
        GridLayout layToolbar = new GridLayout();
        layToolbar.marginLeft = 2;
        // The column count must also cover the controls that the filter and find helpers add.
        // GridLayout wraps any extra children onto a new row.
        layToolbar.numColumns = 22;
        layToolbar.marginWidth = 0;
        layToolbar.marginHeight = 0;
        layToolbar.horizontalSpacing = 1;
        compToolbar.setLayout(layToolbar);
        compToolbar.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        // History listbox
        cboHistory = new Combo(compToolbar, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridData gd_cboHistory = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_cboHistory.widthHint = 80;
        cboHistory.setLayoutData(gd_cboHistory);
        cboHistory.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
        cboHistory.setFont(new Font(parent.getDisplay(), Messages.getString("IMSResourceEditor_7"), 8, SWT.NORMAL)); //$NON-NLS-1$
        // The font created on the previous line is an operating-system resource that garbage
        // collection does not free, so the combo's dispose listener releases it. The table and the
        // status label use the same pattern.
        cboHistory.addDisposeListener(e -> cboHistory.getFont().dispose());
        cboHistory.setText(Messages.getString("IMSResourceEditor_8"));
        cboHistory.setToolTipText(Messages.getString("IMSResourceEditor_9"));
        // Screen readers get the tooltip as both the name and the description; every toolbar,
        // combo and the table below repeat this pattern.
        cboHistory.getAccessible().addAccessibleListener(new AccessibleAdapter()
        {
        	@Override
			public void getName(AccessibleEvent e)
        	{  e.result = cboHistory.getToolTipText();  }
        	@Override
			public void getDescription(AccessibleEvent e)
        	{  e.result = cboHistory.getToolTipText();  }});
        	
        // Any pick, including the blank row or the header row, goes to runHistorySelection, which
        // ignores rows that are not real entries.
        cboHistory.addSelectionListener(new SelectionAdapter()
        {
        	@Override
        	public void widgetSelected(SelectionEvent event)
        	{
        		runHistorySelection();
        	}
        });
        
        // Separator
        lblSep6 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
        lblSep6.setBackground(compToolbar.getBackground());
        GridData gdSep6 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gdSep6.widthHint = 5;
        gdSep6.heightHint = 20;
        lblSep6.setLayoutData(gdSep6);
        
        // Compare button
        tlbCompare = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
        tlbCompare.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        tlbCompare.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        // The listener sits on the ToolBar and reads the item's tooltip only when asked, so it
        // works even though btnCompare is assigned after this call.
        tlbCompare.getAccessible().addAccessibleListener(new AccessibleAdapter()
        {
        	@Override
			public void getName(AccessibleEvent e)
        	{  e.result = btnCompare.getToolTipText();  }
        	@Override
			public void getDescription(AccessibleEvent e)
        	{  e.result = btnCompare.getToolTipText();  }});
        
        btnCompare = new ToolItem(tlbCompare, SWT.NONE);
        btnCompare.setImage(compareImage);    	
        btnCompare.setToolTipText(Messages.getString("IMSResourceEditor_10"));
        btnCompare.addSelectionListener(new SelectionAdapter()
        {
        	// Opens the comparator for this editor's last registered source. comparatorId stays -1
        	// until refreshList or showSavedDisplay registers a list with visible rows.
        	@Override
			public void widgetSelected(SelectionEvent e)
        	{  instance.openComparator(comparatorId);  }});
        
        // Separator
        lblSep7 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
        lblSep7.setBackground(compToolbar.getBackground());
        GridData gdSep7 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gdSep7.widthHint = 5;
        gdSep7.heightHint = 20;
        lblSep7.setLayoutData(gdSep7);
        
        // Summary button
        tlbSummary = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
        tlbSummary.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        tlbSummary.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        tlbSummary.getAccessible().addAccessibleListener(new AccessibleAdapter()
        {
        	@Override
			public void getName(AccessibleEvent e)
        	{  e.result = btnSummary.getToolTipText();  }
        	@Override
			public void getDescription(AccessibleEvent e)
        	{  e.result = btnSummary.getToolTipText();  }});
        
        btnSummary = new ToolItem(tlbSummary, SWT.NONE);
        btnSummary.setImage(summaryImage);    	
        btnSummary.setToolTipText(Messages.getString("IMSResourceEditor_0"));
        btnSummary.addSelectionListener(new SelectionAdapter()
        {
        	@Override
			public void widgetSelected(SelectionEvent e)
        	{  summarizeList();  }});
        
        // Separator
        lblSep5 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
        lblSep5.setBackground(compToolbar.getBackground());
        GridData gdSep5 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gdSep5.widthHint = 5;
        gdSep5.heightHint = 20;
        lblSep5.setLayoutData(gdSep5);
		
    	// Filter Controls
		filter = new ListFilterUI();
		// ListFilterUI and FindUI add their own controls to the toolbar grid when create runs. The
		// order of these calls therefore fixes where they appear, and the editor passes itself as
		// the list they act on.
		filter.create(compToolbar, this);
        
        // Separator
        lblSep4 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
        lblSep4.setBackground(compToolbar.getBackground());
        GridData gdSep4 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gdSep4.widthHint = 5;
        gdSep4.heightHint = 20;
        lblSep4.setLayoutData(gdSep4);
		
    	// Find Controls
		find = new FindUI();
		find.create(compToolbar, this);
        
        // Separator
        lblSep3 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
        lblSep3.setBackground(compToolbar.getBackground());
        GridData gdSep3 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gdSep3.widthHint = 5;
        gdSep3.heightHint = 20;
        lblSep3.setLayoutData(gdSep3);
             
        // SaveDisplay button
        tlbSaveDisplay = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
        tlbSaveDisplay.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        tlbSaveDisplay.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        tlbSaveDisplay.getAccessible().addAccessibleListener(new AccessibleAdapter()
        {
        	@Override
			public void getName(AccessibleEvent e)
        	{  e.result = btnSaveDisplay.getToolTipText();  }
        	@Override
			public void getDescription(AccessibleEvent e)
        	{  e.result = btnSaveDisplay.getToolTipText();  }});
        
        btnSaveDisplay = new ToolItem(tlbSaveDisplay, SWT.NONE);
        btnSaveDisplay.setImage(saveResultsImage);    	
        btnSaveDisplay.setToolTipText(Messages.getString("IMSResourceEditor_22"));
        btnSaveDisplay.addSelectionListener(new SelectionAdapter()
        {
        	@Override
			public void widgetSelected(SelectionEvent e)
        	{  saveDisplay();  }});
        // Stays off until enableDisableControls finds a list with at least one visible row.
        btnSaveDisplay.setEnabled(false);
                
        // DeleteDisplay button
        tlbDeleteDisplay = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
        tlbDeleteDisplay.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        tlbDeleteDisplay.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        tlbDeleteDisplay.getAccessible().addAccessibleListener(new AccessibleAdapter()
        {
        	@Override
			public void getName(AccessibleEvent e)
        	{  e.result = btnDeleteDisplay.getToolTipText();  }
        	@Override
			public void getDescription(AccessibleEvent e)
        	{  e.result = btnDeleteDisplay.getToolTipText();  }});
        
        btnDeleteDisplay = new ToolItem(tlbDeleteDisplay, SWT.NONE);
        btnDeleteDisplay.setImage(deleteResultsImage);    	
        btnDeleteDisplay.setToolTipText(Messages.getString("IMSResourceEditor_23"));
        btnDeleteDisplay.addSelectionListener(new SelectionAdapter()
        {
        	@Override
			public void widgetSelected(SelectionEvent e)
        	{  deleteDisplay();  }});
        // Turned on only when a saved display is on screen, by showSavedDisplay or after a
        // successful saveDisplay.
        btnDeleteDisplay.setEnabled(false);
        
        // Export button
        tlbExport = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
        tlbExport.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        tlbExport.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        tlbExport.getAccessible().addAccessibleListener(new AccessibleAdapter()
        {
        	@Override
			public void getName(AccessibleEvent e)
        	{  e.result = btnExport.getToolTipText();  }
        	@Override
			public void getDescription(AccessibleEvent e)
        	{  e.result = btnExport.getToolTipText();  }});
        
        btnExport = new ToolItem(tlbExport, SWT.NONE);
        btnExport.setImage(exportImage);    	
        btnExport.setToolTipText(Messages.getString("IMSResourceEditor_24"));
        btnExport.addSelectionListener(new SelectionAdapter()
        {
        	@Override
			public void widgetSelected(SelectionEvent e)
        	{  export();  }});

        // Separator
        lblSep2 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
        lblSep2.setBackground(compToolbar.getBackground());
        GridData gdSep2 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gdSep2.widthHint = 5;
        gdSep2.heightHint = 20;
        lblSep2.setLayoutData(gdSep2);
        
    	// Help button
        tlbHelp = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
        tlbHelp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        tlbHelp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        tlbHelp.getAccessible().addAccessibleListener(new AccessibleAdapter()
        {
        	@Override
			public void getName(AccessibleEvent e)
        	{  e.result = btnHelp.getToolTipText();  }
        	@Override
			public void getDescription(AccessibleEvent e)
        	{  e.result = btnHelp.getToolTipText();  }});
        
        btnHelp = new ToolItem(tlbHelp, SWT.NONE);
        btnHelp.setImage(helpImage);
        btnHelp.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // Opens the help topic for this editor; setHelpContextId ties the same topic
                    // to the shell for context help.
                    PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.renvolor.gpl.eclipsehelp.concepts_resource_editor");
                }
            });
        
        // Tab order follows the toolbar from left to right.
        tabOrder = new LinkedList<Control>();
        // Keyboard tabbing inside the toolbar follows the visual order, with the filter and find
        // helpers supplying their own controls in between. The history combo and the refresh
        // button are not in this list.
        tabOrder.add(tlbCompare);
        tabOrder.add(tlbSummary);
        tabOrder.addAll(filter.getTabOrder());
        tabOrder.addAll(find.getTabOrder());
        tabOrder.add(tlbSaveDisplay);
        tabOrder.add(tlbDeleteDisplay);
        tabOrder.add(tlbExport);
        tabOrder.add(tlbHelp);
        // Applies the tab order; it must run after filter and find have been created so their tab
        // lists are populated.
        compToolbar.setTabList(tabOrder.toArray(new Control[tabOrder.size()]));

        // Command selector panel
        compSelections = new Composite(top, SWT.NONE);
        // Second row, holding the type, view and status selectors and the refresh button.
        GridData gdSelections = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gdSelections.horizontalSpan = 4;
        compSelections.setLayoutData(gdSelections);
        
        GridLayout laySelections = new GridLayout();
        laySelections.marginLeft = 2;
        // The row holds ten children (three labels, three combos, three fillers and the refresh
        // toolbar), so thirteen columns keep them all on one line with three cells to spare.
        laySelections.numColumns = 13;
        laySelections.marginWidth = 0;
        laySelections.marginHeight = 0;
        laySelections.horizontalSpacing = 1;
        compSelections.setLayout(laySelections);
        compSelections.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        // Resource type label
        lblType = new Label(compSelections, SWT.NONE);
        lblType.setText(Messages.getString("IMSResourceEditor_25"));
        lblType.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));		       
    		
        // Resource type listbox
        cboType = new Combo(compSelections, SWT.READ_ONLY);
        cboType.setVisibleItemCount(20);
        GridData gd_cboType = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
        cboType.setLayoutData(gd_cboType);
        cboType.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        cboType.setToolTipText(Messages.getString("IMSResourceEditor_26"));
        cboType.getAccessible().addAccessibleListener(new AccessibleAdapter()
        {
        	@Override
			public void getName(AccessibleEvent e)
        	{  e.result = cboType.getToolTipText();  }
        	@Override
			public void getDescription(AccessibleEvent e)
        	{  e.result = cboType.getToolTipText();  }});
        cboType.addKeyListener(enterListener);
        // Fires both on a user choice and on programmatic setText. populateStatusCombo skips the
        // rebuild when the type is unchanged.
        cboType.addModifyListener(new ModifyListener()
        {
        	@Override
			public void modifyText(ModifyEvent e)
        	{
        		populateStatusCombo();
        	}
        });
        
        // Fill to right-align
        lblFill1 = new Label(compSelections, SWT.NONE);
        lblFill1.setText("");
        // Each filler grabs spare width, so the three fillers share the extra space evenly and
        // spread the selector groups across the row.
        lblFill1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        lblFill1.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        
        // View type label
        lblShow = new Label(compSelections, SWT.NONE);
        lblShow.setText(Messages.getString("IMSResourceEditor_28"));
        lblShow.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

        // View type listbox
        cboShow = new Combo(compSelections, SWT.READ_ONLY);
        cboShow.setVisibleItemCount(10);
        GridData gd_cboShow = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
        cboShow.setLayoutData(gd_cboShow);
        cboShow.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        cboShow.setToolTipText(Messages.getString("IMSResourceEditor_29"));
        cboShow.getAccessible().addAccessibleListener(new AccessibleAdapter()
        {
        	@Override
			public void getName(AccessibleEvent e)
        	{  e.result = cboShow.getToolTipText();  }
        	@Override
			public void getDescription(AccessibleEvent e)
        	{  e.result = cboShow.getToolTipText();  }});
        cboShow.addKeyListener(enterListener);
         
        // Fill to right-align
        lblFill2 = new Label(compSelections, SWT.NONE);
        lblFill2.setText("");
        lblFill2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        lblFill2.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        
	    // Status label
	    lblStatus = new Label(compSelections, SWT.NONE);
	    lblStatus.setText(Messages.getString("IMSResourceEditor_31"));
	    lblStatus.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

	    // Status listbox
        cboStatus = new Combo(compSelections, SWT.READ_ONLY);
        cboStatus.setVisibleItemCount(10);
        cboStatus.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1,1));
        cboStatus.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        cboStatus.setToolTipText(Messages.getString("IMSResourceEditor_32"));
        cboStatus.getAccessible().addAccessibleListener(new AccessibleAdapter()
        {
        	@Override
			public void getName(AccessibleEvent e)
        	{  e.result = cboStatus.getToolTipText();  }
        	@Override
			public void getDescription(AccessibleEvent e)
        	{  e.result = cboStatus.getToolTipText();  }});
        cboStatus.addKeyListener(enterListener);

        // Fill to right-align
        lblFill3 = new Label(compSelections, SWT.NONE);
        lblFill3.setText("");
        lblFill3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        lblFill3.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        
        // Refresh button
       tlbRefresh = new ToolBar(compSelections, SWT.FLAT | SWT.RIGHT);
       tlbRefresh.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
       tlbRefresh.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
       tlbRefresh.getAccessible().addAccessibleListener(new AccessibleAdapter()
       {
    	   @Override
		public void getName(AccessibleEvent e)
    	   {  e.result = btnRefresh.getToolTipText();  }
    	   @Override
		public void getDescription(AccessibleEvent e)
    	   {  e.result = btnRefresh.getToolTipText();  }});
       
       btnRefresh = new ToolItem(tlbRefresh, SWT.NONE);
       btnRefresh.setImage(refreshImage);    	
       btnRefresh.setToolTipText(Messages.getString("IMSResourceEditor_37"));
       btnRefresh.addSelectionListener(new SelectionAdapter()
        {
        	@Override
			public void widgetSelected(SelectionEvent e)
        	{
        		// Repeats the guard from the Enter listener so a click during a running request
        		// does nothing.
        		if (btnRefresh.isEnabled())
        			refreshList();
        	}
        });
        
        // The response panel
        tblResponse = new Table(top, SWT.MULTI | SWT.FULL_SELECTION);
        // The table takes three of the four columns and all of the spare height, so it grows with
        // the editor.
        tblResponse.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        tblResponse.setHeaderVisible(true);
        tblResponse.setLinesVisible(true);
        tblResponse.setFont(new Font(parent.getDisplay(), Messages.getString("IMSResourceEditor_38"), 8, SWT.NORMAL));
        tblResponse.addDisposeListener(e -> tblResponse.getFont().dispose());
        tblResponse.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
        tblResponse.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        tblResponse.getAccessible().addAccessibleListener(new AccessibleAdapter()
        {
        	@Override
			public void getName(AccessibleEvent e)
        	{  e.result = tblResponse.getToolTipText();  }
        	@Override
			public void getDescription(AccessibleEvent e)
        	{  e.result = tblResponse.getToolTipText();  }});
        
        // The custom viewer receives the editor site and this editor; the content and label
        // providers render a DisplayList into table rows and columns.
        tbvResponse = new TableViewer(tblResponse, getEditorSite(), this);
        tbvResponse.setInstance(instance);
        tbvResponse.setContentProvider(new DisplayListContentProvider());
        DisplayListLabelProvider lblProvider = new DisplayListLabelProvider();
        lblProvider.setTable(tblResponse);
        tbvResponse.setLabelProvider(lblProvider);
        tbvResponse.addPositionChangedListener(this);
        // The context menu is rebuilt on every selection change, so its entries match the rows now
        // selected.
        tbvResponse.addSelectionChangedListener(new ISelectionChangedListener()
        {
        	@Override
			public void selectionChanged(SelectionChangedEvent event)
        	{
        		buildContextMenu(tbvResponse);
        	}
        });
        // These flags switch on layout management, create and update in the viewer but leave
        // zero-column hiding off; allowCreate and allowUpdate below further limit create and
        // update by view type.
        tbvResponse.setAllowManageListLayout(true);
        tbvResponse.setAllowHideZeroColumns(false);
        tbvResponse.setAllowCreate(true);
        tbvResponse.setAllowUpdate(true);
        // Registers the viewer with the base editor, whose shared operations act on it.
        setTableViewer(tbvResponse);
        
        // Status line
        lblListStatus = new Label(top, SWT.RIGHT);
        lblListStatus.setAlignment(SWT.RIGHT);
        // Right-aligned status line under the table; positionChanged writes the run time and
        // position into it.
        GridData gd_lblRunTime = new GridData(SWT.RIGHT, SWT.TOP, true, false, 3, 1);
        gd_lblRunTime.widthHint = 200;
        lblListStatus.setLayoutData(gd_lblRunTime);
        lblListStatus.setFont(new Font(parent.getDisplay(), Messages.getString("IMSResourceEditor_39"), 7, SWT.NORMAL));
        lblListStatus.addDisposeListener(e -> lblListStatus.getFont().dispose());
        lblListStatus.setText("");
        lblListStatus.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        
        // Tab order        
        top.setTabList(new Control[] {
        			compSelections,
        			tblResponse,
        			compToolbar});
        
		// Set help context id
		setHelpContextId();
		
		// Add items to combo boxes
		populateCombos();
		
		// main menu actions
		createMenuActions();
		
		// Preserve last edit state
		if (((IMSEditorInput)input).getPriorItem() != null)
			priorAddress = ((IMSEditorInput)input).getPriorItem().getEditorAddress(getPageTitle());
		// The history must be filled before the prior address can be matched against its rows.
		repopulateHistoryList(); 
		if (priorAddress != null)
		{
			// A prior address without ".." is treated as a saved-display name and matched against
			// the prefixed rows. One with ".." is a resource address such as "A..B..C" and is
			// replayed as a request.
			if (priorAddress.indexOf("..") <0)
			{
				// The loop does not stop at a match, so the last matching row is selected; if none
				// matches, nothing is selected and runHistorySelection returns without acting.
				for (int idx = 0; idx < cboHistory.getItemCount(); idx++)
					if (cboHistory.getItem(idx).equals(IMSEditor.savedDisplayPfx + priorAddress))
						cboHistory.select(idx);
			}
			else
			{
				// newView gives the request processor this address, then the address is put at
				// index 0 and selected, and runHistorySelection passes that index 0 on as the
				// prior-command sequence.
				imsEdt.newView(priorAddress, priorAddress);
				cboHistory.add(priorAddress, 0);
				cboHistory.setText(priorAddress);
				cboHistory.select(0);
			}
			// Replays the chosen row, either as a request or as a saved-display restore.
			runHistorySelection();
		}
	}
	
	// Execute selection on history list
	private void runHistorySelection()
	{
		int savedIdx = -1;
		boolean withinSavedDisplays = false;
		int savedHeaderItem = -1;
		boolean goodItem = false;
		
		// Check if this is a current items or a saved display
		for (int idx = 0; idx < cboHistory.getItemCount(); idx++)
		{
			// One pass records where the saved-displays header sits and whether the combo text
			// equals any row.
			if (cboHistory.getItem(idx).equals(IMSResourceEditor.savedDisplaysHeader))
				savedHeaderItem = idx;
			if (cboHistory.getText().equals(cboHistory.getItem(idx)))
				goodItem = true;
		}
		// The header and the blank spacer row are not entries, so picking either one does nothing.
		if ((cboHistory.getText().equals(IMSResourceEditor.savedDisplaysHeader)) ||
			(cboHistory.getText().equals("")))
			goodItem = false;
		if (!goodItem)
			return;
		// Rows after the header are saved displays. With two addresses and one saved display the
		// items are address, address, blank, header, saved name; the header is index 3, so
		// selecting index 4 counts as a saved display.
		if ((savedHeaderItem >= 0) && (cboHistory.getSelectionIndex() > savedHeaderItem))
		{
			withinSavedDisplays = true;
			savedIdx = cboHistory.getSelectionIndex() - savedHeaderItem - 1;
		}
		
		// Enter request
		btnRefresh.setEnabled(false);
		actionRefresh.setEnabled(false);
		cboHistory.setEnabled(false);
		if (!withinSavedDisplays)
		{
			// The combo index doubles as the prior-command sequence. This works because
			// repopulateHistoryList adds the editor's address list first, in order, before any
			// blank row or saved-display entries.
			// The chosen address becomes current only inside the refresh job, so it is read here.
			String address = imsEdt.getPriorAddress(cboHistory.getSelectionIndex());
			// Sequence mode: refreshList replays the stored command instead of reading the
			// selectors.
			refreshList("", "", cboHistory.getSelectionIndex());
			// Selectors are cleared and then refilled from the address, so an address without the
			// delimiter leaves them blank.
			clearSelectors();
			if (address.indexOf(IMSEditor.cmdDelimiter) >= 0)
			{
				// An address such as "A..B..C" yields tokens A, B and C for type, show and status;
				// setComboSelection adds any token the combo does not list yet.
				String[] tokens = address.split(Pattern.quote(".."));
				if (tokens.length > 0)
					setComboSelection(cboType, tokens[0]);
				if (tokens.length > 1)
					setComboSelection(cboShow, tokens[1]);
				if (tokens.length > 2)
					setComboSelection(cboStatus, tokens[2]);
			}
			// Records the replayed address as this page's open item under the IMS title and page
			// title.
			instance.setOpenItem(
					((IMSEditorInput)input).getIMS().getFullTitle(), 
					getPageTitle(), 
					address);				
		}
		else
			new SavedDisplayManager(instance).restore(
					imsEdt.getSavedDisplayFilename(
							cboHistory.getText().substring(savedDisplayPfx.length()), "r"), 
					this, 
					btnDeleteDisplay);
	}
	
	/**
	 * Update controls with a saved display
	 */
	public void showSavedDisplay(Object savedDisplay)
	{
		// Two kinds of saved display reach this method, and each restores the list differently.
		if (SavedIMSEditorDisplay.class.isInstance(savedDisplay))
		{
			// Reopens the saved file by the name in the history text minus the prefix, and refills
			// the three selectors and the table from it.
			SavedIMSEditorDisplay disp = 
					new SavedIMSEditorDisplay(instance,
							imsEdt.getSavedDisplayFile(
									instance, 
									cboHistory.getText().substring(savedDisplayPfx.length()), 
									"r"));
			cboType.setText(disp.getResourceType());
			cboShow.setText(disp.getViewType());
			cboStatus.setText(disp.getStatusType());
			tbvResponse.refresh(disp.getList());
			lastResponse = disp.getResponse();
			// The previous comparator source is dropped first; a new one is registered only when
			// the restored list has visible rows.
			instance.deregisterComparatorSource(comparatorId);
			if (disp.getList().getVisibleRowCount() > 0)
				comparatorId = instance.registerComparatorSource(new ComparatorSource(disp.getTitle(), disp.getList()));			
		}
		else
		{
			// Here the table already holds the restored list, so only the response stored under
			// the "response" key by saveDisplay is read back, and the comparator source is built
			// from the table's own list.
			lastResponse = (CSLResponse)((SavedDisplay)savedDisplay).getExtraData("response");
			instance.deregisterComparatorSource(comparatorId);
			if (tbvResponse.getList().getVisibleRowCount() > 0)
				comparatorId = instance.registerComparatorSource(
						new ComparatorSource(tbvResponse.getList().getTitle(), tbvResponse.getList()));
		}
		// The delete button keeps the restored display object, and deleteDisplay reads it back
		// from there.
		btnDeleteDisplay.setEnabled(true);
		actionDeleteDisplay.setEnabled(true);
		btnDeleteDisplay.setData(savedDisplay);
		// Kept under the IMS, as dispose removes it, with the display's name, as a restart reads it.
		instance.setOpenItem(
				((IMSEditorInput)input).getIMS().getFullTitle(), 
				getPageTitle(), 
				cboHistory.getText().substring(savedDisplayPfx.length()));				
		// Re-enables what runHistorySelection turned off before the restore began.
		btnRefresh.setEnabled(true);
		actionRefresh.setEnabled(true);
		cboHistory.setEnabled(true);
		enableDisableControls();
	}
		
	/**
	 * Set the keyboard focus.
	 */
    @Override
	public void setFocus()
	{
    	// On each focus the main menu is hooked again and the parent editor's selection provider
    	// is pointed at this page's table viewer, so selections come from the page now in use.
    	hookMenu(mainMenuText, mainMenuID, mainMenuItems);
    	((IMSEditorInput)input).getParentEditor().
    		getSelectionProvider().setSelectionProvider(getSelectionProvider());
    	setHelpContextId();
	}
    
    /**
     * Sets the help context id.
     */
    private void setHelpContextId()
    {
    	// Ties the help topic to the shell so context help opens this editor's page.
    	PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "com.renvolor.gpl.eclipsehelp.concepts_resource_editor");	
    }
    
    /**
     * Create main menu actions
     */
	private void createMenuActions()
	{
		// Each action just calls the same method as its toolbar button, so menu and toolbar behave
		// alike.
		actionSummarize = new Action()
		{
			@Override
			public void run()
			{ summarizeList(); }
		};
		actionSummarize.setText(Messages.getString("IMSResourceEditor_1"));
		actionSummarize.setToolTipText(actionSummarize.getText());

		actionSaveDisplay = new Action()
		{
			@Override
			public void run()
			{ saveDisplay(); }
		};
		// Labels are copied from the button tooltips, so this method must run after the buttons
		// exist; createPartControl calls it after building them.
		actionSaveDisplay.setText(btnSaveDisplay.getToolTipText());
		actionSaveDisplay.setToolTipText(btnSaveDisplay.getToolTipText());
		actionSaveDisplay.setEnabled(false);

		actionDeleteDisplay = new Action()
		{
			@Override
			public void run()
			{ deleteDisplay(); }
		};
		actionDeleteDisplay.setText(btnDeleteDisplay.getToolTipText());
		actionDeleteDisplay.setToolTipText(btnDeleteDisplay.getToolTipText());
		actionDeleteDisplay.setEnabled(false);

		actionExport = new Action()
		{
			@Override
			public void run()
			{ export(); }
		};
		actionExport.setText(btnExport.getToolTipText());
		actionExport.setToolTipText(btnExport.getToolTipText());

		actionRefresh = new Action()
		{
			@Override
			public void run()
			{ refreshList(); }
		};
		actionRefresh.setText(btnRefresh.getToolTipText());
		actionRefresh.setToolTipText(btnRefresh.getToolTipText());

		// The diagnostics dialog shows lastResponse as it is at the time of the click, which is
		// the reply to the most recent request or restore.
		actionShowDiagnostics = new Action()
		{
			@Override
			public void run()
			{ 
				CSLCommandDiagnosticsDialog dialog = new CSLCommandDiagnosticsDialog(shell, lastResponse);
				dialog.open(); 
			}
		};
		actionShowDiagnostics.setText(Messages.getString("IMSResourceEditor_46"));
		actionShowDiagnostics.setToolTipText(Messages.getString("IMSResourceEditor_47"));

		// Build the menu
		mainMenuItems.add(actionRefresh);
		mainMenuItems.add(new Separator());
		mainMenuItems.addAll(filter.getMainMenuContribution());
		mainMenuItems.add(actionSummarize);
		mainMenuItems.add(new Separator());
		mainMenuItems.addAll(find.getMainMenuContribution());
		mainMenuItems.add(new Separator());
		mainMenuItems.add(new Separator());
		mainMenuItems.add(actionSaveDisplay);
		mainMenuItems.add(actionDeleteDisplay);
		mainMenuItems.add(actionExport);
		mainMenuItems.add(new Separator());
		mainMenuItems.add(actionShowDiagnostics);
	}
	
	// Set combo selection
	private void setComboSelection(Combo combo, String text)
	{
		// Selects the first item equal to text. If there is none, text is inserted at index 0 and
		// selected; for example "X" missing from [A, B] gives [X, A, B] with X chosen, and the
		// added item stays in the combo afterwards.
		boolean fnd = false;
		
		for (int idx = 0; idx < combo.getItemCount(); idx++)
		{
			if (combo.getItem(idx).equals(text))
			{
				fnd = true;
				combo.select(idx);
				combo.setText(text);
				break;
			}
		}
		if (!fnd)
		{
			combo.add(text, 0);
			combo.select(0);
			combo.setText(text);
		}
	}
	
	/**
	 * Add items to the resource type and view type combo boxes
	 */
	private void populateCombos()
	{
		// Type and view choices come from the request processor once at creation; the status combo
		// is filled later, on each type change.
		ArrayList<String> options = imsEdt.getResourceTypeSelections();
		Iterator<String> itOpt = options.iterator();
		while(itOpt.hasNext())
			cboType.add(itOpt.next());
		
		options = imsEdt.getViewTypeSelections();
		itOpt = options.iterator();
		while(itOpt.hasNext())
			cboShow.add(itOpt.next());
	}
	
	/**
	 * Populate status combo box based on selected resource
	 * and view types.
	 */
	private void populateStatusCombo()
	{
		boolean textFnd = false;

		// A late Modify of the type (GTK delivers the one from clearSelectors' deselectAll after the
		// history handler has set the selectors) is not a change of type and rebuilds nothing.
		if (cboType.getText().equals(typeOfSelectors)) return;
		// Records the type before rebuilding so a repeated modify event for it returns early.
		typeOfSelectors = cboType.getText();
		// Setting the view to live first means the status options fetched below are those for the
		// live view.
		cboShow.setText(IMSEditor.viewTypeLive);
		// The current status is saved before removeAll clears the combo, so it can be kept if the
		// new type still offers it.
		String status = cboStatus.getText();
		cboStatus.removeAll();
		ArrayList<String> options = 
				IMSplexEditor.getStatusTypeSelections(
						cboType.getText(), 
						cboShow.getText());
		textFnd = options.contains(status);
		Iterator<String> itOpt = options.iterator();
		while(itOpt.hasNext())
			cboStatus.add(itOpt.next());
		// Keeps the earlier status when it is among the new options, otherwise falls back to the
		// all-status choice; for example "S" survives a type change only if the new list contains
		// "S".
		cboStatus.setText(textFnd ? status : IMSplexEditor.statusTypeAll);
		// Lays out the selector row again because the combo widths change with their contents.
		compSelections.layout(true);				
	}
	
	/**
	 * Refresh 
	 */
	public void refresh()
	{
		// Refreshes from the current selectors with no prior-command sequence.
		refreshList();
	}
	
	/**
	 * Refresh the list viewer.<p>
	 * Interface point for add, delete and update operations. 
	 */
	@Override
	public void refresh(boolean maintainPosition, boolean maintainSelection)
	{
		// A sequence of -1 means the request is built from the selector combos rather than from
		// history.
		refreshList("", "", -1, maintainPosition, maintainSelection);
	}
	
	@Override
	public void refresh(
			String type, 
			String show, 
			String status, 
			boolean maintainPosition, 
			boolean maintainSelection)
	{
		// Type is set first because its modify handler can reset the view and rebuild the status
		// list; setting view and status afterwards keeps the values passed in.
		cboType.setText(type);
		cboShow.setText(show);
		cboStatus.setText(status);
		refreshList("", "", -1, maintainPosition, maintainSelection);
	}
	
	/**
	 * Send off new request
	 */
	private void refreshList()
	{
		// Empty command and caption with sequence -1 means a selector-driven request.
		refreshList("", "", -1);
	}
	
	/**
	 * Execute resource update using specified command 
	 * 
	 * @param command A pre-built command
	 * @param addressCaption A caption for the command
	 */
	public void refreshList(
			String command, 
			String addressCaption, 
			int priorSeq)
	{
		// This overload does not keep the table's scroll position or selection.
		refreshList(command, addressCaption, priorSeq, false, false);
	}
	
	/**
	 * Execute resource update using specified command 
	 * 
	 * @param command A pre-built command
	 * @param addressCaption A caption for the command
	 */
	public void refreshList(
			final String command, 
			final String addressCaption, 
			final int priorSeq,
			boolean maintainPosition,
			boolean maintainSelection)
	{
		// Widget values are copied into finals on the UI thread because the job body runs on a
		// worker thread, where SWT widgets must not be touched.
		final String type = cboType.getText();
		final String search = "";
		final String show = cboShow.getText();
		final String status = cboStatus.getText();
		final String cmd = command;
		final String capt = addressCaption;
		final int seq = priorSeq;
		// An empty message means the selection passed validation; any text blocks the request and
		// is shown as an error.
		String msg = "";
		
		// Reset certain controls
		btnDeleteDisplay.setEnabled(false);
		actionDeleteDisplay.setEnabled(false);
		// Compare and export are disabled when the compare view is chosen, and enabled for any
		// other view.
		btnCompare.setEnabled(!cboShow.getText().equals(IMSplexEditor.viewTypeCompare));
		btnExport.setEnabled(!cboShow.getText().equals(IMSplexEditor.viewTypeCompare));
		actionExport.setEnabled(!cboShow.getText().equals(IMSplexEditor.viewTypeCompare));
		closeSummary();
		
		// Set indicator that refresh is in progress
		refreshInProgress = true;
		enableDisableControls();
		
		// Basic validation
		if (seq < 0)
		{
			// Only selector-driven requests are validated. A pre-built command also clears the
			// selectors, because their values do not describe that command.
			msg = imsEdt.validateResourceSelection(type, show);
			if (cmd.length() != 0)
			{
				// Clear selectors
				clearSelectors();
			}
		}
		else
		{
			// Replaying a history entry whose command has no delimiter clears the selectors,
			// because it did not come from them.
			if (imsEdt.getPriorCommand(seq).indexOf(IMSEditor.cmdDelimiter) < 0)
				clearSelectors();
		}
		
		if (msg.length() == 0)
		{
			// Refresh and history are locked only once a job will really run; the validation-error
			// path below never locks them.
			btnRefresh.setEnabled(false);
			actionRefresh.setEnabled(false);
			cboHistory.setEnabled(false);
			Job job = new Job(Messages.getString("IMSResourceEditor_51"))
			{
				@Override
				protected IStatus run(IProgressMonitor monitor)
				{
					// The list comes from one of three sources: the selectors when there is no
					// command and no sequence, a pre-built command with its caption, or a replayed
					// prior command when a sequence is given.
					final DisplayList resourceList;
					if (seq < 0)
					{
						if (cmd.length() == 0)
							resourceList = imsEdt.getResourcesAsList(type, "", show, status);
						else
							resourceList = imsEdt.runCommand(cmd, capt);
					}
					else
						resourceList = imsEdt.runPriorCommand(seq);
					// The response is stored right after the request, so the diagnostics action
					// shows the reply to this request.
					lastResponse = imsEdt.getLastResponse();
					// asyncExec hands the table update back to the UI thread, because the job
					// thread cannot touch widgets.
					Display.getDefault().asyncExec(new Runnable()
					{
						@Override
						public void run()
						{
							// The page may have been closed while the job ran.
							if (tblResponse.isDisposed()) return;
							// The outer refresh runs the inner runnable while honouring the
							// maintainPosition and maintainSelection flags.
							tbvResponse.refresh(
									new Runnable()
									{
										@Override
										public void run()
										{
											// The inherited cache is cleared before the new list
											// is shown.
											cache.clear();
											tbvResponse.refresh(resourceList);
											filter.apply();
											// The history is rebuilt because the request
											// processor's address list may now hold this request,
											// and the combo text is set to the processor's current
											// address.
											repopulateHistoryList();
											cboHistory.setText(imsEdt.getCurrentAddress());
											instance.setOpenItem(
													((IMSEditorInput)input).getIMS().getFullTitle(), 
													getPageTitle(), 
													imsEdt.getCurrentAddress());				
											// The old comparator source is dropped; a new one
											// named from the IMS display name, a slash and the
											// history text is registered only when rows are
											// visible.
											instance.deregisterComparatorSource(comparatorId);
											if (resourceList.getVisibleRowCount() > 0)
											{
												comparatorId = instance.registerComparatorSource(
														new ComparatorSource(
																((IMSEditorInput)input).getIMS().getDisplayName() + "/" + cboHistory.getText(), 
																resourceList));			
											}
											// Unlocks the controls and clears the flag before
											// enableDisableControls, so filter, find and save
											// follow the new list.
											btnRefresh.setEnabled(true);
											actionRefresh.setEnabled(true);
											cboHistory.setEnabled(true);
											refreshInProgress = false;
											enableDisableControls();
										}
									}, 
									maintainPosition, 
									maintainSelection);
						}
					});
					// The job reports OK once the UI update is queued, which can be before that
					// update has run.
					return Status.OK_STATUS;
				}
			};
			// SHORT priority asks the job manager to run this interactive request ahead of longer
			// jobs.
			job.setPriority(Job.SHORT);
			job.schedule();
		}
		else
		{
			// On a validation error the refresh button and history were never locked, so only the
			// flag is reset and the controls are re-enabled.
			MessageDialog.openError(shell, Messages.getString("IMSResourceEditor_53"), msg);					
			refreshInProgress = false;
			enableDisableControls();
		}
	}
	
	/**
	 * Clear selectors for resource-based display 
	 */
	private void clearSelectors()
	{
		// Both calls are made on each combo: clearSelection clears any text selection and
		// deselectAll clears the selected item. The view combo is left as it is.
		cboType.clearSelection();
		cboType.deselectAll();
		cboStatus.clearSelection();
		cboStatus.deselectAll();
	}
	
	/*
	 * Repopulate history list with saved addresses and saved displays
	 */
	private void repopulateHistoryList()
	{
		// The address list is added first and in order, so a row's index equals its prior-command
		// sequence, which runHistorySelection relies on.
		ArrayList<String> historyAddr = imsEdt.getAddressList();
		int cnt;
		
		// Repopulate address cache
		cboHistory.removeAll();
		for (cnt = 0; cnt < historyAddr.size(); cnt++)
			cboHistory.add(historyAddr.get(cnt));
		historyAddr = 
				new SavedDisplayManager(instance).
						getEditorSavedDisplays(imsEdt.getSavedDisplayPrefix("r"));
		// The blank spacer and the header are added only when saved displays exist; with two
		// addresses and three saved displays the combo holds seven rows, with the header at index
		// 3.
		if (historyAddr.size() > 0)
		{
			cboHistory.add("");
			cboHistory.add(savedDisplaysHeader);
		}
		for (cnt = 0; cnt < historyAddr.size(); cnt++)
			cboHistory.add(IMSEditor.savedDisplayPfx + historyAddr.get(cnt));
	}
	
	/** 
	 * Update TableViewer with current position information.
	 * 
	 * @param viewer TableViewer.
	 * @param newPosition New position.
	 */
    public void positionChanged(
    	com.renvolor.framework.eclipse.widgets.TableViewer viewer, 
    	String newPosition)
    {
    	// Shows the list's run time, followed by "; " and the new position when there is one; with
    	// no list in the viewer the label is left unchanged.
    	if (tbvResponse.getInput() != null)
    	{  
    		String status = ((DisplayList)tbvResponse.getInput()).getTimeRun();
    		if (newPosition.length() > 0)
    			status = status + "; " + newPosition;
    		lblListStatus.setText(status);
    	}
    }
	
	/**
	 * Clean up listener.
	 */
	@Override
	public void dispose()
	{
		// Drops this editor's comparator source and its position listener before the page goes
		// away.
		instance.deregisterComparatorSource(comparatorId);
		tbvResponse.removePositionChangedListener(this);
		// The open-item entry is removed only when the page closes on its own; while the workbench
		// is closing, the entry set by setOpenItem is left in place.
		if (!getSite().getWorkbenchWindow().getWorkbench().isClosing())
			instance.removeOpenItem(
					((IMSEditorInput)input).getIMS().getFullTitle(), 
					getPageTitle());		
		filter.dispose();
		find.dispose();			
		// super.dispose runs last, after the filter and find helpers have released their
		// resources.
		super.dispose();
	}
		
	/**
	 * Save current display.
	 */
	private void saveDisplay() 
	{
		// The dialog loop runs until a display is saved or the user cancels.
		boolean needDesc = true;
		String desc = "";
		String msg = "";
		SavedDisplayManager mgr = new SavedDisplayManager(instance);
		Map<String, String> viewers = new HashMap<String, String>();
		Map<String, Object> extra = new HashMap<String, Object>();
		
		// One dialog instance is reused on each pass, so the text typed last time is still there
		// after an error.
		InputDialog inpDlg = new InputDialog(
				shell, 
				Messages.getString("IMSResourceEditor_58"), 
				Messages.getString("IMSResourceEditor_59"), 
				"",
				null);
		while (needDesc)
		{
			msg = "";
			int ret = inpDlg.open();
			if (ret == InputDialog.OK)
			{
				// The name is trimmed; a blank name just reopens the dialog with no message.
				desc = inpDlg.getValue().trim();
				if (desc.length() > 0)
				{
					boolean goodDesc = true;
					// Checks in order: valid file name, no command delimiter, then overwrite
					// confirmation. The first failure sets the message and stops the save.
					if (!(new StringEditor(desc).isValidFilename()))
					{
						msg = Messages.getString("IMSResourceEditor_62") + 
							  "\\/:*?\"<>|";
						goodDesc = false;
					}
					else if (desc.indexOf(IMSEditor.cmdDelimiter) >= 0)
					{
						// The name is refused if it contains the command delimiter, which
						// separates the parts of an address.
						msg = Messages.getString("IMSResourceEditor_63") + 
								IMSEditor.cmdDelimiter + 
								Messages.getString("IMSResourceEditor_64");
						goodDesc = false;
					}
					else if (mgr.displayExists(imsEdt.getSavedDisplayFilename(desc, "r")) &&
						!MessageDialog.openQuestion(
							getSite().getShell(), 
							Messages.getString("IMSResourceEditor_65"), 
							Messages.getString("IMSResourceEditor_66") + desc + 
							Messages.getString("IMSResourceEditor_67")))
					{
						// Declining the overwrite leaves the message empty, so no error is shown
						// and the dialog simply reopens.
						goodDesc = false;
					}
					
					if (goodDesc)
					{
						// These control names match fields of this class, and viewers maps the
						// table viewer's name to an empty value.
						String[] ctls = {"cboType", "cboShow", "cboStatus", "tbvResponse"};
						viewers.put("tbvResponse", "");
	
						// Save extra data
						extra.put("response", lastResponse);
						// The manager returns an empty string on success; any other text is shown
						// as an error and the loop asks again.
						msg = mgr.save(
								((IMSEditorInput)input).getIMS().getDisplayName(),
								imsEdt.getSavedDisplayFilename(desc, "r"), 
								desc, 
								this, 
								ctls, 
								viewers, 
								extra,
								DisplayListDeserializer.class.getName());
						if (msg.length() == 0)
						{
							needDesc = false;
							repopulateHistoryList();
							cboHistory.setText(IMSEditor.savedDisplayPfx + desc);
	
							// Reset delete button
							Object sd = mgr.retrieveDisplay(
									imsEdt.getSavedDisplayFilename(desc, "r"), 
									this, 
									false);
							// Reading the new display back arms the delete button with it, just as
							// showSavedDisplay does after a restore.
							if (sd != null)
							{
								btnDeleteDisplay.setData(sd);
								btnDeleteDisplay.setEnabled(true);
								actionDeleteDisplay.setEnabled(true);
							}
							enableDisableControls();
						}
						else
							MessageDialog.openError(shell, Messages.getString("IMSResourceEditor_69"), msg);
					}
					else if (msg.length() > 0)
						MessageDialog.openError(shell, Messages.getString("IMSResourceEditor_70"), msg);
				}
			}
			else
				needDesc = false;
		}
	}
	
	/**
	 * Write displayed results to specified file
	 */
	private void export() 
	{
		String[] filterNames = {Messages.getString("IMSResourceEditor_71"),
				                Messages.getString("IMSResourceEditor_72")};
		String[] filterExtensions = {Messages.getString("IMSResourceEditor_73"),
				                     Messages.getString("IMSResourceEditor_74")};
		String defaultFilename = Messages.getString("IMSResourceEditor_75");

		// Set default filename
		if (cboHistory.getText().startsWith(Messages.getString("IMSEditor_32")))
			defaultFilename += cboHistory.getText().substring(Messages.getString("IMSEditor_32").length());
		else
			defaultFilename += cboHistory.getText();
	
		// The default file name is a fixed base plus the history text, with a known prefix
		// stripped when present.
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
	    dialog.setFilterNames(filterNames);
	    dialog.setFilterExtensions(filterExtensions);
	    dialog.setFileName(defaultFilename);
	    dialog.setFilterIndex(0);
	    // With overwrite set, the dialog itself asks before replacing an existing file.
	    dialog.setOverwrite(true);
	    dialog.setText(Messages.getString("IMSResourceEditor_76"));
	    String filePath = dialog.open();
	    if(filePath != null)
	    {
	    	// Save the data
	    	ExportHelper helper = new ExportHelper(instance);
	    	// Exports the viewer's input together with the selected rows; a false result shows an
	    	// error dialog.
	    	if (!helper.export(tbvResponse.getInput(), filePath, tbvResponse.getSelectedListRows()))
	    		MessageDialog.openError(shell, Messages.getString("IMSResourceEditor_77"),
	    				Messages.getString("IMSResourceEditor_78"));    		
	    }
	}
	
	/**
	 * Delete current display.
	 */
	private void deleteDisplay() 
	{
		// The manager is used only for the generic saved-display kind.
		SavedDisplayManager mgr = new SavedDisplayManager(instance);
		
		// Get display title
		String title;
		// The title comes from whichever of the two display kinds the delete button holds.
		if (SavedIMSEditorDisplay.class.isInstance(btnDeleteDisplay.getData()))
			title = ((SavedIMSEditorDisplay)btnDeleteDisplay.getData()).getTitle();
		else
			title = ((SavedDisplay)btnDeleteDisplay.getData()).getTitle();
		
		// Get confirmation from user
		if (MessageDialog.openQuestion(
				getSite().getShell(), 
				Messages.getString("IMSResourceEditor_79"), 
				Messages.getString("IMSResourceEditor_80") + title + 
				Messages.getString("IMSResourceEditor_81")))
		{
			// Delete current saved display and clean up
			if (SavedIMSEditorDisplay.class.isInstance(btnDeleteDisplay.getData()))
				imsEdt.deleteDisplay(
						instance,
						cboHistory.getText().substring(IMSEditor.savedDisplayPfx.length()),
						(SavedIMSEditorDisplay)btnDeleteDisplay.getData());
			else
				mgr.deleteDisplay((SavedDisplay)btnDeleteDisplay.getData());
			// After deleting, the history text is cleared and the list rebuilt so the removed
			// entry disappears.
			cboHistory.setText("");
			repopulateHistoryList();
			btnDeleteDisplay.setEnabled(false);
			actionDeleteDisplay.setEnabled(false);
		}
	}
	
	/**
	 * Summarize response list
	 */
	@Override
	public void summarizeList() 
	{
		// The dialog blocks while open. On OK it is closed and forgotten, so the next call builds
		// a fresh one; on any other return it is kept and reopened as is.
		if (summaryDialog == null)
		{
			summaryDialog =
					new ListSummaryDialog(
						shell,
						instance,
						tbvResponse,
						getEditorSite(),
						Messages.getString("IMSResourceEditor_2"));
			summaryDialog.setBlockOnOpen(true);
			int rc = summaryDialog.open();
			if (rc == Window.OK)
			{
				summaryDialog.close();
				summaryDialog = null;
			}
		}
		else
		{
			summaryDialog.open();
		}
	}
	
	/**
	 * Return current selection provider.
	 */
	@Override
	public ISelectionProvider getSelectionProvider()
	{  return tbvResponse;  }
	
	/**
	 * Enable/disable a set of controls depending on environment
	 */
	@Override
	public void enableDisableControls()
	{
		// Filter needs a list; find needs more than one visible row; save needs at least one. All
		// three stay off while a refresh runs. For example, a list with one row enables filter and
		// save but not find.
		filter.setEnabled(!refreshInProgress && getDisplayList() != null);
		find.setEnabled(
				!refreshInProgress && 
				getDisplayList() != null && 
				getDisplayList().getVisibleRowCount() > 1);
		btnSaveDisplay.setEnabled(!refreshInProgress && 
								  getDisplayList() != null && 
								  getDisplayList().getVisibleRowCount() > 0);	
		// The menu action always mirrors the save button's state.
		actionSaveDisplay.setEnabled(btnSaveDisplay.getEnabled());
	}
	
	/**
	 * Add custom context menu items.
	 */
	@Override
	protected void addContextMenuContribution(IMenuManager menuManager)
	{
		// The base context menu comes first, then the filter and find entries.
		super.addContextMenuContribution(menuManager);
		filter.makeContextMenuContribution(menuManager);
		find.makeContextMenuContribution(menuManager);
	}
	
	
	/**
	 * Manage the list layout.
	 */
	@Override
	public void manageListLayout()
	{  tbvResponse.manageListLayout();  }
	
	/**
	 * Hide zero-value columns.
	 */
    @Override
	public void hideZeroColumns()
	{  tbvResponse.hideZeroColumns();  }
	
	/**
	 * Hide columns that have the same value.
	 */
    @Override
	public void hideSameValueColumns()
	{  tbvResponse.hideSameValueColumns();  }
    
    /**
	 * Reset the list layout.
	 */
    @Override
	public void resetListLayout()
	{  tbvResponse.resetListLayout();  }
	
	/**
	 * Hide columns that have no values.
	 */
    @Override
	public void hideBlankColumns()
	{  tbvResponse.hideBlankColumns();  }
    
	/**
	 * Show all columns.
	 */
    @Override
	public void showAllColumns()
	{  tbvResponse.showAllColumns();  }
    
    /**
	 * @return the resource type for the current edit window.
	 */
    @Override
	protected String refreshEditResourceType()
	{
		// The resource type is the first delimited part of the current address. If it is the
		// all-types value, a scan picks the type; otherwise the plural name is turned into its
		// singular form by the driver. With no address the result is null.
		String result = null;
		String currentAddress = imsEdt.getCurrentAddress();
		if (currentAddress != null && !currentAddress.isEmpty())
			result = currentAddress.split(Pattern.quote(IMSEditor.cmdDelimiter))[0];
		if (IMSEditor.resourceTypeAll.equals(result))
			result = scanForEditResourceType();
		else if (result != null)
			result = driver.convertResourcePropsPluralNameToName(result);
		return result;
    }

    /**
     * Refreshes cached resource definitions.
     */
    @Override
    protected ResourceDefn refreshResourceDefn()
    {
    	// A definition is fetched from the repository only when an edit resource type is known;
    	// otherwise null.
    	if (getEditResourceType() != null)
    		return driver.getResourceProps(
    				((IMSEditorInput)input).getIMS().getRepository(), getEditResourceType());
		return null;
    }
    
	/**
	 * @return true if create is allowed.
	 */
	@Override
	public boolean allowCreate()
	{
		// Create is allowed only when the address's second part is the repository view and the
		// base class also allows it. An address with fewer than two parts never allows it.
		boolean result = false;
	
		String currentAddress = imsEdt.getCurrentAddress();
		if (currentAddress != null && !currentAddress.isEmpty())
		{
			String[] currentAddressArr = currentAddress.split(Pattern.quote(IMSEditor.cmdDelimiter));
			if (currentAddressArr.length > 1 && IMSplexEditor.viewTypeRepository.equals(currentAddressArr[1]))
				result = true;
		}
		if (result && super.allowCreate())
			return true;
		return false;
	}

	/**
	 * @return true if update is allowed.
	 */
	@Override
	public boolean allowUpdate()
	{
		// The same check as allowCreate: update needs the repository view in the address's second
		// part and the base class's consent.
		boolean result = false;

		String currentAddress = imsEdt.getCurrentAddress();
		if (currentAddress != null && !currentAddress.isEmpty())
		{
			String[] currentAddressArr = currentAddress.split(Pattern.quote(IMSEditor.cmdDelimiter));
			if (currentAddressArr.length > 1 && IMSplexEditor.viewTypeRepository.equals(currentAddressArr[1]))
				result = true;
		}
		if (result && super.allowUpdate())
			return true;
		return false;
	}
}
