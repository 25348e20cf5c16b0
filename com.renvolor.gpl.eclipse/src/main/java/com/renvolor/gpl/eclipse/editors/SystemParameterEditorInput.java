package com.renvolor.gpl.eclipse.editors;

import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.OpenItem;
import com.renvolor.framework.common.navigation.INavigationType;
import com.renvolor.framework.common.navigation.NavigationItem;
import com.renvolor.framework.eclipse.editors.FrameworkEditorPageInput;
import com.renvolor.framework.eclipse.editors.FrameworkMultiPageEditor;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.model.IMS;
import com.renvolor.gpl.common.model.IMSConnect;
import com.renvolor.gpl.common.model.IMSPlex;
import com.renvolor.gpl.common.model.ODBM;
import com.renvolor.gpl.common.model.OM;
import com.renvolor.gpl.common.model.REPO;
import com.renvolor.gpl.common.model.RM;
import com.renvolor.gpl.common.model.SCI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

/**
 * This class provides the editor input for system parameter pages.
 */
public class SystemParameterEditorInput extends FrameworkEditorPageInput {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Corp.  Example Confidential."; //$NON-NLS-1$
	public static final String EC_APAR      = "2.2.0.00_00016";                                               //$NON-NLS-1$
	public static final String EC_FMID      = "HAAF220";                                                      //$NON-NLS-1$
	public static final String EC_PID       = "5655-WR2";                                                     //$NON-NLS-1$
	
	/**
	 * This field is the instance open through this input.
	 */
	private AppInstance       instance;
	/**
	 * This is the source object.
	 */
	private Object            source;
	/**
	 * This field is the prior item selected before being edited to a 
	 * parameter member list.
	 */
	private OpenItem          priorItem;
	/**
	 * This field is the parent multipage editor from which this input instance was created.
	 */
	private FrameworkMultiPageEditor parentEditor;
	/**
	 * This is the group members for the generic operation.  The source 
	 * object could be a NavigationItem, which is generic.
	 */
	private Set<Object>       groupMembers = new HashSet();
	/**
	 * This is the set of systems. 
	 */
	private Set<Object>       systems = new HashSet();
	
	/**
	 * Group members are collected once, here. Later changes to the navigation item's subitems do
	 * not change this input.
	 */
	public SystemParameterEditorInput (AppInstance instance, Object source, OpenItem priorItem) {
		super(instance, source);
		Assert.isNotNull(instance);
		Assert.isNotNull(source);
		this.instance = instance;
		this.source = source;
		this.priorItem = priorItem;
		if (NavigationItem.class.isInstance(source)) {
			ArrayList<NavigationItem> subItems = ((NavigationItem) source).getSubItems(true);
			for (int idx = 0; idx < subItems.size(); idx++) {
				// One subitem can add both an IMS Connect and an IMS. The HashSet keeps a system
				// that appears under several subitems only once, as judged by its equals and
				// hashCode.
				if ((subItems.get(idx).getData(IMSConnect.class) != null) && !systems.contains(subItems.get(idx).getData(IMSConnect.class))) {
					groupMembers.add(subItems.get(idx).getData(IMSConnect.class));
				}
				if ((subItems.get(idx).getData(IMS.class) != null) && !systems.contains(subItems.get(idx).getData(IMS.class))) {
					groupMembers.add(subItems.get(idx).getData(IMS.class));
				}
				if (subItems.get(idx).getData(IMSPlex.class) != null) {
					IMSPlex plex = subItems.get(idx).getData(IMSPlex.class);
					groupMembers.add(plex);
					systems.addAll(plex.getMembers(new GPLDriver(instance, plex.getRepository().getConnectionServer())));
				}
			}
		}
		else if (IMSConnect.class.isInstance(source) || IMS.class.isInstance(source) || 
				 OM.class.isInstance(source) || RM.class.isInstance(source) || 
				 SCI.class.isInstance(source) || ODBM.class.isInstance(source) || 
				 REPO.class.isInstance(source) || IMSPlex.class.isInstance(source)) {
			// For a single system, the source itself is the only group member. Any other source
			// type leaves the set empty.
			groupMembers.add(source);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() {
		// Returning false keeps this input out of the recently opened list, and the null
		// persistable below means it is not restored on restart.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapterType) {
		return null;
	}
	
	/**
	 * This method returns the AppInstance reference for which this input 
	 * instance was generated.
	 * @return The AppInstance reference 
	 */
	public AppInstance getAppInstance() {
		return instance;
	}
	
	/** 
	 * This method will return the source object.
	 * @return Returns the source object. 
	 */
	public Object getSource() {
		return source;
	}
	
	/**
	 * This method returns the set of systems.
	 * @return Returns the set of systems.
	 */
	public Set<Object> getSystems () {
		// This returns the live field, not a copy, so callers that modify it change this input.
		return systems;
	}
	
	/** 
	 * This method returns the set of group members.
	 * @return Returns the set of group members.
	 */
	public Set<Object> getGroupMembers () {
		// This returns the live set; changes made by callers affect later lookups.
		return groupMembers;
	}
	
	/**
	 * This method returns the item which was the prior selection which 
	 * provoked the displayed result.
	 * @return providing the prior selection
	 */
	public OpenItem getPriorItem () {
		return priorItem;
	}
	
	/**
	 * This method returns no name for this input.
	 */
	public String getName() {
		return getDisplayName();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	public String getToolTipText() {
		return null;
	}
	
	/**
	 * This method returns the parent editor for which this input is 
	 * being opened.
	 * @return Returns the parent's editor
	 */
	public FrameworkMultiPageEditor getParentEditor() {
		return this.parentEditor;
	}
	
	/**
	 * This method accepts the parent's editor. 
	 * @param parentEditor The parent editor.
	 */
	public void setParentEditor(FrameworkMultiPageEditor parentEditor) {
		this.parentEditor = parentEditor;
	}
	
	/**
	 * This method will provide the full title of the source object.
	 * @return The full title, fully qualified with all parent data.
	 */
	public String getFullTitle () {
		// The source must be an INavigationType or a NavigationItem, or the cast fails with
		// ClassCastException.
		if (INavigationType.class.isInstance(source)) {
			return ((INavigationType) source).getFullTitle();
		}
		else {
			return ((NavigationItem) source).getFullTitle();
		}
	}
	
	/**
	 * This method returns the display name associated with the request.
	 */
	public String getDisplayName () {
		if (INavigationType.class.isInstance(source)) {
			return ((INavigationType) source).getDisplayName();
		}
		else {
			return ((NavigationItem) source).getDisplayCaption();
		}
	}
	
	/**
	 * This method returns the first system which matches the provided name, 
	 * searching the systems before the group members.
	 * @param name The name of the system
	 * @return The first system located or null
	 */
	public Object getSystem (String name) {
		// Systems are searched before group members, so a name present in both resolves to the
		// entry in systems.
		Object result = null;
      result = get(systems, name);
      if (result == null) {
      	result = get(groupMembers, name);
      }
      return result;
	}
	
	/**
	 * This method returns the first group member which matches the provided name.
	 * @param name The name of the system
	 * @return The first group member located or null
	 */
	public Object getGroupMember (String name) {
      return get(groupMembers, name);
	}
	
   /**
    * This method will return the first system which is located in the set 
    * which matches the type and has the provided name.
    * @param collection The collection to be searched.
    * @param name The name of the system searched
    * @return The first system found or NULL if the system is not found
    */
    private Object get(Set<Object> collection, String name) {
        // HashSet iteration order is not fixed, so if two entries share a name, which one is
        // returned can vary. A null name never matches, since equals(null) is false.
        for (Object system : collection) {
            if (IMSPlex.class.isInstance(system) && ((IMSPlex) system).getName().equals(name)) {
                return system;
            }
            if (IMSConnect.class.isInstance(system) && ((IMSConnect) system).getName().equals(name)) {
                return system;
            }
            if (IMS.class.isInstance(system) && ((IMS) system).getName().equals(name)) {
                return system;
            }
            if (OM.class.isInstance(system) && ((OM) system).getName().equals(name)) {
                return system;
            }
            if (RM.class.isInstance(system) && ((RM) system).getName().equals(name)) {
                return system;
            }
            if (SCI.class.isInstance(system) && ((SCI) system).getName().equals(name)) {
                return system;
            }
            if (ODBM.class.isInstance(system) && ((ODBM) system).getName().equals(name)) {
                return system;
            }
            if (REPO.class.isInstance(system) && ((REPO) system).getName().equals(name)) {
                return system;
            }
        }
        return null;
    }
}
