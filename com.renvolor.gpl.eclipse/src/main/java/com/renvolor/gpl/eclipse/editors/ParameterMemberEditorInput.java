package com.renvolor.gpl.eclipse.editors;

import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.eclipse.editors.FrameworkEditorPageInput;
import com.renvolor.framework.eclipse.editors.FrameworkMultiPageEditor;
import com.renvolor.gpl.common.model.GPLCSLObject;
import com.renvolor.gpl.common.model.IMS;
import com.renvolor.gpl.common.model.IMSConnect;
import com.renvolor.gpl.common.model.ODBM;
import com.renvolor.gpl.common.model.OM;
import com.renvolor.gpl.common.model.REPO;
import com.renvolor.gpl.common.model.RM;
import com.renvolor.gpl.common.model.SCI;
import com.renvolor.gpl.common.nl1.Messages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for one parameter member page. It holds the $PARAMETER source, the SHOW value and
 * at most one owning system, kept in one of the seven typed fields below.
 */
public class ParameterMemberEditorInput extends FrameworkEditorPageInput {
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Corp.  Example Confidential."; //$NON-NLS-1$
	public static final String EC_APAR      = "2.2.0.00_00016";                                               //$NON-NLS-1$
	public static final String EC_FMID      = "HAAF220";                                                      //$NON-NLS-1$
	public static final String EC_PID       = "5655-WR2";                                                     //$NON-NLS-1$
	
	/**
	 * This field is the instance open through this input.
	 */
	private AppInstance       instance;
	/**
	 * This field is the source GPLCSLObject from which this input is to 
	 * be constructed. 
	 */
	private GPLCSLObject      source;
	/**
	 * Each of these is null unless the constructor received a system of that type. When all of
	 * them are null, getFullTitle returns null.
	 */
	private IMS               ims;
	private IMSConnect        icon;
	private OM                om;
	private RM                rm;
	private SCI               sci;
	private ODBM              odbm;
	private REPO              repo;
	private String            show;
	private FrameworkMultiPageEditor parentEditor;
	
	/**
	 * This constructor is used for parameters of any supported system type.
	 * @param instance The application instance for which this input is 
	 * being generated.
	 * @param source This parameter provides the GPL '$PARAMETER' source object.
	 * @param sys Optional system.  If specified this may be in IMS, OM, SCI, REPO, ODBM, RM or ICON.
	 * @param show The SHOW value, as defined by the SHOW parameter of a 
	 * $PARAMETER specification.
	 */
	public ParameterMemberEditorInput (AppInstance instance, GPLCSLObject source, Object sys, String show) {
		// Java requires the superclass call first, so the null checks below run only after the
		// superclass has received the arguments.
		super(instance, source);
		Assert.isNotNull(instance);
		Assert.isNotNull(source);
		this.instance = instance;
		this.source = source;
		// A null or unsupported sys leaves every system field null. Each type is tested
		// separately, so the order of these tests does not matter.
		if (IMS.class.isInstance(sys)) {
			this.ims = (IMS) sys;
		}
		if (IMSConnect.class.isInstance(sys)) {
			this.icon = (IMSConnect) sys;
		}
		if (OM.class.isInstance(sys)) {
			this.om = (OM) sys;
		}
		if (RM.class.isInstance(sys)) {
			this.rm = (RM) sys;
		}
		if (SCI.class.isInstance(sys)) {
			this.sci = (SCI) sys;
		}
		if (ODBM.class.isInstance(sys)) {
			this.odbm = (ODBM) sys;
		}
		if (REPO.class.isInstance(sys)) {
			this.repo = (REPO) sys;
		}
		this.show = show;
	}
	/**
	 * This constructor is used for IMS level parameters.
	 * @param instance The application instance for which this input is 
	 * being generated.
	 * @param source This parameter provides the GPL '$PARAMETER' source object.
	 * @param ims This parameter provides the IMS system on which the parameters 
	 * are being displayed.
	 * @param show The SHOW value, as defined by the SHOW parameter of a 
	 * $PARAMETER specification.
	 */
	public ParameterMemberEditorInput(AppInstance instance, GPLCSLObject source, IMS ims, String show) {
		super(instance, source);
		Assert.isNotNull(instance);
		Assert.isNotNull(source);
		this.instance = instance;
		this.source = source;
		// ims is not checked and may be null, which makes getFullTitle return null.
		this.ims = ims;
		this.show = show;
	}
	/**
	 * This constructor is used for ICON level parameters.
	 * @param instance The application instance for which this input is 
	 * being generated.
	 * @param source This parameter provides the GPL '$PARAMETER' source object.
	 * @param icon This parameter provides the ICON instance on which the parameters 
	 * are being displayed.
	 * @param show The SHOW value, as defined by the SHOW parameter of a 
	 * $PARAMETER specification.
	 */
	public ParameterMemberEditorInput(AppInstance instance, GPLCSLObject source, IMSConnect icon, String show) {
		super(instance, source);
		Assert.isNotNull(instance);
		Assert.isNotNull(source);
		this.instance = instance;
		this.source = source;
		this.icon = icon;
		this.show = show;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() {
		// An input that reports false here is kept out of the workbench's recently opened list. A
		// null persistable means the editor is not restored on restart.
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
	 * This method will return the GPLCSLObject source object.
	 * @return Returns the GPLCSLObject object. 
	 */
	public GPLCSLObject getSource() {
		return source;
	}
	
	/**
	 * This method will return the IMS in which these parameters are being 
	 * displayed.
	 * @return The IMS or {@code null} if the display is at another scope.
	 */
	public IMS getIMS() {
		return this.ims;
	}
	
	/**
	 * This method will return the ICON in which these parameters are being 
	 * displayed.
	 * @return The ICON or {@code null} if the display is at another scope.
	 */
	public IMSConnect getIMSConnect() {
		return this.icon;
	}
	
	/**
	 * This method will return the OM in which these parameters are being 
	 * displayed.
	 * @return The OM or {@code null} if the display is at another scope.
	 */
	public OM getOM() {
		return this.om;
	}
	
	/**
	 * This method will return the RM in which these parameters are being 
	 * displayed.
	 * @return The RM or {@code null} if the display is at another scope.
	 */
	public RM getRM() {
		return this.rm;
	}
	
	/**
	 * This method will return the SCI in which these parameters are being 
	 * displayed.
	 * @return The SCI or {@code null} if the display is at another scope.
	 */
	public SCI getSCI() {
		return this.sci;
	}
	
	/**
	 * This method will return the ODBM in which these parameters are being 
	 * displayed.
	 * @return The ODBM or {@code null} if the display is at another scope.
	 */
	public ODBM getODBM() {
		return this.odbm;
	}
	
	/**
	 * This method will return the REPO in which these parameters are being 
	 * displayed.
	 * @return The REPO or {@code null} if the display is at another scope.
	 */
	public REPO getREPO() {
		return this.repo;
	}
	
	/**
	 * This method returns the SHOW value, as defined by the SHOW parameter 
	 * of a $PARAMETER specification.
	 * @return The SHOW value.
	 */
	public String getShow() {
		return this.show;
	}
	
	/**
	 * This method returns the name to be shown in any reference to the 
	 * editors represented by this input.
	 */
	public String getName() {
		// getDisplayName and getFullTitle both start from this MemberName field value.
		return source.getFieldValueByLlbl("MemberName");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	public String getToolTipText() {
		return null;
	}
	
	/**
	 * This method will provide a concatenation of element names from the 
	 * complete tree.
	 * @return The full title, fully qualified with all parent data.
	 */
	public String getFullTitle () {
		// The first non-null system wins, in the order IMS, ICON, OM, RM, SCI, ODBM, REPO. The
		// result is the member name, the separator text and the system's full title.
		if (ims != null) {
			return getName() + Messages.getString("ParameterMemberEditorInput_1") + ims.getFullTitle(); //$NON-NLS-1$
		}
		if (icon != null) {
			return getName() + Messages.getString("ParameterMemberEditorInput_1") + icon.getFullTitle(); //$NON-NLS-1$
		}
		if (om != null) {
			return getName() + Messages.getString("ParameterMemberEditorInput_1") + om.getFullTitle(); //$NON-NLS-1$
		}
		if (rm != null) {
			return getName() + Messages.getString("ParameterMemberEditorInput_1") + rm.getFullTitle(); //$NON-NLS-1$
		}
		if (sci != null) {
			return getName() + Messages.getString("ParameterMemberEditorInput_1") + sci.getFullTitle(); //$NON-NLS-1$
		}
		if (odbm != null) {
			return getName() + Messages.getString("ParameterMemberEditorInput_1") + odbm.getFullTitle(); //$NON-NLS-1$
		}
		if (repo != null) {
			return getName() + Messages.getString("ParameterMemberEditorInput_1") + repo.getFullTitle(); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * This method returns the display name associated with the request.
	 */
	public String getDisplayName () {
		return getName();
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
	 * This method returns true if the parameter was JCL overrides and 
	 * false otherwise.
	 * @return Returns true if the parameter was JCL overrides and 
	 * false otherwise.
	 */
	public boolean isJclOverrides() {
		// The match is exact and case-sensitive, so any other ParmSource value, or none, gives
		// false.
		if ((source != null) && (source.getFieldValueByLlbl("ParmSource") != null)) {
			if ("JCLOVERRIDES".equals(source.getFieldValueByLlbl("ParmSource"))) {
				return true;
			}
		}
		return false;
	}
}
