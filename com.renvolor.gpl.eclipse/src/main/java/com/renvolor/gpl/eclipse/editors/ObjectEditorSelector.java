/*
 * Decides whether a source object can be shown in the framework multi-page editor and, if so,
 * opens that editor and fills it with pages suited to the object's type. canProvideEditor accepts
 * IMSPlex, IMS, IMSConnect, OM, RM, SCI, ODBM and REPO objects, plus NavigationItem groups whose
 * sub-items hold an IMSPlex, IMS or IMSConnect; openEditor follows the same type split when it
 * adds pages. Each page group is added only when findEditors reports no existing page for the
 * matching input, so opening the same object again does not duplicate pages. Each page is built in
 * its own try block, so one failing page is reported to the instance console and the remaining
 * pages are still added.
 */
package com.renvolor.gpl.eclipse.editors;

import com.renvolor.framework.common.editor.ObjectEditor;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.OpenItem;
import com.renvolor.framework.common.navigation.NavigationItem;
import com.renvolor.framework.eclipse.editors.FrameworkMultiPageEditor;
import com.renvolor.framework.eclipse.editors.FrameworkMultiPageEditorInput;
import com.renvolor.gpl.common.model.IMS;
import com.renvolor.gpl.common.model.IMSConnect;
import com.renvolor.gpl.common.model.IMSPlex;
import com.renvolor.gpl.common.model.ODBM;
import com.renvolor.gpl.common.model.OM;
import com.renvolor.gpl.common.model.REPO;
import com.renvolor.gpl.common.model.RM;
import com.renvolor.gpl.common.model.SCI;
import com.renvolor.gpl.common.nl1.Messages;

import java.util.ArrayList;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * This is the handler class for the GPL application.  It will create a series
 * of editors to display the IMSplex, IMS and OM information.
 */
public class ObjectEditorSelector extends ObjectEditor {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Corp.  Example Confidential."; //$NON-NLS-1$
	public static final String EC_APAR      = "2.2.0.00_00016";                                               //$NON-NLS-1$
	public static final String EC_FMID      = "HAAF220";                                                      //$NON-NLS-1$
	public static final String EC_PID       = "5655-WR2";                                                     //$NON-NLS-1$

	/**
	 * Basic zero argument constructor.
	 */
	public ObjectEditorSelector() {
	}
	
	public ObjectEditorSelector(AppInstance instance, Object sourceObject) {
		super(instance, sourceObject, null);
	}
	
	/**
	 * This method returns true or false depending on the ability of this 
	 * editor selector to handle the sourceObject supplied at create time.
	 * @return Returns true if this editor selector can handle this object.
	 */
	public boolean canProvideEditor() {
		// Any single system object is accepted at once, with no look at its contents.
		if (IMSPlex.class.isInstance(sourceObject)) {
			return true;
		}
		if (IMS.class.isInstance(sourceObject)) {
			return true;
		}
		if (IMSConnect.class.isInstance(sourceObject)) {
			return true;
		}
		if (OM.class.isInstance(sourceObject)) {
			return true;
		}
		if (RM.class.isInstance(sourceObject)) {
			return true;
		}
		if (SCI.class.isInstance(sourceObject)) {
			return true;
		}
		if (ODBM.class.isInstance(sourceObject)) {
			return true;
		}
		if (REPO.class.isInstance(sourceObject)) {
			return true;
		}
		// A group qualifies if any of its sub-items, as returned by getSubItems(true), qualifies.
		// IMSPlex and IMS are tested on the item's data, but IMSConnect is tested through the
		// typed getData(Class) lookup. A group with no sub-items falls through to false.
		if (NavigationItem.class.isInstance(sourceObject)) {
			NavigationItem item = ((NavigationItem) sourceObject);
			ArrayList<NavigationItem> subItems = item.getSubItems(true);
			for (int idxSub = 0; idxSub < subItems.size(); idxSub++) {
				if (IMSPlex.class.isInstance(subItems.get(idxSub).getData())) {
					return true;
				}
				if (IMS.class.isInstance(subItems.get(idxSub).getData())) {
					return true;
				}
				if (subItems.get(idxSub).getData(IMSConnect.class) != null) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * This method is called to open a new editor viewer within the client area 
	 * of the workbench.
	 */
	public void openEditor() {
		// A null prior item is passed through unchanged into every page input built below.
		openEditor(null);
	}
	
	/**
	 * This method will open the editor if the source object being 
	 * represented is understood by the selector.
	 * @param priorItem This parameter defines the resource identification 
	 * entry associated with the command that was run to generate the request 
	 * which resulted in this editor being created.
	 */
	@Override
	public void openEditor(OpenItem priorItem) {
		FrameworkMultiPageEditor        editor = null;
		IWorkbenchPage                  activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		boolean                         editorAlreadyOpen = false;
		
		try {
			FrameworkMultiPageEditorInput multiInput = new FrameworkMultiPageEditorInput(instance, sourceObject);
			editorAlreadyOpen = activePage.findEditor(multiInput) != null;
			// The editor is opened with activation requested. An editor already open on an equal
			// input is brought forward rather than created again, which is why every page below is
			// guarded by a findEditors check.
			editor = (FrameworkMultiPageEditor) activePage.openEditor(multiInput, "com.renvolor.framework.eclipse.editors.FrameworkMultiPageEditor", true); //$NON-NLS-1$
			if (IMSPlex.class.isInstance(sourceObject)) {
				// Both plex inputs are tied to the multi-page editor before the search and before
				// any page is added to it.
				IMSplexEditorInput imsPlexEditorInput = new IMSplexEditorInput(instance, sourceObject, priorItem);
				IMSplexParameterEditorInput imsPlexParameterEditorInput = new IMSplexParameterEditorInput(instance, sourceObject, priorItem);
				imsPlexEditorInput.setParentEditor(editor);
				imsPlexParameterEditorInput.setParentEditor(editor);
				// Only the resource input is checked, so a single existing resource page skips all
				// three plex pages. When none exists, the pages are added in the order parameters,
				// resources, commands.
				if (editor.findEditors(imsPlexEditorInput).length == 0) {
					try {
						IMSplexParameterEditor imsPlexParameterEditor = new IMSplexParameterEditor();
						// The page title and the tab text come from two separate message keys, so
						// they can differ.
						imsPlexParameterEditor.setPageTitle(Messages.getString("ObjectEditorSelector_0")); //$NON-NLS-1$
						int pageIndex = editor.addPage(imsPlexParameterEditor,imsPlexParameterEditorInput);
						editor.setPageText(pageIndex, Messages.getString("ObjectEditorSelector_1")); //$NON-NLS-1$
					}
					catch (Throwable e) {
						instance.addConsoleMessage(e);
					}
					try {
						GPLEditor imsPlexResourceEditor = new IMSplexResourceEditor();
						imsPlexResourceEditor.setPageTitle(Messages.getString("ObjectEditorSelector_4")); //$NON-NLS-1$
						int pageIndex = editor.addPage(imsPlexResourceEditor,imsPlexEditorInput);
						editor.setPageText(pageIndex, Messages.getString("ObjectEditorSelector_5")); //$NON-NLS-1$
					}
					catch (Throwable e) {
						instance.addConsoleMessage(e);
					}
					try {
						IMSplexCommandEditor imsPlexCommandEditor = new IMSplexCommandEditor();
						imsPlexCommandEditor.setPageTitle(Messages.getString("ObjectEditorSelector_6")); //$NON-NLS-1$
						int pageIndex = editor.addPage(imsPlexCommandEditor,imsPlexEditorInput);
						editor.setPageText(pageIndex, Messages.getString("ObjectEditorSelector_7")); //$NON-NLS-1$
					}
					catch (Throwable e) {
						instance.addConsoleMessage(e);
					}
				}
			}
			// An IMS gets its pages only when no page exists yet for its IMS input. Within that,
			// the system parameter page has its own separate check.
			if (IMS.class.isInstance(sourceObject)) {
				IMSEditorInput imsEditorInput = new IMSEditorInput(instance, sourceObject, priorItem);
				imsEditorInput.setParentEditor(editor);
				if (editor.findEditors(imsEditorInput).length == 0) {
					SystemParameterEditorInput systemParameterEditorInput = new SystemParameterEditorInput(instance, sourceObject, priorItem);
					systemParameterEditorInput.setParentEditor(editor);
					if (editor.findEditors(systemParameterEditorInput).length == 0) {
						try {
							SystemParameterEditor systemParameterEditor = new SystemParameterEditor();
							systemParameterEditor.setPageTitle(Messages.getString("ObjectEditorSelector_2")); //$NON-NLS-1$
							int pageIndex = editor.addPage(systemParameterEditor,systemParameterEditorInput);
							editor.setPageText(pageIndex, Messages.getString("ObjectEditorSelector_3")); //$NON-NLS-1$
						}
						catch (Throwable e) {
							instance.addConsoleMessage(e);
						}
					}
					// The resource and command pages need an owning IMSplex, so a standalone IMS
					// gets only the parameter page. For example, opening a standalone IMS a second
					// time finds no IMS-input page, because none was ever added. The parameter
					// check then finds the existing page, and the null plex adds nothing.
					if ((((IMS) sourceObject).getIMSplex() != null)) {
						try {
							IMSResourceEditor imsResourceEditor = new IMSResourceEditor();
							imsResourceEditor.setPageTitle(Messages.getString("ObjectEditorSelector_8")); //$NON-NLS-1$
							int pageIndex = editor.addPage(imsResourceEditor,imsEditorInput);
							editor.setPageText(pageIndex, Messages.getString("ObjectEditorSelector_9")); //$NON-NLS-1$
						}
						catch (Throwable e) {
							instance.addConsoleMessage(e);
						}
						try {
							IMSCommandEditor imsCommandEditor = new IMSCommandEditor();
							imsCommandEditor.setPageTitle(Messages.getString("ObjectEditorSelector_10")); //$NON-NLS-1$
							int pageIndex = editor.addPage(imsCommandEditor,imsEditorInput);
							editor.setPageText(pageIndex, Messages.getString("ObjectEditorSelector_11")); //$NON-NLS-1$
						}
						catch (Throwable e) {
							instance.addConsoleMessage(e);
						}
					}
				}
			}
			// These six system types get only the system parameter page, under the same
			// no-duplicate check.
			if (IMSConnect.class.isInstance(sourceObject) || OM.class.isInstance(sourceObject) || RM.class.isInstance(sourceObject)
			 || SCI.class.isInstance(sourceObject) || ODBM.class.isInstance(sourceObject) || REPO.class.isInstance(sourceObject)) {
				SystemParameterEditorInput systemParameterEditorInput = new SystemParameterEditorInput(instance, sourceObject, priorItem);
				systemParameterEditorInput.setParentEditor(editor);
				if (editor.findEditors(systemParameterEditorInput).length == 0) {
					try {
						SystemParameterEditor systemParameterEditor = new SystemParameterEditor();
						systemParameterEditor.setPageTitle(Messages.getString("ObjectEditorSelector_2")); //$NON-NLS-1$
						int pageIndex = editor.addPage(systemParameterEditor,systemParameterEditorInput);
						editor.setPageText(pageIndex, Messages.getString("ObjectEditorSelector_3")); //$NON-NLS-1$
					}
					catch (Throwable e) {
						instance.addConsoleMessage(e);
					}
				}
			}
			if (NavigationItem.class.isInstance(sourceObject)) {
				NavigationItem item = ((NavigationItem) sourceObject);
				ArrayList<NavigationItem> subItems = item.getSubItems(true);
				boolean groupWithPlexes = false;
				boolean groupWithIMSs = false;
				boolean groupWithICONs = false;
				// Finding a plex stops the scan at once. IMS and IMSConnect finds only set their
				// flags, and the scan continues in case a plex appears later. Only whether any
				// flag is set matters below.
				for (int idxSub = 0; idxSub < subItems.size(); idxSub++) {
					if (IMSPlex.class.isInstance(subItems.get(idxSub).getData())) {
						groupWithPlexes = true;
						break;
					}
					if (IMS.class.isInstance(subItems.get(idxSub).getData())) {
						groupWithIMSs = true;
					}
					if (subItems.get(idxSub).getData(IMSConnect.class) != null) {
						groupWithICONs = true;
					}
				}
				// This mirrors the NavigationItem rule in canProvideEditor. Returning here leaves
				// the multi-page editor opened above in place with no page added for the group.
				if (!groupWithPlexes && !groupWithIMSs && !groupWithICONs) {
					return;
				}
				// The input is built from the group item itself rather than from one sub-item, so
				// a single parameter page covers every member the input collects.
				SystemParameterEditorInput systemParameterEditorInput = new SystemParameterEditorInput(instance, item, priorItem);
				systemParameterEditorInput.setParentEditor(editor);
				if (editor.findEditors(systemParameterEditorInput).length == 0) {
					try {
						SystemParameterEditor systemParameterEditor = new SystemParameterEditor();
						systemParameterEditor.setPageTitle(Messages.getString("ObjectEditorSelector_2")); //$NON-NLS-1$
						int pageIndex = editor.addPage(systemParameterEditor,systemParameterEditorInput);
						editor.setPageText(pageIndex, Messages.getString("ObjectEditorSelector_3")); //$NON-NLS-1$
					}
					catch (Throwable e) {
						instance.addConsoleMessage(e);
					}
				}
			}
		}
		catch (PartInitException e) {
			// An editor that fails to open is reported to the instance console, and no pages are
			// attempted.
			instance.addConsoleMessage(e);
		}
	}
}
