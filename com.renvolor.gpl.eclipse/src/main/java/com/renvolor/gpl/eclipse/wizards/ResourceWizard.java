package com.renvolor.gpl.eclipse.wizards;

import com.renvolor.framework.common.change.ChangeListScope;
import com.renvolor.framework.common.change.IChangeable;
import com.renvolor.framework.common.change.PropDefnChangeableWrapper;
import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.framework.common.cslcomms.CSLResponse;
import com.renvolor.framework.common.displaylist.ListField;
import com.renvolor.framework.common.displaylist.ListFieldDefn;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.displaylist.PropDefn;
import com.renvolor.framework.common.displaylist.ResourceDefn;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.ConsoleMessage;
import com.renvolor.framework.common.instance.Environment;
import com.renvolor.framework.common.util.ListXWrapper;
import com.renvolor.framework.eclipse.editors.FrameworkEditorPageInput;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.editors.IMSEditor;
import com.renvolor.gpl.common.model.IMS;
import com.renvolor.gpl.common.model.IMSPlex;
import com.renvolor.gpl.common.model.Repository;
import com.renvolor.gpl.common.nl1.Messages;
import com.renvolor.gpl.eclipse.editors.GPLEditor;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Base wizard implementation for handling resources changes
 */
public class ResourceWizard extends WizardX {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Vendor.  Example Vendor Confidential.";
	public static final String EC_APAR = "2.2.0.00_00016";
	public static final String EC_FMID = "HAAF220";
	public static final String EC_PID = "5655-WR2";

	public enum Action {CREATE,UPDATE}
    
    XRouteInputPage xroutePage;
    XSetInputPage xsetPage;
    NotesInputPage notesPage;
    
    
    GPLDriver driver;
	Repository repository;
	AppInstance instance;
	GPLEditor sourceViewer;

	ListXWrapper<ListRow> inputRows;
	ResourceDefn rdefn;
	ChangeListScope changeList;
	
	Action currentAction;
	
	String fixedResourceType;
	
	/**
	 * Construct the basic wizard from the environment and the editor's current selection
	 * 
	 */
	public ResourceWizard(Object sourceObject, GPLEditor sourceViewer, Environment environment) {
		super();
		
		fixedResourceType = null;
		
		driver = (GPLDriver) environment.get(GPLDriver.IDENTIFIER);
		repository = (Repository) environment.get(Repository.IDENTIFIER);
		instance = (AppInstance) environment.get("AppInstance");
		
		this.sourceViewer = sourceViewer;
		this.inputRows = getInputRows(sourceViewer);
	}

	protected void init() {
		
	}
	
	/**
	 * Add navigation pages to the wizard.  Replace in subclass as necessary
	 */
	@Override
	public void addPages() {
		// The XRoute page is added only when creating, and only if it was built. Pages appear in
		// the order added, so it comes before the XSet and Notes pages. currentAction and the page
		// fields must be set before this runs.
		if (currentAction == Action.CREATE && xroutePage != null)
			addPage(xroutePage);
		addPage(xsetPage);
		addPage(notesPage);
		
		// The superclass registers the listener that calls onExit/onEnter as pages change, which
		// is what drives the XRoute callback.
		super.addPages();
	}
	
	/**
	 * Load the resource rows identified by the editor's selection provider
	 * 
	 * @param sourceViewer
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private ListXWrapper<ListRow> getInputRows(GPLEditor sourceViewer) {
		// The selection must be an IStructuredSelection whose elements are all ListRow; any other
		// element type fails the cast here in the constructor.
		List<?> list = ((IStructuredSelection)sourceViewer.getSelectionProvider().getSelection()).toList();
		ListXWrapper<ListRow> result = new ListXWrapper<ListRow>(list.size());
		
		for (Object item : list) {
			result.add((ListRow)item);
		}

		return result;
	}
	
	protected void loadResourceDefn(String resourceType) {
		if (driver != null && repository != null) {
			// With no driver or repository, rdefn keeps whatever value it already had, possibly
			// null.
			rdefn = driver.getResourceProps(repository, resourceType);
		}
	}

	protected List<ResourceDefn> listResourceDefs() {
		List<ResourceDefn> rdefs = null;
		if (driver != null && repository != null) {
			rdefs = driver.listResourceProps(repository);
		}
		// Returns null rather than an empty list when the driver or repository is missing.
		return rdefs;
	}
	
	protected List<CSLObject> loadRGs() {
		CSLResponse response = null;
		List<CSLObject> rgs = null;
		
		// The editor input must be a FrameworkEditorPageInput. The result is null when its source
		// is neither IMS nor IMSPlex, or when no response comes back.
		Object input = ((FrameworkEditorPageInput)sourceViewer.getEditorInput()).getSourceObject();
		if (IMS.class.isInstance(input)) {
			response = driver.getResourceGroups((IMS)input);
		} else if (IMSPlex.class.isInstance(input)) {
			response = driver.getResourceGroups((IMSPlex)input);
		}
		
		if (response != null)
			rgs = response.getAllObjects();
		
		return rgs;
	}


	/**
	 * Callback from the {@link XRouteInputPage} after the resource type has been selected
	 * 
	 * @param resourceType
	 */
	public void updateForXRouteData(String resourceType) {
		// changeList must already be set, and rdefn must be loaded here, because both are
		// dereferenced below.
		loadResourceDefn(resourceType);
		
		// Replacing the default item makes later change tracking follow the newly chosen resource
		// type's properties.
		changeList.setDefaultItem(new PropDefnChangeableWrapper(rdefn.getProps()));
		
		//Attach property definitions to fields of the first row that have none yet
		if (!inputRows.isEmpty()) {
			// Only the first row is touched, and fields that already carry a prop definition keep
			// it.
			for (ListField field : inputRows.first().getFields()) {
				ListFieldDefn lfdefn = field.getDefn();
				if (lfdefn.getPropDefn() == null) {
					lfdefn.setPropDefn(rdefn.getProps().get(field.getKeyLabel()));
				}
			}
		}
		
		if (xsetPage != null) {
			xsetPage.init(rdefn.getProps());
		}
		
		if (notesPage != null) {
			notesPage.init(rdefn.getProps());
		}
	}
	
	/**
	 * Method to ensure all input pages have the same properties
	 */
	public void syncPages() {
		if (xsetPage != null) {
			xsetPage.sync();
		}
		if (notesPage != null) {
			notesPage.sync();
		}
	}
	
	protected void synchPropDefnsAndListFields(ListRow row) {
		// Fields unknown to the resource definition are cleared first. The second loop then
		// appends a field for every property the row lacks, so afterwards the row covers every
		// property.
		for (ListField lfield : row.getFields()) {
			PropDefn pdefn = rdefn.getProps().get(lfield.getKeyLabel());
			
			if (pdefn != null) {
				//If field exists in both, synch prop defns
				lfield.getDefn().setPropDefn(pdefn);
			} else {
				lfield.getDefn().setPropDefn(null);
			}
		}
		
		for (PropDefn pdefn : rdefn.getProps().values()) {
			ListField lfield = row.getFieldByKeyLabel(pdefn.getKeyLabel());
			
			if (lfield == null) {
				//If PropDefn is not in ListRow, add it
				ListFieldDefn lfdefn = new ListFieldDefn(pdefn);
				lfield = new ListField();
				lfield.setDefn(lfdefn);
				
				row.addField(lfield);
			}
		}
	}

	/**
	 * Overriden to check for changes
	 */
	@Override
	public boolean canFinish() {
		boolean result = super.canFinish();
		// Finish stays disabled until the change list records at least one change; a null change
		// list also disables it.
		result = result && changeList != null && changeList.isChanged();
		
		return result;
	}
	
	/**
	 * Handle finish processing once the finish button has been pressed
	 */
	public boolean performFinish() {
		boolean result = canFinish();
		
		try {
			if (result) {
				// Each change item is completed and sent separately, with one actionChanges call
				// per item.
				for (IChangeable changeItem : changeList.getChangeItems().values()) {
					Map<String, ListField> fieldMap = changeItem.getChangedObjects();
					
					//Prepare all of the remaining items that were not edited
					for (PropDefn pdefn : rdefn.getProps().values()) {
						// Unedited properties are filled from the item's final values so the
						// request carries the full set. A missing final value throws, which stops
						// the remaining items, but items already sent are not undone.
						if (!fieldMap.containsKey(pdefn.getKeyLabel()) && includeField(pdefn)) {
							ListField listField = (ListField)changeItem.getFinalObject(pdefn.getKeyLabel());
							if (listField != null)
								fieldMap.put(listField.getKeyLabel(), listField);
							else 
								throw new Exception(Messages.getString("ResourceWizard_0") + pdefn.getKeyLabel() + Messages.getString("ResourceWizard_1")); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					
					//Handle any fields that should not be processed
					fieldMap.remove("RepositoryName");
					// Fields with no prop definition get one from rdefn before they are sent.
					ensurePropsDefnsAreSet(fieldMap.values());
					
					//Process the changes
					CSLResponse cslResponse = actionChanges(repository, fieldMap);
					if (cslResponse != null) {
						for (String msgData : cslResponse.getMessageData()) {
							instance.addConsoleMessage(new ConsoleMessage(msgData));
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including one from actionChanges, returns false, and JFace then keeps
			// the wizard open.
			e.printStackTrace();
			result = false;
		}
		
		if (result) {
			// If the editor already lists this resource type, it refreshes in place; otherwise it
			// switches to the repository view of the type's plural name.
			if (sourceViewer.getDisplayList() != null && rdefn.getName().equals(sourceViewer.getEditResourceType()))
				sourceViewer.refresh(true, true);
			else
				sourceViewer.refresh(rdefn.getPluralName(), 
						IMSEditor.viewTypeRepository, 
						IMSEditor.statusTypeAll, 
						false, false);
			
		}
		
		return result;
	}

    /**
     * Respond on finish to perform the required action for the type of wizard created
     * 
     * @param repository
     * @param fieldMap
     * @return
     */
    protected CSLResponse actionChanges(Repository repository, Map<String, ListField> fieldMap) {
    	// The base returns null, so nothing is sent and no console messages are added; subclasses
    	// supply the real action.
    	return null;
    }

    /**
     * Check if the property should be included in the processed list of {@link ListField}s
     * 
     * @param pdefn
     * @return
     */
    protected boolean includeField(PropDefn pdefn) {
    	// RepositoryName is never filled in from final values; performFinish also strips it from
    	// the map.
    	return !"RepositoryName".equals(pdefn.getKeyLabel());
    }
    
	/**
	 * @return the resourceDefn
	 */
	public ResourceDefn getResourceDefn() {
		return rdefn;
	}
	/**
	 * @param resourceDefn the resourceDefn to set
	 */
	public void setResourceDefn(ResourceDefn rdefn) {
		this.rdefn = rdefn;
	}


	public XRouteInputPage getXroutePage() {
		return xroutePage;
	}


	public XSetInputPage getXsetPage() {
		return xsetPage;
	}


	public Repository getRepository() {
		return repository;
	}


	public ListXWrapper<ListRow> getInputRows() {
		return inputRows;
	}


	public ChangeListScope getChangeList() {
		return changeList;
	}

	public Action getCurrentAction() {
		return currentAction;
	}
	
	public void ensurePropsDefnsAreSet(Collection<ListField> fields) {
		for (ListField field : fields) {
			if (field != null) {
				ListFieldDefn lfdefn = field.getDefn();
				// A missing ListFieldDefn is created from rdefn. An existing one only gains a prop
				// definition if it has none, and it is never replaced.
				if (lfdefn == null) {
					lfdefn = new ListFieldDefn(rdefn.getPropDefn(field.getKeyLabel()));
					field.setDefn(lfdefn);
				}
				
				if (lfdefn.getPropDefn() == null)
					lfdefn.setPropDefn(rdefn.getPropDefn(field.getKeyLabel()));
			}
		}
	}

	public String getFixedResourceType() {
		return fixedResourceType;
	}

	public void setFixedResourceType(String fixedResourceType) {
		this.fixedResourceType = fixedResourceType;
	}

}
