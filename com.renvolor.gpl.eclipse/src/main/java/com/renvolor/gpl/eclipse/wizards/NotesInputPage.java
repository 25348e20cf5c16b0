package com.renvolor.gpl.eclipse.wizards;

import com.renvolor.framework.common.change.ChangeListScope;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.displaylist.PropDefn;
import com.renvolor.framework.common.util.ListXWrapper;
import com.renvolor.framework.eclipse.widgets.ControlSet;
import com.renvolor.gpl.common.nl1.Messages;

import java.util.Map;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Concrete Class for input of notes
 *
 */
public class NotesInputPage extends GenericInputPage {
	
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Software.  Example Confidential.";
	public static final String EC_APAR      = "2.2.0.00_00016";
	public static final String EC_FMID      = "HAAF220";
	public static final String EC_PID       = "5655-WR2";

	/**
	 * @param pageName the name of the page
	 * @param props the PropDefn for the set of resource properties for the resource type
	 * being edited 
	 * @param rows the rows being edited
	 * @param changeList the changes being made to the rows
	 * @param currentAction the action being performed
	 */
	public NotesInputPage(String pageName,
			Map<String, PropDefn> props, ListXWrapper<ListRow> rows, ChangeListScope changeList,
			ResourceWizard.Action currentAction) {
		super(pageName, props, rows, changeList, currentAction);
		setTitle(Messages.getString("NotesInputPage_0"));
		grouping = true ;
	}
	
	/**
	 * Create a row for the specified PropDefn based on the value of its cmdContext.
	 * @see com.renvolor.gpl.eclipse.wizards.GenericInputPage#createAbstractRowForDefn(com.renvolor.framework.common.displaylist.PropDefn, java.lang.Class)
	 */
	@Override
	protected AbstractRow createAbstractRowForDefn(PropDefn pdefn, Class <? extends AbstractRow> type) {
		AbstractRow ar = null ;
		
		// Checked before the XROUTE test, so a "Notes" prop gets a text area whatever its
		// cmdContext.
		if ("Notes".equals(pdefn.getKeyLabel())) {
			ar = bulkMode ? new TextAreaBulkEditRow(pdefn) : new TextAreaEditRow(pdefn) ;
		} else if ("XROUTE".equals(pdefn.getCmdContext())) {
			// In bulk mode every prop other than the repository name becomes an
			// excluded non-UI row; otherwise the prop is shown read-only.
			if (bulkMode && !"RepositoryName".equals(pdefn.getKeyLabel())) {
				ar = new NonUIRow(pdefn) ;
				ar.setInclude(false);
			} else {
				ar = new ReadOnlyRow(pdefn) ;
			}
		} else {
			// Every other prop gets no row from this page.
			ar = null ;
		}
		
		return ar ;
	}

	/**
	 * Standard implementation.
	 * @see com.renvolor.gpl.eclipse.wizards.GenericInputPage#createControl
	 */
	public void createControl(Composite parent) {
		super.createControl(parent, 1);
	}
	
	/**
	 * Standard implementation.
	 * @see com.renvolor.gpl.eclipse.wizards.GenericInputPage#createContent
	 */
	@Override
	public void createContent(Composite parent) {
		// With no props nothing is created, not even the base content.
		if (null != props) {
			super.createContent(parent) ;
			// The default group has id "". Its layout data must be a GridData. Grabbing vertical
			// space lets the notes text area grow with the page.
			Composite group = getGroupById("") ;
			if (null != group) {
				((GridData) group.getLayoutData()).grabExcessVerticalSpace = true ;
			}
		}
	}
	
	/**
	 * Save the information about the value of the visible target for an abstract row into
	 * the change list.
	 * @see com.renvolor.gpl.eclipse.wizards.GenericInputPage#setInputValue
	 */
	@Override
	protected void setInputValue(AbstractRow ar) {
		// Only delegates; the override adds no behaviour.
		super.setInputValue(ar);
	}


	
	/**
	 * An editable row based on a TextBox for notes.
	 *
	 */
	public class TextAreaEditRow extends AbstractRow {
		
		/**
		 * No checkbox in the non-bulk row, so inclusion is a plain flag that starts true.
		 */
		private boolean include = true ;
		
		/**
		 * @param pdefn the property definition associated with this row
		 */
		public TextAreaEditRow(PropDefn pdefn) {
			super(pdefn) ;	
		}
		
		/**
		 * Standard implementation.
		 * @see com.renvolor.gpl.eclipse.wizards.GenericInputPage.AbstractRow#isInclude()
		 */
		@Override
		public boolean isInclude() {
			return include ;
		}
		
		/**
		 * Standard implementation.
		 * @see com.renvolor.gpl.eclipse.wizards.GenericInputPage.AbstractRow#setInclude(boolean)
		 */
		@Override
		public void setInclude(boolean include) {
			this.include = include ;
		}


		/**
		 * Standard implementation.
		 * @see com.renvolor.gpl.eclipse.wizards.GenericInputPage.AbstractRow#getInput()
		 */
		@Override
		public Control getInput() {
			return input ;
		}
		
		
		/**
		 * Create the dialog components for this row. It is a label (possibly blank if BOOLEAN)
		 * followed by a TextArea.
		 * @see com.renvolor.gpl.eclipse.wizards.GenericInputPage.AbstractRow#create
		 */
		@Override
		public void create() {
			ListXWrapper<Control> cs = new ListXWrapper<Control>();
			super.create(cs);
			
 			if (!PropDefn.displayFormatBoolean.equals(pdefn.getDisplayFormat())) {
 				cs.add(dcm.createLabel(pdefn.getDisplayName(), null));
 			} else {
 				cs.add(dcm.createLabel("")); //$NON-NLS-1$
 			}
			// The label is always the control added just before this line, whichever branch ran.
			label = (Label) cs.last();
			dcm.addAccessibility(label, pdefn.getTip()) ;

			cs.add(dcm.createTextArea(pdefn.getDefaultValue(), 2));
			cs.last().setData(ControlSet.IDENTIFIER, this);
			// Assumes createTextArea returns a Text. The row stores it as its input control.
			input = (Text) cs.last();
			// Must come before convertHeightInCharsToPixels, which works from the font metrics set
			// here. Without it the minimum height would be 0 instead of 10 lines.
			initializeDialogUnits(input) ;
			((GridData) input.getLayoutData()).minimumHeight = 
				convertHeightInCharsToPixels(10);
			
			errorDecoration = dcm.createErrorDecoration(input);
			if (pdefn.isRequired()) {
				requiredDecoration = dcm.createRequiredDecoration(input) ;
			}
			
			// Only this row adds focus and key listeners; the bulk row adds none.
			input.addFocusListener(focusAdapter);
			input.addKeyListener(keyAdapter);
			// This row has no description control.
			description = null ;
		}
		
		/**
		 * Enable or disable controls. If the row is not included, it can
		 * never be enabled regardless of the argument value.
		 * @see com.renvolor.gpl.eclipse.wizards.GenericInputPage.AbstractRow#enableDisableControls(boolean)
		 */
		@Override
		public void enableDisableControls(boolean enabled) {
			for (Control control : controlSequence) {
				// An excluded row stays disabled even when enabled is true.
				control.setEnabled(isInclude() && enabled) ;
			}
		}

	}
	
	/**
	 * TextAreaBulkEditRow will be included in the row list if the current
	 * dialog is in bulkMode.
	 * 
	 */
	public class TextAreaBulkEditRow extends AbstractRow {
		/**
		 * Null until create() runs. isInclude and setInclude dereference it, so they must not be
		 * called before then.
		 */
		public Button include ;
		
		/**
		 * @param pdefn the property definition associated with this row
		 */
		public TextAreaBulkEditRow(PropDefn pdefn) {
			super(pdefn) ;
		}
				
		/**
		 * Delegated to the checkbox state.
		 * @see com.renvolor.gpl.eclipse.wizards.GenericInputPage.AbstractRow#isInclude()
		 */
		@Override
		public boolean isInclude() {
			return include.getSelection() ;
		}
		
		/**
		 * Set the value of the include checkbox for the row.
		 * @see com.renvolor.gpl.eclipse.wizards.GenericInputPage.AbstractRow#setInclude(boolean)
		 */
		@Override
		public void setInclude(boolean include) {
			this.include.setSelection(include) ;
		}

		/**
		 * @see com.renvolor.gpl.eclipse.wizards.GenericInputPage.AbstractRow#getInput()
		 */
		@Override
		public Control getInput() {
			return input ;
		}
		
		/**
		 * A checkbox followed by a label followed by a TextArea.
		 * @see com.renvolor.gpl.eclipse.wizards.GenericInputPage.AbstractRow#create
		 */
		@Override
		public void create() {
			ListXWrapper<Control> cs = new ListXWrapper<Control>(); 
			super.create(cs);
			
			// The checkbox starts unticked, so in bulk mode the notes are left out until the user
			// ticks it.
			cs.add(dcm.createCheckbox("", "", false));
			cs.last().setData(ControlSet.IDENTIFIER, this);
			((Button) cs.last()).addSelectionListener(includeAdapter);
			include = (Button) cs.last();

 			if (!PropDefn.displayFormatBoolean.equals(pdefn.getDisplayFormat())) {
 				cs.add(dcm.createLabel(pdefn.getDisplayName(), null));
 			} else {
 				cs.add(dcm.createLabel("")); //$NON-NLS-1$
 			}
			label = (Label) cs.last();
			dcm.addAccessibility(label, pdefn.getTip()) ;
 			
			cs.add(dcm.createTextArea(pdefn.getDefaultValue(), 2));
			cs.last().setData(ControlSet.IDENTIFIER, this);
			input = (Text) cs.last();
			initializeDialogUnits(input) ;
			((GridData) input.getLayoutData()).minimumHeight = 
				convertHeightInCharsToPixels(10);
			
			errorDecoration = dcm.createErrorDecoration(input);
			if (pdefn.isRequired()) {
				requiredDecoration = dcm.createRequiredDecoration(input) ;
			}
					
			description = null ;
			// Since the box starts unticked, this disables the label and text area right after
			// creation, leaving only the checkbox usable.
			enableDisableControls(include.getSelection()) ;
		}
		
		/**
		 * Enable or disable controls. The checkbox can always be enabled. The other
		 * controls in the AbstractRow can only be enabled if the checkbox is selected and
		 * the argument is true.
		 * @see com.renvolor.gpl.eclipse.wizards.GenericInputPage.AbstractRow#enableDisableControls(boolean)
		 */
		@Override
		public void enableDisableControls(boolean enabled) {
			for (Control control : controlSequence) {
				// && binds tighter than ||, so the checkbox is always enabled and the rest need
				// both the tick and enabled.
				control.setEnabled(control == include || isInclude() && enabled) ;
			}
		}
	}
}
