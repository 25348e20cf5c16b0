/*
 * Builds an Eclipse editor page that queries parameter definitions through an IMSplexEditor and
 * shows the resulting rows in a table, with history, filter, find, summary, compare, export and
 * saved-display tools around it. init builds plexEdt from the editor input, and createPartControl
 * then lays out a toolbar row, a selector row (type, show, system), the table and a status label,
 * and may replay a prior address. refreshList copies the selector values on the UI thread and runs
 * the query in a background Job. An asyncExec step then refreshes the table, the history combo,
 * the open-item record and the comparator registration, and turns the controls back on. cboHistory
 * lists plexEdt's addresses first and saved displays after a header, and runHistorySelection
 * depends on that layout to map a combo index back to a query. The members list stays parallel to
 * the cboType items, and refreshInProgress, comparatorId and lastResponse are shared between the
 * UI handlers and the job.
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
import com.renvolor.gpl.common.editors.IMSplexEditor;
import com.renvolor.gpl.common.editors.SavedIMSplexEditorDisplay;
import com.renvolor.gpl.common.editors.SavedIMSplexParameterEditorDisplay;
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
 * IMSplex Parameter List UI framework
 */
public class IMSplexParameterEditor extends FrameworkEditorPage 
							  implements TablePositionChangedListener, 
							  			 IEditorToolBar, 
   							  			 IListViewer, 
							             ISummarizableViewer {

	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Corp.  Example Corp Confidential.";
	public static final String EC_APAR = "2.2.0.00_00016";
	public static final String EC_FMID = "HAAF220";
	public static final String EC_PID = "5655-WR2";

	/**
	 * Taken from the parent in createPartControl; it is the parent of the dialogs this page opens.
	 */
	private Shell shell;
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
	 * Read-only history combo. plexEdt's address list comes first, in plexEdt's order, so an
	 * item's index equals its position in that list. When saved displays exist, a blank item and
	 * savedDisplaysHeader follow, then one prefixed item per saved display.
	 */
	private Combo    cboHistory;
	private Label lblType;
	/**
	 * Item i corresponds to members.get(i): populateTypesCombo fills both in the same order, and
	 * populateShowCombo relies on that.
	 */
	public Combo cboType;
	private Label lblShow;
	public Combo cboShow;
	/**
	 * The type text cboShow was last built for; it starts null, so the first type change always
	 * builds the show list.
	 */
	private String typeOfSelectors;
	private Label lblSystem;
	public Combo cboSystem;
	private Label lblSep2;
	private Label lblSep3;
	private Label lblSep4;
	private Label lblSep5;
	private Label lblSep6;
	private Label lblSep7;   
	private Label lblFill1;
	private Label lblFill2;
	private Label lblFill3;
	private Label lblListStatus;
	private Table tblResponse;
	// Controls the currently displayed list of zero or more parmaters
	public TableViewer tbvResponse = null;
	private IMSplexParameterEditorInput input;
	/**
	 * Attached to cboType, so pressing Enter in the type selector runs a query.
	 */
	private KeyListener enterListener;	
	/**
	 * Created in init; it runs the parameter commands, keeps the address history and the last
	 * response, and names the saved-display files.
	 */
	private IMSplexEditor plexEdt = null;
	private String mainMenuText = Messages.getString("IMSplexParameterEditor_8");  // Parameter Viewer
	private String mainMenuID = "com.renvolor.gpl.eclipse.editors.IMSplexParameterEditor";
	private Action actionSummarize;
	private Action actionSaveDisplay;
	private Action actionDeleteDisplay;
	private Action actionExport;
	private Action actionRefresh;
	private Action actionShowDiagnostics;
	/**
	 * Its length is what is cut from the front of a saved-display history item to get the
	 * display's name.
	 */
	private static String savedDisplayPfx = Messages.getString("IMSplexCommandEditor_5");
	/**
	 * Marker item in cboHistory; any item below it is a saved display, and the marker itself
	 * cannot be run.
	 */
	private static String savedDisplaysHeader = Messages.getString("IMSplexResourceEditor_6");
	/**
	 * Starts as an empty response so the diagnostics action has something to show before any
	 * query. It is then replaced by each query, by each restored display, or by the job thread.
	 */
	private CSLResponse lastResponse = new CSLResponse();
	/**
	 * One ParameterMemberType per distinct type, kept in the same order as the cboType items.
	 */
	private ArrayList<ParameterMemberType> members = new ArrayList<ParameterMemberType>(); 
	/**
	 * Comparator registration for the list on screen; -1 until a list with visible rows is
	 * registered. Each new list deregisters the old id before it may register a new one.
	 */
	private int comparatorId = -1;
	private IToolBarUI filter;
	private IToolBarUI find;
	/**
	 * True from the start of refreshList until the job's UI step ends; while it is set,
	 * enableDisableControls turns off filter, find and save.
	 */
	private boolean refreshInProgress = false;
	private List<Control> tabOrder;

	/**
	 * The input must be an IMSplexParameterEditorInput, or the cast throws ClassCastException.
	 * super.init runs first so the page is initialised before plexEdt is built from the input's
	 * IMSplexes and display name.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
		super.init(site, editorInput);
		input = (IMSplexParameterEditorInput)editorInput;
		plexEdt = new IMSplexEditor(this.instance, input.getIMSplexes(), input.getDisplayName());
		plexEdt.setInstance(this.instance);
	}

	/**
	 * Builds the widgets top to bottom and then fills them, in an order the code needs. The combos
	 * must exist before populateTypesCombo, whose change of the type text fills cboShow through
	 * the modify listener. createMenuActions must run after the buttons exist, because the actions
	 * copy their tooltips. It must also run before runHistorySelection, which disables
	 * actionRefresh.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// Stays null unless the input carries a prior item, in which case that address is replayed
		// at the end.
		String priorAddress = null;
		this.shell = parent.getShell();
		GridLayout layMain = new GridLayout();
		layMain.verticalSpacing = 3;
		layMain.horizontalSpacing = 3;
		layMain.marginHeight = 2;
		layMain.marginWidth = 2;
		// Four grid columns: the toolbar and selector rows span all four, while the table and
		// status label span three.
		layMain.numColumns = 4;
		this.top = new Composite(parent, SWT.NONE);
		this.top.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.top.setLayout(layMain);

		// Enter runs a query only while the refresh button is enabled, so pressing Enter during a
		// running query does nothing.
		this.enterListener = new KeyListener() {
			public void keyReleased(KeyEvent event) {
				if (event.keyCode == SWT.CR) {
					if (btnRefresh.isEnabled()) {
						refreshList();
					}
				}
			}
			public void keyPressed(KeyEvent event) {
				// Do nothing
			}
		};

		this.compToolbar = new Composite(top, SWT.NONE);
		GridData gdToolbar = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gdToolbar.horizontalSpan = 4;
		this.compToolbar.setLayoutData(gdToolbar);
		GridLayout layToolbar = new GridLayout();
		layToolbar.marginLeft = 2;
		// The toolbar composite's grid holds the history combo, separators, tool bars and the
		// controls that filter and find add to it, laid out in creation order.
		layToolbar.numColumns = 22;
		layToolbar.marginWidth = 0;
		layToolbar.marginHeight = 0;
		layToolbar.horizontalSpacing = 1;
		this.compToolbar.setLayout(layToolbar);

		this.compToolbar.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		this.cboHistory = new Combo(this.compToolbar, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData gd_cboHistory = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_cboHistory.widthHint = 80;
		this.cboHistory.setLayoutData(gd_cboHistory);		
		this.cboHistory.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
		// The font is an OS resource created here and freed by the dispose listener on the next
		// line; the table and status label fonts follow the same pattern.
		this.cboHistory.setFont(new Font(parent.getDisplay(), Messages.getString("IMSplexResourceEditor_7"), 8, SWT.NONE));  // Tahoma
		this.cboHistory.addDisposeListener(e -> this.cboHistory.getFont().dispose());
		this.cboHistory.setText(Messages.getString("IMSplexResourceEditor_8"));  // Query
		this.cboHistory.setToolTipText(Messages.getString("IMSplexResourceEditor_9"));  // Manual query
		// Screen readers get the tooltip as both the name and the description; each later
		// accessible listener does the same for its control.
		this.cboHistory.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = cboHistory.getToolTipText();	
			};
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = cboHistory.getToolTipText();	
			};
		});
		// Picking any history item replays it; runHistorySelection ignores the blank item and the
		// header.
		this.cboHistory.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				runHistorySelection();
			}
		});

		this.lblSep6 = new Label(this.compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		this.lblSep6.setBackground(this.compToolbar.getBackground());
		GridData gdSep6 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gdSep6.widthHint = 5;
		gdSep6.heightHint = 20;
		this.lblSep6.setLayoutData(gdSep6);

		this.tlbCompare = new ToolBar(this.compToolbar, SWT.FLAT | SWT.RIGHT);
		this.tlbCompare.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.tlbCompare.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// The listener reads btnCompare, which is created just below; that is fine because the
		// listener only runs after construction.
		this.tlbCompare.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = btnCompare.getToolTipText();	
			};
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = btnCompare.getToolTipText();	
			};
		});
		this.btnCompare = new ToolItem(tlbCompare, SWT.NONE);
		this.btnCompare.setImage(compareImage);
		this.btnCompare.setToolTipText(Messages.getString("IMSplexResourceEditor_10"));  // Compare parameter definitions
		this.btnCompare.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens whatever comparator source is registered for the list on screen, using the
				// current comparatorId.
				instance.openComparator(comparatorId);
			}
		});

		this.lblSep7 = new Label(this.compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		this.lblSep7.setBackground(this.compToolbar.getBackground());
		GridData gdSep7 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gdSep7.widthHint = 5;
		gdSep7.heightHint = 20;
		this.lblSep7.setLayoutData(gdSep7);

		this.tlbSummary = new ToolBar(this.compToolbar, SWT.FLAT | SWT.RIGHT);
		this.tlbSummary.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.tlbSummary.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.tlbSummary.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = btnSummary.getToolTipText();	
			};
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = btnSummary.getToolTipText();	
			};
		});
		this.btnSummary = new ToolItem(tlbSummary, SWT.NONE);
		this.btnSummary.setImage(summaryImage);
		this.btnSummary.setToolTipText(Messages.getString("IMSplexParameterEditor_0"));  // Summarize parameter values
		this.btnSummary.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				summarizeList();
			}
		});

		this.lblSep5 = new Label(this.compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		this.lblSep5.setBackground(this.compToolbar.getBackground());
		GridData gdSep5 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gdSep5.widthHint = 5;
		gdSep5.heightHint = 20;
		this.lblSep5.setLayoutData(gdSep5);		

		// The filter UI adds its own controls into compToolbar here, so its position on the bar
		// follows from this point in the creation sequence; find does the same below.
		this.filter = new ListFilterUI();
		this.filter.create(this.compToolbar, this);
		
		this.lblSep4 = new Label(this.compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		this.lblSep4.setBackground(this.compToolbar.getBackground());
		GridData gdSep4 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gdSep4.widthHint = 5;
		gdSep4.heightHint = 20;
		this.lblSep4.setLayoutData(gdSep4);
		
		this.find = new FindUI();
		this.find.create(this.compToolbar, this);

		this.lblSep3 = new Label(this.compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		this.lblSep3.setBackground(this.compToolbar.getBackground());
		GridData gdSep3 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gdSep3.widthHint = 5;
		gdSep3.heightHint = 20;
		this.lblSep3.setLayoutData(gdSep3);

		this.tlbSaveDisplay = new ToolBar(this.compToolbar, SWT.FLAT | SWT.RIGHT);
		this.tlbSaveDisplay.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.tlbSaveDisplay.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.tlbSaveDisplay.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = btnSaveDisplay.getToolTipText();	
			};
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = btnSaveDisplay.getToolTipText();	
			};
		});
		this.btnSaveDisplay = new ToolItem(this.tlbSaveDisplay, SWT.NONE);
		this.btnSaveDisplay.setImage(saveResultsImage);
		this.btnSaveDisplay.setToolTipText(Messages.getString("IMSplexResourceEditor_22"));  // Save results
		this.btnSaveDisplay.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveDisplay();
			}
		});
		// Save starts disabled; enableDisableControls turns it on once a list with at least one
		// visible row is shown.
		this.btnSaveDisplay.setEnabled(false);

		this.tlbDeleteDisplay = new ToolBar(this.compToolbar, SWT.FLAT | SWT.RIGHT);
		this.tlbDeleteDisplay.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.tlbDeleteDisplay.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.tlbDeleteDisplay.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = btnDeleteDisplay.getToolTipText();	
			};
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = btnDeleteDisplay.getToolTipText();	
			};
		});
		this.btnDeleteDisplay = new ToolItem(this.tlbDeleteDisplay, SWT.NONE);
		this.btnDeleteDisplay.setImage(deleteResultsImage);
		this.btnDeleteDisplay.setToolTipText(Messages.getString("IMSplexResourceEditor_23"));  // Delete the saved results
		this.btnDeleteDisplay.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteDisplay();
			}
		});
		// Delete starts disabled and is enabled only when a saved display is shown or has just
		// been saved, as that is when the button's data holds the display.
		this.btnDeleteDisplay.setEnabled(false);
	 	  
		this.tlbExport = new ToolBar(this.compToolbar, SWT.FLAT | SWT.RIGHT);
		this.tlbExport.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.tlbExport.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.tlbExport.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = btnExport.getToolTipText();	
			};
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = btnExport.getToolTipText();	
			};
		});
		this.btnExport = new ToolItem(tlbExport, SWT.NONE);
		this.btnExport.setImage(exportImage);
		this.btnExport.setToolTipText(Messages.getString("IMSplexResourceEditor_24"));  // Export results
		this.btnExport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				export();
			}
		});

		this.lblSep2 = new Label(this.compToolbar, SWT.SEPARATOR | SWT.VERTICAL);
		this.lblSep2.setBackground(this.compToolbar.getBackground());
		GridData gdSep2 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gdSep2.widthHint = 5;
		gdSep2.heightHint = 20;
		this.lblSep2.setLayoutData(gdSep2);

		this.tlbHelp = new ToolBar(this.compToolbar, SWT.FLAT | SWT.RIGHT);
		this.tlbHelp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.tlbHelp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.tlbHelp.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = btnHelp.getToolTipText();	
			};
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = btnHelp.getToolTipText();	
			};
		});
		this.btnHelp = new ToolItem(this.tlbHelp, SWT.NONE);
		this.btnHelp.setImage(helpImage);
		this.btnHelp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PlatformUI.getWorkbench().getHelpSystem().displayHelp("com.renvolor.gpl.eclipsehelp.concepts_parameter_viewer");
			}
		});
		
		// Establish the tab order on the toolbar
		tabOrder = new LinkedList<Control>();
		// Only the tool bars and the filter and find controls are listed, so cboHistory and the
		// separators are skipped when tabbing inside the toolbar.
		tabOrder.add(this.tlbCompare);
		tabOrder.add(this.tlbSummary);
		tabOrder.addAll(this.filter.getTabOrder());
		tabOrder.addAll(this.find.getTabOrder());
		tabOrder.add(this.tlbSaveDisplay);
		tabOrder.add(this.tlbDeleteDisplay);
		tabOrder.add(this.tlbExport);
		tabOrder.add(this.tlbHelp);
		this.compToolbar.setTabList(tabOrder.toArray(new Control[tabOrder.size()]));

		this.compSelections = new Composite(this.top, SWT.NONE);
		GridData gdSelections = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gdSelections.horizontalSpan = 4;
		this.compSelections.setLayoutData(gdSelections);

		GridLayout laySelections = new GridLayout();
		laySelections.marginLeft = 2;
		// Ten columns hold the label, combo and filler for each of type, show and system, plus the
		// refresh tool bar, all on one row.
		laySelections.numColumns = 10;
		laySelections.marginWidth = 0;
		laySelections.marginHeight = 0;
		laySelections.horizontalSpacing = 1;
		this.compSelections.setLayout(laySelections);

		this.compSelections.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		this.lblType = new Label(this.compSelections, SWT.NONE);
		this.lblType.setText(Messages.getString("IMSplexResourceEditor_25"));  // Type:
		this.lblType.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		
		this.cboType = new Combo(this.compSelections, SWT.READ_ONLY);
		this.cboType.setVisibleItemCount(20);
		this.cboType.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		this.cboType.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.cboType.setToolTipText(Messages.getString("IMSplexResourceEditor_26"));  // Selection of the parameter type
		this.cboType.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = cboType.getToolTipText();	
			};
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = cboType.getToolTipText();	
			};
		});
		this.cboType.addKeyListener(enterListener);	
		// Each change of the type text calls populateShowCombo, which rebuilds the show choices
		// for that type unless the type is unchanged.
		this.cboType.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				populateShowCombo();
			}
		});

		// Filler labels take the spare width, spreading the three selectors across the row.
		this.lblFill1 = new Label(this.compSelections, SWT.NONE);
		this.lblFill1.setText("");
		this.lblFill1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		this.lblFill1.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		this.lblShow = new Label(this.compSelections, SWT.NONE);
		this.lblShow.setText(Messages.getString("IMSplexParameterEditor_1"));  //  (Show) Visibility:
		this.lblShow.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		this.lblShow.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		this.cboShow = new Combo(this.compSelections, SWT.READ_ONLY);
		this.cboShow.setVisibleItemCount(10);
		this.cboShow.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		this.cboShow.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.cboShow.setToolTipText(Messages.getString("IMSplexResourceEditor_29"));  // View type
		this.cboShow.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = cboShow.getToolTipText();	
			};
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = cboShow.getToolTipText();	
			};
		});

		this.lblFill2 = new Label(this.compSelections, SWT.NONE);
		this.lblFill2.setText("");
		this.lblFill2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		this.lblFill2.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		this.lblSystem = new Label(this.compSelections, SWT.NONE);
		this.lblSystem.setText(Messages.getString("IMSplexParameterEditor_2"));  // (IMSplex) Repository:
		this.lblSystem.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		this.lblSystem.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		this.cboSystem = new Combo(this.compSelections, SWT.READ_ONLY);
		this.cboSystem.setVisibleItemCount(10);
		this.cboSystem.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		this.cboSystem.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.cboSystem.setToolTipText(Messages.getString("IMSplexParameterEditor_3"));  // Repository definition resident on this system
		this.cboSystem.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = cboSystem.getToolTipText();	
			};
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = cboSystem.getToolTipText();	
			};
		});

		this.lblFill3 = new Label(this.compSelections, SWT.NONE);
		this.lblFill3.setText("");
		this.lblFill3.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		this.lblFill3.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		this.tlbRefresh = new ToolBar(this.compSelections, SWT.FLAT | SWT.RIGHT);
		this.tlbRefresh.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.tlbRefresh.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.tlbRefresh.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = btnRefresh.getToolTipText();	
			};
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = btnRefresh.getToolTipText();	
			};
		});
		this.btnRefresh = new ToolItem(this.tlbRefresh, SWT.NONE);
		this.btnRefresh.setImage(refreshImage);
		this.btnRefresh.setToolTipText(Messages.getString("IMSplexResourceEditor_37"));  // Redisplay the list with the selected parameters
		this.btnRefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The enabled check guards against starting a second query while one is running.
				if (btnRefresh.isEnabled()) {
					refreshList();
				}
			}
		});

		// Multi-selection matters because export passes the selected rows along with the whole
		// list.
		this.tblResponse = new Table(this.top, SWT.FULL_SELECTION | SWT.MULTI);
		this.tblResponse.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		this.tblResponse.setHeaderVisible(true);
		this.tblResponse.setLinesVisible(true);
		this.tblResponse.setFont(new Font(parent.getDisplay(), Messages.getString("IMSplexResourceEditor_38"), 8, SWT.NONE));  // Tahoma
		this.tblResponse.addDisposeListener(e -> this.tblResponse.getFont().dispose());
		this.tblResponse.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE));
		this.tblResponse.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.tblResponse.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = tblResponse.getToolTipText();	
			};
			@Override
			public void getDescription(AccessibleEvent e) {
				e.result = tblResponse.getToolTipText();	
			};
		});
		// The framework's TableViewer is given the instance and, below, a DisplayList content
		// provider and label provider; the label provider also needs the table itself.
		this.tbvResponse = new TableViewer(this.tblResponse, getEditorSite());
		this.tbvResponse.setInstance(this.instance);
		this.tbvResponse.setContentProvider(new DisplayListContentProvider());
		this.tbvResponse.setUseHashlookup(true);	
		DisplayListLabelProvider lblProvider = new DisplayListLabelProvider();
		lblProvider.setTable(this.tblResponse);
		this.tbvResponse.setLabelProvider(lblProvider);
		// positionChanged is called back to update the status label with the run time and
		// position.
		this.tbvResponse.addPositionChangedListener(this);
		// Each selection change rebuilds the context menu and hooks menuShown, so items that do
		// not fit the first selected row are greyed whenever the menu opens.
		this.tbvResponse.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				buildContextMenu(tbvResponse);
				if (tbvResponse.getControl().getMenu() != null) {
					tbvResponse.getControl().getMenu().addMenuListener(
							new MenuListener() {
								public void menuHidden(MenuEvent e) {
									// Do nothing
								}
								public void menuShown(MenuEvent e) {
									disableUnsupportedContextMenuItems();
								}
							}
					);
				}
			}
		});
		// List layout management is allowed, while hiding zero columns is turned off in the viewer
		// settings.
		this.tbvResponse.setAllowManageListLayout(true);
		this.tbvResponse.setAllowHideZeroColumns(false);

		// Status line under the table showing the list's run time and the position reported by the
		// viewer.
		this.lblListStatus = new Label(this.top, SWT.RIGHT);
		this.lblListStatus.setAlignment(SWT.RIGHT);
		GridData gd_lblRunTime = new GridData(SWT.RIGHT, SWT.TOP, true, false, 3, 1);
		gd_lblRunTime.widthHint = 200;
		this.lblListStatus.setLayoutData(gd_lblRunTime);
		this.lblListStatus.setFont(new Font(parent.getDisplay(), Messages.getString("IMSplexResourceEditor_39"), 7, SWT.NONE));  // Tahoma
		this.lblListStatus.addDisposeListener(e -> this.lblListStatus.getFont().dispose());
		this.lblListStatus.setText("");
		this.lblListStatus.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		// Tabbing starts in the selectors, then moves to the result table and the toolbar.
		this.top.setTabList(new Control[] {this.compSelections, this.tblResponse, this.compToolbar});			

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.renvolor.gpl.eclipsehelp.concepts_parameter_viewer");

		// The type combo must be filled first, since the type text set there builds the show
		// combo.
		populateTypesCombo();
		populateSystemCombo();
		createMenuActions();
		// A prior item exists when the page is reopened from a recorded open item, and it gives
		// this page's last address.
		if (this.input.getPriorItem() != null) {
			priorAddress = this.input.getPriorItem().getEditorAddress(getPageTitle());
		}
		repopulateHistoryList();
		if (priorAddress != null) {
			// Query addresses join type, show and system with "..", while saveDisplay refuses
			// names containing ".." so a saved display can never be mistaken for a query here.
			if (priorAddress.indexOf("..") < 0) {
				// saved display
				for (int idx = 0; idx < this.cboHistory.getItemCount(); idx++) {
					// Matches the saved-display item by prefix plus name; if none matches, nothing
					// is selected here.
					if (this.cboHistory.getItem(idx).equals(IMSplexEditor.savedDisplayPfx + priorAddress)) {
						this.cboHistory.select(idx);
					}
				}
			} else {
				// query
				this.plexEdt.newView(priorAddress, priorAddress);
				this.cboHistory.add(priorAddress, 0);
				this.cboHistory.setText(priorAddress);
				this.cboHistory.select(0);
			}
			runHistorySelection();
		}
	}
	
	/**
	 * Replays the history item shown in cboHistory. It first scans all items to find the header's
	 * index and to check that the current text is a real item. Empty text, the header or unmatched
	 * text makes it return without doing anything. A selection below the header is a saved
	 * display. For example, with addresses at 0 and 1, the blank at 2 and the header at 3, picking
	 * index 4 restores a saved display, while picking index 1 reruns plexEdt's second prior
	 * command.
	 */
	private void runHistorySelection() {
		int savedIdx = -1;
		boolean withinSavedDisplays = false;
		int savedHeaderItem = -1;
		boolean goodItem = false;
		
		for (int idx = 0; idx < this.cboHistory.getItemCount(); idx++) {
			if (this.cboHistory.getItem(idx).equals(IMSplexParameterEditor.savedDisplaysHeader)) {
				savedHeaderItem = idx;
			}
			if (this.cboHistory.getText().equals(this.cboHistory.getItem(idx))) {
				goodItem = true;
			}
		}
		
		if (this.cboHistory.getText().equals(IMSplexParameterEditor.savedDisplaysHeader) || 
			this.cboHistory.getText().equals("")) {
			goodItem = false;
		}
		
		if (! goodItem) {
			return;
		}
		
		if (savedHeaderItem >= 0 && this.cboHistory.getSelectionIndex() > savedHeaderItem) {
			withinSavedDisplays = true;
			savedIdx = this.cboHistory.getSelectionIndex()-savedHeaderItem-1;
		} 
		// Refresh and history stay off until the refresh job's UI step or showSavedDisplay turns
		// them back on, so no second run can overlap this one.
		this.btnRefresh.setEnabled(false);
		this.actionRefresh.setEnabled(false);
		this.cboHistory.setEnabled(false);
		
		if (! withinSavedDisplays) {
			// Passes the combo index as the prior-command sequence. This only works because
			// repopulateHistoryList adds the plexEdt address list first, in its own order, so a
			// history item's combo index equals its position in that list.
			// The chosen address becomes current only inside the refresh job, so it is read here.
			String address = this.plexEdt.getPriorAddress(this.cboHistory.getSelectionIndex());
			refreshList("", "", this.cboHistory.getSelectionIndex());
			clearSelectors();
			// The selectors are set from the address so that they match the query being rerun. For
			// example, "A..B..C" selects type A, show B and system C, and setComboSelection adds
			// any value the combo lacks at the top.
			if (address.indexOf("..") >= 0) {
				String[] tokens = address.split(Pattern.quote(".."));
				if (tokens.length > 0) {
					setComboSelection(this.cboType, tokens[0]);
				}
				if (tokens.length > 1) {
					setComboSelection(this.cboShow, tokens[1]);
				}
				if (tokens.length > 2) {
					setComboSelection(this.cboSystem, tokens[2]);
				}
			}
			// Records this address as the page's open item, the same call the refresh job makes
			// with plexEdt's current address.
			this.instance.setOpenItem(this.input.getFullTitle(), getPageTitle(), address);
		} else {
			// The display's file name comes from the item text minus the prefix, with the "p" kind
			// used throughout this page for parameter displays.
			new SavedDisplayManager(this.instance).restore(
					this.plexEdt.getSavedDisplayFilename(this.cboHistory.getText().substring(savedDisplayPfx.length()), "p"),
					this, this.btnDeleteDisplay);	
		}
	}
	
	/**
	 * Accepts two shapes of saved display. A SavedIMSplexParameterEditorDisplay is reread from its
	 * file and pushed into the selectors, the table and lastResponse. Any other SavedDisplay
	 * supplies only the "response" extra entry that saveDisplay writes, and the comparator then
	 * uses the list the table holds. In both cases the previous comparator is deregistered, and a
	 * new one is registered only when the list has visible rows.
	 */
	@SuppressWarnings("deprecation")
	public void showSavedDisplay(Object savedDisplay) {
		if (SavedIMSplexParameterEditorDisplay.class.isInstance(savedDisplay)) {
			SavedIMSplexParameterEditorDisplay disp = new SavedIMSplexParameterEditorDisplay(this.instance, this.plexEdt.getSavedDisplayFile(this.instance, this.cboHistory.getText().substring(savedDisplayPfx.length()), "p"));
			// Type is set before show because a type change can rebuild cboShow, which would wipe
			// a show value set earlier.
			this.cboType.setText(disp.getType());
			this.cboShow.setText(disp.getShow());
			this.cboSystem.setText(disp.getSystem());
			this.tbvResponse.refresh(disp.getList());
			this.lastResponse = disp.getResponse();
			this.instance.deregisterComparatorSource(comparatorId);
			if (disp.getList().getVisibleRowCount() > 0) {
				this.comparatorId = this.instance.registerComparatorSource(
						new ComparatorSource(disp.getTitle(), disp.getList()));
		    }
		} else {
		   this.lastResponse = (CSLResponse)((SavedDisplay)savedDisplay).getExtraData("response");
		   this.instance.deregisterComparatorSource(comparatorId);
           if (this.tbvResponse.getList().getVisibleRowCount() > 0) {
				this.comparatorId = this.instance.registerComparatorSource(
						new ComparatorSource(this.tbvResponse.getList().getTitle(), this.tbvResponse.getList()));
           }
		}
		// The delete button carries the display object so deleteDisplay knows what to remove.
		this.btnDeleteDisplay.setEnabled(true);
		this.actionDeleteDisplay.setEnabled(true);
		this.btnDeleteDisplay.setData(savedDisplay);
		// Kept under the IMSplex, as dispose removes it, with the display's name, as a restart reads it.
		this.instance.setOpenItem(this.input.getFullTitle(), getPageTitle(), this.cboHistory.getText().substring(savedDisplayPfx.length()));
		// Turns back on what runHistorySelection disabled before the restore, then recomputes
		// filter, find and save.
		this.btnRefresh.setEnabled(true);
		this.actionRefresh.setEnabled(true);
		this.cboHistory.setEnabled(true);
		enableDisableControls();
	}
	
	/**
	 * Each time the page gains focus it installs its own main menu and routes the parent editor's
	 * selection to the table viewer.
	 */
	@Override
	public void setFocus() {
		hookMenu(this.mainMenuText, this.mainMenuID, mainMenuItems);
		this.input.getParentEditor().getSelectionProvider().setSelectionProvider(getSelectionProvider());
	}


	
	/**
	 * Creates the menu actions, most of which run the same methods as the toolbar buttons and
	 * reuse the buttons' tooltips as their text. Save and delete start disabled like their
	 * buttons. The order of mainMenuItems, with the filter and find contributions inserted, is the
	 * order of the main menu.
	 */
	private void createMenuActions() {
		this.actionSummarize = new Action() { 	
			@Override
			public void run() { 
				summarizeList(); 
			} 
		};
		this.actionSummarize.setText(Messages.getString("IMSplexParameterEditor_4"));  // Summarize parameters using the current filters
		this.actionSummarize.setToolTipText(this.actionSummarize.getText());
		this.actionSaveDisplay  = new Action() { 	
			@Override
			public void run() { 
				saveDisplay(); 
			} 
		};
		this.actionSaveDisplay.setText(this.btnSaveDisplay.getToolTipText());
		this.actionSaveDisplay.setToolTipText(this.btnSaveDisplay.getToolTipText());
		this.actionSaveDisplay.setEnabled(false);
		this.actionDeleteDisplay = new Action() { 	
			@Override
			public void run() { 
				deleteDisplay(); 
			} 
		};
		this.actionDeleteDisplay.setText(this.btnDeleteDisplay.getToolTipText());
		this.actionDeleteDisplay.setToolTipText(this.btnDeleteDisplay.getToolTipText());
		this.actionDeleteDisplay.setEnabled(false);
		this.actionExport = new Action() { 	
			@Override
			public void run() { 
				export(); 
			} 
		};
		this.actionExport.setText(this.btnExport.getToolTipText());
		this.actionExport.setToolTipText(this.btnExport.getToolTipText());		
		this.actionRefresh = new Action() { 	
			@Override
			public void run() { 
				refreshList(); 
			} 
		};
		this.actionRefresh.setText(this.btnRefresh.getToolTipText());
		this.actionRefresh.setToolTipText(this.btnRefresh.getToolTipText());		
		this.actionShowDiagnostics = new Action() { 	
			@Override
			public void run() { 
				// The dialog shows lastResponse as it is when the action runs, that is, from the
				// latest query or restored display.
				CSLCommandDiagnosticsDialog dialog = new CSLCommandDiagnosticsDialog(shell, lastResponse);
				dialog.open();
			} 
		};
		this.actionShowDiagnostics.setText(Messages.getString("IMSplexResourceEditor_46"));  // Parameters command diagnostics...
		this.actionShowDiagnostics.setToolTipText(Messages.getString("IMSplexResourceEditor_47"));  // View diagnostic information for the last parameter command
		
		this.mainMenuItems.add(this.actionRefresh);
		this.mainMenuItems.add(new Separator());
		this.mainMenuItems.addAll(this.filter.getMainMenuContribution());
		this.mainMenuItems.add(this.actionSummarize);
		this.mainMenuItems.add(new Separator());
		this.mainMenuItems.addAll(this.find.getMainMenuContribution());
		this.mainMenuItems.add(new Separator());
		this.mainMenuItems.add(this.actionSaveDisplay);
		this.mainMenuItems.add(this.actionDeleteDisplay);
		this.mainMenuItems.add(this.actionExport);
		this.mainMenuItems.add(new Separator());
		this.mainMenuItems.add(this.actionShowDiagnostics);		
	}

	/**
	 * Selects the first item equal to the text. If there is none, the text is inserted at index 0
	 * and selected. For example, system items [All, S1] with text S2 become [S2, All, S1] with
	 * index 0 selected.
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
		if (! fnd) {
			combo.add(text, 0);
			combo.select(0);
			combo.setText(text);
		}
	}
	
	/**
	 * Builds the type list by insertion sort, keeping the first member seen for each type and
	 * adding to members at the same index. For example, member types C, A, C, B give types [A, B,
	 * C]; the second C is dropped when it compares equal. Any type equal to "mbrlist", ignoring
	 * case, is then moved to the front along with its member, so [A, MBRLIST, Z] becomes [MBRLIST,
	 * A, Z].
	 */
	private void populateTypesCombo() {
		int mbrlistPos = -1;
		
		ArrayList<String> types = new ArrayList<String>();
		ArrayList<ParameterMemberType> parmMbrs = this.plexEdt.getParameterMembers();
		for (int idx = 0; idx < parmMbrs.size(); idx++) {
			boolean added = false;
			for (int idxTyp = 0; idxTyp < types.size() && ! added; idxTyp++) {
				int compare = parmMbrs.get(idx).getType().compareTo(types.get(idxTyp));
				if (compare < 0) {
					types.add(idxTyp, parmMbrs.get(idx).getType());
					this.members.add(idxTyp, parmMbrs.get(idx));
					added = true;
				} else if (compare == 0) {
					added = true;
				}
			}
			if (! added) {
				types.add(parmMbrs.get(idx).getType());
				this.members.add(parmMbrs.get(idx));
			}
		}
		
		// Move any item "MBRLIST" to the beginning of the list
		for (int idxTyp = 0; idxTyp < types.size(); idxTyp++) {
			if (types.get(idxTyp).equalsIgnoreCase("mbrlist")) {
				if (idxTyp > 0) {
					Object temp = types.get(idxTyp);
					types.remove(idxTyp);
					types.add(0, (String)temp);
					temp = this.members.get(idxTyp);
					this.members.remove(idxTyp);
					this.members.add(0, (ParameterMemberType)temp);
				}
			}
		}
		for (int idxTyp = 0; idxTyp < types.size(); idxTyp++) {
			if (types.get(idxTyp).equalsIgnoreCase("mbrlist")) {
				mbrlistPos = idxTyp;
			}
			this.cboType.add(types.get(idxTyp));
		}
		
		// Select MBRLIST if it is present
		this.cboType.select(0);
		this.cboType.setText(this.cboType.getItem(0));
		this.compSelections.layout(true);
	}

	/**
	 * Rebuilds the show choices from the member at cboType's selection index. With no selection
	 * the index is -1, so the list stays empty, cboShow is cleared, and select(0) then leaves
	 * nothing selected.
	 */
	private void populateShowCombo() {
		ArrayList<String> list = new ArrayList<String>();
		// A late Modify of the type (GTK delivers the one from clearSelectors' deselectAll after the
		// history handler has set the selectors) is not a change of type and rebuilds nothing.
		if (this.cboType.getText().equals(this.typeOfSelectors)) {
			return;
		}
		this.typeOfSelectors = this.cboType.getText();
		
		if (this.cboType.getSelectionIndex() >= 0) {
		   list = this.members.get(this.cboType.getSelectionIndex()).getShowList();
		}
		this.cboShow.removeAll();
		for (int idx = 0; idx < list.size(); idx++) {
			this.cboShow.add(list.get(idx));
		}
		this.cboShow.select(0);
		this.compSelections.layout(true);
	}

	/**
	 * "All" is always item 0 and the selected default, followed by the repository system names in
	 * plexEdt's order.
	 */
	private void populateSystemCombo() {
		ArrayList<String> list = new ArrayList<String>();

		this.cboSystem.removeAll();
		this.cboSystem.add(Messages.getString("IMSplexParameterEditor_6"));  // All
        list = this.plexEdt.getRepositorySystemNames();
		for (int idx = 0; idx < list.size(); idx++) {
			this.cboSystem.add(list.get(idx));
		}
		this.cboSystem.select(0);
		this.compSelections.layout(true);
	}

	/**
	 * A sequence of -1 tells refreshList to run a new query from the current selectors rather than
	 * replay history.
	 */
	public void refreshList() {
		refreshList("", "", -1);
	}
	
	/**
	 * Starts a query and returns at once. The selector values are copied into finals on the UI
	 * thread because the job must not touch widgets. Compare and export are disabled when the show
	 * value is the compare view type. refreshInProgress is set before enableDisableControls so
	 * filter, find and save grey out until the job's UI step clears it.
	 */
	public void refreshList(String command, String addressCaption, int priorSeq) {
		final String type = this.cboType.getText();
		final String show = this.cboShow.getText();
		final String system = this.cboSystem.getText();
		final int seq = priorSeq;
		this.btnRefresh.setEnabled(false);
		this.actionRefresh.setEnabled(false);
		this.cboHistory.setEnabled(false);
		this.btnDeleteDisplay.setEnabled(false);
		this.actionDeleteDisplay.setEnabled(false);
		this.btnCompare.setEnabled(! this.cboShow.getText().equals(IMSplexEditor.viewTypeCompare));
		this.btnExport.setEnabled(! this.cboShow.getText().equals(IMSplexEditor.viewTypeCompare));
		this.actionExport.setEnabled(! this.cboShow.getText().equals(IMSplexEditor.viewTypeCompare));
		closeSummary();
		this.refreshInProgress = true;
		enableDisableControls();

		Job job = new Job(Messages.getString("IMSplexParameterEditor_7")) { // Gathering parameter information
			@Override
			protected IStatus run(IProgressMonitor monitor) {
												
				final DisplayList parameterList;
				
				// A sequence of zero or more replays plexEdt's prior command at that position
				// instead of querying from the copied selector values.
				if (seq < 0) {
					parameterList = IMSplexParameterEditor.this.plexEdt.getParameters(type, show, system);
				} else {
					parameterList = IMSplexParameterEditor.this.plexEdt.runPriorParametersCommand(seq);
				}
				
				// Written from the job thread, right after the command, so diagnostics reflect
				// this run.
				IMSplexParameterEditor.this.lastResponse = IMSplexParameterEditor.this.plexEdt.getLastResponse();
				
				// Widget updates must happen on the UI thread, so the rest is queued there with
				// asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// The page may have been closed while the job ran.
						if (IMSplexParameterEditor.this.tblResponse.isDisposed()) return;
						// The filter is reapplied to the new list. The history is rebuilt before
						// its text is set to plexEdt's current address, so the combo shows the
						// query just run.
						IMSplexParameterEditor.this.tbvResponse.refresh(parameterList);
						IMSplexParameterEditor.this.filter.apply();
						repopulateHistoryList();
						IMSplexParameterEditor.this.cboHistory.setText(IMSplexParameterEditor.this.plexEdt.getCurrentAddress());
						instance.setOpenItem(input.getFullTitle(), getPageTitle(), IMSplexParameterEditor.this.plexEdt.getCurrentAddress());
						// The old comparator source is always dropped; a new one, titled with the
						// page title and history text, is registered only when rows are visible.
						instance.deregisterComparatorSource(comparatorId);
						if (parameterList.getVisibleRowCount() > 0) {
							comparatorId = instance.registerComparatorSource(
		                        new ComparatorSource(getPageTitle() + "/" + IMSplexParameterEditor.this.cboHistory.getText(), parameterList));
						}
						IMSplexParameterEditor.this.btnRefresh.setEnabled(true);
						IMSplexParameterEditor.this.actionRefresh.setEnabled(true);
						IMSplexParameterEditor.this.cboHistory.setEnabled(true);
						refreshInProgress = false;
						enableDisableControls();
					}
				});
				
				return Status.OK_STATUS;
			}
		};
		// Job.SHORT gives the query a higher scheduling priority than long-running jobs.
		job.setPriority(Job.SHORT);
		job.schedule();
	}
	
	/**
	 * Clears both any selected text range and the selected item of each selector before
	 * runHistorySelection sets them from the address.
	 */
	private void clearSelectors() {
		this.cboType.clearSelection();
		this.cboType.deselectAll();
		this.cboShow.clearSelection();
		this.cboShow.deselectAll();
		this.cboSystem.clearSelection();
		this.cboSystem.deselectAll();
	}
	
	/**
	 * Rebuilds cboHistory in the layout runHistorySelection expects. For example, addresses [q1,
	 * q2] and one saved display s1 give [q1, q2, "", header, prefix+s1]. The blank item and header
	 * are added only when saved displays exist.
	 */
	private void repopulateHistoryList() {
		ArrayList<String> historyAddr = this.plexEdt.getAddressList();
		this.cboHistory.removeAll();

		int cnt;
		
		for (cnt = 0; cnt < historyAddr.size(); cnt++) {
			this.cboHistory.add(historyAddr.get(cnt));
		}

		SavedDisplayManager mgr = new SavedDisplayManager(this.instance);
		historyAddr = mgr.getEditorSavedDisplays(this.plexEdt.getSavedDisplayPrefix("p"));
		if (historyAddr.size() > 0) {
			this.cboHistory.add("");
			this.cboHistory.add(IMSplexParameterEditor.savedDisplaysHeader);
		}
		for (cnt = 0; cnt < historyAddr.size(); cnt++) {
			this.cboHistory.add(IMSplexEditor.savedDisplayPfx + historyAddr.get(cnt));
		}
	}
	
	/**
	 * The status text is the current list's run time, with "; " and the position appended when the
	 * viewer reports one.
	 */
	public void positionChanged(TableViewer viewer, String newPosition) {
		String status = ((DisplayList)this.tbvResponse.getInput()).getTimeRun();
		if (newPosition.length() > 0) {
			status += "; " + newPosition;
		}
		this.lblListStatus.setText(status);
	}
	
	/**
	 * Cleans up the page. The open-item record is removed only when the page closes while the
	 * workbench stays open, so the record survives a workbench shutdown.
	 */
	@Override
	public void dispose() {
		this.instance.deregisterComparatorSource(comparatorId);
		this.tbvResponse.removePositionChangedListener(this);
		if (! getSite().getWorkbenchWindow().getWorkbench().isClosing()) {
			this.instance.removeOpenItem(this.input.getFullTitle(), getPageTitle());
		}
		this.filter.dispose();
		this.find.dispose();
		super.dispose();
	}

	/**
	 * Asks for a name until a display is saved or the dialog is cancelled. A blank name simply
	 * reopens the dialog. Names with invalid file-name characters or containing ".." are rejected
	 * with a message. An existing name asks whether to replace it, and declining reopens the
	 * dialog. The save stores the three selectors, the table viewer and lastResponse under the
	 * "response" extra key.
	 */
	private void saveDisplay() {
		boolean needDesc = true;
		String desc = "";
		String msg = "";
		SavedDisplayManager mgr = new SavedDisplayManager(this.instance);
		String[] ctls;
		Map<String, String> viewers = new HashMap<String, String>();
		Map<String, Object> extra = new HashMap<String, Object>();
		InputDialog inpDlg = new InputDialog(this.shell, 
				Messages.getString("IMSplexResourceEditor_58"),  // Please enter the name of this query
				Messages.getString("IMSplexResourceEditor_59"),  // Query name: 
			    "", null);

		while (needDesc) {
			msg = "";
			int ret = inpDlg.open();
			if (ret == Window.OK) {
				desc = inpDlg.getValue().trim();
				if (desc.length() > 0) {
					boolean goodDesc = true;
					if (! new StringEditor(desc).isValidFilename()) {
		                msg = Messages.getString("IMSplexResourceEditor_62");  // Query name contains an invalid character.  Please enter a name that does not contain any of
		                		                               // the following characters:  
						msg += "\\/:*?\"<>|";
						goodDesc = false;
					} else if (desc.indexOf("..") >= 0) {
						msg = Messages.getString("IMSplexResourceEditor_63");  // Query name may not contain the phrase
						msg += ".." + Messages.getString("IMSplexResourceEditor_64");  // .  Please remove this phrase from the name.
						goodDesc = false;
					} else if (mgr.displayExists(this.plexEdt.getSavedDisplayFilename(desc, "p"))) {
						if (! MessageDialog.openQuestion(getSite().getShell(), 
								Messages.getString("IMSplexResourceEditor_65"),   // Save query
								Messages.getString("IMSplexResourceEditor_66") +   // A query named
								desc +
								Messages.getString("IMSplexResourceEditor_67"))) { // already exists, continue, replacing existing query?
							goodDesc = false;
					    }
					}
					if (goodDesc) {
						// Names of the controls whose state the manager stores; tbvResponse is
						// also listed in the viewers map.
						ctls = new String[] { "cboType", "cboShow", "cboSystem", "tbvResponse" };
						viewers.put("tbvResponse", "");
						extra.put("response", this.lastResponse);
						// The manager returns an empty string on success and an error message
						// otherwise.
						msg = mgr.save(this.input.getDisplayName(), this.plexEdt.getSavedDisplayFilename(desc, "p"), desc, this, ctls, viewers, extra, DisplayListDeserializer.class.getName());
						if (msg.length() == 0) {
							needDesc = false;
							repopulateHistoryList();
							this.cboHistory.setText(IMSplexEditor.savedDisplayPfx + desc);
							// The display just written is read back so the delete button can act
							// on it at once.
							Object sd = mgr.retrieveDisplay(this.plexEdt.getSavedDisplayFilename(desc, "p"), this, false);
							if (sd != null) {
								this.btnDeleteDisplay.setData(sd);
								this.btnDeleteDisplay.setEnabled(true);
								this.actionDeleteDisplay.setEnabled(true);
							}
						} else {
							MessageDialog.openError(this.shell, Messages.getString("IMSplexResourceEditor_69"), msg);  // Error Saving Query
						}
					} else {
						if (msg.length() > 0) {
							MessageDialog.openError(this.shell, Messages.getString("IMSplexResourceEditor_70"), msg);  // Invalid Query Name
						}
					}
				} 
			} else {
				needDesc = false;
			}
		}
	}
	
	/**
	 * Offers a save dialog named from the history text, with the saved-display prefix removed if
	 * present. On confirmation it writes the whole list and the selected rows through
	 * ExportHelper. A null path means the dialog was cancelled, and a false result from the helper
	 * shows an error.
	 */
	private void export() {
		String[] filterNames = new String[] { Messages.getString("IMSplexResourceEditor_71"), Messages.getString("IMSplexResourceEditor_72")};
		String[] filterExtensions = new String[] { Messages.getString("IMSplexResourceEditor_73"), Messages.getString("IMSplexResourceEditor_74")};
		String defaultFilename = Messages.getString("IMSplexResourceEditor_75"); // ParLst_
		if (this.cboHistory.getText().startsWith(Messages.getString("IMSplexEditor_35"))) {  // Saved Display:
		   defaultFilename += this.cboHistory.getText().substring(Messages.getString("IMSplexEditor_35").length());
		} else {
		   defaultFilename += this.cboHistory.getText();
		}
		FileDialog dialog = new FileDialog(this.shell, SWT.SAVE);
		dialog.setFilterNames(filterNames);
		dialog.setFilterExtensions(filterExtensions);
		dialog.setFileName(defaultFilename);
		dialog.setFilterIndex(0);
		dialog.setOverwrite(true);
		dialog.setText(Messages.getString("IMSplexResourceEditor_76"));  // Export Query Results
		String filePath = dialog.open();
		if (filePath != null) {
			ExportHelper helper = new ExportHelper(this.instance);
			if (! helper.export(this.tbvResponse.getInput(), filePath, this.tbvResponse.getSelectedListRows())) {
				MessageDialog.openError(this.shell, Messages.getString("IMSplexResourceEditor_77"), // Error exporting query results
					Messages.getString("IMSplexResourceEditor_78"));  // An error occurred during the export operation
			}
		}
	}

	/**
	 * Deletes the display held on the delete button, after asking the user to confirm by its
	 * title. SavedIMSplexParameterEditorDisplay objects are removed through plexEdt using the name
	 * from the history text, and any other SavedDisplay through the manager. Afterwards the
	 * history is rebuilt without the display and delete is disabled.
	 */
	private void deleteDisplay() {
		SavedDisplayManager mgr = new SavedDisplayManager(this.instance);
		String title;
		if (SavedIMSplexEditorDisplay.class.isInstance(this.btnDeleteDisplay.getData())) {
		   title = ((SavedIMSplexEditorDisplay)this.btnDeleteDisplay.getData()).getTitle();
		} else {
		   title = ((SavedDisplay)this.btnDeleteDisplay.getData()).getTitle();
		}
		if (MessageDialog.openQuestion(getSite().getShell(), 
				Messages.getString("IMSplexResourceEditor_79"),   // Delete saved query
				Messages.getString("IMSplexResourceEditor_80") +  // Are you sure you want to revove the saved query named
				title +
				Messages.getString("IMSplexResourceEditor_81"))) { // ?
			if (SavedIMSplexParameterEditorDisplay.class.isInstance(this.btnDeleteDisplay.getData())) {
				this.plexEdt.deleteParameterDisplay(this.instance, this.cboHistory.getText().substring(IMSplexEditor.savedDisplayPfx.length()), (SavedIMSplexParameterEditorDisplay)this.btnDeleteDisplay.getData());
			} else {
			   mgr.deleteDisplay((SavedDisplay)this.btnDeleteDisplay.getData());
			}
			this.cboHistory.setText("");
			repopulateHistoryList();
			this.btnDeleteDisplay.setEnabled(false);
			this.actionDeleteDisplay.setEnabled(false);
		} 
	}
	
	/**
	 * The dialog blocks while open. After an OK return it is closed and dropped so the next call
	 * builds a new one, while any other return keeps the instance for reopening.
	 */
	public void summarizeList() {
		if (this.summaryDialog == null) {
			this.summaryDialog = new ListSummaryDialog(this.shell, this.instance, this.tbvResponse, getEditorSite(), Messages.getString("IMSplexParameterEditor_8"));  // Parameter Viewer
			this.summaryDialog.setBlockOnOpen(true);
			int rc = this.summaryDialog.open();
			if (rc == Window.OK) {
				this.summaryDialog.close();
				this.summaryDialog = null;
			}
		} else {
			this.summaryDialog.open();
		}
	}
	
	public ISelectionProvider getSelectionProvider() {
		return this.tbvResponse;
	}

	/**
	 * Selects an exact match only; unlike setComboSelection, an unknown type leaves the combo as
	 * it is.
	 */
	public void setType(String type) {
		String[] items = this.cboType.getItems();
		for (int idx = 0; idx < this.cboType.getItemCount(); idx++) {
			if (items[idx].equals(type)) {
				this.cboType.select(idx);
				break;
			}
		}
	}

	public void setShow(String show) {
		String[] items = this.cboShow.getItems();
		for (int idx = 0; idx < this.cboShow.getItemCount(); idx++) {
			if (items[idx].equals(show)) {
				this.cboShow.select(idx);
				break;
			}
		}
	}

	public void setSystem(String system) {
		String[] items = this.cboSystem.getItems();
		for (int idx = 0; idx < this.cboSystem.getItemCount(); idx++) {
			if (items[idx].equals(system)) {
				this.cboSystem.select(idx);
				break;
			}
		}
	}
	
	/**
	 * type must name a loaded member type, since getParameterMemberType returns null otherwise. A
	 * compare source is built only when that type's show list contains the current show value;
	 * otherwise an information dialog explains that comparison is unavailable.
	 */
	public void instantParameterCompare(String type) {
		DisplayList list = (DisplayList)this.tbvResponse.getInput();
		ParameterMemberType parmType = this.getParameterMemberType(type);
		if (parmType.getShowList().contains(this.cboShow.getText())) {
			ComparatorSource source = this.plexEdt.createInstantCompareSource(list, type, this.cboShow.getText());
			source.setTitle(this.getPageTitle() + " " + type);
			int id = this.instance.registerComparatorSource(source);
			this.instance.openComparator(id);
		} else {
			MessageDialog.openInformation(this.shell, Messages.getString("IMSplexParameterEditor_9"),  // Comparison not available
					type + Messages.getString("IMSplexParameterEditor_5"));  // does not support comparisons
		}
	}

	public void hideBlankColumns() {
		this.tbvResponse.hideBlankColumns();
	}

	public void showAllColumns() {
		this.tbvResponse.showAllColumns();
	}
	
	public String getShow() {
		return this.cboShow.getText();
	}

	/**
	 * Runs when the context menu opens and inspects only the first selected row. If the row has no
	 * "Member Type" field, or its value is not a cboType item, the details, compare and
	 * show-definition items are disabled. Show-definition is also disabled when the row's source
	 * is XIMSGEN or INEFFECT, and a missing source field counts as an empty string. Items are only
	 * ever disabled here, and matched by their label text.
	 */
	private void disableUnsupportedContextMenuItems() {
		String[] supportedTypes = this.cboType.getItems();
		List<String> noSourceTypes = Arrays.asList(new String[]{"XIMSGEN", "INEFFECT"});
		String sourceTypeUnknown = "";
		boolean fnd = false;
		MenuItem items[];
		String mbrType = null;
		
		// With no selection there is no row to check, so the menu is left as built.
		if (this.tblResponse.getSelectionCount() == 0) {
			return;
		}
			
	    ListRow row = (ListRow)this.tblResponse.getSelection()[0].getData();
	    ListField mbrTypeField = row.getField(Messages.getString("IMSplexEditor_39"));  // Member Type
        if (mbrTypeField != null) {
            mbrType = mbrTypeField.getValue();
        }
			
		if (mbrType != null) {
            for (int idxTyp = 0; idxTyp < supportedTypes.length; idxTyp++) {
    			if (mbrType.equals(supportedTypes[idxTyp])) {
    				fnd = true;
    				break;
    			} 
            }
		}
	
        items = this.tbvResponse.getControl().getMenu().getItems();
        ListField parmSourceField = row.getField(Messages.getString("MenuProvider_100"));  // Parameter Source 
        String parmSource = (parmSourceField != null) ? parmSourceField.getValue() : sourceTypeUnknown;
		for (int idxItm = 0; idxItm < items.length; idxItm++) {
		    if (! fnd && (items[idxItm].getText().equals(Messages.getString("MenuProvider_0"))  ||  // Parameter Details...
					 	  items[idxItm].getText().equals(Messages.getString("MenuProvider_4"))  ||  // Compare
						  items[idxItm].getText().equals(Messages.getString("MenuProvider_20")))) { // Show parameter definition
				items[idxItm].setEnabled(false);
			} 
		    if (noSourceTypes.contains(parmSource) && 
		        items[idxItm].getText().equals(Messages.getString("MenuProvider_20"))) // Show parameter definition
		    {
		       items[idxItm].setEnabled(false);
		    }
		}
	}

	
	/**
	 * Linear search returning the first member whose type equals the given text exactly, or null
	 * when none does.
	 */
	public ParameterMemberType getParameterMemberType(String type) {
		ParameterMemberType retType = null;
		
		for (int idx = 0; idx < this.members.size(); idx++) {
			if (this.members.get(idx).getType().equals(type)) {
				retType = this.members.get(idx);
				break;
			}
		}
		
		return retType;
	}
	
	public TableViewer getTableViewer() {
		return this.tbvResponse;
	}
	
	/**
	 * Returns null until createPartControl has built the viewer, and otherwise the viewer's
	 * current input.
	 */
	public DisplayList getDisplayList() {
		DisplayList result = null;
		
		if (this.tbvResponse != null) {
			result = (DisplayList)this.tbvResponse.getInput();
		}
		
		return result;
	}
	
	public AppInstance getInstance() {
		return this.instance;
	}
	
	public Shell getShell() {
		return this.shell;
	}
	
	/**
	 * Filter needs a list, save needs at least one visible row, and find needs more than one. For
	 * example, a one-row list enables filter and save but not find, and all three are off while a
	 * refresh runs.
	 */
	public void enableDisableControls() {
		this.filter.setEnabled(! this.refreshInProgress && getDisplayList() != null);
		this.find.setEnabled(! this.refreshInProgress && getDisplayList() != null && getDisplayList().getVisibleRowCount() > 1);
		this.btnSaveDisplay.setEnabled(! this.refreshInProgress && getDisplayList() != null && getDisplayList().getVisibleRowCount() > 0);
		this.actionSaveDisplay.setEnabled(this.btnSaveDisplay.getEnabled());
	}
	
	/**
	 * The base contribution comes first, then the filter entries, then the find entries.
	 */
	@Override
	protected void addContextMenuContribution(IMenuManager menuManager)	{
		super.addContextMenuContribution(menuManager);
		this.filter.makeContextMenuContribution(menuManager);
		this.find.makeContextMenuContribution(menuManager);
	}

	/**
	 * This method and the three after it pass the layout commands straight through to the table
	 * viewer.
	 */
	@Override
	public void manageListLayout() {
		this.tbvResponse.manageListLayout();
	}

	@Override
	public void hideZeroColumns() {
		this.tbvResponse.hideZeroColumns();
	}

	@Override
	public void hideSameValueColumns() {
		this.tbvResponse.hideSameValueColumns();
	}

	@Override
	public void resetListLayout() {
		this.tbvResponse.resetListLayout();
	}

}
