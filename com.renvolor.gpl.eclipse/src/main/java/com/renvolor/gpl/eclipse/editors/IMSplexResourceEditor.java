/*
 * Shows the result of queries against one IMSplex as a table inside a workbench editor, with
 * selector combos (type, show, status), a history of run addresses and saved displays, and toolbar
 * and menu actions for compare, summary, filter, find, save, delete, export and help. init builds
 * a GPLDriver and an IMSplexEditor from the editor input; createPartControl then builds the
 * widgets, fills the combos, creates the menu actions (which copy the button tooltips, so the
 * buttons must already exist) and may replay a prior address. A refresh runs the IMSplexEditor
 * query in a background Job and returns to the UI thread with asyncExec to load the table, rebuild
 * the history, and register the list as a comparator source. The history combo's indices line up
 * with the IMSplexEditor address list, so a selected index is reused as a prior command sequence.
 * The refreshInProgress flag and enableDisableControls together gate the filter, find and save
 * controls while a query runs.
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
import com.renvolor.gpl.common.editors.IMSplexEditor;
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
 * The editor that runs a query against an IMSplex and displays the results.
 * 
 */
public class IMSplexResourceEditor extends GPLEditor
                                       implements TablePositionChangedListener,
                                                  IEditorToolBar,
                                                  IListViewer, ISummarizableViewer {
	
    public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Vendor Inc.  Example Vendor Confidential.";
	public static final String EC_APAR      = "2.2.0.00_00016";
	public static final String EC_FMID      = "HAAF220";
	public static final String EC_PID       = "5655-WR2";

	
	/**
	 * Root composite, a four-column grid holding the toolbar row, the selector row, the results
	 * table and the status label.
	 */
	private Composite          top;
	private Composite          compToolbar;
	private Composite          compSelections;
	private ToolBar            tlbCompare;
	private ToolBar            tlbSummary;
	private ToolBar            tlbSaveDisplay;
	private ToolBar            tlbDeleteDisplay;
	private ToolBar            tlbExport;
	private ToolBar            tlbHelp;
	private ToolBar            tlbRefresh;
	private ToolItem           btnCompare;
	private ToolItem           btnSummary;
	private ToolItem           btnSaveDisplay;
	private ToolItem           btnDeleteDisplay;
	private ToolItem           btnExport;
	private ToolItem           btnHelp;
	private ToolItem           btnRefresh;
	/**
	 * Read-only history combo. Its items are the prior addresses in IMSplexEditor order, then,
	 * only when saved displays exist, a blank entry, the header and each saved display name
	 * carrying the saved display prefix; runHistorySelection depends on this layout.
	 */
	private Combo              cboHistory;
	private Label              lblType;
	/**
	 * Any change of its text fires populateStatusCombo, which rebuilds the show and status choices
	 * for the chosen type.
	 */
	public  Combo              cboType;
	private Label              lblShow;
	public  Combo              cboShow;
	private Label              lblStatus;
	public  Combo              cboStatus;
	/**
	 * The type for which cboShow and cboStatus were last rebuilt; null at first, so the first
	 * Modify of cboType always rebuilds.
	 */
	private String             typeOfSelectors;
	private Label              lblSep2;
	private Label              lblSep3;
	private Label              lblSep4;
	private Label              lblSep5;
	private Label              lblSep6;
	private Label              lblSep7;
	private Label              lblSep8;
	private Label              lblFill1;
	private Label              lblFill2;
	private Label              lblFill3;
	/**
	 * Holds the run time of the shown list, followed by the table position when there is one;
	 * written by positionChanged.
	 */
	private Label              lblListStatus;

	/**
	 * Created in init and sharing its driver; it runs the queries and commands, keeps the address
	 * history and prior commands, and names the saved display files.
	 */
	private IMSplexEditor      plexEdt          = null;
	
	/**
	 * Menu text and identifier handed to hookMenu each time the editor takes focus.
	 */
	private String             mainMenuText     = Messages.getString("IMSplexResourceEditor_4");
	private String             mainMenuID       = "com.renvolor.gpl.eclipse.editors.IMSplexResourceEditor";
	
	private Action             actionSummarize;
	private Action             actionSaveDisplay;
	private Action             actionDeleteDisplay;
	private Action             actionExport;
	private Action             actionRefresh;
	private Action             actionShowDiagnostics;

	/**
	 * Its length is what runHistorySelection, showSavedDisplay and saveDisplay's callers strip
	 * from a history entry to get the bare saved display name.
	 */
	private static String      savedDisplayPfx = Messages.getString("IMSplexCommandEditor_5");
	/**
	 * Non-selectable header in the history combo; any entry at a higher index is treated as a
	 * saved display.
	 */
	private static String      savedDisplaysHeader = Messages.getString("IMSplexResourceEditor_6");

	// This is the response from the last command.
	private CSLResponse        lastResponse = new CSLResponse();
	// This is for invoking the comparator.
	private int                comparatorId = -1;
	// The filter user interface.
	private IToolBarUI         filter;
	/**
	 * Find control placed in the toolbar; enableDisableControls enables it only when more than one
	 * row is visible.
	 */
	private IToolBarUI         find;

	// Prevents timing problems while a refresh is running.
	private boolean            refreshInProgress = false;
	
    /**
     * Keyboard tab order for the toolbar composite, filled in createPartControl.
     */
    private List<Control>      tabOrder;
    
    
	/**
    * Called to initialize the editor part.
    */
   @Override
   public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
       // The base init runs first so the inherited input and site are set before they are read
       // below.
       super.init(site, editorInput);
       // The input must be an IMSplexEditorInput; any other input type fails here with a
       // ClassCastException and the editor does not open.
       input = (IMSplexEditorInput) editorInput;
       
       // The driver talks to the connection server of the repository that owns this IMSplex.
       driver = new GPLDriver(instance, ((IMSplexEditorInput) input)
               .getIMSplex().getRepository().getConnectionServer());
       // The IMSplexEditor shares the same driver, so queries and resource property lookups go
       // through one connection.
       plexEdt = new IMSplexEditor(driver, ((IMSplexEditorInput) input).getIMSplex());
       plexEdt.setInstance(instance);
       
       // The driver and repository are put into the inherited environment map under their own
       // IDENTIFIER keys.
       environment.put(GPLDriver.IDENTIFIER, driver);
       environment.put(Repository.IDENTIFIER, ((IMSplexEditorInput) input).getIMSplex().getRepository());
   }

    
	/**
	 * Builds the toolbar row, selector row, table and status label, then fills the combos, creates
	 * the menu actions and, when the input carries a prior item, replays its address.
	 * createMenuActions must follow the buttons because each action copies its button's tooltip,
	 * and it must precede runHistorySelection, which disables actionRefresh.
	 */
	@Override
	/** Construct the screen components for the editor. */
	public void createPartControl(Composite parent) {
		// Stays null unless the input has a prior item with an address for this page title.
		String priorAddress = null;
		
		shell = parent.getShell();
		
		// Create a top level composite for this screen.
		GridLayout layMain = new GridLayout();
		layMain.verticalSpacing = 3;
		layMain.horizontalSpacing = 3;
		layMain.marginHeight = 2;
		layMain.marginWidth = 2;
		layMain.numColumns = 4;
		top = new Composite(parent, SWT.NONE);
		top.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		top.setLayout(layMain);

		// Enter on any selector combo starts a refresh, but only while btnRefresh is enabled; a
		// running refresh disables it, so a second Enter cannot start an overlapping query.
		enterListener = new KeyListener() {
            @Override
            public void keyReleased(KeyEvent event) {
                if (event.keyCode == SWT.CR && btnRefresh.isEnabled())
                    refreshList();
            }

            @Override
            public void keyPressed(KeyEvent event) {}
            
        };
		
		// Create the toolbar composite, where all of the buttons go.
		compToolbar = new Composite(top, SWT.NONE);
		// The toolbar spans all four columns of the root grid.
		GridData gdToolbar = new GridData(SWT.FILL, SWT.CENTER, true, false);
	    gdToolbar.horizontalSpan = 4;
        compToolbar.setLayoutData(gdToolbar);
		GridLayout layToolbar = new GridLayout();
		layToolbar.marginLeft = 2;
		// The toolbar grid is laid out as one row; the filter and find UIs are created into this
		// same composite, so their controls also take cells of this grid.
		layToolbar.numColumns = 22;
		layToolbar.marginWidth = 0;
		layToolbar.marginHeight = 0;
		layToolbar.horizontalSpacing = 1;
		compToolbar.setLayout(layToolbar);
        compToolbar.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		// History.
		cboHistory = new Combo(compToolbar, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gd_cboHistory = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_cboHistory.widthHint = 80;
        cboHistory.setLayoutData(gd_cboHistory);
		cboHistory.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
		// An SWT Font holds an operating system resource that the garbage collector does not free,
		// so each font made here gets a dispose listener that releases it with its widget.
		cboHistory.setFont(new Font(parent.getDisplay(), Messages.getString("IMSplexResourceEditor_7"), 8, SWT.NORMAL)); //$NON-NLS-1$
		cboHistory.addDisposeListener(e -> cboHistory.getFont().dispose());
		cboHistory.setText(Messages.getString("IMSplexResourceEditor_8"));
		cboHistory.setToolTipText(Messages.getString("IMSplexResourceEditor_9"));
		// Screen readers get the tooltip as both the accessible name and description; the same
		// pattern is repeated for every control below.
		cboHistory.getAccessible().addAccessibleListener(
				new AccessibleAdapter()
				{
				  public void getName(AccessibleEvent e)
					  { e.result = cboHistory.getToolTipText();
					  }

				  public void getDescription(AccessibleEvent e) {
			        e.result = cboHistory.getToolTipText();
			      }
//					get control description.  Use screen reader
	            });
		// Choosing an entry either reruns a prior address or restores a saved display.
		cboHistory.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
			    runHistorySelection();
			}
		});

        // Separator.
        lblSep6 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
        lblSep6.setBackground(compToolbar.getBackground());
        GridData gdSep6 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gdSep6.widthHint = 5;
        gdSep6.heightHint = 20;
        lblSep6.setLayoutData(gdSep6);

        // Comparison button.
        tlbCompare = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
        tlbCompare.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        tlbCompare.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
         // The listener reads btnCompare's tooltip when the event arrives, so it works even though
         // btnCompare is only assigned a few lines later.
         tlbCompare.getAccessible().addAccessibleListener(
             new AccessibleAdapter()
             {
               public void getName(AccessibleEvent e)
                   { e.result = btnCompare.getToolTipText();
                   }

               public void getDescription(AccessibleEvent e) {
                 e.result = btnCompare.getToolTipText();
               }
// 					get control description.  Use screen reader
                 });
        // Opens the comparator for comparatorId, which stays -1 until a list with visible rows has
        // been registered.
        btnCompare = new ToolItem(tlbCompare, SWT.NONE);
        btnCompare.setImage(compareImage);
        btnCompare.setToolTipText(Messages.getString("IMSplexResourceEditor_10"));
        btnCompare.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                instance.openComparator(comparatorId);
            }
        });

        // Separator.
        lblSep7 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
        lblSep7.setBackground(compToolbar.getBackground());
        GridData gdSep7 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gdSep7.widthHint = 5;
        gdSep7.heightHint = 20;
        lblSep7.setLayoutData(gdSep7);
        

        // List Summary button.
        tlbSummary = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
        tlbSummary.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        tlbSummary.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
         tlbSummary.getAccessible().addAccessibleListener(
             new AccessibleAdapter()
             {
               public void getName(AccessibleEvent e)
                   { e.result = btnSummary.getToolTipText();
                   }

               public void getDescription(AccessibleEvent e) {
                 e.result = btnSummary.getToolTipText();
               }
// 					get control description.  Use screen reader
            });
        btnSummary = new ToolItem(tlbSummary, SWT.NONE);
        btnSummary.setImage(summaryImage);
        btnSummary.setToolTipText(Messages.getString("IMSplexResourceEditor_0"));
        // Opens or reopens the list summary dialog for the current table.
        btnSummary.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                summarizeList();
            }
        });

        // Separator.
        lblSep5 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
        lblSep5.setBackground(compToolbar.getBackground());
        GridData gdSep5 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gdSep5.widthHint = 5;
        gdSep5.heightHint = 20;
        lblSep5.setLayoutData(gdSep5);
        
        // Filter.
        filter = new ListFilterUI();
        filter.create(compToolbar, this);

        // Separator.
        lblSep4 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
        lblSep4.setBackground(compToolbar.getBackground());
        GridData gdSep4 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gdSep4.widthHint = 5;
        gdSep4.heightHint = 20;
        lblSep4.setLayoutData(gdSep4);
        
        // Find.
        find = new FindUI();
        // Find is handed this editor in the same way and also places its controls in the toolbar.
        find.create(compToolbar, this);

        // Separator.
		lblSep3 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		lblSep3.setBackground(compToolbar.getBackground());
		GridData gdSep3 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gdSep3.widthHint = 5;
		gdSep3.heightHint = 20;
		lblSep3.setLayoutData(gdSep3);
		
		// Save display results.
		tlbSaveDisplay = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
		tlbSaveDisplay.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		tlbSaveDisplay.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        tlbSaveDisplay.getAccessible().addAccessibleListener(
           new AccessibleAdapter()
           {
             public void getName(AccessibleEvent e)
                 { e.result = btnSaveDisplay.getToolTipText();
                 }

             public void getDescription(AccessibleEvent e) {
               e.result = btnSaveDisplay.getToolTipText();
             }
// 					get control description.  Use screen reader
          });
		btnSaveDisplay = new ToolItem(tlbSaveDisplay, SWT.NONE);
		btnSaveDisplay.setImage(saveResultsImage);
		btnSaveDisplay.setToolTipText(Messages.getString("IMSplexResourceEditor_22"));
		btnSaveDisplay.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveDisplay();
			}
		});
		// Stays disabled until enableDisableControls sees a list with at least one visible row.
		btnSaveDisplay.setEnabled(false);
        
		// Delete the saved display.
        tlbDeleteDisplay = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
        tlbDeleteDisplay.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        tlbDeleteDisplay.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
         tlbDeleteDisplay.getAccessible().addAccessibleListener(
            new AccessibleAdapter()
            {
              public void getName(AccessibleEvent e)
                  { e.result = btnDeleteDisplay.getToolTipText();
                  }

              public void getDescription(AccessibleEvent e) {
                e.result = btnDeleteDisplay.getToolTipText();
              }
// 					get control description.  Use screen reader
           });
       btnDeleteDisplay = new ToolItem(tlbDeleteDisplay, SWT.NONE);
       btnDeleteDisplay.setImage(deleteResultsImage);
       btnDeleteDisplay.setToolTipText(Messages.getString("IMSplexResourceEditor_23"));
       btnDeleteDisplay.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent e) {
               deleteDisplay();
           }
       });
       // Stays disabled until a saved display is shown or saved, which also stores that display on
       // the button for deleteDisplay.
       btnDeleteDisplay.setEnabled(false);
       
		// Export button.
		tlbExport = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
		tlbExport.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		tlbExport.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
         tlbExport.getAccessible().addAccessibleListener(
            new AccessibleAdapter()
            {
              public void getName(AccessibleEvent e)
                  { e.result = btnExport.getToolTipText();
                  }

              public void getDescription(AccessibleEvent e) {
                e.result = btnExport.getToolTipText();
              }
// 					get control description.  Use screen reader
           });
		btnExport = new ToolItem(tlbExport, SWT.NONE);
		btnExport.setImage(exportImage);
		btnExport.setToolTipText(Messages.getString("IMSplexResourceEditor_24"));
		btnExport.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				export();
			}
		});

 		// Separator.
		lblSep2 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		lblSep2.setBackground(compToolbar.getBackground());
		GridData gdSep2 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gdSep2.widthHint = 5;
		gdSep2.heightHint = 20;
		lblSep2.setLayoutData(gdSep2);
		
		// Help button.
		tlbHelp = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
		tlbHelp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		tlbHelp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
         tlbHelp.getAccessible().addAccessibleListener(
            new AccessibleAdapter()
            {
              public void getName(AccessibleEvent e)
                  { e.result = btnHelp.getToolTipText();
                  }

              public void getDescription(AccessibleEvent e) {
                e.result = btnHelp.getToolTipText();
              }
// 					get control description.  Use screen reader
           });
		
		btnHelp = new ToolItem(tlbHelp, SWT.NONE);
		btnHelp.setImage(helpImage);
		btnHelp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens the help page for this editor, the same context id that setHelpContextId
				// registers on the shell.
				PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.renvolor.gpl.eclipsehelp.concepts_resource_editor"); //$NON-NLS-1$
			}
		});
		
		// Tab order runs compare, summary, the filter's controls, the find controls, save, delete,
		// export and help.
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
		
		// Create a composite for the selection criteria.
		compSelections = new Composite(top, SWT.NONE);
		GridData gdSelections = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gdSelections.horizontalSpan = 4;
        compSelections.setLayoutData(gdSelections);
		GridLayout laySelections = new GridLayout();
		laySelections.marginLeft = 2;
		laySelections.numColumns = 13;
		laySelections.marginWidth = 0;
		laySelections.marginHeight = 0;
		laySelections.horizontalSpacing = 1;
		compSelections.setLayout(laySelections);
		compSelections.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		// Add Type selection criteria.
		lblType = new Label(compSelections, SWT.NONE);
		lblType.setText(Messages.getString("IMSplexResourceEditor_25"));
		lblType.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// Read-only, so its text can only be one of its items; up to 20 items show in the
		// drop-down.
		cboType = new Combo(compSelections, SWT.READ_ONLY);
		cboType.setVisibleItemCount(20);
		cboType.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		cboType.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		cboType.setToolTipText(Messages.getString("IMSplexResourceEditor_26"));
		cboType.getAccessible().addAccessibleListener(
			    new AccessibleAdapter()
			    {
			      public void getName(AccessibleEvent e)
			          { e.result = cboType.getToolTipText();
			          }

			      public void getDescription(AccessibleEvent e) {
			        e.result = cboType.getToolTipText();
			      }
// 					get control description.  Use screen reader
			    });
		cboType.addKeyListener(enterListener);
		// Fires for selection, setText and clearSelectors alike; populateStatusCombo ignores any
		// Modify that leaves the type unchanged.
		cboType.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				populateStatusCombo();
			}
		});

		// Add filler.
		lblFill1 = new Label(compSelections, SWT.NONE);
		lblFill1.setText(""); //$NON-NLS-1$
		lblFill1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblFill1.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		// Add Show selection criteria.
		lblShow = new Label(compSelections, SWT.NONE);
		lblShow.setText(Messages.getString("IMSplexResourceEditor_28"));
		lblShow.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		cboShow = new Combo(compSelections, SWT.READ_ONLY);
		cboShow.setVisibleItemCount(10);
		cboShow.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		cboShow.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		cboShow.setToolTipText(Messages.getString("IMSplexResourceEditor_29"));
		cboShow.getAccessible().addAccessibleListener(
			    new AccessibleAdapter()
			    {
			      public void getName(AccessibleEvent e)
			          { e.result = cboShow.getToolTipText();
			          }

			      public void getDescription(AccessibleEvent e) {
			        e.result = cboShow.getToolTipText();
			      }
// 					get control description.  Use screen reader
			    });
		cboShow.addKeyListener(enterListener);

		// Add filler.
		lblFill2 = new Label(compSelections, SWT.NONE);
		lblFill2.setText(""); //$NON-NLS-1$
		lblFill2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblFill2.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		// Add Status selection criteria.
		lblStatus = new Label(compSelections, SWT.NONE);
		lblStatus.setText(Messages.getString("IMSplexResourceEditor_31"));
		lblStatus.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		cboStatus = new Combo(compSelections, SWT.READ_ONLY);
		cboStatus.setVisibleItemCount(10);
		cboStatus.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		cboStatus.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		cboStatus.setToolTipText(Messages.getString("IMSplexResourceEditor_32"));
		cboStatus.getAccessible().addAccessibleListener(
			    new AccessibleAdapter()
			    {
			      public void getName(AccessibleEvent e)
			          { e.result = cboStatus.getToolTipText();
			          }

			      public void getDescription(AccessibleEvent e) {
			        e.result = cboStatus.getToolTipText();
			      }
// 					get control description.  Use screen reader
			    });
		cboStatus.addKeyListener(enterListener);

		// Add filler.
		lblFill3 = new Label(compSelections, SWT.NONE);
		lblFill3.setText(""); //$NON-NLS-1$
		lblFill3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblFill3.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		// Refresh.
		tlbRefresh = new ToolBar(compSelections, SWT.FLAT | SWT.RIGHT);
		tlbRefresh.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		tlbRefresh.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
         tlbRefresh.getAccessible().addAccessibleListener(
            new AccessibleAdapter()
            {
              public void getName(AccessibleEvent e)
                  { e.result = btnRefresh.getToolTipText();
                  }

              public void getDescription(AccessibleEvent e) {
                e.result = btnRefresh.getToolTipText();
              }
// 					get control description.  Use screen reader
           });
		btnRefresh = new ToolItem(tlbRefresh, SWT.NONE);
		btnRefresh.setImage(refreshImage);
		btnRefresh.setToolTipText(Messages.getString("IMSplexResourceEditor_37"));
		btnRefresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Checks the enabled state again so a click that arrives while a refresh is
				// running is ignored.
				if (btnRefresh.isEnabled())
					refreshList();
			}
		});

        // The table spans three of the four columns and allows several full-row selections.
        tblResponse = new Table(top, SWT.MULTI | SWT.FULL_SELECTION);
        tblResponse.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
                3, 1));
        tblResponse.setHeaderVisible(true);
        tblResponse.setLinesVisible(true);
        tblResponse.setFont(new Font(parent.getDisplay(), Messages.getString("IMSplexResourceEditor_38"), 8, SWT.NORMAL));
        tblResponse.addDisposeListener(e -> tblResponse.getFont().dispose());
        tblResponse.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
        tblResponse.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
         tblResponse.getAccessible().addAccessibleListener(
            new AccessibleAdapter()
            {
              public void getName(AccessibleEvent e)
                  { e.result = tblResponse.getToolTipText();
                  }

              public void getDescription(AccessibleEvent e) {
                e.result = tblResponse.getToolTipText();
              }
// 					get control description.  Use screen reader
           });
        
        // Create the list view displays.
        tbvResponse = new com.renvolor.gpl.eclipse.widgets.TableViewer(tblResponse, getEditorSite(), this);
        tbvResponse.setInstance(instance);
        tbvResponse.setContentProvider(new DisplayListContentProvider());
        // Hash lookup speeds up finding the table item for a given element on refresh and
        // selection.
        tbvResponse.setUseHashlookup(true);
    
        DisplayListLabelProvider lblProvider = new DisplayListLabelProvider();
        lblProvider.setTable(tblResponse);
        tbvResponse.setLabelProvider(lblProvider);
    
        // Position changes reach positionChanged, which writes them to lblListStatus.
        tbvResponse.addPositionChangedListener(this);
        // The context menu is rebuilt on each selection change so its entries match the selected
        // rows.
        tbvResponse.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                buildContextMenu(tbvResponse);
            }
        });
        
        // Enables list layout management, creating and updating rows, but not hiding zero columns.
        tbvResponse.setAllowManageListLayout(true);
        tbvResponse.setAllowHideZeroColumns(false);
        tbvResponse.setAllowCreate(true);
        tbvResponse.setAllowUpdate(true);
        
        // Registers the viewer with the base editor, which the inherited methods such as
        // getDisplayList use.
        setTableViewer(tbvResponse);
        
        // Fill in the empty panel for the list/status.
        lblListStatus = new Label(top, SWT.RIGHT);
        lblListStatus.setAlignment(SWT.RIGHT);
        // Spans three columns and is kept at least 200 pixels wide so the run time and position
        // fit.
        GridData gd_lblRunTime = new GridData(SWT.RIGHT, SWT.TOP, true, false, 3, 1);
        gd_lblRunTime.widthHint = 200;
        lblListStatus.setLayoutData(gd_lblRunTime);
        lblListStatus.setFont(new Font(parent.getDisplay(), Messages.getString("IMSplexResourceEditor_39"), 7, SWT.NORMAL)); //$NON-NLS-1$
        lblListStatus.addDisposeListener(e -> lblListStatus.getFont().dispose());
        lblListStatus.setText(""); //$NON-NLS-1$
        lblListStatus.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        // The selectors come first when tabbing, then the results table, ahead of the toolbar.
        top.setTabList(new Control[]{
        		compSelections, tblResponse, compToolbar});

        // Registers the help context on the shell; setFocus repeats this each time the editor is
        // activated.
        setHelpContextId();
        
        // Must follow the creation of the combos and precede any replay, which selects items in
        // them.
        populateCombos();
        
        // Must follow the buttons, whose tooltips the actions copy.
        createMenuActions();
        
        // The prior item supplies the address last used under this page title, if any.
        if (((IMSplexEditorInput) input).getPriorItem() != null)
            priorAddress = ((IMSplexEditorInput) input).getPriorItem().getEditorAddress(getPageTitle());
        
        // The history must be filled before the saved display name is searched for below.
        repopulateHistoryList();
        
        //  Determine if we have a prior address to run.
        if (priorAddress != null) {
            // An address without ".." names a saved display.
            if (priorAddress.indexOf("..") < 0) {
            	// Select the saved display in the history list.
                for (int idx = 0; idx < cboHistory.getItemCount(); idx++) {
                	// Matches the prefixed name as it was added by repopulateHistoryList; when
                	// nothing matches, nothing is selected and runHistorySelection returns at once
                	// because the text is empty or matches no entry.
                	if (cboHistory.getItem(idx).equals(IMSplexEditor.savedDisplayPfx + priorAddress))
                        cboHistory.select(idx);
                }
            } else {
            	// A query address.  Set the address and select it.
                plexEdt.newView(priorAddress, priorAddress);
                cboHistory.add(priorAddress, 0);
                cboHistory.setText(priorAddress);
                cboHistory.select(0);
            }
            
            // Runs the selected address or restores the selected saved display.
            runHistorySelection();
        }
	}


    /**
     * Runs the entry chosen in the history combo. It first rejects the blank entry, the header and
     * any text not among the items, then decides from the header's index whether the entry is an
     * address or a saved display. For example, with items A, B, blank, header, and one saved
     * display, header index is 3 and selecting index 4 restores saved display 0. The refresh and
     * history controls are disabled until the refresh job or showSavedDisplay re-enables them.
     */
    private void runHistorySelection() {
		int savedIdx = -1;
		boolean withinSavedDisplays = false;
		int savedHeaderItem = -1;
		boolean goodItem = false;
		
		// Make sure this is a good item.
		for (int idx = 0; idx < cboHistory.getItemCount(); idx++) {
			if (cboHistory.getItem(idx).equals(savedDisplaysHeader))
				savedHeaderItem = idx;
			if (cboHistory.getText().equals(cboHistory.getItem(idx)))
				goodItem = true;
		}
		// The blank separator and the header are never runnable entries.
		if (cboHistory.getText().equals(savedDisplaysHeader) || cboHistory.getText().equals(""))
			goodItem = false;
		if (!goodItem)
			return;
		
		// See if this is a saved display.
		if (savedHeaderItem >= 0 && cboHistory.getSelectionIndex() > savedHeaderItem) {
			withinSavedDisplays = true;
			savedIdx = cboHistory.getSelectionIndex() - savedHeaderItem - 1;
		}
		// Disabling refresh and history here stops a second selection or refresh from starting
		// while this one runs.
		btnRefresh.setEnabled(false);
		actionRefresh.setEnabled(false);
		cboHistory.setEnabled(false);
		
		// Either refresh or retrieve a list.
		if (!withinSavedDisplays) {
		    // The selection index lies within the addresses here, so it is used as the prior
		    // command sequence.
		    // The chosen address becomes current only inside the refresh job, so it is read here.
		    String address = plexEdt.getPriorAddress(cboHistory.getSelectionIndex());
		    // A non-negative sequence makes refreshList rerun the prior command at that index
		    // instead of reading the selectors.
		    refreshList("", "", cboHistory.getSelectionIndex());
			clearSelectors();
			// Populate any selectors with the parsed data from the address.
			if (address.indexOf("..") >= 0) {
				String[] tokens = address.split(Pattern.quote(".."));
				if (tokens.length > 0)
					setComboSelection(cboType, tokens[0]);
				if (tokens.length > 1)
					setComboSelection(cboShow, tokens[1]);
				if (tokens.length > 2)
					setComboSelection(cboStatus, tokens[2]);
			}
			
			// Set the name of this address.
			instance.setOpenItem(((IMSplexEditorInput) input).getIMSplex().getFullTitle(),
		   			getPageTitle(), address);
		} else {
			// Strips the prefix to get the display name, builds its file name for the "r" kind,
			// and hands this editor and btnDeleteDisplay to the restore; showSavedDisplay
			// re-enables the controls disabled above.
			new SavedDisplayManager(instance).restore(plexEdt.getSavedDisplayFilename(cboHistory.getText().substring(savedDisplayPfx.length()), "r"), this, btnDeleteDisplay);
		}
	}

	
    /**
     * Loads a restored saved display into the editor. A SavedIMSplexEditorDisplay is reread from
     * the file named by the history text, and its selectors, list and response are applied; any
     * other saved display supplies only its "response" extra data while the viewer's current list
     * is used. Either way the list replaces the comparator source, the delete controls are enabled
     * with the display stored on the button, and the controls disabled by runHistorySelection are
     * enabled again.
     */
    public void showSavedDisplay(Object savedDisplay) {
    	// Set the default selection criteria.
        if (SavedIMSplexEditorDisplay.class.isInstance(savedDisplay)) {
        	// The display is reread from its file by name rather than taken from the passed
        	// object.
        	SavedIMSplexEditorDisplay disp = new SavedIMSplexEditorDisplay(instance,
	        			plexEdt.getSavedDisplayFile(instance, cboHistory.getText().substring(savedDisplayPfx.length()), "r" ));
			// Type is set first because its Modify rebuilds the show and status choices before
			// those two are set.
			cboType.setText(disp.getResourceType());
			cboShow.setText(disp.getViewType());
			cboStatus.setText(disp.getStatusType());
			
        	tbvResponse.refresh(disp.getList());
        	// lastResponse is replaced so the diagnostics dialog shows the saved response.
        	lastResponse = disp.getResponse();
        	
        	// Place the saved displays in the comparator.
        	instance.deregisterComparatorSource(comparatorId);
        	if (disp.getList().getVisibleRowCount() > 0)
        		comparatorId = instance.registerComparatorSource(new com.renvolor.framework.common.comparator.
        					ComparatorSource(disp.getTitle(), disp.getList()));
        } else {
        	// The "response" key is the one saveDisplay uses for its extra data.
        	lastResponse = (CSLResponse) ((com.renvolor.framework.common.editor.SavedDisplay) savedDisplay).getExtraData("response");
        	// Place the saved displays in the comparator.
        	instance.deregisterComparatorSource(comparatorId);
        	if (tbvResponse.getList().getVisibleRowCount() > 0)
        		comparatorId = instance.registerComparatorSource(new com.renvolor.framework.common.comparator.
        					ComparatorSource(tbvResponse.getList().getTitle(), tbvResponse.getList()));
        }
        
		// Enable the delete button and pass the data item.
        btnDeleteDisplay.setEnabled(true);
        actionDeleteDisplay.setEnabled(true);
		// deleteDisplay reads this object to get the title and choose how to delete it.
		btnDeleteDisplay.setData(savedDisplay);
		
		// Set the items to be opened in the comparator and summary views.
		// Kept under the IMSplex, as dispose removes it, with the display's name, as a restart reads it.
		instance.setOpenItem(((IMSplexEditorInput) input).getIMSplex().getFullTitle(), getPageTitle(), cboHistory.getText().substring(savedDisplayPfx.length()));

	   	// Re-enables what runHistorySelection disabled before the restore.
	   	btnRefresh.setEnabled(true);
	   	actionRefresh.setEnabled(true);
		cboHistory.setEnabled(true);
		enableDisableControls();
    }

	
	/**
    * Passing the focus request to editor viewer.
    */
   @Override
   public void setFocus() {
       // Each activation hooks this editor's main menu and points the parent editor's selection
       // provider at this table viewer.
       hookMenu(mainMenuText, mainMenuID, mainMenuItems);
       ((IMSplexEditorInput) input).getParentEditor().getSelectionProvider().setSelectionProvider(getSelectionProvider());
       setHelpContextId();
   }
 
   private void setHelpContextId() {
       PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "com.renvolor.gpl.eclipsehelp.concepts_resource_editor"); //$NON-NLS-1$
   }

   /**
    * Creates the menu actions, each running the same method as its button. Texts are copied from
    * the button tooltips, so the buttons must exist first; save and delete start disabled like
    * their buttons. The main menu lists refresh, the filter items, summarize, the find items,
    * save, delete, export and diagnostics, with separators between groups.
    */
   private void createMenuActions() {
       actionSummarize = new Action() {
           @Override
           public void run() {
               summarizeList();
           }
       };
       actionSummarize.setText(Messages.getString("IMSplexResourceEditor_1"));
       actionSummarize.setToolTipText(actionSummarize.getText());

       actionSaveDisplay = new Action() {
           @Override
           public void run() {
               saveDisplay();
           }
       };
       actionSaveDisplay.setText(btnSaveDisplay.getToolTipText());
       actionSaveDisplay.setToolTipText(btnSaveDisplay.getToolTipText());
       actionSaveDisplay.setEnabled(false);

       actionDeleteDisplay = new Action() {
           @Override
           public void run() {
               deleteDisplay();
           }
       };
       actionDeleteDisplay.setText(btnDeleteDisplay.getToolTipText());
       actionDeleteDisplay.setToolTipText(btnDeleteDisplay.getToolTipText());
       actionDeleteDisplay.setEnabled(false);

       actionExport = new Action() {
           @Override
           public void run() {
               export();
           }
       };
       actionExport.setText(btnExport.getToolTipText());
       actionExport.setToolTipText(btnExport.getToolTipText());
       
       actionRefresh = new Action() {
           @Override
           public void run() {
               refreshList();
           }
       };
       actionRefresh.setText(btnRefresh.getToolTipText());
       actionRefresh.setToolTipText(btnRefresh.getToolTipText());

       actionShowDiagnostics = new Action() {
           @Override
           public void run() {
               // Shows the response held at the time the action runs, which the refresh job or
               // showSavedDisplay last set.
               CSLCommandDiagnosticsDialog dialog = new CSLCommandDiagnosticsDialog(shell, lastResponse);
               dialog.open();
           }
       };
       actionShowDiagnostics.setText(Messages.getString("IMSplexResourceEditor_46"));
       actionShowDiagnostics.setToolTipText(Messages.getString("IMSplexResourceEditor_47"));
       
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

   /**
    * Selects the first item equal to text; when none matches, text is inserted at index 0 and
    * selected, so the combo gains an item. For example, with items A and B, setting C leaves C, A,
    * B with C selected.
    */
   private void setComboSelection(Combo combo, String text) {
	   boolean fnd = false;

	   for (int idx = 0; idx < combo.getItemCount(); idx++) {
		   if (combo.getItem(idx).equals(text)) {
			   fnd = true;
			   combo.select(idx);
			   combo.setText(text);
			   break;
		   }
	   }
	   if (!fnd) {
		   combo.add(text, 0);
		   combo.select(0);
		   combo.setText(text);
	   }
   }
   
   /**
    * Populates the combo boxes in the view with possible selections.
    */
   private void populateCombos() {
	   ArrayList<String> options;
	   Iterator<String>  itOpt;

	    // Get all possible selections.
	    options = IMSplexEditor.getResourceTypeSelections();
	    itOpt = options.iterator();
	    
	    while (itOpt.hasNext())
	    	cboType.add(itOpt.next());
	    
	    options = IMSplexEditor.getViewTypeSelections(cboType.getText());
	    itOpt = options.iterator();
	    
	    while (itOpt.hasNext())
	    	cboShow.add(itOpt.next());
   }

   /**
    * Repopulates the show and status combo boxes for the selected type.
    */
   private void populateStatusCombo() {
	   ArrayList<String> options;
	   Iterator<String>  itOpt;
	   boolean textFnd = false;
	   
	   // A late Modify of the type (GTK delivers the one from clearSelectors' deselectAll after the
	   // history handler has set the selectors) is not a change of type and rebuilds nothing.
	   if (cboType.getText().equals(typeOfSelectors)) return;
	   // Recorded before rebuilding so later Modify events for the same type return at the guard
	   // above.
	   typeOfSelectors = cboType.getText();
       // Remove all terms from the cboShow box.
	   cboShow.removeAll();	
	   
	    options = IMSplexEditor.getViewTypeSelections(cboType.getText());
	    itOpt = options.iterator();
	    
	    while (itOpt.hasNext())
	    	cboShow.add(itOpt.next());
	    
	    // Default to Live if applicable.
	    if (!cboType.getText().equals(IMSplexEditor.resourceTypeMembers))
	    	cboShow.setText(IMSplexEditor.viewTypeLive);
	    
	    // Remove all terms from the cboStatus box, keeping the status chosen.
	    String status = cboStatus.getText();
	    cboStatus.removeAll();	
	    
	    // Now repopulate the options for status.
	    options = IMSplexEditor.getStatusTypeSelections(cboType.getText(), cboShow.getText());
	    textFnd = options.contains(status);
	    itOpt = options.iterator();
	    	    
	    while (itOpt.hasNext())
	    	cboStatus.add(itOpt.next());
	    
	    cboStatus.setText(textFnd ? status : IMSplexEditor.statusTypeAll);
	    
		// A layout pass is needed because the combos' preferred widths change with their new
		// items.
		compSelections.layout(true);
   }
    
   /**
    * Public entry that queries with the current selectors, as the refresh button does.
    */
   public void refresh() {
	   refreshList();
   }
   
   @Override
   public void refresh(boolean maintainPosition, boolean maintainSelection) {
	   refreshList("", "", -1, maintainPosition, maintainSelection);
   }
   
   @Override
   public void refresh(String type, String show, String status, boolean maintainPosition, boolean maintainSelection) {
	   // Setting the type first lets its Modify rebuild the show and status lists before those two
	   // are set; a read-only combo only takes text that is one of its items.
	   cboType.setText(type);
	   cboShow.setText(show);
	   cboStatus.setText(status);
	   refreshList("", "", -1, maintainPosition, maintainSelection);
   }
   	/**
	* Refreshes the list of resource data.
	*/
	private void refreshList() {
		refreshList("", "", -1);
	}

	/**
	 * Allows for calling the list provider from an external source.
	 */
	public void refreshList(final String command, final String addressCaption,
	        final int priorSeq) {
		refreshList(command, addressCaption, priorSeq, false, false);
	}
	
	/**
	 * Runs a query or command on a background Job and loads its result on the UI thread. The
	 * selector values are copied into finals first because the job must not touch widgets.
	 * refreshInProgress and the disabled refresh and history controls stay in force until the UI
	 * runnable finishes; a validation failure ends the refresh with an error dialog instead.
	 */
	public void refreshList(final String command, final String addressCaption,
	        final int priorSeq, final boolean maintainPosition, final boolean maintainSelection) {
		final String type = cboType.getText();
		final String search = "";
		final String show = cboShow.getText();
		final String status = cboStatus.getText();
		final String cmd = command;
		final String capt = addressCaption;
		final int seq = priorSeq;
		String msg = "";

		// A fresh result is no saved display, so delete is disabled; compare and export are
		// disabled for the compare view.
		btnDeleteDisplay.setEnabled(false);
		actionDeleteDisplay.setEnabled(false);
		btnCompare.setEnabled(!cboShow.getText().equals(IMSplexEditor.viewTypeCompare));
		btnExport.setEnabled(!cboShow.getText().equals(IMSplexEditor.viewTypeCompare));
		actionExport.setEnabled(!cboShow.getText().equals(IMSplexEditor.viewTypeCompare));
		// Closes any summary of the old list before it is replaced.
		closeSummary();
		// Set before enableDisableControls so filter, find and save are disabled until the load
		// finishes.
		refreshInProgress = true;
		enableDisableControls();
		
		// Only a refresh from the screen validates the selectors; command text clears them because
		// they no longer describe the list.
		if (seq < 0) {
			// We are refreshing from the screen.  Validate the selection and clear the old selectors.
			msg = plexEdt.validateResourceSelection(type, show);
			if (cmd.length() != 0)
				clearSelectors();
		} else if (plexEdt.getPriorCommand(seq).indexOf("..") < 0)
			// We are refreshing from the history combo.
			clearSelectors();

		// An empty message means validation passed or was not needed.
		if (msg.length() == 0) {
			btnRefresh.setEnabled(false);
			actionRefresh.setEnabled(false);
			cboHistory.setEnabled(false);
			// The query runs off the UI thread so the editor stays responsive while the IMSplex
			// answers.
			Job job = new Job(Messages.getString("IMSplexResourceEditor_51")) {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					final DisplayList resourceList;
					if (seq < 0) {
						if (cmd.length() == 0)
							resourceList = plexEdt.getResourcesAsList(type, "", show, status);
						else
							// Run the command from the command text.
							resourceList = plexEdt.runCommand(cmd, capt);
					} else
						resourceList = plexEdt.runPriorCommand(seq);
					
					// Keep the command response.
					lastResponse = plexEdt.getLastResponse();
										
					// Widget work must happen on the UI thread, so the result is handed back with
					// asyncExec.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// The page may have been closed while the job ran.
							if (tblResponse.isDisposed()) return;
							// The viewer runs this runnable as part of its refresh, keeping
							// position and selection as the caller asked.
							tbvResponse.refresh(new Runnable() {
								public void run() {
									// The inherited cache is cleared before the new list is shown
									// so nothing from the old list is reused.
									cache.clear();
							    	tbvResponse.refresh(resourceList);
									// The current filter is applied again to the new rows.
									filter.apply();
									// The run may have added an address, so the history is rebuilt
									// and shows the current address.
									repopulateHistoryList();
									cboHistory.setText(plexEdt.getCurrentAddress());
									
									// Set the name of this item to be opened in a comparator and summary view.
									instance.setOpenItem( 
											((IMSplexEditorInput) input).getIMSplex().getFullTitle(),
											getPageTitle(),
											plexEdt.getCurrentAddress());
									
									// Unregister prior list if open.
									instance.deregisterComparatorSource(comparatorId);
									
									// If the list has rows, allow it to be seen in comparators.
									if (resourceList.getVisibleRowCount() > 0)
										comparatorId = instance.registerComparatorSource(new com.renvolor.framework.common.comparator.
							   					ComparatorSource((((IMSplexEditorInput) input).getIMSplex().getDisplayName() +
							   									"/" +
							   									cboHistory.getText()), resourceList));
									
									// Re-enables the controls disabled before scheduling and
									// clears the in-progress flag.
									btnRefresh.setEnabled(true);
									actionRefresh.setEnabled(true);
									cboHistory.setEnabled(true);
									refreshInProgress = false;
									enableDisableControls();
								}
							}, maintainPosition, maintainSelection);
						}
					});
					
					return Status.OK_STATUS;
				}
				
			};
			// INTERACTIVE priority makes the job scheduler favour this user-started job.
			job.setPriority(Job.INTERACTIVE);
			job.schedule();
		} else {
			// On failed validation no job runs; the refresh and history controls were not disabled
			// in this path, so only the in-progress flag is reset.
			MessageDialog.openError(shell, Messages.getString("IMSplexResourceEditor_53"), msg);
			
			refreshInProgress = false;
			enableDisableControls();
		}
	}
	
	/** Clears the selections in the selection combos boxes. */
	private void clearSelectors() {
		cboType.clearSelection();
		cboType.deselectAll();
		cboShow.clearSelection();
		cboShow.deselectAll();
		cboStatus.clearSelection();
		cboStatus.deselectAll();
	}

	/** Repopulates the history combo with the addresses and the saved displays. */
	private void repopulateHistoryList() {
		ArrayList<String> historyAddr = plexEdt.getAddressList();
		int cnt;
		
   		// Populate the command list combo box.
		cboHistory.removeAll();
		for (cnt = 0; cnt < historyAddr.size(); cnt++) {
			cboHistory.add(historyAddr.get(cnt));
		}

		// Retrieve the saved displays and add them to the history.
		historyAddr = new SavedDisplayManager(instance).getEditorSavedDisplays(plexEdt.getSavedDisplayPrefix("r"));
		
		// Format it for output.
		if (historyAddr.size() > 0) {
			cboHistory.add("");
			cboHistory.add(savedDisplaysHeader);
		}

		for (cnt = 0; cnt < historyAddr.size(); cnt++) {
			cboHistory.add(IMSplexEditor.savedDisplayPfx + historyAddr.get(cnt));
		}
	}

	/** Event sent when the table position changes. */
	public void positionChanged(com.renvolor.framework.eclipse.widgets.TableViewer viewer, String newPosition) {
		String status;
		
		if (tbvResponse != null) {
			status = ((DisplayList) tbvResponse.getInput()).getTimeRun();
			if (newPosition.length() > 0)	
				status += "; " + newPosition;
			lblListStatus.setText(status);
		}
	}

   /**
	* Allows the editor to clean up after itself.
	*/
	@Override
	public void dispose() {
       instance.deregisterComparatorSource(comparatorId);
       tbvResponse.removePositionChangedListener(this);
		
		if (!getSite().getWorkbenchWindow().getWorkbench().isClosing())
		    // Remove it from the opened list and the comparators.
		    instance.removeOpenItem(((IMSplexEditorInput) input).getIMSplex().getFullTitle(), getPageTitle());
	    filter.dispose();
		find.dispose();
		super.dispose();
	}
	
   /**
    * Allows for saving the current display.
    * 
    * Handles throwing up an error dialog if the saved display cannot be created.
    * 
    */
	private void saveDisplay() {
		boolean needDesc = true;
		String desc = "";
		String msg = "";
		SavedDisplayManager mgr = new SavedDisplayManager(instance);
		Map<String, String> viewers = new HashMap<String, String>();
		Map<String, Object> extra = new HashMap<String, Object>();
		InputDialog inpDlg = new InputDialog(shell, Messages.getString("IMSplexResourceEditor_58"), Messages.getString("IMSplexResourceEditor_59"), "", null);
		
		while (needDesc) {
			msg = "";
			
			// Get a user defined name.
			int ret = inpDlg.open();
			
			if (ret == InputDialog.OK) {
				desc = inpDlg.getValue().trim();
				// A blank name is not an error; the loop simply prompts again.
				if (desc.length() > 0) {
					// Check for valid filename.
					boolean goodDesc = true;
					
					if (!new StringEditor(desc).isValidFilename()) {
						msg = Messages.getString("IMSplexResourceEditor_62") + "\\/:*?\"<>|";
						goodDesc = false;
					}
					// Check for invalid parts.
					else if (desc.indexOf("..") >= 0) {
						msg = Messages.getString("IMSplexResourceEditor_63") + ".." + Messages.getString("IMSplexResourceEditor_64");
						goodDesc = false;
					// Check for overwrite.
					} else if (mgr.displayExists(plexEdt.getSavedDisplayFilename(desc, "r"))) {
						if (!MessageDialog.openQuestion(
								getSite().getShell(), 
								Messages.getString("IMSplexResourceEditor_65"), 
								Messages.getString("IMSplexResourceEditor_66") + desc + Messages.getString("IMSplexResourceEditor_67")
								))
							goodDesc = false;
					}
					
					if (goodDesc) {
						// Store the info.
						String[] ctls = {"cboType", "cboShow", "cboStatus", "tbvResponse"};
						viewers.put("tbvResponse", "");
						extra.put("response", lastResponse);
						
						msg = mgr.save(((IMSplexEditorInput) input).getIMSplex().getDisplayName(), plexEdt.getSavedDisplayFilename(desc, "r"), desc, this, ctls, viewers, extra,
								DisplayListDeserializer.class.getName());
						
						// An empty message from save means success; anything else is shown as an
						// error and the prompt reopens.
						if (msg.length() == 0) {
							needDesc = false;
							repopulateHistoryList();
							cboHistory.setText(IMSplexEditor.savedDisplayPfx + desc);
							// Retrieve the saved display to place into the comparator.  Set the pointer on the delete button.
							Object sd = mgr.retrieveDisplay(plexEdt.getSavedDisplayFilename(desc, "r"), this, false);
							if (sd != null) {
								btnDeleteDisplay.setData(sd);
						        btnDeleteDisplay.setEnabled(true);
						        actionDeleteDisplay.setEnabled(true);
							}
						} else 
							MessageDialog.openError(shell, Messages.getString("IMSplexResourceEditor_69"), msg);
					} else
						if (msg.length() > 0)
							// There was an error in validating the filename.  Report it.
							MessageDialog.openError(shell, Messages.getString("IMSplexResourceEditor_70"), msg);
				}
			} else
				needDesc = false;
		}
   }

	/**
	 * Asks for a file and exports the table's input there, passing the selected rows as well. The
	 * default name joins a base name with the history text, without its saved display prefix when
	 * it has one. Cancelling the dialog returns null and nothing is written; a failed export shows
	 * an error.
	 */
	private void export() {		
		String[] filterNames = new String[] { Messages.getString("IMSplexResourceEditor_71"), Messages.getString("IMSplexResourceEditor_72")};
		String[] filterExtensions = new String[] { Messages.getString("IMSplexResourceEditor_73"), Messages.getString("IMSplexResourceEditor_74") };
		String defaultFilename = Messages.getString("IMSplexResourceEditor_75");
		
		// Put the item name into the filename.
		if (cboHistory.getText().startsWith(Messages.getString("IMSplexEditor_35")))
			defaultFilename += cboHistory.getText().substring(Messages.getString("IMSplexEditor_35").length());
		else
			defaultFilename += cboHistory.getText();

		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFilterNames(filterNames);
		dialog.setFilterExtensions(filterExtensions);
		dialog.setFileName(defaultFilename);
		dialog.setFilterIndex(0);
		dialog.setOverwrite(true);
		dialog.setText(Messages.getString("IMSplexResourceEditor_76"));
		
		String filePath = dialog.open();
		
		if (filePath != null) {
			ExportHelper helper = new ExportHelper(instance);
			
			if (!helper.export(tbvResponse.getInput(), filePath,
					tbvResponse.getSelectedListRows())) {
				MessageDialog.openError(shell, Messages.getString("IMSplexResourceEditor_77"),
						Messages.getString("IMSplexResourceEditor_78"));
			}
		}
	}
    
    /**
     * Deletes the saved display stored on btnDeleteDisplay, after confirmation. The stored object
     * must have been set by showSavedDisplay or saveDisplay, which are the only places that enable
     * delete. A SavedIMSplexEditorDisplay is deleted through plexEdt by its bare name, any other
     * through SavedDisplayManager; then the history is rebuilt with nothing selected and delete is
     * disabled.
     */
    private void deleteDisplay() {
    	SavedDisplayManager mgr = new SavedDisplayManager(instance);
    	String title;
    	
		// Parse the optional item name and prompt the user for confirmation.
    	if (SavedIMSplexEditorDisplay.class.isInstance(btnDeleteDisplay.getData()))
    		title = ((SavedIMSplexEditorDisplay) btnDeleteDisplay.getData()).getTitle();
    	else
        	title = ((com.renvolor.framework.common.editor.SavedDisplay) btnDeleteDisplay.getData()).getTitle();
    		
        if (MessageDialog.openQuestion(getSite().getShell(),
                Messages.getString("IMSplexResourceEditor_79"),
                Messages.getString("IMSplexResourceEditor_80") +
                title +
                Messages.getString("IMSplexResourceEditor_81"))) {
       		if (SavedIMSplexEditorDisplay.class.isInstance(btnDeleteDisplay.getData()))
       			plexEdt.deleteDisplay(instance, cboHistory.getText().substring(IMSplexEditor.savedDisplayPfx.length()), (SavedIMSplexEditorDisplay) btnDeleteDisplay.getData());
       		else
       			mgr.deleteDisplay((com.renvolor.framework.common.editor.SavedDisplay) btnDeleteDisplay.getData());
        	cboHistory.setText("");
            repopulateHistoryList();
            btnDeleteDisplay.setEnabled(false);
            actionDeleteDisplay.setEnabled(false);
        }
    }
    
    /**
      * Allows the list to be summarized.
      *
      * Accessed either by command or by summary button.
      */
	@Override
	public void summarizeList() {
	   	if (summaryDialog == null) {
	   		summaryDialog = new ListSummaryDialog(shell, instance, tbvResponse, getEditorSite(), Messages.getString("IMSplexResourceEditor_2"));
	   		summaryDialog.setBlockOnOpen(true);
	   		int rc = summaryDialog.open();
	   		if (rc == org.eclipse.jface.window.Window.OK) {
	   			summaryDialog.close();
	   			summaryDialog = null;
	   		}
	   	} else 
	   		summaryDialog.open();
	}
	
	@Override
	public ISelectionProvider getSelectionProvider() {
        // This viewer is what setFocus installs as the parent editor's selection provider.
        return tbvResponse;
    }
	
    /**
     * Enables and disables the buttons and labels based on the current
     * information displayed in the table.
     */
    @Override
    public void enableDisableControls() {
        filter.setEnabled(!refreshInProgress && getDisplayList() != null);
        find.setEnabled(!refreshInProgress && getDisplayList() != null && getDisplayList().getVisibleRowCount() > 1);
        
        btnSaveDisplay.setEnabled(!refreshInProgress && getDisplayList() != null && getDisplayList().getVisibleRowCount() > 0);
        actionSaveDisplay.setEnabled(btnSaveDisplay.getEnabled());
    }

    @Override
    protected void addContextMenuContribution(IMenuManager menuManager){
        // The base items come first, then the filter's and find's entries.
        super.addContextMenuContribution(menuManager);
        filter.makeContextMenuContribution(menuManager);
        find.makeContextMenuContribution(menuManager);
    }
	
    // --- Changes for View Options ---
    
    public void manageListLayout() {
        // These view-option methods pass straight through to the table viewer.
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
    
    public void hideBlankColumns() {
        tbvResponse.hideBlankColumns();
    }

    public void showAllColumns() {
        tbvResponse.showAllColumns();
    }
    
    // --- Changes for Editable Columns ---
    
    @Override
    protected String refreshEditResourceType() {
        // Takes the first token of the current address as the resource type, so X..Y gives X; a
        // null or empty address gives null. The all-types value is resolved by
        // scanForEditResourceType, any other value by driver.convertResourcePropsPluralNameToName.
        String result = null;
        
        String currentAddress = plexEdt.getCurrentAddress();
        if (currentAddress != null && !currentAddress.isEmpty()) {
            String[] currentAddressArr = currentAddress.split(Pattern.quote("..")); 
            result = currentAddressArr[0];
        }
        
        if (IMSplexEditor.resourceTypeAll.equals(result))
            result = scanForEditResourceType();
        else if (result != null)
            result = driver.convertResourcePropsPluralNameToName(result);
        
        return result;
    }
    
    @Override
    protected ResourceDefn refreshResourceDefn() {
        // Null when no edit resource type is known; otherwise the driver loads its properties from
        // the IMSplex's repository.
        ResourceDefn result = null;

        if (getEditResourceType() != null) {
            result = driver.getResourceProps(((IMSplexEditorInput) input).getIMSplex().getRepository(), getEditResourceType());
        }
        
        return result;
    }
    
    @Override
    public boolean allowCreate() {
        // Create is allowed only when the current address's second token is the repository view
        // and the base editor also allows it; an address with one token never allows it.
        boolean result = false;

        String currentAddress = plexEdt.getCurrentAddress();
        if (currentAddress != null && !currentAddress.isEmpty()) {
            String[] currentAddressArr = currentAddress.split(Pattern.quote("..")); 
            if (currentAddressArr.length > 1 && IMSplexEditor.viewTypeRepository.equals(currentAddressArr[1])) {
                result = true;
            }
        }
        
        if (result && super.allowCreate())
            return true;
        return false;
    }

    @Override
    public boolean allowUpdate() {
        // Same rule as allowCreate: the second address token must be the repository view and the
        // base editor must allow updates.
        boolean result = false;

        String currentAddress = plexEdt.getCurrentAddress();
        if (currentAddress != null && !currentAddress.isEmpty()) {
            String[] currentAddressArr = currentAddress.split(Pattern.quote("..")); 
            if (currentAddressArr.length > 1 && IMSplexEditor.viewTypeRepository.equals(currentAddressArr[1])) {
                result = true;
            }
        }
        
        if (result && super.allowUpdate())
            return true;
        return false;
    }
}
