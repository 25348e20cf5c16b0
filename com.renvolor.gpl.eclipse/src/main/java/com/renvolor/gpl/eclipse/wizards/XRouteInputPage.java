/*
 * Lets the user choose a resource type and a resource group for the wizard's XROUTE properties, on
 * top of the generic property rows. A resource-type combo row is added first unless the wizard has
 * a fixed type; RepositoryName becomes a read-only row, and ResourceGroup becomes a three-column
 * table row that also writes hidden RgType and MbrName rows. Initial values come from the wizard's
 * current definition and the change list's reference item. On leaving the page, the chosen type
 * goes to the wizard, which reloads definitions and reinitialises the other pages; a fixed type
 * only syncs them.
 */
package com.renvolor.gpl.eclipse.wizards;

import com.renvolor.framework.common.change.ChangeListScope;
import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.framework.common.displaylist.ListFieldDefn;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.displaylist.PropDefn;
import com.renvolor.framework.common.displaylist.ResourceDefn;
import com.renvolor.framework.common.util.ListXWrapper;
import com.renvolor.framework.eclipse.widgets.ControlSet;
import com.renvolor.gpl.common.nl1.Messages;
import com.renvolor.gpl.eclipse.widgets.LightTableViewer;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class XRouteInputPage extends GenericInputPage {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Vendor.  Example Vendor Confidential.";
	public static final String EC_APAR = "2.2.0.00_00016";
	public static final String EC_FMID = "HAAF220";
	public static final String EC_PID = "5655-WR2";
	
	public static final String SRC_GROUP_ID = "common";
	public static final String INFO_GROUP_ID = "info";
	public static final String KEY_GROUP_ID = "key";

	/**
	 * Combo row listing resource types by display name, while values passed in and out use the
	 * definition name.
	 */
	public class ChoiceRow extends GenericInputPage.AbstractRow {
		private boolean include;
		private List<ResourceDefn> rdefs;
		
		public ChoiceRow() {
			super(new PropDefn());
			pdefn.setRequired(true);
			pdefn.setGroup(""); //$NON-NLS-1$
			include = true;
		}
		
		public boolean isInclude() {
			return include;
		}

		public void setInclude(boolean include) {
			this.include = include;
		}

		public Combo getInput() {
			return (Combo) this.input;
		}

		public void create() {
			ListXWrapper<Control> children = new ListXWrapper<Control>();
			super.create(children);
			
			children.add(dcm.createLabel("Resource Type")); //$NON-NLS-1$
			label = (Label) children.last();
			dcm.addAccessibility(label, pdefn.getTip());
			
			children.add(dcm.createCombo(dcm.getCurrent(),
					"", //$NON-NLS-1$
					Messages.getString("XRouteInputPage_20"),  //$NON-NLS-1$
					Messages.getString("XRouteInputPage_0"),  //$NON-NLS-1$
					SWT.DROP_DOWN));
			// The definitions are kept in rdefs so setInputValue and getInputValue can translate
			// between names and display names.
			rdefs = getWizard().listResourceDefs();
			for (ResourceDefn item : rdefs) {
				((Combo)children.last()).add(item.getDisplayName());
			}

			// Ties the combo back to this row so ControlSet lookups on the control find it.
			children.last().setData(ControlSet.IDENTIFIER, this);
			input = (Combo) children.last();
			getInput().addSelectionListener(sa);
			
			errorDecoration = dcm.createErrorDecoration(input);
			requiredDecoration = dcm.createRequiredDecoration(input);
			
			children.add(dcm.createDescriptiveLabel(Messages.getString("XRouteInputPage_22"))); //$NON-NLS-1$
			description = (Label) children.last();
		}
		
		/**
		 * Null becomes empty; a value matching a definition name is shown as that definition's
		 * display name, and any other value is shown unchanged.
		 */
		public void setInputValue(String value) {
			if (value == null) value = ""; //$NON-NLS-1$
			for (ResourceDefn item : rdefs) {
				if (item.getName().equals(value)) value = item.getDisplayName();
			}
			getInput().setText(value);
		}
		
		/**
		 * Reverse of setInputValue: the last definition whose display name equals the combo text
		 * wins, and text matching none yields "".
		 */
		public String getInputValue() {
			String result = ""; //$NON-NLS-1$
			for (ResourceDefn item : rdefs) {
				if (item.getDisplayName().equals(getInput().getText())) result = item.getName();
			}
			return result;
		}
		
		/**
		 * Valid only when the combo reports a selected item index, not merely some entered text.
		 */
		public boolean validate() {
			if (getInput().getSelectionIndex() == -1) return false;
			
			return true;
		}
		
		public PropDefn.EditResult validateDetail() {
			return super.validateDetail();
		}

	}

	/**
	 * Table of resource groups whose columns ResourceGroup, RgType and MbrName are read and
	 * written as one three-value selection; arRgType and arMbrName are filled in by
	 * createAbstractRowForDefn.
	 */
	public class ResourceTableRow extends GenericInputPage.AbstractRow {
		private boolean include = true;
        private List<CSLObject> rgs;
        private LightTableViewer viewer;
        public GenericInputPage.AbstractRow arRgType, arMbrName;
        
		public ResourceTableRow(PropDefn pdefn) {
			super(pdefn);
		}

		public boolean isInclude() {
			return include;
		}

		public void setInclude(boolean include) {
			this.include = include;
		}
		public Table getInput() {
			return (Table) this.input;
		}
		
		public void create() {
			ListXWrapper<Control> children = new ListXWrapper<Control>();
			super.create(children);
			children.add(dcm.createLabel(pdefn.getDisplayName()));
			this.label = (Label) children.last();
			dcm.addAccessibility(label, pdefn.getTip());
			
			Table table = new Table(dcm.getCurrent(),SWT.FULL_SELECTION);
			viewer = new LightTableViewer(table);
			viewer.setLabelProvider(new ChoiceWizardLabelProvider(viewer));
			viewer.addColumn(new ListFieldDefn("ResourceGroup",ListFieldDefn.typeCharacter,ListFieldDefn.alignLeft),null);
			viewer.addColumn(new ListFieldDefn("RgType",ListFieldDefn.typeCharacter,ListFieldDefn.alignLeft),null);
			viewer.addColumn(new ListFieldDefn("MbrName",ListFieldDefn.typeCharacter,ListFieldDefn.alignLeft),null);
			
			// Groups come from the editor's IMS or IMSPlex source object; for any other input
			// loadRGs returns null.
			rgs = getWizard().loadRGs();
			viewer.setInput(rgs);
			viewer.getTable().setToolTipText(Messages.getString("XRouteInputPage_28")); //$NON-NLS-1$
			
			children.add(viewer.getTable());
			children.last().setData(ControlSet.IDENTIFIER,this);
			input = (Table) children.last();
			getInput().addSelectionListener(sa);

			this.errorDecoration = dcm.createErrorDecoration(input);
			this.requiredDecoration = dcm.createRequiredDecoration(input);
			
			children.add(dcm.createDescriptiveLabel(pdefn.getTip()));
			this.description = (Label) children.last();
		}
		
		public void setInputValue(String value) {
			setInputValues(new String[] {value,"",""});
		}
		
		public String getInputValue() {
			return getInputValues()[0];
		}
		
		/**
		 * Selects the first row whose leading cells equal every entry of values, else clears the
		 * selection. For example {"G1","",""} matches a row G1 only when its RgType and MbrName
		 * cells are empty, so setInputValue with one value selects only such a row.
		 */
		public void setInputValues(String[] values) {
			int rowIndex = -1;
			TableItem[] items = getInput().getItems();
			for (int i=0;rowIndex==-1 && i<items.length;i++) {
				int j = 0;
				while (j<values.length && items[i].getText(j).equals(values[j])) {
					j++;
				}
				if (j==values.length) rowIndex=i;
			}
			if (rowIndex != -1) {
				getInput().setSelection(rowIndex);
			} else {
				getInput().deselectAll();
			}
		}
		
		/**
		 * Three empty strings when nothing is selected; otherwise the three cells of the first
		 * selected row.
		 */
		public String[] getInputValues() {
			String[] result = {"","",""};
			if (getInput().getSelectionIndex()!=-1) {
				for (int j=0;j<result.length;j++) {
					result[j]=getInput().getSelection()[0].getText(j);
				}
				return result;
			}
			return result;
		}
		
		/**
		 * The selected RgType and MbrName are copied into the hidden rows before validating, so
		 * their own property rules are checked against the current selection.
		 */
		public boolean validate() {
			String[] values = getInputValues();
			arRgType.setInputValue(values[1]);
			arMbrName.setInputValue(values[2]);
			
			boolean result = super.validate();
			result = result && arRgType.validate();
			result = result && arMbrName.validate();
			
			return result;
		}
		
		/**
		 * Same copy as validate; the first non-OK result is returned, checked in order
		 * ResourceGroup, RgType, MbrName.
		 */
		public PropDefn.EditResult validateDetail() {
			String[] values = getInputValues();
			arRgType.setInputValue(values[1]);
			arMbrName.setInputValue(values[2]);
			
			PropDefn.EditResult result = super.validateDetail();
			if (result == PropDefn.EditResult.OK) {
				result = arRgType.validateDetail();
				if (result == PropDefn.EditResult.OK) result = arMbrName.validateDetail();
			}
			return result;
		}

	}
	
	public XRouteInputPage(String pageName, Map<String, PropDefn> props,
			ListXWrapper<ListRow> rows, ChangeListScope changeList, ResourceWizard.Action action) {
		super(pageName, props, rows, changeList, action);
		this.setTitle(Messages.getString("XRouteInputPage_3"));  //$NON-NLS-1$
	}
	
	/**
	 * The combo row is added before the generic rows are built, so it comes first, and is
	 * registered under "ResourceType" for setInputValue and onExit.
	 */
	public void createContent(Composite parent) {
		if (getWizard() != null && getWizard().getFixedResourceType() == null) {
			controls.add(new ChoiceRow());
			controlsIndex.put("ResourceType", controls.last()); //$NON-NLS-1$
		}
		super.createContent(parent);
	}
	
	/**
	 * RepositoryName and ResourceGroup are tested before the XROUTE context check, so they get
	 * rows whatever their context; RgType, MbrName and definitions of other contexts return null.
	 */
	protected GenericInputPage.AbstractRow createAbstractRowForDefn(PropDefn pdefn, Class<? extends AbstractRow> type) {
		GenericInputPage.AbstractRow result = null;

		if ("RepositoryName".equals(pdefn.getKeyLabel())) //$NON-NLS-1$
			result = new GenericInputPage.ReadOnlyRow(pdefn);
		else if ("ResourceGroup".equals(pdefn.getKeyLabel())) { //$NON-NLS-1$
			// The hidden rows are built from the RgType and MbrName entries of props, so both
			// definitions are expected to be present.
			result = new ResourceTableRow(pdefn);
			((ResourceTableRow)result).arRgType = new GenericInputPage.NonUIRow(props.get("RgType")); //$NON-NLS-1$
			((ResourceTableRow)result).arMbrName = new GenericInputPage.NonUIRow(props.get("MbrName")); //$NON-NLS-1$
		}
		else if ("RgType".equals(pdefn.getKeyLabel()) || "MbrName".equals(pdefn.getKeyLabel())) { //$NON-NLS-1$ //$NON-NLS-2$
			// Variable type fields, RGTYPE and MBRNAME, are part of the
			// change list but are not to be physically created.  These are
			// updated by the rows that present them to the user within the source
			// resource - ResourceTableRow
			result = null;
		} else if ("XROUTE".equals(pdefn.getCmdContext()))//$NON-NLS-1$
			result = super.createAbstractRowForDefn(pdefn, type);
		return result;
	}
	
	/**
	 * The combo shows the name of the wizard's current definition, or empty when none is loaded;
	 * the table selection is rebuilt from the reference item's final ResourceGroup, RgType and
	 * MbrName values.
	 */
	protected void setInputValue(AbstractRow ar) {
		if (ar == controlsIndex.get("ResourceType")) { //$NON-NLS-1$
			ResourceDefn rdefn = getWizard().getResourceDefn();
			ar.setInputValue((rdefn==null)?null:rdefn.getName()); 
		} else if ("ResourceGroup".equals(ar.getKeyLabel()) && ResourceTableRow.class.isInstance(ar)) { //$NON-NLS-1$
			String[] srcValues = new String[3];
			srcValues[0] = (String) changeList.getFinalValue(changeList.getReferenceItem(), "ResourceGroup"); //$NON-NLS-1$
			srcValues[1] = (String) changeList.getFinalValue(changeList.getReferenceItem(), "RgType"); //$NON-NLS-1$
			srcValues[2] = (String) changeList.getFinalValue(changeList.getReferenceItem(), "MbrName"); //$NON-NLS-1$
			
			((ResourceTableRow)ar).setInputValues(srcValues);
		} else
			super.setInputValue(ar);
	}
	
	/**
	 * With no fixed type the combo row exists, and its definition name (or "" if the text matches
	 * none) drives the wizard's reload of definitions.
	 */
	public void onExit() {
		if (getWizard() != null && getWizard().getFixedResourceType() == null) {
			getWizard().updateForXRouteData(
				controlsIndex.get("ResourceType").getInputValue()); //$NON-NLS-1$
		} else
			getWizard().syncPages();
	}
	
	/**
	 * Moving on depends only on page completeness.
	 */
	public boolean canFlipToNextPage() {
		return isPageComplete();
	}

	public boolean validateAbstractRow(AbstractRow ar) {
		return super.validateAbstractRow(ar);
	}
	
	/**
	 * Shared by the combo and table so every selection change re-evaluates the wizard's button
	 * states.
	 */
	SelectionListener sa = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if (getContainer() != null)
				getContainer().updateButtons();
		}
	};
}
