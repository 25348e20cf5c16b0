package com.renvolor.gpl.eclipse.wizards;

import com.renvolor.framework.common.change.ChangeListScope;
import com.renvolor.framework.common.change.ListRowChangeableWrapper;
import com.renvolor.framework.common.change.PropDefnChangeableWrapper;
import com.renvolor.framework.common.cslcomms.CSLResponse;
import com.renvolor.framework.common.displaylist.ListField;
import com.renvolor.framework.common.displaylist.ListFieldDefn;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.displaylist.PropDefn;
import com.renvolor.framework.common.displaylist.ResourceDefn;
import com.renvolor.framework.common.instance.Environment;
import com.renvolor.gpl.common.model.Repository;
import com.renvolor.gpl.common.nl1.Messages;
import com.renvolor.gpl.eclipse.editors.GPLEditor;

import java.util.ArrayList;
import java.util.Map;

/**
 * ResourceUpdateWizard is a DialogBox wizard for updating a set of resources on the repository hosted by this environment.
 * The rows are based on the resource type of the CSLObjects in the source viewer.
 */
public class ResourceUpdateWizard extends ResourceWizard {

	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Software.  Example Confidential.";
		public static final String EC_APAR      = "2.2.0.00_00016";
		public static final String EC_FMID      = "HAAF220";
		public static final String EC_PID       = "5655-WR2";
	
	/**
	 * @param sourceObject the object from which the wizard is being launched
	 * @param sourceViewer the viewer from which the wizard is being launched
	 * @param environment the environment for the wizard iteration
	 */
	public ResourceUpdateWizard(Object sourceObject, GPLEditor sourceViewer, Environment environment
			) {
		super(sourceObject, sourceViewer, environment);		
		
		init() ;
		// rdefn is set by init and used without a null check.
		setWindowTitle(Messages.getString("ResourceUpdateWizard_0").
				replace(Messages.getString("ResourceUpdateWizard_1"), rdefn.getDisplayName())
				) ;
	}

	/**
	 * Most of the initialization work for the wizard occurs here.
	 * @see com.renvolor.gpl.eclipse.wizards.ResourceWizard#init
	 */
	@Override
	protected void init() {
		final boolean FORCE_NO_INITIAL_VALUE = true ;
		
		currentAction = Action.UPDATE ;
		super.init();
		String resourceType = sourceViewer.getEditResourceType() ;
		// The DB type is used when the viewer has no edit resource type.
		rdefn = driver.getResourceProps(repository, resourceType != null ? resourceType : ResourceDefn.ResourceType.DB.getTypeName()) ;

		//////////////////////////////////////////////////////////////////////////////////////
		// Change list and rows creation for update.
		
		changeList = new ChangeListScope() ;		
		changeList.setDefaultItem(new PropDefnChangeableWrapper(rdefn.getProps(), FORCE_NO_INITIAL_VALUE)) ;
		
		// Attach missing prop definitions to the fields of the first row
		for (ListField field : inputRows.get(0).getFields()) {
			ListFieldDefn lfdefn = field.getDefn() ;
			
			if (lfdefn.getPropDefn() == null) {
				// Existing definitions are kept. A key label with no prop leaves the definition
				// null.
				lfdefn.setPropDefn(rdefn.getProps().get(field.getKeyLabel())) ;
			}
		}
		
		// Every source row becomes a change item, so all selected rows are updated.
		for (ListRow lr : inputRows) {
			changeList.add(new ListRowChangeableWrapper(lr)) ;
		}

		// No create context for updates, so no xroute wizard page
		xroutePage = null ;
		xsetPage = new XSetInputPage("xset", rdefn.getProps(),  inputRows, changeList, currentAction) ; 
		notesPage = new NotesInputPage("notes", rdefn.getProps(), inputRows, changeList, currentAction) ;
		
	}
	
	/**
	 * @see com.renvolor.gpl.eclipse.wizards.ResourceWizard#includeField(com.renvolor.framework.common.displaylist.PropDefn)
	 */
	protected boolean includeField(PropDefn pdefn) {
		if (super.includeField(pdefn)) {
			// Unlike create, XCHECK fields are included too.
			if (pdefn.isKey() || "XROUTE".equals(pdefn.getCmdContext()) || "XCHECK".equals(pdefn.getCmdContext())) {
				return true ;
			}
		}
		return false ;
	}
	
	/**
	 * By default, call the resource driver's updateResource.
	 * @see com.renvolor.gpl.eclipse.wizards.ResourceWizard#actionChanges
	 */
	protected CSLResponse actionChanges(Repository repository, Map<String, ListField>fieldMap) {
		// All fields are sent. Unlike create, nothing is dropped from the map.
		return driver.updateResource(repository, new ArrayList<ListField>(fieldMap.values())) ;
	}
	
}
