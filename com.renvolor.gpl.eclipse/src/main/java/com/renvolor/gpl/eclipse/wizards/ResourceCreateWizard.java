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
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ResourceCreateWizard is a DialogBox wizard for creating or modelling new resources
 * on the repository hosted by this environment. When a single editable row is the source
 * and modelling is not ignored, the new resource is modelled on that row and no XROUTE
 * page is shown.
 */
public class ResourceCreateWizard extends ResourceWizard {
	@SuppressWarnings("javadoc")
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Software.  Example Confidential.";
	@SuppressWarnings("javadoc")
	public static final String EC_APAR      = "2.2.0.00_00016";
	@SuppressWarnings("javadoc")
	public static final String EC_FMID      = "HAAF220";
	@SuppressWarnings("javadoc")
	public static final String EC_PID       = "5655-WR2";
	
	/** The row holding the fields of the resource being created. */
	ListRow newResource ;
	boolean ignoreModel = false ;
	ResourceDefn mdefn = null ;
	
	/**
	 * @param sourceObject the object from which the wizard is being launched
	 * @param sourceViewer the viewer from which the wizard is being launched
	 * @param environment the environment for the wizard iteration
	 * @param ignoreModel if true, the wizard does not attempt to build a model resource
	 */
	public ResourceCreateWizard(Object sourceObject, GPLEditor sourceViewer, Environment environment, boolean ignoreModel) {
		super(sourceObject, sourceViewer, environment);
		
		this.ignoreModel = ignoreModel ;
		// init sets rdefn and inputRows, which setWindowTitle reads, so it must run first.
		init() ;
		setWindowTitle() ;
	}

	/**
	 * Set the window title for plain creation or for modelling on a source row.
	 */
	private void setWindowTitle() {
		// The second title is used for any non-empty selection when the model is not ignored. A
		// null rdefn takes the fallback text instead of a display name.
		if (ignoreModel || inputRows.isEmpty()) {
			setWindowTitle(Messages.getString("ResourceCreateWizard_0").
					replace(Messages.getString("ResourceCreateWizard_1"), rdefn == null ? 
							Messages.getString("ResourceCreateWizard_2") : 
								rdefn.getDisplayName() + Messages.getString("ResourceCreateWizard_3"))
					);			
		} else {
			setWindowTitle(Messages.getString("ResourceCreateWizard_4").
					replace(Messages.getString("ResourceCreateWizard_5"), rdefn == null ? 
							Messages.getString("ResourceCreateWizard_6") : 
								rdefn.getDisplayName() + Messages.getString("ResourceCreateWizard_7"))
					);
		}
	}

	/**
	 * Most of the initialization work for the wizard occurs here.
	 * @see com.renvolor.gpl.eclipse.wizards.ResourceWizard#init
	 */
	protected void init() {
		Map<String, PropDefn> xrouteProps = new LinkedHashMap<String, PropDefn>();
		String resourceGroup = "" ;
		String rgType = "" ;
		String mbrName = "" ;
		String modelName = "" ;
		String modelType = "" ;
		int descIndex = -1 ;
		
		currentAction = Action.CREATE ;
		super.init();
		
		String resourceType = sourceViewer.getEditResourceType() ;
		String modelResourceType = resourceType ;
		ResourceDefn tempRDefn = null ;
		// Modelling needs exactly one source row. It is turned off below when the model type has
		// no definition.
		boolean modelling = !ignoreModel && inputRows.size() == 1 ;
		
		if (resourceType != null) {
			// The model definition uses the type as given, before "desc" is stripped.
			mdefn = driver.getResourceProps(repository, modelResourceType) ;
			if (null == mdefn) {
				modelling = false ;
			}
			// Cuts from the last "desc", in any case. For example "PgmDesc" gives index 3, so the
			// created type becomes "Pgm".
			descIndex = resourceType.toLowerCase().lastIndexOf("desc") ;
			if (modelling && descIndex != -1) {
				resourceType = resourceType.substring(0, descIndex) ;				
			}			
			tempRDefn = driver.getResourceProps(repository, resourceType) ;			
		} 
		
		// A null resourceType from here on means no fixed type. The DB type's props are then used,
		// and only their XROUTE props.
		if (resourceType == null || tempRDefn == null || !tempRDefn.isEditable()) {
			resourceType = null ;
			tempRDefn = driver.getResourceProps(repository, ResourceDefn.ResourceType.DB.getTypeName());
		}
		
		if (resourceType != null) {
			// rdefn is replaced only when a type is fixed; setWindowTitle copes with a null rdefn.
			rdefn = tempRDefn ;
			setFixedResourceType(resourceType);
		}
		
		newResource = new ListRow() ;
		
		for (PropDefn pdefn : tempRDefn.getProps().values()) {
			ListFieldDefn lfdefn = new ListFieldDefn(pdefn) ;

			if (null == resourceType) {
				// Without a fixed resource type only the XROUTE props are used
				if ("XROUTE".equals(pdefn.getCmdContext())) {
					ListField lfield = new ListField() ;
					lfield.setDefn(lfdefn) ;
					newResource.addField(lfield) ;
					
					// Keyed by key label in definition order; a repeated key label overwrites the
					// earlier prop.
					xrouteProps.put(pdefn.getKeyLabel(), pdefn) ;
				}				
				
				continue ;
			}
			
			ListField lfield = new ListField() ;
			lfield.setDefn(lfdefn) ;
			newResource.addField(lfield) ;
			
			xrouteProps.put(pdefn.getKeyLabel(), pdefn) ;
		}

		// Group, type and member come from a single source row even when modelling is off.
		if (inputRows.size() == 1) {
			resourceGroup = inputRows.first().getFieldValueByKeyLabel("ResourceGroup") ;
			rgType = inputRows.first().getFieldValueByKeyLabel("RgType") ;
			mbrName = inputRows.first().getFieldValueByKeyLabel("MbrName") ;
			
			if (modelling) {
				// Take the model name and copy the SET values from the source row
				for (PropDefn pdefn : mdefn.getProps().values()) {
					// The NAME prop supplies the model name. It is never copied as a SET value.
					if ("NAME".equals(pdefn.getCmdLiteral())) {
						modelName = inputRows.first().getFieldValueByKeyLabel(pdefn.getKeyLabel()) ;
					} else if ("SET".equals(pdefn.getCmdContext())) {
						// Copied only when both the new row and the source row have the field;
						// otherwise it is skipped.
						ListField lfield = newResource.getFieldByKeyLabel(pdefn.getKeyLabel());
						if (null != lfield) {
							ListField referenceRowField = inputRows.first().getFieldByKeyLabel(pdefn.getKeyLabel()) ;
							if (null != referenceRowField) {
								lfield.setValue(referenceRowField.getValue()) ;
							}
						}
					}
				}

				// Based on the unstripped type, e.g. "PgmDesc" gives DESC.
				if (modelResourceType.toLowerCase().endsWith("desc")) { 
					modelType = "DESC" ;
				} else {
					modelType = "RSC" ;
				}
			}
		}
		
		changeList = new ChangeListScope() ;
		changeList.setDefaultItem(new PropDefnChangeableWrapper(xrouteProps)) ;		
		changeList.add(new ListRowChangeableWrapper(newResource)) ;
		// Values not found stay "", e.g. all but the repository name when there is not exactly one
		// source row.
		changeList.setValue("RepositoryName", repository.getName()) ;
		changeList.setValue("ResourceGroup", resourceGroup) ;
		changeList.setValue("RgType", rgType) ;
		changeList.setValue("MbrName", mbrName) ;
		changeList.setValue("ModelName", modelName) ;
		changeList.setValue("ModelType", modelType) ;
		
		if (modelling) {
			// No XROUTE page when modelling; the routing values come from the change list set
			// above.
			xroutePage = null ;
		} else {
			xroutePage = new XRouteInputPage("xroute", xrouteProps, inputRows, changeList, currentAction) ;
		}
		xsetPage = new XSetInputPage("xset", tempRDefn.getProps(), inputRows, changeList, currentAction) ;
		notesPage = new NotesInputPage("notes", tempRDefn.getProps(), inputRows, changeList, currentAction) ;
	}
	
	/**
	 * Do the set up normally done in init (which requires a resource combo box selection) and
	 * synch up the prop definitions and fields on the new row.
	 * @see com.renvolor.gpl.eclipse.wizards.ResourceWizard#updateForXRouteData(java.lang.String)
	 */
	@Override
	public void updateForXRouteData(String resourceType) {		
		super.updateForXRouteData(resourceType) ;
		setWindowTitle() ;
		// Runs after the base update so the new row matches the definitions it set.
		synchPropDefnsAndListFields(newResource);
	}
	
	/**
	 * Only key and XROUTE fields are included.
	 * @see com.renvolor.gpl.eclipse.wizards.ResourceWizard#includeField(com.renvolor.framework.common.displaylist.PropDefn)
	 */
	protected boolean includeField(PropDefn pdefn) {
		if (super.includeField(pdefn)) {
			if (pdefn.isKey() || "XROUTE".equals(pdefn.getCmdContext())) {
				return true ;
			}
		}
		return false ;
	}
	
	/**
	 * Unless a model name is provided, the model name and type fields are dropped.
	 * Then the resource driver's createResource is called.
	 * @see com.renvolor.gpl.eclipse.wizards.ResourceWizard#actionChanges
	 */
	@Override
	protected CSLResponse actionChanges(Repository repository, Map<String, ListField> fieldMap) {
		
		ListField modelName = fieldMap.get("ModelName") ;
		
		// An absent or empty model name drops both ModelName and ModelType, so a plain create
		// sends neither. This alters the caller's map.
		if (null == modelName || null == modelName.getValue() || modelName.getValue().isEmpty()) {
			fieldMap.remove("ModelName") ;
			fieldMap.remove("ModelType") ;
		}
		
		// The list follows the map's iteration order.
		return driver.createResource(repository, new ArrayList<ListField>(fieldMap.values())) ;
	}

}
