package com.renvolor.gpl.eclipse.wizards;

import com.renvolor.framework.common.change.ChangeListScope;
import com.renvolor.framework.common.displaylist.ListRow;
import com.renvolor.framework.common.displaylist.PropDefn;
import com.renvolor.framework.common.util.ListXWrapper;
import com.renvolor.gpl.common.nl1.Messages;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

/**
 * Provides customized definition of input fields for use in N-Set
 * initialization or editing.
 */
@SuppressWarnings("nls")
public class XSetInputPage extends GenericInputPage
{
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Acme Labs.  Acme Labs Confidential.";
	public static final String EC_APAR = "2.2.0.00_00016";
	public static final String EC_FMID = "HAAF220";
	public static final String EC_PID = "5655-WR2";

	private AbstractRow modelType;
	private AbstractRow modelName;
	
	public XSetInputPage(String pageName,Map<String,PropDefn> props,final ListXWrapper<ListRow> rows,
			ChangeListScope changeList,ResourceWizard.Action action)
	{
		super(pageName,props,rows,changeList,action);

		grouping = true;
		setTitle(Messages.getString("XSetInputPage_0"));
		// bulkMode is read right after the superclass constructor, so that constructor must
		// already have set it.
		if ( bulkMode )
		{
			setMessage(Messages.getString("XSetInputPage_1"));
		}
	}

	/**
	 * Method createAbstractRowForDefn.
	 * 
	 * <p>Modifies default processing to include XROUTE nsets, but put
	 * them in read only mode.
	 * 
	 * @param pdefn PropDefn
	 * @param type Class<? extends GenericInputPage.AbstractRow>
	 * @return GenericInputPage.AbstractRow
	 * @see com.renvolor.gpl.eclipse.wizards.GenericInputPage#createAbstractRowForDefn(PropDefn, Class)
	 */
	@Override
	protected AbstractRow createAbstractRowForDefn(PropDefn pdefn,Class<? extends AbstractRow> type)
	{
		AbstractRow ar = null;
		
		// Notes and the model fields are checked before the XROUTE context, so they stay hidden or
		// read only whatever the command context. A null result means the definition gets no row.
		if ( "Notes".equals(pdefn.getKeyLabel()) )
		{
			// Let nobody see this field
			ar = null;
		}
		else if ( "ModelName".equals(pdefn.getKeyLabel()) || "ModelType".equals(pdefn.getKeyLabel()) )
		{
			if ( bulkMode )
			{
				// don't allow for bulk
				ar = null;
			}
			else
			{
				// special check for ModelType and ModelName: shown read only
				pdefn.setGroup("information");
				ar = new ReadOnlyRow(pdefn);
				if ( "ModelType".equals(pdefn.getKeyLabel()) ) modelType = ar; else modelName = ar;
			}
		}
		else if ( "XROUTE".equals(pdefn.getCmdContext()) )
		{
			// In bulk mode only RepositoryName of an XROUTE set stays visible, read only. Every
			// other XROUTE field gets a hidden row that setInclude(false) leaves out.
			if ( bulkMode && !"RepositoryName".equals(pdefn.getKeyLabel()) )
			{
				// can't bulk update other things for XROUTE Nsets
				ar = new NonUIRow(pdefn);
				ar.setInclude(false);
			}
			else
			{
				ar = new ReadOnlyRow(pdefn);
			}
		}
		else if ( pdefn.isKey() || pdefn.isEditable() )
		{
			// Outside XROUTE, a definition that is neither key nor editable falls through and gets
			// no row.
			ar = super.createAbstractRowForDefn(pdefn,type);
		}
		return ar;
	}

	@Override
	public void createControl(Composite parent)
	{
		super.createControl(parent,1);
	}
	
	/**
	 * Method createContent.
	 * 
	 * <p>Supports Model Type defaulting to blank if no model name is chosen.
	 * 
	 * @param parent Composite
	 * @see com.renvolor.gpl.eclipse.wizards.GenericInputPage#createContent(Composite)
	 */
	@Override
	public void createContent(Composite parent)
	{
		if ( props != null )
		{
			// you have to call this to populate the array and set up all the rows
			// so that the following manipulation is actually doable.
			super.createContent(parent);
			
			if ( null != modelType )
			{
				// Model type is blanked when there is no model name row or its value is empty.
				if ( null == modelName || "".equals(modelName.getInputValue()) )
				{
					modelType.setInputValue("");
				}
			}
		}
	}

	@Override
	protected void setInputValue(AbstractRow ar)
	{
		// RepositoryName always takes the wizard's current repository name instead of the default
		// value.
		if ( ar.pdefn.getKeyLabel().equals("RepositoryName") )
		{
			ar.setInputValue(getWizard().getRepository().getName());
		}
		else
		{
			super.setInputValue(ar);
		}
	}
}
