package com.renvolor.gpl.eclipse.editors;

import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.OpenItem;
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

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input covering one or more IMSplexes, taken either from a single plex or from a
 * navigation item's sub-items. Lookups search every collected plex.
 */
public class IMSplexParameterEditorInput extends FrameworkEditorPageInput
 {
	public static final String EC_COPYRIGHT	= "(C) Copyright 2011, 2016 Example Software.  Example Confidential.";
	public static final String EC_APAR			= "2.2.0.00_00016";
	public static final String EC_FMID			= "HAAF220";
	public static final String EC_PID			= "5655-WR2";

	private AppInstance instance;

	private Object source;

	private ArrayList<IMSPlex> plexes;

	private OpenItem priorItem;

	private FrameworkMultiPageEditor parentEditor;

	/**
	 * PLEX editor input constructor, stores the open item.
	 * @param instance app instance
	 * @param source the open item/catalogue item of type IMSplex, or a navigation item whose sub-items hold IMSplexes
	 * @param priorItem the prior item that triggered this method call.
	 */
	public IMSplexParameterEditorInput(AppInstance instance, Object source, OpenItem priorItem)
	 {
		super(instance, source);

        Assert.isNotNull(instance);
        Assert.isNotNull(source);
		// The list is created before either branch runs, so getIMSplexes never returns null. It is
		// empty when no sub-item holds a plex.
		this.plexes = new ArrayList<IMSPlex>();
        this.instance = instance;
        this.source = source;
        this.priorItem = priorItem;
        // A source that is not a plex is a navigation item; collect the plexes among its sub-items.
        if (IMSPlex.class.isInstance(source) == false)
         {
     		// Any source that is not an IMSPlex is cast to NavigationItem; other types throw
     		// ClassCastException. Sub-items whose data is not a plex are skipped.
     		ArrayList<NavigationItem> subitems = ((NavigationItem)source).getSubItems(true);
     		for (int i=0; i < subitems.size(); i++)
     		 {
     			if (IMSPlex.class.isInstance(subitems.get(i).getData()))
     			 {
     				plexes.add((IMSPlex) subitems.get(i).getData());
     			 }
     		 }
         }
        else
        	plexes.add((IMSPlex)source);
     }
	
	public boolean exists()
    {
        return false;
    }

	public ImageDescriptor getImageDescriptor()
    {
        return null;
    }

	public IPersistableElement getPersistable()
    {
        return null;
    }

	public Object getAdapter(Class adapter)
    {
		return null;
    }

	/**
	 * @return the instance
	 */
	public AppInstance getAppInstance()
	 {
		return instance;
	 }

	public Object getSource()
	 {
		return source;
	 }

	public ArrayList<IMSPlex> getIMSplexes()
	 {
		return plexes;
	 }

	public OpenItem getPriorItem()
	 {
		return priorItem;
	 }
	
	public String getName()
	 {
		return getDisplayName();
	 }

	public String getToolTipText()	
	 {
		return null;
	 }

	public FrameworkMultiPageEditor getParentEditor()
	 {
    	return parentEditor;
	 }

    public void setParentEditor(FrameworkMultiPageEditor parent)
	 {
    	this.parentEditor = parent;
    }

    /**
     * The title comes from the plex itself, or from the navigation item when the source is not a
     * plex.
     */
    public String getFullTitle()
     {
    	if (IMSPlex.class.isInstance(source))
    		return ((IMSPlex)source).getFullTitle();
    	else
    		return ((NavigationItem)source).getFullTitle();
     }

    public String getDisplayName()
    {
    	if (IMSPlex.class.isInstance(source))
    		return ((IMSPlex)source).getDisplayName();
    	else
    		return ((NavigationItem)source).getDisplayCaption();
    }

    /**
     * Get the IMS system from the plex listing.
     * If several match, the last one found is returned.
     *
     * @param plexname -  not used
     * @param name -  the name to figure out
     * @return IMS or Null for not found.
     */
    public IMS getIMSSystem(String plexname, String name)
     {
    	// There is no break, so the last match wins across all plexes. For example, if plexes P1
    	// and P2 both list SYS1, the result is P2's SYS1. A new GPLDriver is built for each plex's
    	// repository connection server.
    	IMS result = null;

    	for (int x=0; x<plexes.size(); x++)
    	 {
    		IMSPlex tempplex = plexes.get(x);
    		ArrayList<IMS> sys = plexes.get(x).getIMSSystems(new GPLDriver(instance, tempplex.getRepository().getConnectionServer()));
    		for (int y=0; y < sys.size(); y++)
    		 {
    			if (sys.get(y).getName().equals(name))
    				result =  sys.get(y);
    		 }
    	 }
    	return result;
     }

    /**
     * Get the IMS system from the repository.
     * 
     * @param plexname -  not used
     * @param name -  the name to figure out
     * @return IMS or Null for not found.
     */
    public IMS getRepositoryIMSSystem(String plexname, String name)
     {
    	// The break leaves only the inner loop. A match in a later plex replaces an earlier one,
    	// so the result is the first match within the last plex that has one.
    	IMS result = null;

    	for (int x=0; x<plexes.size(); x++)
    	 {
    		IMSPlex tempplex = plexes.get(x);
    		ArrayList<IMS> sys = plexes.get(x).getRepositoryIMSSystems(new GPLDriver(instance, tempplex.getRepository().getConnectionServer()));
    		for (int y=0; y < sys.size(); y++)
    		 {
    			if (sys.get(y).getName().equals(name))
    			 {
    				result =  sys.get(y);
    				break;
    			 }
    		 }
    	 }
    	return result;
     }

    /**
     * Get any of the repository systems in a plex.
     * 
     * @param plexname -  not used
     * @param name     -  the name to figure out
     * @param type     -  the type of system to look for
     * @return the system in an Object, this requires a cast to the correct type, or Null for not found.
     */
    public Object getRepositorySystem(String plexname, String name, String type)
     {
    	Object result = null;
    	// The name is taken from whichever of the listed system types the element is. The same
    	// last-plex rule applies as in getRepositoryIMSSystem.
    	String name_temp = "";

    	for (int x=0; x<plexes.size(); x++)
    	 {
    		IMSPlex tempplex = plexes.get(x);
    		ArrayList<Object> sys = plexes.get(x).getRepositorySystems(new GPLDriver(instance, tempplex.getRepository().getConnectionServer()), type);
    		for (int y=0; y < sys.size(); y++)
    		 {
    			if (IMS.class.isInstance(sys.get(y)))
    				name_temp = ((IMS)sys.get(y)).getName();
    			if (IMSConnect.class.isInstance(sys.get(y)))
    				name_temp = ((IMSConnect)sys.get(y)).getName();
    			if (ODBM.class.isInstance(sys.get(y)))
    				name_temp = ((ODBM)sys.get(y)).getName();
    			if (OM.class.isInstance(sys.get(y)))
    				name_temp = ((OM)sys.get(y)).getName();
    			if (REPO.class.isInstance(sys.get(y)))
    				name_temp = ((REPO)sys.get(y)).getName();
    			if (RM.class.isInstance(sys.get(y)))
    				name_temp = ((RM)sys.get(y)).getName();
    			if (SCI.class.isInstance(sys.get(y)))
    				name_temp = ((SCI)sys.get(y)).getName();
    			
    			// A null name never matches here, so null is returned.
    			if (name_temp.equals(name))
    			 {
    				result =  sys.get(y);
    				break;
    			 }
    		 }
    	 }
    	return result;
     }
 }
