package com.renvolor.framework.eclipse.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageSelectionProvider;

/**
 * The editor of one object: a tab per FrameworkEditorPage, added after the editor is open with
 * addPage. Pages are found by tab text or page title. The editor's selection is that of the
 * selection provider the active page hands to getSelectionProvider().setSelectionProvider.
 */
public class FrameworkMultiPageEditor extends MultiPageEditorPart {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Sample Vendor.  Sample Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private SelectionProvider selectionProvider;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		selectionProvider = new SelectionProvider(this);
		site.setSelectionProvider(selectionProvider);
		setPartName(input.getName());
		setTitleToolTip(input.getToolTipText());
	}

	/**
	 * The pages are added by whoever opened the editor.
	 */
	@Override
	protected void createPages() {
	}

	/**
	 * Adds a page; the first page added becomes the active one.
	 * @return the index of the new page
	 * @throws IllegalStateException holding the PartInitException of a page that cannot start
	 */
	@Override
	public int addPage(IEditorPart editor, IEditorInput input) {
		try {
			int index = super.addPage(editor, input);
			if (getActivePage() < 0) {
				setActivePage(index);
			}
			return index;
		} catch (PartInitException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void setPageText(int pageIndex, String text) {
		super.setPageText(pageIndex, text);
	}

	/**
	 * Activates a page; an index out of range is ignored, since the editor opens with no pages.
	 */
	@Override
	public void setActivePage(int pageIndex) {
		if (pageIndex >= 0 && pageIndex < getPageCount()) {
			super.setActivePage(pageIndex);
		}
	}

	/**
	 * @return the page's editor, or null when there is no such page
	 */
	@Override
	protected IEditorPart getEditor(int pageIndex) {
		return pageIndex >= 0 && pageIndex < getPageCount() ? super.getEditor(pageIndex) : null;
	}

	/**
	 * Activates the page of that tab text or page title; nothing when there is none.
	 */
	public void setActivePage(String title) {
		int index = getPage(title);
		if (index >= 0) {
			setActivePage(index);
		}
	}

	/**
	 * @return the index of the page whose tab text or page title is the title, or -1
	 */
	public int getPage(String title) {
		for (int index = 0; index < getPageCount(); index++) {
			IEditorPart editor = getEditor(index);
			if (title.equals(getPageText(index))
					|| (editor instanceof FrameworkEditorPage && title.equals(((FrameworkEditorPage) editor).getPageTitle()))) {
				return index;
			}
		}
		return -1;
	}

	public SelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * The editor's selection provider: it passes on the selection of the provider it is given.
	 */
	public static class SelectionProvider extends MultiPageSelectionProvider {
		private ISelectionProvider delegate;
		private ISelectionChangedListener listener = new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				fireSelectionChanged(new SelectionChangedEvent(SelectionProvider.this, event.getSelection()));
			}
		};

		public SelectionProvider(MultiPageEditorPart editor) {
			super(editor);
		}

		/**
		 * @param provider the provider of the active page's selection, or null
		 */
		public void setSelectionProvider(ISelectionProvider provider) {
			if (provider == delegate) {
				return;
			}
			if (delegate != null) {
				delegate.removeSelectionChangedListener(listener);
			}
			delegate = provider;
			if (delegate != null) {
				delegate.addSelectionChangedListener(listener);
			}
			fireSelectionChanged(new SelectionChangedEvent(this, getSelection()));
		}

		@Override
		public ISelection getSelection() {
			return delegate == null ? StructuredSelection.EMPTY : delegate.getSelection();
		}

		@Override
		public void setSelection(ISelection selection) {
			if (delegate != null) {
				delegate.setSelection(selection);
			}
		}
	}
}
