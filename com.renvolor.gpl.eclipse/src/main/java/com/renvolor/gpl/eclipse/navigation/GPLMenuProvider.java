/*
 * Supplies context and edit menu items for navigation objects and carries out the item a user
 * picks, handing item building and command parsing to a MenuProvider that initialise creates. run
 * parses the item on that shared provider, then tests cases in a fixed order and returns at the
 * first match: navigation items open editors, Summarize asks the viewer to summarize, and Update
 * or Create-from-model open a wizard. For a CSLObject source it then opens or activates a
 * parameter member page, lists or compares parameters, opens a summary editor for IMS or a
 * component type, or builds a command and runs it in the matching command editor. initialise must
 * run before any delegating method, because provider starts as null.
 */
package com.renvolor.gpl.eclipse.navigation;

import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.Environment;
import com.renvolor.framework.common.navigation.MenuItem;
import com.renvolor.framework.common.navigation.NavigationItem;
import com.renvolor.framework.common.navigation.NavigationProvider;
import com.renvolor.framework.eclipse.editors.FrameworkEditorPage;
import com.renvolor.framework.eclipse.editors.FrameworkMultiPageEditor;
import com.renvolor.gpl.common.model.GPLCSLObject;
import com.renvolor.gpl.common.model.IMS;
import com.renvolor.gpl.common.model.IMSConnect;
import com.renvolor.gpl.common.model.IMSPlex;
import com.renvolor.gpl.common.model.ODBM;
import com.renvolor.gpl.common.model.OM;
import com.renvolor.gpl.common.model.REPO;
import com.renvolor.gpl.common.model.RM;
import com.renvolor.gpl.common.model.Repository;
import com.renvolor.gpl.common.model.SCI;
import com.renvolor.gpl.common.navigation.MenuProvider;
import com.renvolor.gpl.common.nl1.Messages;
import com.renvolor.gpl.eclipse.editors.GPLEditor;
import com.renvolor.gpl.eclipse.editors.IMSCommandEditor;
import com.renvolor.gpl.eclipse.editors.IMSEditorInput;
import com.renvolor.gpl.eclipse.editors.IMSResourceEditor;
import com.renvolor.gpl.eclipse.editors.IMSplexCommandEditor;
import com.renvolor.gpl.eclipse.editors.IMSplexEditorInput;
import com.renvolor.gpl.eclipse.editors.IMSplexParameterEditor;
import com.renvolor.gpl.eclipse.editors.IMSplexParameterEditorInput;
import com.renvolor.gpl.eclipse.editors.IMSplexResourceEditor;
import com.renvolor.gpl.eclipse.editors.ISummarizableViewer;
import com.renvolor.gpl.eclipse.editors.ParameterMemberEditor;
import com.renvolor.gpl.eclipse.editors.ParameterMemberEditorInput;
import com.renvolor.gpl.eclipse.editors.SystemParameterEditor;
import com.renvolor.gpl.eclipse.editors.SystemParameterEditorInput;
import com.renvolor.gpl.eclipse.wizards.ResourceCreateWizard;
import com.renvolor.gpl.eclipse.wizards.ResourceUpdateWizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * <p>
 * Class used by the application framework to provide context menu items to be
 * used with a given object (file name, data object, etc.).
 */

@SuppressWarnings("unused")
public class GPLMenuProvider extends NavigationProvider {

	/**
	 * The application global copyright statement
	 */
	static public final String	EC_COPYRIGHT		= "(C) Copyright 2011, 2016 Example Vendor.  Example Confidential."; //$NON-NLS-1$

	/**
	 * The APAR number for the current edit
	 */
	static public final String	EC_APAR				= "2.2.0.00_00016";									//$NON-NLS-1$

	/**
	 * Current technical FMID
	 */
	static public final String	EC_FMID				= "HAAF220"; //$NON-NLS-1$

	/**
	 * Current technical PID
	 */
	static public final String	EC_PID				= "5655-WR2"; //$NON-NLS-1$

	/**
	 * Shared parser and item factory; it is null until initialise runs, so getContextMenuItems,
	 * run and getEditMenuItems throw NullPointerException if called before it.
	 */
	private MenuProvider		provider			= null;

	/**
	 * Default constructor
	 */

	public GPLMenuProvider() {
		super();
	}

	/**
	 * Constructor
	 * @param instance The application instance.
	 */

	public GPLMenuProvider(AppInstance instance) {
		super(instance);
	}

	@Override
	public void initialise(AppInstance appInstance) {
		// The superclass is initialised first, so inherited state such as the instance is in place
		// before the MenuProvider is built with this provider.
		super.initialise(appInstance);
		this.provider = new MenuProvider(appInstance, this);
	}

	/**
	 * This is the entry point provided by the application framework that returns the context menu items.
	 * @param environment The application environment.
	 * @param sourceObject The source object.
	 * @param contextObject The context object.
	 * @return List of context menu items.
	 */

	public ArrayList<MenuItem> getContextMenuItems(Environment environment, Object sourceObject, Object contextObject) {
		// Item lists are built entirely by the MenuProvider; this class adds nothing to them.
		return this.provider.getContextMenuItems(environment, sourceObject, contextObject);
	}

	/**
	 * This method is the entry point to run a code menu item.
	 * @param item The code menu item.
	 * @param environment The environment.
	 * @param sourceObject The object associated with the file to be processed.
	 * @param sourceViewer The eclipse editor associated with the object.
	 */

	@Override
	@SuppressWarnings("unchecked")
	public void run(MenuItem item, Environment environment, Object sourceObject, Object sourceViewer) {

		// The viewer-derived locals below keep their empty or null defaults unless a later branch
		// matches the viewer type, and the command path passes them on as they are.
		CSLObject cslObj = null;
		GPLCSLObject sceObj = null;
		Repository repos = null;
		String cmd = "";
		String caption = "";
		IMS ims = null;
		Object member = null;
		Object system = null;
		IMSPlex plex = null;
		String route = "";
		FrameworkMultiPageEditor parentEditor = null;
		IMSplexParameterEditor plexParmEditor = null;
		SystemParameterEditor systemParmEditor = null;
		ParameterMemberEditor prmMbrEditor = null;
		ParameterMemberEditorInput prmMbrEditorInput = null;
		String show = "";

		// parseItem must come before getCmd, getSubCmd and getSubField, because those getters read
		// what parseItem stored on the shared provider.
		this.provider.parseItem(item, environment, sourceObject);
		cmd = this.provider.getCmd();
		String subCmd = this.provider.getSubCmd();
		String subField = this.provider.getSubField();

		/*
		 * Stand alone menu items
		 */

        if (NavigationItem.class.isInstance(sourceObject)) {

            // A navigation item with no data, or with String data, is opened as itself; any other
            // data object is opened directly, so its own editors are used.
            if (((NavigationItem)sourceObject).getData() == null) {
                this.instance.openObjectEditors(((NavigationItem)sourceObject));
            }
            else if (String.class.isInstance(((NavigationItem)sourceObject).getData())) {
                this.instance.openObjectEditors(((NavigationItem)sourceObject));
            }
            else {
                this.instance.openObjectEditors(((NavigationItem)sourceObject).getData());
            }

			// Navigation items always end here, whatever menu item was chosen.
			return;

		}

		/*
		 * Generic menu items
		 */

		/*
		 * GPL Summarize Resources
		 */

		if (item.equals(this.provider.itemSummarize) //
				&& ISummarizableViewer.class.isInstance(sourceViewer))
		{
			((ISummarizableViewer) sourceViewer).summarizeList();
			// Summarize needs both a matching item and a viewer that implements
			// ISummarizableViewer; with any other viewer the item falls through to the checks
			// below.
			return;
		}

		/*
		 * GPL Resource Updates
		 */

		if (item.getCaption().equals(this.provider.itemUpdate.getCaption())
				|| item.getCaption().equals(this.provider.itemCreateFromModel.getCaption())) {
			// Update and Create are matched by caption rather than by identity; if the viewer is
			// not a GPLEditor nothing opens, but the method still returns below.
			if (GPLEditor.class.isInstance(sourceViewer)) {
				/*
				 * A single CSLObject is wrapped in a list; otherwise the source is already a list
				 */
				List<Object> sources;
				// A single CSLObject becomes a one-element list, so the update wizard always
				// receives a list.
				if (CSLObject.class.isInstance(sourceObject))
				{
					sources = new ArrayList<Object>(1);
					sources.add(sourceObject);
				}
				else
				{
					// Any other source is cast straight to a list, which is why run suppresses
					// unchecked warnings.
					sources = (List<Object>) sourceObject;
				}

				IWizard wiz = null;

				if (item.getCaption().equals(this.provider.itemUpdate.getCaption())) {
					// The environment handed to the wizard comes from the menu item's data, not
					// from the environment parameter.
					wiz = new ResourceUpdateWizard(sources, //
							(GPLEditor) sourceViewer, //
							(Environment) item.getData());
				}
				if (item.getCaption().equals(this.provider.itemCreateFromModel.getCaption())) {
					// The create wizard gets the raw source object, not the list built above, and
					// false as its last argument.
					wiz = new ResourceCreateWizard(sourceObject, (GPLEditor) sourceViewer, (Environment) item.getData(), false);
				}

				if (wiz != null) {
					// The wizard's parent shell comes from the viewer's editor site, so the viewer
					// must also be a FrameworkEditorPage.
					WizardDialog wizDialog = new WizardDialog(((FrameworkEditorPage) sourceViewer).getEditorSite() //
							.getShell(), //
							wiz);
					wizDialog.open();
				}
			}

			return;
		}

		// All remaining actions need a CSLObject source; for any other source run ends without
		// doing anything.
		if (CSLObject.class.isInstance(sourceObject)) {

			cslObj = (CSLObject) sourceObject;
			// The wrapper gives label-based field lookups and the type flags used by the branches
			// below.
			sceObj = new GPLCSLObject((CSLObject) sourceObject);

			/*
			 * Parameter menu items
			 */

			/*
			 * Open Parameter Member Menu Item
			 */
			if (item == this.provider.prmOpenMember) {
				// The repository system is resolved differently by viewer: the IMSplex editor
				// input uses plex name, system name and system type, while the system editor input
				// uses only the system name.
				if (IMSplexParameterEditor.class.isInstance(sourceViewer)) {
					parentEditor = ((IMSplexParameterEditorInput) ((IMSplexParameterEditor) sourceViewer)
							.getEditorInput()).getParentEditor();
					system = ((IMSplexParameterEditorInput) ((IMSplexParameterEditor) sourceViewer).getEditorInput())
							.getRepositorySystem(sceObj.getFieldValueByLlbl("IMSplex"), //
									sceObj.getFieldValueByLlbl("SystemName"), //
									sceObj.getFieldValueByLlbl("SystemType"));
					show = ((IMSplexParameterEditor) sourceViewer).getShow();
				} else if (SystemParameterEditor.class.isInstance(sourceViewer)) {
					parentEditor = ((SystemParameterEditorInput) ((SystemParameterEditor) sourceViewer).getEditorInput())
							.getParentEditor();
					system = ((SystemParameterEditorInput) ((SystemParameterEditor) sourceViewer).getEditorInput())
							.getSystem(sceObj.getFieldValueByLlbl("SystemName"));
					show = ((SystemParameterEditor) sourceViewer).getShow();
				}

				// The page title doubles as the lookup key, so opening the same member for the
				// same system twice reactivates one page; a JCLOVERRIDES source gets an extra
				// suffix, which keeps its page apart from the plain one.
				String pageText = sceObj.getFieldValueByLlbl("MemberName") //$NON-NLS-1$
						+ Messages.getString("GPLMenuProvider.2") //$NON-NLS-1$
						+ sceObj.getFieldValueByLlbl("SystemName") //$NON-NLS-1$
						+ Messages.getString("GPLMenuProvider.4"); //$NON-NLS-1$

				if (sceObj.getFieldValueByLlbl("ParmSource").equals("JCLOVERRIDES")) { //$NON-NLS-1$
					pageText += Messages.getString("GPLMenuProvider.7"); //$NON-NLS-1$
				}

				// A result of -1 means no page has that title yet.
				int pageIndex = parentEditor.getPage(pageText);
				if (pageIndex > -1) {
					parentEditor.setActivePage(pageIndex);
				} else {
					prmMbrEditor = new ParameterMemberEditor();
					prmMbrEditor.setPageTitle(pageText);
					prmMbrEditorInput = new ParameterMemberEditorInput(this.instance, sceObj, system, show);
					// The parent editor is set on the input before addPage, and the page text is
					// set using the index addPage returns.
					prmMbrEditorInput.setParentEditor(parentEditor);
					pageIndex = parentEditor.addPage(prmMbrEditor, prmMbrEditorInput);
					parentEditor.setPageText(pageIndex, pageText);
					parentEditor.setActivePage(pageIndex);
				}
				return;
			}

			/*
			 * List configuration menu item (IMSplex)
			 */
			if (IMSplexParameterEditor.class.isInstance(sourceViewer)) {
				plexParmEditor = (IMSplexParameterEditor) sourceViewer;
				if (item == this.provider.prmMbrlistConfig) {
					// Listing a configuration narrows the view to the row's member type, shows ALL
					// and clears the system filter before refreshing.
					plexParmEditor.setType(cslObj.getFieldValueByLlbl("MemberType"));
					plexParmEditor.setShow("ALL");
					plexParmEditor.setSystem("");
					plexParmEditor.refreshList();
				}
				if (item == this.provider.prmCompare) {
					((IMSplexParameterEditor) sourceViewer).instantParameterCompare(cslObj.getFieldValueByLlbl("MemberType"));
				}
				// Any item chosen in an IMSplex parameter editor stops here, so summary and
				// command items never go further for this viewer.
				return;
			}

			/*
			 * List configuration menu item (System)
			 */
			if (SystemParameterEditor.class.isInstance(sourceViewer)) {
				systemParmEditor = (SystemParameterEditor) sourceViewer;
				if (item == this.provider.prmMbrlistConfig) {
					// Unlike the IMSplex variant, no system filter is cleared here.
					systemParmEditor.setType(cslObj.getFieldValueByLlbl("MemberType"));
					systemParmEditor.setShow("ALL");
					systemParmEditor.refreshList();
				}
				if (item == this.provider.prmCompare) {
					((SystemParameterEditor) sourceViewer).instantParameterCompare(cslObj.getFieldValueByLlbl("MemberType"));
				}
				// System parameter editors likewise stop here for every item.
				return;
			}

			/*
			 * Retrieve defaults
			 */

			if (IMSplexResourceEditor.class.isInstance(sourceViewer)) {
				plex = ((IMSplexEditorInput) ((GPLEditor) sourceViewer).getEditorInput()).getIMSplex();
				// IMSplex-level editors route to every member with *, while IMS-level editors
				// route to the IMS name; route and repository are only used by the command branch.
				route = "*";
				repos = plex.getRepository();
			} else if (IMSplexCommandEditor.class.isInstance(sourceViewer)) {
				plex = ((IMSplexEditorInput) ((IMSplexCommandEditor) sourceViewer).getEditorInput()).getIMSplex();
				route = "*";
				repos = plex.getRepository();
			} else if (IMSResourceEditor.class.isInstance(sourceViewer)) {
				plex = ((IMSEditorInput) ((IMSResourceEditor) sourceViewer).getEditorInput()).getIMS().getIMSplex();
				route = ((IMSEditorInput) ((IMSResourceEditor) sourceViewer).getEditorInput()).getIMS().getName();
				repos = plex.getRepository();
			} else if (IMSCommandEditor.class.isInstance(sourceViewer)) {
				plex = ((IMSEditorInput) ((IMSCommandEditor) sourceViewer).getEditorInput()).getIMS().getIMSplex();
				route = ((IMSEditorInput) ((IMSCommandEditor) sourceViewer).getEditorInput()).getIMS().getName();
				repos = plex.getRepository();
			}

			/*
			 * 
			 * GPL IMS Summary Item
			 * 
			 */

			if (sceObj.isGPLIMSSystem && (item == this.provider.gplIMSItemOpen)) {

				if (IMSplexResourceEditor.class.isInstance(sourceViewer)) {
					// Summary branches assume any viewer that is not an IMSplex resource editor is
					// an IMSplex command editor.
					plex = ((IMSplexEditorInput) ((GPLEditor) sourceViewer).getEditorInput()).getIMSplex();
				} else {
					plex = ((IMSplexEditorInput) ((IMSplexCommandEditor) sourceViewer).getEditorInput()).getIMSplex();
				}
				// The IMS summary object is built from the plex and the selected row and opened
				// with a null second argument.
				ims = new IMS(plex, sceObj);
				this.instance.openObjectEditors(ims, null);

				return;
			}

			/*
			 * 
			 * IMS Summary Item
			 * 
			 */

			else if ((sceObj.isSystem || (sceObj.isMember && sceObj.getFieldValueByLlbl("Type").equals("IMS")))
					&& item == this.provider.imsItemOpen) {

				// Same plex lookup as the GPL IMS branch.
				if (IMSplexResourceEditor.class.isInstance(sourceViewer)) {
					plex = ((IMSplexEditorInput) ((GPLEditor) sourceViewer).getEditorInput()).getIMSplex();
				} else {
					plex = ((IMSplexEditorInput) ((IMSplexCommandEditor) sourceViewer).getEditorInput()).getIMSplex();
				}
				ims = new IMS(plex, sceObj);
				this.instance.openObjectEditors(ims, null);

				return;
			}

			/*
			 * 
			 * IMSConnect, OM, RM, SCI, ODBM and REPO Summary Items
			 * 
			 */

			else if (sceObj.isMember && (sceObj.getFieldValueByLlbl("Type").equals("IMSCON") //
					|| sceObj.getFieldValueByLlbl("Type").equals("OM") //
					|| sceObj.getFieldValueByLlbl("Type").equals("RM") //
					|| sceObj.getFieldValueByLlbl("Type").equals("SCI") //
					|| sceObj.getFieldValueByLlbl("Type").equals("ODBM") //
					|| sceObj.getFieldValueByLlbl("Type").equals("REPO")) //
					&& (item == this.provider.imsconItemOpen || item == this.provider.omItemOpen || item == this.provider.rmItemOpen //
					|| item == this.provider.sciItemOpen || item == this.provider.odbmItemOpen || item == this.provider.repoItemOpen))
			{
				// Opening a component summary needs both a member row of one of the six listed
				// types and one of the six open items.
				if (IMSplexResourceEditor.class.isInstance(sourceViewer)) {
					plex = ((IMSplexEditorInput) ((GPLEditor) sourceViewer).getEditorInput()).getIMSplex();
				} else {
					plex = ((IMSplexEditorInput) ((IMSplexCommandEditor) sourceViewer).getEditorInput()).getIMSplex();
				}

				// Only the item that matches assigns member; IMSConnect is the one type that also
				// gets the plex repository.
				if (item == this.provider.imsconItemOpen) {
					member = new IMSConnect(plex, plex.getRepository(), sceObj);
				}
				if (item == this.provider.omItemOpen) {
					member = new OM(plex, sceObj);
				}
				if (item == this.provider.rmItemOpen) {
					member = new RM(plex, sceObj);
				}
				if (item == this.provider.sciItemOpen) {
					member = new SCI(plex, sceObj);
				}
				if (item == this.provider.odbmItemOpen) {
					member = new ODBM(plex, sceObj);
				}
				if (item == this.provider.repoItemOpen) {
					member = new REPO(plex, sceObj);
				}

				this.instance.openObjectEditors(member, null);

				return;

			} else {

				/* Execute standard Command menu items */

				cmd = this.provider.replaceCommandTokens(repos, sceObj);
				// The command is rebuilt from the MenuProvider's parsed command by substituting
				// tokens from the repository and selected row, replacing the value read from
				// getCmd.
				caption = this.provider.getCaption(item, repos, sceObj);

				if (subCmd.length() > 0) {
					// With a sub-command, plex and route shape a detail command; an empty result
					// shows an information dialog and nothing is run.
					cmd = this.provider.formatDetailCmds(cmd, subCmd, subField, plex, route);
					if (cmd.length() == 0) {
						MessageDialog.openInformation(((FrameworkEditorPage) sourceViewer).getEditorSite().getShell(), //
								Messages.getString("GPLMenuProvider_1"), //$NON-NLS-1$
								Messages.getString("GPLMenuProvider_2")); //$NON-NLS-1$
						return;
					}
				}

				// A resource editor first switches its parent to the command page, found by a
				// message-key title, then runs the command in that selected page; command editors
				// run it in place.
				if (IMSplexResourceEditor.class.isInstance(sourceViewer)) {
					parentEditor = ((IMSplexEditorInput) ((GPLEditor) sourceViewer).getEditorInput()).getParentEditor();
					parentEditor.setActivePage(Messages.getString("GPLMenuProvider_10")); //$NON-NLS-1$
					((IMSplexCommandEditor) parentEditor.getSelectedPage()).runCommand(cmd);
				} else if (IMSplexCommandEditor.class.isInstance(sourceViewer)) {
					((IMSplexCommandEditor) sourceViewer).runCommand(cmd);
				} else if (IMSResourceEditor.class.isInstance(sourceViewer)) {
					parentEditor = ((IMSEditorInput) ((IMSResourceEditor) sourceViewer).getEditorInput()).getParentEditor();
					parentEditor.setActivePage(Messages.getString("GPLMenuProvider_11")); //$NON-NLS-1$
					((IMSCommandEditor) parentEditor.getSelectedPage()).runCommand(cmd);
				} else if (IMSCommandEditor.class.isInstance(sourceViewer)) {
					((IMSCommandEditor) sourceViewer).runCommand(cmd);
				}
				return;
			}
		}
	}

	/**
	 * This method is the entry point for generating edit menu items.
	 * @param environment The application environment.
	 * @param sourceObject The source object.
	 * @param contextObject The context object.
	 * @return The list of menu items.
	 */

	public ArrayList<MenuItem> getEditMenuItems(Environment environment, Object sourceObject, Object contextObject) {
		// Edit menu items, like context items, come straight from the MenuProvider.
		return this.provider.getEditMenuItems(environment, sourceObject, contextObject);
	}

}
