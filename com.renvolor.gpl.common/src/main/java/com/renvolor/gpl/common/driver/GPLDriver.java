package com.renvolor.gpl.common.driver;

import com.renvolor.framework.common.cslcomms.CSLObject;
import com.renvolor.framework.common.cslcomms.CSLResponse;
import com.renvolor.framework.common.cslcomms.ConnectionServerDriver;
import com.renvolor.framework.common.cslcomms.DRDResponse;
import com.renvolor.framework.common.displaylist.ListField;
import com.renvolor.framework.common.displaylist.ListFieldDefn;
import com.renvolor.framework.common.displaylist.PropDefn;
import com.renvolor.framework.common.displaylist.ResourceDefn;
import com.renvolor.framework.common.instance.AppInstance;
import com.renvolor.framework.common.instance.ConnectionServer;
import com.renvolor.framework.common.instance.ConsoleMessage;
import com.renvolor.gpl.common.model.IMS;
import com.renvolor.gpl.common.model.IMSPlex;
import com.renvolor.gpl.common.model.Repository;
import com.renvolor.gpl.common.nl1.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class knows how to access the GPL CSL methods to interact with the
 * Generalized Provisioning Framework. It provides methods that implement
 * various Resource Group Management and utility operations.
 */
public class GPLDriver {
	//  Electronically coded product identification strings
	public static final String EC_COPYRIGHT = "(C) Copyright 2011, 2016 Example Vendor.  Example Vendor Confidential."; //$NON-NLS-1$
	public static final String EC_APAR = "2.2.0.00_00016"; //$NON-NLS-1$
	public static final String EC_FMID = "HAAF220"; //$NON-NLS-1$
	public static final String EC_PID = "5655-WR2"; //$NON-NLS-1$

	private AppInstance instance = null;
	
	// prefix of the file names of serialized IMSplex objects
	private static final String imsPlexFilenamePfx = Messages.getString("GPLDriver_4"); //$NON-NLS-1$

	// cache of IMSplex objects loaded in current session
	private ArrayList<IMSPlex> imsPlexes = new ArrayList<IMSPlex>();

	// connection to the CSL FMID 
	private ConnectionServer srvr = null;
	private ConnectionServerDriver connSrvrDriver = null;
	
	// product ID passed with each command sent to the connection server
	private static final String gplProductId = Messages.getString("GPLDriver_5"); //$NON-NLS-1$
	
	/**
	 * The unique identifier for this gateway driver.
	 */
	public final static String IDENTIFIER = GPLDriver.class.getName();

	public static final String DESC = "DESC"; //$NON-NLS-1$

	public static final String RSC = "RSC"; //$NON-NLS-1$

	public static final String NAME = "NAME"; //$NON-NLS-1$
	/**
	 * Identifies CSL command parameters by context
	 */
	public static final String ROUTE = "ROUTE"; //$NON-NLS-1$
	/**
	 * Identifies CSL command parameters by context
	 */
	public static final String SET = "SET"; //$NON-NLS-1$
	/**
	 * Identifies CSL command parameters by context
	 */
	public static final String XCHECK = "XCHECK"; //$NON-NLS-1$
	/**
	 * Identifies CSL command parameters by context
	 */
	public static final String XROUTE = "XROUTE"; //$NON-NLS-1$
	/**
	 * Identifies CSL command parameters by context
	 */
	public static final String XSET = "XSET"; //$NON-NLS-1$

	public static final String QUOTE = "'"; //$NON-NLS-1$

	/**
	 * A single quote inside a quoted value is escaped by doubling it.
	 */
	public static final String QUOTE_ESCAPE = "''"; //$NON-NLS-1$

	/**
	 * Constructor for use when the connection server is yet to be determined.
	 * Use this constructor when the GPLDriver is only used to access a locally
	 * cached list of IMSplexes. No GPL commands can be run because there is
	 * no Connection Server.
	 * 
	 * @param instance <code>AppInstance</code> object that is used as the default 
	 * console message stream.
	 */
	public GPLDriver(AppInstance instance) {
		// remember the caller's app instance for messaging
		this.instance = instance;
		
		// there is no connection server yet
		this.srvr = null;
		// With no connection server, setConnectionServer must be called before any run method,
		// because runCSLCmd calls connSrvrDriver directly.
		this.connSrvrDriver = null;
	}

	/**
	 * Constructor to use when the Connection Server is already known.
	 * 
	 * @param instance <code>AppInstance</code> object that is used as the default 
	 * console message stream.
	 * @param srvr <code>ConnectionServer</code> object that is to be used to
	 * contain the connection to the Connection Server FMID that handles the
	 * CSL methods. 
	 */
	public GPLDriver(AppInstance instance, ConnectionServer srvr) {
		// remember the caller's app instance for messaging
		this.instance = instance;
		
		this.srvr = srvr;
		this.connSrvrDriver = new ConnectionServerDriver(instance, srvr);
	}

	/**
	 * Set the Connection Server object for this instance.
	 * 
	 * @param srvr <code>ConnectionServer</code> object.
	 */
	public void setConnectionServer(ConnectionServer srvr) {
		// Each call replaces the ConnectionServerDriver. Cached IMSplexes are kept.
		this.srvr = srvr;
		connSrvrDriver = new ConnectionServerDriver(instance, srvr);
	}

	/**
	 * Get the Connection Server associated with this driver instance as
	 * previously set via the constructor or setConnectionServer.
	 * 
	 * @return <code>ConnectionServer</code> object managed by this GPL Driver
	 * instance.
	 */
	public ConnectionServer getConnectionServer() {
		return srvr;
	}
	
	/**
	 * Get the list of repositories defined for the managed connection server.
	 * 
	 * @return <code>ArrayList(Repository)</code> list of repo names managed by the
	 * connection server
	 */
	public ArrayList<Repository> getRepositories() {
		ArrayList<Repository> repositories = new ArrayList<Repository>();
		ArrayList<CSLObject> repositoriesCSL = new ArrayList<CSLObject>();
		
		repositoriesCSL = runGPLCommand((Repository)null,"GPLQUERY REPOS NAME(*) SHOW(ALL)"); //$NON-NLS-1$
		if (repositoriesCSL != null) {
			Iterator<CSLObject> itObj = repositoriesCSL.iterator();
			while (itObj.hasNext()) {
				CSLObject obj = itObj.next();
				// Each returned object supplies its REPOS and STS fields. If there is no response,
				// the result is an empty list rather than null.
				repositories.add(new Repository(obj.getFieldValue("REPOS"), srvr, obj.getFieldValue("STS"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
		}
		return repositories;
	}

	/**
	 * Get the list of Resource Groups currently managed by the provisioning repository.
	 * 
	 * @param ims <code>IMS</code> object that may be used to additionally filter and 
	 * identify a subset of Resource Groups to be returned.
	 * 
	 * @return <code>CSLResponse<CSLObject></code> list of Resource Groups currently 
	 * managed by the repository optionally filtered by IMS.
	 */
	@SuppressWarnings("nls")
	public CSLResponse getResourceGroups(IMS ims) {
		String cmdReposRG =   "GPLQUERY RG NAME(*) SHOW(ALL) " + 
				"IMSID({{MbrName}}) " + 
				"REPOSITORY({{RepositoryName}})";
        // The ims argument and its repository must be non-null. Names are inserted without
        // quoting. For example, IMS1 in R1 gives "GPLQUERY RG NAME(*) SHOW(ALL) IMSID(IMS1)
        // REPOSITORY(R1)".
        cmdReposRG = cmdReposRG.replace("{{MbrName}}", ims.getName());
        cmdReposRG = cmdReposRG.replace("{{RepositoryName}}", ims.getRepository().getName());
		return runGPLCommandForResponse(ims.getRepository(), cmdReposRG);
	}

	/**
	 * Get the list of Resource Groups currently managed by the provisioning repository.
	 * 
	 * @param imsPlex <code>IMSplex</code> object that may be used to additionally filter and 
	 * identify a subset of Resource Groups to be returned.
	 * 
	 * @return <code>CSLResponse<CSLObject></code> list of Resource Groups currently 
	 * managed by the repository optionally filtered by IMSplex.
	 */
	@SuppressWarnings("nls")
	public CSLResponse getResourceGroups(IMSPlex imsPlex) {
		String cmdReposRG =   "GPLQUERY RG NAME(*) SHOW(ALL) " + 
				"IMSPLEX({{MbrName}}) " + 
				"REPOSITORY({{RepositoryName}})";
        // The imsPlex argument and its repository must be non-null. Names are inserted without
        // quoting, as for the IMS form.
        cmdReposRG = cmdReposRG.replace("{{MbrName}}", imsPlex.getName());
        cmdReposRG = cmdReposRG.replace("{{RepositoryName}}", imsPlex.getRepository().getName());
		return runGPLCommandForResponse(imsPlex.getRepository(), cmdReposRG);
	}

	/**
	 * Gets the configured details of a Resource Type using a Resource Type
	 * name as the search key.
	 * 
	 * @param repos <code>Repository</code> name to query.
	 * 
	 * @param name name of the resource to locate.
	 * 
	 * @return <code>ResourceDefn</code> object containing the details of the
	 * resource type definition.
	 */
	public ResourceDefn getResourceProps(Repository repos,String name) {
		// loop through all the resources and compared their 
		// name values with the one the caller asked for
		// and when found return that definition object.
		for (Iterator<ResourceDefn> iterator = listResourceProps(repos).iterator(); iterator.hasNext();) {
			ResourceDefn rprops = iterator.next();
			// The match is case-sensitive. The list is rebuilt on every call, so the returned
			// ResourceDefn is a fresh object that receives the queried properties.
			if (rprops.getName().equals(name)) {
				
				// get and return the property definitions for 
				// the caller's resource type name.
				return getPropertyDefinitions(repos, rprops,null);
			}
		}

		// nothing doing
		return null;
	}

	/**
	 * Given a Resource Type display name return the internal name.
	 * 
	 * @param displayName <code>String</code> containing a resource type name as
	 * shown by the UI. This is case sensitive.
	 * 
	 * @return <code>String</code> containing the associated/corresponding resource
	 * type name for the display name provided on entry.
	 */
	public String convertResourcePropsDisplayNameToName(String displayName) {
		// loop through all the resources and compared their 
		// display names with the one the caller asked for
		// and when found return that definition's name.
		for (Iterator<ResourceDefn> iterator = listResourceProps(null).iterator(); iterator.hasNext();) {
			ResourceDefn rprops = iterator.next();
			if (rprops.getDisplayName().equals(displayName)) {
				return rprops.getName();
			}
		}

		return null;
	}

	/**
	 * Given a Resource Type plural name return the internal name.
	 * 
	 * @param pluralName <code>String</code> containing a resource type plural name as
	 * shown by the UI. This is case sensitive.
	 * 
	 * @return <code>String</code> containing the associated/corresponding resource
	 * type name for the plural name provided on entry.
	 */
	public String convertResourcePropsPluralNameToName(String pluralName) {
		// loop through all the resources and compared their 
		// plural names with the one the caller asked for
		// and when found return that definition's name.
		for (Iterator<ResourceDefn> iterator = listResourceProps(null).iterator(); iterator.hasNext();) {
			ResourceDefn rprops = iterator.next();
			if (rprops.getPluralName().equals(pluralName)) {
				return rprops.getName();
			}
		}

		return null;
	}

	/**
	 * Obtain a list of the Resource Types supported by the GPL Framework. 
	 * 
	 * This method returns the hard coded short list of resources
	 * for which property definitions can be obtained via a call to 
	 * GPL.
	 *   
	 * @param repos <code>Repository</code> name to query.
	 * 
	 * @return <code>List<ResourceDefn></code> object containing an entry
	 * for each supported resource type.
	 */
	@SuppressWarnings("nls")
	public List<ResourceDefn> listResourceProps(Repository repos) {
		// The list is the same fixed set of eight types whatever repository is passed, so null is
		// accepted here.
		List<ResourceDefn> props = new ArrayList<ResourceDefn>();

		props.add(new ResourceDefn("DB",
				Messages.getString("GPLDriver_30"),
				Messages.getString("GPLDriver_31")));
		props.add(new ResourceDefn("DBDESC",
				Messages.getString("GPLDriver_32"),
				Messages.getString("GPLDriver_33")));
		props.add(new ResourceDefn("PGM",
				Messages.getString("GPLDriver_34"),
				Messages.getString("GPLDriver_35")));
		props.add(new ResourceDefn("PGMDESC",
				Messages.getString("GPLDriver_36"),
				Messages.getString("GPLDriver_37")));
		props.add(new ResourceDefn("RTC",
				Messages.getString("GPLDriver_38"),
				Messages.getString("GPLDriver_39")));
		props.add(new ResourceDefn("RTCDESC",
				Messages.getString("GPLDriver_40"),
				Messages.getString("GPLDriver_41")));
		props.add(new ResourceDefn("TRAN",
				Messages.getString("GPLDriver_42"),
				Messages.getString("GPLDriver_43")));
		props.add(new ResourceDefn("TRANDESC",
				Messages.getString("GPLDriver_44"),
				Messages.getString("GPLDriver_45")));
		
		return props;
	}


	/**
	 * Build a <code>Map<String, PropDefn></code> object that contains the
	 * properties for the resource type.
	 *   
	 * @param repos <code>Repository</code> name to query.
	 * 
	 * @param propsName <code>String</code> name of the Resource Type for which
	 * properties are required.
	 * 
	 * @param fieldDefns <code>ArrayList<ListFieldDefn></code> that identifies
	 * the columns that exist in the list from which the property definition
	 * request will be done.
	 * 
	 * @return <code>Map<String, PropDefn></code> object containing an entry
	 * for each property defined to the resource type.
	 */
	public Map<String, PropDefn> getPropertyDefinitions(Repository repos,String propsName,ArrayList<ListFieldDefn> fieldDefns) {
		// propsName must be one of the names from listResourceProps. Otherwise getResourceProps
		// returns null and the call below dereferences it.
		return getPropertyDefinitions(repos, getResourceProps(repos,propsName), fieldDefns).getProps();
	}

	
	/**
	 * Build a <code>Map<String, PropDefn></code> object that contains the
	 * properties for the resource type described by <code>ResourceDefn</code> argument.
	 *   
	 * @param repos <code>Repository</code> name to query.
	 * @param rdefn <code>ResourceDefn</code> object that identifies the resource
	 * for which properties are required. 
	 * 
	 * @param fieldDefns <code>ArrayList<ListFieldDefn></code> that identifies
	 * the columns that exist in the list from which the property definition
	 * request will be processed.
	 * 
	 * @return <code>ResourceDefn</code> object updated with the map of 
	 * property definitions for the resource type provide on entry.
	 */
	public ResourceDefn getPropertyDefinitions(Repository repos, ResourceDefn rdefn,ArrayList<ListFieldDefn> fieldDefns) {
		ArrayList<CSLObject> propsCSL = new ArrayList<CSLObject>();
		PropDefn propDefn = null;
		// A LinkedHashMap keeps properties in the order the server returned them.
		Map<String, PropDefn> srvDefns = new LinkedHashMap<String, PropDefn>();

		propsCSL = runGPLCommand(repos,"GPLQUERY PROPS NAME(" + rdefn.getName() + ") SHOW(ALL)");
		if (propsCSL != null) {
			// create list of properties
			for (int idxProp = 0;idxProp < propsCSL.size();idxProp++) {
				propDefn = new PropDefn(propsCSL.get(idxProp));

				// If two properties share a key label, the later one replaces the earlier one in
				// the map.
				srvDefns.put(propDefn.getKeyLabel(), propDefn);

				if (fieldDefns != null) {
					// find the field definition that should be assigned this
					// property object 
					for (int idxFld = 0;idxFld < fieldDefns.size();idxFld++) {
						ListFieldDefn fieldDefn = fieldDefns.get(idxFld);
						// The field match ignores case, while the map keys are case-sensitive.
						// Each matching ListFieldDefn is updated in place, and with duplicate
						// labels the last property wins.
						if (fieldDefn.getKeyLabel().equalsIgnoreCase(propDefn.getKeyLabel())) {
							fieldDefn.setPropDefn(propDefn);
						}
					}
				}
			}
		}

		// The resource's existing props are always replaced. When the query returns nothing, they
		// become an empty map.
		rdefn.setProps(srvDefns);
		return rdefn;
	}

	/**
	 * Create a resource of a given type with a set of properties.
	 * 
	 * @param fields <code>ArrayList<ListField></code> list of property values
	 * to be used to define the resource and its properties.
	 * 
	 * @return <code>CSLResponse</code> of results from the create request.
	 * The caller can query the returned object to ascertain the success or
	 * failure of the create request.
	 */
	@SuppressWarnings("nls")
	public CSLResponse createResource(Repository repos,ArrayList<ListField> fields) {
		// CREATE sends NAME, SET, LIKE and XSET, but no XCHECK.
		return 
			runGPLCommandForResponse("CREATE " + buildEditCmdParameters(fields, true, true, true, true,false),
					buildXrouteParameters(repos, fields));
	}

	/**
	 * Update the properties of a resource with a set of properties.
	 * 
	 * @param fields <code>ArrayList<ListField></code> list of property values
	 * to be used to define the resource and its properties.
	 * 
	 * @return <code>CSLResponse</code> of results from the update request.
	 * The caller can query the returned object to ascertain the success or
	 * failure of the update request.
	 */
	@SuppressWarnings("nls")
	public CSLResponse updateResource(Repository repos,ArrayList<ListField> fields) {
		// UPDATE sends NAME, SET, XSET and XCHECK, but no LIKE.
		return 
			runGPLCommandForResponse("UPDATE " + buildEditCmdParameters(fields, true, true, false, true,true), 
					buildXrouteParameters(repos, fields));
	}
	
	/**
	 * Delete the specified resource.
	 * 
	 * @param fields <code>ArrayList<ListField></code> list of property values
	 * to be used to uniquely identify the resource which is to be deleted.
	 * 
	 * @return <code>CSLResponse</code> of results from the delete request.
	 * The caller can query the returned object to ascertain the success or
	 * failure of the delete request.
	 */
	@SuppressWarnings("nls")
	public CSLResponse deleteResource(Repository repos,ArrayList<ListField> fields) {
		// DELETE sends only NAME and XCHECK, so the resource is identified but no properties are
		// changed.
		return 
			runGPLCommandForResponse("DELETE " + buildEditCmdParameters(fields, true, false, false, false,true),
					buildXrouteParameters(repos, fields));
	}
	
	/**
	 * Build CSL compatible command parameters based on a list of field values.
	 * 
	 * @param fields <code>ArrayList<ListField></code> list of property values
	 * to be used to build the resource type name; name; parameter list.
	 * @param doName <code>boolean</code> to indicate that the NAME(xx) parameter
	 * should be returned.
	 * @param doSet <code>boolean</code> to indicate that SET(xx xx xx) parameters
	 * should be returned.
	 * @param doLike <code>boolean</code> to indicate that LIKE(xx xx xx) parameters
	 * should be returned.
	 * @param doXSet <code>boolean</code> to indicate that XSET(xx xx xx) parameters
	 * should be returned.
	 * @param doXCheck <code>boolean</code> to indicate that XCHECK(xx xx xx) parameters
	 * should be returned.
	 * 
	 * @return <code>String</code> all the parameters needed to be sent to CSLRM.
	 * For example: PGM NAME('DFSX15L') SET(BUFSIZE(1024)) XCHECK(BUFTYPE(IO)) 
	 */
	@SuppressWarnings("nls")
	private String buildEditCmdParameters(ArrayList<ListField> fields,
			boolean doName,	boolean doSet, boolean doLike, boolean doXSet, boolean doXCheck) {
		String parms = "";
		String name = ""; 
		String set = ""; 
		String like = ""; 
		String xset = ""; 
		String xcheck = "";

		for (int idxFld = 0;idxFld < fields.size();idxFld++) {
			ListField field = fields.get(idxFld);
			PropDefn propDefn = field.getPropDefn();


			if (propDefn != null) {
			    // Every field that has a PropDefn must have a non-null value.
			    String value = field.getValue().trim();

			    // quote character values unless already quoted
			    if ("SET".equals(propDefn.getCmdContext()) ||
			        "XSET".equals(propDefn.getCmdContext()) ||
			        "NAME".equals(propDefn.getCmdLiteral())) {
			        
			        // Only character-format values in a SET or XSET context, or the NAME literal,
			        // are quoted. Embedded quotes are doubled, so O'B becomes 'O''B'. A value that
			        // already starts and ends with a quote is left unchanged. Values in other
			        // contexts are sent as they are, after trimming.
			        if (PropDefn.displayFormatCharacter.equals(propDefn.getDisplayFormat()) &&
	                     (!value.startsWith(QUOTE) || !value.endsWith(QUOTE))) {
			            value = QUOTE + value.replace(QUOTE,QUOTE_ESCAPE) + QUOTE;
			        }
			    }

				// The first field that has a PropDefn supplies the resource type word that begins
				// the parameters. Fields without a PropDefn are skipped entirely.
				if (parms.length() == 0) {
					parms = propDefn.getPropsName()+ " ";
				}

				
				if (propDefn.getCmdLiteral().equals("NAME") && doName) {
			        // If several fields carry the NAME literal, the last one wins.
			        name = "NAME(" + value + ")";
				}
				
				if (propDefn.getCmdContext().equals("SET") && doSet) {
					if (set.length() == 0) {
						set = "SET(";
					} else {
						set = set + " ";
					}
			        set += propDefn.getCmdLiteral() + "(" + value + ")";
				}
				if (propDefn.getCmdContext().equals("XSET") && doXSet) {
					if (xset.length() == 0) {
						xset = "XSET(";
					} else {
						xset = xset + " ";
					}
			        xset += propDefn.getCmdLiteral() + "(" + value + ")";
				}
				if (propDefn.getCmdContext().equals("XCHECK") && doXCheck) {
					if (xcheck.length() == 0) {
						xcheck = "XCHECK(";
					} else {
						xcheck = xcheck + " ";
					}
			        xcheck += propDefn.getCmdLiteral() + "(" + value + ")";
				}
				if (propDefn.getCmdContext().equals("LIKE") && doLike) {
					if (like.length() == 0) {
						like = "LIKE(";
					} else {
						like = like + " ";
					}
					
					for (int idxLike = 0;idxLike < fields.size();idxLike++) {
						PropDefn likeDefn = fields.get(idxLike).getPropDefn();
						if (likeDefn != null) {
							// The LIKE property's literal minus its first character must equal
							// another field's key label, and that field's value becomes the
							// keyword. For example, a literal "xRSC" matches the field labelled
							// RSC; if that field holds PGM and this value is A1, the output is
							// PGM(A1). If no field matches, nothing is added inside LIKE(.
							if (likeDefn.getKeyLabel().equals(propDefn.getCmdLiteral().substring(1))) {
						        like += fields.get(idxLike).getValue() + "(" + value + ")";
						        break;
							}
						}
					}
				}
			}
		}

		if (set.length() > 0) {
			set += ")";
		}
		if (like.length() > 0) {
			like += ")";
		}
		if (xset.length() > 0) {
			xset += ")";
		}
		if (xcheck.length() > 0) {
			xcheck += ")";
		}
		
		// Clauses are always emitted in the order NAME, SET, LIKE, XSET, XCHECK, whatever order
		// the fields came in. For example: PGM NAME('A1') SET(BUFSIZE(1024)) XCHECK(BUFTYPE(IO)).
		if (doName && name.length() > 0) {
			parms += name;
		}

		if (doSet && set.length() > 0) {
			if (parms.length() > 0) {
				parms += " ";
			}
			parms += set;
		}
		if (doLike && like.length() > 0) {
			if (parms.length() > 0) {
				parms += " ";
			}
			parms += like;
		}
		if (doXSet && xset.length() > 0) {
			if (parms.length() > 0) {
				parms += " ";
			}
			parms += xset;
		}
		if (doXCheck && xcheck.length() > 0) {
			if (parms.length() > 0) {
				parms += " ";
			}
			parms += xcheck;
		}
		
		return parms;
	}
	
	/**
	 * Build CSL compatible XROUTE command parameters based on a list of field values.
	 * 
	 * @param fields <code>ArrayList<ListField></code> list of property values
	 * to be used to build the XROUTE list of parameters.
	 * 
	 * @return <code>String</code> all the XROUTE parameters needed to be sent to CSLRM.
	 * When a repository is given, this string will contain at least the Repository Name.
	 */
	@SuppressWarnings("nls")
	private String buildXrouteParameters(Repository repos, ArrayList<ListField> fields) {
		String xroute = "";
		boolean isComRG = false;
		
		// The repository always comes first inside XROUTE. For example, repository R1 and field
		// IMSID=IMS1 give XROUTE(REPOSITORY(R1) IMSID(IMS1)). With no repository and no XROUTE
		// fields, the result is an empty string.
		if (repos != null) {
			if (xroute.length() == 0) {
				xroute = "XROUTE(";
			}
			xroute += "REPOSITORY(" + repos.getName() + ")";
		}

		for (ListField fld : fields) {
			// A field is a COM resource group marker only when its value is exactly "COM",
			// compared case-sensitively and without trimming. The context and literal are compared
			// ignoring case.
			if (fld.getPropDefn() != null &&
			    "XROUTE".equalsIgnoreCase(fld.getPropDefn().getCmdContext()) &&
			    "RGType".equalsIgnoreCase(fld.getPropDefn().getCmdLiteral()) &&
			    "COM".equals(fld.getValue())) {
			    isComRG = true;
			}
		}
		       
		for (int idxFld = 0;idxFld < fields.size();idxFld++) {
			PropDefn propDefn = fields.get(idxFld).getPropDefn();

			if (propDefn != null) {
                // When the group is COM, every IMSID literal is dropped, even though it is an
                // XROUTE field.
                if (isComRG && "IMSID".equalsIgnoreCase(propDefn.getCmdLiteral())) {
                    // ignore the IMSID for COM Resource Groups
                    continue;
                }
                
				// The context must equal "XROUTE" exactly here, unlike the case-insensitive check
				// above.
				if (propDefn.getCmdContext().equals("XROUTE")) {
					if (xroute.length() == 0) {
						xroute = "XROUTE(";
					} else {
						xroute = xroute + " ";
					}

					xroute += propDefn.getCmdLiteral() + "(" + 
					          fields.get(idxFld).getValue().trim() + ")";
				}
			}
		}
		if (xroute.length() > 0) {
			xroute += ")";
		}
		
		return xroute;
	}
	
	/**
	 * Run the specified GPL command and return the response as an object.
	 * 
	 * @param repos <code>Repository</code> name to query. If null then
	 * a blank repository on the connection server is used.
	 * 
	 * @param cmd <code>String</code> containing the GPL command that is to be
	 * run.
	 * 
	 * @return <code>ArrayList<CSLObject></code> object containing the response
	 * from the sever. The response is divided up into individual objects.
	 */
	public ArrayList<CSLObject> runGPLCommand(Repository repos, String cmd) {
		CSLResponse cslResp = new CSLResponse();

		cslResp = runGPLCommandForResponse(repos,cmd);
		if (cslResp != null) {
			return cslResp.getAllObjects();
		} else {
			return null;
		}
	}

	/**
	 * Run the specified GPL command via the responsible configured connection 
	 * server in the target environment and return the response as an object.
	 * 
	 * @param cmd <code>String</code> containing the GPL command that is to be
	 * run.
	 * 
	 * @param xroute <code>String</code> containing the XROUTE parameters
	 * to be sent with the command.
	 * 
	 * @return <code>ArrayList<CSLObject></code> object containing the response
	 * from the sever. The response is divided up into individual objects.
	 */
	public ArrayList<CSLObject> runGPLCommand(String cmd, String xroute) {
		CSLResponse cslResp = new CSLResponse();

		cslResp = runGPLCommandForResponse(cmd,xroute);
		if (cslResp != null) {
			return cslResp.getAllObjects();
		} else {
			return null;
		}
	}

	/**
	 * Run the specified DRD command and return the response as a collection of
	 * objects.
	 * 
	 * @param plex <code>IMSplex</code> to use to route the command to.
	 * 
	 * @param routeList <code>String</code> containing the name of the system
	 * or list of systems that are to be the recipients of this command.
	 * 
	 * @param cmd <code>String</code> containing the DRD command that is to 
	 * be run.
	 * 
	 * @return <code>ArrayList<CSLObject></code> object containing the response
	 * from the sever, or null when no IMSplex is given.
	 */
	public ArrayList<CSLObject> runDRDCommand(IMSPlex plex,String routeList,String cmd) {
		CSLResponse cslResp = new CSLResponse();

		// A null IMSplex yields null without sending anything.
		if (plex != null) {
			cslResp = runDRDCommandForResponse(plex,routeList,cmd);
			if (cslResp != null) {
				return cslResp.getAllObjects();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Run the specified GPL command and return the response as an object.
	 * 
	 * @param repos <code>Repository</code> name to query. If null then
	 * a blank repository on the connection server is used.
	 * 
	 * @param cmd <code>String</code> containing the GPL command that is to be
	 * run.
	 * 
	 * @return <code>CSLResponse</code> object containing the response
	 * from the sever. Note that the DRD response in raw format is stored 
	 * in the returned object.
	 */
	@SuppressWarnings("nls")
	public CSLResponse runGPLCommandForResponse(Repository repos, String cmd) {
		Repository runRepos = null;
		if (repos == null) {
			// we don't connect to any particular one so determine
			// what there is to choose from from the connection server
			runRepos = new Repository("", srvr);
		} else {
			// use the caller's supplied repository object
			runRepos = repos;
		}
		// The target here is always a Repository, so the third argument is not used for routing.
		return runCSLCmd(runRepos,cmd, Messages.getString("GPLDriver_9"));
	}	

	/**
	 * Run the specified GPL command and return the response as an object. This
	 * form of the method uses/requires the caller to specify the repository to
	 * be queried via the CMD content and then the XROUTE is used to provide
	 * any additional command specific parameters/qualifiers.
	 * 
	 * @param cmd <code>String</code> containing the GPL command that is to be
	 * run. For example:
	 *    GPLQUERY REPOS NAME(TEST_REPOS) SHOW(ALL)
	 * 
	 * @param xroute <code>String</code> containing the additional
	 * command specific parameters that must be supplied with the 
	 * base command. For example:
	 *    XROUTE(REPOSITORY(TEST_REPOS))
	 * 
	 * @return <code>CSLResponse</code> object containing the response
	 * from the sever. Note that the DRD response in raw format is stored 
	 * in the returned object.
	 */
	public CSLResponse runGPLCommandForResponse(String cmd, String xroute) {
		return runCSLCmd(cmd,xroute);
	}	

	/**
	 * Run the specified DRD command against an IMSplex and return the 
	 * response as an object.
	 * 
	 * @param plex <code>IMSplex</code> to use to route the command to.
	 * 
	 * @param routeList <code>String</code> containing the name of the system
	 * or list of systems that are to be the recipients of this command.
	 * 
	 * @param cmd <code>String</code> containing the DRD command that is to 
	 * be run.
	 * 
	 * @return <code>CSLResponse</code> object containing the response
	 * from the sever. Note that the DRD response in raw format is stored 
	 * in the returned object.
	 */
	public CSLResponse runDRDCommandForResponse(IMSPlex plex, String routeList, String cmd) {
		return runCSLCmd(plex, cmd, routeList);
	}	

	/**
	 * Run the specified GPL/DRD command and return the response as an object.
	 * The GPL command can be sent to the specified repository or the DRD
	 * command can be targeted to a specific IMSplex/Route List.
	 * 
	 * @param target <code>Object</code> that specifies the repository or IMSplex
	 * where the command is to be run. If the target is an IMSplex object the 
	 * DRD command processor is used instead of the GPL command processor.
	 * 
	 * @param cmd <code>String</code> containing the command that is to be
	 * run. Multiple commands may be separated by ";".
	 * 
	 * @param routeList <code>String</code> containing the name of the system
	 * or list of systems that are to be the recipients of this command. If the 
	 * target is a Repository then this parameter is ignored.
	 * 
	 * @return <code>CSLResponse</code> object containing the response
	 * from the sever. Note that the DRD response in raw format is stored 
	 * in the returned object.
	 */
	@SuppressWarnings("nls")
	private CSLResponse runCSLCmd(Object target, String cmd, String routeList) {
		DRDResponse drdResp = null;

		CSLResponse cslResp = null;
		String formattedCmd = "";
		StringBuffer xml = new StringBuffer("");
		String retCode = "";
		String rsnCode = "";
		String rsnMsg = "";
		boolean sendingToGPL = true;
		boolean errFnd = false;
		String title = "";

		if (IMSPlex.class.isInstance(target)) {
			sendingToGPL = false;

			title = ((IMSPlex)target).getFullTitle();
		} else if (Repository.class.isInstance(target)) {
			title = ((Repository)target).getFullTitle();
		}

		// Commands are split on ";". "A;B" runs A and then B. A trailing ";" adds nothing, because
		// the loop ends once the start passes the length. An empty cmd runs nothing and returns a
		// response with empty XML and empty codes.
		int cmdEndPos = cmd.indexOf(";");
		if (cmdEndPos < 0) {
			cmdEndPos = cmd.length();
		}
		int cmdStartPos = 0;

		// Loop around to allow for multiple commands separated by a ";"
		while (cmdStartPos < cmd.length()) {
			if (!sendingToGPL) {
				// For an IMSplex target each command is wrapped for DRD. For example, plex P1,
				// route IMS1 and command QRY PGM give "IMSCOMMAND PLEX(P1)  ROUTE(IMS1) QRY PGM".
				formattedCmd = "IMSCOMMAND PLEX(" + ((IMSPlex)target).getName() + ") ";
				// inject optional Route List if applicable
				if (!routeList.equals("")) {
					formattedCmd = formattedCmd + 
							" ROUTE(" + routeList  + ") ";
				} else {
					// otherwise route to all systems
					formattedCmd = formattedCmd + 
					" ROUTE(*) ";
				}
				// and the add the balance of the command that we were 
				// handed to run
				formattedCmd = formattedCmd + cmd.substring(cmdStartPos,cmdEndPos);
			} else {
				// For any target that is not an IMSplex, the command segment is sent unchanged and
				// routeList is not used.
				formattedCmd = cmd.substring(cmdStartPos,cmdEndPos);
			}

			// Run the command and get the response.
			drdResp = new DRDResponse(connSrvrDriver.runCommand(formattedCmd,gplProductId));
			// Responses from all commands are concatenated into one XML buffer, and a single
			// CSLResponse is built from it together with the full original command string.
			xml.append(drdResp.getResponse());

			// return and report any critical errors
			if (cmdStartPos == 0) {
				retCode = drdResp.getReturnCode();
				rsnCode = drdResp.getReasonCode();
				rsnMsg = drdResp.getReasonMsgTxt();
				
				errFnd = false;
				
				// A code counts as an error only when it is present and not all zeros after
				// trimming. An empty code is never an error on its own, but any non-empty reason
				// message is.
				if (retCode.length() > 0 && !retCode.trim().equals("00000000")) {errFnd = true;}
				if (rsnCode.length() > 0 && !rsnCode.trim().equals("00000000")) {errFnd = true;}
				if (rsnMsg.length() > 0) {errFnd= true;}
				
				// Only this exact return/reason code pair is treated as a non-error: it is not
				// reported to the console, and the response keeps its data objects.
				if (retCode.length() > 0 && rsnCode.length() > 0 &&
						retCode.trim().equals("0F000004") && 
						rsnCode.trim().equals("00001010")) {
					errFnd = false;
				}
				// Responses whose reason message starts with one of these four message IDs are
				// also treated as non-errors, even when the codes are non-zero.
				if (rsnMsg.startsWith("CSLN023I")) {errFnd = false;}
				if (rsnMsg.startsWith("CSLN024I")) {errFnd = false;}
				if (rsnMsg.startsWith("CSLN054I")) {errFnd = false;}
				if (rsnMsg.startsWith("CSLN055I")) {errFnd = false;}
				
				if (errFnd) {
					instance.addConsoleMessage(new ConsoleMessage(
							Messages.getString("GPLDriver_18") + title +
							Messages.getString("GPLDriver_19") + cmd + 
							Messages.getString("GPLDriver_20") + retCode + 
							Messages.getString("GPLDriver_21") + rsnCode + 
							Messages.getString("GPLDriver_22") + rsnMsg));
				}
			}

			cmdStartPos = cmdEndPos + 1;
			cmdEndPos = cmd.indexOf(";",cmdStartPos);
			if (cmdEndPos < 0) {
				cmdEndPos = cmd.length();
			}
		}

		cslResp = new CSLResponse(xml.toString(),cmd);
		cslResp.setProvider(target);

		// The run time is taken after all commands have finished.
		cslResp.setTimeRun(new Date());
		cslResp.setReturnCode(retCode);
		cslResp.setReasonCode(rsnCode);
		cslResp.setReasonMsg(rsnMsg);

		// An error in the first command marks the whole response as having no data objects.
		if (errFnd) {
			cslResp.setHasDataObjects(false);
		}

		return cslResp;
	}

	/**
	 * Run the specified GPL command and return the response as an object.
	 * This form of the method uses/requires the caller to specify the 
	 * repository to be queried via the CMD content and then the XROUTE 
	 * is used to provide any additional command specific 
	 * parameters/qualifiers.
	 * 
	 * @param cmd <code>String</code> containing the GPL command that is to 
	 * be run.
	 * 
	 * @param xroute <code>String</code> containing the XROUTE parameters
	 * to be sent with the command.
	 * 
	 * @return <code>CSLResponse</code> object containing the response
	 * from the sever. Note that the DRD response in raw format is stored 
	 * in the returned object.
	 */
	@SuppressWarnings("nls")
	private CSLResponse runCSLCmd(String cmd, String xroute) {
		DRDResponse drdResp = null;

		CSLResponse cslResp = null;
		String formattedCmd = "";
		String retCode = "";
		String rsnCode = "";
		String rsnMsg = "";
		String title = "";

		String msgTemplate = Messages.getString("GPLDriver_50");

		StringBuffer xml = new StringBuffer("");
		boolean errFnd = false;

		int cmdEndPos = cmd.indexOf(";");
		if (cmdEndPos < 0) {
			cmdEndPos = cmd.length();
		}
		int cmdStartPos = 0;

		while (cmdStartPos < cmd.length()) {
			// Each command of "A;B" is sent on its own, for example, "CMD(GPLQUERY REPOS NAME(R1)
			// SHOW(ALL)) XROUTE(REPOSITORY(R1))". An empty xroute leaves a trailing space.
			formattedCmd = "CMD(" + cmd.substring(cmdStartPos,cmdEndPos) + ") " + xroute;

			// Run the command and get the response.
			drdResp = new DRDResponse(connSrvrDriver.runCommand(formattedCmd,gplProductId));
			xml.append(drdResp.getResponse());

			// return and report any critical errors
			if (cmdStartPos == 0) {
				retCode = drdResp.getReturnCode();
				rsnCode = drdResp.getReasonCode();
				rsnMsg = drdResp.getReasonMsgTxt();
				
				errFnd = false;
				
				if (retCode.length() > 0 && !retCode.trim().equals("00000000")) {errFnd = true;}
				if (rsnCode.length() > 0 && !rsnCode.trim().equals("00000000")) {errFnd = true;}
				if (rsnMsg.length() > 0) {errFnd= true;}
				
				if (retCode.length() > 0 && rsnCode.length() > 0 &&
						retCode.trim().equals("0F000004") && 
						rsnCode.trim().equals("00001010")) {
					errFnd = false;
				}
				if (rsnMsg.startsWith("CSLN023I")) {errFnd = false;}
				if (rsnMsg.startsWith("CSLN024I")) {errFnd = false;}
				if (rsnMsg.startsWith("CSLN054I")) {errFnd = false;}
				if (rsnMsg.startsWith("CSLN055I")) {errFnd = false;}
				
				// The console message is built by replacing the placeholders in the GPLDriver_50
				// template with the full formatted command and the codes.
				if (errFnd) {
					instance.addConsoleMessage(new ConsoleMessage(
							msgTemplate
							.replace(Messages.getString("GPLDriver_46"),formattedCmd)
							.replace(Messages.getString("GPLDriver_47"),retCode)
							.replace(Messages.getString("GPLDriver_48"),rsnCode)
							.replace(Messages.getString("GPLDriver_49"),rsnMsg)));
				}
			}

			cmdStartPos = cmdEndPos + 1;
			cmdEndPos = cmd.indexOf(";",cmdStartPos);
			if (cmdEndPos < 0) {
				cmdEndPos = cmd.length();
			}
		}

		cslResp = new CSLResponse(xml.toString(),cmd);

		cslResp.setTimeRun(new Date());
		cslResp.setReturnCode(retCode);
		cslResp.setReasonCode(rsnCode);
		cslResp.setReasonMsg(rsnMsg);

		if (errFnd) {
			cslResp.setHasDataObjects(false);
		}

		return cslResp;
	}

	/**
	 * Delete the <code>IMSplex</code> object that is being managed. This
	 * includes deleting any persisted object copy stored for later use.
	 * 
	 * @param imsPlex <code>IMSplex</code> object to be deleted.
	 * 
	 * @return <code>String</code> that will be blank if no issues otherwise
	 * it will contain the error encountered.
	 */
	public String deleteIMSplex(IMSPlex imsPlex) {
		try {
			// Removal uses IMSPlex.equals and removes only the first matching entry.
			imsPlexes.remove(imsPlex);

			File serializedObject;

			// The file name is the prefix, then the server, repository and IMSplex names joined by
			// "_", then the GPLDriver_25 suffix. It must match the name used when the object was
			// written.
			serializedObject = 
			     new File(instance.getWorkingFolder(), 
			    	      imsPlexFilenamePfx + 
			    	      imsPlex.getRepository().getConnectionServer().getName() + "_" + 
			    	      imsPlex.getRepository().getName() + "_" + 
			            imsPlex.getName() + 
			            Messages.getString("GPLDriver_25")); //$NON-NLS-1$
			// A missing file still yields a blank result. Any exception, including one from a null
			// repository or server, is returned as text instead of being thrown.
			serializedObject.delete();

			return "";
		} catch (Throwable e) {
			return instance.exceptionToString(e);
		}
	}

	/**
	 * Cache or pre-load an <code>IMSplex</code> object. The object is only
	 * added when it is not already cached.
	 * 
	 * @param imsPlex <code>IMSplex</code> object to be cached.
	 */
	public synchronized void cacheIMSplex(IMSPlex imsPlex) {
		boolean fnd = false;
		Iterator<IMSPlex> itPlex = imsPlexes.iterator();
		while (itPlex.hasNext()) {
			// Duplicates are detected with IMSPlex.equals, so an equal plex that is already cached
			// is not added again.
			if (itPlex.next().equals(imsPlex)) {
				fnd = true;
				break;
			}
		}

		if (!fnd) {
			imsPlexes.add(imsPlex);
		}
	}

	/**
	 * Clear the cache of any previously pre-loaded <code>IMSplex</code> 
	 * objects.
	 */
	public synchronized void clearIMSplexCache() {
		imsPlexes.clear();
	}

	/**
	 * Get a pre-loaded/cached <code>IMSplex</code> object from the in-memory
	 * store that is managed by this driver instance.
	 * 
	 * @param name <code>String</code> name of the IMSplex to be returned.
	 * 
	 * @param repos <code>Repository</code> object representing the 
	 * parent repository definition.
	 * 
	 * @return <code>IMSplex</code> object matching both the name and the
	 * repository. If no object is found a null value is returned.
	 */
	public IMSPlex getIMSplex(String name, Repository repos) {
		IMSPlex plex = null;

		// Get from cache if something has been pre-loaded.
		if (imsPlexes.size() == 0) {
			getIMSplexes();
		}

		Iterator<IMSPlex> itPlex = imsPlexes.iterator();
		while (itPlex.hasNext()) {
			plex = itPlex.next();

			// Both the name and the repository must match. The name comparison is case-sensitive.
			if (plex.getName().equals(name)) {
				if (plex.getRepository().equals(repos)) {
					return plex;
				}
			}
		}

		return null;
	}

	/**
	 * Get the cached list of <code>IMSplex</code> objects managed by this 
	 * connection. The list may be empty if nothing as been pre-loaded or
	 * requested to be loaded. 
	 * 
	 * @return <code>ArrayList<IMSplex></code> list of <code>IMSplex</code> 
	 * objects that have been pre-loaded and is maintained by this connection 
	 * object.
	 */
	public ArrayList<IMSPlex> getIMSplexes() {
		// This returns the live cache list, not a copy, so changes made by the caller change the
		// cache.
		return imsPlexes;
	}

	/**
	 * Gets a list of all accessible systems in the specified <code>IMSplex</code>.
	 * Currently always returns an empty list.
	 * 
	 * @param plex <code>IMSplex</code> for which IMS systems are to be built.
	 * 
	 * @return <code>ArrayList<IMS></code> object containing a system definition
	 * for each in the IMSplex.
	 */
	public ArrayList<IMS> getIMSSystems(IMSPlex plex) {
		return new ArrayList<IMS>();
	}

}
