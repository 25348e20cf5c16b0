/*
 * Shows a system's parameter members in a table, as an editor page with a history combo, Type and
 * Show selectors, and toolbar and menu actions for compare, summary, filter, find, saved displays,
 * export and help. A refresh reads the selected Type and Show on the UI thread, runs the query or
 * replays an address from the history in a background Job, and posts the resulting DisplayList
 * back with Display.asyncExec. That callback refills the table, rebuilds the history combo and
 * registers the list as a comparator source. Saved displays are listed in the same history combo,
 * under a header item, and are restored through SavedDisplayManager. The members list is kept
 * index-parallel to the Type combo, so the Show combo can look up the show list of the selected
 * type by its index.
 */
package com.renvolor.gpl.eclipse.editors;

import com.renvolor.framework.common.comparator.ComparatorSource;
import com.renvolor.framework.common.cslcomms.CSLResponse;
import com.renvolor.framework.common.displaylist.DisplayList;
import com.renvolor.framework.common.displaylist.ListField;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.editor.SavedDisplay;
import com.renvolor.framework.common.helpers.ExportHelper;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.navigation.IListViewer;
import com.renvolor.framework.common.util.StringEditor;
import com.renvolor.framework.eclipse.dialogs.CSLCommandDiagnosticsDialog;
import com.renvolor.framework.eclipse.dialogs.ListSummaryDialog;
import com.renvolor.framework.eclipse.editors.FrameworkEditorPage;
import com.renvolor.framework.eclipse.editors.IEditorToolBar;
import com.renvolor.framework.eclipse.editors.SavedDisplayManager;
import com.renvolor.framework.eclipse.widgets.DisplayListContentProvider;
import com.renvolor.framework.eclipse.widgets.DisplayListLabelProvider;
import com.renvolor.framework.eclipse.widgets.FindUI;
import com.renvolor.framework.eclipse.widgets.IToolBarUI;
import com.renvolor.framework.eclipse.widgets.ListFilterUI;
import com.renvolor.framework.eclipse.widgets.TablePositionChangedListener;
import com.renvolor.framework.eclipse.widgets.TableViewer;
import com.renvolor.gpl.common.editors.DisplayListDeserializer;
import com.renvolor.gpl.common.editors.SavedSystemParameterEditorDisplay;
import com.renvolor.gpl.common.editors.SystemEditor;
import com.renvolor.gpl.common.model.ParameterMemberType;
import com.renvolor.gpl.common.nl1.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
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
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * The Parameters Editor class.
 */
public class SystemParameterEditor extends FrameworkEditorPage implements TablePositionChangedListener,  IEditorToolBar,
																		  IListViewer, ISummarizableViewer
{
	public final static String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Acme Widgets.  Acme Confidential."; //$NON-NLS-1$
	public final static String EC_APAR      = "2.2.0.00_00016"; //$NON-NLS-1$
	public final static String EC_FMID      = "HAAF220"; //$NON-NLS-1$
	public final static String EC_PID       = "5655-WR2"; //$NON-NLS-1$

	private Shell                               shell;

	private Composite                           top;
	private Composite                           compToolbar;
	private Composite                           compSelections;

	private ToolBar                             tlbCompare;
	private ToolBar                             tlbSummary;
	private ToolBar                             tlbSaveDisplay;
	private ToolBar                             tlbDeleteDisplay;
	private ToolBar                             tlbExport;
	private ToolBar                             tlbHelp;
	private ToolBar                             tlbRefresh;

	private ToolItem                            btnCompare;
	private ToolItem                            btnSummary;
	private ToolItem                            btnSaveDisplay;
	private ToolItem                            btnDeleteDisplay;
	private ToolItem                            btnExport;
	private ToolItem                            btnHelp;
	private ToolItem                            btnRefresh;

	private Combo                               cboHistory;

	private Label                               lblType;
	public  Combo                               cboType;
	private Label                               lblShow;
	public  Combo                               cboShow;
	/**
	 * Type text that the Show combo was last built for; populateShowCombo compares against it so a
	 * Modify event that leaves the type text unchanged does not clear the current Show choice.
	 */
	private String                              typeOfSelectors;

	private Label                               lblSep2;
	private Label                               lblSep3;
	private Label                               lblSep4;
	private Label                               lblSep5;
	private Label                               lblSep6;
	private Label                               lblSep7;

	private Label                               lblFill1;
	private Label                               lblFill2;

	private Label                               lblListStatus;

	private Table                               tblResponse;
		    public  TableViewer                     tbvResponse = null;

	private SystemParameterEditorInput              input;

	private KeyListener                         enterListener;

	/**
	 * Built in init from the instance, the input's group members and display name; it runs the
	 * queries and holds the address history, prior commands and saved-display file naming.
	 */
	private SystemEditor                        sysEdt = null;

	private String                              mainMenuText = Messages.getString("SystemParameterEditor_8"); //$NON-NLS-1$
	private String                              mainMenuID = "com.renvolor.gpl.eclipse.editors.ICONParameterEditor"; //$NON-NLS-1$
	private Action                              actionSummarize;
	private Action                              actionSaveDisplay;
	private Action                              actionDeleteDisplay;
	private Action                              actionExport;
	private Action                              actionRefresh;
	private Action                              actionShowDiagnostics;

	/**
	 * Header item placed between the address history and the saved displays in the history combo;
	 * runHistorySelection finds its index to tell the two sections apart.
	 */
	private static String                       savedDisplaysHeader = Messages.getString("IMSplexResourceEditor_6"); //$NON-NLS-1$

	/**
	 * Response of the last query or restored display; the diagnostics action shows it and
	 * saveDisplay stores it as the "response" extra data that showSavedDisplay reads back.
	 */
	private CSLResponse                         lastResponse = new CSLResponse();
	/**
	 * One member per distinct type, in the same order as the Type combo items, filled by
	 * populateTypesCombo; populateShowCombo indexes it by the combo's selection index.
	 */
	private ArrayList<ParameterMemberType>      members = new ArrayList<ParameterMemberType>();
	/**
	 * Id of the list registered with the instance's comparator; -1 until a list with visible rows
	 * is registered, and deregistered before each new registration and on dispose.
	 */
	private int                                 comparatorId = -1;
	private IToolBarUI                          filter;
	private IToolBarUI                          find;

	/**
	 * True from the start of a refresh until its UI callback runs; enableDisableControls uses it
	 * to keep filter, find and save disabled meanwhile.
	 */
	private boolean                             refreshInProgress = false;

	private List<Control>                       tabOrder;

	/**
	 * Casts the input to SystemParameterEditorInput, so this page accepts only that input type,
	 * and builds the SystemEditor before any control exists because createPartControl reads types
	 * and history from it.
	 */
	@Override
	public void init(IEditorSite editorSite, IEditorInput editorInput) throws PartInitException
	{
		super.init(editorSite, editorInput);
		input = (SystemParameterEditorInput)editorInput;
		sysEdt = new SystemEditor(instance, input.getGroupMembers(), input.getDisplayName());
		sysEdt.setInstance(instance);
	}

	@Override
	public void createPartControl(Composite parent)
	{
		String priorAddress = null;
		shell = parent.getShell();
		GridLayout layMain = new GridLayout();
		layMain.verticalSpacing = 3;
		layMain.horizontalSpacing = 3;
		layMain.marginHeight = 2;
		layMain.marginWidth = 2;
		layMain.numColumns = 4;

		top = new Composite(parent, SWT.NULL);
		top.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		top.setLayout(layMain);

		// Shared by the Type combo so pressing Enter there runs a refresh; it checks btnRefresh so
		// Enter does nothing while a refresh job has the button disabled.
		enterListener = new KeyListener()
		{
	       public void keyReleased(KeyEvent event)
	       {
	    	   if (event.keyCode == SWT.CR)
	    	   {
	    		   if (btnRefresh.isEnabled()) refreshList();
	           }
	       }

	       public void keyPressed(KeyEvent event)
	       {
	       }
	    };

		// Row 1 - Controls

		  compToolbar = new Composite(top, SWT.NULL);
		  GridData gdToolbar = new GridData(SWT.FILL, SWT.CENTER, true, false);
		  gdToolbar.horizontalSpan = 4;
		  compToolbar.setLayoutData(gdToolbar);
		  GridLayout layToolbar = new GridLayout();
		  layToolbar.marginLeft = 2;
		  layToolbar.numColumns = 22;
		  layToolbar.marginWidth = 0;
		  layToolbar.marginHeight = 0;
		  layToolbar.horizontalSpacing = 1;
		  compToolbar.setLayout(layToolbar);
		  compToolbar.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		  // History
		  cboHistory         = new Combo(compToolbar, SWT.DROP_DOWN | SWT.READ_ONLY);
		  GridData gd_cboHistory = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		  gd_cboHistory.widthHint = 80;
		  cboHistory.setLayoutData(gd_cboHistory);
		  cboHistory.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
		  // Fonts created here are owned by this page, so each gets a dispose listener that frees
		  // it when its control goes.
		  cboHistory.setFont(new Font(parent.getDisplay(), Messages.getString("IMSplexResourceEditor_7"), 8, SWT.NONE )); //$NON-NLS-1$
		  cboHistory.addDisposeListener(e -> cboHistory.getFont().dispose());
		  cboHistory.setText(Messages.getString("IMSplexResourceEditor_8")); //$NON-NLS-1$
		  cboHistory.setToolTipText(Messages.getString("IMSplexResourceEditor_9")); //$NON-NLS-1$
		  cboHistory.getAccessible().addAccessibleListener(new AccessibleAdapter()
		  {
			  @Override
			  public void getName(AccessibleEvent e)
			  {
				  e.result = cboHistory.getToolTipText();
			  }

			  @Override
			  public void getDescription(AccessibleEvent e)
			  {
				  e.result = cboHistory.getToolTipText();
			  }
		  });

		  // Choosing a history entry runs it at once, either replaying an address or restoring a
		  // saved display.
		  cboHistory.addSelectionListener(new SelectionAdapter()
		  {
			  @Override
			  public void widgetSelected(SelectionEvent event)
			  {
				  runHistorySelection();
			  }
		  });

		  lblSep6 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		  lblSep6.setBackground(compToolbar.getBackground());
		  GridData gdSep6 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		  gdSep6.widthHint = 5;
		  gdSep6.heightHint = 20;
		  lblSep6.setLayoutData(gdSep6);

		  // Compare
		  tlbCompare = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
		  tlbCompare.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		  tlbCompare.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		  tlbCompare.getAccessible().addAccessibleListener(new AccessibleAdapter()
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

		  btnCompare = new ToolItem(tlbCompare, SWT.NULL);
		  btnCompare.setImage(compareImage);
		  btnCompare.setToolTipText(Messages.getString("IMSplexResourceEditor_10"));
		  btnCompare.addSelectionListener(new SelectionAdapter()
		  {
			  @Override
			  public void widgetSelected(SelectionEvent e)
			  {
				  // Opens the comparator on the current registered list; with comparatorId still
				  // -1 nothing has been registered yet.
				  instance.openComparator(comparatorId);

			  }
		  });

		  lblSep7 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		  lblSep7.setBackground(compToolbar.getBackground());
		  GridData gdSep7 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		  gdSep7.widthHint = 5;
		  gdSep7.heightHint = 20;
		  lblSep7.setLayoutData(gdSep7);

		  // Summary
		  tlbSummary = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
		  tlbSummary.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		  tlbSummary.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		  tlbSummary.getAccessible().addAccessibleListener(new AccessibleAdapter()
		  {
			  @Override
			  public void getName(AccessibleEvent e)
			  {
				  e.result = btnSummary.getToolTipText();
			  }

			  @Override
			  public void getDescription(AccessibleEvent e)
			  {
				  e.result = btnSummary.getToolTipText();
			  }
		  });

		  btnSummary = new ToolItem(tlbSummary, SWT.NULL);
		  btnSummary.setImage(summaryImage);
		  btnSummary.setToolTipText(Messages.getString("SystemParameterEditor_0"));
		  btnSummary.addSelectionListener(new SelectionAdapter()
		  {
			  @Override
			  public void widgetSelected(SelectionEvent e)
			  {
				  summarizeList();
			  }
		  });

		  lblSep5 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		  lblSep5.setBackground(compToolbar.getBackground());
		  GridData gdSep5 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		  gdSep5.widthHint = 5;
		  gdSep5.heightHint = 20;
		  lblSep5.setLayoutData(gdSep5);

		  // Filters
		  filter = new ListFilterUI();
		  filter.create(compToolbar, this);

		  lblSep4 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		  lblSep4.setBackground(compToolbar.getBackground());
		  GridData gdSep4 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		  gdSep4.widthHint = 5;
		  gdSep4.heightHint = 20;
		  lblSep4.setLayoutData(gdSep4);

		  // Find
		  find = new FindUI();
		  find.create(compToolbar, this);

		  lblSep3 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		  lblSep3.setBackground(compToolbar.getBackground());
		  GridData gdSep3 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		  gdSep3.widthHint = 5;
		  gdSep3.heightHint = 20;
		  lblSep3.setLayoutData(gdSep3);

		  tlbSaveDisplay = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
		  tlbSaveDisplay.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		  tlbSaveDisplay.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		  tlbSaveDisplay.getAccessible().addAccessibleListener(new AccessibleAdapter()
		  {
			  @Override
			  public void getName(AccessibleEvent e)
			  {
				  e.result = btnSaveDisplay.getToolTipText();
			  }

			  @Override
			  public void getDescription(AccessibleEvent e)
			  {
				  e.result = btnSaveDisplay.getToolTipText();
			  }
		  });

		  btnSaveDisplay = new ToolItem(tlbSaveDisplay, SWT.NULL);
		  btnSaveDisplay.setImage(saveResultsImage);
		  btnSaveDisplay.setToolTipText(Messages.getString("IMSplexResourceEditor_22"));
		  btnSaveDisplay.addSelectionListener(new SelectionAdapter()
		  {
			  @Override
			  public void widgetSelected(SelectionEvent e)
			  {
				  saveDisplay();
			  }
		  });
		  // Save and delete start disabled; enableDisableControls enables save once a list has
		  // rows, and delete is enabled only after a saved display is shown or saved.
		  btnSaveDisplay.setEnabled(false);

		  // Delete Display
		  tlbDeleteDisplay = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
		  tlbDeleteDisplay.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		  tlbDeleteDisplay.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		  tlbDeleteDisplay.getAccessible().addAccessibleListener(new AccessibleAdapter()
		  {
			  @Override
			  public void getName(AccessibleEvent e)
			  {
				  e.result = btnDeleteDisplay.getToolTipText();
			  }

			  @Override
			  public void getDescription(AccessibleEvent e)
			  {
				  e.result = btnDeleteDisplay.getToolTipText();
			  }
		  });

		  btnDeleteDisplay = new ToolItem(tlbDeleteDisplay, SWT.NULL);
		  btnDeleteDisplay.setImage(deleteResultsImage);
		  btnDeleteDisplay.setToolTipText(Messages.getString("IMSplexResourceEditor_23"));
		  btnDeleteDisplay.addSelectionListener(new SelectionAdapter()
		  {
			  @Override
			  public void widgetSelected(SelectionEvent e)
			  {
				  deleteDisplay();
			  }
		  });
		  btnDeleteDisplay.setEnabled(false);

		  // Export
		  tlbExport = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
		  tlbExport.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		  tlbExport.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		  tlbExport.getAccessible().addAccessibleListener(new AccessibleAdapter()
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

		  btnExport = new ToolItem(tlbExport, SWT.NULL);
		  btnExport.setImage(exportImage);
		  btnExport.setToolTipText(Messages.getString("IMSplexResourceEditor_24"));
		  btnExport.addSelectionListener(new SelectionAdapter()
		  {
			  @Override
			  public void widgetSelected(SelectionEvent e)
			  {
				  export();
			  }
		  });

		  lblSep2 = new Label(compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		  lblSep2.setBackground(compToolbar.getBackground());
		  GridData gdSep2 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		  gdSep2.widthHint = 5;
		  gdSep2.heightHint = 20;
		  lblSep2.setLayoutData(gdSep2);

		  // Help
		  tlbHelp = new ToolBar(compToolbar, SWT.FLAT | SWT.RIGHT);
		  tlbHelp.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		  tlbHelp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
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

		  btnHelp = new ToolItem(tlbHelp, SWT.NULL);
		  btnHelp.setImage(helpImage);
		  btnHelp.addSelectionListener(new SelectionAdapter()
		  {
			  @Override
			  public void widgetSelected(SelectionEvent e)
			  {
				  PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.renvolor.gpl.eclipsehelp.concepts_parameter_viewer"); //$NON-NLS-1$
			  }
		  });

		// Compose tab order...

		tabOrder = new LinkedList<Control>();

		// The history combo is left out of the toolbar's tab list, so tabbing skips it; filter and
		// find contribute their own controls in place.
		tabOrder.add(tlbCompare);
		tabOrder.add(tlbSummary);
		tabOrder.addAll(filter.getTabOrder());
		tabOrder.addAll(find.getTabOrder());
		tabOrder.add(tlbSaveDisplay);
		tabOrder.add(tlbDeleteDisplay);
		tabOrder.add(tlbExport);
		tabOrder.add(tlbHelp);

		compToolbar.setTabList(tabOrder.toArray(new Control[tabOrder.size()]));

		// Row 2 - Selections

		  compSelections = new Composite(top, SWT.NULL);
		  GridData gdSelections = new GridData(SWT.FILL, SWT.CENTER, true, false);
		  gdSelections.horizontalSpan = 4;
		  compSelections.setLayoutData(gdSelections);
		  GridLayout laySelections = new GridLayout();
		  laySelections.marginLeft = 2;
		  laySelections.numColumns = 7;
		  laySelections.marginWidth = 0;
		  laySelections.marginHeight = 0;
		  laySelections.horizontalSpacing = 1;
		  compSelections.setLayout(laySelections);
		  compSelections.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		  // Type
		  lblType            = new Label(compSelections, SWT.NULL);
		  lblType.setText(Messages.getString("IMSplexResourceEditor_25"));
		  lblType.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		  cboType            = new Combo(compSelections, SWT.READ_ONLY);
		  cboType.setVisibleItemCount(20);
		  cboType.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		  cboType.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		  cboType.setToolTipText(Messages.getString("IMSplexResourceEditor_26"));
		  cboType.getAccessible().addAccessibleListener(new AccessibleAdapter()
		  {
			  @Override
			  public void getName(AccessibleEvent e)
			  {
				  e.result = cboType.getToolTipText();
			  }

			  @Override
			  public void getDescription(AccessibleEvent e)
			  {
				  e.result = cboType.getToolTipText();
			  }
		  });

		  cboType.addKeyListener(enterListener);
		  cboType.addModifyListener(new ModifyListener()
		  {
			  public void modifyText(ModifyEvent e)
			  {
				  populateShowCombo();
			  }
		  });

		  lblFill1          = new Label(compSelections, SWT.NULL);
		  lblFill1.setText(""); //$NON-NLS-1$
		  lblFill1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		  lblFill1.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		  // Show
		  lblShow            = new Label(compSelections, SWT.NULL);
		  lblShow.setText(Messages.getString("SystemParameterEditor_1"));
		  lblShow.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		  lblShow.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		  cboShow            = new Combo(compSelections, SWT.READ_ONLY);
		  cboShow.setVisibleItemCount(10);
		  cboShow.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		  cboShow.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		  cboShow.setToolTipText(Messages.getString("IMSplexResourceEditor_29"));
		  cboShow.getAccessible().addAccessibleListener(new AccessibleAdapter()
		  {
			  @Override
			  public void getName(AccessibleEvent e)
			  {
				  e.result = cboShow.getToolTipText();
			  }

			  @Override
			  public void getDescription(AccessibleEvent e)
			  {
				  e.result = cboShow.getToolTipText();
			  }
		  });

		  lblFill2           = new Label(compSelections, SWT.NULL);
		  lblFill2.setText(""); //$NON-NLS-1$
		  lblFill2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		  lblFill2.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		  // Refresh
		  tlbRefresh = new ToolBar(compSelections, SWT.FLAT | SWT.RIGHT);
		  tlbRefresh.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
		  tlbRefresh.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		  tlbRefresh.getAccessible().addAccessibleListener(new AccessibleAdapter()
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

		  btnRefresh = new ToolItem(tlbRefresh, SWT.NULL);
		  btnRefresh.setImage(refreshImage);
		  btnRefresh.setToolTipText(Messages.getString("IMSplexResourceEditor_37"));
		  btnRefresh.addSelectionListener(new SelectionAdapter()
		  {
			  @Override
			  public void widgetSelected(SelectionEvent e)
			  {
				  if (btnRefresh.isEnabled()) refreshList();
			  }
		  });

		// Row 3 - List

		  tblResponse   = new Table(top, SWT.MULTI | SWT.FULL_SELECTION);
		  tblResponse.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		  tblResponse.setHeaderVisible(true);
		  tblResponse.setLinesVisible(true);
		  // Same font handling as the history combo: the font is freed when the table is disposed.
		  tblResponse.setFont(new Font(parent.getDisplay(), Messages.getString("IMSplexResourceEditor_38"), 8, SWT.NONE )); //$NON-NLS-1$
		  tblResponse.addDisposeListener(e -> tblResponse.getFont().dispose());
		  tblResponse.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
		  tblResponse.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		  tblResponse.getAccessible().addAccessibleListener(new AccessibleAdapter()
		  {
			  @Override
			  public void getName(AccessibleEvent e)
			  {
				  e.result = tblResponse.getToolTipText();
			  }

			  @Override
			  public void getDescription(AccessibleEvent e)
			  {
				  e.result = tblResponse.getToolTipText();
			  }
		  });

		  // The label provider is given the table so it can render the DisplayList columns;
		  // position changes are routed to positionChanged to update the status label.
		  tbvResponse   = new TableViewer(tblResponse, getEditorSite());
		  tbvResponse.setInstance(instance);
		  tbvResponse.setContentProvider(new DisplayListContentProvider());
		  tbvResponse.setUseHashlookup(true);
		  
		  DisplayListLabelProvider   lblProvider = new DisplayListLabelProvider();
		  lblProvider.setTable(tblResponse);
		  tbvResponse.setLabelProvider(lblProvider);
		  tbvResponse.addPositionChangedListener(this);

		  // On each selection change the context menu is rebuilt, and when it is shown
		  // disableUnsupportedContextMenuItems adjusts its entries for the first selected row.
		  tbvResponse.addSelectionChangedListener(new ISelectionChangedListener()
		  {
			public void selectionChanged(SelectionChangedEvent event)
			{
				buildContextMenu(tbvResponse);

				if (tbvResponse.getControl().getMenu() != null)
				{
					tbvResponse.getControl().getMenu().addMenuListener(new MenuListener()
					{
						public void menuHidden(MenuEvent e)
						{
							// Nothing to do
						}

						public void menuShown(MenuEvent e)
						{
							disableUnsupportedContextMenuItems();
						}
					});
				}
			}
		  });

		  tbvResponse.setAllowManageListLayout(true);
		  tbvResponse.setAllowHideZeroColumns(false);

		  lblListStatus  = new Label(top, SWT.RIGHT);
		  lblListStatus.setAlignment(SWT.RIGHT);
		  GridData gd_lblRunTime = new GridData(SWT.RIGHT, SWT.TOP, true, false, 3, 1);
		  gd_lblRunTime.widthHint = 200;
		  lblListStatus.setLayoutData(gd_lblRunTime);
		  lblListStatus.setFont(new Font(parent.getDisplay(), Messages.getString("IMSplexResourceEditor_39"), 7, SWT.NONE )); //$NON-NLS-1$
		  lblListStatus.addDisposeListener(e -> lblListStatus.getFont().dispose());
		  lblListStatus.setText(""); //$NON-NLS-1$
		  lblListStatus.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		// The selectors come first in tab order, then the table, ahead of the toolbar row.
		top.setTabList(new Control[]{compSelections, tblResponse, compToolbar});

		// populateTypesCombo must run after compSelections and both combos exist, and
		// createMenuActions after the toolbar buttons, since the actions copy their texts from the
		// buttons' tooltips.
		setHelpContextId();
		populateTypesCombo();

		createMenuActions();

		// Load the combo history...

		if (input.getPriorItem() != null)
			priorAddress = input.getPriorItem().getEditorAddress(getPageTitle());
		// The history combo is filled before the prior address is matched against its items.
		repopulateHistoryList();

		// View the prior address...

		if (priorAddress != null)
		{
			// An address contains SystemEditor.cmdDelimiter and a saved display name cannot
			// (saveDisplay rejects such names), so a prior value without it is looked up as a
			// saved display under the saved-display prefix.
			if (priorAddress.indexOf(SystemEditor.cmdDelimiter) < 0)
			{
				for (int idx = 0; idx < cboHistory.getItemCount(); idx++)
					if (cboHistory.getItem(idx).equals(SystemEditor.savedDisplayPfx + priorAddress)) cboHistory.select(idx);
			}
			else
			{
				// A prior command address is registered as a new view in sysEdt and put at index 0
				// of the history combo, which matches sysEdt's address list order so
				// runHistorySelection can pass index 0 as the history sequence.
				sysEdt.newView(priorAddress, priorAddress);
				cboHistory.add(priorAddress, 0);
				cboHistory.setText(priorAddress);
				cboHistory.select(0);
			}

			// Run it...

			runHistorySelection();
		}

	}

	/**
	 * Runs the entry shown in the history combo: an address is replayed through refreshList, a
	 * saved display is restored. Items that are the header, the blank spacer or text not in the
	 * list are ignored.
	 */
	private void runHistorySelection()
	{
		int      savedIdx = -1;
		boolean  withinSavedDisplays = false;
		int      savedHeaderItem = -1;
		boolean  goodItem = false;

		// The item must be valid...

		for (int idx = 0; idx < cboHistory.getItemCount(); idx++)
		{
			// One pass finds the header's index and checks that the combo text is one of its
			// items.
			if (cboHistory.getItem(idx).equals(savedDisplaysHeader)) savedHeaderItem = idx;
			if (cboHistory.getText().equals(cboHistory.getItem(idx))) goodItem = true;
		}

		if (cboHistory.getText().equals(savedDisplaysHeader) || cboHistory.getText().equals("")) goodItem = false; //$NON-NLS-1$

		if (! goodItem) return;

		// Start 'in-saved-displays' mode?

		if (savedHeaderItem >= 0 && cboHistory.getSelectionIndex() > savedHeaderItem)
		{
			// Saved displays follow the header, so any selected index above it is a saved display;
			// for example with two addresses, a blank at 2 and the header at 3, index 5 gives
			// savedIdx 1.
			withinSavedDisplays = true;
			savedIdx = cboHistory.getSelectionIndex() - savedHeaderItem - 1;
		}

		// Go.
		btnRefresh.setEnabled(false);
		// Refresh and history are disabled until the refresh job's UI callback enables them again,
		// so a second run cannot start meanwhile.
		actionRefresh.setEnabled(false);
		cboHistory.setEnabled(false);

		if (! withinSavedDisplays)
		{
			// Outside the saved displays, the combo index is passed as the history sequence. This
			// works because repopulateHistoryList adds the address history first, in the order of
			// sysEdt.getAddressList().
			// The chosen address becomes current only inside the refresh job, so it is read here.
			String address = sysEdt.getPriorAddress(cboHistory.getSelectionIndex());
			// A non-negative sequence makes the job replay sysEdt.runPriorParametersCommand
			// instead of running a new query from the selectors.
			refreshList("", "", cboHistory.getSelectionIndex()); //$NON-NLS-1$ //$NON-NLS-2$
			clearSelectors();

			// Set the selectors if we can...

			if (address.indexOf(SystemEditor.cmdDelimiter) >= 0)
			{
				// The address holds type and show separated by cmdDelimiter; the first token
				// selects the Type combo and the second the Show combo, with setComboSelection
				// adding a token that is not yet an item.
				String[] tokens = address.split(Pattern.quote(SystemEditor.cmdDelimiter));
				if (tokens.length > 0) setComboSelection(cboType, tokens[0]);
				if (tokens.length > 1) setComboSelection(cboShow, tokens[1]);
			}

			// Add an open item to the portal Open Items list...

			instance.setOpenItem(input.getFullTitle(), getPageTitle(), address);
		}
		else
		{
			// The saved display's file name is the combo text with the saved-display prefix
			// stripped, with "p" passed as the second argument; this page is passed so the display
			// can be shown through it.
			new SavedDisplayManager(instance).restore(sysEdt.getSavedDisplayFilename(
							cboHistory.getText().substring(SystemEditor.savedDisplayPfx.length()), "p"), this, btnDeleteDisplay); //$NON-NLS-1$
			// A restore runs no job; the refresh job enables the controls when it ends.
			btnRefresh.setEnabled(true);
			actionRefresh.setEnabled(true);
			cboHistory.setEnabled(true);
		}

	}

	/**
	 * Applies a restored display: a SavedSystemParameterEditorDisplay is reread from its file and
	 * sets the selectors, table and response, while any other SavedDisplay supplies only the
	 * response and uses the list the table viewer already holds.
	 */
	public void showSavedDisplay(Object savedDisplay)
	{
		SavedSystemParameterEditorDisplay disp; 

		if (SavedSystemParameterEditorDisplay.class.isInstance(savedDisplay))
		{
			// The display is rebuilt from the file named by the history combo text, not taken from
			// the passed object.
			disp = new SavedSystemParameterEditorDisplay(instance, sysEdt.getSavedDisplayFile(instance, cboHistory.getText().substring(SystemEditor.savedDisplayPfx.length()), "p")); //$NON-NLS-1$

			cboType.setText(disp.getType());
			cboShow.setText(disp.getShow());
			tbvResponse.refresh(disp.getList());
			lastResponse = disp.getResponse();

			// Open the comparator source...

			instance.deregisterComparatorSource(comparatorId);
			// Only a list with at least one visible row is registered as a comparator source; the
			// old registration is dropped first either way.
			if (disp.getList().getVisibleRowCount() > 0)
				comparatorId = instance.registerComparatorSource(
						new ComparatorSource(disp.getTitle(),
											 disp.getList()));
		}
		else
		{
			// Reads back the response that saveDisplay stored under the "response" key.
			lastResponse = (CSLResponse)((SavedDisplay)savedDisplay).getExtraData("response");  //$NON-NLS-1$

			// Open the comparator source...

			instance.deregisterComparatorSource(comparatorId);
			if (tbvResponse.getList().getVisibleRowCount() > 0)
				comparatorId = instance.registerComparatorSource(
						new ComparatorSource(tbvResponse.getList().getTitle(),
								 tbvResponse.getList()));
			
		}
		// The display object is kept as the delete button's data so deleteDisplay knows what to
		// remove.
		btnDeleteDisplay.setEnabled(true);
		actionDeleteDisplay.setEnabled(true);
		btnDeleteDisplay.setData(savedDisplay);

		// Add an open item to the portal Open Items list...

		// Kept under the system, as dispose removes it, with the display's name, as a restart reads it.
		instance.setOpenItem(input.getFullTitle(), getPageTitle(), cboHistory.getText().substring(SystemEditor.savedDisplayPfx.length()));

		btnRefresh.setEnabled(true);
		actionRefresh.setEnabled(true);
		cboHistory.setEnabled(true);
		enableDisableControls();

	}

	/**
	 * Each time the page gains focus it re-hooks its main menu, makes the table viewer the parent
	 * editor's selection provider and resets the help context.
	 */
	@Override
	public void setFocus()
	{
		hookMenu(mainMenuText, mainMenuID, mainMenuItems);
		input.getParentEditor().getSelectionProvider().setSelectionProvider(getSelectionProvider());
		setHelpContextId();
	}

	private void setHelpContextId()
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "com.renvolor.gpl.eclipsehelp.concepts_parameter_viewer"); //$NON-NLS-1$
	}

	/**
	 * Builds the menu actions that mirror the toolbar buttons and assembles the main menu in
	 * order: refresh, filter, summarize, find, saved display and export items, then diagnostics,
	 * with separators between groups.
	 */
	private void createMenuActions()
	{
	  actionSummarize   = new Action()
	  {
		public void run()
		{
			summarizeList();
		}
	  };
	  actionSummarize.setText(Messages.getString("SystemParameterEditor_2"));
	  actionSummarize.setToolTipText(actionSummarize.getText());

	  actionSaveDisplay   = new Action()
	  {
		public void run()
		{
			saveDisplay();
		}
	  };
	  // Save and delete actions start disabled like their buttons and are toggled alongside them
	  // afterwards.
	  actionSaveDisplay.setText(btnSaveDisplay.getToolTipText());
	  actionSaveDisplay.setToolTipText(btnSaveDisplay.getToolTipText());
	  actionSaveDisplay.setEnabled(false);

	  actionDeleteDisplay   = new Action()
	  {
		public void run()
		{
			deleteDisplay();
		}
	  };
	  actionDeleteDisplay.setText(btnDeleteDisplay.getToolTipText());
	  actionDeleteDisplay.setToolTipText(btnDeleteDisplay.getToolTipText());
	  actionDeleteDisplay.setEnabled(false);

	  actionExport   = new Action()
	  {
		public void run()
		{
			export();
		}
	  };
	  actionExport.setText(btnExport.getToolTipText());
	  actionExport.setToolTipText(btnExport.getToolTipText());

	  actionRefresh   = new Action()
	  {
		public void run()
		{
			refreshList();
		}
	  };
	  actionRefresh.setText(btnRefresh.getToolTipText());
	  actionRefresh.setToolTipText(btnRefresh.getToolTipText());

	  actionShowDiagnostics   = new Action()
	  {
		  public void run()
		  {
			  CSLCommandDiagnosticsDialog dialog = new CSLCommandDiagnosticsDialog(shell, lastResponse);
			  dialog.open();
		  }
	  };
	  actionShowDiagnostics.setText(Messages.getString("IMSplexResourceEditor_46"));
	  actionShowDiagnostics.setToolTipText(Messages.getString("IMSplexResourceEditor_47"));

	  // filter and find must already be created, as their main menu contributions are merged in
	  // here.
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

	/**
	 * Selects the first item equal to text; if there is none the text is inserted at index 0 and
	 * selected, which shifts the indexes of the existing items by one.
	 */
	private void setComboSelection(Combo combo, String text)
	{
		boolean fnd = false;
		for (int idx = 0; idx < combo.getItemCount(); idx++)
			if (combo.getItem(idx).equals(text))
			{
				fnd = true;
				combo.select(idx);
				combo.setText(text);
				break;
			}
		if (! fnd)
		{
			combo.add(text, 0);
			combo.select(0);
			combo.setText(text);
		}
	}

	/**
	 * Fills the Type combo with the distinct types of sysEdt's parameter members, sorted by
	 * String.compareTo, with any "mbrlist" type (any case) moved to the front, and builds members
	 * in the same order.
	 */
	private void populateTypesCombo()
	{
		int     mbrlistPos = -1;
		boolean added;
		int     compare;
		ArrayList<String>  types = new ArrayList<String>();
		ArrayList<ParameterMemberType>  parmMbrs = sysEdt.getParameterMembers();

		// Insertion sort: each member's type goes before the first larger type, an equal type is
		// skipped so only the first member of each type is kept, and a type larger than all others
		// is appended. For B, MBRLIST, A, B the result is A, B, MBRLIST.
		for (int idx = 0; idx < parmMbrs.size(); idx++)
		{
			added = false;
			for (int idxTyp = 0; idxTyp < types.size() && ! added; idxTyp++)
			{
				compare = parmMbrs.get(idx).getType().compareTo(types.get(idxTyp));
				if (compare < 0)
				{
					types.add(idxTyp, parmMbrs.get(idx).getType());
					members.add(idxTyp, parmMbrs.get(idx));
					added = true;
				}
				else if (compare == 0)
				{
					added = true;
				}
			}
			if (! added)
			{
				types.add(parmMbrs.get(idx).getType());
				members.add(parmMbrs.get(idx));
			}
		}

		// Push MBRLIST to the top...

		int     idxTyp;
		Object  temp;

		// An "mbrlist" type found past index 0 is moved to the front in both lists together,
		// keeping them parallel; for A, B, MBRLIST this gives MBRLIST, A, B.
		for (idxTyp = 0; idxTyp < types.size(); idxTyp++)
			if (types.get(idxTyp).equalsIgnoreCase("mbrlist") && idxTyp > 0) //$NON-NLS-1$
			{
				temp = types.get(idxTyp);
				types.remove(idxTyp);
				types.add(0, (String)temp);

				temp = members.get(idxTyp);
				members.remove(idxTyp);
				members.add(0, (ParameterMemberType)temp);
			}

		// Populate the dropdown...

		for (idxTyp = 0; idxTyp < types.size(); idxTyp++)
		{
			// After the move any "mbrlist" type already sits at index 0, so adding it at 0 and
			// appending the rest gives the combo the same order as types and members.
			if (types.get(idxTyp).equalsIgnoreCase("mbrlist")) //$NON-NLS-1$
			{
				mbrlistPos = idxTyp;
				cboType.add(types.get(idxTyp), 0);
			}
			else cboType.add(types.get(idxTyp));
		}

		// The first type is selected so the Show combo can be filled for it; with no parameter
		// members both combos stay empty.
		if (cboType.getItemCount() > 0)
		{
			cboType.select(0);
			cboType.setText(cboType.getItem(0));
		}

		compSelections.layout(true);
	}

	/**
	 * Rebuilds the Show combo from the show list of the selected type, found by the Type combo's
	 * selection index in members, and selects its first entry.
	 */
	private void populateShowCombo()
	{
		ArrayList<String>  list = new ArrayList<String>();

		// A late Modify of the type (GTK delivers the one from clearSelectors' deselectAll after the
		// history handler has set the selectors) is not a change of type and rebuilds nothing.
		if (cboType.getText().equals(typeOfSelectors)) return;
		typeOfSelectors = cboType.getText();
		// With no selection in the Type combo the Show combo is emptied; select(0) on an empty
		// combo is ignored by SWT.
		if (cboType.getSelectionIndex() >= 0)
			list = members.get(cboType.getSelectionIndex()).getShowList();

		cboShow.removeAll();
		for (int idx = 0; idx < list.size(); idx++)
			cboShow.add(list.get(idx));

		cboShow.select(0);

		compSelections.layout(true);
	}

	/**
	 * Runs a new query from the current Type and Show selections; -1 means no history replay.
	 */
	public void refreshList()
	{
		refreshList("", "", -1); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Starts a refresh: disables the controls, closes any summary, then runs the query or replay
	 * in a background Job whose result is applied on the UI thread. priorSeq >= 0 replays that
	 * entry of sysEdt's history; command and addressCaption are not read here.
	 */
	public void refreshList(final String command, final String addressCaption, final int priorSeq)
	{
		// Widget values are captured now because the job runs off the UI thread, where SWT widgets
		// must not be accessed.
		final String   type = cboType.getText();
		final String   show = cboShow.getText();
		final int      seq = priorSeq;

		// Disable...

		btnRefresh.setEnabled(false);
		actionRefresh.setEnabled(false);
		cboHistory.setEnabled(false);

		btnDeleteDisplay.setEnabled(false);
		actionDeleteDisplay.setEnabled(false);
		// In the compare view the comparator and export are disabled until the next refresh.
		btnCompare.setEnabled(! cboShow.getText().equals(SystemEditor.viewTypeCompare));
		btnExport.setEnabled(! cboShow.getText().equals(SystemEditor.viewTypeCompare));
		actionExport.setEnabled(! cboShow.getText().equals(SystemEditor.viewTypeCompare));

		closeSummary();

		// Set before the job is scheduled so filter, find and save are disabled for the whole run.
		refreshInProgress = true;
		enableDisableControls();

		// Refresh the list...

		Job job = new Job(Messages.getString("SystemParameterEditor_7")) //$NON-NLS-1$
		{
			// Runs off the UI thread; only sysEdt is called here and all widget updates are posted
			// with asyncExec. It returns OK whatever the query produced.
			protected IStatus run(IProgressMonitor monitor)
			{
				// Get the list...

				DisplayList   parameterList;

				if (seq < 0)
					parameterList = sysEdt.getParameters(type, show);
				else
					parameterList = sysEdt.runPriorParametersCommand(seq);

				// Written from the job thread and read later on the UI thread by the diagnostics
				// action and saveDisplay.
				lastResponse = sysEdt.getLastResponse();

				// Update the display on the UI thread...

				Display.getDefault().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						// The page may have been closed while the job ran.
						if (tblResponse.isDisposed()) return;
			    		tbvResponse.refresh(parameterList);
						filter.apply();
						repopulateHistoryList();
						cboHistory.setText(sysEdt.getCurrentAddress());

						// Add an open item to the portal Open Items list...

						instance.setOpenItem(input.getFullTitle(), getPageTitle(), sysEdt.getCurrentAddress());

						// Register the list with the comparator...

						instance.deregisterComparatorSource(comparatorId);
						// The source is titled with the system's display name, a slash and the
						// current address, and is registered only if the new list has visible
						// rows.
						if (parameterList.getVisibleRowCount() > 0)
							comparatorId = instance.registerComparatorSource(
									new ComparatorSource(input.getDisplayName() + "/" + cboHistory.getText(), parameterList)); //$NON-NLS-1$

						// Enable...

						btnRefresh.setEnabled(true);
						// Controls are re-enabled only here, after the new list is in place; on
						// the early return for a disposed table they stay disabled.
						actionRefresh.setEnabled(true);
						cboHistory.setEnabled(true);

						refreshInProgress = false;
						enableDisableControls();
					}
				});

				return Status.OK_STATUS;
			}
		};

		// INTERACTIVE priority schedules the query ahead of longer-running background jobs.
		job.setPriority(Job.INTERACTIVE);
		job.schedule();

	}

	/**
	 * Empties both selector combos so that stale selections do not remain before the replayed
	 * address sets them again.
	 */
	private void clearSelectors()
	{
		cboType.clearSelection();
		cboType.deselectAll();
		cboShow.clearSelection();
		cboShow.deselectAll();
	}

	/**
	 * Rebuilds the history combo: first sysEdt's addresses in list order, so an item's index
	 * equals its history sequence, then, if any saved displays exist, a blank item, the header and
	 * each saved display name with the saved-display prefix.
	 */
	private void repopulateHistoryList()
	{
		ArrayList<String> historyAddr = sysEdt.getAddressList();

		// Add address history...

		cboHistory.removeAll();
		int cnt;
		for (cnt = 0; cnt < historyAddr.size(); cnt++)
			cboHistory.add(historyAddr.get(cnt));

		// Add saved displays...

			     historyAddr = new SavedDisplayManager(instance).getEditorSavedDisplays(sysEdt.getSavedDisplayPrefix());

			     // The blank spacer has empty text, so runHistorySelection ignores it; with no
			     // saved displays neither spacer nor header is added.
			     if (historyAddr.size() > 0)
			     {
					cboHistory.add(""); //$NON-NLS-1$
					cboHistory.add(savedDisplaysHeader);
			     }

					for (cnt = 0; cnt < historyAddr.size(); cnt++)
						cboHistory.add(SystemEditor.savedDisplayPfx + historyAddr.get(cnt));

	}

	/**
	 * Status label shows the list's run time, followed by "; " and the position text when there is
	 * one.
	 */
	public void positionChanged(TableViewer viewer, String newPosition)
	{
		String status = ((DisplayList)tbvResponse.getInput()).getTimeRun();

		if (newPosition.length() > 0)
			status += "; " + newPosition; //$NON-NLS-1$

		lblListStatus.setText(status);
	}

	/**
	 * Drops the comparator registration and position listener, and disposes filter and find before
	 * the superclass tears down the page.
	 */
	@Override
	public void dispose()
	{
		instance.deregisterComparatorSource(comparatorId);
		tbvResponse.removePositionChangedListener(this);

		// While the workbench is closing the open item is kept, so it is still recorded for the
		// next start; closing only this page removes it.
		if (! getSite().getWorkbenchWindow().getWorkbench().isClosing())
			instance.removeOpenItem(input.getFullTitle(), getPageTitle());

		filter.dispose();
		find.dispose();
		super.dispose();
	}

	/**
	 * Asks for a description and saves the current display under it, reopening the prompt until a
	 * valid name is saved or the dialog is cancelled. An empty or blank entry reopens it without a
	 * message.
	 */
	private void saveDisplay()
	{
		boolean needDesc = true;
		String desc = ""; //$NON-NLS-1$
		String msg = ""; //$NON-NLS-1$
		SavedDisplayManager                         mgr = new SavedDisplayManager(instance);
		Map<String, String>                         viewers = new HashMap<String,String>();
		Map<String, Object>                         extra = new HashMap<String,Object>();

		InputDialog inpDlg = new InputDialog(shell,
				Messages.getString("IMSplexResourceEditor_58"), Messages.getString("IMSplexResourceEditor_59"), "", null); //$NON-NLS-1$ //$NON-NLS-2$

		while (needDesc)
		{
			msg = ""; //$NON-NLS-1$

			int ret = inpDlg.open();
			if (ret == Window.OK)
			{
				desc = inpDlg.getValue().trim();
				if (desc.length() > 0)
				{
					boolean goodDesc = true;

					// A name must be a valid file name and must not contain cmdDelimiter, since a
					// value with the delimiter is read back as a command address rather than a
					// saved display name.
					if (! new StringEditor(desc).isValidFilename())
					{
						msg = Messages.getString("IMSplexResourceEditor_62") + "\\/:*?\"<>|"; //$NON-NLS-1$ //$NON-NLS-2$
						goodDesc = false;
					}
					else if (desc.indexOf(SystemEditor.cmdDelimiter) >= 0)
					{
						msg = Messages.getString("IMSplexResourceEditor_63") + SystemEditor.cmdDelimiter + Messages.getString("IMSplexResourceEditor_64"); //$NON-NLS-1$ //$NON-NLS-2$
						goodDesc = false;
					}
					else if (mgr.displayExists(sysEdt.getSavedDisplayFilename(desc, "p"))) //$NON-NLS-1$
					{
						// An existing display of that name is overwritten only if the user agrees;
						// otherwise goodDesc turns false with no message and the prompt reopens.
						if (! MessageDialog.openQuestion(getSite().getShell(),
										Messages.getString("IMSplexResourceEditor_65"), //$NON-NLS-1$
										Messages.getString("IMSplexResourceEditor_66") + desc + Messages.getString("IMSplexResourceEditor_67"))) //$NON-NLS-1$ //$NON-NLS-2$
						{
							goodDesc = false;
						}
					}

					if (goodDesc)
					{
						// Names of the fields whose state is saved; the table viewer also has an
						// entry in viewers, and the last response goes into the extra data under
						// "response".
						String[] ctls = {"cboType", "cboShow", "tbvResponse"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						viewers.put("tbvResponse", ""); //$NON-NLS-1$ //$NON-NLS-2$
						extra.put("response", lastResponse); //$NON-NLS-1$
						msg = mgr.save(input.getDisplayName(),
									   sysEdt.getSavedDisplayFilename(desc, "p"), //$NON-NLS-1$
									   desc,
									   this, ctls, viewers, extra, DisplayListDeserializer.class.getName());
						if (msg.length() == 0)
						{
							needDesc = false;
							repopulateHistoryList();
							cboHistory.setText(SystemEditor.savedDisplayPfx + desc);
							// The saved display is read back so the delete button holds it and can
							// remove it at once; if it cannot be read back, delete stays as it
							// was.
							Object sd = mgr.retrieveDisplay(sysEdt.getSavedDisplayFilename(desc, "p"), this, false); //$NON-NLS-1$
							if (sd != null)
							{
								btnDeleteDisplay.setData(sd);
								btnDeleteDisplay.setEnabled(true);
								actionDeleteDisplay.setEnabled(true);
							}
						}
						else
						{
							MessageDialog.openError(shell, Messages.getString("IMSplexResourceEditor_69"), msg); //$NON-NLS-1$
						}
					}
					else
					{
						if (msg.length() > 0)
							MessageDialog.openError(shell, Messages.getString("IMSplexResourceEditor_70"), msg); //$NON-NLS-1$
					}
				}
			}
			else
				needDesc = false;
		}
	}

	/**
	 * Exports the table's input to a file chosen in a save dialog, with the default file name
	 * built from a message prefix and the history text.
	 */
	private void export()
	{
		String[] filterNames = new String[] {   Messages.getString("IMSplexResourceEditor_71"), //$NON-NLS-1$
												Messages.getString("IMSplexResourceEditor_72")   }; //$NON-NLS-1$
		String[] filterExtensions = new String[] {  Messages.getString("IMSplexResourceEditor_73"), //$NON-NLS-1$
    												Messages.getString("IMSplexResourceEditor_74")  }; //$NON-NLS-1$

		String defaultFilename = Messages.getString("IMSplexResourceEditor_75"); //$NON-NLS-1$
		// A leading prefix in the history text is stripped before it is added to the default file
		// name.
		if (cboHistory.getText().startsWith(Messages.getString("IMSEditor_32"))) //$NON-NLS-1$
			defaultFilename += cboHistory.getText().substring(Messages.getString("IMSEditor_32").length()); //$NON-NLS-1$
		else
			defaultFilename += cboHistory.getText();

		FileDialog dialog = new FileDialog(shell, SWT.SAVE);

	    dialog.setFilterNames(filterNames);
	    dialog.setFilterExtensions(filterExtensions);
	    dialog.setFileName(defaultFilename);
	    dialog.setFilterIndex(0);
	    // With overwrite set, the dialog asks the user to confirm before returning an existing
	    // file.
	    dialog.setOverwrite(true);
    	dialog.setText(Messages.getString("IMSplexResourceEditor_76")); //$NON-NLS-1$

	    String filePath = dialog.open();

	    if (filePath != null)
	    {
	    	ExportHelper   helper = new ExportHelper(instance);

	    	// The selected rows are passed along with the whole input; a false return from the
	    	// export helper is reported in an error dialog.
	    	if (! helper.export(tbvResponse.getInput(), filePath, tbvResponse.getSelectedListRows()))
				MessageDialog.openError(shell, Messages.getString("IMSplexResourceEditor_77"), Messages.getString("IMSplexResourceEditor_78")); //$NON-NLS-1$ //$NON-NLS-2$
	    }

	}

	/**
	 * Deletes the saved display held as the delete button's data after confirmation; a
	 * SavedSystemParameterEditorDisplay is removed through sysEdt using the name from the history
	 * combo, any other SavedDisplay through SavedDisplayManager.
	 */
	private void deleteDisplay()
	{
		SavedDisplayManager mgr = new SavedDisplayManager(instance);

		String title;

		if (SavedSystemParameterEditorDisplay.class.isInstance(btnDeleteDisplay.getData()))
			title = ((SavedSystemParameterEditorDisplay)btnDeleteDisplay.getData()).getTitle();
		else
			title = ((SavedDisplay)btnDeleteDisplay.getData()).getTitle();

		if (MessageDialog.openQuestion(getSite().getShell(), Messages.getString("IMSResourceEditor_79"), //$NON-NLS-1$
							  		   Messages.getString("IMSResourceEditor_80") + title + Messages.getString("IMSResourceEditor_81"))) //$NON-NLS-1$ //$NON-NLS-2$
		{
			if (SavedSystemParameterEditorDisplay.class.isInstance(btnDeleteDisplay.getData()))
			{
				sysEdt.deleteParameterDisplay(instance, 
										  	  cboHistory.getText().substring(SystemEditor.savedDisplayPfx.length()),
										  	  (SavedSystemParameterEditorDisplay)btnDeleteDisplay.getData());
			}
			else
				mgr.deleteDisplay((SavedDisplay)btnDeleteDisplay.getData());
			// The history text is cleared and the list rebuilt so the deleted display no longer
			// appears, and delete is disabled until another display is shown.
			cboHistory.setText(""); //$NON-NLS-1$
			repopulateHistoryList();
			btnDeleteDisplay.setEnabled(false);
			actionDeleteDisplay.setEnabled(false);
		}
	}

	/**
	 * Opens the summary dialog, blocking until it closes; after OK it is closed and dropped,
	 * otherwise it is kept and reopened on the next call.
	 */
	@Override
	public void summarizeList()
	{
		if (summaryDialog == null)
		{
			summaryDialog = new ListSummaryDialog(shell, instance, tbvResponse, getEditorSite(), Messages.getString("SystemParameterEditor_5")); //$NON-NLS-1$
			summaryDialog.setBlockOnOpen(true);
			int rc = summaryDialog.open();
			if (rc == Window.OK)
			{
				summaryDialog.close();
				summaryDialog = null;
			}
		}
		else
			summaryDialog.open();
	}

	@Override
	public ISelectionProvider getSelectionProvider()
	{
		return tbvResponse;
	}

	/**
	 * Selects the Type item equal to type; unlike setComboSelection, an unknown value leaves the
	 * combo unchanged.
	 */
	public void setType(String type)
	{
		String[] items = cboType.getItems();
		for (int idx = 0; idx < cboType.getItemCount(); idx++)
		{
			if (items[idx].equals(type))
			{
				cboType.select(idx);
				break;
			}
		}
	}

	/**
	 * Selects the Show item equal to show; an unknown value leaves the combo unchanged.
	 */
	public void setShow(String show)
	{
		String[] items = cboShow.getItems();
		for (int idx = 0; idx < cboShow.getItemCount(); idx++)
		{
			if (items[idx].equals(show))
			{
				cboShow.select(idx);
				break;
			}
		}
	}

	/**
	 * Builds a comparator source for the given type from the current list and Show value, titles
	 * it with the page title and type, registers it and opens the comparator on it.
	 */
	public void instantParameterCompare(String type)
	{
		DisplayList   list = (DisplayList)tbvResponse.getInput();
		int           id;
		
		// Is the list of members the same as our current show list?

		ParameterMemberType parmType = getParameterMemberType(type);
		// The type's show list must contain the current Show value; otherwise the user is told and
		// nothing is compared.
		if (! parmType.getShowList().contains(cboShow.getText())) { MessageDialog.openInformation(shell, Messages.getString("SystemParameterEditor_10"), type + Messages.getString("SystemParameterEditor_9")); return; } //$NON-NLS-1$ //$NON-NLS-2$
		
		// Get the compare...

		ComparatorSource source = sysEdt.createInstantCompareSource(list, type, cboShow.getText());
		source.setTitle(getPageTitle() + " " + type); //$NON-NLS-1$
		id = instance.registerComparatorSource(source);
		instance.openComparator(id);
	}

	public void hideBlankColumns()
	{
		tbvResponse.hideBlankColumns();
	}

	public void showAllColumns()
	{
		tbvResponse.showAllColumns();
	}

	public String getShow()
	{
		return cboShow.getText();
	}

	/**
	 * Adjusts the context menu for the first selected row: three items matched by their text are
	 * disabled when the row's member type is not one of the Type combo items, and one of them is
	 * also disabled when the row's source is XIMSGEN or INEFFECT.
	 */
	private void disableUnsupportedContextMenuItems()
	{
		String[]                      supportedTypes = cboType.getItems();
		List<String>                  noSourceTypes = Arrays.asList( new String[] { "XIMSGEN", "INEFFECT" }); //$NON-NLS-1$ //$NON-NLS-2$
		String                        sourceTypeUnknown = ""; //$NON-NLS-1$
		boolean                       fnd = false;
		String                        mbrType = null;
		ListRow                       row;
		ListField                     field = null;

		if (tblResponse.getSelectionCount() == 0) return;
		
		row = (ListRow)tblResponse.getSelection()[0].getData();

		// A row without a member type field leaves mbrType null and fnd false, so those three
		// items are disabled.
		ListField mbrTypeField = row.getField(Messages.getString("IMSplexEditor_39")); //$NON-NLS-1$
		if (mbrTypeField != null) mbrType = mbrTypeField.getValue(); 

		if (mbrType != null)
		{
			fnd = false;
			for (int idxTyp = 0; idxTyp < supportedTypes.length; idxTyp++) if (mbrType.equals(supportedTypes[idxTyp]))
			{
				fnd = true;
				break;
			}
		}

		MenuItem[] items = tbvResponse.getControl().getMenu().getItems();

		// A row with no source field gets an empty value, which matches neither XIMSGEN nor
		// INEFFECT.
		ListField parmSourceField = row.getField(Messages.getString("MenuProvider_100")); //$NON-NLS-1$
		String parmSource = parmSourceField != null ? parmSourceField.getValue(): sourceTypeUnknown;

		for (int idxItm = 0; idxItm < items.length; idxItm++)
		{
			if (!fnd && (items[idxItm].getText().equals(Messages.getString("MenuProvider_0")) || //$NON-NLS-1$
					   items[idxItm].getText().equals(Messages.getString("MenuProvider_4")) || //$NON-NLS-1$
					   items[idxItm].getText().equals(Messages.getString("MenuProvider_20")))) //$NON-NLS-1$
				items[idxItm].setEnabled(false);
			if (noSourceTypes.contains(parmSource) && items[idxItm].getText().equals(Messages.getString("MenuProvider_20"))) //$NON-NLS-1$
				items[idxItm].setEnabled(false);
		}

	}

	/**
	 * Returns the first member whose type equals type exactly, or null if none does.
	 */
	public ParameterMemberType getParameterMemberType(String type)
	{
		ParameterMemberType retType = null;
		for (int idx = 0; idx < members.size(); idx++)
		{
			if (members.get(idx).getType().equals(type))
			{
				retType = members.get(idx);
				break;
			}
		}
		return retType;
	}

	@Override
	public TableViewer getTableViewer()
	{
		return tbvResponse;
	}

	/**
	 * Returns null until the table viewer exists and has input.
	 */
	public DisplayList getDisplayList()
	{
		DisplayList    result = null;

		if (tbvResponse != null) { result = (DisplayList)tbvResponse.getInput(); }

		return result;
	}

	@Override
	public AppInstance getInstance()
	{
		return instance;
	}

	public Shell getShell()
	{
		return shell;
	}

	/**
	 * Sets filter, find and save from the refresh flag and the current list; for example with one
	 * visible row filter and save are enabled but find is not, as find needs more than one.
	 */
	public void enableDisableControls()
	{
		filter.setEnabled(! refreshInProgress && getDisplayList() != null);
		find.setEnabled(! refreshInProgress && getDisplayList() != null && getDisplayList().getVisibleRowCount() > 1);
		btnSaveDisplay.setEnabled(! refreshInProgress && getDisplayList() != null && getDisplayList().getVisibleRowCount() > 0);
		actionSaveDisplay.setEnabled(btnSaveDisplay.getEnabled());
	}

	/**
	 * Adds filter and find entries to the context menu after the superclass's own entries.
	 */
	@Override
	protected void addContextMenuContribution(IMenuManager menuManager)
	{
		super.addContextMenuContribution(menuManager);
		filter.makeContextMenuContribution(menuManager);
		find.makeContextMenuContribution(menuManager);
	}

	public void manageListLayout()
	{
		tbvResponse.manageListLayout();
	}

	public void hideZeroColumns()
	{
		tbvResponse.hideZeroColumns();
	}

	public void hideSameValueColumns()
	{
		tbvResponse.hideSameValueColumns();
	}

	public void resetListLayout()
	{
		tbvResponse.resetListLayout();
	}

}
