package com.renvolor.gpl.common.navigation;

import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.ConnectionServer;
import com.renvolor.framework.common.navigation.NavigationItem;
import com.renvolor.framework.common.properties.ISelectionSource;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.model.IMS;
import com.renvolor.gpl.common.model.IMSConnect;
import com.renvolor.gpl.common.model.IMSPlex;
import com.renvolor.gpl.common.model.Repository;
import com.renvolor.gpl.common.nl1.Messages;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Builds the navigation tree for every connection server: repositories under each server, and
 * IMSplexes, IMS systems and IMS Connect icons at the top level, with systems and icons also
 * nested under their plex. The icons from the last build are kept for editNavigationItems.
 */
public class NavigationProvider extends com.renvolor.framework.common.navigation.NavigationProvider {
	public static final String	EC_COPYRIGHT	= "(C) Copyright 2011, 2016 Sample Company.  Sample Confidential."; //$NON-NLS-1$
	public static final String	EC_APAR			= "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String	EC_FMID			= "HAAF220"; //$NON-NLS-1$
	public static final String	EC_PID			= "5655-WR2"; //$NON-NLS-1$

	private ArrayList<IMSConnect>
							icons				= new ArrayList<IMSConnect>();
	
	public NavigationProvider() {
		super();
	}

	public NavigationProvider(AppInstance appInstance) {
		super(appInstance);
	}
	
	public ArrayList<NavigationItem> getNavigationItems() {
		return getNavigationItems(true);
	}

	public ArrayList<NavigationItem> getNavigationItems(boolean allConnections) {
		ArrayList<NavigationItem> navigationItems		= new ArrayList<NavigationItem>();
		GPLDriver gplDriver						= new GPLDriver(instance);
		ArrayList<NavigationItem>
					connectionServers		= instance.getConnectionServerItems();
		NavigationItem itemServer			= null;
		ConnectionServer
					connectionServer		= null;
		CSLObject	cslObject				= null;
		Repository	repository				= null;
		IMSPlex		plex					= null;
		ArrayList<IMSPlex>
					plexes					= new ArrayList<IMSPlex>();
		
		// Clear the IMSplex cache
		gplDriver.clearIMSplexCache();
		// Clear the icon cache, which gathers the icons of every repository
		icons.clear();
		// Loop through connection servers
		Iterator<NavigationItem>
					itSrvr					= connectionServers.iterator();
		while (itSrvr.hasNext()) {
			// Pull out the connection server
			itemServer = itSrvr.next();
			// Every connection-server item is assumed to carry a ConnectionServer as its data.
			connectionServer = (ConnectionServer) itemServer.getData();
			// Clear the IMS Plexes
			plexes.clear();
			// Set the connection server
			gplDriver.setConnectionServer(connectionServer);
			// Get the repositories
			ArrayList<Repository>
						repositories		= gplDriver.getRepositories();
			// Loop through repositories
			Iterator<Repository>
						itRepos				= repositories.iterator();
			while (itRepos.hasNext()) {
				// Pull out the one repository
				repository = itRepos.next();
				// Add the repository as an item
				itemServer.addSubItem(new NavigationItem(repository.getName(), repository, null));
				// Get the plexes for this repository
				ArrayList<CSLObject>
							objects			= gplDriver.runGPLCommand(repository, "GPLQUERY PLEXLIST NAME(*) SHOW(ALL) REPOSITORY(" + repository.getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				// Loop through IMSPlexes
				Iterator<CSLObject>
							itObj			= objects.iterator();
				while (itObj.hasNext()) {
					// Create an IMSplex
					plex = new IMSPlex(itObj.next(), repository);
					// Save the plex
					plexes.add(plex);
					// Add the plex as an item in the navigation tree
					navigationItems.add(new NavigationItem(plex.getName(), plex, null));
					// Add the IMSplex to the cache
					gplDriver.cacheIMSplex(plex);
				}
				
				// Retrieve the IMS systems
				objects				= gplDriver.runGPLCommand(repository, "GPLQUERY IMS NAME(*) SHOW(ALL) REPOSITORY(" + repository.getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				// Loop through IMS systems
				itObj				= objects.iterator();
				while (itObj.hasNext()) {
					cslObject = itObj.next();
					// Create an IMS system
					IMS system 		= new IMS(repository, cslObject);
					// Create an item for the IMS system
					NavigationItem itemSystem 
									= new NavigationItem(system.getName(), system, null);
					// Find this IMSplex in the list and attach system as a sub item
					Iterator<IMSPlex>
								itPlex	= plexes.iterator();
					// A system is matched to a plex by exact name equality with its IMSplex field.
					// Whether or not it matches, the system is also added at the top level. The
					// plexes list holds every plex gathered so far for the current connection
					// server.
					while (itPlex.hasNext()) {
						// Pull out the one IMSplex
						plex = itPlex.next();
						// Is this the plex world for this system?
						if (plex.getName().equals(cslObject.getFieldValueByLlbl("IMSplex"))) { //$NON-NLS-1$
							// Set the plex in the system
							system.setIMSplex(plex);
							itemSystem.setFullTitle();
							// Attach the IMS system to the item of this IMSplex
							Iterator<NavigationItem>
										itItm	= navigationItems.iterator();
							// Only top-level items are searched here, and the system is attached
							// to the first item whose plex is equal.
							while (itItm.hasNext()) {
								NavigationItem itemPlex = itItm.next();
								// isInstance is false for items with null data, so those are
								// skipped.
								if (IMSPlex.class.isInstance(itemPlex.getData())) {
									if (((IMSPlex) itemPlex.getData()).equals(plex)) {
										itemPlex.addSubItem(itemSystem);
										break;
									}
								}
							}
						}
					}
					// Save the IMS system
					navigationItems.add(itemSystem);
				}
				// Retrieve the icons
				objects				= gplDriver.runGPLCommand(repository, "GPLQUERY CONLIST NAME(*) SHOW(ALL) REPOSITORY(" + repository.getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				// Loop through icons
				itObj				= objects.iterator();
				while (itObj.hasNext()) {
					cslObject = itObj.next();
					// Create an IMS icon
					IMSConnect icon = new IMSConnect(null, repository, cslObject);
					// Set the connection profile name of whatever we are connected on
					icon.setConnectionProfileName(repository.getConnectionServer().getConnectionProfileName());
					NavigationItem 
								itemIcon= new NavigationItem(icon.getName(), icon, null);
					// Find the IMSplexes of this icon and attach the icon as a sub item
					boolean		iconPlexFound = false;
					Iterator<IMSPlex>
								itPlex	= plexes.iterator();
					// An icon that lists several plexes gets its own IMSConnect and item for each
					// matching plex, and each one is added to the results. The icon built before
					// this loop is kept only when no plex matches.
					while (itPlex.hasNext()) {
						// Pull out the one IMSplex
						plex = itPlex.next();
						// Is this the plex world for this icon?
						if (extractIMSplexes(cslObject.getFieldValueByLlbl("IMSplex")).contains(plex.getName())) { //$NON-NLS-1$
							// Create an IMS icon for each plex since it can be attached to many plexes
							icon = new IMSConnect(null, repository, cslObject);
							// Set the connection profile name of whatever we are connected on
							icon.setConnectionProfileName(repository.getConnectionServer().getConnectionProfileName());
							// Create an item for the IMS icon
							itemIcon= new NavigationItem(icon.getName(), icon, null);
							// Note that this is part of a plex world
							iconPlexFound = true;
							// Set the plex in the icon
							icon.setIMSplex(plex);
							itemIcon.setFullTitle();
							// Attach the IMS icon to the item of this IMSplex
							Iterator<NavigationItem>
										itItm	= navigationItems.iterator();
							while (itItm.hasNext()) {
								NavigationItem itemPlex = itItm.next();
								if (IMSPlex.class.isInstance(itemPlex.getData())) {
									if (((IMSPlex) itemPlex.getData()).equals(plex)) {
										itemPlex.addSubItem(itemIcon);
										break;
									}
								}
							}
							// Save the icon
							icons.add(icon);
							// Save the icon item
							navigationItems.add(itemIcon);
						}
					}
					// Icons that match no plex stay at the top level only.
					if (!iconPlexFound) {
						// Save the icon
						icons.add(icon);
						// Save the icon item
						navigationItems.add(itemIcon);
					}
				}
			}
		}
		
		return navigationItems;
	}

	public void editNavigationItems(ArrayList<NavigationItem> navigationItems) {
		for (int i=0; i<navigationItems.size(); i++) {
			NavigationItem item = navigationItems.get(i);
			// See if this is a CEX item
			Object data = item.getData();
			if (data != null) {
				// This matches on the exact class name only, so subclasses of that class are not
				// treated as CEX items.
				if (data.getClass().getName().equals("com.renvolor.cex.common.model.CEXSystem")) { //$NON-NLS-1$
					ISelectionSource cex = (ISelectionSource) data;
					// Add any missing icons as an alternate item
					{
						// Put in the IMS icons that are for this system
						for (int ii=0; ii<icons.size(); ii++) {
							IMSConnect icon = icons.get(ii);
							// Icons lacking a console host or port are never matched to a CEX
							// system.
							if (icon.getConsoleHost().length() > 0 && icon.getConsolePort().length() > 0) {
								// Does this icon match this system?
								if (icon.getName().equals(cex.getPropertyValue(Messages.getString("IMSConnect_1"))) //$NON-NLS-1$
								 && icon.getConsoleHost().equals(cex.getPropertyValue(Messages.getString("IMSConnect_5"))) //$NON-NLS-1$
								 && icon.getConsolePort().equals(cex.getPropertyValue(Messages.getString("IMSConnect_9")))) { //$NON-NLS-1$
									// Is this icon already an alternative item
									if (item.getAlternateData(icon.getClass()) == null) {
										// Only the first matching icon of a given class becomes
										// the alternate data, because the check is keyed by the
										// icon's class.
										item.setAlternateData(icons.get(ii));
									}
								}
							}
						}
					}
					// Remove any existing icons
					for (int ii=0; ii<navigationItems.size(); ii++) {
						data = navigationItems.get(ii).getData();
						if (IMSConnect.class.isInstance(data)) {
							IMSConnect icon = (IMSConnect) data;
							if (icon.getConsoleHost().length() > 0 && icon.getConsolePort().length() > 0) {
								// Does this icon match this system?
								if (icon.getName().equals(cex.getPropertyValue(Messages.getString("IMSConnect_1"))) //$NON-NLS-1$
								 && icon.getConsoleHost().equals(cex.getPropertyValue(Messages.getString("IMSConnect_5"))) //$NON-NLS-1$
								 && icon.getConsolePort().equals(cex.getPropertyValue(Messages.getString("IMSConnect_9")))) { //$NON-NLS-1$
									// Remove it; an item before this CEX item moves it back by one
									navigationItems.remove(ii);
									if (ii < i) i--;
									// Since we removed something, we have to start over
									ii = -1;
								}
							}
						}
					}
				}
			}
			// Handle any sub items of this item
			ArrayList<NavigationItem> subItems = item.getSubItemsUnaltered();
			// The same matching and removal is applied at every level of sub items.
			editNavigationItems(subItems);
		}
	}
	
	private ArrayList<String> extractIMSplexes(String plexesAsString) {
		ArrayList<String>			plexes			= new ArrayList<String>();
		
		// The IMSplex field is a comma list that is split and trimmed, so "PLXA, PLXB" gives PLXA
		// and PLXB. An empty string gives one empty name.
		String[]					separatePlexes	= plexesAsString.split(","); //$NON-NLS-1$
		for (int i=0; i<separatePlexes.length; i++) {
			plexes.add(separatePlexes[i].trim());
		}
		
		return plexes;
	}
}
