/*
 * Builds the context-menu entries for IMSplex, GPL and CSL objects, and turns a chosen entry's
 * stored command text into runnable commands. The constructor creates every shared MenuItem once.
 * getContextMenuItems then picks among them by the type of the selected object and by its flags
 * and field values. A chosen item is then handled in order: parseItem splits its data into the
 * cmd, subCmd and subField fields, replaceCommandTokens fills the placeholders in cmd, and the
 * getters read the results. Because these steps share those instance fields, a caller must run
 * parseItem first, and one provider should not serve two selections at the same time.
 */
package com.renvolor.gpl.common.navigation;

import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.framework.common.cslcomms.CSLResponse;
import com.renvolor.framework.common.displaylist.ResourceDefn;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.Environment;
import com.renvolor.framework.common.navigation.IEditContext;
import com.renvolor.framework.common.navigation.INavigationType;
import com.renvolor.framework.common.navigation.MenuItem;
import com.renvolor.framework.common.navigation.NavigationItem;
import com.renvolor.framework.common.properties.ISelectionSource;
import com.renvolor.gpl.common.driver.GPLDriver;
import com.renvolor.gpl.common.model.GPLCSLObject;
import com.renvolor.gpl.common.model.IMS;
import com.renvolor.gpl.common.model.IMSPlex;
import com.renvolor.gpl.common.model.Repository;
import com.renvolor.gpl.common.nl1.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provider instance contains definitions of context menu items
 * 
 */
public class MenuProvider 
{
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$
	/**
	 * Application instance handed to GPLDriver in formatDetailCmds; it stays null when the default
	 * constructor is used.
	 */
	private AppInstance instance = null;
	/**
	 * Passed to every MenuItem as its provider, including the new items built in getEditMenuItems.
	 */
	private Object navigationProvider = null;
	/**
	 * Separator in an item's command data between the main command, the detail command template
	 * and the field name.
	 */
	private String subCmdDelim = "|";
	/**
	 * Holds the command parsed by the last parseItem call; replaceCommandTokens rewrites it in
	 * place, so a second call sees text that is already filled in.
	 */
	private String cmd = "";
	private String subCmd = "";
	private String subField = "";
	

	/**
	 * Open items are built with three message texts and no command data, so parseItem leaves cmd
	 * unchanged for them.
	 */
	public MenuItem imsPlexItemOpen = null;
	public MenuItem gplIMSItemOpen = null;
	public MenuItem gplICONItemOpen = null;
	public MenuItem imsItemOpen = null;
	public MenuItem imsconItemOpen = null;
	public MenuItem omItemOpen = null;
	public MenuItem rmItemOpen = null;
	public MenuItem sciItemOpen = null;
	public MenuItem odbmItemOpen = null;
	public MenuItem repoItemOpen = null;

	/**
	 * Query items carry a command template as their data; the ?REP, ?RG, ?CPID, ?IMS, ?DB and ?PGM
	 * placeholders are filled by replaceCommandTokens.
	 */
	public MenuItem rgItemIMSSystems = null;
	public MenuItem rgItemSystemRGs = null;
	public MenuItem rgItemDBs = null;
	public MenuItem rgItemPgms = null;
	public MenuItem rgItemRTCs = null;
	public MenuItem rgItemTrans = null;
	public MenuItem cpItemDBs = null;
	public MenuItem cpItemPgms = null;
	public MenuItem cpItemRTCs = null;
	public MenuItem cpItemTrans = null;
	public MenuItem gplIMSItemCPs = null;
	public MenuItem gplIMSItemRGsAll = null;
	public MenuItem gplIMSItemRGsSys = null;
	public MenuItem gplIMSItemRGsCom = null;
	public MenuItem gplIMSItemDBs = null;
	public MenuItem gplIMSItemPgms = null;
	public MenuItem gplIMSItemRTCs = null;
	public MenuItem gplIMSItemTrans = null;
	/**
	 * Detail items carry three parts split by subCmdDelim: a command that lists related resources,
	 * a per-name command template with a bare "?", and the field to read names from.
	 */
	public MenuItem dbItemPgmsSummary = null;
	public MenuItem dbItemPgmsDetail = null;
	public MenuItem pgmItemDBsSummary = null;
	public MenuItem pgmItemDBsDetail = null;
	public MenuItem pgmItemRTCsSummary = null;
	public MenuItem pgmItemRTCsDetail = null;
	public MenuItem pgmItemTransSummary = null;
	public MenuItem pgmItemTransDetail = null;
	/**
	 * Proclib member items carry an empty command string.
	 */
	public MenuItem prmMbrlistConfig = null;
	public MenuItem prmCompare = null;
	public MenuItem prmOpenMember = null;
	
	/**
	 * Used only as text templates in getEditMenuItems, which builds new items from their caption,
	 * category and tooltip.
	 */
	public MenuItem itemSummarize = null;
	public MenuItem itemCreateFromModel = null;
	public MenuItem itemUpdate = null;
	

	/**
	 * Default constructor
	 */
	public MenuProvider()
	{
		
	}
	
	
	/**
	 * Constructor which defines context menu item object
	 * 
	 * @param instanceRef
	 * @param navigationProviderRef
	 */
	public MenuProvider(AppInstance instanceRef, Object navigationProviderRef)
	{
		// Both references are stored before any item is created; getEditMenuItems and
		// formatDetailCmds rely on them later.
		instance = instanceRef;
		navigationProvider = navigationProviderRef;

		// Initialize all menu items
		imsPlexItemOpen = new MenuItem(Messages.getString("MenuProvider_8"), Messages.getString("MenuProvider_9"), Messages.getString("MenuProvider_10"), navigationProviderRef); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		gplIMSItemOpen = new MenuItem(Messages.getString("MenuProvider_11"), Messages.getString("MenuProvider_12"), Messages.getString("MenuProvider_13"), navigationProviderRef); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		gplICONItemOpen = new MenuItem(Messages.getString("MenuProvider_120"), Messages.getString("MenuProvider_121"), Messages.getString("MenuProvider_122"), navigationProviderRef); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// These seven open items use the same three message texts but are separate objects, one
		// per member type tested in getContextMenuItems.
		imsItemOpen = new MenuItem(Messages.getString("MenuProvider_14"), Messages.getString("MenuProvider_15"), Messages.getString("MenuProvider_123"), navigationProviderRef); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		imsconItemOpen = new MenuItem(Messages.getString("MenuProvider_14"), Messages.getString("MenuProvider_15"), Messages.getString("MenuProvider_123"), navigationProviderRef); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		omItemOpen = new MenuItem(Messages.getString("MenuProvider_14"), Messages.getString("MenuProvider_15"), Messages.getString("MenuProvider_123"), navigationProviderRef); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		rmItemOpen = new MenuItem(Messages.getString("MenuProvider_14"), Messages.getString("MenuProvider_15"), Messages.getString("MenuProvider_123"), navigationProviderRef); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sciItemOpen = new MenuItem(Messages.getString("MenuProvider_14"), Messages.getString("MenuProvider_15"), Messages.getString("MenuProvider_123"), navigationProviderRef); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		odbmItemOpen = new MenuItem(Messages.getString("MenuProvider_14"), Messages.getString("MenuProvider_15"), Messages.getString("MenuProvider_123"), navigationProviderRef); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		repoItemOpen = new MenuItem(Messages.getString("MenuProvider_14"), Messages.getString("MenuProvider_15"), Messages.getString("MenuProvider_123"), navigationProviderRef); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		// The '?RG'?IMS pattern lets replaceCommandTokens add ",member" inside RGNAME for system
		// resource groups and nothing for others.
		rgItemIMSSystems = new MenuItem(Messages.getString("MenuProvider_17"), Messages.getString("MenuProvider_18"), Messages.getString("MenuProvider_19"), navigationProviderRef, "GPLQUERY IMS NAME(*) RGNAME('?RG') SHOW(ALL) REPOSITORY(?REP)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		rgItemSystemRGs = new MenuItem(Messages.getString("MenuProvider_21"), Messages.getString("MenuProvider_22"), Messages.getString("MenuProvider_23"), navigationProviderRef, "GPLQUERY RG TYPE(SYS) NAME('?RG') SHOW(ALL) REPOSITORY(?REP)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		rgItemDBs = new MenuItem(Messages.getString("MenuProvider_25"), Messages.getString("MenuProvider_26"), Messages.getString("MenuProvider_27"), navigationProviderRef, "GPLQUERY DB NAME(*) RGNAME('?RG'?IMS) SHOW(ALL) REPOSITORY(?REP)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		rgItemPgms = new MenuItem(Messages.getString("MenuProvider_29"), Messages.getString("MenuProvider_30"), Messages.getString("MenuProvider_31"), navigationProviderRef, "GPLQUERY PGM NAME(*) RGNAME('?RG'?IMS) SHOW(ALL) REPOSITORY(?REP)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		rgItemRTCs = new MenuItem(Messages.getString("MenuProvider_33"), Messages.getString("MenuProvider_34"), Messages.getString("MenuProvider_35"), navigationProviderRef, "GPLQUERY RTC NAME(*) RGNAME('?RG'?IMS) SHOW(ALL) REPOSITORY(?REP)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		rgItemTrans = new MenuItem(Messages.getString("MenuProvider_37"), Messages.getString("MenuProvider_38"), Messages.getString("MenuProvider_39"), navigationProviderRef, "GPLQUERY TRAN NAME(*) RGNAME('?RG'?IMS) SHOW(ALL) REPOSITORY(?REP)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		cpItemDBs = new MenuItem(Messages.getString("MenuProvider_41"), Messages.getString("MenuProvider_42"), Messages.getString("MenuProvider_43"), navigationProviderRef, "GPLQUERY DB NAME(*) CPTIME(?CPID) IMSID(?IMS) SHOW(ALL) REPOSITORY(?REP)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		cpItemPgms = new MenuItem(Messages.getString("MenuProvider_45"), Messages.getString("MenuProvider_46"), Messages.getString("MenuProvider_47"), navigationProviderRef, "GPLQUERY PGM NAME(*) CPTIME(?CPID) IMSID(?IMS) SHOW(ALL) REPOSITORY(?REP)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		cpItemRTCs = new MenuItem(Messages.getString("MenuProvider_49"), Messages.getString("MenuProvider_50"), Messages.getString("MenuProvider_51"), navigationProviderRef, "GPLQUERY RTC NAME(*) CPTIME(?CPID) IMSID(?IMS) SHOW(ALL) REPOSITORY(?REP)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		cpItemTrans = new MenuItem(Messages.getString("MenuProvider_53"), Messages.getString("MenuProvider_54"), Messages.getString("MenuProvider_55"), navigationProviderRef, "GPLQUERY TRAN NAME(*) CPTIME(?CPID) IMSID(?IMS) SHOW(ALL) REPOSITORY(?REP)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		gplIMSItemCPs = new MenuItem(Messages.getString("MenuProvider_57"), Messages.getString("MenuProvider_58"), Messages.getString("MenuProvider_59"), navigationProviderRef, "GPLQUERY CP CPTIME(*) IMSID(?IMS) SHOW(ALL) REPOSITORY(?REP)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		gplIMSItemRGsAll = new MenuItem(Messages.getString("MenuProvider_61"), Messages.getString("MenuProvider_62"), Messages.getString("MenuProvider_63"), navigationProviderRef, "GPLQUERY RG NAME(*) IMSID(?IMS) SHOW(ALL) REPOSITORY(?REP)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		gplIMSItemRGsSys = new MenuItem(Messages.getString("MenuProvider_65"), Messages.getString("MenuProvider_66"), Messages.getString("MenuProvider_67"), navigationProviderRef, "GPLQUERY RG NAME(*) TYPE(SYS) IMSID(?IMS) SHOW(ALL) REPOSITORY(?REP)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		gplIMSItemRGsCom = new MenuItem(Messages.getString("MenuProvider_69"), Messages.getString("MenuProvider_70"), Messages.getString("MenuProvider_71"), navigationProviderRef, "GPLQUERY RG NAME(*) TYPE(COM) IMSID(?IMS) SHOW(ALL) REPOSITORY(?REP)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		gplIMSItemDBs = new MenuItem(Messages.getString("MenuProvider_73"), Messages.getString("MenuProvider_74"), Messages.getString("MenuProvider_75"), navigationProviderRef, "GPLQUERY DB NAME(*) IMSID(?IMS) SHOW(ALL) REPOSITORY(?REP)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		gplIMSItemPgms = new MenuItem(Messages.getString("MenuProvider_77"), Messages.getString("MenuProvider_78"), Messages.getString("MenuProvider_79"), navigationProviderRef, "GPLQUERY PGM NAME(*) IMSID(?IMS) SHOW(ALL) REPOSITORY(?REP)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		gplIMSItemRTCs = new MenuItem(Messages.getString("MenuProvider_81"), Messages.getString("MenuProvider_82"), Messages.getString("MenuProvider_83"), navigationProviderRef, "GPLQUERY RTC NAME(*) IMSID(?IMS) SHOW(ALL) REPOSITORY(?REP)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		gplIMSItemTrans = new MenuItem(Messages.getString("MenuProvider_85"), Messages.getString("MenuProvider_86"), Messages.getString("MenuProvider_87"), navigationProviderRef, "GPLQUERY TRAN NAME(*) IMSID(?IMS) SHOW(ALL) REPOSITORY(?REP)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		dbItemPgmsSummary = new MenuItem(Messages.getString("MenuProvider_89"), Messages.getString("MenuProvider_90"), Messages.getString("MenuProvider_91"), navigationProviderRef, "QUERY DB NAME(?DB) SHOW(PGM)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// parseItem splits this into cmd "QUERY DB NAME(?DB) SHOW(PGM)", subCmd "QUERY PGM NAME(?)
		// SHOW(ALL)" and subField "PgmName".
		dbItemPgmsDetail = new MenuItem(Messages.getString("MenuProvider_93"), Messages.getString("MenuProvider_94"), Messages.getString("MenuProvider_95"), navigationProviderRef, "QUERY DB NAME(?DB) SHOW(PGM)|QUERY PGM NAME(?) SHOW(ALL)|PgmName"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		pgmItemDBsSummary = new MenuItem(Messages.getString("MenuProvider_97"), Messages.getString("MenuProvider_98"), Messages.getString("MenuProvider_99"), navigationProviderRef, "QUERY PGM NAME(?PGM) SHOW(DB)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		pgmItemDBsDetail = new MenuItem(Messages.getString("MenuProvider_101"), Messages.getString("MenuProvider_102"), Messages.getString("MenuProvider_103"), navigationProviderRef, "QUERY PGM NAME(?PGM) SHOW(DB)|QUERY DB NAME(?) SHOW(ALL)|DBName"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		pgmItemRTCsSummary = new MenuItem(Messages.getString("MenuProvider_105"), Messages.getString("MenuProvider_106"), Messages.getString("MenuProvider_107"), navigationProviderRef, "QUERY PGM NAME(?PGM) SHOW(RTC)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		pgmItemRTCsDetail = new MenuItem(Messages.getString("MenuProvider_109"), Messages.getString("MenuProvider_110"), Messages.getString("MenuProvider_111"), navigationProviderRef, "QUERY PGM NAME(?PGM) SHOW(RTC)|QUERY RTC NAME(?) SHOW(ALL)|RTCode"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		pgmItemTransSummary = new MenuItem(Messages.getString("MenuProvider_113"), Messages.getString("MenuProvider_114"), Messages.getString("MenuProvider_115"), navigationProviderRef, "QUERY PGM NAME(?PGM) SHOW(TRAN)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		pgmItemTransDetail = new MenuItem(Messages.getString("MenuProvider_117"), Messages.getString("MenuProvider_118"), Messages.getString("MenuProvider_119"), navigationProviderRef, "QUERY PGM NAME(?PGM) SHOW(TRAN)|QUERY TRAN NAME(?) SHOW(ALL)|Tran"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		prmMbrlistConfig = new MenuItem(Messages.getString("MenuProvider_0"), Messages.getString("MenuProvider_118"), Messages.getString("MenuProvider_2"), navigationProviderRef, ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		prmCompare = new MenuItem(Messages.getString("MenuProvider_4"), Messages.getString("MenuProvider_5"), Messages.getString("MenuProvider_6"), navigationProviderRef, ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		prmOpenMember = new MenuItem(Messages.getString("MenuProvider_20"), Messages.getString("MenuProvider_9"), Messages.getString("MenuProvider_36"), navigationProviderRef, ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		// The caption and category here are literal strings, not looked up through Messages.
		itemSummarize = new MenuItem("Summarize/Group...", "zList", "", navigationProviderRef); //$NON-NLS-1$
		itemCreateFromModel = new MenuItem(Messages.getString("MenuProvider_133"), Messages.getString("MenuProvider_134"), Messages.getString("MenuProvider_135"), navigationProviderRef); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		itemUpdate = new MenuItem(Messages.getString("MenuProvider_136"), Messages.getString("MenuProvider_137"), Messages.getString("MenuProvider_138"), navigationProviderRef); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	
	/**
	 * returns context menu items for a specified object
	 * 
	 * @param environment
	 * @param sourceObject
	 * @param contextObject
	 */
	
	public ArrayList<MenuItem> getContextMenuItems(Environment environment, Object sourceObject, Object contextObject) 
	{
		// The list is built up by three independent type checks, so a source that matches more
		// than one of them collects items from each; a source that matches none gets an empty
		// list.
		NavigationItem item = null;
		GPLCSLObject sceObj = null;
		CSLObject cslObj = null;
		
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();

		if (NavigationItem.class.isInstance(sourceObject))
		{
			// Determine the type of IMSPlex object
			item = (NavigationItem) sourceObject;
			if (IMSPlex.class.isInstance(item.getData()))
			{
				items.add(imsPlexItemOpen);
			}
			if (IMS.class.isInstance(item.getData()))
			{
				items.add(gplIMSItemOpen);
			}
			// The data must implement both interfaces and report the navigation type name "IMS
			// Connect"; if any test fails, the item is not added.
			if (INavigationType.class.isInstance(item.getData())
					&& ISelectionSource.class.isInstance(item.getData())
					&& ((INavigationType)item.getData()).getNavigationTypeName().equals("IMS Connect"))
			{
				items.add(gplICONItemOpen);
			}

			if (NavigationItem.class.isInstance(sourceObject)) 
			{
				// Determine the type of plex sub items if any.
				item = (NavigationItem) sourceObject;
				// A node with no data of its own is offered the plex open item if any of its
				// sub-items holds an IMSPlex or an IMS.
				if (item.getData() == null)
				{
					ArrayList<NavigationItem> subItems = item.getSubItems(true);
					for (int idxSub=0; idxSub<subItems.size(); idxSub++)
					{
						// Trap exceptions in case data does not exist.
						try
						{
							// The break stops at the first match, so the open item is added at
							// most once however many sub-items match.
							if (IMSPlex.class.isInstance(subItems.get(idxSub).getData()) ||
								IMS.class.isInstance(subItems.get(idxSub).getData()))
							{
								items.add(imsPlexItemOpen);
								break;
							}
						}
						catch(Throwable th)
						{
							
						}
					}
				}
			}
		}
		
		// Determine object type and add appropriate menu items
		if (CSLObject.class.isInstance(sourceObject))
		{
			cslObj = (CSLObject)sourceObject;
			// The wrapper exposes the type flags such as isGPLResourceGroup and isDb that the
			// checks below use; cslObj keeps the raw object for the direct field reads further
			// down.
			sceObj = new GPLCSLObject((CSLObject) sourceObject);
			
			if (sceObj.isGPLResourceGroup)
			{
				items.add(rgItemIMSSystems);
				// Only a resource group whose RgType is "COM" also gets the system resource groups
				// item.
				if (sceObj.getFieldValueByLlbl("RgType").equals("COM"))
				{
					items.add(rgItemSystemRGs);
				}
				items.add(rgItemDBs);
				items.add(rgItemPgms);
				items.add(rgItemRTCs);
				items.add(rgItemTrans);
			}
			if (sceObj.isGPLChangePackage)
			{
				items.add(cpItemDBs);
				items.add(cpItemPgms);
				items.add(cpItemRTCs);
				items.add(cpItemTrans);
			}
			if (sceObj.isGPLIMSSystem)
			{
				items.add(gplIMSItemOpen);
			}
			if (sceObj.isDb)
			{
				items.add(dbItemPgmsDetail);
				items.add(dbItemPgmsSummary);
			}
			if (sceObj.isPgm)
			{
				items.add(pgmItemDBsDetail);
				items.add(pgmItemDBsSummary);
				items.add(pgmItemRTCsDetail);
				items.add(pgmItemRTCsSummary);
				items.add(pgmItemTransDetail);
				items.add(pgmItemTransSummary);
			}
			// && binds tighter than ||, so isSystem alone adds all seven open items, while a
			// member adds only the one matching its Type; a member of Type "OM", for example, gets
			// omItemOpen only.
			if (sceObj.isSystem || sceObj.isMember && (sceObj.getFieldValueByLlbl("Type").equals("IMS")))
			{
				items.add(imsItemOpen);
			}
			if (sceObj.isSystem || sceObj.isMember && (sceObj.getFieldValueByLlbl("Type").equals("IMSCON")))
			{
				items.add(imsconItemOpen);
			}
			if (sceObj.isSystem || sceObj.isMember && (sceObj.getFieldValueByLlbl("Type").equals("OM")))
			{
				items.add(omItemOpen);
			}
			if (sceObj.isSystem || sceObj.isMember && (sceObj.getFieldValueByLlbl("Type").equals("RM")))
			{
				items.add(rmItemOpen);
			}
			if (sceObj.isSystem || sceObj.isMember && (sceObj.getFieldValueByLlbl("Type").equals("SCI")))
			{
				items.add(sciItemOpen);
			}
			if (sceObj.isSystem || sceObj.isMember && (sceObj.getFieldValueByLlbl("Type").equals("ODBM")))
			{
				items.add(odbmItemOpen);
			}
			if (sceObj.isSystem || sceObj.isMember && (sceObj.getFieldValueByLlbl("Type").equals("REPO")))
			{
				items.add(repoItemOpen);
			}
			if (sceObj.isGPLProclibMember)
			{
				items.add(prmMbrlistConfig);
				items.add(prmCompare);
				// The open-member item is offered only when neither field value, lowercased,
				// starts with its message-defined prefix.
				if (!cslObj.getFieldValueByLlbl(Messages.getString("MenuProvider_139")).toLowerCase().startsWith(Messages.getString("MenuProvider_1")) &&  //$NON-NLS-1$ //$NON-NLS-2$
					!cslObj.getFieldValueByLlbl(Messages.getString("MenuProvider_140")).toLowerCase().startsWith(Messages.getString("MenuProvider_28")))  //$NON-NLS-1$ //$NON-NLS-2$
				{
					items.add(prmOpenMember);
				}
			}
			// Every CSL object gets the summarize item, whatever its flags.
			items.add(itemSummarize);
			// Edit items are offered only for objects that are not live and only when the context
			// can edit. The field description type passed as the source object is ignored by the
			// overload it reaches.
			if (IEditContext.class.isInstance(contextObject) && (sceObj.isLive == false))
			{
				items.addAll(getEditMenuItems(environment, sceObj.getFieldDescriptionType(), (IEditContext)contextObject));
			}
		}
		
		// A list selection gets the summarize item only when it is non-empty and its first element
		// is a CSL object; later elements are not checked.
		if (java.util.List.class.isInstance(sourceObject))
		{
			List<Object> resourceItems = (List<Object>)sourceObject;
			if (!resourceItems.isEmpty() && CSLObject.class.isInstance(resourceItems.get(0)))
			{
				items.add(itemSummarize);
			}
			// Unlike the single-object branch, this path needs a non-null edit resource type but
			// does not check a live flag.
			if (IEditContext.class.isInstance(contextObject) && (((IEditContext)contextObject).getEditResourceType() != null))
			{
				items.addAll(getEditMenuItems(environment, (IEditContext)contextObject));
			}
		}
		
		return items; 
	}

	
	/**
	 * Ignores sourceObject and returns an empty list, never null, when the context cannot edit.
	 */
	public ArrayList<MenuItem> getEditMenuItems(Environment environment, Object sourceObject, Object contextObject)
	{
		ArrayList<MenuItem> editItems = null;
		
		if (IEditContext.class.isInstance(contextObject))
		{
			editItems = getEditMenuItems(environment, (IEditContext)contextObject);
		}
		else
		{
			editItems = new ArrayList<MenuItem>();
		}
		
		return editItems;
	}
	
	
	/**
	 * Offers the create and update items only when the context has a resource type and an editable
	 * resource definition, and allows creates or updates. Each call creates new MenuItems with the
	 * shared items' texts and the environment as their data, so the shared items are never returned.
	 */
	public ArrayList<MenuItem> getEditMenuItems(Environment environment, IEditContext contextObject)
	{
		ArrayList<MenuItem> editItems = new ArrayList<MenuItem>();
		
		String type = contextObject.getEditResourceType();
		if (type != null)
		{
			// Get resource definition
			ResourceDefn rdefn = contextObject.getResourceDefn();
			// The create and update checks are independent, so a context that allows both gets
			// create first, then update.
			if ((rdefn != null) && rdefn.isEditable() && contextObject.allowCreate())
			{
				editItems.add(new MenuItem(itemCreateFromModel.getCaption(), itemCreateFromModel.getCategory(), itemCreateFromModel.getTooltipText(), navigationProvider, environment));
			}
			if ((rdefn != null) && 
				rdefn.isEditable() && 
				contextObject.allowUpdate())
			{
				editItems.add(new MenuItem(itemUpdate.getCaption(), itemUpdate.getCategory(), itemUpdate.getTooltipText(), navigationProvider, environment));
			}
		}
		
		return editItems;
	}

	/**
	 * Only String data is parsed; for any other data, cmd, subCmd and subField keep their values
	 * from the previous call.
	 */
	public void parseItem(MenuItem item, Environment environment, Object sourceObject)
	{
		if (String.class.isInstance(item.getData()))
		{
			cmd = (String)item.getData();
			subCmd = "";
			subField = "";
			// Without a delimiter the whole string stays in cmd and subCmd and subField stay
			// empty.
			if (cmd != null) 
			{
				// Determine if we need to parse this out.
				int pos = cmd.indexOf(subCmdDelim);
				if (pos >= 0)
				{
					// We have multiple commands 
					subCmd = cmd.substring(pos + 1);
					cmd = cmd.substring(0,pos);
					
					// Check for subfield
					pos = subCmd.indexOf(subCmdDelim);
					// The remainder after the first delimiter is split again: its text before the
					// second delimiter is the detail template and its text after it is the field
					// name.
					subField = subCmd.substring(pos + 1);
					subCmd = subCmd.substring(0,pos);
				}
			}			
		}
	}

	/**
	 * Works on the cmd set by parseItem and stores the result back into cmd as well as returning
	 * it.
	 */
	public String replaceCommandTokens(Repository repos, GPLCSLObject sceObj)
	{
		// With no repository, ?REP stays in the command text.
		if (repos != null)
		{
			cmd = cmd.replace("?REP",repos.getName());
		}
		cmd = cmd.replace("?RG",sceObj.getFieldValueByLlbl("ResourceGroup"));
		cmd = cmd.replace("?CPID",sceObj.getFieldValueByLlbl("ChangePackageID"));
		cmd = cmd.replace("?DB",sceObj.getFieldValueByLlbl("DBName"));
		cmd = cmd.replace("?PGM", sceObj.getFieldValueByLlbl("PgmName"));
		// If this is from an RG then it needs to have the IMS member
		if (sceObj.isGPLResourceGroup)
		{
			if (sceObj.getFieldValueByLlbl("RgType").equals("SYS"))
			{
				cmd = cmd.replace("?IMS", "," + sceObj.getFieldValueByLlbl("MbrName"));
			} 
			else
			{
				cmd = cmd.replace("?IMS", "");
			}
		}
		else
		{
			// Outside resource groups ?IMS becomes the bare member name, as in "IMSID(IMS1)".
			cmd = cmd.replace("?IMS",sceObj.getFieldValueByLlbl("MbrName"));
		}
		return cmd;
	}
	
	/**
	 * Returns an empty string when no flag is set. When several flags are set, the last matching
	 * check wins; a DB named DB1 with caption "Programs" gives "DB1 .. Programs".
	 */
	public String getCaption(MenuItem item, Repository repos, GPLCSLObject sceObj)
	{
		String caption = "";
		String delim = " .. ";
		if (sceObj.isGPLResourceGroup)
		{
			caption = sceObj.getFieldValueByLlbl("ResourceGroup") + delim + item.getCaption();
		}
		if (sceObj.isGPLChangePackage)
		{
			caption = sceObj.getFieldValueByLlbl("ChangePackage") + "(" + sceObj.getFieldValueByLlbl("ChangePackageID") + ")" + delim + item.getCaption();
		}
		if (sceObj.isGPLIMSSystem)
		{
			caption = sceObj.getFieldValueByLlbl("MbrName") + delim + item.getCaption();
		}
		if (sceObj.isDb)
		{
			caption = sceObj.getFieldValueByLlbl("DBName") + delim + item.getCaption();
		}
		if (sceObj.isPgm)
		{
			caption = sceObj.getFieldValueByLlbl("PgmName") + delim + item.getCaption();
		}
		return caption;
	}
	
	/**
	 * Runs sceCmd against the plex, collects the distinct names found in field tgtFld, and expands
	 * cmdTemplate into one or more commands joined by ";". An empty response returns "".
	 */
	public String formatDetailCmds(String sceCmd, String cmdTemplate, String tgtFld, IMSPlex plex, String route)
	{
		ArrayList<String> names = new ArrayList<String>();
		GPLDriver driver = new GPLDriver(instance);
		// The driver must get the plex repository's connection server before the command is run.
		driver.setConnectionServer(plex.getRepository().getConnectionServer());
		CSLResponse resp = driver.runDRDCommandForResponse(plex, route, sceCmd);
		ArrayList<CSLObject> responseItems = resp.getAllObjects();
		CSLObject obj;
		String name;
		String command = "";
		String nameList = "";
		Iterator<CSLObject> itResp = responseItems.iterator();
		while(itResp.hasNext())
		{
			obj = itResp.next();
			// Get the field and add to the list if not already present.
			name = obj.getFieldValueByLlbl(tgtFld).trim();
			// When the field is blank and its name does not already start with "L", the same field
			// with an "L" prefix is tried instead.
			if (name.length() == 0 && !tgtFld.toUpperCase().startsWith("L"))
			{
				name = obj.getFieldValueByLlbl("L" + tgtFld).trim();
			}
			// Blank names are dropped and duplicates are kept once, in the order they first
			// appear.
			if (name.length() > 0 && !names.contains(name))
			{
				names.add(name);
			}
		}
		
		// Now form the commands from all the names
		Iterator<String> itName = names.iterator();
		while (itName.hasNext())
		{
			if (nameList.length() > 0)
			{
				nameList += ",";
			}
			nameList += itName.next();
			// A batch is closed once its list reaches 50 characters or the names run out, so it
			// can go past 50. With 8-character names, five give 44 characters and the sixth gives
			// 53, so each batch holds six names.
			if ((nameList.length() >= 50) || (!itName.hasNext()))
			{
				if (command.length() > 0)
				{
					command += ";";
				}
				// Every "?" in the template is replaced, giving, for example, "QUERY PGM NAME(A,B)
				// SHOW(ALL)" for names A and B.
				command += cmdTemplate.replace("?", nameList);
				nameList = "";
			}
		}

		return command;
	}

	/**
	 * Returns the command from the last parseItem call, with its placeholders filled if
	 * replaceCommandTokens has run since then.
	 */
	public String getCmd()
	{
		return cmd;
	}
	
	/**
	 * Empty unless the last parsed data contained the delimiter.
	 */
	public String getSubCmd()
	{
		return subCmd;
	}

	/**
	 * Names the response field that formatDetailCmds reads when this value is passed as tgtFld.
	 */
	public String getSubField()
	{
		return subField;
	}
}
